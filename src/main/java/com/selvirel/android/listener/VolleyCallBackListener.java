/*
 * Reports the outcome of Volley requests: audio and video successes carry a tag, the list row's
 * view holder, the group position and a video flag, while errors carry no details.
 */
package com.selvirel.android.listener;

import com.selvirel.android.adapter.AudioAdapter;
import com.selvirel.android.adapter.VideoAdapter;

/**
 * Volley Response Listeners for getting success and ErrorResponse
 */
public interface VolleyCallBackListener {

    void onVolleyAudioSuccessResponse(String tag, AudioAdapter.ViewHolder vh, int groupPosition, boolean enableVideo);

    void onVolleyVideoSuccessResponse(String tag, VideoAdapter.ViewHolder vh, int groupPosition, boolean enableVideo);

    void onVolleyErrorResponse();
}
