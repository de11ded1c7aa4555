/*
 * Shows LocationBean entries as sheng_item rows, each with a name and a trailing image, and styles
 * a selected entry apart from the rest. A selected row gets a _0e95f6 background, white text and a
 * white tint on iv_right. Any other row gets an _edf7ff background, blak_333 text and a
 * color_black_666666 tint. The adapter reads the caller's list directly, so select-flag changes
 * appear when rows are next bound.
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
import com.solravan.sendmessage.bean.LocationBean;

import java.util.List;

public class ShengAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<LocationBean> mList;
    private final LayoutInflater mInflater;

    public ShengAdapter(Context mContext, List<LocationBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, not stable identities of the items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflation and the three findViewById lookups happen only for a new row; a reused one
        // gets its Houdler back from the tag.
        Houdler houdler;
        if (view == null) {
            houdler = new Houdler();
            view = mInflater.inflate(R.layout.sheng_item, null);
            houdler.re_item = view.findViewById(R.id.re_item);
            houdler.tv_sheng = view.findViewById(R.id.tv_sheng);
            houdler.iv_right = view.findViewById(R.id.iv_right);
            view.setTag(houdler);

        } else {
            houdler = (Houdler) view.getTag();
        }

        houdler.tv_sheng.setText(mList.get(i).getName());
        // Background, text color and image tint are all set in both branches, since a recycled row
        // otherwise keeps the previous item's styling.
        if (mList.get(i).isSelect()) {
            houdler.re_item.setBackgroundColor(mContext.getResources().getColor(R.color._0e95f6));
            houdler.tv_sheng.setTextColor(mContext.getResources().getColor(R.color.white));
            // ColorStateList.valueOf applies this one color in every view state of the image.
            houdler.iv_right.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.white)));
        } else {
            houdler.re_item.setBackgroundColor(mContext.getResources().getColor(R.color._edf7ff));
            houdler.tv_sheng.setTextColor(mContext.getResources().getColor(R.color.blak_333));
            houdler.tv_sheng.setTextColor(mContext.getResources().getColor(R.color.blak_333));
            houdler.iv_right.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.color_black_666666)));

        }
        return view;
    }

    private class Houdler {
        public View re_item;
        public TextView tv_sheng;
        public ImageView iv_right;
    }
}
