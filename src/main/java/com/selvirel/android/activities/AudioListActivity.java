/*
 * Lists the audio lectures of one language from the shared PropertyVo detail map, and drives their
 * download, encryption and playback from row taps. Each row's state lives in static ConstantData
 * maps keyed by file id plus "Audio": a 0/1/2 circular-progress state, a download percentage, and
 * the running DownloadAudioFile task, so the adapter, the task and this activity all read the same
 * values. A tap reaches startDownload, which fetches a base URL through VolleyResponse when none
 * is stored and otherwise goes on to initiateDownload, which starts, pauses, finishes or plays the
 * row depending on its state. DownloadAudioFile reports back through the AudioDownloadListener
 * callbacks, which update the maps, persist the downloaded-id list under "audio_list_key" and
 * redraw the list. An .mp3 left in the temp folder is encrypted into the audio directory by
 * EncryptAudioTempFile.
 */
package com.selvirel.android.activities;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.selvirel.android.downloadasync.DownloadAudioFile;
import com.selvirel.android.listener.AudioDownloadListener;
import com.selvirel.android.listener.VolleyCallBackListener;
import com.selvirel.android.manager.DesignManager;
import com.selvirel.android.manager.FileManager;
import com.selvirel.android.manager.NavigationManager;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.property.VideoAudioProperty;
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
 * ConstantData.isAudioActivityForeGround, set in onResume and cleared in onPause, gates most list
 * redraws and dialogs raised by the download callbacks, so callbacks that arrive after the screen
 * is hidden don't touch the UI.
 */
public class AudioListActivity extends AppCompatActivity implements View.OnClickListener, AudioDownloadListener, VolleyCallBackListener {

    /**
     * Rows of the selected language, filled by filterAudioId; the positions passed to
     * startDownload and to the download callbacks index into this list.
     */
    private ArrayList<VideoAudioProperty> mAudioList;
    private CustomTextView mTitleTxt,sizeCustomText;
    private LinearLayoutManager mLayoutManager;
    Drawable mPlayBtnDrawable, mDownloadDrawable;
    /**
     * Key (file id plus "Audio") of the last pack initiateDownload handled, including pause taps;
     * onBackPressed cancels and resets only this one.
     */
    private String CurrentDownloadPackNameId;
    String mHeaderTitle;
    /**
     * Computed in setTopHeaderParams and then used by setRecyclerViewParams and setBackBtnParams,
     * so that order in initialize must be kept.
     */
    int mTopHeaderHeight;
    private AudioAdapter mAdapter;

    public RecyclerView mRecyclerView = null;
    private String LOG = AudioListActivity.class.getSimpleName();

