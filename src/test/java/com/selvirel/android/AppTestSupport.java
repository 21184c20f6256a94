package com.selvirel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.selvirel.android.activities.HomeActivity;
import com.selvirel.android.activities.SplashScreenActivity;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.property.PropertyVo;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import lectureserver.LectureServer;

/**
 * Shared steps of the job tests: a new user's start, the stand-in server, the system's part.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * The app keeps its state in statics, which outlive one test in Robolectric's class loader.
     */
    public static void resetAppState() {
        PropertyVo.mInstance = null;
        ConstantData.first_call = false;
        ConstantData.mAudioCircularProgressFile.clear();
        ConstantData.mAudioOriginalFileDownloadProgressMap.clear();
        ConstantData.mAudioDownloadFileAsync.clear();
        ConstantData.mAudioCurrentlyDownLoadingFile = "";
        ConstantData.mAudioSingleTonHolder = null;
        ConstantData.mCircularProgressFile.clear();
        ConstantData.mOriginalFileDownloadProgressMap.clear();
        ConstantData.mDownloadFileAsync.clear();
        ConstantData.mCurrentlyDownLoadingFile = "";
        ConstantData.mSingleTonHolder = null;
        ConstantData.mAudioItemsList.clear();
        ConstantData.isAudioDownloadIntiated = false;
        ConstantData.isAudioDownLoadFinished = false;
        ConstantData.isAudioDownloadResumed = false;
        ConstantData.isDownloadIntiated = false;
        ConstantData.isDownLoadFinished = false;
        ConstantData.isVideoDownloadResumed = false;
        ConstantData.isSongPaused = false;
        ConstantData.SONG_CHANGE_HANDLER = null;
        ConstantData.PLAY_PAUSE_HANDLER = null;
        // The device's free space, which Robolectric leaves to the test: 1 GB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
    }

    /**
     * Starts the app from its launcher with the permissions granted and waits out the splash.
     * Returns the home screen it opens.
     */
    public static HomeActivity startToHome() {
        resetAppState();
        grantPermissions();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcherIntent()).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /**
     * Starts the activity that the given one started last.
     */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /**
     * Lets background work (downloads, the player's loader) run while the main looper idles.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the main looper's tasks one at a time, while the download goes on, until the download
     * under the key is under way. Returns its percentage.
     */
    public static int runUntilDownloading(Map<String, Integer> progress, String key) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (progress.get(key) == null || progress.get(key) <= 0 || progress.get(key) >= 100) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no download under way");
            }
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        return progress.get(key);
    }

    /**
     * Draws a row's play area as the screen shows it and checks that the download ring shows on
     * the button: white halfway along the part it has filled (under half), not at its bottom.
     */
    public static void assertRingShows(ViewGroup playArea, View ring, View button, int percent) {
        playArea.measure(View.MeasureSpec.makeMeasureSpec(playArea.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(playArea.getHeight(), View.MeasureSpec.EXACTLY));
        playArea.layout(playArea.getLeft(), playArea.getTop(), playArea.getRight(), playArea.getBottom());
        Bitmap shown = Bitmap.createBitmap(playArea.getWidth(), playArea.getHeight(), Bitmap.Config.ARGB_8888);
        playArea.draw(new Canvas(shown));
        float halfStroke = button.getWidth() / 18f / 2;
        assertTrue(percent < 50);
        assertTrue(isWhite(ringPixel(shown, ring, halfStroke, -90 + 360 * percent / 200.0)));
        assertFalse(isWhite(ringPixel(shown, ring, halfStroke, 90)));
    }

    private static int ringPixel(Bitmap shown, View ring, float halfStroke, double degrees) {
        double angle = Math.toRadians(degrees);
        double x = ring.getLeft() + ring.getWidth() / 2.0 + (ring.getWidth() / 2.0 - halfStroke) * Math.cos(angle);
        double y = ring.getTop() + ring.getHeight() / 2.0 + (ring.getHeight() / 2.0 - halfStroke) * Math.sin(angle);
        return shown.getPixel((int) x, (int) y);
    }

    private static boolean isWhite(int color) {
        return Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200;
    }

    /**
     * The stand-in lecture server with three lectures in each section, reached as the app's API
     * host through the JVM's proxy setting, for the length of one test.
     */
    public static class LectureServerRule extends TemporaryFolder {
        public File media;
        public LectureServer server;

        @Override
        protected void before() throws Throwable {
            super.before();
            media = newFolder("media");
            for (String section : new String[]{"audio/english/audio", "audio/tamil/audio", "video/medium/english/video",
                    "video/medium/tamil/video", "video/high/english/video", "video/high/tamil/video"}) {
                File dir = new File(media, section);
                dir.mkdirs();
                String ext = section.startsWith("audio") ? ".mp3" : ".mp4";
                for (int i = 1; i <= 3; i++) {
                    Files.write(new File(dir, "lecture" + i + ext).toPath(), mediaBytes(section + i, 100000 + i));
                }
            }
            server = new LectureServer(0, media);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
            // The player's decoder is Robolectric's: it is told the media's length, as a device's would be
            ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        }

        @Override
        protected void after() {
            server.stop();
            super.after();
        }
    }

    /**
     * The bytes that a player's prepare reads: its file through its own data source factory.
     */
    public static byte[] playerBytes(Activity player) throws Exception {
        Field factoryField = player.getClass().getDeclaredField("dataSourceFactory");
        Field pathField = player.getClass().getDeclaredField("mFilePath");
        factoryField.setAccessible(true);
        pathField.setAccessible(true);
        DataSource source = ((DataSource.Factory) factoryField.get(player)).createDataSource();
        source.open(new DataSpec(Uri.fromFile(new File((String) pathField.get(player))), 0, -1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        for (int read; (read = source.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, read);
        }
        source.close();
        return out.toByteArray();
    }

    public static byte[] mediaBytes(String seed, int length) {
        byte[] bytes = new byte[length];
        new java.util.Random(seed.hashCode()).nextBytes(bytes);
        return bytes;
    }
}
