/*
 * Shows a list of image or video urls as grid cells, each with a thumbnail, plus a play icon for
 * videos. Taps and long presses are reported by position to one optional listener. The context is
 * taken from the parent in onCreateViewHolder, which RecyclerView runs before any bind. The list
 * is read directly for both the count and each bind.
 */
package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solravan.sendmessage.R;

import java.util.List;

public class ImageDataAdapter extends RecyclerView.Adapter<ImageDataAdapter.ViewHolder> {
    private Context mContext;

    private List<String> dataArr;

    public ImageDataAdapter(List<String> dataArr) {
        //3.进行赋值
        super();
        this.dataArr = dataArr;

    }

    /**
     * Swaps the list reference without any notify call, so the caller must notify the adapter for
     * the rows to change.
     */
    public void setList(List<String> dataArr) {
        this.dataArr = dataArr;
    }

    //4.加载绑定布局
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        //用LayoutInflater这个工具类，去加载子的View并返回
        View view = LayoutInflater.from(mContext).inflate(R.layout.menu_grid_item_2, parent, false);
        return new ViewHolder(view);
    }

    //5.绑定控件
    //onBindViewHolder()方法中，通过position参数来得到当前项的图片地址，然后再加载到ViewHolder的ImageView中即可
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String url = dataArr.get(position);
        String lowerUrl = url.toLowerCase();
        // A video shows the play icon and loads the .png that replaces its last four characters,
        // e.g. "x.mp4" loads "x.png". A picture hides the icon, which a recycled row may still show.
        if (lowerUrl.endsWith(".mp4")) {
            holder.img_play.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(url.substring(0, url.length() - 4) + ".png").into(holder.pic);
        } else {
            holder.img_play.setVisibility(View.GONE);
            Glide.with(mContext).load(url).into(holder.pic);
        }
        // Listeners are attached only if one was registered before this bind. Each one captures
        // the position the row had at bind time.
        if (mOnItemClickListener != null) {
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(v -> mOnItemClickListener.onClick(position)); // 点击
            holder.itemView.setOnLongClickListener(v -> {
                mOnItemClickListener.onLongClick(position);
                // Returning false leaves the long press unconsumed, so the click listener can also
                // fire when the finger lifts.
                return false;
            }); // 长按

        }
    }

    //Item的计数
    @Override
    public int getItemCount() {
        // dataArr must be non-null whenever RecyclerView asks for the count.
        return dataArr.size();
    }

    //创建一个内部类ViewHolder，即baseAdapter有一个内部类的baseViewHolder一样
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        ImageView img_play;

        //得到布局中的图片
        public ViewHolder(View view) {
            super(view);
            pic = view.findViewById(R.id.iv_image);//图片
            img_play = view.findViewById(R.id.img_play);//播放图标
        }
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Both callbacks get the adapter position the row had when it was bound.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onLongClick(int position);
    }

}
