package com.selvirel.android.services;

/**
 * The playback service started from API 21 on. SongService shows the notification and holds the
 * handlers; this adds clearNotifcation, which takes the notification away.
 */
public class MediaPlayerService extends SongService {

    private static MediaPlayerService mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }

    public static void clearNotifcation() {
        if (mInstance != null) {
            mInstance.stopForeground(true);
        }
    }
}
