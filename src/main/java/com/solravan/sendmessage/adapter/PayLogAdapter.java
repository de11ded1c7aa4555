/*
 * Fills a ListView with PayLogBean payment records, showing the amount, state, time, method and
 * order number. The state is coloured by whether it exactly matches a fixed success label, and the
 * copy button puts the order number on the clipboard. Rows are reused through convertView, and a
 * Houdle holding the child views is stored as each row's tag, so later calls skip the lookups. The
 * list is final and read directly, so changes to its contents appear after notifyDataSetChanged.
 */
package com.solravan.sendmessage.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solravan.sendmessage.R;
import com.solravan.sendmessage.bean.PayLogBean;
import com.solravan.sendmessage.util.ToastUtils;

import java.util.List;

public class PayLogAdapter extends BaseAdapter {
    private final List<PayLogBean> mList;
    private final Context mContext;
    private final LayoutInflater mInflater;

    public PayLogAdapter(Context mContext, List<PayLogBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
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
        // The position doubles as the id, so an id refers to a slot rather than to a particular
        // record.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Houdle houdle;
        View row = null;
        // A new row inflates the layout and caches its children in a Houdle tag; a recycled row
        // takes its Houdle back from that tag.
        if (convertView == null) {
            houdle = new Houdle();
            // Inflated without a parent, so the layout params on the item's XML root are not
            // applied.
            row = mInflater.inflate(R.layout.pay_log_item, null);
            houdle.tv_title = row.findViewById(R.id.tv_title);
            houdle.btn_copy_order_number = row.findViewById(R.id.btn_copy_order_number);
            houdle.tv_order_id = row.findViewById(R.id.tv_order_id);
            houdle.tv_pay_type = row.findViewById(R.id.tv_pay_type);
            houdle.tv_pay_time = row.findViewById(R.id.tv_pay_time);
            houdle.tv_pay_money = row.findViewById(R.id.tv_pay_money);
            houdle.tv_pay_state = row.findViewById(R.id.tv_pay_state);
            row.setTag(houdle);
        } else {
            houdle = (Houdle) convertView.getTag();
            row = convertView;
        }
        PayLogBean payLogBean = mList.get(position);
        houdle.tv_pay_money.setText(payLogBean.getAmountYuan());
        houdle.tv_pay_state.setText(payLogBean.getPayStateStr());
        houdle.tv_pay_time.setText(payLogBean.getCreateTime());
        houdle.tv_pay_type.setText(payLogBean.getPaymentMethod());
         houdle.tv_order_id.setText("订单编号：" + payLogBean.getOrderNo());
        // Comparing from the literal means a null state does not throw; any text other than the
        // exact success label, including null, is shown grey.
        if ("支付成功".equals(payLogBean.getPayStateStr())){
            houdle.tv_pay_state.setTextColor(mContext.getResources().getColor(R.color.bg_green));
        }else {
            houdle.tv_pay_state.setTextColor(mContext.getResources().getColor(R.color.gray_color));
        }
        // A new listener is set on every call and replaces the one left from the row's previous
        // record, so the copied number matches the record now shown.
        houdle.btn_copy_order_number.setOnClickListener(v -> {
            ClipboardManager myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // The order number goes in as plain text with a fixed clip label.
            ClipData myClip = ClipData.newPlainText("Label", payLogBean.getOrderNo());
            myClipboard.setPrimaryClip(myClip);
            ToastUtils.show(mContext, "复制成功");
        });

        return row;
    }

    /**
     * Caches one inflated row's child views and is stored as that row's tag.
     */
    class Houdle {
        public TextView tv_title, tv_order_id, tv_pay_time, tv_pay_money, tv_pay_state, tv_pay_type;
        public View btn_copy_order_number;
    }
}
