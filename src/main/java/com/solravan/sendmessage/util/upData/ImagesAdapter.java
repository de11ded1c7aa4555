/*
 * Adapts a list of image URL strings to a RecyclerView, inflating one layout per item and loading
 * each URL with Glide into a center-cropped, rounded ImageView. The adapter itself is the click
 * listener of every item view. Binding stores the adapter position in the view's tag. A click
 * reads that tag back and passes it to the listener given to setOnItemClickListener.
 */
package com.solravan.sendmessage.util.upData;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.view.banner.GlideRoundTransform;

import java.util.List;

//Recyclerview适配器
public class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Kept by reference, so getItemCount and binding always read the caller's current list.
     */
    private List<String> images;
    private Context context;
    public ImagesAdapter(List<String> images, Context context){
        this.images=images;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.images_recyclerview, parent, false);
        TopViewHolder holder = new TopViewHolder(view);
        // One listener instance serves all rows; the row is identified by the tag set in
        // onBindViewHolder, not by the holder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rewritten on every bind, because a recycled view would otherwise report the position of
        // its previous item.
        holder.itemView.setTag(position);
        TopViewHolder topViewHolder=(TopViewHolder)holder;
        // Null or empty URLs load nothing; the view is cleared so a recycled one drops the image it
        // showed before.
        if(images.get(position)!=null&&!images.get(position).equals("")){
            // CenterCrop runs before the rounding transform, so the corners are cut on the cropped
            // bitmap; DiskCacheStrategy.ALL caches both the source and the transformed image.
            Glide.with(context).load(images.get(position)).transform(new CenterCrop(),new GlideRoundTransform(context)).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(topViewHolder.bgImg);
        }else{
            Glide.with(context).clear(topViewHolder.bgImg);
        }
    }

    @Override
    public void onClick(View v) {
        // A click before any listener is set is ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(v,(int) v.getTag());
        }
    }

    public static class TopViewHolder extends RecyclerView.ViewHolder{
        ImageView bgImg;
        public TopViewHolder(View itemView) {
            super(itemView);
            // Looks up the image view once per holder, so binding avoids repeated findViewById
            // calls.
            bgImg=itemView.findViewById(R.id.iv_bg);

        }
    }
    @Override
    public int getItemCount() {
        return images.size();
    }


    /**
     * define interface
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called, which onClick checks for.
     */
    private OnItemClickListener mOnItemClickListener = null;

    //set click method
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

}
