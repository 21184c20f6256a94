/*
 * Holds app-wide catalogue state in one lazily created singleton: item properties keyed by group
 * position, two-way maps between file names and file ids, per-key detail lists, downloaded-item
 * lists, base URLs for audio and two video qualities, parsed plist data, and shared buttons and
 * progress wheels. Getters hand out the stored collections themselves and list setters keep the
 * caller's list, so edits on either side are shared. Lookups that find nothing return null. Media
 * paths come from adding an extension to a file id and asking FileManager for the full path.
 */
package com.selvirel.android.property;

import android.app.Activity;
import android.widget.Button;
import android.widget.ProgressBar;

import com.selvirel.android.manager.FileManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PropertyVo {

    /**
     * Global  variable  for getting  the  Tamil and English Files from the property values
     */
    public static PropertyVo mInstance;
    String mBaseAudioUrl;
    String mBaseVideoHighQualityUrl;
    String mBaseVideoMediumQualityUrl;
    /**
     * Keys are group positions as strings; LinkedHashMap keeps insertion order.
     */
    private LinkedHashMap<String, VideoAudioProperty> mPropertyMap = new LinkedHashMap();
    /**
     * Null until setTotalDetailsList is called.
     */
    private ArrayList<String> mTotalList;
    /**
     * Global value for keeping Downloaded item in the videoAdapter list
     */
    private ArrayList<String> mDownloadedVideoList = new ArrayList<>();
    private Button mAudioButton;
    private Button mVideoButton;
    private ProgressBar mAudioWheel;
    private ProgressBar mVideoWheel;
    private ArrayList<String> mAudioDownLoadedList = new ArrayList<>();
    /**
     * Separate from mDownloadedVideoList: addDownloadedVideoList and getDownLoadedVideoList use
     * this list, while addDownloadedList and getDownloadedList use the other.
     */
    private ArrayList<String> mVideoDownLoadedList = new ArrayList<>();
    /**
     * Maps file id to file name; putFileIdMap fills the reverse map, and each put updates only its
     * own map, so both directions need their own call.
     */
    private LinkedHashMap<String, String> mFileNameMap = new LinkedHashMap();
    private LinkedHashMap<String, String> mFileIdMap = new LinkedHashMap<>();
    private LinkedHashMap<String, ArrayList<VideoAudioProperty>> mAudioVideoDetailMap = new LinkedHashMap<>();
    /**
     * Stays null until setPlistData is called.
     */
    private LinkedHashMap<String, Object> mPlistData = null;

    public static synchronized PropertyVo getmInstance() {
        if (mInstance == null) {
            mInstance = new PropertyVo();
        }
        return mInstance;
    }

    public void setDetailsPropertyMap(String key, VideoAudioProperty value) {
        mPropertyMap.put(key, value);
    }

    public void putFileIdMap(String fileName, String fileId) {
        mFileIdMap.put(fileName, fileId);
    }

    public void putFileNameMap(String fileId, String fileName) {
        mFileNameMap.put(fileId, fileName);
    }

    public VideoAudioProperty getDetailsPropertyMap(String groupPosition) {
        VideoAudioProperty value = null;
        // A missing key gives null.
        if (mPropertyMap.containsKey(groupPosition)) {
            value = mPropertyMap.get(groupPosition);
        }
        return value;
    }

    public String getFileNameMap(String fileId) {
        return mFileNameMap.get(fileId);
    }

    public String getFileIdMap(String fileName) {
        return mFileIdMap.get(fileName);
    }

    public ArrayList<String> getTotalDetailsList() {
        return mTotalList;
    }

    public void setTotalDetailsList(ArrayList<String> totalDetailsList) {
        mTotalList = totalDetailsList;
    }

    public ArrayList<String> getDownloadedList() {
        return mDownloadedVideoList;
    }

    public void setAudioDownloadedList(ArrayList<String> downloadedList) {
        // Keeps the caller's list itself, so later addAudioDownloadedList calls also add to that
        // list.
        mAudioDownLoadedList = downloadedList;
    }

    /**
     * Only drops the static reference: the next getmInstance builds a fresh empty instance, while
     * code still holding the old one keeps using it.
     */
    public void clearInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public LinkedHashMap<String, Object> getPlistData() {
        return mPlistData;
    }

    public void setPlistData(LinkedHashMap<String, Object> plistData) {
        mPlistData = plistData;
    }

    public Button getAudioButton() {
        return mAudioButton;
    }

    public void setAudioButton(Button audioButton) {
        mAudioButton = audioButton;
    }

    public Button getVideoButton() {
        return mVideoButton;
    }

    public void setVideoButton(Button videoButton) {
        mVideoButton = videoButton;
    }

    public ProgressBar getAudioWheel() {
        return mAudioWheel;
    }

    public void setAudioWheel(ProgressBar audioWheel) {
        mAudioWheel = audioWheel;
    }

    public ProgressBar getVideoWheel() {
        return mVideoWheel;
    }

    public void setVideoWheel(ProgressBar videoWheel) {
        mVideoWheel = videoWheel;
    }

    public ArrayList<String> getDownLoadedAudioList() {
        return mAudioDownLoadedList;
    }

    public void setVideoDownLoadedList(ArrayList<String> videoDownLoadedList) {
        mVideoDownLoadedList = videoDownLoadedList;
    }

    public void addAudioDownloadedList(String flag) {
        mAudioDownLoadedList.add(flag);
    }

    public ArrayList<String> getDownLoadedVideoList() {
        return mVideoDownLoadedList;
    }

    public void addDownloadedList(String flag) {
        mDownloadedVideoList.add(flag);
    }

    public void addDownloadedVideoList(String flag) {
        mVideoDownLoadedList.add(flag);
    }

    public String getVideoPath(Activity activity, String fileId) {
        // Example: file id 42 resolves to the video folder plus /42.mp4; FileManager creates the
        // folder if it is missing.
        return FileManager.getInstance().getVideoFilePath(activity, fileId + ".mp4");

    }

    public String getAudioPath(Activity activity, String fileId) {
        return FileManager.getInstance().getAudioFilePath(activity, fileId + ".mp3");
    }

    public void setAudioBaseUrl(String baseAudioUrl) {
        mBaseAudioUrl = baseAudioUrl;
    }

    public String getBaseAudioUrl() {
        return mBaseAudioUrl;
    }

    public String getmBaseVideoHighQualityUrl() {
        return mBaseVideoHighQualityUrl;
    }

    public String getmBaseVideoMediumQualityUrl() {
        return mBaseVideoMediumQualityUrl;
    }

    public void setVideoHighQualityUrl(String baseVideoUrl) {
        mBaseVideoHighQualityUrl = baseVideoUrl;
    }

    public void setVideoMediumQualityUrl(String baseVideoUrl) {
        mBaseVideoMediumQualityUrl = baseVideoUrl;
    }

    public ArrayList<VideoAudioProperty> getmAudioVideoDetailMap(String key) {
        ArrayList<VideoAudioProperty> value = null;
        // Returns null for an unknown key; the list returned is the stored one, so changes to it
        // show up in later calls.
        if (mAudioVideoDetailMap.containsKey(key)) {
            value = mAudioVideoDetailMap.get(key);
        }
        return value;
    }

    public void setmAudioVideoDetailMap(String key, ArrayList<VideoAudioProperty> list) {
        mAudioVideoDetailMap.put(key, list);
    }

}
