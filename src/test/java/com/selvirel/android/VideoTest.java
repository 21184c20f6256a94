/*
 * Robolectric tests of English video lectures. They cover downloading all three lectures from one
 * row's click, which quality a screen size fetches, how rows lay out and show progress, and
 * playback through the controller. They also cover finishing an interrupted encryption, a player
 * that cannot read the media, and a deleted file. Files fetched from the rule's lecture server are
 * compared byte for byte after AudioDownloadTest.decrypt. Rows are looked up by adapter position
 * once the main looper has laid them out, and players are followed from a row's play button until
 * a 60000 ms lecture loads. Download state is read from PropertyVo, PreferenceData and
 * ConstantData maps keyed by file id plus Video.
 */
package com.selvirel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvirel.android.activities.ExoPlayerActivity;
import com.selvirel.android.activities.HomeActivity;
import com.selvirel.android.activities.VideoListActivity;
import com.selvirel.android.adapter.VideoAdapter;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.customviews.VideoController;
import com.selvirel.android.manager.FileManager;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.utilty.PreferenceData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Rule
    public AppTestSupport.LectureServerRule mServer = new AppTestSupport.LectureServerRule();

    private static ActivityController<VideoListActivity> englishVideoList() {
        HomeActivity home = AppTestSupport.startToHome();
        home.findViewById(R.id.id_english_video_btn).performClick();
        ActivityController<VideoListActivity> list = AppTestSupport.follow(home, VideoListActivity.class);
        // Idling lets the RecyclerView lay out its rows; before that, row() finds no holders.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static ActivityController<VideoListActivity> downloadedEnglishVideoList() throws Exception {
        ActivityController<VideoListActivity> list = englishVideoList();
        // One click on row 0 brings all three lectures down. The wait ends when PropertyVo lists
        // three downloads, and 100 ms more lets the list refresh.
        row(list.get(), 0).mPlayBtn.performClick();
        AppTestSupport.waitFor(() -> PropertyVo.getmInstance().getDownLoadedVideoList().size() == 3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return list;
    }

    private static VideoAdapter.ViewHolder row(VideoListActivity list, int position) {
        RecyclerView recyclerView = list.findViewById(R.id.my_recycler_view);
        // Returns the bound holder at that position, or null when none is bound.
        return (VideoAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    private byte[] sentAndKept(VideoListActivity list, String quality, String fileId, int lecture) throws Exception {
        // Served files follow video/<quality>/english/video/lecture<n>.mp4 and stored ones
        // <fileId>.mp4. For example, medium, EVD3, 3 compares lecture3.mp4 with EVD3.mp4.
        byte[] sent = Files.readAllBytes(new File(mServer.media, "video/" + quality + "/english/video/lecture" + lecture + ".mp4").toPath());
        byte[] kept = Files.readAllBytes(new File(FileManager.getInstance().getVideoDirectory(list), fileId + ".mp4").toPath());
        // The stored copy must decrypt to exactly the served bytes; the still-encrypted bytes are
        // returned.
        assertArrayEquals(sent, AudioDownloadTest.decrypt(kept));
        return kept;
    }

    @Test
    public void smallDeviceDownloadsTheMediumQuality() throws Exception {
        VideoListActivity list = downloadedEnglishVideoList().get();
        // The default test screen is classed small, which fetches medium quality.
        assertEquals("small", PreferenceData.getInstance().getStringData("devicetype"));
        sentAndKept(list, "medium", "EVD1", 1);
        sentAndKept(list, "medium", "EVD3", 3);
        // The size label shows the English medium-quality string from resources.
        assertEquals(list.getString(R.string.size_label_english_m_video), ((TextView) list.findViewById(R.id.id_video_content_size)).getText().toString());
        // The saved list joins the downloaded ids with commas in list order.
        assertEquals("EVD1,EVD2,EVD3", PreferenceData.getInstance().getStringData("video_list_key"));
        // Full alpha on the last row's play button marks it usable once downloaded.
        assertEquals(1f, row(list, 2).mPlayBtn.getAlpha(), 0);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void largeDeviceDownloadsTheHighQuality() throws Exception {
        VideoListActivity list = downloadedEnglishVideoList().get();
        assertEquals("large", PreferenceData.getInstance().getStringData("devicetype"));
        sentAndKept(list, "high", "EVD2", 2);
    }

    private static int rightEdge(View view) {
        // Screen x plus width in pixels, so views in different parents compare in one coordinate
        // space.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + view.getWidth();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabletRowsKeepTheirTextsLeftOfTheButtonThatShowsTheDownload() throws Exception {
        VideoListActivity list = englishVideoList().get();
        for (int position = 0; position < 3; position++) {
            VideoAdapter.ViewHolder row = row(list, position);
            int[] playArea = new int[2];
            row.mPlayDownloadLyt.getLocationOnScreen(playArea);
            // Both texts must end at or before the left edge of the play area, on every row.
            assertTrue(rightEdge(row.mNameTitleTxt) <= playArea[0]);
            assertTrue(rightEdge(row.mRenderedByTxt) <= playArea[0]);
        }
        row(list, 0).mPlayBtn.performClick();
        // The percent the helper returns for EVD1Video is what the ring over the play button must
        // show.
        int percent = AppTestSupport.runUntilDownloading(ConstantData.mOriginalFileDownloadProgressMap, "EVD1Video");
        VideoAdapter.ViewHolder downloading = row(list, 0);
        AppTestSupport.assertRingShows(downloading.mPlayDownloadLyt, downloading.mCircularProgressBar, downloading.mPlayBtn, percent);
    }

    private static String text(ExoPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static ActivityController<ExoPlayerActivity> playFromList(VideoListActivity list, int position) throws Exception {
        // Clicks the row and follows into the player it started. It waits for the 60000 ms
        // lecture, then a second of looper time for the counter and texts.
        row(list, position).mPlayBtn.performClick();
        ActivityController<ExoPlayerActivity> player = AppTestSupport.follow(list, ExoPlayerActivity.class);
        AppTestSupport.waitFor(() -> player.get().getDuration() == 60000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return player;
    }

    private static void tap(View view) {
        // Both events share one down time, so they form one gesture: a press at (10,10) released
        // 50 ms later.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void playsWithTheControllerAdvancesAndResumes() throws Exception {
        ActivityController<VideoListActivity> list = downloadedEnglishVideoList();
        ActivityController<ExoPlayerActivity> playerController = playFromList(list.get(), 0);
        final ExoPlayerActivity player = playerController.get();
        assertTrue(player.isPlaying());
        assertEquals("Kalidharma Undhiyar Series - English Video Lecture 1", text(player, R.id.id_list_description_txt));
        assertEquals("1/3", text(player, R.id.id_video_count_text));
        // The player must have been handed the plain medium-quality lecture 1 bytes.
        assertArrayEquals(Files.readAllBytes(new File(mServer.media, "video/medium/english/video/lecture1.mp4").toPath()), AppTestSupport.playerBytes(player));

        // The play button layout toggles: the first click pauses and the second resumes.
        player.findViewById(R.id.id_play_img_btn_lyt).performClick();
        assertFalse(player.isPlaying());
        player.findViewById(R.id.id_play_img_btn_lyt).performClick();
        assertTrue(player.isPlaying());
        SeekBar seekBar = player.findViewById(R.id.id_seek_bar);
        // The listener is driven as if the user dragged to 250. The player lands at 15000 ms, a
        // quarter of the 60000 ms lecture.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 250, true);
        ShadowLooper.idleMainLooper();
        assertEquals(15000, player.getCurrentPosition());

        player.findViewById(R.id.id_play_next_img_btn_lyt).performClick();
        AppTestSupport.waitFor(() -> player.getDuration() == 60000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2/3", text(player, R.id.id_video_count_text));
        player.findViewById(R.id.id_play_previous_img_btn_lyt).performClick();
        AppTestSupport.waitFor(() -> player.getDuration() == 60000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1/3", text(player, R.id.id_video_count_text));
        // the end of a lecture plays the next one
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        AppTestSupport.waitFor(() -> player.getDuration() == 60000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2/3", text(player, R.id.id_video_count_text));

        // full screen, where a tap hides the controls and the next one shows them
        player.findViewById(R.id.id_screen_toggle_btn).performClick();
        // The toggle only requests landscape and Robolectric does not rotate, so the test switches
        // to land qualifiers and delivers the configuration change itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        player.onConfigurationChanged(player.getResources().getConfiguration());
        assertTrue(player.isFullScreen());
        FrameLayout container = player.findViewById(R.id.id_controller_container);
        // The controller is the container's first child.
        VideoController controller = (VideoController) container.getChildAt(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(controller.isShowing());
        tap(player.findViewById(R.id.id_videoSurface));
        // Seven seconds after the tap the controls are hidden; another tap brings them back within
        // a second.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertFalse(controller.isShowing());
        tap(player.findViewById(R.id.id_videoSurface));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(controller.isShowing());

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        final long position = player.getCurrentPosition();
        // Pausing the player's lifecycle saves the lecture id and position under the _en keys. The
        // saved position must equal the position read just before.
        playerController.pause();
        assertEquals("EVD2", PreferenceData.getInstance().getStringData("lastplayedvideo_en"));
        assertEquals(position, PreferenceData.getInstance().getLongData("lastplayedvideoduration_en"));
        // Row 1 is EVD2; opening it again must resume no earlier than the saved position.
        ExoPlayerActivity again = playFromList(list.get(), 1).get();
        AppTestSupport.waitFor(() -> again.getCurrentPosition() >= position);
    }

    @Test
    public void videoThePlayerCantReadIsTriedOnceMoreThenLeft() throws Exception {
        VideoListActivity list = downloadedEnglishVideoList().get();
        AtomicInteger prepares = new AtomicInteger();
        // the decoder knows none of the media it is handed
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            prepares.incrementAndGet();
            return null;
        });

        row(list, 0).mPlayBtn.performClick();
        ExoPlayerActivity player = AppTestSupport.follow(list, ExoPlayerActivity.class).get();
        // After the second try, 20 rounds give 2 s of looper time and about 1 s of real time for a
        // further try to appear. Exactly two tries must have happened, and the loader must be
        // hidden.
        AppTestSupport.waitFor(() -> prepares.get() >= 2);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        assertEquals(2, prepares.get());
        assertEquals(View.GONE, player.findViewById(R.id.id_loader_Layout).getVisibility());
    }

    @Test
    public void fetchedButUnencryptedVideoIsFinishedFromTheTempFolder() throws Exception {
        // an earlier run fetched EVD1 whole and stopped while encrypting it
        Context context = RuntimeEnvironment.getApplication();
        // A progress of 100 is saved for EVD1, the whole plain file sits in the temp folder, and
        // the video folder holds only 100 zero bytes.
        PreferenceData.getInstance().setData("EVD1Video", 100);
        byte[] sent = AppTestSupport.mediaBytes("EVD1", 50000);
        Files.write(new File(FileManager.getInstance().getOriginalVideoTempDir(context), "EVD1.mp4").toPath(), sent);
        Files.write(new File(FileManager.getInstance().getVideoDirectory(context), "EVD1.mp4").toPath(), new byte[100]);
        HomeActivity home = AppTestSupport.startToHome();
        home.findViewById(R.id.id_english_video_btn).performClick();
        VideoListActivity list = AppTestSupport.follow(home, VideoListActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();

        // The click must encrypt the temp file into the video folder in place of the zero bytes,
        // after which the next row, EVD2, is enabled.
        row(list, 0).mPlayBtn.performClick();
        AppTestSupport.waitFor(() -> PropertyVo.getmInstance().getDownLoadedVideoList().contains("EVD1"));

        byte[] kept = Files.readAllBytes(new File(FileManager.getInstance().getVideoDirectory(list), "EVD1.mp4").toPath());
        assertArrayEquals(sent, AudioDownloadTest.decrypt(kept));
        assertTrue(PropertyVo.getmInstance().getDetailsPropertyMap("EVD2").getBoolean());
    }

    @Test
    public void deletedFileCantPlayAndItsRowGoesBackToDownload() throws Exception {
        VideoListActivity list = downloadedEnglishVideoList().get();
        // Only the file is removed; the download list and the saved preference still name EVD2
        // until the click.
        new File(FileManager.getInstance().getVideoDirectory(list), "EVD2.mp4").delete();

        row(list, 1).mPlayBtn.performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // The failed play shows an alert and resets EVD2's circular progress to 0. It also drops
        // EVD2 from the downloaded list and rewrites the saved list as EVD1,EVD3.
        assertEquals("Can't play this video EVD2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, (int) ConstantData.mCircularProgressFile.get("EVD2Video"));
        assertFalse(PropertyVo.getmInstance().getDownLoadedVideoList().contains("EVD2"));
        assertEquals("EVD1,EVD3", PreferenceData.getInstance().getStringData("video_list_key"));
    }
}
