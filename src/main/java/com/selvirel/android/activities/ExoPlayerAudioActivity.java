/*
 * Plays the downloaded audio items of one language in a portrait player screen. The screen has a
 * horizontal carousel, a header with the item's name and count, and a custom audio controller.
 * onCreate prepares an AES/CTR decrypting data source, then initialize builds the item list, sizes
 * the layout from stored screen dimensions, and creates the player. Next, previous, carousel
 * swipes, image taps and the end of a track all move mAudioPosition and pass through
 * changeAdapter, playAudio and checkPath to prepare the new file. Shared state is the static
 * exoPlayer, ConstantData fields and messages to ConstantData.SONG_CHANGE_HANDLER. Pauses from
 * calls, focus loss, headset unplug or the user save the track and position to preferences, and
 * the first ready state after onResume seeks back to them.
 */
package com.selvirel.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.selvirel.android.R;
import com.selvirel.android.adapter.InfiniteAdapter;
import com.selvirel.android.application.AppController;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.controls.Controls;
import com.selvirel.android.customviews.AudioController;
import com.selvirel.android.customviews.CustomTextView;
import com.selvirel.android.listener.AudioClickListener;
import com.selvirel.android.listener.HeadSetListener;
import com.selvirel.android.listener.NextOrPreviousClickListener;
import com.selvirel.android.manager.FileManager;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.property.VideoAudioProperty;
import com.selvirel.android.receiver.HeadsetStateReceiver;
import com.selvirel.android.services.MediaPlayerService;
import com.selvirel.android.services.SongService;
import com.selvirel.android.utilty.CustomPhoneStateListener;
import com.selvirel.android.utilty.EncryptedFileDataSourceFactory;
import com.selvirel.android.utilty.Logger;
import com.selvirel.android.utilty.PreferenceData;
import com.selvirel.android.utilty.UtilsFunction;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;
import com.yarolegovich.discretescrollview.Orientation;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Activity that handles audio functionalities of the application
 */

public class ExoPlayerAudioActivity extends AppCompatActivity implements View.OnClickListener, AudioController.MediaPlayerControlListener, NextOrPreviousClickListener, AudioClickListener, DiscreteScrollView.OnItemChangedListener, AudioManager.OnAudioFocusChangeListener, CustomPhoneStateListener.CusPhoneStateListener, ExoPlayer.EventListener, HeadSetListener {

