/*
 * Shows Comments rows, each with the commenter's nickname, a Fresco-loaded avatar and the comment
 * text. A tap on a row is reported to the IOnItemClickListener given to the constructor. The row's
 * position is stored as the tag of its ll_item view, and onClick reads it back as the index.
 * setmList only swaps the list reference, so the caller must notify the adapter itself.
 */
package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solravan.sendmessage.R;
import com.solravan.sendmessage.bean.Comments;
import com.solravan.sendmessage.util.IOnItemClickListener;

import java.util.List;

public class MessagePingLunAdapter extends RecyclerView.Adapter<MessagePingLunAdapter.MyViewHoler> implements View.OnClickListener {

    private Context mContext;
    private int ResourceID;
    private List<Comments> mList;
    private ImageLoader imageLoader;
    private ImageDataAdapter baseDataAdapterMain;
    /**
     * Fixed at construction; it may be null, because onClick checks it before every use.
     */
    private final IOnItemClickListener listener;

    public List<Comments> getmList() {
        return mList;
    }

    public void setmList(List<Comments> mList) {
        this.mList = mList;
    }

    public MessagePingLunAdapter(Context mContext, int resourceID, List<Comments> mList,IOnItemClickListener listener) {
        this.mContext = mContext;
        this.mList = mList;
        this.ResourceID = resourceID;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(final MyViewHoler holder, final int position) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        final Comments comment = mList.get(position);

        holder.tv_title.setText(comment.getCommentUserNick());

        // Passing the holder's current controller lets Fresco reuse it when a recycled row gets a
        // new avatar URI, instead of starting from a fresh controller on every bind.
        final AbstractDraweeController newController = Fresco.newDraweeControllerBuilder()
                .setUri(comment.getCommentUserAvatarUrl())
                .setOldController(holder.iv_head_image.getController())
                .build();
        holder.iv_head_image.setController(newController);
        holder.tv_content.setText(comment.getCommentContent());
        // The bind-time position is stored as an Integer tag for onClick to unbox.
        holder.ll_item.setTag(position);
        holder.ll_item.setOnClickListener(this);

    }

    @Override
    public MyViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params on the item's XML root are not applied.
        View view = LayoutInflater.from(mContext).inflate(ResourceID, null);
        return new MyViewHoler(view);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag set during bind identifies the row; a view without an Integer tag would fail
            // on this cast.
            listener.onItemClick(v, (int) v.getTag());
        }
    }


    class MyViewHoler extends RecyclerView.ViewHolder {
        private final SimpleDraweeView iv_head_image;
        private final TextView tv_title;
        private final TextView tv_content;

        /**
         * Unlike the other fields it is public and not final, so code outside the holder can read
         * or reassign it.
         */
        public View ll_item;



        public MyViewHoler(View itemView) {
            super(itemView);
            iv_head_image = itemView.findViewById(R.id.iv_head_image);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);

            ll_item=itemView.findViewById(R.id.ll_item);

        }


    }

    public interface OnRecycleViewItemClickListener {
        void OnItemClick(View v, int pos);
    }
}
