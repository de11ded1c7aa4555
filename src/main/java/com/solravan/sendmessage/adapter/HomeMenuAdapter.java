/*
 * Binds each JiuGongGeBean in the list to one menu cell of the layout passed in: the name goes
 * into tv_menu_name and the icon is loaded into iv_menu through GlideEngine.
 */
package com.solravan.sendmessage.adapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.bean.JiuGongGeBean;
import com.solravan.sendmessage.util.GlideEngine;

import java.util.List;

public class HomeMenuAdapter extends BaseQuickAdapter<JiuGongGeBean, BaseViewHolder>{
    /**
     *
     * @param layoutResId  布局
     * @param data  数据
     */
    public HomeMenuAdapter(@LayoutRes int layoutResId, @Nullable List<JiuGongGeBean> data) {
        super(layoutResId, data);
    }



    /**
     * 类似于 BaseViewHolder的onBindViewHolder()
     *
     * @param helper 可以完成数据绑定
     * @param item   Adapter的实体数据 在构造方法中被传入
     */
    @Override
    protected void convert(BaseViewHolder helper, JiuGongGeBean item) {
        // The layout given to the constructor must contain both tv_menu_name and iv_menu, because
        // every bind writes to these two views.
        helper.setText(R.id.tv_menu_name, item.getName());
         GlideEngine.createGlideEngine().loadGridImage(getContext(), item.getIconImg(), helper.getView(R.id.iv_menu));
    }
}
