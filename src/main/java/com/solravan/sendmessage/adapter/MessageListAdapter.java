/*
 * Binds a list of HealthyRegimenList messages into RecyclerView rows that show the content text
 * and time with the image grid hidden. Taps on the edit area and the card go to the one listener
 * registered through setOnItemClickListener. Each clickable view carries its bind-time position as
 * its tag, and the shared onClick reads that tag back to report which row was tapped. The list is
 * held by reference, and getItemCount reads it on every call.
 */
package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.activity.seeImages.PictureDisplayActivityTwo;
import com.solravan.sendmessage.bean.HealthyRegimenList;
import com.solravan.sendmessage.util.StringUtils;
import com.solravan.sendmessage.util.itemDecoration.MyItemDecoration3;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MyViewHoler> implements View.OnClickListener {

    private Context mContext;
    /**
     * Layout resource inflated for every row in onCreateViewHolder; viewType is ignored, so all
     * rows share this one layout.
     */
    private int ResourceID;
    private List<HealthyRegimenList> mList;
    /**
     * Fetched lazily from the ImageLoader singleton on the first bind and kept for later binds.
     */
    private ImageLoader imageLoader;
    /**
     * Holds the adapter most recently built by initRecycleView; each call replaces it, so it
     * refers only to the last grid set up.
     */
    private ImageDataAdapter imageAdapter;

    public List<HealthyRegimenList> getmList() {
        return mList;
    }

    public void setmList(List<HealthyRegimenList> mList) {
        // Replaces the reference only and makes no notify call, so the caller must notify the
        // adapter before the RecyclerView redraws.
        this.mList = mList;
    }

    public MessageListAdapter(Context mContext, int resourceID, List<HealthyRegimenList> mList) {
        this.mContext = mContext;
        this.mList = mList;
        this.ResourceID = resourceID;
    }


    @Override
    public void onBindViewHolder(final MyViewHoler holder, final int position) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        final HealthyRegimenList message = mList.get(position);
         // When StringUtils.isEmpty reports the content empty, a fixed placeholder text is shown
         // instead.
         holder.tv_content.setText(StringUtils.isEmpty(message.getSmsContent())?"暂无内容":message.getSmsContent());
           holder.tv_time.setText(message.getCreateTime());
         // Hidden on every bind, so a recycled row never keeps a visible grid from an earlier
         // bind.
         holder.rl_images.setVisibility(View.GONE);
        // The tag is the position at bind time; onClick unboxes it as an int, so any view given
        // this listener must carry an Integer tag.
        holder.ll_bianji.setTag(position);
        holder.ll_bianji.setOnClickListener(this);

        holder.card_item.setTag(position);
        holder.card_item.setOnClickListener(this);

    }

    /**
     * Sets the given RecyclerView up as a three-column vertical grid of image URLs, and opens
     * PictureDisplayActivityTwo when a cell is tapped. Each call adds another MyItemDecoration3,
     * so repeated calls on the same view stack decorations.
     */
    private void initRecycleView(RecyclerView rl_images, final List<String> images) {
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rl_images.setLayoutManager(layoutManager);
        rl_images.addItemDecoration(new MyItemDecoration3());
        rl_images.setAdapter(imageAdapter = new ImageDataAdapter(images));
        imageAdapter.setOnItemClickListener(new ImageDataAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The caller must pass an ArrayList; any other List implementation throws
                // ClassCastException here, before the intent is built.
                ArrayList<String> uris = (ArrayList<String>) images;
                String imageUrl = uris.get(position);

                Intent intent = new Intent();
                intent.setClass(mContext, PictureDisplayActivityTwo.class);
                // The extras carry the tapped URL, its index and the full URL list, with deleting
                // turned off, so the viewer can start at the tapped image and page through the
                // rest.
                intent.putExtra("img_url", "" + imageUrl);
                intent.putExtra("index", position);
                intent.putExtra("isCanDelete", false);
                try {
                    intent.putStringArrayListExtra("uris", uris);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                mContext.startActivity(intent);
            }

            @Override
            public void onLongClick(int position) {

            }
        });
    }

    @Override
    public MyViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the inflater does not apply the layout params declared on
        // the item's root element.
        View view = LayoutInflater.from(mContext).inflate(ResourceID, null);
        return new MyViewHoler(view);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            // A view that reaches this listener without a tag throws NullPointerException when the
            // cast unboxes it.
            mOnItemClickListener.OnItemClick(v, (int) v.getTag());
        }
    }

    //定义接口
    public interface OnRecycleViewItemClickListener {
        void OnItemClick(View v, int pos);
    }

    //声明接口
    private OnRecycleViewItemClickListener mOnItemClickListener;

    //向外提供设置监听的方法
    public void setOnItemClickListener(OnRecycleViewItemClickListener listener) {
        // Only one listener is kept; a later call replaces it, and passing null stops click
        // reporting.
        mOnItemClickListener = listener;
    }

    class MyViewHoler extends RecyclerView.ViewHolder {
        private final RecyclerView rl_images;
        private final TextView tv_juli;
        private final TextView tv_time;
        private final TextView tv_content;


        private final LinearLayout ll_bianji;
        private final ImageView iv_head_image;
        private final CardView card_item;
        private final TextView tv_title;



        /**
         * Each child view is looked up once per inflated row, so later binds reuse the stored
         * references.
         */
        public MyViewHoler(View itemView) {
            super(itemView);
            iv_head_image = itemView.findViewById(R.id.iv_head_image);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
             rl_images = itemView.findViewById(R.id.rl_images);

            tv_time = itemView.findViewById(R.id.tv_time);
            tv_juli = itemView.findViewById(R.id.tv_juli);
            ll_bianji = itemView.findViewById(R.id.ll_bianji);
            card_item = itemView.findViewById(R.id.card_item);



        }


    }
}
