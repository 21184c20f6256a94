/*
 * Lays a playback controller over a video view: a top header with back button, title and count,
 * and a bottom bar with play/pause, previous/next, fullscreen toggle, seek bar and time labels.
 * The Builder collects the activity, listeners, player view and icon ids, and the constructor
 * inflates and sizes the layout through setAnchorView, then makes each touch on the player view
 * toggle the controller and schedule a hide. A weakly held Handler runs two timed messages: one
 * hides the controller, and one refreshes the seek bar and labels about once a second while the
 * video plays and the controller is shown. The mIsShowing and mIsDragging flags gate both
 * messages. show() attaches the view to the anchor and slides the bars in, while hide() slides
 * them out and detaches, but only in fullscreen.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.selvirel.android.R;
import com.selvirel.android.animation.ViewAnimator;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.gestures.ViewGestureListener;
import com.selvirel.android.listener.NextOrPreviousClickListener;
import com.selvirel.android.listener.VideoGestureListener;
import com.selvirel.android.utilty.PreferenceData;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * A view containing controls for a media player: play/pause, previous/next,
 * back, fullscreen toggle and a progress slider. It keeps the controls in
 * sync with the state reported by the {@link MediaPlayerControlListener}.
 * <p>
 * Instances are created through {@link Builder}.
 */
public class VideoController extends FrameLayout implements VideoGestureListener {

    private static final String TAG = VideoController.class.getSimpleName();

    /**
     * Passed as the duration of every slide animation in show() and hide(), for the header and the
     * bottom bar alike.
     */
    private static final long ANIMATE_TIME = 300;
    private static final long PROGRESS_SEEK = 500;


    /**
     * The two handler message codes are kept distinct so that a pending hide and a pending
     * progress refresh can each be cancelled with removeMessages without touching the other.
     */
    private static final int HANDLER_ANIMATE_OUT = 1;
    private static final int HANDLER_UPDATE_PROGRESS = 2;

    /**
     * Drawable resource ids copied from the Builder. togglePausePlay chooses between pause and
     * play by isPlaying, and toggleFullScreen chooses between shrink and stretch by isFullScreen.
     */
    private int mPauseIcon;
    private int mPlayIcon;
    private int mShrinkIcon;
    private int mStretchIcon;


    private ImageButton mPauseButton;
    private ImageButton mFullscreenButton;
    private SeekBar mSeekBar;
    private TextView mEndTime, mCurrentTime;

    private CustomTextView mTitleTxt, mCountTxt;
    private View mRootView;

    /**
     * Set true when the show animation starts and false only when the hide animation ends. Both
     * toggleControllerView and the progress loop read it.
     */
    private boolean mIsShowing;

    /**
     * True from the start to the end of a seek bar touch. While it is set, setSeekProgress returns
     * 0 without touching views, the progress loop stops rescheduling, and a hide message is
     * ignored.
     */
    private boolean mIsDragging;
    private ViewGroup mAnchorView;

    private View mBottomLayout, mTopLayout;

    /**
     * Each of these is a twelfth of the stored "height" value, so 1080 gives 90 px. They are also
     * the distances the header and bar slide off screen.
     */
    private int mTopHeaderHeight;
    private int mSeekBarLytHeight;

    private Activity mContext;

    private MediaPlayerControlListener mMediaPlayerControlListener;

    /**
     * One buffer and Formatter are shared by every stringToTime call. The buffer is cleared before
     * each format so results do not pile up.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;


    /**
     * Layout params of the bottom bar. They are edited in place in initControllerView so the bar
     * sits at the parent's bottom with no margin.
     */
    RelativeLayout.LayoutParams mPlayerControllerLytParams;
    RelativeLayout mContentLytLand;

    private Handler mHandler = new ControllerViewHandler(this);
    private GestureDetector mGestureDetector;
    private SimpleExoPlayerView mSurfaceView;
    private NextOrPreviousClickListener mNextOrPreviousClickListener;

    /**
     * Holds the controller through a WeakReference so a queued delayed message does not keep the
     * view alive. Messages that arrive after the view is gone, or while no listener is set, are
     * dropped.
     */
    private static class ControllerViewHandler extends Handler {
        private final WeakReference<VideoController> mView;

