/*
 * Builds each banner page as a new ImageView that shows the drawable resource id passed in as
 * data.
 */
package com.example.aipay.utlis;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ms.banner.holder.BannerViewHolder;

/**
 * Banner page: the image resource id shown full size.
 */
public class CustomViewHolder implements BannerViewHolder<Integer> {
    @Override
    public View createView(Context context, int position, Integer data) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the image to the page on both axes without keeping the aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(data);
        return imageView;
    }
}
