/*
 * Callbacks for audio item downloads, mostly keyed by URL and list group id: a start request for
 * an AudioAdapter row, progress text for that row, completion with the DownloadAudioFile task,
 * cancellation, and a separate call for each failure kind (socket, missing file, unknown host,
 * SSL, timeout, low storage).
 */
package com.selvirel.android.listener;

import com.selvirel.android.adapter.AudioAdapter;
import com.selvirel.android.downloadasync.DownloadAudioFile;

/**
 * Click Listener and DownLoad Listeners
 */
public interface AudioDownloadListener {
    void onDownloadFinished(DownloadAudioFile downloadAudioFile, String url, AudioAdapter.ViewHolder holder, String flag, int groupId);

    void onCancel(String url, int groupId);

    void startDownload(AudioAdapter.ViewHolder holder, int groupId, boolean enableVideo);

    void OnUpdatingProgressBar(String url, String flag, AudioAdapter.ViewHolder vh, String progress, int groupId);

    void onSocketException(String url, int groupId, AudioAdapter.ViewHolder holder);

    void onFileNotFound(String url, int groupId);

    void unKnownHostException(String url, int groupId, AudioAdapter.ViewHolder holder);

    void onSSLException(String url, int groupId);

    void onConnectionTimeOut(String url, int groupId);

    /**
     * Unlike the other failures, this one passes the available storage figure instead of a group
     * id.
     */
    void onNoSpaceException(String url, long getAvailableStorage);
}
