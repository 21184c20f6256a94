/*
 * Shows one language's list of video entries and drives their download, pause, encrypt and play
 * flow from taps on the rows. Row taps reach startDownload, which may first fetch base URLs
 * through VolleyResponse, then initiateDownload either starts a DownloadVideoFile task, cancels
 * the running one, opens the player or encrypts a finished temp file. The download task reports
 * back through the FilesDownloadListener callbacks, which update rows and the shared ConstantData
 * maps. Per-row state lives in ConstantData.mCircularProgressFile under the key packId plus
 * "Video": 0 means idle, 1 means downloading and 2 means downloaded. Finished ids are kept sorted
 * in PropertyVo and saved to preferences under "video_list_key".
 */
package com.selvirel.android.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.selvirel.android.R;
import com.selvirel.android.adapter.AudioAdapter;
import com.selvirel.android.adapter.VideoAdapter;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.customviews.CustomTextView;
import com.selvirel.android.dialog.AlertDialogFragment;
import com.selvirel.android.downloadasync.DownloadVideoFile;
import com.selvirel.android.listener.FilesDownloadListener;
import com.selvirel.android.listener.VolleyCallBackListener;
import com.selvirel.android.manager.DesignManager;
import com.selvirel.android.manager.FileManager;
import com.selvirel.android.manager.NavigationManager;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.utilty.CheckAvailableMemory;
import com.selvirel.android.utilty.DataConvertor;
import com.selvirel.android.utilty.GlobalThreadPool;
import com.selvirel.android.utilty.Logger;
import com.selvirel.android.utilty.NetworkStatus;
import com.selvirel.android.utilty.PreferenceData;
import com.selvirel.android.volley.VolleyResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Is the listener for its own back controls, for the download task's progress and error callbacks,
 * and for the Volley base-URL request, so every callback lands on this activity's list.
 */
