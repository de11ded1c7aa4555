package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.solravan.sendmessage.R;

import java.util.ArrayList;

/**
 * The grid of picked pictures or a video for a message. While fewer than selectMax items are
 * picked, an add tile follows them. A tap on an item reports its position, a tap on its delete
 * mark asks the screen to delete it (the screen calls remove and notifies), and a tap on the
 * add tile asks the screen to open the picker.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_MEDIA = 2;

    private final Context context;
    private final ArrayList<LocalMedia> list;
    private int selectMax = 9;
    private OnItemClickListener listener;

    public GridImageAdapter(Context context, ArrayList<LocalMedia> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * The list the grid shows (the one given to the constructor); changes to it show after a
     * notify.
     */
    public ArrayList<LocalMedia> getData() {
        return list;
    }

    public void remove(int position) {
        list.remove(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == list.size() ? TYPE_ADD : TYPE_MEDIA;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gv_filter_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            Glide.with(context).clear(holder.image);
            holder.image.setImageResource(R.mipmap.new_add_photo);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.play.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.openPicture();
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        String path = media.getAvailablePath();
        boolean video = isVideo(media, path);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.play.setVisibility(video ? View.VISIBLE : View.GONE);
        holder.delete.setVisibility(View.VISIBLE);
        // A video already on the server is shown by the .png thumbnail stored beside it; a local
        // video is shown by its first frame.
        Object source = path;
        if (video && PictureMimeType.isHasHttp(path)) {
            source = path.substring(0, path.lastIndexOf('.')) + ".png";
        }
        Glide.with(context).load(source).transform(new CenterCrop()).into(holder.image);
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, index);
            }
        });
        holder.delete.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.deletePicture(index);
            }
        });
    }

    private static boolean isVideo(LocalMedia media, String path) {
        String mimeType = media.getMimeType();
        if (mimeType != null && PictureMimeType.isHasVideo(mimeType)) {
            return true;
        }
        return path != null && path.toLowerCase().endsWith(".mp4");
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView play;
        final ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.fiv);
            play = itemView.findViewById(R.id.iv_play);
            delete = itemView.findViewById(R.id.iv_del);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        void openPicture();

        void deletePicture(int position);
    }
}
