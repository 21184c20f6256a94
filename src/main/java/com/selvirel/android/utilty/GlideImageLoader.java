/*
 * A singleton that loads drawable resources into ImageViews with Glide, tied to each view's
 * context, either unchanged or with rounded corners.
 */
package com.selvirel.android.utilty;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoader {

    private static GlideImageLoader mInstance;

    public static synchronized GlideImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new GlideImageLoader();
        }
        return mInstance;
    }

    public void loadThumbImage(int resId, ImageView imageView) {
        Glide.with(imageView.getContext()).load(resId).into(imageView);
    }

    public void loadRoundedImageCorner(int resId, ImageView imageView, int radius) {
        // RoundedCorners rounds the decoded bitmap by radius pixels. Because bitmapTransform sets
        // this as the only transformation, it replaces the crop Glide would otherwise take from
        // the view's scale type.
        Glide.with(imageView.getContext()).load(resId)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(imageView);
    }
}
