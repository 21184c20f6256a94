/*
 * Plays downloaded English audio lectures through the app's player screen and its playback service
 * under Robolectric. downloadedList fetches all three lectures from the rule's server;
 * playFromList taps a row, opens the player it starts, starts the service by hand and waits for
 * the media to be prepared. The main test then drives pause, seek, next, the carousel, the move to
 * the next lecture at the end, and the saved place that later resumes playback.
 * RecordingMediaPlayer captures the bytes the player hands to MediaPlayer, so the played data can
 * be compared with what the server sent.
 */
package com.selvirel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvirel.android.activities.AudioListActivity;
import com.selvirel.android.activities.ExoPlayerAudioActivity;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.services.MediaPlayerService;
import com.selvirel.android.utilty.PreferenceData;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Rule
    public AppTestSupport.LectureServerRule mServer = new AppTestSupport.LectureServerRule();

    /**
     * The last service started by playFromList; each call replaces it.
     */
    static ServiceController<MediaPlayerService> sService;

    /**
     * Downloads the three English audio lectures as the user would, then taps Play on the row.
     */
    static ActivityController<ExoPlayerAudioActivity> playFromList(AudioListActivity list, int position) throws Exception {
        AudioDownloadTest.row(list, position).mPlayBtn.performClick();
        ActivityController<ExoPlayerAudioActivity> player = AppTestSupport.follow(list, ExoPlayerAudioActivity.class);
        // The system starts the playback service that the player asked for
        Intent service = shadowOf(list.getApplication()).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records a started service, so it is built from the intent and taken
        // through onCreate and onStartCommand (flags 0, start id 1).
        sService = Robolectric.buildService(MediaPlayerService.class, service).create().startCommand(0, 1);
        // 60000 ms is the length the rule's media info provider gives every file, so a duration of
        // 60000 shows the media is prepared.
        AppTestSupport.waitFor(() -> ExoPlayerAudioActivity.exoPlayer.getDuration() == 60000);
        return player;
    }

    static ActivityController<AudioListActivity> downloadedList() throws Exception {
        ActivityController<AudioListActivity> list = AudioDownloadTest.openEnglishAudioList();
        AudioDownloadTest.row(list.get(), 0).mPlayBtn.performClick();
        // One tap is enough: each finished download enables the next row and goes on to it, until
        // all three are stored.
        AppTestSupport.waitFor(() -> PropertyVo.getmInstance().getDownLoadedAudioList().size() == 3);
        return list;
    }

    static String text(ExoPlayerAudioActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's MediaPlayer, which also keeps the bytes that the player hands it.
     */
    @Implements(MediaPlayer.class)
    public static class RecordingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Holds the bytes of the last data source set, until the next one overwrites it.
         */
        static byte[] sMedia;

        @Implementation
        protected void setDataSource(MediaDataSource dataSource) throws IOException {
            // Reads the whole source at once, so its size must fit an int; the bytes are copied
            // before the shadow's own setDataSource gets the source.
            sMedia = new byte[(int) dataSource.getSize()];
            dataSource.readAt(0, sMedia, 0, sMedia.length);
            super.setDataSource(dataSource);
        }
    }

    @Test
    @Config(shadows = RecordingMediaPlayer.class)
    public void playsControlsAdvancesAndResumes() throws Exception {
        // the third lecture is big enough that the two loads at the second one's end overlap
        byte[] third = AppTestSupport.mediaBytes("third", 4 << 20);
        // 4 << 20 is 4194304 bytes; it replaces lecture 3 before the download, so the stored copy
        // is this larger file.
        Files.write(new File(mServer.media, "audio/english/audio/lecture3.mp3").toPath(), third);
        ActivityController<AudioListActivity> list = downloadedList();
        ActivityController<ExoPlayerAudioActivity> controller = playFromList(list.get(), 0);
        // The list is paused as it would be under the player, and resumed near the end to redraw
        // its rows.
        list.pause();
        ExoPlayerAudioActivity player = controller.get();
        assertEquals("Kalidharma Undhiyar Series - English Audio Lecture 1", text(player, R.id.id_list_description_txt));
        assertEquals("1/3", text(player, R.id.id_video_count_text));
        assertTrue(ExoPlayerAudioActivity.exoPlayer.getPlayWhenReady());
        // playerBytes reads the stored file through the player's own decrypting source, so it must
        // equal the plain lecture from the server.
        assertArrayEquals(Files.readAllBytes(new File(mServer.media, "audio/english/audio/lecture1.mp3").toPath()), AppTestSupport.playerBytes(player));

        player.findViewById(R.id.id_play_img_btn).performClick();
        assertFalse(ExoPlayerAudioActivity.exoPlayer.getPlayWhenReady());
        // The pause is also recorded in the static flag.
        assertTrue(ConstantData.isSongPaused);
        player.findViewById(R.id.id_play_img_btn).performClick();
        assertTrue(ExoPlayerAudioActivity.exoPlayer.getPlayWhenReady());

        SeekBar seekBar = player.findViewById(R.id.id_seek_bar);
        // The listener is called as a user drag would call it (fromUser true); progress 500 lands
        // at 30000 ms, half of the 60000 ms length.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, ExoPlayerAudioActivity.exoPlayer.getCurrentPosition());

        player.findViewById(R.id.id_play_next_img_btn).performClick();
        AppTestSupport.waitFor(() -> ExoPlayerAudioActivity.exoPlayer.getDuration() == 60000);
        // Idling a second lets the screen's texts update before the counter is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2/3", text(player, R.id.id_video_count_text));

        // a tap on a thumbnail of the carousel plays that lecture
        DiscreteScrollView carousel = player.findViewById(R.id.item_picker);
        // The view tagged 0 plays lecture 1, as the counter checked below shows.
        carousel.findViewWithTag(0).performClick();
        AppTestSupport.waitFor(() -> ExoPlayerAudioActivity.exoPlayer.getDuration() == 60000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1/3", text(player, R.id.id_video_count_text));
        player.findViewById(R.id.id_play_next_img_btn).performClick();
        AppTestSupport.waitFor(() -> ExoPlayerAudioActivity.exoPlayer.getDuration() == 60000);

        // the end of a lecture plays the next one
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // 61 seconds of idling passes the 60000 ms end; the wait then sees the next lecture
        // prepared.
        AppTestSupport.waitFor(() -> ExoPlayerAudioActivity.exoPlayer.getDuration() == 60000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Kalidharma Undhiyar Series - English Audio Lecture 3", text(player, R.id.id_list_description_txt));
        // The last bytes handed to MediaPlayer are the 4 MiB third lecture, not the second's,
        // though the two loads overlap.
        assertArrayEquals(third, RecordingMediaPlayer.sMedia);

        // 20 seconds into lecture 3, so the saved place is at least 20000 ms.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        controller.pause().stop().destroy();
        // Taking the player through pause, stop and destroy saves the lecture's id and its
        // position under the English keys.
        assertEquals("EAU3", PreferenceData.getInstance().getStringData("lastplayedaudio_en"));
        long saved = PreferenceData.getInstance().getLongData("lastplayedaudiodurationkey_en");
        assertTrue(saved >= 20000);

        list.resume();
        ShadowLooper.idleMainLooper();
        // Only the row saved as last played shows its resume layout.
        assertEquals(View.VISIBLE, AudioDownloadTest.row(list.get(), 2).mResumeLayout.getVisibility());
        assertEquals(View.GONE, AudioDownloadTest.row(list.get(), 0).mResumeLayout.getVisibility());
        playFromList(list.get(), 2);
        // Playback starts from the saved position rather than from 0.
        AppTestSupport.waitFor(() -> ExoPlayerAudioActivity.exoPlayer.getCurrentPosition() >= saved);
    }

    /**
     * Starts the player directly for a lecture that was never downloaded and takes it through its
     * whole lifecycle; no last-played entry may be saved.
     */
    @Test
    public void playerOfALectureNotDownloadedLeavesWithoutSavingAPlace() {
        AppTestSupport.startToHome();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoPlayerAudioActivity.class)
                .putExtra("intentkey", "EAU1").putExtra("LANGUAGE", true);
        Robolectric.buildActivity(ExoPlayerAudioActivity.class, intent).setup().pause().stop().destroy();
        assertFalse(PreferenceData.getInstance().IsKeyContains("lastplayedaudio_en"));
    }
}
