/*
 * Same download callbacks as the audio listener, but for video rows: each call, mostly keyed by
 * URL and group id, targets a VideoAdapter view holder, and completion hands back the
 * DownloadVideoFile task; low storage reports the available storage rather than a group id.
 */
package com.selvirel.android.listener;

import com.selvirel.android.adapter.VideoAdapter;
import com.selvirel.android.downloadasync.DownloadVideoFile;

/**
 * Click Listener and DownLoad Listeners
 */
public interface FilesDownloadListener {
    void onDownloadFinished(DownloadVideoFile downloadFile, String url, VideoAdapter.ViewHolder holder, String flag, int groupId);

    void onCancel(String url, int groupId);

    void startDownload(VideoAdapter.ViewHolder holder, int groupId, boolean enableVideo);

    void OnUpdatingProgressBar(String url, String flag, VideoAdapter.ViewHolder vh, String progress, int groupId);

    void onSocketException(String url, int groupId, VideoAdapter.ViewHolder holder);

    void onFileNotFound(String url, int groupId);

    void unKnownHostException(String url, int groupId, VideoAdapter.ViewHolder holder);

    void onSSLException(String url, int groupId);

    void onConnectionTimeOut(String url, int groupId);

    void onNoSpaceException(String url, long getAvailableStorage);
}
