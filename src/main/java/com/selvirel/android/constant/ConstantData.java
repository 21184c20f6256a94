package com.selvirel.android.constant;

import android.graphics.Typeface;
import android.os.Handler;

import com.selvirel.android.adapter.AudioAdapter;
import com.selvirel.android.adapter.VideoAdapter;
import com.selvirel.android.downloadasync.DownloadAudioFile;
import com.selvirel.android.downloadasync.DownloadVideoFile;
import com.selvirel.android.property.VideoAudioProperty;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State shared by the screens, the downloads and the playback service. Download maps are keyed by
 * file id + "Video" or file id + "Audio".
 */
public class ConstantData {

    /**
     * Progress of a finished download, in percent.
     */
    public static final int PACK_PERCENTAGE = 100;

    // Video downloads: circle state 0 not downloaded, 1 downloading, 2 downloaded
    public static HashMap<String, Integer> mCircularProgressFile = new HashMap<>();
    public static HashMap<String, Integer> mOriginalFileDownloadProgressMap = new HashMap<>();
    public static HashMap<String, DownloadVideoFile> mDownloadFileAsync = new HashMap<>();
    public static HashMap<Integer, VideoAdapter.ViewHolder> mViewHolderMap = new HashMap<>();
    public static VideoAdapter.ViewHolder mSingleTonHolder;
    public static String mCurrentlyDownLoadingFile = "";

    // Audio downloads, same states
    public static HashMap<String, Integer> mAudioCircularProgressFile = new HashMap<>();
    public static HashMap<String, Integer> mAudioOriginalFileDownloadProgressMap = new HashMap<>();
    public static HashMap<String, DownloadAudioFile> mAudioDownloadFileAsync = new HashMap<>();
    public static HashMap<Integer, AudioAdapter.ViewHolder> mAudioViewHolderMap = new HashMap<>();
    public static AudioAdapter.ViewHolder mAudioSingleTonHolder;
    public static String mAudioCurrentlyDownLoadingFile = "";

    public static boolean isAudioActivityForeGround = false;
    public static boolean isVideoActivityForeGround = false;
    public static boolean isAudioDownloadIntiated = false;
    public static boolean isAudioDownLoadFinished = false;
    public static boolean isAudioDownloadResumed = false;
    public static boolean isDownloadIntiated = false;
    public static boolean isDownLoadFinished = false;
    public static boolean isVideoDownloadResumed = false;
    public static boolean isDownloadVideoEncryption = false;
    public static boolean first_call = false;
    public static boolean isFirstTime = false;
    public static boolean isSongPaused = false;

    // The playing audio list and the index of the playing lecture, read by the notification
    public static int SONG_NUMBER = 0;
    public static ArrayList<VideoAudioProperty> mAudioItemsList = new ArrayList<>();
    public static Handler SONG_CHANGE_HANDLER;
    public static Handler PLAY_PAUSE_HANDLER;

    public static Typeface george;
    public static Typeface george_bold;
    public static Typeface george_italic;
    public static Typeface george_bold_italic;
    public static Typeface roboto_black;
}
