/*
 * Shows CatogryInfoBean items as selectable cards in a RecyclerView and reports taps by position.
 * onCreateViewHolder only inflates pay_select_item, and onBindViewHolder finds the child views on
 * every bind before styling the card from the bean's select flag. setList and
 * setOnItemClickListener only store references, so the caller refreshes the adapter after either
 * one.
 */
package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.bean.CatogryInfoBean;

import java.util.List;

/**
 * 分组适配器
 */
public class CatogryAdapter extends RecyclerView.Adapter<CatogryAdapter.ViewHolder> {

    /**
     * Used both to inflate rows and to look up color resources while binding.
     */
    private final Context context;
    private List<CatogryInfoBean> categoryList;
    private OnItemClickListener mOnItemClickListener;

    public CatogryAdapter(Context context, List<CatogryInfoBean> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }
    public void setList(List<CatogryInfoBean> categoryList){
        this.categoryList = categoryList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // without adding it to the parent here.
        View itemView = LayoutInflater.from(context).inflate(R.layout.pay_select_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View view = holder.itemView;
        RelativeLayout re_item = view.findViewById(R.id.re_item);
        TextView tv_title = view.findViewById(R.id.tv_title);
        ImageView iv_select = view.findViewById(R.id.iv_select);
        CatogryInfoBean category = categoryList.get(position);
        // Each branch sets background, check visibility and text color, so a recycled card does
        // not keep the style of the item it showed before.
        if (category.isSelect()) {
            re_item.setBackgroundResource(R.drawable.blue_line_white_content_shape);
            iv_select.setVisibility(View.VISIBLE);
            tv_title.setTextColor(context.getResources().getColor(R.color.main_color_new_1));
        } else {
            re_item.setBackgroundResource(R.drawable.gray_5_cover_shape);
            iv_select.setVisibility(View.GONE);
            tv_title.setTextColor(context.getResources().getColor(R.color.color_black_666666));
        }
        tv_title.setText(category.getName());
        // The handler is attached only if a listener exists at bind time; rows bound earlier get
        // one only when they are bound again. The lambda reports the position captured at this
        // bind.
        if(mOnItemClickListener!=null){
            view.setOnClickListener(v -> {
                mOnItemClickListener.onClick(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Receives the position of the tapped card; updating the select flags is left to the caller.
     */
    public interface OnItemClickListener{
        void onClick(int position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }
}
