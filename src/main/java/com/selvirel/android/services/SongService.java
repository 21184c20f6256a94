/*
 * A foreground service that keeps a media notification and, where supported, a lock-screen
 * RemoteControlClient in step with playback. onStartCommand registers the remote client, posts the
 * notification, and places two Handlers in ConstantData. Other code sends messages to these
 * Handlers when the song changes or playback toggles. Each message rebuilds the notification from
 * ConstantData.mAudioItemsList, SONG_NUMBER and isSongPaused. The notification's buttons fire
 * NOTIFY_* broadcasts, which NotificationBroadcast turns into player controls. onDestroy
 * unregisters the remote client and the media-button receiver.
 */
package com.selvirel.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.selvirel.android.R;
import com.selvirel.android.activities.ExoPlayerAudioActivity;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.receiver.NotificationBroadcast;
import com.selvirel.android.utilty.UtilsFunction;

public class SongService extends Service {

    /**
     * Both flags are filled once in onCreate from UtilsFunction. Every later RemoteControlClient
     * or bigContentView access is guarded by one of them.
     */
    private static boolean currentVersionSupportLockScreenControls = false;
    private static boolean currentVersionSupportBigNotification = false;

    String LOG_CLASS = "SongService";

    /**
     * The same id is passed to every startForeground call, so each rebuild replaces the shown
     * notification instead of adding another.
     */
    int NOTIFICATION_ID = 1111;

    private ComponentName remoteComponentName;
    private RemoteControlClient remoteControlClient;

    /**
     * NotificationBroadcast compares incoming actions against these constants, so renaming one
     * here changes both sides together.
     */
    public static final String NOTIFY_PREVIOUS = "com.selvirel.android.previous";
    public static final String NOTIFY_DELETE = "com.selvirel.android.delete";
    public static final String NOTIFY_PAUSE = "com.selvirel.android.pause";
    public static final String NOTIFY_PLAY = "com.selvirel.android.play";
    public static final String NOTIFY_NEXT = "com.selvirel.android.next";
    /**
     * This channel id is used both to create the channel and to build the notification, which ties
     * the notification to this channel on Android O and later.
     */
    public static final String CHANNEL_ID = "selvirelChannel";
    AudioManager audioManager;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported. The service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        currentVersionSupportBigNotification = UtilsFunction.currentVersionSupportBigNotification();
        currentVersionSupportLockScreenControls = UtilsFunction.currentVersionSupportLockScreenControls();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // When lock-screen controls are unsupported, remoteControlClient stays null. The
            // play/pause handler checks the same flag before touching it.
            if (currentVersionSupportLockScreenControls) {
                RegisterRemoteClient();
            }
            newNotification();

