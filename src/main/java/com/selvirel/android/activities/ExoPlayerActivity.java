/*
 * Plays downloaded videos for one language in a single activity, decrypting each file through an
 * AES/CTR cipher passed to the data source factory and playing it with ExoPlayer. setData builds
 * the list of downloaded file ids and the start index, then checkPath prepares the file at
 * mVideoPosition. Next, previous and end of playback move that index, while a playback error keeps
 * it; each of these releases the player, rebuilds it and calls checkPath again. Layout sizes come
 * from the stored screen height and width and switch between portrait (header, video and details)
 * and landscape (only the centred video). Calls, audio focus, headset events and lifecycle
 * callbacks pause or resume the one shared player, and onPause stores the current file id and
 * position so that a later resume of the same file seeks back to it.
 */
package com.selvirel.android.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.selvirel.android.R;
import com.selvirel.android.application.AppController;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.customviews.CustomTextView;
import com.selvirel.android.customviews.VideoController;
import com.selvirel.android.listener.HeadSetListener;
import com.selvirel.android.listener.NextOrPreviousClickListener;
import com.selvirel.android.manager.FileManager;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.property.VideoAudioProperty;
import com.selvirel.android.receiver.HeadsetStateReceiver;
import com.selvirel.android.utilty.CustomPhoneStateListener;
import com.selvirel.android.utilty.EncryptedFileDataSourceFactory;
import com.selvirel.android.utilty.GlobalThreadPool;
import com.selvirel.android.utilty.Logger;
import com.selvirel.android.utilty.PreferenceData;

import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves as its own controller backend, player listener, and listener for phone, headset, audio
 * focus and next/previous events, so all playback state lives in the fields below.
 */
