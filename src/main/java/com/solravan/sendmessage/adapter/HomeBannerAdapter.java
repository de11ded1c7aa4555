/*
 * Feeds CarouselFigureList items into a banner, one full-size image page per item. onCreateHolder
 * builds the ImageView in code with side margins and FIT_XY scaling, and the holder keeps that
 * view so binding needs no lookup. onBindView loads the item's image URL with Glide and rounds it
 * through GlideRoundTransform.
 */
package com.solravan.sendmessage.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.bumptech.glide.Glide;
import com.solravan.sendmessage.bean.CarouselFigureList;
import com.solravan.sendmessage.view.banner.GlideRoundTransform;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class HomeBannerAdapter extends BannerAdapter<CarouselFigureList, HomeBannerAdapter.BannerViewHolder> {
    private final Context mContext;

    public HomeBannerAdapter(Context context, List<CarouselFigureList> list) {
        super(list);
        this.mContext = context;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // dp2px converts 10dp to pixels for the screen density, for example 20px at a density of
        // 2.0.
        lp.leftMargin = ConvertUtils.dp2px(10);
        lp.rightMargin = ConvertUtils.dp2px(10);
        imageView.setLayoutParams(lp);
        // FIT_XY stretches the image to fill the page exactly, without keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, CarouselFigureList data, int position, int size) {
        // Glide.with(mContext) ties the request to that context's lifecycle.
        Glide.with(mContext).load(data.getImgUrl()).transform(new GlideRoundTransform(mContext)).into(holder.imageView);

    }


    static class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public BannerViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
