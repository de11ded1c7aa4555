/*
 * Shows LocationBean names in a ListView as city_item rows and colors each row's text cell by the
 * bean's select flag. getView inflates a row only when no recycled one is given, keeps its views
 * in a holder on the tag, and on every call sets the name and both colors again. The list is held
 * by reference, so the caller updates the select flags and then refreshes.
 */
package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.bean.LocationBean;

import java.util.List;

public class CityAdapter extends BaseAdapter {
    private final List<LocationBean>  mList;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public CityAdapter(Context context, List<LocationBean> list){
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
        // New rows are inflated and looked up once; recycled rows take their holder from the tag.
        if(convertView == null){
            hodler = new Houdler();
            convertView = mInflater.inflate(R.layout.city_item,null);
            hodler.ll_item = convertView.findViewById(R.id.ll_item);
            hodler.tv_city = convertView.findViewById(R.id.tv_city);

            convertView.setTag(hodler);
        }else{
            hodler = (Houdler)convertView.getTag();
        }
        hodler.tv_city.setText(mList.get(position).getName());
        // Colors are applied to the TextView rather than ll_item, and both branches set background
        // and text color, so a recycled row is fully restyled.
        if(mList.get(position).isSelect()){
            hodler.tv_city.setBackgroundColor(mContext.getResources().getColor(R.color._0eb2f6));
            hodler.tv_city.setTextColor(mContext.getResources().getColor(R.color.white));
        }else {
            hodler.tv_city.setBackgroundColor(mContext.getResources().getColor(R.color._f4_bg_color));
            hodler.tv_city.setTextColor(mContext.getResources().getColor(R.color.blak_333));
        }

        return convertView;
    }
    private class Houdler{
        public View ll_item;
        public TextView tv_city;
    }
}
