/*
 * Fetches encrypted media base URLs from a POST endpoint, decrypts them, stores them, and then
 * notifies a listener with the raw response. loadBaseUrl builds a form-encoded StringRequest and
 * adds it to the application-wide request queue. On success, parseJson decrypts the audio URL and
 * two video URLs with a key built from the response. It writes them to PropertyVo and to
 * preferences, then calls the listener once for each view holder that was passed. The single
 * instance keeps only the latest listener in a field, so a new call replaces the listener that
 * earlier pending requests will report to.
 */
package com.selvirel.android.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvirel.android.adapter.AudioAdapter;
import com.selvirel.android.adapter.VideoAdapter;
import com.selvirel.android.application.AppController;
import com.selvirel.android.listener.VolleyCallBackListener;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.utilty.DecryptString;
import com.selvirel.android.utilty.Logger;
import com.selvirel.android.utilty.PreferenceData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyResponse {

    private VolleyCallBackListener mVolleyCallBackListener;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static VolleyResponse mInstance;

    /**
     * Chooses between the public endpoint and a local-network endpoint in loadBaseUrl; nothing in
     * this class changes it, so it stays true.
     */
    private boolean isProduction = true;

    public static VolleyResponse getInstance() {
        if (mInstance == null) {
            mInstance = new VolleyResponse();
        }
        return mInstance;
    }

    /**
     * Either holder may be null, and each non-null holder gets its own success callback, so both
     * fire if both are given; position and isFromHolder are passed back unchanged.
     */
    public void loadBaseUrl(VolleyCallBackListener volleyCallBackListener, final AudioAdapter.ViewHolder viewHolder,
                            final int position, final boolean isFromHolder, final VideoAdapter.ViewHolder videoViewHolder) {
        String strUrl;
        try {
            if (isProduction) {
                strUrl = "http://api.example/kalidharma/apirequest.php?";
            } else {
                strUrl = "http://192.168.2.224/kalidharma/apirequest.php?";
            }
            // Stored in the shared field rather than captured by the callbacks, so both callbacks
            // use whichever listener the most recent call set.
            mVolleyCallBackListener = volleyCallBackListener;
            StringRequest strRequet = new StringRequest(Request.Method.POST, strUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Parsing runs first so the stored URLs are already updated when
                                // listeners are called; parseJson catches its own failures, so the
                                // callbacks still fire after a bad payload.
                                parseJson(response);
                                if (viewHolder != null) {
                                    if (mVolleyCallBackListener != null) {
                                        mVolleyCallBackListener.onVolleyAudioSuccessResponse(response, viewHolder,
                                                position, isFromHolder);
                                    }
                                }
                                if (videoViewHolder != null) {
                                    if (mVolleyCallBackListener != null) {
                                        mVolleyCallBackListener.onVolleyVideoSuccessResponse(response, videoViewHolder,
                                                position, isFromHolder);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            // The listener receives no error details, only the fact that the
                            // request failed.
                            if (mVolleyCallBackListener != null) {
                                mVolleyCallBackListener.onVolleyErrorResponse();
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    // Body fields returned by getParams; Volley form-encodes them, which matches
                    // the Content-Type set in getHeaders.
                    params.put("reqId", "1");
                    params.put("type", "2");

                    return params;
                }

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };

            //set the timeout and retry policy for the request
            int socketTimeout = 3000; //3 seconds
            // Starts with a 3000 ms timeout and uses Volley's default retry count and backoff
            // multiplier, so each retry's timeout grows by the current timeout times the
            // multiplier.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strRequet.setRetryPolicy(policy);
            // The request runs asynchronously and this method returns at once; any exception while
            // building it is only printed.
            AppController.getInstance().addToRequestQueue(strRequet);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Does nothing unless status_code is 200, and a missing status_code reads as 0 and is skipped.
     * A missing information object throws, is caught and printed, and leaves earlier stored URLs
     * unchanged.
     */
    private void parseJson(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            int statusCode = jsonObject.optInt("status_code");
            if (statusCode == 200) {
                // The data field is not a URL here; it is the per-response part of the decryption
                // key.
                String textKey = jsonObject.optString("data");

                /***reading the encrypted urls from the response information object**/
                JSONObject informationObject = jsonObject.getJSONObject("information");
                informationObject.optString("version");
                String audioString = informationObject.optString("audio_url");
                String videoMediumQualityString = informationObject.optString("video_medium_quality");
                String videoHighQualityString = informationObject.optString("video_high_quality");

                /****Decrypting the media urls********/
                DecryptString objDecryptString = new DecryptString();
                // The key is the data value followed by a fixed suffix, and this one key decrypts
                // all three fields.
                objDecryptString.SetSecretKey(textKey + "SECRET_KEY_SUFFIX");
                // decrypt's bytes are turned into a String with the platform default charset.
                String mAudioString = new String(objDecryptString.decrypt(audioString));
                String mVideoMediumStr = new String(objDecryptString.decrypt(videoMediumQualityString));
                String mVideoHighStr = new String(objDecryptString.decrypt(videoHighQualityString));

                // Held in the PropertyVo instance and also written to preferences under separate
                // keys below.
                PropertyVo.getmInstance().setAudioBaseUrl(mAudioString);
                PropertyVo.getmInstance().setVideoHighQualityUrl(mVideoHighStr);
                PropertyVo.getmInstance().setVideoMediumQualityUrl(mVideoMediumStr);

                Logger.v("devtest", "mAudioString " + mAudioString);
                Logger.v("devtest", "mVideoHighStr " + mVideoHighStr);
                Logger.v("devtest", "mVideoMediumStr " + mVideoMediumStr);

                // The three key strings differ in prefix spelling, so any reader of these values
                // must use them exactly as written.
                PreferenceData.getInstance().setStringData("prefsmediumqualityurl",mVideoMediumStr);
                PreferenceData.getInstance().setStringData("presfvideohighurl",mVideoHighStr);
                PreferenceData.getInstance().setStringData("prefsaudiourl",mAudioString);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
