/*
 * RecyclerView adapter that draws a grid of image URI strings, where one fixed marker string is
 * drawn as an add-photo tile with no delete button. Taps on a tile and on its delete icon both go
 * to the same listener with the item's position, and the listener tells them apart by the view it
 * receives. setList only swaps the list reference, so the grid shows the new list only after a
 * notify call on the adapter.
 */
package com.solravan.sendmessage.fragment.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solravan.sendmessage.R;

import java.util.List;

public class AddImageAdapter extends RecyclerView.Adapter<AddImageAdapter.ViewHolder> {
    private List<String> dataArr;
    private OnRecycleViewItemClickListener listener;

    /**
     * The list is kept by reference, so changes the caller makes to it appear after the next bind.
     */
    public AddImageAdapter(List<String> dataArr, OnRecycleViewItemClickListener itemClickListener) {
        this.dataArr = dataArr;
        this.listener = itemClickListener;
    }

    public void setList(List<String> mList) {
        this.dataArr = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_grid_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Views are looked up in onBindViewHolder itself, because ViewHolder holds nothing but the
        // item view.
        View v = holder.itemView;
        SimpleDraweeView mSimpleDraweeView = v.findViewById(R.id.item_sv);
        ImageView iv_delete = v.findViewById(R.id.iv_delete);
        // An entry equal to this marker string is drawn from a local drawable; every other entry
        // is passed to Fresco as an image URI.
        if (dataArr.get(position).equals("2131689533")) {
            mSimpleDraweeView.setImageResource(R.mipmap.new_add_photo);//  不是图片地址 为 资源
            iv_delete.setVisibility(View.GONE);
        } else {
            iv_delete.setVisibility(View.VISIBLE);
            mSimpleDraweeView.setImageURI(dataArr.get(position));
        }
        // With a null listener no click handlers are attached, and tiles and delete icons ignore
        // taps.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnItemClick(view, position);
                }
            });
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.OnItemClick(view, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataArr.size();
    }

    /*
    Holder
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    //自定义事件接口
    public interface OnRecycleViewItemClickListener {
        void OnItemClick(View view, int position);
    }
}
