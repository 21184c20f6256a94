/*
 * A RecyclerView adapter that shows one rounded thumbnail per list entry, with every item sized
 * from the stored "height" preference and the aspect ratio of ic_audio_thumb_0. Each holder
 * computes its size once when created and applies it to its frame and image through DesignManager.
 * Binding resolves a drawable by a name built from the position, loads it through GlideImageLoader
 * and sends clicks to the AudioClickListener with the position and the holder's width.
 */
package com.selvirel.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selvirel.android.R;
import com.selvirel.android.listener.AudioClickListener;
import com.selvirel.android.manager.DesignManager;
import com.selvirel.android.utilty.GlideImageLoader;
import com.selvirel.android.utilty.PreferenceData;

import java.util.ArrayList;

/**
 * One thumbnail per entry of mAudioList; only the list's size is read, never its contents.
 */
public class InfiniteAdapter extends RecyclerView.Adapter<InfiniteAdapter.ViewHolder> {
    private String imageUrl = "assets://image6.jpg";
    private Context context;
    private ArrayList<String> mAudioList;
    private AudioClickListener mClickListener;
    private int mImageHeight;
    private int mImageWidth;
    private int mViewpagerHeight;

    public InfiniteAdapter(final Context context, final ArrayList<String> mAudioList, final AudioClickListener mCLickListener) {
        this.context = context;
        this.mAudioList = mAudioList;
        this.mClickListener = mCLickListener;

        // The pager height is 48% of the stored height; for example, 2000 gives 960.
        mViewpagerHeight = (int) (PreferenceData.getInstance().getData("height") * 0.48f);

        Drawable imageDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_audio_thumb_0, null);

        // For example, 960 / 0.8 gives 1200; with a 400-high, 300-wide drawable, width becomes
        // 1200 / 400 * 300 = 900, and the float cast keeps the ratio from truncating to an
        // integer.
        mImageHeight = (int) (mViewpagerHeight / 0.8f);
        mImageWidth = (int) (((float) mImageHeight / imageDrawable.getIntrinsicHeight()) * imageDrawable.getIntrinsicWidth());
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder mHolder, final int position) {
        try {
            // Thumbnail drawable is looked up by name for each position
            String imageDraw = "ic_audiop_thumb_" + position;
            // getIdentifier returns 0 when no drawable has this name.
            int imageResource = context.getResources().getIdentifier(imageDraw, "drawable", context.getPackageName());

            mHolder.mImageParent.setTag(position);
            // A new listener is attached on every bind, so a recycled holder reports the position
            // it was last bound to.
            mHolder.mImageParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mClickListener.onAudioImageClicked(position, mHolder.mImageWidth);
                }
            });

            GlideImageLoader.getInstance().loadRoundedImageCorner(imageResource, mHolder.mImage, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mAudioList.size();
    }


    /**
     * Holds the item's views and their fixed size, computed once per holder rather than on each
     * bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout mImageParent;
        ImageView mImage;
        int mImageHeight;
        int mImageWidth;
        int mViewpagerHeight;
        Drawable mDrawable;

        public ViewHolder(final View view) {
            super(view);
            this.mImageParent = (FrameLayout) view.findViewById(R.id.id_image_parent);
            this.mImage = (ImageView) view.findViewById(R.id.id_image);

            mViewpagerHeight = (int) (PreferenceData.getInstance().getData("height") * 0.48f);

            mDrawable = ResourcesCompat.getDrawable(view.getResources(), R.drawable.ic_audio_thumb_0, null);

            // For example, 960 * 0.85 gives 816, and with the same 400-by-300 drawable the width
            // is 816 / 400 * 300 = 612.
            mImageHeight = (int) (mViewpagerHeight * 0.85f);
            mImageWidth = (int) (((float) mImageHeight / mDrawable.getIntrinsicHeight()) * mDrawable.getIntrinsicWidth());

            // Both the frame and the image get the same width and height.
            DesignManager.INSTANCE.initParams(this.mImageParent, mImageWidth, mImageHeight);
            DesignManager.INSTANCE.initParams(this.mImage, mImageWidth, mImageHeight);

        }
    }

}
