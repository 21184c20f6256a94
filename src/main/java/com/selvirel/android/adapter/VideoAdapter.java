/*
 * Binds a list of video entries to RecyclerView rows, each showing a title, a renderer credit, a
 * thumbnail chosen by position and a play/download control whose look follows the file's download
 * state. Entry details and the downloaded list come from the PropertyVo singleton. ConstantData
 * supplies the active download key, per-file progress and running download tasks, and keeps a
 * position-to-holder map that binding fills so download code elsewhere can reach visible rows.
 * Progress and task lookups use the file name joined to the header title as the key. Row taps,
 * control taps and automatic restarts all go through FilesDownloadListener.startDownload with the
 * holder and its position.
 */
package com.selvirel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvirel.android.R;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.customviews.CustomCircleProgressBar;
import com.selvirel.android.customviews.CustomTextView;
import com.selvirel.android.downloadasync.DownloadVideoFile;
import com.selvirel.android.listener.FilesDownloadListener;
import com.selvirel.android.manager.DesignManager;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.utilty.GlideImageLoader;
import com.selvirel.android.utilty.PreferenceData;

import java.util.ArrayList;

/**
 * contains video adapter elements
 *
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    private String LOG = "VideoAdapter";

    private Context mContext;
    private ArrayList<String> mTitlesList;
    private String mHeaderTitle;
    /**
     * Chooses which preference key ("lastplayedvideo_en" or "lastplayedvideo") marks the resume
     * row.
     */
    private boolean isSelectedLangIsEnglish;
    private FilesDownloadListener mFileDownloadListener;
    /**
     * Set true by the constructor and cleared the first time setHighLightDownload takes its resume
     * path, so that automatic resume runs at most once per adapter instance.
     */
    private boolean screenCalledFirst = false;
    /**
     * Resolved once in the constructor and reused for every row instead of being looked up on each
     * bind.
     */
    private Drawable mPlayIconDrawable, mDownloadDrawable, mPauseDrawable;

    /**
     * The titles list holds file names that serve as keys into PropertyVo details and, with
     * headerTitle appended, into the ConstantData maps; it is kept by reference, so getItemCount
     * reads its current size.
     */
    public VideoAdapter(Context context, ArrayList<String> titlesList,
                        String headerTitle, FilesDownloadListener fileDownloadListener,
                        boolean isSelectedLangIsEnglish) {

        mTitlesList = titlesList;
        mContext = context;
        mHeaderTitle = headerTitle;
        mFileDownloadListener = fileDownloadListener;
        this.isSelectedLangIsEnglish = isSelectedLangIsEnglish;
        screenCalledFirst = true;

        mPlayIconDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_play, null);
        mDownloadDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_download, null);
        mPauseDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.selector_download_pause, null);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_audio_adapter, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Styles a row in a fixed order: text and thumbnail, then the download-state look, then the
     * enabled or disabled control from setHighLightDownload, then the resume marker. Later steps
     * can overwrite the background set by earlier ones. Holders are recycled, so each branch sets
     * the icon, bar visibility and usually the background again rather than relying on defaults.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        /**
         * updating title name
         */
        holder.mNameTitleTxt.setText(PropertyVo.getmInstance().getDetailsPropertyMap(mTitlesList.get(position)).getmName());

        /**
         * Rendered by updating
         */
        holder.mRenderedByTxt.setText(PropertyVo.getmInstance().getDetailsPropertyMap(mTitlesList.get(position)).getmRenderedBy());

        /**
         * setting the thumb drawable from drawable folder using the position
         */
        String thumbImgName = "ic_video_thumb_" + position;
        // Thumbnails follow list order, not the file name: position 3 looks up "ic_video_thumb_3",
        // and getIdentifier yields 0 when no drawable has that name.
        final int thumbId = mContext.getResources().getIdentifier(thumbImgName, "drawable", mContext.getPackageName());

        // On small devices the full title is made INVISIBLE, so it keeps its space, and a second
        // text view shows the name with a fixed series prefix stripped.
        if (PreferenceData.getInstance().getStringData("devicetype").equals("small")) {
            holder.mNameTitleTxt.setVisibility(View.INVISIBLE);
            holder.mDummyTitleTxt.setVisibility(View.VISIBLE);
            holder.mDummyTitleTxt.setText(PropertyVo.getmInstance().getDetailsPropertyMap(mTitlesList.get(position)).getmName().replace("Kalidharma Undhiyar Series - ", ""));
        }

        setGlider(thumbId, holder);

        // Lets code outside the adapter find the holder last bound at this position and update its
        // progress.
        ConstantData.mViewHolderMap.put(position, holder);
        final String fileName = mTitlesList.get(position);

        // This row's file is the one currently downloading.
        if ((fileName + mHeaderTitle).equals(ConstantData.mCurrentlyDownLoadingFile)) {

            // Still downloading: pause icon with the visible ring, enlarged and coloured only once
            // a progress value has been recorded.
            if (!(PropertyVo.getmInstance().getDownLoadedVideoList().contains(fileName))) {
                holder.mPlayBtn.setBackground(mPauseDrawable);
                holder.mCircularProgressBar.setVisibility(View.VISIBLE);

                if (ConstantData.mOriginalFileDownloadProgressMap.containsKey(fileName + mHeaderTitle)) {
                    holder.mCircularProgressBar.setProgress(ConstantData.mOriginalFileDownloadProgressMap.get(fileName + mHeaderTitle));

                    holder.mPlayDownloadLyt.animate().scaleX(1.35f).scaleY(1.35f).start();
                    holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.downloading_color, null));

                } else {
                    holder.mCircularProgressBar.setProgress(0);
                }

                // Points the shared single holder at this row so the active download can update it
                // directly.
                ConstantData.mSingleTonHolder = holder;

            } else {
                // The file already finished, so it shows the play icon with no ring.
                holder.mPlayBtn.setBackground(mPlayIconDrawable);
                holder.mCircularProgressBar.setVisibility(View.GONE);
            }

        } else {
            // Not the active download: the state is taken from running tasks, then from stored
            // progress, then defaults.
            if (!(PropertyVo.getmInstance().getDownLoadedVideoList().contains(fileName))) {

                // A registered task for this key counts as in progress even when it is not the
                // active file; the null check covers a task map that was never created.
                if (ConstantData.mDownloadFileAsync != null && ConstantData.mDownloadFileAsync.containsKey(fileName + mHeaderTitle)) {
                    holder.mPlayBtn.setBackground(mPauseDrawable);
                    holder.mCircularProgressBar.setVisibility(View.VISIBLE);

                    if (ConstantData.mOriginalFileDownloadProgressMap.containsKey(fileName + mHeaderTitle)) {

                        holder.mCircularProgressBar.setProgress(ConstantData.mOriginalFileDownloadProgressMap.get(fileName + mHeaderTitle));
                        holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.downloading_color, null));
                    } else {
                        holder.mCircularProgressBar.setProgress(0);
                    }
                } else {

                    // No task, but progress was stored earlier, which for example a row tap does
                    // by seeding 0.
                    if (ConstantData.mOriginalFileDownloadProgressMap.containsKey(fileName + mHeaderTitle)) {
                        // A positive value means a partial download, shown with the download icon
                        // and its stored percentage.
                        if (ConstantData.mOriginalFileDownloadProgressMap.get(fileName + mHeaderTitle) > 0) {

                            holder.mPlayBtn.setBackground(mDownloadDrawable);
                            holder.mCircularProgressBar.setVisibility(View.VISIBLE);

                            if (ConstantData.mOriginalFileDownloadProgressMap.containsKey(fileName + mHeaderTitle)) {
                                holder.mCircularProgressBar.setProgress(ConstantData.mOriginalFileDownloadProgressMap.get(fileName + mHeaderTitle));
                                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.downloading_color, null));
                            } else {
                                holder.mCircularProgressBar.setProgress(0);
                            }

                        } else {

                            holder.mPlayBtn.setBackground(mDownloadDrawable);
                            holder.mCircularProgressBar.setVisibility(View.VISIBLE);

                            holder.mPlayDownloadLyt.animate().scaleX(1.0f).scaleY(1.0f).start();
                            holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.list_background_color, null));

                            // The outer test already found the key, so this branch always runs:
                            // the row ends with the stored value (0 here) and the downloading
                            // colour replaces the plain background set just above.
                            if (ConstantData.mOriginalFileDownloadProgressMap.containsKey(fileName + mHeaderTitle)) {
                                holder.mCircularProgressBar.setProgress(ConstantData.mOriginalFileDownloadProgressMap.get(fileName + mHeaderTitle));
                                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.downloading_color, null));
                            } else {
                                holder.mCircularProgressBar.setProgress(0);
                            }
                        }
                    } else {

                        // Nothing known about this file: download icon, ring at 0, normal size and
                        // plain background.
                        holder.mPlayBtn.setBackground(mDownloadDrawable);
                        holder.mCircularProgressBar.setVisibility(View.VISIBLE);
                        holder.mPlayDownloadLyt.animate().scaleX(1.0f).scaleY(1.0f).start();
                        holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.list_background_color, null));

                        if (ConstantData.mOriginalFileDownloadProgressMap.containsKey(fileName + mHeaderTitle)) {
                            holder.mCircularProgressBar.setProgress(ConstantData.mOriginalFileDownloadProgressMap.get(fileName + mHeaderTitle));
                            holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.downloading_color, null));
                        } else {
                            holder.mCircularProgressBar.setProgress(0);
                        }
                    }
                }

            } else {
                // Downloaded and not active: play icon, ring hidden and the scale and background
                // reset, which undoes styling left on a recycled holder.
                holder.mPlayBtn.setBackground(mPlayIconDrawable);
                holder.mCircularProgressBar.setVisibility(View.GONE);

                holder.mPlayDownloadLyt.animate().scaleX(1.0f).scaleY(1.0f).start();
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.list_background_color, null));
            }
        }

        // The entry's boolean decides whether its control is enabled; it runs after the state
        // styling, so its alpha, listeners and background win over it.
        setHighLightDownload(holder, PropertyVo.getmInstance().getDetailsPropertyMap(mTitlesList.get(position)).getBoolean(), mHeaderTitle, position, fileName);

        // Runs last so resume_color overrides any download colour when this row's file matches the
        // stored last-played name.
        if (isSelectedLangIsEnglish) {
            if (PreferenceData.getInstance().IsKeyContains("lastplayedvideo_en")) {
                if (PreferenceData.getInstance().getStringData("lastplayedvideo_en").equals(fileName)) {
                    holder.mResumeLayout.setVisibility(View.VISIBLE);
                    holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.resume_color, null));
                } else {
                    holder.mResumeLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (PreferenceData.getInstance().IsKeyContains("lastplayedvideo")) {
                if (PreferenceData.getInstance().getStringData("lastplayedvideo").equals(fileName)) {
                    holder.mResumeLayout.setVisibility(View.VISIBLE);
                    holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.resume_color, null));
                } else {
                    holder.mResumeLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Enables or disables the row's control. When enabled it shows full alpha, may start or resume
     * a download automatically and wires both click targets to startDownload. When disabled it
     * removes the listeners, dims the button and resets the scale and background.
     */
    private void setHighLightDownload(final ViewHolder holder, boolean isDownloadHighLight, String title, final int position, String fileName) {

        if (isDownloadHighLight) {

            holder.mPlayBtn.setAlpha(1.0f);

            // A finished file never needs the ring or an automatic start.
            if (PropertyVo.getmInstance().getDownLoadedVideoList().contains(fileName)) {
                holder.mCircularProgressBar.setVisibility(View.GONE);

            } else {
                holder.mCircularProgressBar.setVisibility(View.VISIBLE);

                // With both flags true, every bind of an enabled, not-yet-downloaded row calls
                // startDownload and gives that row the enlarged downloading look.
                if (ConstantData.isDownloadIntiated && ConstantData.isDownLoadFinished) {

                    mFileDownloadListener.startDownload(holder, position, true);

                    holder.mPlayDownloadLyt.animate().scaleX(1.35f).scaleY(1.35f).start();
                    holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.downloading_color, null));
                } else if (screenCalledFirst && ConstantData.isDownloadIntiated && !ConstantData.isDownLoadFinished && ConstantData.isVideoDownloadResumed) {
                    // Cleared before the lookup, so even a lookup that throws or finds no running
                    // task will not retry on later binds.
                    screenCalledFirst = false;
                    try {

                        if (ConstantData.mDownloadFileAsync != null && ConstantData.mDownloadFileAsync.size() != 0) {
                            DownloadVideoFile downloadVideoFile = ConstantData.mDownloadFileAsync.get(fileName + title);

                            // Re-attaches to the download only when its AsyncTask for this file
                            // and title key is still RUNNING.
                            if (downloadVideoFile != null && downloadVideoFile.getStatus().equals(AsyncTask.Status.RUNNING)) {
                                mFileDownloadListener.startDownload(holder, position, true);
                                mFileDownloadListener.startDownload(holder, position, true);

                            }
                        }

                    } catch (Exception e) {
                        // A failed lookup is printed and binding carries on with the row as
                        // styled.
                        e.printStackTrace();
                    }
                }
            }

            // Both click targets clear the resumed flag before starting, so a user tap is not
            // handled as an automatic resume.
            holder.mPlayDownloadLyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConstantData.isVideoDownloadResumed = false;
                    mFileDownloadListener.startDownload(holder, position, true);
                }
            });

            holder.mPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConstantData.isVideoDownloadResumed = false;
                    mFileDownloadListener.startDownload(holder, position, true);
                }
            });

        } else {

            // Recycled holders keep listeners from an earlier enabled row, so they must be removed
            // here.
            holder.mPlayDownloadLyt.setOnClickListener(null);
            holder.mPlayBtn.setOnClickListener(null);

            holder.mPlayBtn.setAlpha(0.5f);
            holder.mCircularProgressBar.setVisibility(View.GONE);

            holder.mPlayDownloadLyt.animate().scaleX(1.0f).scaleY(1.0f).start();
            holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.list_background_color, null));

        }

    }

    /**
     * Passes the resolved resource id, possibly 0, to the shared Glide loader for the row's
     * thumbnail view.
     */
    private void setGlider(int thumbId, ViewHolder holder) {
        GlideImageLoader.getInstance().loadThumbImage(thumbId, holder.mThumbImg);
    }

    @Override
    public int getItemCount() {
        return mTitlesList.size();
    }

    /**
     * Finds the row's child views once and sizes them from the stored "width" and "height"
     * preferences, so every row gets the same layout whatever its contents. Tapping the row itself
     * is handled by onClick.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        /**
         * Holds the same view that is passed to super.
         */
        public View itemView;

        private RelativeLayout mTotalLyt;
        public RelativeLayout mPlayDownloadLyt;

        public CustomTextView mRenderedByTxt, mNameTitleTxt;
        private CustomTextView mDummyTitleTxt, mResumeTxt;
        public LinearLayout mResumeLayout;

        public ImageView mThumbImg;
        public ImageButton mPlayBtn;

        /**
         * Three quarters of the stored width: 1080 becomes 810.
         */
        int mContentLayoutWidth;
        private int mContentTopMargin;
        private LinearLayout mContentLyt;
        private RelativeLayout mThumbLyt;
        private Drawable mThumbDrawable;

        public CustomCircleProgressBar mCircularProgressBar;
        int mItemHeight, mPlayBtnWidth, mPlayBtnHeight;

        private Drawable mPlayBtnDrawable;


        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            mTotalLyt = (RelativeLayout) itemView.findViewById(R.id.id_total_lyt);

            mPlayBtn = (ImageButton) itemView.findViewById(R.id.id_play_icon);

            mNameTitleTxt = (CustomTextView) itemView.findViewById(R.id.id_title_txt);
            mRenderedByTxt = (CustomTextView) itemView.findViewById(R.id.id_rendered_by_txt);

            mCircularProgressBar = (CustomCircleProgressBar) itemView.findViewById(R.id.id_circular_progress_bar);
            // Starts as a full ring; binding overrides it with the stored progress or 0 wherever
            // the ring is shown.
            mCircularProgressBar.setProgress(100);

            mThumbImg = (ImageView) itemView.findViewById(R.id.id_video_thumb_img);

            mContentLyt = (LinearLayout) itemView.findViewById(R.id.id_content_lyt);
            mThumbLyt = (RelativeLayout) itemView.findViewById(R.id.id_thumb_lyt);

            mDummyTitleTxt = (CustomTextView) itemView.findViewById(R.id.id_dummy_title_txt);

            mPlayDownloadLyt = (RelativeLayout) itemView.findViewById(R.id.id_play_download_lyt);

            mResumeLayout = (LinearLayout) itemView.findViewById(R.id.id_resume_lyt);
            mResumeTxt = (CustomTextView) itemView.findViewById(R.id.id_resume_txt);

            this.itemView.setOnClickListener(this);


            mContentLayoutWidth = (int) ((PreferenceData.getInstance().getData("width") -
                    (PreferenceData.getInstance().getData("width") * 0.25f)));

            mThumbDrawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_video_thumb_0, null);
            // Each row is a tenth of the stored height: 1920 gives 192.
            mItemHeight = (int) (PreferenceData.getInstance().getData("height") / 10f);
            mPlayBtnDrawable = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.ic_play_active, null);
            // Order matters: mItemHeight must be set first, and setPlayBtnParam must run before
            // setResumeLayoutParams, which uses mPlayBtnWidth.
            setPlayBtnParam();
            setLineParams();
            setThumbImgParams();
            setContentLytParams();
            setResumeLayoutParams();
            setTextSizes();
        }

        /**
         * Sizes are pixels taken as fractions of the stored width; on a small device 1080 × 0.035
         * gives 37.8 px titles. Only small devices size the second title view, since only they
         * show it.
         */
        private void setTextSizes() {

            int deviceWidth = PreferenceData.getInstance().getData("width");

            if (PreferenceData.getInstance().getStringData("devicetype").equals("small")) {

                mNameTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceWidth * 0.035f);
                mDummyTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceWidth * 0.035f);
                mResumeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceWidth * 0.035f);
                mRenderedByTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceWidth * 0.034f);

            } else {

                mRenderedByTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceWidth * 0.026f);
                mNameTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceWidth * 0.027f);
                mResumeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, deviceWidth * 0.026f);

            }

        }

        /**
         * A row tap starts a download only when its stored progress has reached
         * ConstantData.PACK_PERCENTAGE; any lower value does nothing.
         */
        @Override
        public void onClick(final View view) {

            int position = getAdapterPosition();

            // getAdapterPosition returns -1 while the holder is not bound to a current position,
            // which would otherwise fail as a list index.
            if (position < 0) {
                return;
            }

            final String fileName = mTitlesList.get(position);

            // This key always uses the literal "Video", not the adapter's header title, and seeds
            // 0 so that the following get never unboxes null.
            if (!ConstantData.mOriginalFileDownloadProgressMap.containsKey(fileName + "Video")) {
                ConstantData.mOriginalFileDownloadProgressMap.put(fileName + "Video", 0);
            }

            final int progress = ConstantData.mOriginalFileDownloadProgressMap.get(fileName + "Video");

            if (progress >= ConstantData.PACK_PERCENTAGE) {
                mFileDownloadListener.startDownload(ViewHolder.this, getAdapterPosition(), true);
            }


        }

        /**
         * Sizes the whole row as the stored width by mItemHeight. The resume layout's last value
         * equals the play/download area width from setPlayBtnParam.
         */
        private void setResumeLayoutParams() {

            DesignManager.INSTANCE.initParams(mTotalLyt, PreferenceData.getInstance().
                    getData("width"), mItemHeight);

            DesignManager.INSTANCE.initParams(mResumeLayout, 0, 0, 0, mItemHeight / 2, (int) ((PreferenceData.getInstance().getData("width") / 25f)
                    + (mPlayBtnWidth * 1.5f)));

        }

        /**
         * Sizes the control from the item height. With height 192 the button is 105 px tall (0.55
         * × 192 truncated) and as wide as the play icon's aspect ratio gives, 105 for a square
         * icon. Its container is width/25 + 1.5 × button width (43.2 + 157.5 = 200 for width
         * 1080), and the ring is the button divided by 1.05 (100 px).
         */
        private void setPlayBtnParam() {
            mPlayBtnHeight = (int) (mItemHeight * 0.55f);
            mPlayBtnWidth = (int) ((mPlayBtnHeight / (float) (mPlayBtnDrawable.getIntrinsicHeight())) * (mPlayBtnDrawable.getIntrinsicWidth()));

            DesignManager.INSTANCE.initParams(mPlayDownloadLyt, (int) ((PreferenceData.getInstance().getData("width") / 25f) +
                    (mPlayBtnWidth * 1.5f)), mItemHeight);

            DesignManager.INSTANCE.initParams(mPlayBtn, mPlayBtnWidth, mPlayBtnHeight);

            DesignManager.INSTANCE.initParams(mCircularProgressBar, (int) (mPlayBtnWidth / 1.05f),
                    (int) (mPlayBtnHeight / 1.05f));

            // The ring stroke scales with the button: 105 / 18 ≈ 5.8 px.
            mCircularProgressBar.setStrokeWidth(mPlayBtnWidth / 18f);
            mCircularProgressBar.setColor(Color.parseColor("#ffffff"));

        }

        /**
         * Edits the existing params object in place, so the margin of width/25 (43 for 1080)
         * applies when the row is next laid out.
         */
        private void setContentLytParams() {

            LinearLayout.LayoutParams contentLytParams = (LinearLayout.LayoutParams) mContentLyt.getLayoutParams();
            contentLytParams.leftMargin = (int) (PreferenceData.getInstance().getData("width") / 25f);
        }

        /**
         * The thumbnail frame gets the same width/25 left margin. The image is 70% of the row
         * height (134 of 192), and its width comes from ic_video_thumb_0's aspect ratio, so all
         * thumbnails share that first image's proportions.
         */
        private void setThumbImgParams() {

            LinearLayout.LayoutParams thumbLytParams = (LinearLayout.LayoutParams) mThumbLyt.getLayoutParams();
            thumbLytParams.leftMargin = (int) (PreferenceData.getInstance().getData("width") / 25f);


            int thumbImgHeight = (int) (mItemHeight * 0.7f);
            int thumbImgWidth = (int) ((thumbImgHeight / (float) (mThumbDrawable.getIntrinsicHeight())) *
                    (mThumbDrawable.getIntrinsicWidth()));

            RelativeLayout.LayoutParams thumbImgParams = (RelativeLayout.LayoutParams) mThumbImg.getLayoutParams();
            thumbImgParams.height = thumbImgHeight;
            thumbImgParams.width = thumbImgWidth;

            // The vertical gap that centres the thumbnail: (192 − 134) / 2 = 29.
            mContentTopMargin = (int) ((mItemHeight - thumbImgHeight) / 2f);

        }

        /**
         * Takes the third child of the row layout as the separator line, spanning the stored width
         * and 1.5% of the row height thick (192 × 0.015 truncates to 2 px), at 20% opacity.
         */
        private void setLineParams() {

            View lineView = mTotalLyt.getChildAt(2);
            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
            lineParams.width = PreferenceData.getInstance().getData("width");
            lineParams.height = (int) (mItemHeight * 0.015);
            lineView.setAlpha(0.2f);

        }

        /**
         * Reports every event as consumed whenever it is attached as a touch listener.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            return true;
        }
    }

}
