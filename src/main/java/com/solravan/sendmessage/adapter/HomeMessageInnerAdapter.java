package com.solravan.sendmessage.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.solravan.sendmessage.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Thumbnail adapter for the nested image grid. The item layout must contain iv_image and img_play.
 */
public class HomeMessageInnerAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public HomeMessageInnerAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder baseViewHolder, String url) {
        String lowerUrl = url.toLowerCase();
        // The extension check ignores case. A video shows the play icon and loads the .png at the
        // same path: "a/clip.MP4" loads "a/clip.png". A picture hides the icon, which a recycled
        // holder may still show.
        if (lowerUrl.endsWith(".mp4")) {
            baseViewHolder.getView(R.id.img_play).setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(url.substring(0, url.length() - 4) + ".png").into((ImageView) baseViewHolder.getView(R.id.iv_image));
        } else {
            baseViewHolder.getView(R.id.img_play).setVisibility(View.GONE);
            Glide.with(getContext()).load(url).into((ImageView) baseViewHolder.getView(R.id.iv_image));
        }
    }
}
