/*
 * Lists payment options as rows whose background, check icon and title colour follow each
 * PaySelectBean's select flag, and passes the tapped row's position to an OnItemClickListener. The
 * adapter never changes the selection itself. A caller that updates the flags and notifies the
 * adapter gets the new look on the next bind. setList only replaces the reference and makes no
 * notify call.
 */
package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.bean.PaySelectBean;

import java.util.List;

public class PayAdapter extends RecyclerView.Adapter<PayAdapter.ViewHolder> {
    private List<PaySelectBean> paySelectBeanList;
    private final Context context;
    private OnItemClickListener mOnItemClickListener;

    public PayAdapter(Context context, List<PaySelectBean> paySelectBeanList) {
        this.context = context;
        this.paySelectBeanList=paySelectBeanList;
    }

    public void setList(List<PaySelectBean> paySelectBeanList){
        this.paySelectBeanList=paySelectBeanList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.pay_select_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        View itemView = holder.itemView;
        RelativeLayout rootView=itemView.findViewById(R.id.re_item);
        TextView tv_title=itemView.findViewById(R.id.tv_title);
        ImageView iv_select=itemView.findViewById(R.id.iv_select);

        PaySelectBean paySelectBean = paySelectBeanList.get(position);
        // A selected option gets the bordered background, the visible check icon and the main
        // colour; any other option gets the grey background, no icon and grey text.
        if (paySelectBean.isSelect()){
            rootView.setBackgroundResource(R.drawable.blue_line_white_content_shape);
            iv_select.setVisibility(View.VISIBLE);
            tv_title.setTextColor(context.getResources().getColor(R.color.main_color_new_1));
        }else {
            rootView.setBackgroundResource(R.drawable.gray_5_cover_shape);
            iv_select.setVisibility(View.GONE);
            tv_title.setTextColor(context.getResources().getColor(R.color.color_black_666666));
        }
        tv_title.setText(paySelectBean.getName());

        // The handler is attached during bind and only when a listener exists. A row bound before
        // setOnItemClickListener is called has no handler until it is bound again.
        if (mOnItemClickListener != null) {
            itemView.setOnClickListener(v -> mOnItemClickListener.onClick(position));
        }
    }


    @Override
    public int getItemCount() {
        return paySelectBeanList.size();
    }


    //定义接口
    public interface OnItemClickListener {
        void onClick(int position);
    }

    //向外提供设置监听的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Holds nothing beyond itemView, since onBindViewHolder finds the child views itself.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
