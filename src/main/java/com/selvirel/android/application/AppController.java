/*
 * This Application subclass stores itself as the static instance when created. It loads the five
 * typefaces from assets into ConstantData for the screens to use. It builds one Volley request
 * queue on first use and shares it. It also places a phone state listener in
 * PhoneStateBroadcastReceiver's static field.
 */
package com.selvirel.android.application;

import android.app.Application;
import android.graphics.Typeface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.receiver.PhoneStateBroadcastReceiver;
import com.selvirel.android.utilty.CustomPhoneStateListener;

public class AppController extends Application {

    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    public static synchronized AppController getInstance() {
        // This is null until onCreate has run, and PreferenceData reaches preferences through it.
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the fonts load, so it is ready for any code that runs during
        // startup.
        mInstance = this;
        // createFromAsset throws when a font file is missing from assets, which stops the app from
        // starting.
        ConstantData.george = Typeface.createFromAsset(getAssets(), "fonts/georgia.ttf");
        ConstantData.george_bold = Typeface.createFromAsset(getAssets(), "fonts/georgia_bold.ttf");
        ConstantData.george_italic = Typeface.createFromAsset(getAssets(), "fonts/georgia_italic.ttf");
        ConstantData.george_bold_italic = Typeface.createFromAsset(getAssets(), "fonts/georgia_bold_italic.ttf");
        ConstantData.roboto_black = Typeface.createFromAsset(getAssets(), "fonts/roboto_black.ttf");
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is created at the first request and reused for every later one.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(request);
    }

    /**
     * The call states reach the listener once PhoneStateBroadcastReceiver gets PHONE_STATE.
     */
    public void RegisterPhoneReceiverListener(CustomPhoneStateListener listener) {
        PhoneStateBroadcastReceiver.customPhoneStateListener = listener;
    }
}
