/*
 * Banner page holder: createView builds one ImageView and keeps it in the field, and onBind then
 * loads that page's picture into it with Glide, cropped to fill and then rounded.
 */
package com.solravan.sendmessage.view.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.solravan.sendmessage.bean.CarouselFigureList;
import com.zhouwei.mzbanner.holder.MZViewHolder;

/**
 * One page of the home banner: the banner's picture with rounded corners.
 */
public class BannerViewHolder implements MZViewHolder<CarouselFigureList> {

    /**
     * Set by createView, so onBind depends on that call having come first.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void onBind(Context context, int position, CarouselFigureList data) {
        // CenterCrop runs before the rounding, so the corners are cut on the cropped picture
        // rather than on the original.
        Glide.with(context).load(data.getImgUrl()).transform(new CenterCrop(), new GlideRoundTransform(context)).into(imageView);
    }
}
