/*
 * Robolectric tests of how audio playback answers the notification's buttons, media keys, phone
 * calls, headset unplugs and audio focus. Before each test, AudioPlayerTest downloads the English
 * audio list from the rule's lecture server and starts its first lecture. The list and player
 * activities are kept in fields. The notification is inflated from its RemoteViews and laid out at
 * screen width, so clicks and ellipsis can be checked as shown. Service commands produced by those
 * clicks are passed to the running service by hand, and playback state is read from
 * ExoPlayerAudioActivity's static player.
 */
package com.selvirel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selvirel.android.activities.AudioListActivity;
import com.selvirel.android.activities.ExoPlayerAudioActivity;
import com.selvirel.android.receiver.NotificationBroadcast;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControlsTest {

    /**
     * As a JUnit rule it wraps each test together with setUp, so the server is up for the download
     * and playback that setUp starts.
     */
    @Rule
    public AppTestSupport.LectureServerRule mServer = new AppTestSupport.LectureServerRule();
    private AudioListActivity mList;
    private ExoPlayerAudioActivity mPlayer;

    @Before
    public void setUp() throws Exception {
        // Row 0 is Lecture 1, the lecture the first test expects the notification to name.
        mList = AudioPlayerTest.downloadedList().get();
        mPlayer = AudioPlayerTest.playFromList(mList, 0).get();
    }

    private static boolean playing() {
        // playWhenReady is the player's wish to play, not whether sound is coming out, so it
        // changes as soon as pause or play is requested.
        return ExoPlayerAudioActivity.exoPlayer.getPlayWhenReady();
    }

    private void mediaKey(int keyCode) {
        // Only a key release is built, since releases are what the app acts on, as the ACTION_DOWN
        // check below shows. setClass makes the broadcast explicit so that NotificationBroadcast
        // receives it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        mList.sendBroadcast(intent.setClass(mList, NotificationBroadcast.class));
        // Idling runs the queued broadcast on the main thread before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The notification as the system shows it, at the device's width.
     */
    private View shownNotification() {
        NotificationManager manager = (NotificationManager) mList.getSystemService(Context.NOTIFICATION_SERVICE);
        // apply inflates the notification's RemoteViews into a real view tree. Without the measure
        // and layout below, TextView.getLayout stays null and no ellipsis is computed.
        View shown = shadowOf(manager).getAllNotifications().get(0).contentView.apply(mList.getApplication(), null);
        // The width is exactly the display width and the height is unspecified, so the content
        // takes the height it needs.
        shown.measure(View.MeasureSpec.makeMeasureSpec(mList.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        shown.layout(0, 0, shown.getMeasuredWidth(), shown.getMeasuredHeight());
        return shown;
    }

    /**
     * Presses a button of the shown notification; the system hands a service's command to the
     * running service.
     */
    private void pressInNotification(int buttonId) {
        shownNotification().findViewById(buttonId).performClick();
        // Robolectric records services started by the click's PendingIntent; the next one is
        // popped. It is null when the click started no service, and then nothing is forwarded.
        Intent command = shadowOf(mList.getApplication()).getNextStartedService();
        if (command != null) {
            // Robolectric only records a started service's intent, so the command is delivered
            // straight to the service instance AudioPlayerTest holds.
            AudioPlayerTest.sService.get().onStartCommand(command, 0, 2);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void notificationShowsLectureFollowsItsButtonsAndMediaKeysControlPlayback() throws Exception {
        TextView name = shownNotification().findViewById(R.id.textSongName);
        String text = name.getText().toString();
        Layout layout = name.getLayout();
        // The visible text is the full text minus the ellipsised span. With start 10 and count 5,
        // characters 0 to 9 and 15 onward are kept; unellipsised text has count 0 and stays whole.
        // Ending in Lecture 1 means any cut falls before the lecture number.
        String inSight = text.substring(0, layout.getEllipsisStart(0)) + text.substring(layout.getEllipsisStart(0) + layout.getEllipsisCount(0));
        assertEquals("Kalidharma Undhiyar Series - English Audio Lecture 1", text);
        assertTrue(inSight, inSight.endsWith("Lecture 1"));

        pressInNotification(R.id.btnPause);
        View shown = shownNotification();
        assertFalse(playing());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.btnPause).getVisibility());
        pressInNotification(R.id.btnPlay);
        shown = shownNotification();
        assertTrue(playing());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.btnPause).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.btnPlay).getVisibility());

        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(playing());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(playing());
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        // Each lecture is 60000 ms long, so that duration marks the next lecture as loaded. A
        // second of looper time then runs the posted screen and notification updates.
        AppTestSupport.waitFor(() -> ExoPlayerAudioActivity.exoPlayer.getDuration() == 60000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2/3", ((TextView) mPlayer.findViewById(R.id.id_video_count_text)).getText().toString());
        NotificationManager manager = (NotificationManager) mList.getSystemService(Context.NOTIFICATION_SERVICE);
        // The new title is read from the notification's extras, not from its inflated view.
        Notification changed = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Kalidharma Undhiyar Series - English Audio Lecture 2", changed.extras.getString(Notification.EXTRA_TITLE));
    }

    private String lectureShown() throws Exception {
        // Blocks until the player reports a 60000 ms duration, then returns the player's
        // current/total counter after a skip.
        AppTestSupport.waitFor(() -> ExoPlayerAudioActivity.exoPlayer.getDuration() == 60000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return ((TextView) mPlayer.findViewById(R.id.id_video_count_text)).getText().toString();
    }

    @Test
    public void skipButtonsAndKeysWrapAndCloseStopsTheService() throws Exception {
        pressInNotification(R.id.btnNext);
        assertEquals("2/3", lectureShown());
        pressInNotification(R.id.btnPrevious);
        assertEquals("1/3", lectureShown());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // Previous on the first of three lectures wraps round to the last, 3/3.
        assertEquals("3/3", lectureShown());

        // a key is acted on when released, not when pressed
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        mList.sendBroadcast(press.setClass(mList, NotificationBroadcast.class));
        ShadowLooper.idleMainLooper();
        // Only ACTION_DOWN was sent, so playback goes on.
        assertTrue(playing());

        // Delete stops playback, clears every notification and makes the service stop itself.
        pressInNotification(R.id.btnDelete);
        assertFalse(playing());
        NotificationManager manager = (NotificationManager) mList.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(shadowOf(AudioPlayerTest.sService.get()).isStoppedBySelf());
    }

    @Test
    public void ringingPausesAndIdleResumesWhatItPaused() {
        TelephonyManager telephony = (TelephonyManager) mList.getSystemService(Context.TELEPHONY_SERVICE);
        mList.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();

        // setCallState notifies the listeners registered with the shadow TelephonyManager. Each
        // change is followed by idling so the reaction runs before the check.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        assertFalse(playing());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
        assertTrue(playing());

        // a pause of the user's outlasts a call
        mPlayer.findViewById(R.id.id_play_img_btn).performClick();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
        assertFalse(playing());
    }

    @Test
    public void unplugAndFocusLossPause() {
        // the headset state that the system hands a new receiver, then an unplug
        mList.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(playing());
        // The earlier state 1 left playback on; only the change to 0 pauses it.
        mList.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        ShadowLooper.idleMainLooper();
        assertFalse(playing());

        mPlayer.findViewById(R.id.id_play_img_btn).performClick();
        assertTrue(playing());
        AudioManager audioManager = (AudioManager) mList.getSystemService(Context.AUDIO_SERVICE);
        // The listener comes from the latest focus request recorded by the shadow AudioManager and
        // is called directly, as the system would call it.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        // A transient loss keeps playing; only a permanent AUDIOFOCUS_LOSS pauses.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(playing());
    }
}
