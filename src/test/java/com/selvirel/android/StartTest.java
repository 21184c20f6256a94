/*
 * Robolectric tests of app start-up. They check that the splash screen fills PropertyVo and
 * PreferenceData before Home opens, and that screens recreated without that data close themselves.
 * They also check which rows a saved download list enables and the path taken when permissions are
 * refused. Three tests reset app state through AppTestSupport and build SplashScreenActivity or
 * other screens themselves; the first reaches Home through startToHome. Lecture lists are read by
 * map keys such as EnglishFileDetailsAudio, and entries are checked by file id and by their flags.
 */
package com.selvirel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.provider.Settings;

import com.selvirel.android.activities.AudioListActivity;
import com.selvirel.android.activities.ExoPlayerActivity;
import com.selvirel.android.activities.ExoPlayerAudioActivity;
import com.selvirel.android.activities.HomeActivity;
import com.selvirel.android.activities.SplashScreenActivity;
import com.selvirel.android.activities.VideoListActivity;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.property.VideoAudioProperty;
import com.selvirel.android.utilty.PreferenceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherFillsLectureDataAndOpensHome() {
        HomeActivity home = AppTestSupport.startToHome();

        ArrayList<VideoAudioProperty> englishAudio = PropertyVo.getmInstance().getmAudioVideoDetailMap("EnglishFileDetailsAudio");
        // Each list keeps file order, with ids EAU1 to EAU3 at positions 0 to 2.
        assertEquals(3, englishAudio.size());
        assertEquals("EAU1", englishAudio.get(0).getFileId());
        assertEquals("EAU3", englishAudio.get(2).getFileId());
        // With nothing downloaded, only the first audio row is enabled.
        assertTrue(englishAudio.get(0).getAudioBoolean());
        assertEquals(false, englishAudio.get(1).getAudioBoolean());
        assertEquals("TVD2", PropertyVo.getmInstance().getmAudioVideoDetailMap("TamilFileDetailsVideo").get(1).getFileId());
        // 12 counts the entries of all the lists together.
        assertEquals(12, PropertyVo.getmInstance().getTotalDetailsList().size());
        // Under the runner's default screen the stored width is 320 and the device is classed
        // small; VideoTest's w800dp config gives large.
        assertEquals("small", PreferenceData.getInstance().getStringData("devicetype"));
        assertEquals(320, PreferenceData.getInstance().getData("width"));
        assertEquals(false, home.isFinishing());

        // an entry handed on in a Parcel keeps its flags
        Parcel parcel = Parcel.obtain();
        // setDataPosition(0) rewinds the parcel after writing. Without it, createFromParcel would
        // read from the end and get default values.
        englishAudio.get(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VideoAudioProperty handedOn = VideoAudioProperty.CREATOR.createFromParcel(parcel);
        assertTrue(handedOn.getAudioBoolean());
        assertEquals(englishAudio.get(0).getBoolean(), handedOn.getBoolean());
        assertEquals(englishAudio.get(0).isEnglishBoolean(), handedOn.isEnglishBoolean());
        assertEquals(englishAudio.get(0).isVideoOrAudioBoolean(), handedOn.isVideoOrAudioBoolean());
    }

    @Test
    public void screensRecreatedBeforeTheLectureDataIsReadCloseThemselves() {
        // the system brings back the screen a user left, in a new process where the splash has not run
        AppTestSupport.resetAppState();
        AppTestSupport.grantPermissions();
        Context app = RuntimeEnvironment.getApplication();
        Intent videoList = new Intent(app, VideoListActivity.class).putExtra("TYPE", "Video").putExtra("LANGUAGE", true);
        // Each screen gets the extras its caller would send, yet finishes inside onCreate because
        // PropertyVo was never filled by a splash run.
        assertTrue(Robolectric.buildActivity(VideoListActivity.class, videoList).create().get().isFinishing());
        Intent audioList = new Intent(app, AudioListActivity.class).putExtra("TYPE", "Audio").putExtra("LANGUAGE", true);
        assertTrue(Robolectric.buildActivity(AudioListActivity.class, audioList).create().get().isFinishing());
        Intent videoPlayer = new Intent(app, ExoPlayerActivity.class).putExtra("intentkey", "EVD1").putExtra("LANGUAGE", true);
        // The players are destroyed as well, so their teardown runs on a screen that loaded
        // nothing.
        assertTrue(Robolectric.buildActivity(ExoPlayerActivity.class, videoPlayer).create().destroy().get().isFinishing());
        Intent audioPlayer = new Intent(app, ExoPlayerAudioActivity.class).putExtra("intentkey", "EAU1").putExtra("LANGUAGE", true);
        assertTrue(Robolectric.buildActivity(ExoPlayerAudioActivity.class, audioPlayer).create().destroy().get().isFinishing());
    }

    @Test
    public void downloadedListEnablesDownloadedRowsAndTheFirstOther() {
        AppTestSupport.resetAppState();
        // The saved download list is written before the splash runs, so it is read while the
        // lecture data is built and marks EAU2 as downloaded.
        PreferenceData.getInstance().setStringData("audio_list_key", "EAU2");
        AppTestSupport.grantPermissions();
        Robolectric.buildActivity(SplashScreenActivity.class, AppTestSupport.launcherIntent()).setup();

        ArrayList<VideoAudioProperty> englishAudio = PropertyVo.getmInstance().getmAudioVideoDetailMap("EnglishFileDetailsAudio");
        // EAU2 is enabled as downloaded and EAU1 as the first row not downloaded, while EAU3 stays
        // off.
        assertTrue(englishAudio.get(0).getAudioBoolean());
        assertTrue(englishAudio.get(1).getAudioBoolean());
        assertFalse(englishAudio.get(2).getAudioBoolean());
        // video keeps its own list: only its first row
        ArrayList<VideoAudioProperty> englishVideo = PropertyVo.getmInstance().getmAudioVideoDetailMap("EnglishFileDetailsVideo");
        // Video rows are checked with getBoolean, audio rows with getAudioBoolean.
        assertTrue(englishVideo.get(0).getBoolean());
        assertFalse(englishVideo.get(1).getBoolean());
    }

    @Test
    public void refusedPermissionsAskAgainFromSettingsOrEndTheApp() {
        AppTestSupport.resetAppState();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, AppTestSupport.launcherIntent()).setup().get();
        // The splash asked for permissions during setup with none granted. That request is kept to
        // compare against the next one.
        ShadowActivity.PermissionsRequest firstRequest = shadowOf(splash).getLastRequestedPermission();
        String[] asked = firstRequest.requestedPermissions;
        // 20 is passed back as the request code, with the first of the three permissions denied.
        splash.onRequestPermissionsResult(20, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(dialog).getTitle().toString());
        // The positive button opens this app's details page in Settings, started for a result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.selvirel.android", settings.intent.getDataString());

        // Coming back from Settings, even cancelled, makes the splash request permissions again as
        // a new request.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotSame(firstRequest, shadowOf(splash).getLastRequestedPermission());

        // With every permission denied, the negative button ends the app.
        splash.onRequestPermissionsResult(20, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        // Three seconds of looper time let any delayed start run. The loop then drains every
        // started intent, treating one without a component as an empty name; none may be Home.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNotEquals(HomeActivity.class.getName(), started.getComponent() == null ? "" : started.getComponent().getClassName());
        }
    }
}