    /**
     * Read from the LANGUAGE extra; it picks the English or Tamil detail list, the size label and
     * the last-played preference keys.
     */
    private boolean isSelectedLangIsEnglish = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_audio_list);
        // Finishes before any setup when plist data is missing or the chosen language has no audio
        // detail list; getExtras() is read unguarded, so the launching intent must carry extras.
        if (PropertyVo.getmInstance().getPlistData() == null || PropertyVo.getmInstance().getmAudioVideoDetailMap(getIntent().getExtras().getBoolean("LANGUAGE", false) ? "EnglishFileDetailsAudio" : "TamilFileDetailsAudio") == null) {
            Logger.v("devtest", "onCreatecalled");
            finish();
            return;
        }
        // A base URL saved earlier overrides the one in PropertyVo, and startDownload treats this
        // key's presence as meaning no Volley request is needed.
        if (PreferenceData.getInstance().IsKeyContains("prefsaudiourl")) {
            PropertyVo.getmInstance().setAudioBaseUrl(PreferenceData.getInstance().getStringData("prefsaudiourl"));
        }
        Log.i("DownloadAudioFile ", " download 3 doInBackground url:: " + PropertyVo.getmInstance().getBaseAudioUrl());
        // initialize must run before setTextSizes, which uses the text views it looks up.
        initialize();
        setTextSizes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // When every row is already downloaded, both shared download flags are cleared.
        int size = checkDownloadAudioSize();
        if (size == mAudioList.size()) {
            ConstantData.isAudioDownLoadFinished = false;
            ConstantData.isAudioDownloadIntiated = false;
        }

        // Marked foreground before the redraw so callbacks arriving from now on redraw the list
        // and may show dialogs.
        ConstantData.isAudioActivityForeGround = true;
        if (mRecyclerView != null) {
            // Redraws rows so state changes made by callbacks while the screen was paused become
            // visible.
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Counts rows whose file id is in the downloaded list and returns 0 when either list is null;
     * for 5 rows with 3 of their ids downloaded it returns 3, and callers compare the result with
     * mAudioList.size() to detect that all are done.
     */
    private int checkDownloadAudioSize() {
        int count = 0;
        if ((PropertyVo.getmInstance().getDownLoadedAudioList() != null) && (mAudioList != null)) {
            for (VideoAudioProperty mAudioPackNames : mAudioList) {
                if (PropertyVo.getmInstance().getDownLoadedAudioList().contains(mAudioPackNames.getFileId())){
                    count++;
                }
            }
        }
        return count;
    }

    private void initialize() {
        mHeaderTitle = getIntent().getExtras().getString("TYPE");
        isSelectedLangIsEnglish = getIntent().getExtras().getBoolean("LANGUAGE", false);
        mTitleTxt = (CustomTextView) findViewById(R.id.id_video_title);
        mTitleTxt.setText("Kalidharma Undhiyar Lectures");
        mPlayBtnDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_play, null);
        mDownloadDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_download, null);
        mAudioList = new ArrayList<>();
        if (mAudioList.size() > 0) {
            mAudioList.clear();
        }
        // Reads the TYPE extra, which goes to the adapter and to each download as its type, then
        // builds the list before sizing the views that depend on it.
        filterAudioId();
        setTopHeaderParams();
        setRecyclerViewParams();
        setBackBtnParams();

    }

    private void filterAudioId() {
        String mSelectedLang = isSelectedLangIsEnglish ? "EnglishFileDetailsAudio" : "TamilFileDetailsAudio";
        // When the map has no list for the language, mAudioList stays empty.
        if(PropertyVo.getmInstance().getmAudioVideoDetailMap(mSelectedLang) != null) {
            mSelectedLang = !isSelectedLangIsEnglish ? "TamilFileDetailsAudio" : "EnglishFileDetailsAudio";
            // The map's list is copied, so mAudioList is a separate list holding the same row
            // objects.
            ArrayList<VideoAudioProperty> mTempAudioList = new ArrayList<>(PropertyVo.getmInstance().getmAudioVideoDetailMap(mSelectedLang));
            mAudioList.addAll(mTempAudioList);
        }

    }

    private void setTopHeaderParams() {
        // Header height is screen height / 9.6: a 1920 px height gives a 200 px header.
        mTopHeaderHeight = (int) (PreferenceData.getInstance().getData("height") / 9.6f);
        RelativeLayout topHeaderLyt = (RelativeLayout) findViewById(R.id.id_header_lyt);
        DesignManager.INSTANCE.initParams(topHeaderLyt, PreferenceData.getInstance().getData("width"), mTopHeaderHeight);
        topHeaderLyt.setBackgroundResource(R.color.home_background_color);
        sizeCustomText = (CustomTextView)findViewById(R.id.id_video_content_size);
        // The size label text depends on the language: English or Tamil audio label.
        String mLabelString = getString(isSelectedLangIsEnglish ? R.string.size_label_english_audio : R.string.size_label_tamil_audio);
        sizeCustomText.setText(mLabelString);
        sizeCustomText.setTypeface(ConstantData.roboto_black);
        int topPadding = (int) (mTopHeaderHeight * 0.25f);
        // With a 1080 px width and a 200 px header the label is 1026 px wide and 80 px high, with
        // 150 px passed as its offset and 50 px as its top padding.
        DesignManager.INSTANCE.initParams(sizeCustomText,(int) (PreferenceData.getInstance().getData("width") * 0.95f) ,
                (int)(mTopHeaderHeight * 0.4f), 0, (int)(mTopHeaderHeight*0.75f), topPadding);
    }

    private void setBackBtnParams() {
        Drawable mBackBtnDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back_arrow_active, null);
        RelativeLayout mlytBackBtn = (RelativeLayout) findViewById(R.id.id_back_btn_lyt);
        ImageButton mImgBackBtn = (ImageButton) findViewById(R.id.id_back_img_btn);
        mlytBackBtn.setOnClickListener(this);
        mImgBackBtn.setOnClickListener(this);
        // Arrow height is header / 3.2 and side padding is width / 25: a 200 px header and 1080 px
        // width give 62 px and 43 px.
        int mBackArrowHeight = (int) (mTopHeaderHeight / 3.2f);
        int mPadding = (int) (PreferenceData.getInstance().getData("width") / 25f);
        // Button width keeps the drawable's aspect ratio at the chosen height; the touch layout
        // adds the padding on both sides, i.e. width + 86 px in that example.
        DesignManager.INSTANCE.initParams(mImgBackBtn, (int) ((float) mBackArrowHeight / mBackBtnDrawable.getIntrinsicHeight() * mBackBtnDrawable.getIntrinsicWidth()), mBackArrowHeight, mPadding);
        DesignManager.INSTANCE.initParams(mlytBackBtn, (int) ((float) mBackArrowHeight / mBackBtnDrawable.getIntrinsicHeight() * mBackBtnDrawable.getIntrinsicWidth() + (mPadding * 2)));
    }

    private void setTextSizes() {
        int mWidth = PreferenceData.getInstance().getData("width");
        mTitleTxt.setTypeface(ConstantData.george_bold);
        // Sizes are in pixels relative to screen width: 1080 px gives a 45.36 px title and a 30.24
        // px size label.
        mTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mWidth * 0.042f));
        sizeCustomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mWidth * 0.028f));
    }

    private void setRecyclerViewParams() {
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Fills the screen below the header: a 1920 px height with a 200 px header leaves 1720 px
        // for the list, offset down by the header height.
        DesignManager.INSTANCE.initParams(mRecyclerView, PreferenceData.getInstance().getData("width"), PreferenceData.getInstance().getData("height") - mTopHeaderHeight, 0, mTopHeaderHeight);
        setMyAdapter();
    }


    private void checkFilesInTempAudioFolder() {
        String tempFileName = "";
        File mTargetFile = null;
        File mOriginalFile = null;
        String mOriginalFileName = "";
        File mFolder = FileManager.getInstance().getOriginalAudioTempDir(AudioListActivity.this);
        // Only the first name that list() returns is looked at, and only if it ends in .mp3;
        // File.list gives no order, so with several files any of them may be picked.
        String[] mArrayList = mFolder.list();
        if ((mArrayList != null) && (mArrayList.length > 0)) {
            tempFileName = mArrayList[0];
            if (tempFileName.endsWith(".mp3")) {
                // The temp file is the plain source; the target is the path getAudioFilePath gives
                // for the same name, which the encrypted copy overwrites.
                mTargetFile = new File(FileManager.getInstance().getOriginalAudioTempDir(AudioListActivity.this) + "/" + tempFileName);
                mOriginalFile = new File(FileManager.getInstance().getAudioFilePath(AudioListActivity.this, tempFileName));
                mOriginalFileName = tempFileName.replace(".mp3", "");

                StringBuilder mBuilder = new StringBuilder(mOriginalFileName);

                // The character at index 3 of the name without extension is parsed as a digit, and
                // a non-digit throws NumberFormatException here; the next name replaces the last
                // character with that digit plus one, so "aud2" gives "aud3".
                int mCategoryInt = Integer.parseInt(mBuilder.substring(3, 4));
                String mNextAudio = mBuilder.replace(mBuilder.length() - 1, mBuilder.length(), String.valueOf(mCategoryInt + 1)).toString();
                // No next audio when the incremented number exceeds the details count: with 4
                // entries and digit 4, 5 > 4 leaves mNextAudio empty.
                if ((mCategoryInt + 1) > PropertyVo.getmInstance().getTotalDetailsList().size()) {
                    mNextAudio = "";
                }
                // Runs on the AsyncTask thread pool, so it doesn't wait behind other AsyncTasks.
                new EncryptAudioTempFile(mTargetFile, mOriginalFile, mOriginalFileName, mNextAudio).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }


    private void setMyAdapter() {
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Progress states: 0 = not downloaded, 1 = downloading, 2 = downloaded
        if ((mAudioList != null) && (mAudioList.size() > 0)) {
            for (int i = 0; i < mAudioList.size(); i++) {
                // A key not yet in the shared map is seeded as 2 if its id is downloaded, else 0;
                // an existing key is only ever raised to 2 here, so a 1 left by a download still
                // running from an earlier visit stays 1.
                if (!ConstantData.mAudioCircularProgressFile.containsKey(mAudioList.get(i).getFileId() + "Audio")) {
                    ConstantData.mAudioCircularProgressFile.put(mAudioList.get(i).getFileId() + "Audio", 0);
                    if (PropertyVo.getmInstance().getDownLoadedAudioList().contains(mAudioList.get(i).getFileId())) {
                        ConstantData.mAudioCircularProgressFile.put(mAudioList.get(i).getFileId() + "Audio", 2);
                    } else {
                        ConstantData.mAudioCircularProgressFile.put(mAudioList.get(i).getFileId() + "Audio", 0);
                    }
                } else {
                    if(PropertyVo.getmInstance().getDownLoadedAudioList().contains(mAudioList.get(i).getFileId()))
                    ConstantData.mAudioCircularProgressFile.put(mAudioList.get(i).getFileId() + "Audio", 2);
                }
            }
        }
        mAdapter = new AudioAdapter(this, mAudioList, mHeaderTitle, this, isSelectedLangIsEnglish);
        mRecyclerView.setAdapter(mAdapter);
        // Fixed size tells RecyclerView that item changes don't change its own size.
        mRecyclerView.setHasFixedSize(true);
    }


    @Override
    public void onClick(View view) {
        // Both the back layout and its image button lead to onBackPressed, so the tracked download
        // is cancelled either way.
        switch (view.getId()) {
            case R.id.id_back_btn_lyt:
                onBackPressed();
                break;
            case R.id.id_back_img_btn:
                onBackPressed();
                break;

        }
    }


    private void showNetWorkAlertDialog() {
        // Shown from startDownload and initiateDownload when there is no connection.
        AlertDialogFragment.getInstance().showNetWorkAlertDialog(this, "No Internet", "Check your network connection");
    }


    /**
     * Called from initiateDownload when the stored percentage says the pack is complete but
     * IsAudioFileExist reports no file: it resets the pack to not downloaded in memory and
     * preferences, then recomputes each row's audio flag.
     */
    private void checkDownloadedAudioIsExist(final String mPackId) {
        ConstantData.mAudioCircularProgressFile.put(mPackId + "Audio", 0);
        ConstantData.mAudioOriginalFileDownloadProgressMap.put(mPackId + "Audio", 0);
        PreferenceData.getInstance().removePrefsKey(mPackId + "Audio");
        PropertyVo.getmInstance().getDownLoadedAudioList().remove(mPackId);
        for (int i = 0; i < mAudioList.size(); i++) {
            if (mAudioList.get(i).getFileId().equals(mPackId)) {
                // The reset pack keeps its flag enabled unless it is the first row, whose flag is
                // left unchanged.
                if (i > 0) {
                    PropertyVo.getmInstance().getDetailsPropertyMap(mAudioList.get(i).getFileId()).setAudioBoolean(true);
                }
            } else {
                // Other rows are enabled if downloaded or if they are the one currently
                // downloading, and disabled otherwise.
                if (PropertyVo.getmInstance().getDownLoadedAudioList().contains(mAudioList.get(i).getFileId()) || (mAudioList.get(i).getFileId() + "Audio").equals(ConstantData.mAudioCurrentlyDownLoadingFile)) {
                    PropertyVo.getmInstance().getDetailsPropertyMap(mAudioList.get(i).getFileId()).setAudioBoolean(true);
                } else {
                    PropertyVo.getmInstance().getDetailsPropertyMap(mAudioList.get(i).getFileId()).setAudioBoolean(false);
                }
            }
        }
        // The list is sorted and re-saved so the stored copy matches memory without the removed
        // id.
        Collections.sort(PropertyVo.getmInstance().getDownLoadedAudioList());
        PreferenceData.getInstance().removePrefsKey("audio_list_key");
        PreferenceData.getInstance().setStringData("audio_list_key", DataConvertor.getInstance().list2String(PropertyVo.getmInstance().getDownLoadedAudioList()));
        final String mDialogMsg = "Can't play this video " + mPackId;
        // The dialog and the redraw are posted through GlobalThreadPool with a 10 ms delay.
        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(mDialogMsg);
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 10L);
    }

    private void showDialog(String mMsg) {
        AlertDialogFragment.getInstance().showNetWorkAlertDialog(this, "Sorry", mMsg);
    }

    @Override
    public void startDownload(AudioAdapter.ViewHolder mViewHolder, int mPackPosition, boolean isFromHolder) {
        Logger.v(LOG, "startDownload:: isFromHolder " + isFromHolder + ", " + PreferenceData.getInstance().IsKeyContains("prefsaudiourl"));
        // Without a stored base URL the request goes through VolleyResponse with the holder,
        // position and isFromHolder passed along; onVolleyAudioSuccessResponse, when called with
        // them, resumes at startAudioDownload.
        if (!PreferenceData.getInstance().IsKeyContains("prefsaudiourl")) {
            if (NetworkStatus.getInstance().checkInternetConnection(this)) {
                VolleyResponse.getInstance().loadBaseUrl(this, mViewHolder, mPackPosition, isFromHolder, null);
            } else {
                // With no connection the alert appears only while this screen is in the
                // foreground.
                if (ConstantData.isAudioActivityForeGround) {
                    showNetWorkAlertDialog();
                }
            }
        } else {
            startAudioDownload(mViewHolder, mPackPosition, isFromHolder);
        }
    }

    private void startAudioDownload(AudioAdapter.ViewHolder mViewHolder, int mPackPosition, boolean isFromHolder) {
        Logger.v(LOG, "startDownload:: isFromHolder " + isFromHolder + ", position:: " + mPackPosition + ", " + PreferenceData.getInstance().IsKeyContains("prefsaudiourl"));
        // A negative position is ignored, since mAudioList.get would throw for it.
        if (mPackPosition < 0) {
            return;
        }
        // Audio downloads here use the "Audio" key suffix, the ".mp3" file type and the audio
        // directory from FileManager.
        initiateDownload("Audio", mAudioList.get(mPackPosition).getFileId(), mViewHolder, ".mp3", FileManager.getInstance().getAudioDirectory(this), mPackPosition, PropertyVo.getmInstance().getBaseAudioUrl(), isFromHolder);

    }

    private void initiateDownload(String mHeaderTitle, String mPackId, AudioAdapter.ViewHolder mAudioSingleTonHolder, String fileType, File fileDir, int resetPos, String mBaseUrl, boolean isFromHolder) {
        // File id "12" gives key "12Audio", the form every ConstantData map lookup in this class
        // uses.
        String packNameId = mPackId + mHeaderTitle;
        CurrentDownloadPackNameId = packNameId;
        if (!ConstantData.mAudioOriginalFileDownloadProgressMap.containsKey(packNameId)) {
            ConstantData.mAudioOriginalFileDownloadProgressMap.put(packNameId, 0);
        }
        // A pack never started gets percentage 0, so it takes the below-PACK_PERCENTAGE branch.
        int mResumePackPercentage = ConstantData.mAudioOriginalFileDownloadProgressMap.get(packNameId);

        if (mResumePackPercentage < ConstantData.PACK_PERCENTAGE) {
            // Unboxing the state relies on setMyAdapter having seeded this key; state 0 means
            // start the download, state 1 means pause it.
            if (ConstantData.mAudioCircularProgressFile.get(packNameId) == 0) {
                if (NetworkStatus.getInstance().checkInternetConnection(AudioListActivity.this)) {
                    // A true result from checkForStorageLocation takes the low-space branch and
                    // nothing starts; free space is shown in MB, e.g. 524288000 bytes / 1048576 =
                    // 500.
                    if (CheckAvailableMemory.getInstance().checkForStorageLocation(this)) {
                        int mAvailableSpace = (int) (CheckAvailableMemory.getInstance().getAvailableMemory() / 1048576);
                        if (ConstantData.isAudioActivityForeGround) {
                            AlertDialogFragment.getInstance().showNetWorkAlertDialog(this, "Download Space Warning", "Your device space is low. Available space is " + mAvailableSpace + " MB");
                        }
                        ConstantData.isAudioDownloadIntiated = false;
                    } else {
                        // The row switches to its downloading look before the task runs: pause
                        // icon, visible progress bar, enlarged button and download background
                        // color.
                        mAudioSingleTonHolder.mPlayBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_download_pause, null));
                        mAudioSingleTonHolder.mCircularProgressBar.setVisibility(View.VISIBLE);
                        mAudioSingleTonHolder.mPlayDownloadLyt.animate().scaleX(1.35f).scaleY(1.35f).start();
                        mAudioSingleTonHolder.itemView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.downloading_color, null));
                        Log.v(LOG, "AudioDownload initiateDownload2 mPackId " + mPackId+", HeaderTitle:: "+mHeaderTitle);
                        ConstantData.isAudioDownloadResumed = true;
                        ConstantData.mAudioCircularProgressFile.put(packNameId, 1);
                        // The task is registered under the key before it is configured, so the
                        // pause branch, onBackPressed and the error callbacks can find and cancel
                        // it.
                        ConstantData.mAudioDownloadFileAsync.put(packNameId, DownloadAudioFile.getInstance());
                        // The holder is kept in ConstantData so OnUpdatingProgressBar can keep
                        // drawing progress on it.
                        ConstantData.mAudioSingleTonHolder = mAudioSingleTonHolder;
                        DownloadAudioFile mDownload = ConstantData.mAudioDownloadFileAsync.get(packNameId);
                        mDownload.setFileDownloadListener(this);
                        mDownload.setViewHolder(mAudioSingleTonHolder);
                        mDownload.setAdapterPos(resetPos);
                        mDownload.setPackId(mPackId);
                        // Download URL is the base URL, then the pack's file URL, then ".mp3".
                        mDownload.setUrl(mBaseUrl + PropertyVo.getmInstance().getDetailsPropertyMap(mPackId).getmFileUrl() + fileType);
                        mDownload.setFileDir(fileDir);
                        mDownload.setFileType(fileType);
                        mDownload.setFileName(mPackId);
                        mDownload.setType(this.mHeaderTitle);
                        mDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    if (ConstantData.isAudioActivityForeGround) {
                        showNetWorkAlertDialog();
                    }
                }

            } else if (ConstantData.mAudioCircularProgressFile.get(packNameId) == 1) {
                // A tap on a running download pauses it: the button reverts only for a row tap,
                // the task is cancelled and removed, and the state goes back to 0 so the next tap
                // starts it again.
                Log.v(LOG, "AudioDownload initiateDownload2 packNameId:: " + packNameId + ", isFromHolder:: "+isFromHolder);
                if(isFromHolder) {
                    mAudioSingleTonHolder.mPlayBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_download, null));
                    mAudioSingleTonHolder.mPlayDownloadLyt.animate().scaleX(1f).scaleY(1f).start();
                }
                if (ConstantData.mAudioDownloadFileAsync.containsKey(packNameId)) {
                    ConstantData.mAudioDownloadFileAsync.get(packNameId).cancel(true);
                    ConstantData.mAudioDownloadFileAsync.remove(packNameId);
                }
                ConstantData.isAudioDownloadResumed = false;
                ConstantData.mAudioCircularProgressFile.put(packNameId, 0);
                ConstantData.mAudioCurrentlyDownLoadingFile = "";
            }
        } else if (mResumePackPercentage >= ConstantData.PACK_PERCENTAGE) {
            // Percentage says complete but no file is found: the resume banner is hidden and the
            // language's last-played keys are cleared before the pack is reset.
            if(!FileManager.getInstance().IsAudioFileExist(this, mPackId)){
                if(mAudioSingleTonHolder.mResumeLayout.getVisibility() == View.VISIBLE){
                    mAudioSingleTonHolder.mResumeLayout.setVisibility(View.GONE);
                    if(isSelectedLangIsEnglish) {
                        if (PreferenceData.getInstance().IsKeyContains("lastplayedaudio_en")) {
                            PreferenceData.getInstance().removePrefsKey("lastplayedaudio_en");
                            PreferenceData.getInstance().removePrefsKey("lastplayedaudiodurationkey_en");
                        }
                    } else {
                        if (PreferenceData.getInstance().IsKeyContains("lastplayedaudio")) {
                            PreferenceData.getInstance().removePrefsKey("lastplayedaudio");
                            PreferenceData.getInstance().removePrefsKey("lastplayedaudiodurationkey");
                        }
                    }
                }
                checkDownloadedAudioIsExist(mPackId);
            }else {
                // With the file present only row taps act: state 2 opens the player, any other
                // state shows the downloading look while any temp .mp3 is encrypted.
                if(isFromHolder) {
                    if (ConstantData.mAudioCircularProgressFile.get(packNameId) == 2) {
                        NavigationManager.getInstance().setAudioPlayerActivity(this, mPackId, isSelectedLangIsEnglish);
                    } else {
                        mAudioSingleTonHolder.mPlayBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_download_pause, null));
                        mAudioSingleTonHolder.mCircularProgressBar.setVisibility(View.VISIBLE);
                        mAudioSingleTonHolder.mPlayDownloadLyt.animate().scaleX(1.35f).scaleY(1.35f).start();
                        mAudioSingleTonHolder.itemView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.downloading_color, null));
                        checkFilesInTempAudioFolder();
                    }
                }
            }
        }
    }

    @Override
    public void OnUpdatingProgressBar(String progress, String mPackId, AudioAdapter.ViewHolder mAudioSingleTonHolder, String fileType, int curDownLoadingPos) {
        // Both this key and the row key below carry the same fileType suffix, so the comparison
        // checks whether the row at curDownLoadingPos still holds mPackId.
        String currentDownloadPackId = mPackId + fileType;
        // The first holder reported is kept when none is stored yet.
        if (ConstantData.mAudioSingleTonHolder == null) {
            ConstantData.mAudioSingleTonHolder = mAudioSingleTonHolder;
        }
        if ((mAudioList.get(curDownLoadingPos).getFileId() + fileType).equals(currentDownloadPackId)) {
            ConstantData.mAudioSingleTonHolder.mCircularProgressBar.setVisibility(View.VISIBLE);
            // The progress string is parsed as an int, so "42" sets 42 and a non-numeric string
            // throws NumberFormatException.
            ConstantData.mAudioSingleTonHolder.mCircularProgressBar.setProgress(Integer.parseInt(progress));
        } else {
            // When the position no longer matches this pack, the current-download key ends as this
            // pack in every branch, and the list is redrawn only in the foreground.
            if (ConstantData.mAudioCurrentlyDownLoadingFile.equals("")) {
                ConstantData.mAudioCurrentlyDownLoadingFile = currentDownloadPackId;
            }
            if (ConstantData.mAudioCurrentlyDownLoadingFile.equals(currentDownloadPackId)) {
                if (ConstantData.isAudioActivityForeGround)
                    mRecyclerView.getAdapter().notifyDataSetChanged();
            } else {
                ConstantData.mAudioCurrentlyDownLoadingFile = currentDownloadPackId;
                if (ConstantData.isAudioActivityForeGround)
                    mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDownloadFinished(final DownloadAudioFile downloadAudioFile, String mPackId, final AudioAdapter.ViewHolder mAudioSingleTonHolder, String fileType, int curDownLoadingPos) {
        // The finished task is cancelled and dropped from the map so later cancel paths and error
        // callbacks no longer find it.
        downloadAudioFile.cancel(true);
        mAudioSingleTonHolder.mPlayDownloadLyt.animate().scaleX(1f).scaleY(1f).start();
        mAudioSingleTonHolder.itemView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.list_background_color, null));
        if (ConstantData.mAudioDownloadFileAsync.containsKey(mPackId + fileType)) {
            ConstantData.mAudioDownloadFileAsync.get(mPackId + fileType).cancel(true);
            ConstantData.mAudioDownloadFileAsync.remove(mPackId + fileType);
        }
        // State 2 is what initiateDownload checks before opening the player on a row tap.
        ConstantData.mAudioCircularProgressFile.put(mPackId + fileType, 2);
        mAudioSingleTonHolder.mCircularProgressBar.setVisibility(View.GONE);
        mAudioSingleTonHolder.mPlayBtn.setBackground(mPlayBtnDrawable);
        // The id is added once, then the list is sorted and persisted under "audio_list_key".
        if (!PropertyVo.getmInstance().getDownLoadedAudioList().contains(mPackId)) {
            PropertyVo.getmInstance().addAudioDownloadedList(mPackId);
        }
        Collections.sort(PropertyVo.getmInstance().getDownLoadedAudioList());
        PreferenceData.getInstance().setStringData("audio_list_key", DataConvertor.getInstance().list2String(PropertyVo.getmInstance().getDownLoadedAudioList()));
        // checkNextDownload runs before the all-done check, so it may already queue the next row.
        checkNextDownload(mAudioSingleTonHolder);
        int size = checkDownloadAudioSize();
        if (size == mAudioList.size()) {
            ConstantData.isAudioDownLoadFinished = false;
        }
    }

    /**
     * Finds the first row not in the downloaded list, enables it, and after 10 ms either redraws
     * the list in the foreground or starts that row's download with isFromHolder false, reusing
     * the finished row's holder; downloads therefore chain on their own while the screen is
     * hidden.
     */
    private void checkNextDownload(final AudioAdapter.ViewHolder viewHolder) {
        if ((mAudioList != null) && (mAudioList.size() > 0)) {
            for (int i = 0; i < mAudioList.size(); i++) {
                if (PropertyVo.getmInstance().getDownLoadedAudioList().contains(mAudioList.get(i).getFileId())) {
                    PropertyVo.getmInstance().getDetailsPropertyMap(mAudioList.get(i).getFileId()).setAudioBoolean(true);
                    Log.v(LOG, "AudioDownload checkNextDownload 1");
                    // Downloaded rows are enabled, and the list redraws only when the downloaded
                    // list is exactly as long as mAudioList.
                    if (((mAudioList.size() == PropertyVo.getmInstance().getDownLoadedAudioList().size())) && (mRecyclerView.getAdapter() != null)) {
                        Log.v(LOG, "AudioDownload checkNextDownload 2");
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                    continue;
                }
                PropertyVo.getmInstance().getDetailsPropertyMap(mAudioList.get(i).getFileId()).setAudioBoolean(true);
                Log.v(LOG, "AudioDownload checkNextDownload else " + i);
                final int mTempNext = i;
                GlobalThreadPool.invokeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ConstantData.isAudioActivityForeGround && mRecyclerView.getAdapter() != null) {
                            Log.v(LOG, "AudioDownload checkNextDownload else " + mTempNext);
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            Log.v(LOG, "AudioDownload checkNextDownload else else startDownload " + mTempNext);
                            startDownload(viewHolder, mTempNext, false);
                        }

                    }
                }, 10L);
                // Only the first pending row is handled per finished download.
                return;
            }
        }
    }

    @Override
    public void onCancel(String mPackId, int curDownLoadingPos) {
        // Every registered task entry is dropped and its key set to 0, not only mPackId;
        // iter.remove lets entries be removed during iteration without
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, DownloadAudioFile>> iter = ConstantData.mAudioDownloadFileAsync.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DownloadAudioFile> mMap = iter.next();
            ConstantData.mAudioCircularProgressFile.put(mMap.getKey(), 0);
            iter.remove();
        }
        // Clearing the current-download key and the resumed flag leaves no row marked as in
        // progress.
        ConstantData.isAudioDownloadResumed = false;
        ConstantData.mAudioCurrentlyDownLoadingFile = "";
        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Redraw is posted after 10 ms and skipped when the screen is hidden.
                if (ConstantData.isAudioActivityForeGround)
                    mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 10L);
    }

    @Override
    public void onConnectionTimeOut(String mPackId, int curDownLoadingPos) {
        // Handled like onCancel: all registered downloads return to state 0 and leave the map.
        Iterator<Map.Entry<String, DownloadAudioFile>> iter = ConstantData.mAudioDownloadFileAsync.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DownloadAudioFile> mMap = iter.next();
            ConstantData.mAudioCircularProgressFile.put(mMap.getKey(), 0);
            iter.remove();
        }
        ConstantData.isAudioDownloadResumed = false;
        ConstantData.mAudioCurrentlyDownLoadingFile = "";
        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConstantData.isAudioActivityForeGround)
                    mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 10L);
    }

    @Override
    public void onFileNotFound(String mPackId, final int pos) {
        // Here mPackId is used directly as the map key, so it already carries the "Audio" suffix,
        // and its entry must exist because get is dereferenced.
        ConstantData.mAudioDownloadFileAsync.get(mPackId).cancel(true);
        ConstantData.mAudioDownloadFileAsync.remove(mPackId);
        // Only this pack is reset, unlike the other failure callbacks, which reset every
        // registered task.
        ConstantData.mAudioCircularProgressFile.put(mPackId, 0);
        ConstantData.mAudioCurrentlyDownLoadingFile = "";
        ConstantData.isAudioDownloadResumed = false;
        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConstantData.isAudioActivityForeGround)
                    mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 10L);

    }

    private void mShowDialog(int mAvailableSpace) {
        // Same wording as the low-space warning in initiateDownload.
        AlertDialogFragment.getInstance().showNetWorkAlertDialog(this, "Download Space Warning", "Your device space is low. Available space is " + mAvailableSpace + " MB");
    }

    @Override
    public void onNoSpaceException(final String mPackId, final long availableSpaceInLong) {
        // Resets every registered task the same way as onCancel.
        Iterator<Map.Entry<String, DownloadAudioFile>> iter = ConstantData.mAudioDownloadFileAsync.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DownloadAudioFile> mMap = iter.next();
            ConstantData.mAudioCircularProgressFile.put(mMap.getKey(), 0);
            iter.remove();
        }
        ConstantData.isAudioDownloadResumed = false;
        ConstantData.mAudioCurrentlyDownLoadingFile = "";
        // Unlike the other failures, it also clears the finished and initiated flags.
        ConstantData.isAudioDownLoadFinished = false;
        ConstantData.isAudioDownloadIntiated = false;

        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bytes to whole MB, e.g. 104857600 / 1048576 = 100.
                int mAvailableSpace = (int) (availableSpaceInLong / 1048576);
                if (ConstantData.isAudioActivityForeGround) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    mShowDialog(mAvailableSpace);
                }
            }
        }, 10L);
    }

    @Override
    public void onSSLException(String mPackId, int curDownLoadingPos) {
        // Handled like onCancel, with no dialog.
        Iterator<Map.Entry<String, DownloadAudioFile>> iter = ConstantData.mAudioDownloadFileAsync.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DownloadAudioFile> mMap = iter.next();
            ConstantData.mAudioCircularProgressFile.put(mMap.getKey(), 0);
            iter.remove();
        }
        ConstantData.isAudioDownloadResumed = false;
        ConstantData.mAudioCurrentlyDownLoadingFile = "";
        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConstantData.isAudioActivityForeGround)
                    mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 10L);
    }

    @Override
    public void onSocketException(String mPackId, int curDownLoadingPos, final AudioAdapter.ViewHolder viewHolder) {
        // Resets every task like onCancel but leaves isAudioDownloadResumed unchanged, and shows a
        // timeout dialog when foreground.
        Iterator<Map.Entry<String, DownloadAudioFile>> iter = ConstantData.mAudioDownloadFileAsync.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DownloadAudioFile> mMap = iter.next();
            ConstantData.mAudioCircularProgressFile.put(mMap.getKey(), 0);
            iter.remove();
        }
        ConstantData.mAudioCurrentlyDownLoadingFile = "";
        GlobalThreadPool.invokeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ConstantData.isAudioActivityForeGround) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    AlertDialogFragment.getInstance().showNetWorkAlertDialog(AudioListActivity.this, "NetWork Error", "Request timed out");
                }
            }
        }, 10L);
    }

    @Override
    public void unKnownHostException(String packCurrentlyDownLoadingFileId, int adapterPos, AudioAdapter.ViewHolder viewHolder) {
        // After resetting every task, the base URL is requested again for the same position with
        // isFromHolder false.
        Iterator<Map.Entry<String, DownloadAudioFile>> iter = ConstantData.mAudioDownloadFileAsync.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DownloadAudioFile> mMap = iter.next();
            ConstantData.mAudioCircularProgressFile.put(mMap.getKey(), 0);
            iter.remove();
        }
        ConstantData.mAudioCurrentlyDownLoadingFile = "";
        VolleyResponse.getInstance().loadBaseUrl(this, viewHolder, adapterPos, false, null);

    }

    private void backPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the flag cleared, callbacks skip redraws and dialogs, and checkNextDownload starts
        // the next download itself.
        ConstantData.isAudioActivityForeGround = false;
    }

    @Override
    public void onBackPressed() {
        // Only the download recorded in CurrentDownloadPackNameId is cancelled and set back to 0;
        // other map entries stay as they are.
        if (ConstantData.mAudioDownloadFileAsync.containsKey(CurrentDownloadPackNameId)) {
            ConstantData.mAudioDownloadFileAsync.get(CurrentDownloadPackNameId).cancel(true);
            ConstantData.mAudioDownloadFileAsync.remove(CurrentDownloadPackNameId);
        }
        ConstantData.isAudioDownloadResumed = false;
        ConstantData.mAudioCircularProgressFile.put(CurrentDownloadPackNameId, 0);
        ConstantData.mAudioCurrentlyDownLoadingFile = "";
        CurrentDownloadPackNameId = "";
        backPressed();
    }

    /**
     * Video responses need no handling on this audio screen.
     */
    @Override
    public void onVolleyVideoSuccessResponse(String response, VideoAdapter.ViewHolder mVideoSingleTonHolder, int position, boolean isFromHolder) {

    }

    @Override
    public void onVolleyAudioSuccessResponse(String response, AudioAdapter.ViewHolder mViewHolder, int position, boolean isFromHolder) {
        // Continues the download that startDownload deferred while the base URL was fetched.
        startAudioDownload(mViewHolder, position, isFromHolder);
    }

    @Override
    public void onVolleyErrorResponse() {
        // Redraws the list and shows the timeout dialog only when foreground.
        if (ConstantData.isAudioActivityForeGround) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
            AlertDialogFragment.getInstance().showNetWorkAlertDialog(this, "NetWork Error", "Request Time out");
        }
    }


    /**
     * Encrypts one temp .mp3 into its final path off the UI thread, then on the UI thread marks
     * the pack downloaded, complete and playable, and enables the next pack if one was named.
     */
    public class EncryptAudioTempFile extends AsyncTask<String, String, String> {
        private File mTargetFile, mOriginalFile;
        private boolean isEncrypted;
        private String mOriginalName, mNextAudio;


        public EncryptAudioTempFile(File targetFile, File mOriginalFile, String mOriginalFileName, String mNextAudio) {
            mTargetFile = targetFile;
            this.mOriginalFile = mOriginalFile;
            mOriginalName = mOriginalFileName;
            this.mNextAudio = mNextAudio;
        }

        @Override
        protected String doInBackground(String... params) {
            fileEncrypt(mTargetFile);
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Flags are cleared before encryption; onPostExecute sets them true again only when a
            // next audio exists.
            ConstantData.isAudioDownLoadFinished = false;
            ConstantData.isAudioDownloadIntiated = false;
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
            // An empty mNextAudio, set when the incremented number passed the details count, skips
            // enabling a next pack.
            if ((!mNextAudio.equals("")) && (!mNextAudio.isEmpty()) && (!TextUtils.isEmpty(mNextAudio))) {
                PropertyVo.getmInstance().getDetailsPropertyMap(mNextAudio).setAudioBoolean(true);
                ConstantData.isAudioDownLoadFinished = true;
                ConstantData.isAudioDownloadIntiated = true;
            }
            // Percentage is set to PACK_PERCENTAGE in memory and saved in preferences under the
            // same key, so initiateDownload takes its complete branch for this pack.
            ConstantData.mAudioOriginalFileDownloadProgressMap.put(mOriginalName + "Audio", ConstantData.PACK_PERCENTAGE);
            PreferenceData.getInstance().setData(mOriginalName + "Audio", ConstantData.PACK_PERCENTAGE);
            if (!PropertyVo.getmInstance().getDownLoadedAudioList().contains(mOriginalName)) {
                PropertyVo.getmInstance().addAudioDownloadedList(mOriginalName);
            }
            // State 2 plus the saved downloaded list let the next row tap open the player.
            ConstantData.mAudioCircularProgressFile.put(mOriginalName + "Audio", 2);
            PreferenceData.getInstance().setStringData("audio_list_key", DataConvertor.getInstance().list2String(PropertyVo.getmInstance().getDownLoadedAudioList()));
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            cancel(true);
        }


        private void fileEncrypt(File targetFile) {
            try {
                int numRead = 0;
                // Copies in chunks of 50 * 1024 = 51200 bytes.
                byte[] mBuffer = new byte[50 * 1024];
                // CTR mode with no padding makes the encrypted file exactly as long as the plain
                // one.
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"), new IvParameterSpec("0123456789abcdef".getBytes()));
                InputStream fileInputStream = new FileInputStream(targetFile);
                // Output goes to mOriginalFile through the cipher stream, replacing any file
                // already at that path.
                OutputStream fileOutputStream = new CipherOutputStream(new FileOutputStream(mOriginalFile), cipher);
                while ((numRead = fileInputStream.read(mBuffer)) != -1) {
                    fileOutputStream.write(mBuffer, 0, numRead);
                }
                // Closing the cipher stream finishes the cipher and closes the file; the temp file
                // is deleted and isEncrypted set only after both closes succeed.
                fileOutputStream.close();
                fileInputStream.close();
                targetFile.delete();
                isEncrypted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
