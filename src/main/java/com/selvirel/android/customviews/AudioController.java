/*
 * Builds a playback control bar with play/pause, next, previous, a seek bar and two time labels,
 * and keeps it in sync with a MediaPlayerControlListener. Builder collects the activity, both
 * listeners and the icon ids, and the constructor copies them. setAnchorView then inflates the
 * layout, sizes it from the stored screen "height" and "width" preferences and adds it to the
 * anchor view. show, togglePausePlay and the seek listener start ControllerViewHandler, which
 * refreshes the seek bar and time labels near each whole second while playing. The seek bar uses a
 * 0..1000 scale mapped onto the duration, and play/pause changes are also posted as text to
 * ConstantData.PLAY_PAUSE_HANDLER.
 */
package com.selvirel.android.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvirel.android.R;
import com.selvirel.android.animation.ViewAnimator;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.listener.NextOrPreviousClickListener;
import com.selvirel.android.listener.VideoGestureListener;
import com.selvirel.android.utilty.PreferenceData;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * A view with play/pause, next and previous buttons, a seek bar and time labels
 * that drive a {@link MediaPlayerControlListener}.
 * <p/>
 * Instantiate it through {@link Builder} and call {@link #setAnchorView} to
 * specify where it should be present on the screen.
 */
public class AudioController extends FrameLayout implements VideoGestureListener {
    /**
     * Message codes for mHandler; ControllerViewHandler acts only on HANDLER_UPDATE_PROGRESS.
     */
    private static final int HANDLER_ANIMATE_OUT = 1;
    private static final int HANDLER_UPDATE_PROGRESS = 2;
    private static final String TAG = "AudioController";
    /**
     * Zero duration, so the translations in show take effect at once.
     */
    private static final long ANIMATE_TIME = 0;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * view.
     */
    private Handler mHandler = new ControllerViewHandler(this);
    private Activity mContext;
    private ViewGroup mAnchorView;
    private View mRootView;
    private ImageButton mFullscreenButton;
    private ImageButton mPauseButton;
    private ImageButton mNextBtn;
    private ImageButton mPreviousBtn;
    private MediaPlayerControlListener mMediaPlayerControlListener;
    private NextOrPreviousClickListener mNextOrPreviousClickListener;
    private SeekBar mSeekBar;
    private TextView mEndTime, mCurrentTime;
    /**
     * True while the user holds the seek thumb; setSeekProgress returns early and the handler
     * stops rescheduling while it is set.
     */
    private boolean mIsDragging;
    /**
     * mFormatter appends into this builder; stringToTime clears it before each format.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private GestureDetector mGestureDetector;
    private RelativeLayout mBottomLayout, mTopLayout;
    private RelativeLayout mTotalControllerParentLyt;
    RelativeLayout.LayoutParams mTotalControllerParentLytParams, mPlayerControllerLytParams, mSeekBarControllerLytParams;
    /**
     * Pixel sizes computed in initControllerView from the stored screen height.
     */
    private int mPlayerHeight, mSeekBarLytHeight, mTopHeaderHeight;
    /**
     * Drawable resource ids from the Builder, chosen by togglePausePlay.
     */
    private int mPlayIcon, mPauseIcon;
    private OnClickListener mBackListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mMediaPlayerControlListener.exit();
        }
    };
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Removes pending updates so the handler does not move the thumb while the user drags
            // it.
            show();
            mIsDragging = true;
            mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (mMediaPlayerControlListener == null) {
                return;
            }

            if (!fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Maps the 0..1000 bar onto milliseconds: duration 240000 and progress 250 give 60000.
            // It seeks on every user move, not only on release.
            long newPosition = (mMediaPlayerControlListener.getDuration() * progress) / 1000L;
            mMediaPlayerControlListener.seekTo(newPosition);

            if (mCurrentTime != null) mCurrentTime.setText(stringToTime((int) newPosition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The flag is cleared first because setSeekProgress returns early while it is set; the
            // updates are then restarted.
            mIsDragging = false;
            setSeekProgress();
            togglePausePlay();
            show();
            mHandler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS);
        }
    };
    private OnClickListener mPauseListener = new OnClickListener() {
        public void onClick(View v) {
            // Flips the player state and refreshes the icon, then runs show, which refreshes the
            // icon again and restarts the progress updates.
            doPauseResume();
            show();
        }
    };
    private OnClickListener mFullscreenListener = new OnClickListener() {
        public void onClick(View v) {
        }
    };
    private OnClickListener mNextBtnClick = new OnClickListener() {
        public void onClick(View v) {
            // Goes straight to the listener passed to the Builder, with no null check.
            mNextOrPreviousClickListener.onNextClick();
        }
    };
    private OnClickListener mPreviousBtnClick = new OnClickListener() {
        public void onClick(View v) {
            mNextOrPreviousClickListener.onPreviousClick();
        }
    };

    /**
     * Only copies builder values; no child view exists until setAnchorView calls
     * makeControllerView.
     */
    public AudioController(Builder builder) {
        super(builder.context);
        mContext = builder.context;
        mMediaPlayerControlListener = builder.mediaPlayerControlListener;
        mNextOrPreviousClickListener = builder.mNextOrPreviousClickListener;
        mPauseIcon = builder.pauseIcon;
        mPlayIcon = builder.playIcon;
    }

    private View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent, so the layout's root params are ignored; setAnchorView
        // supplies frameParams when adding it.
        mRootView = inflate.inflate(R.layout.audio_controller, null);
        // The empty listener makes the root clickable, so taps on its empty areas are consumed and
        // do not reach views underneath.
        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        initControllerView();

        return mRootView;
    }


    private void initControllerView() {

        // Sizes from the stored height: at 1920 the seek area is 134 px (0.07 × 1920 = 134.4), the
        // player area 864 px and the header 200 px (1920 / 9.6).
        mSeekBarLytHeight = (int) (0.07f * PreferenceData.getInstance().getData("height"));
        mPlayerHeight = (int) (0.45f * PreferenceData.getInstance().getData("height"));
        mTopHeaderHeight = (int) (PreferenceData.getInstance().getData("height") / 9.6f);

        // The seek-bar container and the player-button container both take the seek-area height.
        mTopLayout = (RelativeLayout) mRootView.findViewById(R.id.id_seekbar_controller_lyt);
        mTotalControllerParentLyt = (RelativeLayout) mRootView.findViewById(R.id.id_total_controller_parent_lyt);
        mTotalControllerParentLytParams = (RelativeLayout.LayoutParams) mTotalControllerParentLyt.getLayoutParams();
        mSeekBarControllerLytParams = (RelativeLayout.LayoutParams) mTopLayout.getLayoutParams();
        mSeekBarControllerLytParams.height = mSeekBarLytHeight;


        mBottomLayout = (RelativeLayout) mRootView.findViewById(R.id.id_player_controller_lyt);
        mPlayerControllerLytParams = (RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams();
        mPlayerControllerLytParams.height = mSeekBarLytHeight;


        mPauseButton = (ImageButton) mRootView.findViewById(R.id.id_play_img_btn);
        mNextBtn = (ImageButton) mRootView.findViewById(R.id.id_play_next_img_btn);
        mPreviousBtn = (ImageButton) mRootView.findViewById(R.id.id_play_previous_img_btn);

        mRootView.findViewById(R.id.id_play_next_img_btn).setOnClickListener(mNextBtnClick);
        mRootView.findViewById(R.id.id_play_previous_img_btn).setOnClickListener(mPreviousBtnClick);

        // The play drawable's aspect ratio sizes the button. At a seek height of 134 the height is
        // 107 (0.8 × 134 = 107.2), and a 128×64 drawable gives a width of 107 / 64 × 128 = 214.
        Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_active, null);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mPauseButton.getLayoutParams();
        param.height = (int) (mSeekBarLytHeight * .8f);
        param.width = (int) ((float) param.height / d.getIntrinsicHeight() * d.getIntrinsicWidth());

        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }


        //fullscreen button
        this.mFullscreenButton = (ImageButton) mRootView.findViewById(R.id.id_screen_toggle_btn);
        if (this.mFullscreenButton != null) {
            this.mFullscreenButton.requestFocus();
            this.mFullscreenButton.setOnClickListener(this.mFullscreenListener);
        }
        // The fullscreen button is wired but always hidden.
        mFullscreenButton.setVisibility(View.GONE);

        mSeekBar = (SeekBar) mRootView.findViewById(R.id.id_seek_bar);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            // 1000 is the scale that onProgressChanged and setSeekProgress both convert to and
            // from.
            mSeekBar.setMax(1000);
        }

        mEndTime = (TextView) mRootView.findViewById(R.id.id_seek_timer_end_txt);
        mEndTime.setTypeface(ConstantData.roboto_black);
        LinearLayout.LayoutParams parma = (LinearLayout.LayoutParams) mEndTime.getLayoutParams();
        // Each time label is 15% of the stored width: 1080 gives 162 px.
        float w = 0.15f;
        parma.width = (int) (PreferenceData.getInstance().getData("width") * w);

        mCurrentTime = (TextView) mRootView.findViewById(R.id.id_seek_timer_start_txt);
        mCurrentTime.setTypeface(ConstantData.roboto_black);
        LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) mCurrentTime.getLayoutParams();
        param2.width = (int) (PreferenceData.getInstance().getData("width") * w);
        mCurrentTime.setText("00:00");

        setNextPreviousBtnParams();
        setTextSizes();
        // stringToTime writes through these, so it needs initControllerView to have run first.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }


    private void setTextSizes() {
        // Label text is 2.7% of the stored width in pixels: 1080 gives 29.16 px.
        float ratio_width = 0.027f;
        int width = PreferenceData.getInstance().getData("width");
        mEndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio_width * width);
        mCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio_width * width);
    }


    private void setNextPreviousBtnParams() {
        int width = PreferenceData.getInstance().getData("width");
        LinearLayout.LayoutParams playBtnParam = (LinearLayout.LayoutParams) mNextBtn
                .getLayoutParams();
        // The next button's left margin and the previous button's right margin are each 10% of the
        // width: 108 px at 1080.
        playBtnParam.leftMargin = (int) (.1f * width);
        LinearLayout.LayoutParams playBtnPrevParam = (LinearLayout.LayoutParams) mPreviousBtn
                .getLayoutParams();
        playBtnPrevParam.rightMargin = (int) (.1f * width);
    }

    public void show() {
        // Does nothing before setAnchorView has set the anchor and inflated mTopLayout.
        if (mAnchorView == null) {
            return;
        }
        if (mTopLayout == null) {
            return;
        }
        // Waits until mTopLayout has a measured size, then moves both layouts to translationY 0 at
        // once. On start it refreshes the icon and queues a progress update.
        ViewAnimator.putOn(mTopLayout)
                .waitForSize(new ViewAnimator.Listeners.Size() {
                    @Override
                    public void onSize(ViewAnimator animator) {
                        animator.animate()
                                .translationY(0, 0)
                                .duration(ANIMATE_TIME)
                                .andAnimate(mBottomLayout)
                                .translationY(0, 0)
                                .duration(ANIMATE_TIME)
                                .start(new ViewAnimator.Listeners.Start() {
                                    @Override
                                    public void onStart() {
                                        togglePausePlay();
                                        mHandler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS);
                                    }
                                });
                    }
                });

    }

    /**
     * Set the view that acts as the anchor for the control view. This can for
     * example be a VideoView, or your Activity's main view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    public void setAnchorView(ViewGroup view) {

        // A null view is ignored and leaves the previous anchor in place.
        if (view == null) {
            return;
        }
        try {
            mAnchorView = view;
            LayoutParams frameParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
            );
            // Returns early if this FrameLayout already has children; the inflated bar itself is
            // added to the anchor, not to this view.
            if (getChildCount() > 0) {
                return;
            }
            removeAllViews();
            // Inflates the bar and adds it to the anchor at full width, aligned to the bottom.
            View v = makeControllerView();
            mAnchorView.addView(v, frameParams);
        } catch (Exception e) {
            // Any failure is printed and swallowed; mAnchorView stays assigned even if inflation
            // failed.
            e.printStackTrace();
        }

    }

    /**
     * Formats milliseconds as H:MM:SS when there is at least one hour, else MM:SS. For example,
     * 3725000 gives "1:02:05" and 65000 gives "01:05".
     */
    private String stringToTime(long timeMs) {

        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        // 24 hours or more, such as 86400000 ms, shows as "00:00".
        if (hours > 23 || hours < 0) {
            hours = 0;
            minutes = 0;
            seconds = 0;
        }

        // Formatter appends, so the shared builder is emptied first or earlier text would prefix
        // the result.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d",
                    hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d",
                    minutes, seconds).toString();
        }
    }

    /**
     * Returns the current position in ms for the handler's scheduling, or 0 with no listener or
     * while dragging.
     */
    private long setSeekProgress() {


        if (mMediaPlayerControlListener == null || mIsDragging) {
            return 0;
        }
        long position = mMediaPlayerControlListener.getCurrentPosition();
        long duration = mMediaPlayerControlListener.getDuration();
        if (mSeekBar != null) {
            // A zero or negative duration leaves the bar where it is. Otherwise position 60000
            // over duration 240000 sets progress 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
            }
        }

        if (mEndTime != null)
            mEndTime.setText(stringToTime(duration));
        if (mCurrentTime != null)
            mCurrentTime.setText(stringToTime(position));

        return position;
    }

    /**
     * Clears only the labels; the seek bar keeps its progress.
     */
    public void resetMediaPlayerTimer() {
        if (mEndTime != null)
            mEndTime.setText("00:00");
        if (mCurrentTime != null)
            mCurrentTime.setText("00:00");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(event);
        // Always reports the touch as handled, whether or not a gesture detector is set.
        return true;
    }

    /**
     * Does not flip playback. It shows the pause icon while playing and the play icon otherwise,
     * then restarts the update chain.
     */
    public void togglePausePlay() {
        if (mRootView == null || mPauseButton == null) {
            return;
        }

        if (mMediaPlayerControlListener != null) {

            if (mMediaPlayerControlListener.isPlaying()) {
                Drawable d = ResourcesCompat.getDrawable(getResources(), mPauseIcon, null);
                mPauseButton.setBackground(d);
            } else {
                Drawable d = ResourcesCompat.getDrawable(getResources(), mPlayIcon, null);
                mPauseButton.setBackground(d);
            }

            if (mHandler != null) {
                // Removes queued updates before sending one, so repeated calls keep a single
                // self-rescheduling chain instead of stacking several.
                mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);
                mHandler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS);
            }
        }
    }

    /**
     * Flips the player between playing and paused, posts the new state's text to
     * PLAY_PAUSE_HANDLER, then refreshes the icon.
     */
    public void doPauseResume() {
        if (mMediaPlayerControlListener == null) {
            return;
        }

        if (mMediaPlayerControlListener.isPlaying()) {
            mMediaPlayerControlListener.pause();
            sendMessage(getResources().getString(R.string.pause));
        } else {
            mMediaPlayerControlListener.start();
            sendMessage(getResources().getString(R.string.play));
        }
        togglePausePlay();
    }

    /**
     * Changes no player state. It posts "pause" text while playing and "play" otherwise, and it
     * requires a listener to be set.
     */
    public void doPauseResumeNotify() {
        if (mMediaPlayerControlListener.isPlaying()) {
            sendMessage(getResources().getString(R.string.pause));
        } else {
            sendMessage(getResources().getString(R.string.play));
        }

        togglePausePlay();
    }

    private void sendMessage(String message) {
        try {
            // Failures are dropped without output, unlike Controls.sendMessage, which prints them.
            ConstantData.PLAY_PAUSE_HANDLER.sendMessage(ConstantData.PLAY_PAUSE_HANDLER.obtainMessage(0, message));
        } catch (Exception e) {
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mSeekBar != null) {
            mSeekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void onSingleTap() {
    }

    /**
     * Replaces the player and immediately refreshes the icon and update chain against it.
     */
    public void setMediaPlayerControlListener(MediaPlayerControlListener mMediaPlayerControlListener) {
        this.mMediaPlayerControlListener = mMediaPlayerControlListener;
        this.togglePausePlay();
    }

    /**
     * An interface to control the media player.
     */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long paramLong);

        boolean isPlaying();

        boolean isComplete();

        int getBufferPercentage();

        boolean isFullScreen();

        void toggleFullScreen();

        void exit();
    }

    /**
     * The AudioController constructor reads only the context, both listeners and the play and
     * pause icon ids.
     */
    public static class Builder {
        private Activity context;
        private MediaPlayerControlListener mediaPlayerControlListener;
        private ViewGroup anchorView;
        private SurfaceView surfaceView;
        private boolean canSeekVideo = true;
        private boolean canControlVolume = true;
        private boolean canControlBrightness = true;
        private String videoTitle = "";
        private int pauseIcon = R.drawable.selector_download_pause;
        private int playIcon = R.drawable.selector_play;
        private int shrinkIcon = R.drawable.selector_shrink;
        private int stretchIcon = R.drawable.selector_stretch;
        private int mTopMargin;
        private NextOrPreviousClickListener mNextOrPreviousClickListener;

        public Builder(Activity context, MediaPlayerControlListener mediaPlayerControlListener, NextOrPreviousClickListener mNextOrPreviousClickListener) {
            this.context = context;
            this.mediaPlayerControlListener = mediaPlayerControlListener;
            this.mNextOrPreviousClickListener = mNextOrPreviousClickListener;
        }

        public Builder with(Activity activity) {
            this.context = activity;
            return this;
        }

        public Builder withVideoTitle(String videoTitle) {
            this.videoTitle = videoTitle;
            return this;
        }

        public Builder pauseIcon(int pauseIcon) {
            this.pauseIcon = pauseIcon;
            return this;
        }

        public Builder playIcon(int playIcon) {
            this.playIcon = playIcon;
            return this;
        }

        public Builder canSeekVideo(boolean seekVideo) {
            this.canSeekVideo = seekVideo;
            return this;
        }

        public Builder setTopMargin(int topMargin) {
            this.mTopMargin = topMargin;
            return this;
        }

        /**
         * Records the view, but the controller is not attached to it; setAnchorView must still be
         * called.
         */
        public AudioController build(ViewGroup view) {
            this.anchorView = view;
            return new AudioController(this);
        }
    }

    /**
     * Holds the controller weakly, so queued update messages do not keep a discarded controller
     * alive.
     */
    private static class ControllerViewHandler extends Handler {
        private final WeakReference<AudioController> mView;

        ControllerViewHandler(AudioController view) {
            mView = new WeakReference<AudioController>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioController view = mView.get();
            // Stops the chain once the controller is gone or has no player.
            if (view == null || view.mMediaPlayerControlListener == null) {
                return;
            }

            long pos;
            switch (msg.what) {
                case HANDLER_UPDATE_PROGRESS:
                    pos = view.setSeekProgress();
                    // Reschedules only while playing and not dragging, delayed to the next whole
                    // second: at position 12340 the next update comes 660 ms later.
                    if (!view.mIsDragging && view.mMediaPlayerControlListener.isPlaying()) {
                        msg = obtainMessage(HANDLER_UPDATE_PROGRESS);
                        sendMessageDelayed(msg, (1000L - (pos % 1000L)));
                    }
                    break;
            }
        }
    }
}
