/*
 * Binds a list of LocationBean items to rows of a list widget, one qu_item row per entry, showing
 * each name and marking selected entries with a highlight text color and a visible iv_select
 * image. The adapter reads the caller's list directly in getCount, getItem and getView, so a
 * change to an item's select flag shows up the next time its row is bound.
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
import com.solravan.sendmessage.bean.LocationBean;

import java.util.List;

public class QuAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<LocationBean> mList;
    private final LayoutInflater mInflater;

    public QuAdapter(Context mContext, List<LocationBean> mList) {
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
        // The position doubles as the row id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row carries its Houdler in the view tag, so inflation and findViewById run
        // once per new row rather than on every scroll.
        Houdler houdler;
        if (view == null) {
            houdler = new Houdler();
            view = mInflater.inflate(R.layout.qu_item, null);
            houdler.re_item = view.findViewById(R.id.re_item);
            houdler.tv_qu = view.findViewById(R.id.tv_qu);
            houdler.iv_select = view.findViewById(R.id.iv_select);
            view.setTag(houdler);

        } else {
            houdler = (Houdler) view.getTag();
        }

        houdler.tv_qu.setText(mList.get(i).getName());
        // Both branches set text color and image visibility, because a reused row still shows
        // whatever state its previous item left.
        if (mList.get(i).isSelect()) {
            houdler.tv_qu.setTextColor(mContext.getResources().getColor(R.color._2b4fcd));
            houdler.iv_select.setVisibility(View.VISIBLE);
        } else {
            houdler.tv_qu.setTextColor(mContext.getResources().getColor(R.color.blak_333));
            houdler.iv_select.setVisibility(View.GONE);

        }
        return view;
    }

    private class Houdler {
        public View re_item;
        public TextView tv_qu;
        public ImageView iv_select;
    }
}