public class VideoListActivity extends AppCompatActivity implements View.OnClickListener,
        FilesDownloadListener, VolleyCallBackListener {

    /**
     * Public so the shared download callbacks can refresh it; most callbacks refresh only while
     * ConstantData.isVideoActivityForeGround is set.
     */
    public RecyclerView mRecyclerView = null;
    /**
     * Loaded once in initialize; onDownloadFinished swaps a row's button to the play drawable.
     */
    Drawable mPlayBtnDrawable, mDownloadDrawable;
    String mBaseUrl, mHeaderTitle;
    long mLastClickTime = 0;
    int mTopHeaderHeight;
    /**
     * CurrentDownloadPackNameId holds the key (packId plus type) of the last initiateDownload call
     * so that onBackPressed can cancel that task.
     */
    private String LOG = VideoListActivity.class.getSimpleName(), CurrentDownloadPackNameId;
    private VideoAdapter mAdapter;
    private ArrayList<String> mVideoList;
    private CustomTextView sizeCustomText, mTitleTxt;
    /**
     * Read from the "LANGUAGE" extra, which defaults to false; it chooses which entries are
     * listed, the size label and which last-played preference keys are cleared.
     */
    private boolean isSelectedLangIsEnglish = false;
    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_audio_list);

        // Without the shared plist data nothing can be listed, so the activity closes before any
        // view setup; onCreate returns and fields such as mVideoList stay null.
        if (PropertyVo.getmInstance().getPlistData() == null) {
            Logger.v("devtest", "onCreatecalled");
            finish();
            return;
        }

        // The medium URL is copied together with the high URL, but only the high URL's key is
        // checked. startDownload later tests the medium URL's key to decide whether a Volley fetch
        // is needed first.
        if (PreferenceData.getInstance().IsKeyContains("presfvideohighurl")) {
            PropertyVo.getmInstance().setVideoMediumQualityUrl(PreferenceData.getInstance().getStringData("prefsmediumqualityurl"));
            PropertyVo.getmInstance().setVideoHighQualityUrl(PreferenceData.getInstance().getStringData("presfvideohighurl"));
        }
        // initialize must run first because setTextSizes styles sizeCustomText, and that field is
        // only assigned in setTopHeaderParams.
        initialize();
        setTextSizes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (PropertyVo.getmInstance().getTotalDetailsList() == null) {
            finish();
        }
        // When every listed id is already downloaded, the shared "download finished" flag is
        // cleared so no further chained download is signalled.
        if (PropertyVo.getmInstance().getDownLoadedVideoList() != null && PropertyVo.getmInstance().getDownLoadedVideoList().size() == mVideoList.size()) {
            ConstantData.isDownLoadFinished = false;
        }

        ConstantData.isVideoActivityForeGround = true;
        // Redraws rows so their states reflect downloads that progressed or finished while the
        // activity was paused.
        if (ConstantData.isVideoActivityForeGround && mRecyclerView != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The default label sits with the back ids, so a click from any view this listener is
            // attached to leads to onBackPressed.
            default:
            case R.id.id_back_btn_lyt:
            case R.id.id_back_img_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * Entry point for a row tap (isClicked true) and for chained downloads (isClicked false). With
     * a stored medium URL the download starts at once; otherwise the base URLs are requested
     * first, and onVolleyVideoSuccessResponse resumes the same download.
     */
    @Override
    public void startDownload(VideoAdapter.ViewHolder holder, int adapterPos, boolean isClicked) {
        if (PreferenceData.getInstance().IsKeyContains("prefsmediumqualityurl")) {
            startVideoDownload(holder, adapterPos, isClicked);
        } else {
            if (NetworkStatus.getInstance().checkInternetConnection(VideoListActivity.this)) {
                VolleyResponse.getInstance().loadBaseUrl(VideoListActivity.this, null, adapterPos, isClicked, holder);
            } else {
                if (ConstantData.isVideoActivityForeGround) {
                    // The no-internet dialog is shown only while this screen is visible, so a
                    // background chained download fails silently.
                    showNetWorkAlertDialog();
                }
            }
        }
    }

    @Override
    public void OnUpdatingProgressBar(String percentsRecived, String packID, final VideoAdapter.ViewHolder singleTonHolder, String TYPE, int adapterPos) {

        // Download keys join the pack id and the type, e.g. "abc" and "Video" give "abcVideo",
        // matching the keys used in the ConstantData maps.
        String DownloadKey = packID + TYPE;

        // The first reported holder is kept and reused; initiateDownload also replaces it whenever
        // a new download starts.
        if (ConstantData.mSingleTonHolder == null) {
            ConstantData.mSingleTonHolder = singleTonHolder;
        }

        // When the row at adapterPos is the one downloading, only its progress bar is updated,
        // which avoids a full list redraw on every percent. percentsRecived must be a decimal
        // integer string, or parseInt throws NumberFormatException.
        if ((mVideoList.get(adapterPos) + TYPE).equals(DownloadKey)) {
            ConstantData.mSingleTonHolder.mCircularProgressBar.setVisibility(View.VISIBLE);
            ConstantData.mSingleTonHolder.mCircularProgressBar.setProgress(Integer.parseInt(percentsRecived));

        } else {

            // Otherwise the holder no longer matches, for example after scrolling; the downloading
            // key is recorded and the whole list is redrawn so the adapter can place the progress
            // bar on the right row.
            if (ConstantData.mCurrentlyDownLoadingFile.equals("")) {
                ConstantData.mCurrentlyDownLoadingFile = DownloadKey;
            }

            if (ConstantData.mCurrentlyDownLoadingFile.equals(DownloadKey)) {
                if (ConstantData.isVideoActivityForeGround)
                    mRecyclerView.getAdapter().notifyDataSetChanged();
            } else {
                ConstantData.mCurrentlyDownLoadingFile = DownloadKey;
                if (ConstantData.isVideoActivityForeGround)
                    mRecyclerView.getAdapter().notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onDownloadFinished(DownloadVideoFile downloadFileAsync, String packID, final VideoAdapter.ViewHolder singleTonHolder, String TYPE, int adapterPostion) {
        // The finished task and any task still stored under the same key are cancelled and
        // removed, so a finished key no longer counts as an active download.
        downloadFileAsync.cancel(true);
        singleTonHolder.mPlayDownloadLyt.animate().scaleX(1.0f).scaleY(1.0f).start();
        singleTonHolder.itemView.setBackgroundColor(Color.parseColor("#fae7af"));
        if (ConstantData.mDownloadFileAsync.containsKey(packID + TYPE)) {
            ConstantData.mDownloadFileAsync.get(packID + TYPE).cancel(true);
            ConstantData.mDownloadFileAsync.remove(packID + TYPE);
        }

        // State 2 marks the row as downloaded; setMyAdapter and initiateDownload read this to show
        // play and to open the player.
        ConstantData.mCircularProgressFile.put(packID + TYPE, 2);
        singleTonHolder.mCircularProgressBar.setVisibility(View.GONE);
        singleTonHolder.mPlayBtn.setBackground(mPlayBtnDrawable);
        // The id is added only once, then the list is sorted and saved, so the stored string keeps
        // a stable order with no duplicates.
        if (!PropertyVo.getmInstance().getDownLoadedVideoList().contains(packID)) {
            PropertyVo.getmInstance().addDownloadedVideoList(packID);
        }
        Collections.sort(PropertyVo.getmInstance().getDownLoadedVideoList());
        PreferenceData.getInstance().setStringData("video_list_key", DataConvertor.getInstance().list2String(PropertyVo.getmInstance().getDownLoadedVideoList()));
        // Must run after the id is recorded, because checkNextDownload picks the first listed id
        // that is not in the downloaded list.
        checkNextDownload(singleTonHolder);
        if (PropertyVo.getmInstance().getDownLoadedVideoList().size() == mVideoList.size()) {
            ConstantData.isDownLoadFinished = false;
        }
    }

    @Override
    public void onCancel(String TYPE, int adapterPosition) {

        // Every stored download task is dropped, not only the one for TYPE or adapterPosition, and
        // each of their states is reset to 0 (idle). The entries are removed through the iterator
        // so the map can be changed while it is walked.
        Iterator<Map.Entry<String, DownloadVideoFile>> iterator = ConstantData.mDownloadFileAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoFile> entry = iterator.next();
            ConstantData.mCircularProgressFile.put(entry.getKey(), 0);
            iterator.remove();
        }
        ConstantData.mCurrentlyDownLoadingFile = "";

        // The redraw is posted through GlobalThreadPool.invokeOnUiThread with a delay argument of
        // 10, because this callback may arrive off the main thread.
        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConstantData.isVideoActivityForeGround) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }, 10);
    }

    @Override
    public void onConnectionTimeOut(String TYPE, int adapterPosition) {

        // A timeout resets every download the same way onCancel does: all tasks are removed, all
        // their states go to 0, and the current-download key is cleared.
        Iterator<Map.Entry<String, DownloadVideoFile>> iterator = ConstantData.mDownloadFileAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoFile> entry = iterator.next();
            ConstantData.mCircularProgressFile.put(entry.getKey(), 0);
            iterator.remove();
        }
        ConstantData.mCurrentlyDownLoadingFile = "";

        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConstantData.isVideoActivityForeGround) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }, 10);
    }

    @Override
    public void onFileNotFound(String downloadFileName, int adapterPostion) {
        // Only the named task is stopped and reset here. The key is expected to be in
        // mDownloadFileAsync, because get would return null otherwise.
        ConstantData.mDownloadFileAsync.get(downloadFileName).cancel(true);
        ConstantData.mDownloadFileAsync.remove(downloadFileName);
        ConstantData.mCircularProgressFile.put(downloadFileName, 0);
        ConstantData.mCurrentlyDownLoadingFile = "";
        ConstantData.isVideoDownloadResumed = false;

        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConstantData.isVideoActivityForeGround) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }, 10);

    }

    @Override
    public void onNoSpaceException(String downloadfilename, final long availablespace) {

        // Low storage stops all downloads and clears the resumed, finished and initiated flags, so
        // no chained download starts after the failure.
        Iterator<Map.Entry<String, DownloadVideoFile>> iterator = ConstantData.mDownloadFileAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoFile> entry = iterator.next();
            ConstantData.mCircularProgressFile.put(entry.getKey(), 0);
            iterator.remove();
        }
        ConstantData.mCurrentlyDownLoadingFile = "";
        ConstantData.isVideoDownloadResumed = false;
        ConstantData.isDownLoadFinished = false;
        ConstantData.isDownloadIntiated = false;
        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bytes are converted to whole megabytes by integer division, e.g. 52,428,800
                // bytes / 1,048,576 = 50 MB; any remainder is dropped.
                int mAvailableSpaceInMB = (int) (availablespace / (1024 * 1024));
                if (ConstantData.isVideoActivityForeGround) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    mShowDialog(mAvailableSpaceInMB);
                }

            }
        }, 10);

    }

    @Override
    public void onSSLException(String downloadFilename, final int adapterpos) {

        // An SSL failure resets all downloads like a timeout does, but no dialog is shown.
        Iterator<Map.Entry<String, DownloadVideoFile>> iterator = ConstantData.mDownloadFileAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoFile> entry = iterator.next();
            ConstantData.mCircularProgressFile.put(entry.getKey(), 0);
            iterator.remove();
        }
        ConstantData.isVideoDownloadResumed = false;
        ConstantData.mCurrentlyDownLoadingFile = "";

        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConstantData.isVideoActivityForeGround) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }, 10);
    }

    @Override
    public void onSocketException(String downloadFilename, int pos, final VideoAdapter.ViewHolder adapterViewHolder) {

        // A socket failure resets all downloads, then a request-timed-out dialog is shown if the
        // screen is visible.
        Iterator<Map.Entry<String, DownloadVideoFile>> iterator = ConstantData.mDownloadFileAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoFile> entry = iterator.next();
            ConstantData.mCircularProgressFile.put(entry.getKey(), 0);
            iterator.remove();
        }

        ConstantData.mCurrentlyDownLoadingFile = "";
        ConstantData.isVideoDownloadResumed = false;

        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConstantData.isVideoActivityForeGround) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    AlertDialogFragment.getInstance().showNetWorkAlertDialog(VideoListActivity.this, "NetWork Error", "Request timed out");
                }

            }
        }, 10);


    }

    @Override
    public void unKnownHostException(final String downloadKey, final int adapterpos, final VideoAdapter.ViewHolder viewHolder) {

        // After an unknown-host failure the tasks are cleared and the base URL is requested again
        // with isClicked false. A later success restarts the download through startVideoDownload
        // without changing the row's look again.
        Iterator<Map.Entry<String, DownloadVideoFile>> iterator = ConstantData.mDownloadFileAsync.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadVideoFile> entry = iterator.next();
            ConstantData.mCircularProgressFile.put(entry.getKey(), 0);
            iterator.remove();
        }

        ConstantData.mCurrentlyDownLoadingFile = "";
        ConstantData.isVideoDownloadResumed = false;

        VolleyResponse.getInstance().loadBaseUrl(VideoListActivity.this, null, adapterpos, false, viewHolder);

    }

    @Override
    public void onVolleyErrorResponse() {
        // Volley failures redraw the list so any row left showing a pending state returns to what
        // the shared maps hold.
        if (ConstantData.isVideoActivityForeGround) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
            AlertDialogFragment.getInstance().showNetWorkAlertDialog(this, "NetWork Error", "Request Time out");
        }
    }

    @Override
    public void onVolleyVideoSuccessResponse(String urlResponse, VideoAdapter.ViewHolder viewHolder, int adapterPostion, boolean isClick) {
        // Returns the flow to the download that startDownload postponed, keeping the original row,
        // position and click flag.
        startVideoDownload(viewHolder, adapterPostion, isClick);
    }

    @Override
    public void onVolleyAudioSuccessResponse(String urlResponse, AudioAdapter.ViewHolder viewHolder, int adapterPostion, boolean isClick) {

    }

    private void mShowDialog(int mAvailableSpaceInMB) {
        AlertDialogFragment.getInstance().showNetWorkAlertDialog(this, "Download Space Warning", "Your device space is low. Available space is " + mAvailableSpaceInMB + " MB");
    }


    @Override
    public void onBackPressed() {
        // Leaving the screen cancels only the download most recently started from this activity,
        // resets its state to 0 and clears the current-download key before the activity finishes.
        if (ConstantData.mDownloadFileAsync.containsKey(CurrentDownloadPackNameId)) {
            ConstantData.mDownloadFileAsync.get(CurrentDownloadPackNameId).cancel(true);
            ConstantData.mDownloadFileAsync.remove(CurrentDownloadPackNameId);
        }
        ConstantData.isVideoDownloadResumed = false;
        ConstantData.mCircularProgressFile.put(CurrentDownloadPackNameId, 0);
        ConstantData.mCurrentlyDownLoadingFile = "";
        CurrentDownloadPackNameId = "";
        backPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so callbacks that arrive while the screen is hidden skip dialogs and redraws,
        // and so checkNextDownload starts the next download itself.
        ConstantData.isVideoActivityForeGround = false;
    }

    private void showNetWorkAlertDialog() {
        AlertDialogFragment.getInstance().showNetWorkAlertDialog(this, "No Internet", "Check your network connection");
    }

    private void saveConstantPackData2Preference() {
        for (Map.Entry<String, Integer> mapElement : ConstantData.mOriginalFileDownloadProgressMap.entrySet()) {
            PreferenceData.getInstance().setData(mapElement.getKey(), mapElement.getValue());
        }
    }

    private void backPressed() {

        finish();

    }

    private void initialize() {

        // getExtras must be non-null: the launching intent is expected to carry "TYPE", which is
        // later passed to each download task, and optionally "LANGUAGE".
        mHeaderTitle = getIntent().getExtras().getString("TYPE");
        isSelectedLangIsEnglish = getIntent().getExtras().getBoolean("LANGUAGE", false);

        mTitleTxt = (CustomTextView) findViewById(R.id.id_video_title);

        mTitleTxt.setText("Kalidharma Undhiyar Lectures");
        mPlayBtnDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_play, null);
        mDownloadDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_download, null);
        mVideoList = new ArrayList<>();

        if (mVideoList.size() > 0) {
            mVideoList.clear();
        }
        // The list is filled before the adapter is built in setRecyclerViewParams, because the
        // adapter receives this list instance.
        filterVideoId();

        // The header goes first because mTopHeaderHeight is read by the recycler and back-button
        // sizing.
        setTopHeaderParams();
        setRecyclerViewParams();
        setBackBtnParams();

    }

    /**
     * Keeps ids whose isVideoOrAudioBoolean is false and whose English flag equals the selected
     * language, in the order of the shared details list. Repeated ids are added only once.
     */
    private void filterVideoId() {
        ArrayList<String> allVideoList = new ArrayList<>(PropertyVo.getmInstance().getTotalDetailsList());
        for (String videoId : PropertyVo.getmInstance().getTotalDetailsList()) {
            if (!PropertyVo.getmInstance().getDetailsPropertyMap(videoId).isVideoOrAudioBoolean()) {
                if (PropertyVo.getmInstance().getDetailsPropertyMap(videoId).isEnglishBoolean() == isSelectedLangIsEnglish) {
                    if (!mVideoList.contains(videoId)) {
                        mVideoList.add(videoId);
                    }
                }
            }
        }
        allVideoList.clear();
    }

    private void setTextSizes() {

        // Sizes scale with the stored screen width in pixels, e.g. a width of 1080 gives a title
        // of 1080 × 0.042 = 45.36 px and a size label of 30.24 px.
        int mWidth = PreferenceData.getInstance().getData("width");

        mTitleTxt.setTypeface(ConstantData.george_bold);
        mTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mWidth * 0.042f));
        sizeCustomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mWidth * 0.028f);

    }

    private void setTopHeaderParams() {
        // The header is one ninth-and-a-bit of the stored height, e.g. 1920 / 9.6 = 200 px; the
        // list and back button are sized from this value.
        mTopHeaderHeight = (int) (PreferenceData.getInstance().getData("height") / 9.6f);
        RelativeLayout headerContentLyt = (RelativeLayout) findViewById(R.id.id_header_lyt);
        DesignManager.INSTANCE.initParams(headerContentLyt, PreferenceData.getInstance().getData("width"), mTopHeaderHeight);
        headerContentLyt.setBackgroundResource(R.color.home_background_color);
        sizeCustomText = (CustomTextView) findViewById(R.id.id_video_content_size);
        String mVideoHmqSize = getString(isSelectedLangIsEnglish ? R.string.size_label_english_m_video : R.string.size_label_tamil_m_video);
        // Every device type except "small" shows the "h" size label; "small" devices show the "m"
        // label. This matches startVideoDownload, where only "large" devices pick the high-quality
        // URL.
        String mVideoSdSize = !PreferenceData.getInstance().getStringData("devicetype").equals("small") ?
                getString(isSelectedLangIsEnglish ? R.string.size_label_english_h_video : R.string.size_label_tamil_h_video) :
                mVideoHmqSize;
        sizeCustomText.setText(mVideoSdSize);
        sizeCustomText.setTypeface(ConstantData.roboto_black);
        // For a 200 px header the padding is 50 px, and the label gets 95% of the width (1026 px
        // at 1080), a height of 80 px and a value of 150 px from 0.75 of the header.
        int mPadding = (int) (mTopHeaderHeight * 0.25f);
        DesignManager.INSTANCE.initParams(sizeCustomText, (int) (PreferenceData.getInstance().getData("width") * 0.95f), (int) (0.40f * mTopHeaderHeight), 0, (int) (0.75f * mTopHeaderHeight), mPadding);

    }

    private void setBackBtnParams() {
        Drawable mBackBtnDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back_arrow_active, null);
        RelativeLayout backLyt = (RelativeLayout) findViewById(R.id.id_back_btn_lyt);
        ImageButton backImgBtn = (ImageButton) findViewById(R.id.id_back_img_btn);
        backLyt.setOnClickListener(this);
        backImgBtn.setOnClickListener(this);
        // For a 200 px header the button is 62 px tall (62.5 truncated), and at width 1080 the
        // side margin is 43 px (43.2 truncated).
        int mImgBtnHeight = (int) (mTopHeaderHeight / 3.2f);
        int mImgBtnLeftRightMargin = (int) (PreferenceData.getInstance().getData("width") / 25.0f);
        // The width keeps the arrow drawable's aspect ratio at the new height; the tap area around
        // it is that width plus a margin on each side.
        DesignManager.INSTANCE.initParams(backImgBtn, (int) (mImgBtnHeight / (float) mBackBtnDrawable.getIntrinsicHeight() * mBackBtnDrawable.getIntrinsicWidth()), mImgBtnHeight, mImgBtnLeftRightMargin);
        DesignManager.INSTANCE.initParams(backLyt, (int) (mImgBtnHeight / (float) mBackBtnDrawable.getIntrinsicHeight() * mBackBtnDrawable.getIntrinsicWidth() + (mImgBtnLeftRightMargin * 2)));

    }

    private void setRecyclerViewParams() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // The stored layout params are edited in place: full stored width, height reduced by the
        // header, and a top margin equal to the header, e.g. 1920 - 200 = 1720 px tall.
        RelativeLayout.LayoutParams mLayParams = (RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams();
        mLayParams.width = PreferenceData.getInstance().getData("width");
        mLayParams.height = PreferenceData.getInstance().getData("height") - mTopHeaderHeight;
        mLayParams.topMargin = mTopHeaderHeight;

        setMyAdapter();
    }

    private void setMyAdapter() {

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The activity is passed both as context and as the FilesDownloadListener, so row taps
        // come back to startDownload.
        mAdapter = new VideoAdapter(this, mVideoList, "Video",
                this, isSelectedLangIsEnglish);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        Logger.v("devtest", "setMyAdapter");
        if (mVideoList != null && mVideoList.size() > 0) {
            Logger.v("devtest", "setMyAdapter 1 ");
            // Makes sure every listed id has a state before initiateDownload unboxes it. Missing
            // keys get 2 if the id is already downloaded and 0 otherwise. Existing keys are only
            // raised to 2, so an in-flight 1 survives a rebuild of the activity.
            for (int i = 0; i < mVideoList.size(); i++) {
                if (!ConstantData.mCircularProgressFile.containsKey(mVideoList.get(i) + "Video")) {
                    ConstantData.mCircularProgressFile.put(mVideoList.get(i) + "Video", 0);
                    if (PropertyVo.getmInstance().getDownLoadedVideoList().contains(mVideoList.get(i))) {
                        ConstantData.mCircularProgressFile.put(mVideoList.get(i) + "Video", 2);
                    } else
                        ConstantData.mCircularProgressFile.put(mVideoList.get(i) + "Video", 0);

                } else {
                    if (PropertyVo.getmInstance().getDownLoadedVideoList().contains(
                            mVideoList.get(i))) {
                        ConstantData.mCircularProgressFile.put(mVideoList.get(i) + "Video", 2);
                    }
                }
            }
        }
    }

    private void checkFilesInTempVideoFolder() {

        // Only the first name in the temp directory is handled, and only if it ends in ".mp4";
        // other names or an empty directory start nothing.
        String[] tempVideoFiles = FileManager.getInstance().getOriginalVideoTempDir(this).list();

        if (tempVideoFiles != null && tempVideoFiles.length > 0) {

            String originalFile = tempVideoFiles[0];
            int nextVideoIndex;
            String originalFileNameWithoutExt;
            String nextVideo;

            if (originalFile.endsWith(".mp4")) {

                File tempVideoFile = new File(FileManager.getInstance().getOriginalVideoTempDir(this) + "/" + originalFile);
                File targetVideoFile = new File(FileManager.getInstance().getVideoFilePath(this, originalFile));
                originalFileNameWithoutExt = originalFile.replace(".mp4", "");
                StringBuilder sBuilder = new StringBuilder(originalFileNameWithoutExt);
                // The digit at index 3 of the bare name is taken as the index, and the last
                // character is replaced with index + 1. For example, "abc2" gives index 2 and next
                // "abc3". A non-digit at index 3 makes parseInt throw.
                nextVideoIndex = Integer.parseInt(sBuilder.substring(3, 4));
                nextVideo = sBuilder.replace(sBuilder.length() - 1, sBuilder.length(), String.valueOf(nextVideoIndex + 1)).toString();
                // The next name is blanked when index + 1 exceeds the number of shared details,
                // e.g. index 5 with 5 entries, so no next entry gets enabled.
                nextVideo = nextVideoIndex + 1 > PropertyVo.getmInstance().getTotalDetailsList().size() ? "" : nextVideo;

                // The temp file goes in as the first argument and becomes the source that
                // fileEncrypt reads; the target path goes in second and receives the encrypted
                // output.
                EncryptVideoTempFile mEncryptAsyncTask = new EncryptVideoTempFile(tempVideoFile,
                        targetVideoFile, originalFileNameWithoutExt, nextVideo);
                mEncryptAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class EncryptVideoTempFile extends AsyncTask<String, String, String> {

        private File mTargetFile, mOriginalFile;
        private boolean isEncrypted;
        private String mOriginalName, mNextVideo;

        public EncryptVideoTempFile(File mTargetFile, File mOriginalFile, String originalFileNameWithoutExt, String nextVideo) {
            this.mTargetFile = mTargetFile;
            this.mOriginalFile = mOriginalFile;
            this.mOriginalName = originalFileNameWithoutExt;
            this.mNextVideo = nextVideo;
        }

        @Override
        protected String doInBackground(String... params) {
            fileEncrypt(mTargetFile);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both flags are cleared while encrypting, so no chained download is signalled until
            // this one is recorded.
            ConstantData.isDownLoadFinished = false;
            ConstantData.isDownloadIntiated = false;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!isEncrypted) {
                // the temp file stays, so the row's next tap encrypts it again
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                return;
            }

            // Only a non-empty next name enables that entry and sets the flags that mark a chained
            // download as ready.
            if (!mNextVideo.equals("") && !mNextVideo.isEmpty() && !TextUtils.isEmpty(mNextVideo)) {
                PropertyVo.getmInstance().getDetailsPropertyMap(mNextVideo).setBoolean(true);
                ConstantData.isDownLoadFinished = true;
                ConstantData.isDownloadIntiated = true;
            }
            // Recording PACK_PERCENTAGE in memory and in preferences sends later taps on this row
            // to the play branch of initiateDownload instead of downloading again.
            ConstantData.mOriginalFileDownloadProgressMap.put(mOriginalName + "Video", ConstantData.PACK_PERCENTAGE);
            PreferenceData.getInstance().setData(mOriginalName + "Video", ConstantData.PACK_PERCENTAGE);
            if (!PropertyVo.getmInstance().getDownLoadedVideoList().contains(mOriginalName)) {
                PropertyVo.getmInstance().addDownloadedVideoList(mOriginalName);
            }
            // State 2 together with the saved list makes the row show as playable after the
            // refresh.
            ConstantData.mCircularProgressFile.put(mOriginalName + "Video", 2);

            PreferenceData.getInstance().setStringData("video_list_key", DataConvertor.getInstance().list2String(PropertyVo.getmInstance().getDownLoadedVideoList()));
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            cancel(true);
        }

        private void fileEncrypt(File videoObject) {
            int count;
            try {
                // Data is copied in 51,200-byte chunks; the last read may fill only part of the
                // buffer, so only count bytes are written.
                byte data[] = new byte[1024 * 50];
                // AES in CTR mode with no padding produces output the same length as the input, so
                // the encrypted file matches the temp file's size.
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"),
                        new IvParameterSpec("0123456789abcdef".getBytes()));

                InputStream input_stream = new FileInputStream(videoObject);
                OutputStream output_stream = new CipherOutputStream(new FileOutputStream(mOriginalFile), cipher);

                while (true) {
                    count = input_stream.read(data);
                    if (count == -1) {
                        break;
                    }
                    output_stream.write(data, 0, count);
                }
                // The cipher stream is closed before the source is deleted, which flushes the last
                // encrypted bytes to disk.
                output_stream.close();
                input_stream.close();

                // The source is deleted and the success flag set only when every step above ran
                // without an exception.
                videoObject.delete();
                isEncrypted = true;

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Runs when a row is recorded as fully downloaded but its file is missing: the row returns to
     * idle, its saved progress is removed and it leaves the downloaded list.
     */
    private void checkDownloadedVideoIsExist(final String packID) {

        ConstantData.mCircularProgressFile.put(packID + "Video", 0);
        ConstantData.mOriginalFileDownloadProgressMap.put(packID + "Video", 0);
        PreferenceData.getInstance().removePrefsKey(packID + "Video");

        PropertyVo.getmInstance().getDownLoadedVideoList().remove(packID);

        // Recomputes which rows are enabled. The missing id stays enabled unless it is the first
        // row, where nothing changes. Every other row is enabled only if it is downloaded or is
        // the current download key.
        for (int i = 0; i < mVideoList.size(); i++) {
            if (mVideoList.get(i).equals(packID)) {
                if (i > 0) {
                    PropertyVo.getmInstance().getDetailsPropertyMap(packID).setBoolean(true);
                    continue;
                }
            } else {
                if (PropertyVo.getmInstance().getDownLoadedVideoList().contains(mVideoList.get(i)) || (mVideoList.get(i) + "Video").equals(ConstantData.mCurrentlyDownLoadingFile)) {
                    PropertyVo.getmInstance().getDetailsPropertyMap(mVideoList.get(i)).setBoolean(true);
                } else {
                    PropertyVo.getmInstance().getDetailsPropertyMap(mVideoList.get(i)).setBoolean(false);
                }
            }
        }
        Collections.sort(PropertyVo.getmInstance().getDownLoadedVideoList());
        // The saved list is rewritten from the updated, sorted list so the missing id does not
        // return on the next launch.
        PreferenceData.getInstance().removePrefsKey("video_list_key");
        PreferenceData.getInstance().setStringData("video_list_key", DataConvertor.getInstance().list2String(PropertyVo.getmInstance().getDownLoadedVideoList()));
        final String mDialogMsg = "Can't play this video " + packID;
        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(mDialogMsg);
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 10);
    }

    private void showDialog(String mDialogMsg) {
        AlertDialogFragment.getInstance().showNetWorkAlertDialog(this, "Sorry", mDialogMsg);
    }

    private void startVideoDownload(VideoAdapter.ViewHolder viewHolder, int adapterPostion, boolean isClick) {

        // A negative position, such as RecyclerView's NO_POSITION (-1) for a detached row, ends
        // the request before mVideoList.get would throw.
        if (adapterPostion < 0)
            return;
        String mPackId = mVideoList.get(adapterPostion);

        // Only "large" devices download from the high-quality base URL; all others use the medium
        // one.
        if (PreferenceData.getInstance().getStringData("devicetype").equals("large")) {

            initiateDownload("Video", mPackId, viewHolder, ".mp4",
                    FileManager.getInstance().getVideoDirectory(this), adapterPostion,
                    PropertyVo.getmInstance().getmBaseVideoHighQualityUrl(), isClick);
        } else {

            initiateDownload("Video", mPackId, viewHolder, ".mp4",
                    FileManager.getInstance().getVideoDirectory(this), adapterPostion,
                    PropertyVo.getmInstance().getmBaseVideoMediumQualityUrl(), isClick);

        }
    }

    private void initiateDownload(String TYPE, final String packID, VideoAdapter.ViewHolder mSingleTonHolder,
                                  String fileExtension, File fileDir, int adapterPos, String baseUrl, boolean isClicked) {

        String DownloadKey = packID + TYPE;
        CurrentDownloadPackNameId = DownloadKey;

        // An id seen for the first time starts at 0 percent, so the unboxing below cannot fail on
        // a missing entry.
        boolean isContains = ConstantData.mOriginalFileDownloadProgressMap.containsKey(DownloadKey);
        if (!isContains) {
            ConstantData.mOriginalFileDownloadProgressMap.put(DownloadKey, 0);
        }

        int percentageDownloaded = ConstantData.mOriginalFileDownloadProgressMap.get(DownloadKey);

        if (percentageDownloaded < ConstantData.PACK_PERCENTAGE) {

            // Below PACK_PERCENTAGE a tap toggles between start and pause. State 0 starts a
            // download after network and storage checks; state 1 cancels it. The state must
            // already be in the map, which setMyAdapter ensures, because get is unboxed.
            if (ConstantData.mCircularProgressFile.get(DownloadKey) == 0) {

                //If Internet is not present
                if (!NetworkStatus.getInstance().checkInternetConnection(VideoListActivity.this)) {
                    if (ConstantData.isVideoActivityForeGround) {
                        showNetWorkAlertDialog();
                    }
                    return;
                }

                // A true result here is treated as low storage: a space warning is shown while
                // visible, the initiated flag is cleared and no download starts.
                if (CheckAvailableMemory.getInstance().checkForStorageLocation(this)) {

                    int mAvailableSpaceInMB = (int) (CheckAvailableMemory.getInstance().getAvailableMemory() / (1024 * 1024));
                    if (ConstantData.isVideoActivityForeGround) {
                        AlertDialogFragment.getInstance().showNetWorkAlertDialog(VideoListActivity.this, "Download Space Warning",
                                "Your device space is low. Available space is " + mAvailableSpaceInMB + " MB");
                    }
                    ConstantData.isDownloadIntiated = false;
                    return;

                } else {
                    // Row visuals change only for real taps; chained downloads pass false and
                    // leave the shared holder as it is.
                    if (isClicked) {
                        mSingleTonHolder.mPlayBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_download_pause, null));
                        mSingleTonHolder.mCircularProgressBar.setVisibility(View.VISIBLE);
                        mSingleTonHolder.mPlayDownloadLyt.animate().scaleX(1.35f).scaleY(1.35f).start();
                        mSingleTonHolder.itemView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.downloading_color, null));
                    }
                    ConstantData.isVideoDownloadResumed = true;
                    // The state is set to 1 and the task is stored under the key before it runs,
                    // so a second tap finds it and takes the pause branch.
                    ConstantData.mCircularProgressFile.put(DownloadKey, 1);
                    ConstantData.mDownloadFileAsync.put(DownloadKey, new DownloadVideoFile());
                    ConstantData.mSingleTonHolder = mSingleTonHolder;

                    DownloadVideoFile mDownloadFileAsync = ConstantData.mDownloadFileAsync.get(DownloadKey);

                    mDownloadFileAsync.setFileDownloadListener(this);
                    mDownloadFileAsync.setViewHolder(mSingleTonHolder);
                    mDownloadFileAsync.setAdapterPos(adapterPos);
                    mDownloadFileAsync.setPackId(packID);
                    // The request URL joins the base URL, the entry's file path and the extension,
                    // e.g. base "B/", path "p" and ".mp4" give "B/p.mp4".
                    mDownloadFileAsync.setUrl(baseUrl + PropertyVo.getmInstance().getDetailsPropertyMap(packID).getmFileUrl() + fileExtension);
                    mDownloadFileAsync.setFileDir(fileDir);
                    mDownloadFileAsync.setFileType(fileExtension);
                    mDownloadFileAsync.setFileName(packID);
                    mDownloadFileAsync.setType(mHeaderTitle);
                    mDownloadFileAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            } else if (ConstantData.mCircularProgressFile.get(DownloadKey) == 1) {

                if (isClicked) {
                    mSingleTonHolder.mPlayBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_download, null));
                    mSingleTonHolder.mPlayDownloadLyt.animate().scaleX(1.0f).scaleY(1.0f).start();
                }
                // Pausing cancels and forgets the task, then returns the row to state 0, so the
                // next tap starts a fresh download task.
                if (ConstantData.mDownloadFileAsync.containsKey(DownloadKey)) {
                    ConstantData.mDownloadFileAsync.get(DownloadKey).cancel(true);
                    ConstantData.mDownloadFileAsync.remove(DownloadKey);
                }

                ConstantData.isVideoDownloadResumed = false;
                ConstantData.mCircularProgressFile.put(DownloadKey, 0);
                ConstantData.mCurrentlyDownLoadingFile = "";
            }


        } else if (percentageDownloaded >= ConstantData.PACK_PERCENTAGE) {

            // At or above PACK_PERCENTAGE the entry counts as downloaded. If the file exists, a
            // tap plays it in state 2; in state 0 it shows the downloading look and encrypts any
            // leftover temp file.
            if (FileManager.getInstance().IsVideoFileExist(VideoListActivity.this, packID)) {

                if (isClicked) {

                    if (ConstantData.mCircularProgressFile.get(DownloadKey) == 2) {
                        NavigationManager.getInstance().setVideoPlayerActivity(VideoListActivity.this, packID, isSelectedLangIsEnglish);
                    } else if (ConstantData.mCircularProgressFile.get(DownloadKey) == 0) {
                        mSingleTonHolder.mPlayBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_download_pause, null));
                        mSingleTonHolder.mCircularProgressBar.setVisibility(View.VISIBLE);
                        mSingleTonHolder.mPlayDownloadLyt.animate().scaleX(1.35f).scaleY(1.35f).start();
                        mSingleTonHolder.itemView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.downloading_color, null));
                        checkFilesInTempVideoFolder();
                    }

                }
            } else {
                // If the file is gone, the row's resume area is hidden and the stored last-played
                // entry and position for the current language are removed, so playback cannot
                // resume into a missing file.
                if (mSingleTonHolder.mResumeLayout.getVisibility() == View.VISIBLE) {

                    mSingleTonHolder.mResumeLayout.setVisibility(View.GONE);

                    if (isSelectedLangIsEnglish) {
                        if (PreferenceData.getInstance().IsKeyContains("lastplayedvideo_en")) {
                            PreferenceData.getInstance().removePrefsKey("lastplayedvideo_en");
                            PreferenceData.getInstance().removePrefsKey("lastplayedvideoduration_en");
                        }

                    } else {

                        if (PreferenceData.getInstance().IsKeyContains("lastplayedvideo")) {
                            PreferenceData.getInstance().removePrefsKey("lastplayedvideo");
                            PreferenceData.getInstance().removePrefsKey("lastplayedvideoduration");
                        }

                    }

                }
                checkDownloadedVideoIsExist(packID);
            }

        }

    }

    /**
     * Finds the first listed id that is not yet downloaded and enables it. In the foreground it
     * only redraws so the user can tap the row; in the background it starts that download itself
     * with isClicked false.
     */
    private void checkNextDownload(final VideoAdapter.ViewHolder singleTonHolder) {

        for (int i = 0; i < mVideoList.size(); i++) {
            if (!PropertyVo.getmInstance().getDownLoadedVideoList().contains(mVideoList.get(i))) {
                PropertyVo.getmInstance().getDetailsPropertyMap(mVideoList.get(i)).setBoolean(true);
                final int temp = i;
                GlobalThreadPool.invokeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantData.isVideoActivityForeGround) {
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            startDownload(singleTonHolder, temp, false);
                        }
                    }
                }, 10);
                // Returns after the first missing id, so at most one follow-up download is queued
                // per finished download.
                return;
            }
            // Downloaded ids before the first missing one are enabled as the loop passes them.
            // When every id is downloaded, the list is redrawn on each pass, because no missing id
            // ends the loop early.
            PropertyVo.getmInstance().getDetailsPropertyMap(mVideoList.get(i)).setBoolean(true);

            if (mVideoList.size() == PropertyVo.getmInstance().getDownLoadedVideoList().size()) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }

        }

    }
}
