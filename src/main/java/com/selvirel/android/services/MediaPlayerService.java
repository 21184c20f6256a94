package com.selvirel.android.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.selvirel.android.R;
import com.selvirel.android.controls.Controls;

/**
 * The playback service started from API 21 on. SongService shows the notification and holds the
 * handlers; this adds clearNotifcation, which takes the notification away, and takes the
 * notification's Play, Pause and Close itself, so the notification follows them.
 */
public class MediaPlayerService extends SongService {

    private static MediaPlayerService mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (NOTIFY_DELETE.equals(action)) {
            Controls.pauseControl(this);
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (NOTIFY_PLAY.equals(action)) {
            Controls.playControl(this);
        } else if (NOTIFY_PAUSE.equals(action)) {
            Controls.pauseControl(this);
        }
        // Builds the notification again, with Play while paused and Pause while playing
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Previous and Next stay with NotificationBroadcast; Play, Pause and Close come here.
     */
    @Override
    public void setListeners(RemoteViews view) {
        super.setListeners(view);
        view.setOnClickPendingIntent(R.id.btnPlay, command(NOTIFY_PLAY));
        view.setOnClickPendingIntent(R.id.btnPause, command(NOTIFY_PAUSE));
        view.setOnClickPendingIntent(R.id.btnDelete, command(NOTIFY_DELETE));
    }

    private PendingIntent command(String action) {
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class).setAction(action);
        return PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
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