        ControllerViewHandler(VideoController view) {
            mView = new WeakReference<VideoController>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            long pos;
            VideoController view = mView.get();
            if (view == null || view.mMediaPlayerControlListener == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case HANDLER_ANIMATE_OUT:
                    // A drag in progress swallows the hide. onStopTrackingTouch schedules a fresh
                    // hide afterwards.
                    if (!view.mIsDragging) {
                        view.hide();
                    }
                    break;
                case HANDLER_UPDATE_PROGRESS:
                    pos = view.setSeekProgress();
                    // The handler reschedules only while not dragging, shown and playing, and the
                    // delay lines the next tick up with the next whole second of playback. At
                    // position 12,340 ms, 12340 % 1000 = 340, so the next refresh comes after 660
                    // ms.
                    if (!view.mIsDragging && view.mIsShowing && view.mMediaPlayerControlListener.isPlaying()) {
                        msg = obtainMessage(HANDLER_UPDATE_PROGRESS);
                        sendMessageDelayed(msg, 1000L - (pos % 1000L));
                    }
                    break;
            }
        }
    }

    /**
     * Collects the parts of a controller, then build() takes the anchor and constructs it. The
     * player view must be set before build, because the constructor attaches a touch listener to
     * it.
     */
    public static class Builder {

        private Activity context;
        private MediaPlayerControlListener mediaPlayerControlListener;
        private NextOrPreviousClickListener mNextOrPreviousClickListener;

        private ViewGroup anchorView;

        private SimpleExoPlayerView surfaceView;
        /**
         * These defaults apply unless pauseIcon, playIcon, shrinkIcon or stretchIcon replace them
         * before build.
         */
        private int pauseIcon = R.drawable.selector_download_pause;
        private int playIcon = R.drawable.selector_play;
        private int shrinkIcon = R.drawable.selector_shrink;
        private int stretchIcon = R.drawable.selector_stretch;

        public Builder(Activity context, MediaPlayerControlListener mediaPlayerControlListener, NextOrPreviousClickListener NextOrPreviousClickListener) {
            this.context = context;
            this.mediaPlayerControlListener = mediaPlayerControlListener;
            this.mNextOrPreviousClickListener = NextOrPreviousClickListener;

        }

        public Builder with(Activity context) {
            this.context = context;
            return this;
        }

        public Builder withMediaControlListener(MediaPlayerControlListener mediaPlayerControlListener) {
            this.mediaPlayerControlListener = mediaPlayerControlListener;
            return this;
        }

        public Builder withVideoSurfaceView(SimpleExoPlayerView surfaceView) {
            this.surfaceView = surfaceView;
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

        public Builder shrinkIcon(int shrinkIcon) {
            this.shrinkIcon = shrinkIcon;
            return this;
        }

        public Builder stretchIcon(int stretchIcon) {
            this.stretchIcon = stretchIcon;
            return this;
        }

        /**
         * The anchor may be null. show() then only refreshes labels and icons, and hide() returns
         * at once.
         */
        public VideoController build(ViewGroup anchorView) {
            this.anchorView = anchorView;

            return new VideoController(this);
        }
    }

