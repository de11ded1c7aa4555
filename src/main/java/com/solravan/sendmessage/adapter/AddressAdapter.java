/*
 * Shows LocationInfo rows, each with a title, an address and a selection marker, in a
 * ListView-style widget. getView inflates location_item only when no recycled row is offered and
 * keeps its three child views in a Holder stored as the row's tag. On every call it rebinds the
 * text and the marker from the bean at that position. The list reference is shared with the
 * caller, so selection is changed by setting isSelect on the beans and then refreshing the list.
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
import com.solravan.sendmessage.bean.LocationInfo;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    /**
     * Not final because setList swaps it; getCount, getItem and getView all read whichever list is
     * current.
     */
    private List<LocationInfo> mList;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public AddressAdapter(Context context, List<LocationInfo> list) {
        mList = list;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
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
        // The row id is just the position, so an id follows the slot and not the item if the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder hodler;

        // A null convertView means there is no recycled row; otherwise the tag set below already
        // holds the cached child views.
        if (convertView == null) {
            hodler = new Holder();
            convertView = mInflater.inflate(R.layout.location_item, null);
            hodler.iv_selector = convertView.findViewById(R.id.iv_selector);
            hodler.address_title = convertView.findViewById(R.id.address_title);
            hodler.address_des = convertView.findViewById(R.id.address_des);

            convertView.setTag(hodler);
        } else {
            hodler = (Holder) convertView.getTag();
        }

        LocationInfo bean = mList.get(position);
        // INVISIBLE keeps the marker's space, so titles line up the same way whether or not a row
        // is selected.
        if(bean.isSelect()){
            hodler.iv_selector.setVisibility(View.VISIBLE);
        }else{
            hodler.iv_selector.setVisibility(View.INVISIBLE);
        }

        hodler.address_title.setText(bean.getTitle());
        hodler.address_des.setText(bean.getAddress());


        return convertView;
    }

    /**
     * Replaces only the reference; the caller must still call notifyDataSetChanged for the list to
     * redraw with the new data.
     */
    public void setList(List<LocationInfo>list){
        this.mList = list;
    }

    private class Holder {
        public TextView address_title;
        public TextView address_des;
        public ImageView iv_selector;
    }
}