    /**
     * Key, IV and cipher are built in onCreate and handed to the encrypted data source factory,
     * which reads every prepared file.
     */
    private IvParameterSpec mIvParameterSpec;
    private SecretKeySpec mSecretKeySpec;
    private Cipher mCipher;
    /**
     * Both factories stay null if cipher setup throws in onCreate, and checkPath passes them to
     * every media source it prepares.
     */
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    private DefaultTrackSelector defaultTrackSelector;
    DiscreteScrollView mScrollView;
    private InfiniteScrollAdapter infiniteAdapter;
    private LinearLayout mContentLyt;
    private CustomTextView mTitleTxt, mAudioNameText;
    CustomTextView mAuthorNameText;
    private CustomTextView mCountText;
    private int mTopHeaderHeight, mViewpagerHeight, mBottomHeight;
    private MediaPlayer mMediaPlayer;
    private AudioController controller;
    /**
     * Static, so the one player is shared with any class that reads this field; resetPlayer
     * releases it and sets it to null in onDestroy.
     */
    public static SimpleExoPlayer exoPlayer;
    /**
     * Set true when playback reaches STATE_ENDED and cleared by start(); isComplete reports it to
     * the controller.
     */
    private boolean mIsComplete;
    /**
     * File ids of the downloaded items, index-aligned with tempList so one position selects both
     * the id and its details.
     */
    private ArrayList<String> mAudioList;
    String mFilePath;
    boolean isImageClicked = false;
    /**
     * Stays 0 until the first name is shown without animation; after that, every name change fades
     * the content layout out and in.
     */
    int firstCount = 0;
    ArrayList<VideoAudioProperty> tempList = new ArrayList<>();
    /**
     * 0 until the carousel reports its first current item, which only triggers the scroll to the
     * start position.
     */
    private int mFirstIn = 0;
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private String LOG = ExoPlayerAudioActivity.class.getSimpleName();
    /**
     * Index into mAudioList and tempList; next and previous can push it one past either end until
     * setAdapterPosition wraps it.
     */
    private int mAudioPosition = 0;
    /**
     * Read by checkPath so a track prepared while paused stays paused instead of starting on its
     * own.
     */
    private boolean isPauseMode = false;
    /**
     * Marks a pause made by an incoming call, so OnCallStateIdle resumes only that pause.
     */
    private boolean isPausedByCall = false;
    private AudioManager mAudioManager;
    /**
     * Set in onResume and cleared by the next STATE_READY, which restores the saved playback
     * position once.
     */
    private boolean isResumed = false;
    /**
     * True from onResume until onDestroy (onPause does not clear it); call and headset handlers do
     * nothing while it is false.
     */
    private boolean isAudioPlayerScreenAlive = false;
    private boolean isFirstTime = false;
    /**
     * Compared with the player's duration; while they match, getDuration and getCurrentPosition
     * report 0.
     */
    public static final long UNKNOWN_TIME = -1L;
    /**
     * Created in each onResume and released in onPause, so a new receiver is registered on every
     * return to the screen.
     */
    HeadsetStateReceiver receiver;
    /**
     * Chooses the English or Tamil detail map in setData and the preference keys used to save and
     * restore the last played item.
     */
    private boolean isSelectedLangIsEnglish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also set again in onResume; the layout math below depends on portrait width and height.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_audioplayer);
        if (PropertyVo.getmInstance().getPlistData() == null) {
            Logger.v("playertest", "onResumecalled");
            finish();
        }
        // Cleared here and in onResume; headSetPluggedOrUnPLugged pauses on unplug only while this
        // flag is true.
        ConstantData.isFirstTime = false;
        mSecretKeySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
        mIvParameterSpec = new IvParameterSpec("0123456789abcdef".getBytes());
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        try {
            // CTR mode with no padding decrypts as a stream, so the data source can read from any
            // offset of the file.
            mCipher = Cipher.getInstance("AES/CTR/NoPadding");
            mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);
            dataSourceFactory = new EncryptedFileDataSourceFactory(mCipher, mSecretKeySpec, mIvParameterSpec, BANDWIDTH_METER);
            extractorsFactory = new DefaultExtractorsFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the data source factory exists, because setMediaPlayer's checkPath prepares
        // the first track with it.
        initialize();
    }

    /**
     * Order matters. setData fills mAudioList, which init and later steps read. setHeaderLayout
     * sets mTopHeaderHeight, which the back button, pager, bottom and controller layouts use.
     * setBottomLayoutParams binds mAuthorNameText before setTextSizes styles it. init binds
     * mAudioNameText before setMediaPlayer's checkPath writes to it.
     */
    private void initialize() {
        setData();
        init();
        setHeaderLayout();
        setBackBtnParams();
        setViewPagerLayout();
        setBottomLayoutParams();
        setControllerParams();
        setupViewPager();
        setTextSizes();
        setMediaPlayer();
        // Registers this activity for phone call states, so ringing pauses playback and idle
        // resumes it through the methods below.
        CustomPhoneStateListener listener = new CustomPhoneStateListener();
        listener.CusPhoneStateListener(this);
        AppController.getInstance().RegisterPhoneReceiverListener(listener);
    }

    /**
     * Keeps only downloaded items, in the order of the language's detail list. tempList stays
     * index-aligned with mAudioList, and later code reads both with the same position.
     */
    private void setData() {
        try {
            mAudioList = new ArrayList<>();
            if (mAudioList.size() > 0) {
                mAudioList.clear();
            }
            // Both extras are read without a check; if the intent has no extras, the exception is
            // caught and the list may stay empty.
            String mHeaderTxt = getIntent().getExtras().getString("intentkey");
            isSelectedLangIsEnglish = getIntent().getExtras().getBoolean("LANGUAGE");
            // Iterates the language's detail list, so mAudioList follows that list's order, not
            // the order of the downloaded list.
            for (VideoAudioProperty vo : PropertyVo.getmInstance().getmAudioVideoDetailMap(isSelectedLangIsEnglish ? "EnglishFileDetailsAudio" : "TamilFileDetailsAudio")) {
                if (PropertyVo.getmInstance().getDownLoadedAudioList().contains(vo.getFileId())) {
                    mAudioList.add(vo.getFileId());
                    tempList.add(vo);
                }
            }
            // Matches the header text against each file id with spaces removed; the last match
            // wins, and no match leaves position 0.
            for (int index = 0; index < mAudioList.size(); index++) {
                if (mHeaderTxt.replace(" ", "").equals(mAudioList.get(index).replace(" ", ""))) {
                    mAudioPosition = index;
                }
            }
            // Seeds the shared item list; checkPath clears and refills it with tempList on every
            // track change.
            ConstantData.mAudioItemsList.addAll(tempList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here we are getting layout variables
     */
    private void init() {
        mContentLyt = (LinearLayout) findViewById(R.id.id_content_lyt);
        mTitleTxt = (CustomTextView) findViewById(R.id.id_video_title);
        mTitleTxt.setSingleLine(true);
        mTitleTxt.setTypeface(ConstantData.george_bold);
        mTitleTxt.setText("Kalidharma Undhiyar");
        mAudioNameText = (CustomTextView) findViewById(R.id.id_list_description_txt);
        mCountText = (CustomTextView) findViewById(R.id.id_video_count_text);
        // Shows 1/N as a placeholder; setAudioNameAndPosition writes the real position once the
        // first track is checked.
        mCountText.setText(1 + "/" + mAudioList.size());
    }

    /**
     * Top Header params are set
     */
    private void setHeaderLayout() {
        // Header height is one ninth-point-six of the stored screen height, e.g. 1920 / 9.6 = 200
        // px; later layouts offset from it.
        mTopHeaderHeight = (int) (PreferenceData.getInstance().getData("height") / 9.6f);
        RelativeLayout lyt = (RelativeLayout) findViewById(R.id.id_header_layout);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) lyt.getLayoutParams();
        param.height = mTopHeaderHeight;
        param.width = PreferenceData.getInstance().getData("width");
        lyt.setBackgroundResource(R.color.home_background_color);
    }

    /**
     * Setting  text sizes of different layout lables
     */
    private void setTextSizes() {
        int mWidth = PreferenceData.getInstance().getData("width");
        mTitleTxt.setTypeface(ConstantData.george_bold);
        // Unit 0 is pixels, so sizes scale with screen width, e.g. 1080 * 0.042 = 45.36 px for the
        // title and name.
        mTitleTxt.setTextSize(0, mWidth * 0.042f);
        mAudioNameText.setTextSize(0, mWidth * 0.042f);
        mAudioNameText.setTypeface(ConstantData.george_bold);
        mCountText.setTextSize(0, mWidth * 0.041f);
        mAuthorNameText.setTextSize(0, mWidth * 0.039f);
        mAuthorNameText.setTypeface(ConstantData.george_italic);
    }

    /**
     * Back btn params are set
     */
    private void setBackBtnParams() {
        Drawable mDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back_arrow_active, null);
        RelativeLayout lyt = (RelativeLayout) findViewById(R.id.id_back_btn_lyt);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lyt.getLayoutParams();
        ImageButton mBackbtn = (ImageButton) findViewById(R.id.id_back_img_btn);
        lyt.setOnClickListener(this);
        mBackbtn.setOnClickListener(this);
        RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) mBackbtn.getLayoutParams();
        // Icon height is a fraction of the header, e.g. 200 / 3.2 = 62 px; width keeps the
        // drawable's aspect ratio at that height.
        imageParam.height = (int) (mTopHeaderHeight / 3.2f);
        imageParam.width = (int) ((imageParam.height / (float) mDrawable.getIntrinsicHeight()) * mDrawable.getIntrinsicWidth());
        imageParam.leftMargin = (int) (PreferenceData.getInstance().getData("width") / 25.0f);
        // The touch area spans the icon plus its left margin on both sides, e.g. with width 1080
        // the margin is 43 px, adding 86 px.
        param.width = (imageParam.width + (imageParam.leftMargin * 2));
    }

    /**
     * Here we will set params to layouts
     */
    private void setViewPagerLayout() {
        // Carousel takes 48% of the screen height, e.g. 1920 * 0.48 = 921 px.
        mViewpagerHeight = (int) (PreferenceData.getInstance().getData("height") * 0.48f);
        LinearLayout layout = (LinearLayout) findViewById(R.id.id_viewpager_layout);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) layout.getLayoutParams();
        param.height = mViewpagerHeight;
        // Starts one header height plus 10% below the top, e.g. 200 + 20 = 220 px.
        param.topMargin = (int) (mTopHeaderHeight + ((mTopHeaderHeight * 0.10f)));
        layout.setBackgroundResource(R.color.list_background_color);
    }

    /**
     * Here we will set Bottom layput params
     */
    private void setBottomLayoutParams() {
        // Bottom area height, e.g. 1920 / 4.5 = 426 px.
        mBottomHeight = (int) (PreferenceData.getInstance().getData("height") / 4.5f);
        RelativeLayout mBottomLyt = (RelativeLayout) findViewById(R.id.id_bottom_layout);
        FrameLayout.LayoutParams bottomParam = (FrameLayout.LayoutParams) mBottomLyt.getLayoutParams();
        bottomParam.height = mBottomHeight;
        bottomParam.width = PreferenceData.getInstance().getData("width");
        // Placed right under header and carousel, e.g. 200 + 921 = 1121 px, without the carousel's
        // extra 10% gap.
        bottomParam.topMargin = (mTopHeaderHeight + mViewpagerHeight);
        mAuthorNameText = (CustomTextView) findViewById(R.id.id_video_description_txt);
        // Sets the rendered-by text only when the list is non-empty and a details entry exists for
        // the current file id.
        if (mAudioList.size() > 0 && PropertyVo.getmInstance().getDetailsPropertyMap(mAudioList.get(mAudioPosition)) != null) {
            mAuthorNameText.setText(PropertyVo.getmInstance().getDetailsPropertyMap(mAudioList.get(mAudioPosition)).getmRenderedBy());
        }
        LinearLayout.LayoutParams mAuthorNameTxtParams = (LinearLayout.LayoutParams) mAuthorNameText.getLayoutParams();
        // Both text margins are 4% of the bottom height, e.g. 426 * 0.04 = 17 px.
        mAuthorNameTxtParams.topMargin = (int) (mBottomHeight * 0.040f);
        LinearLayout.LayoutParams mCountTextParams = (LinearLayout.LayoutParams) mCountText.getLayoutParams();
        mCountTextParams.topMargin = (int) (mBottomHeight * 0.040f);
    }

    /**
     * Here we will set media controller params
     */
    private void setControllerParams() {
        FrameLayout contronllerLayout = (FrameLayout) findViewById(R.id.id_audio_controller);
        FrameLayout.LayoutParams controllerParams = (FrameLayout.LayoutParams) contronllerLayout.getLayoutParams();
        // Controller sits below header, carousel and bottom area, e.g. 200 + 921 + 426 = 1547 px.
        controllerParams.topMargin = (mTopHeaderHeight + mViewpagerHeight) + mBottomHeight;
    }

    /**
     * Here we will set up the ExoPlayer and its audio controller
     */
    private void setMediaPlayer() {
        try {
            AdaptiveVideoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
            defaultTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            @SuppressWarnings("deprecation")
            DefaultLoadControl loadControl = new DefaultLoadControl();
            // The adaptive video selection factory only feeds the track selector; this screen
            // prepares audio files.
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this, defaultTrackSelector, loadControl);
            // Registers this activity for state changes, so onPlayerStateChanged handles resume
            // seeking and moving on at the end of a track.
            exoPlayer.addListener(ExoPlayerAudioActivity.this);
            // The builder takes the same top margin as setControllerParams, so the controller
            // lines up with its frame.
            controller = new AudioController.Builder(this, this, this).withVideoTitle("Kali Dharma").canSeekVideo(true).pauseIcon(R.drawable.selector_pause).playIcon(R.drawable.selector_play).setTopMargin((mTopHeaderHeight + mViewpagerHeight) + mBottomHeight).build((FrameLayout) findViewById(R.id.id_audio_controller));
            controller.setAnchorView((FrameLayout) findViewById(R.id.id_audio_controller));
            // Prepares the starting track chosen by setData; if its file does not exist, nothing
            // is prepared and the position resets to 0.
            checkPath();
            Controls mediaControls = new Controls();
            mediaControls.setMediaControllerListener(this, controller, this);
            // Below Lollipop the song service starts only if not already running; from Lollipop
            // the media player service gets an action_play intent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (!UtilsFunction.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                    startService(new Intent(ExoPlayerAudioActivity.this, SongService.class));
                }
            } else {
                Intent startIntent = new Intent(this, MediaPlayerService.class);
                startIntent.setAction("action_play");
                startService(startIntent);
            }
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here we are calculating the closest item position for recyclerview
     */
    private void ScrollToPos() {
        try {
            RecyclerView.Adapter adapter = mScrollView.getAdapter();
            // Wraps an out-of-range position first, so next past the last item scrolls to item 0.
            setAdapterPosition();
            int index = mAudioPosition;
            // An infinite adapter has many adapter positions per item; getClosestPosition picks
            // the one nearest the current scroll, so the carousel does not jump far.
            if (adapter instanceof InfiniteScrollAdapter) {
                index = ((InfiniteScrollAdapter) adapter).getClosestPosition(index);
            }
            mScrollView.smoothScrollToPosition(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here we will set the recyclerview
     */
    private void setupViewPager() {
        try {
            mScrollView = (DiscreteScrollView) findViewById(R.id.item_picker);
            mScrollView.setOrientation(Orientation.HORIZONTAL);
            // With fewer than three items a plain adapter is used; three or more are wrapped so
            // the carousel loops without end.
            if (mAudioList.size() < 3) {
                mScrollView.addOnItemChangedListener(this);
                InfiniteAdapter adapter = new InfiniteAdapter(this, mAudioList, this);
                mScrollView.setAdapter(adapter);
            } else {
                mScrollView.addOnItemChangedListener(this);
                infiniteAdapter = InfiniteScrollAdapter.wrap(new InfiniteAdapter(this, mAudioList, this));
                mScrollView.setAdapter(infiniteAdapter);
            }
            // Carousel changes animate over 200 ms, and side items shrink to 80% scale.
            mScrollView.setItemTransitionTimeMillis(200);
            mScrollView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If user scrolls or swipe the recyclerview we can handle here
     *
     * @param holder   ViewHolder
     * @param position position of current VIEHOLDER
     */
    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder holder, int position) {
        // The first callback comes when the adapter sets its initial item; it only scrolls to
        // mAudioPosition and plays nothing new.
        if (mFirstIn == 0) {
            mFirstIn = 1;
            ScrollToPos();
            return;
        }
        // Maps the looping adapter position back to a list index, e.g. adapter position 7 with 3
        // items maps to 1.
        if (mScrollView.getAdapter() instanceof InfiniteScrollAdapter) {
            position = infiniteAdapter.getRealPosition(position);
        }

        // Next, previous and taps set mAudioPosition before scrolling, so the callback from that
        // scroll finds no change and does not replay.
        if (mAudioPosition != position) {
            mAudioPosition = position;
            playAudio();
        }
    }

    /**
     * Here we will set audio name and position in header
     */
    private void setAudioNameAndPosition() {
        // The first call, and every call when the list has one item, sets the text at once; later
        // calls fade out, update, then fade in.
        if (firstCount > 0 && mAudioList.size() > 1) {
            Animation fadeout = new AlphaAnimation(1.0f, 0.0f);
            fadeout.setDuration(300);
            // Keeps the layout invisible after the fade-out until the fade-in starts in the
            // listener.
            fadeout.setFillAfter(true);
            fadeout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Reads mAudioPosition when the fade ends, so it shows the latest track even
                    // after quick skips.
                    mAudioNameText.setText(tempList.get(mAudioPosition).getmName());
                    mCountText.setText((mAudioPosition + 1) + "/" + mAudioList.size());
                    Animation mFadeInAnim = new AlphaAnimation(0.0f, 1.0f);
                    mFadeInAnim.setDuration(300);
                    mContentLyt.startAnimation(mFadeInAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mContentLyt.startAnimation(fadeout);
        } else {
            firstCount = 1;
            mAudioNameText.setText(tempList.get(mAudioPosition).getmName());
            mCountText.setText((mAudioPosition + 1) + "/" + mAudioList.size());
        }
    }

    /**
     * Wraps the audio position around the ends of the list
     */
    private void setAdapterPosition() {
        // Wraps only one step past either end, e.g. with 4 items, -1 becomes 3 and 4 becomes 0.
        if (mAudioPosition < 0) {
            mAudioPosition = mAudioList.size() - 1;
        } else if (mAudioPosition == mAudioList.size()) {
            mAudioPosition = 0;
        }
    }

    /**
     * Here we play the audio based on global audio position
     */
    private void playAudio() {
        if (exoPlayer != null) {
            // Resets the controller's timer and rewinds before checkPath prepares the next file.
            controller.resetMediaPlayerTimer();
            exoPlayer.seekTo(0);
            checkPath();
        }
    }

    /**
     * The method checks whether path is exist or not
     */
    private void checkPath() {
        try {
            // Wraps the position before any list access, so callers may pass one past either end.
            setAdapterPosition();
            // A missing file resets the position to 0 and returns before preparing, so the old
            // track stays loaded and the header is not updated.
            if (!FileManager.getInstance().IsAudioFileExist(this, mAudioList.get(mAudioPosition).replace(" ", ""))) {
                // Here we are initializing the first item
                mAudioPosition = 0;
                return;
            }
            mFilePath = PropertyVo.getmInstance().getAudioPath(this, mAudioList.get(mAudioPosition).replace(" ", ""));
            setAudioNameAndPosition();
            // Publishes the current index and item list through ConstantData for other classes
            // that read them.
            ConstantData.SONG_NUMBER = mAudioPosition;
            ConstantData.mAudioItemsList.clear();
            ConstantData.mAudioItemsList.addAll(tempList);
            // Each call prepares a new source from the file path through the decrypting data
            // source, which replaces the current one.
            exoPlayer.prepare(new ExtractorMediaSource(Uri.parse(mFilePath), dataSourceFactory, extractorsFactory, new Handler(), null));
            // Keeps the paused or playing state across track changes.
            if (isPauseMode) {
                exoPlayer.setPlayWhenReady(false);
            } else {
                exoPlayer.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here we reset the mediaplayer
     */
    private void resetPlayer() {
        if (exoPlayer != null) {
            // After release the field is null, so the null-checking methods below become no-ops.
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Saves the last played audio and its playback position
     */
    private void setLastPlayedAudioDetails() {
        if (mAudioList == null || mAudioList.size() <= 0) {
            return;
        }
        // Stores the file id under a language-specific key; onPlayerStateChanged compares it on
        // resume to decide whether to seek.
        PreferenceData.getInstance().setStringData(isSelectedLangIsEnglish ? "lastplayedaudio_en" : "lastplayedaudio",
                mAudioList.get(mAudioPosition));
        // Position in milliseconds, or 0 once the player has been released.
        PreferenceData.getInstance().setLongData(
                isSelectedLangIsEnglish ? "lastplayedaudiodurationkey_en"
                        : "lastplayedaudiodurationkey",
                exoPlayer != null ? exoPlayer.getCurrentPosition() : 0);
    }

    @Override
    public void onAudioImageClicked(int mItemPosition, int position) {
        // Tapping the item that is already current changes nothing.
        if (mAudioPosition != mItemPosition) {
            mAudioPosition = mItemPosition;
            changeAdapter();
            // Notifies the shared song-change handler after the new track is prepared.
            ConstantData.SONG_CHANGE_HANDLER.sendMessage(ConstantData.SONG_CHANGE_HANDLER.obtainMessage());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_back_img_btn:
            case R.id.id_back_btn_lyt: {
                finish();
            }
            break;
        }
    }

    @Override
    public void start() {
        if (exoPlayer != null) {
            // Before Lollipop the song service is restarted if it has stopped; from Lollipop
            // nothing is started here.
            exoPlayer.setPlayWhenReady(true);
            mIsComplete = false;
            isPauseMode = false;
            ConstantData.isSongPaused = false;
            if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                if (!UtilsFunction.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                    startService(new Intent(ExoPlayerAudioActivity.this, SongService.class));
                }
            }
        }
    }

    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            isPauseMode = true;
            ConstantData.isSongPaused = true;
            // Saves the track and position on every pause, so a later resume can seek back to it.
            setLastPlayedAudioDetails();
        }
    }

    @Override
    public long getDuration() {
        // Returns 0 while there is no player or the duration equals UNKNOWN_TIME.
        return exoPlayer != null && exoPlayer.getDuration() != UNKNOWN_TIME ? (int) exoPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        // Position is 0 while the duration is unknown, even if the player has a position.
        return exoPlayer != null && exoPlayer.getDuration() != UNKNOWN_TIME ? (int) exoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(long i) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(i);
        }
    }

    @Override
    public boolean isPlaying() {
        if (exoPlayer != null) {
            // Reports the play-when-ready flag, so a track that is buffering with that flag set
            // counts as playing.
            return exoPlayer.getPlayWhenReady();
        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {

    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void onNextClick() {
        // May go one past the end; changeAdapter's ScrollToPos wraps it to 0.
        mAudioPosition++;
        changeAdapter();
        ConstantData.SONG_CHANGE_HANDLER.sendMessage(ConstantData.SONG_CHANGE_HANDLER.obtainMessage());
    }


    /**
     * Scrolls first, so the carousel's change callback already sees the new position and does not
     * play it a second time.
     */
    public void changeAdapter() {
        ScrollToPos();
        playAudio();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onPreviousClick() {
        // Unlike onNextClick, this does nothing once the player has been released.
        if (exoPlayer == null) {
            return;
        }
        mAudioPosition--;
        changeAdapter();
        ConstantData.SONG_CHANGE_HANDLER.sendMessage(ConstantData.SONG_CHANGE_HANDLER.obtainMessage());
    }

    @Override
    public void onPlayFromNotification() {
        // Asks again for audio focus when playback starts from the notification.
        setmAudioManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when onPause has already released the receiver and set it to null.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Gives back the focus requested in onResume and onPlayFromNotification.
        mAudioManager.abandonAudioFocus(this);
        isAudioPlayerScreenAlive = false;
        // Releases the player before stopping the service chosen by API level, matching the
        // service started in setMediaPlayer.
        resetPlayer();
        stopService();
    }

    private void stopService() {
        // Stops the same service that setMediaPlayer started for this API level; from Lollipop it
        // also clears the notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            stopService(new Intent(ExoPlayerAudioActivity.this, SongService.class));
        } else {
            Intent startIntent = new Intent(this, MediaPlayerService.class);
            startIntent.setAction("action_stop");
            stopService(startIntent);
            MediaPlayerService.clearNotifcation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current track and position each time the screen leaves the foreground.
        setLastPlayedAudioDetails();
        if (receiver != null) {
            receiver.unregister(this);
            receiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setmAudioManager();
        ConstantData.isFirstTime = false;
        // Called only once the player and controller exist, so the first onResume after onCreate
        // uses the player built in initialize.
        if (exoPlayer != null && controller != null) {
            controller.togglePausePlay();
        }
        // A new headset receiver on every resume; onPause releases it.
        receiver = new HeadsetStateReceiver();
        receiver.setHeadsetStateReceiver(this, this);
        isResumed = true;
        isAudioPlayerScreenAlive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setmAudioManager() {
        // Requests full focus on the music stream; onAudioFocusChange reacts to losing it.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.v("playertest", "onAudioFocusChange called 1 ");
        // Only a full loss pauses; transient loss and ducking are ignored, so playback continues
        // through them.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Logger.v("playertest", "onAudioFocusChange called 2 ");
                pause();
                ConstantData.SONG_CHANGE_HANDLER.sendMessage(ConstantData.SONG_CHANGE_HANDLER.obtainMessage());
                if (controller != null) {
                    controller.doPauseResumeNotify();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                break;
        }
    }

    @Override
    public void OnCallStateIdle() {
        // Resumes only what OnCallStateRing paused; a pause of the user's stays.
        if (isPausedByCall && exoPlayer != null && controller != null && !exoPlayer.getPlayWhenReady()) {
            isPausedByCall = false;
            exoPlayer.setPlayWhenReady(true);
            ConstantData.isSongPaused = false;
            // Clears the pause flag, so a later track change through checkPath keeps playing.
            isPauseMode = false;
            controller.doPauseResumeNotify();
            ConstantData.SONG_CHANGE_HANDLER.sendMessage(ConstantData.SONG_CHANGE_HANDLER.obtainMessage());
        }
    }

    @Override
    public void OnCallStateOffHook() {

    }

    @Override
    public void OnCallStateRing() {
        // Calls ringing while the screen is not alive are ignored.
        if (isAudioPlayerScreenAlive) {
            if (exoPlayer != null && controller != null && exoPlayer.getPlayWhenReady()) {
                exoPlayer.setPlayWhenReady(false);
                isPauseMode = true;
                // Pauses only when playing, so a track the user paused is not later resumed by
                // OnCallStateIdle.
                isPausedByCall = true;
                ConstantData.isSongPaused = true;
                controller.doPauseResumeNotify();
                ConstantData.SONG_CHANGE_HANDLER.sendMessage(ConstantData.SONG_CHANGE_HANDLER.obtainMessage());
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
            // Idle comes after the player stops or before a source is prepared; the controller is
            // shown then.
            case ExoPlayer.STATE_IDLE:
                this.controller.show();
                break;
            case ExoPlayer.STATE_BUFFERING:
                break;
            case ExoPlayer.STATE_READY:
                // Only the first ready state after onResume seeks; ready states from track changes
                // or seeks do nothing.
                if (isResumed) {
                    isResumed = false;
                    if (isSelectedLangIsEnglish) {
                        if (PreferenceData.getInstance().IsKeyContains("lastplayedaudio_en")) {
                            // Seeks to the saved position only when the saved id equals the
                            // current file id; a different id leaves playback at the start.
                            if (PreferenceData.getInstance().getStringData("lastplayedaudio_en").length() > 0 && PreferenceData.getInstance().getStringData("lastplayedaudio_en").equals(mAudioList.get(mAudioPosition))) {
                                seekTo(PreferenceData.getInstance().getLongData("lastplayedaudiodurationkey_en"));
                            }
                        } else {
                            seekTo(0);
                        }
                    } else {
                        if (PreferenceData.getInstance().IsKeyContains("lastplayedaudio")) {
                            if (PreferenceData.getInstance().getStringData("lastplayedaudio").length() > 0 && PreferenceData.getInstance().getStringData("lastplayedaudio").equals(mAudioList.get(mAudioPosition))) {
                                seekTo(PreferenceData.getInstance().getLongData("lastplayedaudiodurationkey"));
                            }
                        } else {
                            seekTo(0);
                        }
                    }
                }
                break;
            // Marks completion, then moves to the next item, wrapping to the first after the last,
            // e.g. index 2 of 3 becomes 3 and then 0.
            case ExoPlayer.STATE_ENDED:
                mIsComplete = true;
                if (controller == null) {
                    return;
                }
                controller.resetMediaPlayerTimer();
                controller.show();
                // Rewinds and stops the finished track before the next one is prepared.
                exoPlayer.seekTo(0);
                exoPlayer.stop();
                ConstantData.SONG_CHANGE_HANDLER.sendMessage(ConstantData.SONG_CHANGE_HANDLER.obtainMessage());
                // changeAdapter scrolls and prepares the next track through playAudio, and
                // checkPath then prepares it once more.
                mAudioPosition++;
                changeAdapter();
                checkPath();
                break;
        }

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void headSetPluggedOrUnPLugged(boolean isPlugged) {
        if (!isAudioPlayerScreenAlive) {
            return;
        }
        // Pauses only on unplug and only while ConstantData.isFirstTime is true; onCreate and
        // onResume set that flag to false.
        if ((ConstantData.isFirstTime) && !isPlugged) {
            if (exoPlayer != null && controller != null) {
                pause();
                controller.togglePausePlay();
            }
        }
    }
}