            // Both handlers are created again on every start command, replacing the previous ones
            // in ConstantData. They use the looper of the thread running onStartCommand.
            ConstantData.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    newNotification();
                    // Returning false lets the Handler's own handleMessage run after the callback.
                    return false;
                }
            });

            ConstantData.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // message.obj must be a non-null String. It is matched case-insensitively
                    // against the localized play and pause strings. Any other text only refreshes
                    // the notification.
                    String PlayPause = (String) message.obj;
                    if (PlayPause.equalsIgnoreCase(getResources().getString(R.string.play))) {
                        if (currentVersionSupportLockScreenControls) {
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                        }
                    } else if (PlayPause.equalsIgnoreCase(getResources().getString(R.string.pause))) {
                        if (currentVersionSupportLockScreenControls) {
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                        }
                    }
                    newNotification();
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to restart the service after it is killed. The intent is
        // never read here, so a null restart intent changes nothing on this path.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26. On older versions the channel id passed to
        // the builder is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            // This runs on every rebuild. Creating a channel with an existing id does not add a
            // second channel.
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private void newNotification() {
        // These placeholder texts are shown only while the audio list is empty.
        String songName = "Day 1";
        String albumName = " Jane Doe";
        // When the list is non-empty, SONG_NUMBER must be a valid index, or get() throws.
        if (ConstantData.mAudioItemsList.size() > 0) {
            songName = ConstantData.mAudioItemsList.get(ConstantData.SONG_NUMBER).getmName();
            albumName = ConstantData.mAudioItemsList.get(ConstantData.SONG_NUMBER).getmRenderedBy();
        }
        RemoteViews simpleContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        RemoteViews expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);

        createNotificationChannel();

        Intent intent = new Intent(getApplicationContext(), ExoPlayerAudioActivity.class);
        intent.setAction("action_stop");
        // The request code comes from the current time cast to int, so each rebuild usually
        // creates a distinct PendingIntent.
        PendingIntent notifyIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), intent, 1);

        // The builder's title and text are set here. The custom RemoteViews assigned after build()
        // take over the notification's layout.
        Notification notif = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(songName)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentIntent(notifyIntent)
                .setOngoing(true)
                .setContentTitle(songName)
                .build();

        // Both layouts get identical button targets, so collapsed and expanded views behave the
        // same.
        setListeners(simpleContentView);
        setListeners(expandedView);

        notif.contentView = simpleContentView;
        // When big notifications are unsupported, bigContentView is left unset. Every later
        // bigContentView call repeats this check.
        if (currentVersionSupportBigNotification) {
            notif.bigContentView = expandedView;
        }

        try {
            notif.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.ic_notify);

            if (currentVersionSupportBigNotification) {
                expandedView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.ic_notify);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the button for the opposite state is shown: Play while paused, Pause while playing.
        if (ConstantData.isSongPaused) {
            notif.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notif.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (currentVersionSupportBigNotification) {
                notif.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notif.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        } else {
            notif.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notif.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            if (currentVersionSupportBigNotification) {
                notif.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notif.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        }

        notif.contentView.setTextViewText(R.id.textSongName, songName);
        notif.contentView.setTextViewText(R.id.textAlbumName, albumName);

        if (currentVersionSupportBigNotification) {
            notif.bigContentView.setTextViewText(R.id.textSongName, songName);
            notif.bigContentView.setTextViewText(R.id.textAlbumName, albumName);
        }
        notif.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Calling startForeground again with the same id both updates the notification and keeps
        // the service in the foreground.
        startForeground(NOTIFICATION_ID, notif);

    }

    public void setListeners(RemoteViews view) {

        // These are implicit intents identified only by action. Their receipt relies on
        // NotificationBroadcast matching these actions.
        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent next = new Intent(NOTIFY_NEXT);
        Intent play = new Intent(NOTIFY_PLAY);

        // All five PendingIntents use request code 0 but differ by action, so they stay distinct.
        // FLAG_UPDATE_CURRENT reuses the existing one for the same action.
        PendingIntent pPrevious = PendingIntent.getBroadcast(
                getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPrevious, pPrevious);

        PendingIntent pPause = PendingIntent.getBroadcast(
                getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPause, pPause);

        PendingIntent pNext = PendingIntent.getBroadcast(
                getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnNext, pNext);

        PendingIntent pPlay = PendingIntent.getBroadcast(
                getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, pPlay);

        PendingIntent pClose = PendingIntent.getBroadcast(
                getApplicationContext(), 0, delete, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnDelete, pClose);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // remoteControlClient is non-null only after RegisterRemoteClient succeeded. That method
        // registered both the client and the media-button receiver, so both are undone together.
        if (remoteControlClient != null) {
            audioManager.unregisterRemoteControlClient(remoteControlClient);
            audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);
        }
    }


    private void RegisterRemoteClient() {
        // The component targets NotificationBroadcast, so hardware media keys reach its
        // ACTION_MEDIA_BUTTON branch.
        remoteComponentName = new ComponentName(getApplicationContext(), new NotificationBroadcast().ComponentName());
        try {
            // Registration happens once per service instance. Later start commands only reapply
            // the transport flags below.
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            // These advertise the same six keys that NotificationBroadcast's switch handles.
            int flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                            | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                            | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                            | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                            | RemoteControlClient.FLAG_KEY_MEDIA_STOP;
            remoteControlClient.setTransportControlFlags(flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