    /**
     * The fields are copied before setAnchorView because inflation uses mContext and the sizing
     * code needs a full layout. When the controller is showing, a touch first calls
     * hideController(100), then hideController(6000) removes that message, so the controller stays
     * up for six seconds instead. The listener returns false so the player view's own touch
     * handling still runs.
     */
    public VideoController(Builder builder) {
        super(builder.context);

        mContext = builder.context;

        mMediaPlayerControlListener = builder.mediaPlayerControlListener;
        mNextOrPreviousClickListener = builder.mNextOrPreviousClickListener;

        mPauseIcon = builder.pauseIcon;
        mPlayIcon = builder.playIcon;
        mStretchIcon = builder.stretchIcon;
        mShrinkIcon = builder.shrinkIcon;
        mSurfaceView = builder.surfaceView;

        setAnchorView(builder.anchorView);

        mSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                VideoController.this.toggleControllerView(100);
                VideoController.this.hideController(6000);
                return false;
            }
        });
    }

    /**
     * Inflates the controller layout and sizes its parts.
     *
     * @return the inflated root view
     */
    private View makeControllerView() {
        // Inflates with a null parent, and setAnchorView supplies the layout params when it adds
        // the result. initControllerView must run first because it sets the two heights that the
        // other three sizing methods read.
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRootView = inflater.inflate(R.layout.media_controller, null);

        initControllerView();
        setBackBtnParams();
        setLineViewParams();
        setPreviousNextBtnParams();

        return mRootView;
    }

    private void initControllerView() {

        // Both heights come from the same stored value. The int cast truncates, so a height of
        // 1000 gives 83 px.
        mSeekBarLytHeight = (int) (PreferenceData.getInstance().getData("height") / 12f);
        mTopHeaderHeight = (int) (PreferenceData.getInstance().getData("height") / 12f);


        mBottomLayout = mRootView.findViewById(R.id.id_player_controller_lyt);

        mBottomLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoController.this.show();
            }
        });

        mPlayerControllerLytParams = ((RelativeLayout.LayoutParams) mBottomLayout.getLayoutParams());
        mPlayerControllerLytParams.height = mSeekBarLytHeight;
        mPlayerControllerLytParams.bottomMargin = 0;
        mPlayerControllerLytParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


        mTopLayout = mRootView.findViewById(R.id.id_header_lyt_land);
        RelativeLayout.LayoutParams topLytParams = ((RelativeLayout.LayoutParams) mTopLayout.getLayoutParams());
        topLytParams.height = mTopHeaderHeight;
        mTopLayout.setBackgroundResource(R.color.home_background_color);


        mPauseButton = (ImageButton) mRootView.findViewById(R.id.id_play_img_btn);
        // Each button and the layout around it get the same listener, so a tap anywhere on the
        // larger area does the same thing.
        mRootView.findViewById(R.id.id_play_img_btn_lyt).setOnClickListener(mPauseListener);
        mRootView.findViewById(R.id.id_play_next_img_btn).setOnClickListener(mNextBtnClick);
        mRootView.findViewById(R.id.id_play_next_img_btn_lyt).setOnClickListener(mNextBtnClick);
        mRootView.findViewById(R.id.id_play_previous_img_btn).setOnClickListener(mPreviousBtnClick);
        mRootView.findViewById(R.id.id_play_previous_img_btn_lyt).setOnClickListener(mPreviousBtnClick);

        mTitleTxt = (CustomTextView) mRootView.findViewById(R.id.id_list_description_txt_land);
        mCountTxt = (CustomTextView) mRootView.findViewById(R.id.id_video_count_text_land);

        // The play button is 60% of the bar height, and its width keeps the drawable's aspect
        // ratio through a float division. With a 90 px bar, the height is 54, and a drawable 64
        // high and 48 wide gives 54/64*48 = 40.5, truncated to 40.
        Drawable pause_default = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_active, null);
        RelativeLayout.LayoutParams pauseBtnParams = (RelativeLayout.LayoutParams) mPauseButton.getLayoutParams();
        pauseBtnParams.height = (int) (0.6 * mSeekBarLytHeight);
        pauseBtnParams.width = (int) (pauseBtnParams.height / ((float) pause_default.getIntrinsicHeight()) * pause_default.getIntrinsicWidth());

        mPauseButton.setOnClickListener(mPauseListener);

        mFullscreenButton = (ImageButton) mRootView.findViewById(R.id.id_screen_toggle_btn);


        mRootView.findViewById(R.id.id_screen_toggle_btn_lyt).setOnClickListener(mFullscreenListener);
        mFullscreenButton.setOnClickListener(mFullscreenListener);

        mSeekBar = (SeekBar) mRootView.findViewById(R.id.id_seek_bar);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            // A maximum of 1000 makes progress a per-mille share of the duration. setSeekProgress
            // and onProgressChanged both scale by this same 1000.
            mSeekBar.setMax(1000);
        }

        mEndTime = (TextView) mRootView.findViewById(R.id.id_seek_timer_end_txt);
        ((LinearLayout.LayoutParams) mEndTime.getLayoutParams()).width = (int) (PreferenceData.getInstance().getData("width") * 0.15f);
        mCurrentTime = (TextView) mRootView.findViewById(R.id.id_seek_timer_start_txt);
        ((LinearLayout.LayoutParams) mCurrentTime.getLayoutParams()).width = (int) (PreferenceData.getInstance().getData("width") * 0.15f);

        mEndTime.setTypeface(ConstantData.roboto_black);
        mCurrentTime.setTypeface(ConstantData.roboto_black);

        mEndTime.setText("00:00");
        mCurrentTime.setText("00:00");

        setTextSizes();
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    }

    /**
     * Text sizes are pixel values proportional to the stored width. A width of 1080 gives a 45.36
     * px title, a 44.28 px count and 27 px time labels.
     */
    private void setTextSizes() {
        int width = PreferenceData.getInstance().getData("width");
        mTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.042f * width);
        mTitleTxt.setTypeface(ConstantData.george_bold);
        mCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.041f * width);
        mEndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.025f * width);
        mCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.025f * width);
    }

    /**
     * The back button is a third of the header height, with its width kept to the drawable's
     * aspect ratio. The left margin is the stored width divided by 28, so 1080 gives 38 px.
     */
    private void setBackBtnParams() {

        Drawable drawable_ic_back_default = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back_arrow_active, null);
        RelativeLayout backBtnLyt = (RelativeLayout) mRootView.findViewById(R.id.id_back_btn_lyt);
        RelativeLayout.LayoutParams backBtnLytParams = (RelativeLayout.LayoutParams) backBtnLyt.getLayoutParams();
        ImageButton backBtn = (ImageButton) mRootView.findViewById(R.id.id_back_img_btn);

        backBtnLyt.setOnClickListener(mBackClickListener);
        backBtn.setOnClickListener(mBackClickListener);

        RelativeLayout.LayoutParams backBtnParams = (RelativeLayout.LayoutParams) backBtn.getLayoutParams();

        backBtnParams.height = (int) (mTopHeaderHeight / 3f);
        backBtnParams.width = (int) (backBtnParams.height / ((float) drawable_ic_back_default.getIntrinsicHeight()) * drawable_ic_back_default.getIntrinsicWidth());
        backBtnParams.leftMargin = (int) (PreferenceData.getInstance().getData("width") / 28f);


    }

    private void setPreviousNextBtnParams() {
        Drawable nextDefault = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_previous_active, null);
        ImageButton nextBtn = (ImageButton) mRootView.findViewById(R.id.id_play_next_img_btn);
        RelativeLayout.LayoutParams nextBtnParams = (RelativeLayout.LayoutParams) nextBtn.getLayoutParams();
        // Next is half the bar height and previous is 60%. Both widths come from the next
        // drawable's aspect ratio, each at its own height.
        nextBtnParams.height = (int) (0.5f * mSeekBarLytHeight);
        nextBtnParams.width = (int) (nextBtnParams.height / ((float) nextDefault.getIntrinsicHeight()) * nextDefault.getIntrinsicWidth());


        ImageButton previousdBtn = (ImageButton) mRootView.findViewById(R.id.id_play_previous_img_btn);
        RelativeLayout.LayoutParams previousBtnParams = (RelativeLayout.LayoutParams) previousdBtn.getLayoutParams();
        previousBtnParams.height = (int) (0.6f * mSeekBarLytHeight);
        previousBtnParams.width = (int) (previousBtnParams.height / ((float) nextDefault.getIntrinsicHeight()) * nextDefault.getIntrinsicWidth());
    }

    /**
     * Both separator views are 80% of the header height, so a 90 px header gives 72 px.
     */
    private void setLineViewParams() {
        View landLine = mRootView.findViewById(R.id.id_land_line);
        RelativeLayout.LayoutParams landLineParams = (RelativeLayout.LayoutParams) landLine.getLayoutParams();
        landLineParams.height = (int) (mTopHeaderHeight * 0.8f);

        View landLineView = mRootView.findViewById(R.id.id_land_line_view);
        LinearLayout.LayoutParams linearLineParams = (LinearLayout.LayoutParams) landLineView.getLayoutParams();
        linearLineParams.height = (int) (mTopHeaderHeight * 0.8f);

    }

    /**
     * When the controller is hidden and anchored, it is removed and re-added to the anchor so it
     * is never attached twice. It then waits for the header's size before sliding the header down
     * from -mTopHeaderHeight and the bar up from +mSeekBarLytHeight. mIsShowing turns true only
     * when the animation starts, so a second call before then runs the attach again.
     */
    public void show() {

        if (!mIsShowing && mAnchorView != null) {
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mAnchorView.removeView(this);
            mAnchorView.addView(this, tlp);

            ViewAnimator.putOn(mTopLayout)
                    .waitForSize(new ViewAnimator.Listeners.Size() {
                        @Override
                        public void onSize(final ViewAnimator animator) {
                            animator.animate().translationY(-mTopHeaderHeight, 0).duration(ANIMATE_TIME)
                                    .andAnimate(mBottomLayout).translationY(mSeekBarLytHeight, 0).duration(ANIMATE_TIME)
                                    .start(new ViewAnimator.Listeners.Start() {
                                        @Override
                                        public void onStart() {
                                            mIsShowing = true;
                                            mHandler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS);
                                        }
                                    });
                        }
                    });
        }
        // Whether or not the controller is visible, labels and icons are refreshed and a progress
        // message is posted. If mIsShowing is still false, that tick runs once and does not
        // reschedule.
        setSeekProgress();

        togglePausePlay();
        toggleFullScreen();
        mHandler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS);

    }

    /**
     * When hidden, the controller shows. Otherwise the given delay in milliseconds is passed to
     * hideController.
     */
    public void toggleControllerView(int time) {
        if (!isShowing()) {
            show();
        } else {
            hideController(time);
        }
    }

    /**
     * Removing any pending hide before sending the new one means only the most recently scheduled
     * hide fires. Obtaining the message first does no harm because it is not queued yet.
     */
    public void hideController(int time) {
        Message msg = mHandler.obtainMessage(HANDLER_ANIMATE_OUT);
        mHandler.removeMessages(HANDLER_ANIMATE_OUT);

        mHandler.sendMessageDelayed(msg, time);
    }

    /**
     * @return whether the media controller is currently showing
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Outside fullscreen the controller stays up and this returns. Only after the slide-out
     * animation ends is the view detached, the progress loop cancelled and mIsShowing cleared.
     */
    private void hide() {
        if (mAnchorView == null) {
            return;
        }
        if (!mMediaPlayerControlListener.isFullScreen()) {
            return;
        }
        if (isShowing()) {
            ViewAnimator.putOn(mTopLayout).animate().translationY(-mTopHeaderHeight).duration(ANIMATE_TIME)
                    .andAnimate(mBottomLayout).translationY(mSeekBarLytHeight).duration(ANIMATE_TIME)
                    .end(new ViewAnimator.Listeners.End() {
                        @Override
                        public void onEnd() {
                            mAnchorView.removeView(VideoController.this);
                            mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);
                            mIsShowing = false;
                        }
                    });
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and omits hours when they are zero.
     * 3,725,000 ms is 3725 s, giving "1:02:05", and 65,000 ms gives "01:05". Hours over 23 or
     * below zero reset every field to zero and print "00:00".
     */
    private String stringToTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 23 || hours < 0) {
            seconds = minutes = hours = 0;
        }

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                    .toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    /**
     * The null checks skip any label the layout did not provide.
     */
    public void resetMediaPlayerTimer() {
        if (mEndTime != null)
            mEndTime.setText("00:00");
        if (mCurrentTime != null)
            mCurrentTime.setText("00:00");

    }


    /**
     * Reads position and duration from the listener, sets the bar to a per-mille share, updates
     * both labels, and returns the position so the handler can align its next tick. Position
     * 30,000 and duration 120,000 give 1000*30000/120000 = 250. A duration of zero or less leaves
     * the bar unchanged but still updates the labels. While dragging it returns 0 so the user's
     * thumb is not overwritten.
     */
    private long setSeekProgress() {
        if (mMediaPlayerControlListener == null || mIsDragging) {
            return 0;
        }

        long position = mMediaPlayerControlListener.getCurrentPosition();
        long duration = mMediaPlayerControlListener.getDuration();
        synchronized (this) {
            if (mSeekBar != null) {
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000 * position / duration;
                    mSeekBar.setProgress((int) pos);
                }
            }

            if (mEndTime != null) {
                mEndTime.setText(stringToTime(duration));
            }

            if (mCurrentTime != null)
                mCurrentTime.setText(stringToTime(position));
        }

        return position;
    }


    /**
     * show() after the toggle makes toggleFullScreen read the new isFullScreen state and swap the
     * icon.
     */
    private OnClickListener mFullscreenListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doToggleFullscreen();
            show();
        }
    };


    /**
     * show() keeps the controller up after the tap and refreshes the icon and labels.
     */
    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
            show();
        }
    };

    private OnClickListener mBackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mMediaPlayerControlListener.exit();
        }
    };

    /**
     * Touching the bar stops the progress loop and cancels any pending hide, so neither moves the
     * thumb nor hides the controller during a drag.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            show();

            mIsDragging = true;

            mHandler.removeMessages(HANDLER_UPDATE_PROGRESS);

            mHandler.removeMessages(HANDLER_ANIMATE_OUT);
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
            // Maps per-mille progress back to milliseconds: progress 250 of a 120,000 ms video
            // gives 30,000. A seek is issued on every user change during the drag, not only on
            // release.
            long newposition = (mMediaPlayerControlListener.getDuration() * progress) / 1000L;
            mMediaPlayerControlListener.seekTo(newposition);
            if (mCurrentTime != null)
                mCurrentTime.setText(stringToTime((int) newposition));

        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The flag is cleared before setSeekProgress, otherwise that call would return early
            // and not read the real position.
            mIsDragging = false;
            setSeekProgress();
            show();

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            mHandler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS);
            // After a drag the controller stays up for ten seconds unless something else
            // reschedules the hide.
            hideController(10000);
        }
    };


    /**
     * Touches on the controller itself go to the gesture detector. Returning true consumes every
     * event, so none reach views beneath it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(event);
        return true;
    }


    /**
     * Returns until the layout, the button and a listener all exist. After that, it shows the
     * pause icon while playing and the play icon otherwise, loading the drawable on every call.
     */
    public void togglePausePlay() {
        if (mRootView == null || mPauseButton == null || mMediaPlayerControlListener == null) {
            return;
        }

        Drawable drawable;
        if (mMediaPlayerControlListener.isPlaying()) {
            drawable = ResourcesCompat.getDrawable(getResources(), mPauseIcon, null);
            mPauseButton.setBackground(drawable);
        } else {
            drawable = ResourcesCompat.getDrawable(getResources(), mPlayIcon, null);
            mPauseButton.setBackground(drawable);
        }

    }

    /**
     * Same guard as togglePausePlay. It shows the shrink icon in fullscreen and the stretch icon
     * otherwise.
     */
    public void toggleFullScreen() {

        if (mRootView == null || mFullscreenButton == null || mMediaPlayerControlListener == null) {
            return;
        }
        Drawable drawable;
        if (mMediaPlayerControlListener.isFullScreen()) {
            drawable = ResourcesCompat.getDrawable(getResources(), mShrinkIcon, null);
            mFullscreenButton.setBackground(drawable);
        } else {
            drawable = ResourcesCompat.getDrawable(getResources(), mStretchIcon, null);
            mFullscreenButton.setBackground(drawable);
        }

    }

    /**
     * The icon update comes after the start or pause call, so it reflects the isPlaying value read
     * after the change.
     */
    private void doPauseResume() {
        if (mMediaPlayerControlListener == null) {
            return;
        }

        if (mMediaPlayerControlListener.isPlaying()) {
            mMediaPlayerControlListener.pause();
        } else {
            mMediaPlayerControlListener.start();
        }
        togglePausePlay();
    }

    private void doToggleFullscreen() {
        if (mMediaPlayerControlListener == null) {
            return;
        }

        mMediaPlayerControlListener.toggleFullScreen();
    }


    /**
     * Forwards to the listener given to the Builder constructor. The button and its surrounding
     * layout both use this.
     */
    private OnClickListener mNextBtnClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            mNextOrPreviousClickListener.onNextClick();
        }
    };


    private OnClickListener mPreviousBtnClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            mNextOrPreviousClickListener.onPreviousClick();
        }
    };


    /**
     * Gesture callback from VideoGestureListener. It shows the controller, or hides it after 100
     * ms if already showing.
     */
    @Override
    public void onSingleTap() {
        VideoController.this.toggleControllerView(100);
    }

    /**
     * Sets the header title and the count text, passed through as given.
     */
    public void setTitleText(String title, String positon) {
        mTitleTxt.setText(title);
        mCountTxt.setText(positon);
    }


    /**
     * The playback state the controller polls and the commands it sends. Positions and durations
     * are read as milliseconds by stringToTime, and isFullScreen also decides whether hide() does
     * anything.
     */
    public interface MediaPlayerControlListener {

        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        int getBufferPercentage();

        boolean isPlaying();

        boolean isComplete();

        void seekTo(long pos);

        boolean isFullScreen();

        void toggleFullScreen();

        void exit();
    }

    /**
     * Replacing the listener refreshes both icons right away from the new listener's state.
     */
    public void setMediaPlayerControlListener(MediaPlayerControlListener mMediaPlayerControlListener) {
        this.mMediaPlayerControlListener = mMediaPlayerControlListener;
        togglePausePlay();
        toggleFullScreen();
    }


    /**
     * Removing all children first keeps exactly one inflated layout inside the controller. The
     * gesture detector is created after the views exist.
     */
    private void setAnchorView(ViewGroup view) {
        mAnchorView = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        );

        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
        setGestureListener();
    }

    /**
     * Passes this controller as the VideoGestureListener, so taps on the controller reach
     * onSingleTap through the detector.
     */
    private void setGestureListener() {
        mGestureDetector = new GestureDetector(mContext, new ViewGestureListener(mContext, this));
    }

}
