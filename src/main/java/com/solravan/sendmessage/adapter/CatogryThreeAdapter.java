/*
 * Lists CatogryInfoBean names in a ListView and marks selected rows with a check icon. getView
 * builds a qu_item row only when no recycled one is offered, caching its child views in a holder
 * on the row's tag. Each call then sets the name, the text color and the check's visibility from
 * the bean at that position. The adapter reads the caller's list directly, so changes to the beans
 * show after the caller refreshes.
 */
package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.bean.CatogryInfoBean;

import java.util.List;

public class CatogryThreeAdapter extends BaseAdapter {
    private final List<CatogryInfoBean>  mList;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public CatogryThreeAdapter(Context context, List<CatogryInfoBean> list){
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Houdler hodler;
        // New rows are inflated and their views looked up once; recycled rows reuse the holder
        // from their tag.
        if(convertView == null){
            hodler = new Houdler();
            convertView = mInflater.inflate(R.layout.qu_item,null);
            hodler.re_item = convertView.findViewById(R.id.re_item);
            hodler.tv_qu = convertView.findViewById(R.id.tv_qu);
            hodler.iv_select = convertView.findViewById(R.id.iv_select);

            convertView.setTag(hodler);
        }else{
            hodler = (Houdler)convertView.getTag();
        }
        hodler.tv_qu.setText(mList.get(position).getName());
        // Selected rows use blue text and show the check; other rows use dark text and hide it
        // with GONE, which also frees its space in the row.
        if(mList.get(position).isSelect()){
            hodler.tv_qu.setTextColor(mContext.getResources().getColor(R.color._2b4fcd));
            hodler.iv_select.setVisibility(View.VISIBLE);
        }else{
            hodler.tv_qu.setTextColor(mContext.getResources().getColor(R.color.blak_333));
            hodler.iv_select.setVisibility(View.GONE);
        }

        return convertView;
    }
    private class Houdler{
        public View re_item;
        public TextView tv_qu;
        public ImageView iv_select;
    }
}
