/*
 * Starts the app's screens from a shared singleton, packing each screen's input into Intent
 * extras. Splash and home transitions finish the calling activity after starting the new one,
 * while the list, player and about screens open on top of the caller. List screens receive a TYPE
 * label and a LANGUAGE boolean; player screens receive the media path under intentkey plus
 * LANGUAGE.
 */
package com.selvirel.android.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selvirel.android.activities.AboutActivity;
import com.selvirel.android.activities.AudioListActivity;
import com.selvirel.android.activities.ExoPlayerActivity;
import com.selvirel.android.activities.ExoPlayerAudioActivity;
import com.selvirel.android.activities.HomeActivity;
import com.selvirel.android.activities.SplashScreenActivity;
import com.selvirel.android.activities.VideoListActivity;

public class NavigationManager {
    private static NavigationManager mInstance = null;

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized NavigationManager getInstance() {
        if (mInstance == null) {
            mInstance = new NavigationManager();
        }
        return mInstance;
    }

    public synchronized void setSplashActivity(Activity activity) {
        Intent intentSplash = new Intent(activity, SplashScreenActivity.class);
        activity.startActivity(intentSplash);
        // Finishing after startActivity removes the caller, so back navigation does not return to
        // it.
        activity.finish();
    }


    public synchronized void setHomeActivity(Activity activity) {
        Intent intentHome = new Intent(activity, HomeActivity.class);
        activity.startActivity(intentHome);
        activity.finish();
    }

    public synchronized void setAudioListActivity(Activity activity, boolean english) {

        Intent intentAudio = new Intent(activity, AudioListActivity.class);
        intentAudio.putExtra("TYPE", "Audio");
        // The english flag travels as the LANGUAGE extra; the receiving screen must read it with
        // the same key.
        intentAudio.putExtra("LANGUAGE", english);
        activity.startActivity(intentAudio);
    }

    public synchronized void setAudioPlayerActivity(Activity activity, String filePathName, boolean english) {
        Intent intentAudioPlayerActivity = new Intent(activity, ExoPlayerAudioActivity.class);
        // The key intentkey must match what the player screen reads to find the file path.
        intentAudioPlayerActivity.putExtra("intentkey", filePathName);
        intentAudioPlayerActivity.putExtra("LANGUAGE", english);
        activity.startActivity(intentAudioPlayerActivity);
    }

    public synchronized void setVideoPlayerActivity(Activity activity, String filePathName, boolean english) {
        Intent intentVideoPlayerActivity = new Intent(activity, ExoPlayerActivity.class);
        intentVideoPlayerActivity.putExtra("intentkey", filePathName);
        intentVideoPlayerActivity.putExtra("LANGUAGE", english);
        activity.startActivity(intentVideoPlayerActivity);

    }

    public synchronized void setVideoListActivity(Activity activity, boolean english) {
        Intent intentVideo = new Intent(activity, VideoListActivity.class);
        intentVideo.putExtra("TYPE", "Video");
        intentVideo.putExtra("LANGUAGE", english);
        activity.startActivity(intentVideo);
    }

    /**
     * Unlike the other methods it takes a Context and sends no extras.
     */
    public synchronized void setAboutActivity(Context context) {
        Intent intentAbout = new Intent(context, AboutActivity.class);
        context.startActivity(intentAbout);
    }
}