public class ExoPlayerActivity extends AppCompatActivity implements View.OnClickListener, ExtractorMediaSource.EventListener, ExoPlayer.ExoPlayerComponent, VideoController.MediaPlayerControlListener, View.OnTouchListener,
        NextOrPreviousClickListener, CustomPhoneStateListener.CusPhoneStateListener, ExoPlayer.EventListener, AudioManager.OnAudioFocusChangeListener, HeadSetListener {

    /**
     * Constant to indicate the expected time is unknown.
     */
    public static final long UNKNOWN_TIME = -1L;
    /**
     * Set when playback reaches its end and cleared by start(); the controller reads it through
     * isComplete().
     */
    private boolean mIsComplete;
    private RelativeLayout mLoaderLayout;
    /**
     * Index into mVideoList of the file being played; after next or previous it can briefly be -1
     * or equal to the list size, and setAdapterPosition brings it back to 0 before use.
     */
    int mVideoPosition = 0;
    /**
     * Index that last raised a playback error, or -1 when none; onPlayerError compares against it
     * so each index gets one retry.
     */
    private int mErrorPosition = -1;
    private FrameLayout mVideoSurfaceContainer, mSurfaceViewLyt;
    private RelativeLayout.LayoutParams mVideoSurfaceContainerParams, mContentLytParams;
    private SimpleExoPlayerView mVideoSurface;
    private View mContentView;
    private CustomTextView mTitleTxt, mVideoCountTxt;
    private CustomTextView mRenderedByTxt, mNameTxt;
    private FrameLayout.LayoutParams mSurfaceViewLytParams;
    private LinearLayout mContentLyt;
    AudioManager mAudioManager;
    private SimpleExoPlayer exoPlayer;
    /**
     * isAutoRotateOn is refreshed from the system setting on every orientation event;
     * isSelectedLangIsEnglish selects both the source list and the preference keys.
     */
    private boolean isAutoRotateOn, isSelectedLangIsEnglish;
    /**
     * 0 until the first name is shown, then 1, so setDisplayName skips the fade on the first
     * display.
     */
    int firstCount = 0;
    /**
     * Ids of downloaded files only, in the order of the language's detail list; every position
     * field indexes into this list.
     */
    private ArrayList<String> mVideoList;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    long resumePosition;
    int resumeWindow;
    private VideoController controller;
    String mFilePath;
    /**
     * All entries for the selected language, downloaded or not; setData filters them into
     * mVideoList.
     */
    ArrayList<VideoAudioProperty> tempList = new ArrayList<>();
    private String LOG = "ExoPlayerActivity";
    /**
     * isPauseMode records a pause chosen in the controller so that checkPath keeps a newly
     * prepared file paused; isResumed lets setLasPlayedDuration run once per resume.
     */
    private boolean isHomeButtonPressed = false, isPauseMode = false, isResumed = false;
    int mPlayerHeight, mSeekBarLytHeight;
    private int mTopHeaderHeight;
    RelativeLayout mTopHeaderLyt;
    HeadsetStateReceiver receiver;
    private DefaultTrackSelector defaultTrackSelector;
    /**
     * isPlayerScreenAlive is true between onResume and onPause and gates call and headset
     * handling; isForcedOrientation blocks the orientation listener for two seconds after
     * toggleFullScreen.
     */
    private boolean isPlayerScreenAlive = false, isForcedOrientation = false;
    private long mLastClickTime = 0;
    OrientationEventListener mOrientationListener;

    /**
     * Reads the current display width in pixels on each call, so after rotation it reflects the
     * new orientation; isFullScreen and the layout choice compare it with getDeviceHeight.
     */
    public static int getDeviceWidth(Context context) {
        WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Logger.v("playertest", "onCreatecalled");
        // Without the property data there is nothing to list, so the activity finishes; the
        // isFinishing check below is what then stops setup.
        if (PropertyVo.getmInstance().getPlistData() == null) {
            Logger.v("playertest", "onCreatecalled 1 ");
            finish();
        }
        // Cleared here and on each resume; headSetPluggedOrUnPLugged ignores events while it is
        // false.
        ConstantData.isFirstTime = false;
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (isFinishing()) {
            return;
        }
        // initialize must run before setMediaPlayer, because checkPath reads mVideoList,
        // mLoaderLayout and the text views that initialize sets up.
        initialize();
        setMediaPlayer();

    }

    private void initialize() {
        // Sizes come from the stored screen height. For a height of 1920, the seek bar area is 160
        // px (1920/12) and the header is 195 px (1920/9.8 = 195.9, truncated).
        mSeekBarLytHeight = (int) (PreferenceData.getInstance().getData("height") / 12f);
        mPlayerHeight = (int) (PreferenceData.getInstance().getData("height") * 0.45f);
        mTopHeaderHeight = (int) (PreferenceData.getInstance().getData("height") / 9.8f);
        // setData must come first because setTextSizes reads mVideoList and mVideoPosition;
        // setVideoScreenParams must follow setTopHeaderParams, which looks up the mTopHeaderLyt
        // that both layout branches hide or show.
        setData();
        initializeViewIds();
        setTopHeaderParams();
        setBackBtnParams();
        setContentLytParams();
        setVideoScreenParams();
        setOrientationListener();

        // Registers this activity, through the app-wide controller, to receive ringing and idle
        // call states.
        CustomPhoneStateListener customPhoneStateListener = new CustomPhoneStateListener();
        customPhoneStateListener.CusPhoneStateListener(this);
        AppController.getInstance().RegisterPhoneReceiverListener(customPhoneStateListener);


    }

    /**
     * checkNull caches the three layout params objects first. The branch depends on the current
     * window shape rather than on Configuration; for example, 1920x1080 takes the landscape
     * branch.
     */
    private void setVideoScreenParams() {
        checkNull();
        if (getDeviceWidth(this) > getDeviceHeight(this)) {
            setLandaScapeParams();
        } else {
            setProtraitParams();
        }
    }


    private void setData() {
        mVideoList = new ArrayList<>();
        // The intent must carry an extras bundle holding "intentkey" and "LANGUAGE"; if getExtras
        // returns null, this line throws.
        String mFileId = getIntent().getExtras().getString("intentkey");
        isSelectedLangIsEnglish = getIntent().getExtras().getBoolean("LANGUAGE");
        tempList.addAll(PropertyVo.getmInstance().getmAudioVideoDetailMap(isSelectedLangIsEnglish ? "EnglishFileDetailsVideo" : "TamilFileDetailsVideo"));
        // Keeps only ids that appear in the downloaded list, preserving their order.
        for (VideoAudioProperty vo : tempList) {
            if (PropertyVo.getmInstance().getDownLoadedVideoList().contains(vo.getFileId()))
                mVideoList.add(vo.getFileId());
        }
        // Ids are compared with all spaces removed, so intent "B2" matches list entry "B 2". With
        // duplicates the last match wins; with no match the index stays 0.
        for (int i = 0; i < mVideoList.size(); i++) {
            if (mFileId.replace(" ", "").equals(mVideoList.get(i).replace(" ", "")))
                mVideoPosition = i;
        }
    }

    private void setAutoRotation() {
        // Reads the system auto-rotate setting, treating a missing value as off (0).
        isAutoRotateOn = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    private void setOrientationListener() {
        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                setAutoRotation();
                if (isAutoRotateOn) {
                    // Near-landscape angles are 80 to 100 or 260 to 280, both exclusive: 85 passes
                    // but 100 does not. Only at those angles is rotation handed back to the
                    // sensor.
                    if (epsilonCheck(orientation, 90, 10) || epsilonCheck(orientation, 270, 10)) {
                        if(isForcedOrientation)
                            return;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                } else {
                    // With auto-rotate off, the requested orientation is pinned to whatever the
                    // configuration currently is, so the screen stays as it is.
                    if(isForcedOrientation)
                        return;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }

            private boolean epsilonCheck(int a, int b, int epsilon) {
                return a > b - epsilon && a < b + epsilon;
            }
        };
        // Without a usable sensor the listener stays off, and orientation changes only through
        // toggleFullScreen.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }
    }


    private void setTopHeaderParams() {
        // Recomputes the same header height as initialize and writes it into the header's existing
        // params object.
        mTopHeaderHeight = (int) (PreferenceData.getInstance().getData("height") / 9.8f);
        mTopHeaderLyt = (RelativeLayout) findViewById(R.id.id_header_lyt);
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mTopHeaderLyt.getLayoutParams();
        mLayoutParams.height = mTopHeaderHeight;
        mTopHeaderLyt.setBackgroundResource(R.color.home_background_color);
    }

    /**
     * Wraps forward only. An index equal to the list size and any negative index both become 0, so
     * previous from the first file replays it. With 3 files, next from index 2 gives 3, then 0.
     */
    private void setAdapterPosition() {
        if (mVideoPosition < 0)
            mVideoPosition = 0;
        else if (mVideoPosition == mVideoList.size())
            mVideoPosition = 0;
    }

    /**
     * Prepares the file at mVideoPosition on the current exoPlayer, so callers must create the
     * player first; isStart decides whether playWhenReady is set here or left as it is.
     */
    private void checkPath(boolean isStart) {
        try {
            if (controller == null)
                return;
            setAdapterPosition();
            // Spaces are stripped from the id for the file check and path lookup but kept for the
            // title map lookup.
            if (FileManager.getInstance().IsVideoFileExist(this, mVideoList.get(mVideoPosition).replace(" ", ""))) {
                mFilePath = PropertyVo.getmInstance().getVideoPath(this, mVideoList.get(mVideoPosition).replace(" ", ""));
                // The count is shown one-based: index 1 of 3 shows "2/3".
                controller.setTitleText(PropertyVo.getmInstance().getFileIdMap(mVideoList.get(mVideoPosition)), (mVideoPosition + 1) + "/" + mVideoList.size());
                setDisplayName();
                // The loader stays visible until onPlayerStateChanged sees STATE_READY.
                mLoaderLayout.setVisibility(View.VISIBLE);
                MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(mFilePath), dataSourceFactory, extractorsFactory, new Handler(), null);
                exoPlayer.prepare(mediaSource);
                if (isStart) {
                    // A pause chosen in the controller carries over to the newly prepared file.
                    if (isPauseMode)
                        exoPlayer.setPlayWhenReady(false);
                    else exoPlayer.setPlayWhenReady(true);
                }
            } else {
                // A missing file is not prepared; the index resets to 0 and nothing plays until
                // checkPath runs again.
                mVideoPosition = 0;
            }
        } catch (Exception e) {

        }
    }



    /**
     * Updates the name and count under the video. After the first display, and only with more than
     * one file, it fades out over 200 ms, sets the text when the fade ends, then fades back in
     * over 200 ms.
     */
    private void setDisplayName() {
        if (firstCount > 0 && mVideoList.size() > 1) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(200);
            // Keeps the layout transparent between the fade-out and the fade-in started in
            // onAnimationEnd.
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reads mVideoPosition when the fade ends, so a change during those 200 ms
                    // shows the newer index.
                    mNameTxt.setText(PropertyVo.getmInstance().getFileIdMap(mVideoList.get(mVideoPosition)));
                    mVideoCountTxt.setText((mVideoPosition + 1) + "/" + mVideoList.size());
                    AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation1.setDuration(200);
                    mContentLyt.startAnimation(alphaAnimation1);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mContentLyt.startAnimation(alphaAnimation);
        } else {
            firstCount = 1;
            mNameTxt.setText(PropertyVo.getmInstance().getFileIdMap(mVideoList.get(mVideoPosition)));
            mVideoCountTxt.setText((mVideoPosition + 1) + "/" + mVideoList.size());
        }
    }

    private void initializeViewIds() {
        mVideoSurfaceContainer = (FrameLayout) findViewById(R.id.id_video_surface_container);
        mContentLyt = (LinearLayout) findViewById(R.id.id_content_lyt);
        mTitleTxt = (CustomTextView) findViewById(R.id.id_video_title);
        mNameTxt = (CustomTextView) findViewById(R.id.id_list_description_txt);

        mRenderedByTxt = (CustomTextView) findViewById(R.id.id_video_description_txt);
        mVideoCountTxt = (CustomTextView) findViewById(R.id.id_video_count_text);
        mSurfaceViewLyt = (FrameLayout) findViewById(R.id.id_surface_lyt);
        mLoaderLayout = (RelativeLayout) findViewById(R.id.id_loader_Layout);
        RelativeLayout mBlackColorLyt = (RelativeLayout) findViewById(R.id.id_black_color_lyt);
        // The empty listener makes the layout clickable, so it consumes taps instead of passing
        // them to views beneath.
        mBlackColorLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mTitleTxt.setText("Kalidharma Undhiyar");
        mTitleTxt.setTypeface(ConstantData.roboto_black);
        setTextSizes();
    }

    private void setTextSizes() {
        // Text sizes are fractions of the stored width in pixels; a width of 1080 gives a 45 px
        // title and name (1080 × 0.042 = 45.36).
        int mWidth = PreferenceData.getInstance().getData("width");
        // Replaces the Roboto typeface set just before in initializeViewIds.
        mTitleTxt.setTypeface(ConstantData.george_bold);
        mTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWidth * 0.042f);
        mNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWidth * 0.042f);
        mNameTxt.setTypeface(ConstantData.george_bold);
        mVideoCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWidth * 0.041f);
        mRenderedByTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWidth * 0.039f);
        mRenderedByTxt.setTypeface(ConstantData.george_italic);
        // Skips the lookup when no file of this language is downloaded, so an empty list is never
        // indexed.
        if (mVideoList.size() > 0)
            mRenderedByTxt.setText(PropertyVo.getmInstance().getDetailsPropertyMap(mVideoList.get(mVideoPosition)).getmRenderedBy());
    }

    private void setContentLytParams() {
        mContentLytParams = (RelativeLayout.LayoutParams) mContentLyt.getLayoutParams();
        LinearLayout.LayoutParams mLParams = (LinearLayout.LayoutParams) ((CustomTextView) findViewById(R.id.id_video_description_txt)).getLayoutParams();
        // Top margins are 1% of the width, for example 10 px at a width of 1080.
        mLParams.topMargin = (int) (PreferenceData.getInstance().getData("width") * 0.01f);

        mLParams = (LinearLayout.LayoutParams) mVideoCountTxt.getLayoutParams();
        mLParams.topMargin = (int) (PreferenceData.getInstance().getData("width") * 0.01f);
    }

    private void setBackBtnParams() {
        // The drawable is read only for its intrinsic size, so the button keeps the image's aspect
        // ratio.
        Drawable mDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back_arrow_active, null);
        RelativeLayout mBackLyt = (RelativeLayout) findViewById(R.id.id_back_btn_lyt);
        RelativeLayout.LayoutParams mLParams = (RelativeLayout.LayoutParams) mBackLyt.getLayoutParams();
        ImageButton mBackBtn = (ImageButton) findViewById(R.id.id_back_img_btn);
        mBackLyt.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        RelativeLayout.LayoutParams mBtnParams = (RelativeLayout.LayoutParams) mBackBtn.getLayoutParams();
        // Button height is header/3.2, and width is scaled by the drawable's aspect ratio. A 195
        // px header gives height 60 (60.9 truncated); a 36x64 drawable then gives width 33; the
        // left margin at width 1080 is 43.
        mBtnParams.height = (int) (mTopHeaderHeight / 3.2f);
        mBtnParams.width = (int) ((mBtnParams.height / (float) mDrawable.getIntrinsicHeight()) * mDrawable.getIntrinsicWidth());
        mBtnParams.leftMargin = (int) (PreferenceData.getInstance().getData("width") / 25f);
        // The back layout wraps the button plus its margin on both sides
        mLParams.width = (int) ((mBtnParams.height / (float) mDrawable.getIntrinsicHeight()) * mDrawable.getIntrinsicWidth() + (mBtnParams.leftMargin * 2));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Shows the controller for 6000 ms after rotation, and the next line re-applies the layout
        // for the new window shape.
        if (controller != null)
            controller.toggleControllerView(6000);
        setVideoScreenParams();

    }

    /**
     * The player must exist before the controller is built, and checkPath(true) must come after,
     * since checkPath returns early while controller is null.
     */
    private void setMediaPlayer() {
        try {
            mVideoSurface = (SimpleExoPlayerView) findViewById(R.id.id_videoSurface);
            initializeExoPlayer();
            controller = new VideoController.Builder(this, this, this).withVideoSurfaceView(mVideoSurface)
                    .pauseIcon(R.drawable.selector_pause).playIcon(R.drawable.selector_play)
                    .shrinkIcon(R.drawable.selector_shrink).stretchIcon(R.drawable.selector_stretch)
                    .build((FrameLayout) findViewById(R.id.id_controller_container));
            checkPath(true);
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // Both the back layout and the back button route here.
        exit();
    }

    /**
     * Each params object is fetched once; the layout methods then mutate it in place.
     */
    private void checkNull() {
        if (mVideoSurfaceContainerParams == null)
            mVideoSurfaceContainerParams = (RelativeLayout.LayoutParams) mVideoSurfaceContainer.getLayoutParams();
        if (mContentLytParams == null)
            mContentLytParams = (RelativeLayout.LayoutParams) mContentLyt.getLayoutParams();
        if (mSurfaceViewLytParams == null)
            mSurfaceViewLytParams = (FrameLayout.LayoutParams) mSurfaceViewLyt.getLayoutParams();
    }

    /**
     * Landscape hides the header and details, lets the container fill the height, and centres a
     * 16:9 video across the full width; a width of 1920 gives a 1080 px high video.
     */
    private void setLandaScapeParams() {
        int mWidth = getDeviceWidth(this);
        mContentLyt.setVisibility(View.GONE);
        mTopHeaderLyt.setVisibility(View.GONE);
        mVideoSurfaceContainerParams.height = getDeviceHeight(this);
        mSurfaceViewLytParams.width = mWidth;
        mSurfaceViewLytParams.height = (int) (mWidth / 16f * 9f);
        mSurfaceViewLytParams.topMargin = 0;
        mSurfaceViewLytParams.gravity = Gravity.CENTER;
    }

    /**
     * Portrait stacks the header, a 16:9 video and the seek bar area, with details below. For
     * width 1080, seek bar 160 and header 195, the video is 607 px (607.5 truncated), the
     * container 962, and details start at 962 and take the device height minus 962.
     */
    private void setProtraitParams() {
        int mWidth = getDeviceWidth(this);
        int tempHeight = (int) (mWidth / 16f * 9f);
        mContentLyt.setVisibility(View.VISIBLE);
        mTopHeaderLyt.setVisibility(View.VISIBLE);
        mVideoSurfaceContainerParams.height = tempHeight + mSeekBarLytHeight + mTopHeaderHeight;
        mSurfaceViewLytParams.width = mWidth;
        mSurfaceViewLytParams.height = tempHeight;
        mSurfaceViewLytParams.gravity = Gravity.NO_GRAVITY;
        mSurfaceViewLytParams.topMargin = mTopHeaderHeight;
        mContentLytParams.topMargin = mVideoSurfaceContainerParams.height;
        mContentLytParams.height = getDeviceHeight(this) - mVideoSurfaceContainerParams.height;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exit();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onResume both rebuild the player only when it has been released;
        // checkPath(false) leaves the play state untouched.
        if (exoPlayer == null) {
            initializeExoPlayer();
            checkPath(false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen as not visible, so call and headset events are ignored and onResume
        // toggles the controller state on return.
        isPlayerScreenAlive = false;
        isHomeButtonPressed = true;
        mAudioManager.abandonAudioFocus(this);
        // Saves the file id and position before pausing, so setLasPlayedDuration can seek back to
        // that position.
        setLastPlayedVideoDetails();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        if(receiver != null){
            // Cleared here, so the onDestroy branch runs only if onPause did not already
            // unregister the receiver.
            receiver.unregister(this);
            receiver = null;
        }
    }

    /**
     * Nulling the field is what lets initializeExoPlayer, onStart and onResume build a fresh
     * player.
     */
    private void releaseExoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver != null){
            unregisterReceiver(receiver);
            receiver = null;
        }
        releaseExoPlayer();
        mAudioManager.abandonAudioFocus(this);
        if(mOrientationListener != null)
            mOrientationListener.disable();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Requests audio focus on every resume; onPause abandons it.
        setmAudioManager();
        ConstantData.isFirstTime = false;
        if (exoPlayer == null) {
            initializeExoPlayer();
            checkPath(false);
        }

        // A new receiver is created on every resume, paired with the unregister in onPause.
        receiver = new HeadsetStateReceiver();
        receiver.setHeadsetStateReceiver(this, this);

        // isPlayerScreenAlive is false on the first resume and after each onPause, so the
        // controller's pause/play state is toggled on those returns.
        if (!isPlayerScreenAlive) {
            if(controller != null)
                controller.togglePausePlay();
        }
        // Lets the next STATE_READY apply the saved position, once.
        isResumed = true;
        isPlayerScreenAlive = true;
    }


    /**
     * Runs on STATE_READY, once per resume because isResumed is cleared first. It seeks to the
     * saved position only if this language's saved id equals the current id, otherwise to 0; with
     * no saved key it does not seek. Saved "A" at 30000 with current "A" seeks to 30000.
     */
    private void setLasPlayedDuration() {
        try {
            if (isResumed) {
                isResumed = false;
                if (isSelectedLangIsEnglish) {
                    if (PreferenceData.getInstance().IsKeyContains("lastplayedvideo_en")) {
                        if (PreferenceData.getInstance().getStringData("lastplayedvideo_en").length() > 0 && PreferenceData.getInstance().getStringData("lastplayedvideo_en").equals(mVideoList.get(mVideoPosition))) {
                            seekTo(PreferenceData.getInstance().getLongData("lastplayedvideoduration_en"));
                        } else seekTo(0);
                    }
                } else if (PreferenceData.getInstance().IsKeyContains("lastplayedvideo")) {
                    if (PreferenceData.getInstance().getStringData("lastplayedvideo").length() > 0 && PreferenceData.getInstance().getStringData("lastplayedvideo").equals(mVideoList.get(mVideoPosition))) {
                        seekTo(PreferenceData.getInstance().getLongData("lastplayedvideoduration"));
                    } else seekTo(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while a player exists. Otherwise it builds the player with adaptive track
     * selection, attaches this listener and the view, then builds the decrypting data source
     * factory and the extractor factory that checkPath uses.
     */
    private void initializeExoPlayer() {
        if (exoPlayer == null) {
            mVideoSurface = (SimpleExoPlayerView) findViewById(R.id.id_videoSurface);
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory), new DefaultLoadControl());
            exoPlayer.addListener(this);
            mVideoSurface.setPlayer(exoPlayer);
            String mPassWord = "YOUR_AES_KEY_16B";
            String mKey = "0123456789abcdef";
            // The key and IV are the raw bytes of the two fixed strings; AES accepts 16, 24 or 32
            // byte keys, and CTR needs a 16 byte IV.
            SecretKeySpec secretKey = new SecretKeySpec(mPassWord.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(mKey.getBytes());
            try {
                // CTR is a stream mode, so with NoPadding the decrypted output is the same length
                // as the file data.
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                dataSourceFactory = new EncryptedFileDataSourceFactory(cipher, secretKey, ivSpec, bandwidthMeter);
                extractorsFactory = new DefaultExtractorsFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void handleMessage(int what, Object object) throws ExoPlaybackException {


    }

    @Override
    public void start() {
        setmAudioManager();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
            mIsComplete = false;
            isPauseMode = false;
        }
    }

    @Override
    public void pause() {
        // Records a pause chosen by the user, so checkPath keeps the next file paused.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            isPauseMode = true;
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 while there is no player or the duration equals UNKNOWN_TIME; otherwise
        // returns the player's duration in milliseconds.
        return (exoPlayer != null && exoPlayer.getDuration() != UNKNOWN_TIME) ? ((int) (exoPlayer.getDuration())) : 0;
    }

    @Override
    public long getCurrentPosition() {
        // Also gated on the duration, so the position reads 0 until the duration is known.
        return (exoPlayer != null && exoPlayer.getDuration() != UNKNOWN_TIME) ? ((int) (exoPlayer.getCurrentPosition())) : 0;
    }

    @Override
    public void seekTo(long i) {
        if (exoPlayer != null)
            exoPlayer.seekTo(i);
    }

    @Override
    public boolean isPlaying() {
        if (exoPlayer != null)
            return exoPlayer.getPlayWhenReady();
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }


    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    @Override
    public boolean isFullScreen() {
        // Full screen here simply means the window is wider than it is tall.
        return getDeviceWidth(this) > getDeviceHeight(this);
    }


    @Override
    public void toggleFullScreen() {
        isForcedOrientation = true;
        if (isFullScreen())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                isForcedOrientation = false;
            }
        }, 2000L);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(LOG, " onStop called  ");
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * Stores the current id and position (0 when there is no player) under language-specific keys;
     * it writes nothing when the list is empty.
     */
    private void setLastPlayedVideoDetails() {
        if (exoPlayer == null) {
            if (mVideoList == null && mVideoList.size() < 0)
                return;
        }
        if (mVideoList.size() > 0) {
            PreferenceData.getInstance().setStringData(isSelectedLangIsEnglish ? "lastplayedvideo_en" : "lastplayedvideo", mVideoList.get(mVideoPosition));
            PreferenceData.getInstance().setLongData(isSelectedLangIsEnglish ? "lastplayedvideoduration_en" : "lastplayedvideoduration", (exoPlayer != null ? exoPlayer.getCurrentPosition() : 0));
        }
    }

    @Override
    public void onNextClick() {
        mVideoPosition++;
        releaseExoPlayer();
        initializeExoPlayer();
        controller.resetMediaPlayerTimer();
        checkPath(true);
        seekTo(0);
    }

    public void setmAudioManager(){
        // Asks for permanent focus on the music stream; changes arrive in onAudioFocusChange.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onPreviousClick() {
        mVideoPosition--;
        releaseExoPlayer();
        initializeExoPlayer();
        controller.resetMediaPlayerTimer();
        checkPath(true);
        seekTo(0);
    }

    @Override
    public void OnCallStateIdle() {
        if (isPlayerScreenAlive && exoPlayer != null && controller != null) {
            if (!exoPlayer.getPlayWhenReady()) {
                exoPlayer.setPlayWhenReady(true);
                controller.togglePausePlay();
            }
        }

    }

    @Override
    public void OnCallStateOffHook() {

    }

    @Override
    public void OnCallStateRing() {
        if (isPlayerScreenAlive && exoPlayer != null && controller != null) {
            if (exoPlayer.getPlayWhenReady()) {
                exoPlayer.setPlayWhenReady(false);
                controller.togglePausePlay();
            }
        }

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_READY:
                if(exoPlayer == null && controller == null)
                    return;
                // Clearing the error index lets a later error on this same file retry once more.
                mErrorPosition = -1;
                setLasPlayedDuration();
                mLoaderLayout.setVisibility(View.GONE);
                // The loader is hidden and the controller shown for 6000 ms.
                controller.toggleControllerView(6000);
                break;
            case ExoPlayer.STATE_ENDED:
                try {
                    // Auto-advance marks completion, moves to the next index (wrapping to 0 after
                    // the last via setAdapterPosition), rebuilds the player and prepares with
                    // isStart true.
                    mIsComplete = true;
                    if (controller == null)
                        return;
                    mVideoPosition++;
                    releaseExoPlayer();
                    initializeExoPlayer();
                    checkPath(true);
                    controller.show();
                } catch (Exception e) {

                }
                break;
            case ExoPlayer.STATE_IDLE:
                if(controller == null)
                    return;
                // In the idle state both the loader and the controller are shown.
                mLoaderLayout.setVisibility(View.VISIBLE);
                controller.show();
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * On a playback error, the player is rebuilt and the same index is prepared again, once: a
     * second error in a row on that index leaves the player stopped with its controls shown.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        try {
            releaseExoPlayer();
            initializeExoPlayer();
            // The player is rebuilt before this check, so even on the give-up path a fresh player
            // is ready for next or previous.
            if (mErrorPosition == mVideoPosition) {
                mLoaderLayout.setVisibility(View.GONE);
                controller.show();
                return;
            }
            mErrorPosition = mVideoPosition;
            checkPath(true);
        } catch (Exception e) {

        }
    }

    @Override
    public void onLoadError(IOException error) {

    }

    @Override
    public void onPlayFromNotification() {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent focus loss pauses and flips the controller; gain and transient losses
        // take no action.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                if(controller != null)
                    controller.togglePausePlay();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }

    @Override
    public void headSetPluggedOrUnPLugged(boolean isPlugged) {
        // Acts only while the screen is alive and ConstantData.isFirstTime is true; plugging in
        // does nothing, and unplugging pauses and flips the controller's icon.
        if(!isPlayerScreenAlive || !ConstantData.isFirstTime)
            return;
        if(isPlugged)
            return;
        if (exoPlayer != null && controller !=null) {
            pause();
            controller.togglePausePlay();
        }
    }
}
