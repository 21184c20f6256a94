/*
 * Turns hardware media-button events and the notification's custom action broadcasts into calls on
 * Controls. For ACTION_MEDIA_BUTTON it reads the KeyEvent extra, ignores key-down, and dispatches
 * on the key code. Play/pause toggles according to the shared ConstantData.isSongPaused flag. The
 * other branches match the NOTIFY_* action strings that SongService attaches to its notification
 * buttons. Both stop and delete pause playback first and then stop SongService. ComponentName
 * supplies this class's name so SongService can point media-button events here.
 */
package com.selvirel.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.controls.Controls;
import com.selvirel.android.services.SongService;

public class NotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // An intent without an action would throw here, because getAction() is dereferenced
        // directly.
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Media keys are handled on release only
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                return;

            // Key codes not listed below fall through and do nothing.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // One key toggles playback: it pauses while playing, and plays while paused.
                    if (!ConstantData.isSongPaused) {
                        Controls.pauseControl(context);
                    } else {
                        Controls.playControl(context);
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Controls.playControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Controls.pauseControl(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Playback is paused before the service is stopped, so the player is halted
                    // before its foreground notification goes away.
                    Controls.pauseControl(context);
                    Intent stopIntent = new Intent(context, SongService.class);
                    context.stopService(stopIntent);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Controls.playNext(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Controls.playPreviousControls(context);
                    break;
            }
        } else if (intent.getAction().equals(SongService.NOTIFY_PLAY)) {
            Controls.playControl(context);
        } else if (intent.getAction().equals(SongService.NOTIFY_PAUSE)) {
            Controls.pauseControl(context);
        } else if (intent.getAction().equals(SongService.NOTIFY_NEXT)) {
            Controls.playNext(context);
        } else if (intent.getAction().equals(SongService.NOTIFY_DELETE)) {
            Controls.pauseControl(context);
            Intent deleteIntent = new Intent(context, SongService.class);
            context.stopService(deleteIntent);
        } else if (intent.getAction().equals(SongService.NOTIFY_PREVIOUS)) {
            Controls.playPreviousControls(context);
        }
    }

    /**
     * SongService builds a ComponentName from this string to register this class as the
     * media-button receiver.
     */
    public String ComponentName() {
        return this.getClass().getName();
    }
}
