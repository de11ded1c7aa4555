/*
 * Shows CatogryInfoBean names in a ListView, each row with a name and an icon that are restyled by
 * the bean's select flag. getView inflates sheng_item only for a new row and keeps its three child
 * views in a holder set as the row's tag. Later calls reuse that holder and set the text,
 * background, text color and icon tint again. The final list is shared with the caller, so
 * selection changes are made on the beans and followed by a refresh.
 */
package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.bean.CatogryInfoBean;

import java.util.List;

public class CatogryOneAdapter extends BaseAdapter {
    private final List<CatogryInfoBean> mList;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public CatogryOneAdapter(Context context, List<CatogryInfoBean> list) {
        this.mContext = context;
        mList = list;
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
        // The position doubles as the row id, so ids are not tied to particular items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Houdler hodler;

        // Inflation and the view lookups happen only here; a recycled row takes its holder back
        // from the tag.
        if (convertView == null) {
            hodler = new Houdler();
            convertView = mInflater.inflate(R.layout.sheng_item, null);
            hodler.re_item = convertView.findViewById(R.id.re_item);
            hodler.tv_sheng = convertView.findViewById(R.id.tv_sheng);
            hodler.iv_right = convertView.findViewById(R.id.iv_right);

            convertView.setTag(hodler);
        } else {
            hodler = (Houdler) convertView.getTag();
        }
        hodler.tv_sheng.setText(mList.get(position).getName());
        // A selected row gets a blue background, white text and a white icon; any other row gets a
        // light background, dark text and a gray icon. Setting every attribute in both branches
        // resets what a recycled row carried.
        if(mList.get(position).isSelect()){
            hodler.re_item.setBackgroundColor(mContext.getResources().getColor(R.color._0e95f6));
            hodler.tv_sheng.setTextColor(mContext.getResources().getColor(R.color.white));
            // ColorStateList.valueOf applies one tint color to the icon in every state.
            hodler.iv_right.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.white)));
        }else{
            hodler.re_item.setBackgroundColor(mContext.getResources().getColor(R.color._edf7ff));
            hodler.tv_sheng.setTextColor(mContext.getResources().getColor(R.color.blak_333));
            hodler.tv_sheng.setTextColor(mContext.getResources().getColor(R.color.blak_333));
            hodler.iv_right.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext,R.color.color_black_666666)));

        }

        return convertView;
    }

    private class Houdler {
        public ImageView iv_right;
        public TextView tv_sheng;
        public View re_item;
    }
}
