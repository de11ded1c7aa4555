/*
 * Renders a list of QuanXianBean entries as quanxian_item rows with a title, a description and a
 * state label. Each entry's open flag picks the label: an open entry gets copy_color text and a
 * fixed "already on" string, a closed one gets bg_blue text and a prompt to turn the permission
 * on. The list is kept by reference and read on every getCount, getItem and getView call.
 */
package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.bean.QuanXianBean;

import java.util.List;

public class QuanxianAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Not final, unlike the other fields, but only the constructor assigns it.
     */
    private List<QuanXianBean> list;

    public QuanxianAdapter(Context context, List<QuanXianBean> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The holder saved in the view tag lets a recycled row reuse its three looked-up TextViews
        // instead of searching the layout again.
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.quanxian_item, null);
            holder.tv_state = view.findViewById(R.id.tv_state);
            holder.tv_title = view.findViewById(R.id.tv_title);
            holder.tv_des = view.findViewById(R.id.tv_des);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();

        }
        QuanXianBean quanXianBean = list.get(i);
        // Text and color are both rewritten in each branch, so a recycled row never keeps the
        // previous entry's label.
        if (quanXianBean.isOpen()) {
            holder.tv_state.setTextColor(context.getResources().getColor(R.color.copy_color));
            holder.tv_state.setText("已开启");
        } else {
            holder.tv_state.setTextColor(context.getResources().getColor(R.color.bg_blue));
            holder.tv_state.setText("开启权限");
        }
        holder.tv_title.setText(quanXianBean.getTitle());
        holder.tv_des.setText(quanXianBean.getDes());
        return view;
    }

    class Holder {
        public TextView tv_state;
        public TextView tv_title;
        public TextView tv_des;
    }
}
