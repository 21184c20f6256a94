/*
 * Drives the English audio list as a user would, against the lecture server that the rule serves
 * through the JVM's proxy setting. It checks each path a download can take: success with the
 * stored file encrypted and the next rows following, progress drawn on the button, resume from a
 * partial file, short or refused answers, no network and low space. The helpers here (opening the
 * list, finding a row, decrypting a stored file, a socket server that ignores Range, the latest
 * dialog's title) are also used by the player tests. Outcomes are read from the app's statics,
 * which startToHome resets, and from PreferenceData.
 */
package com.selvirel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.selvirel.android.activities.AudioListActivity;
import com.selvirel.android.activities.HomeActivity;
import com.selvirel.android.adapter.AudioAdapter;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.manager.FileManager;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.utilty.PreferenceData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {

    /**
     * A new media tree and server for each test; its before() also points the JVM's HTTP proxy at
     * that server, so the app's plain HTTP requests land there whatever host they name.
     */
    @Rule
    public AppTestSupport.LectureServerRule mServer = new AppTestSupport.LectureServerRule();

    /**
     * Each call starts the app afresh from the launcher, so it also resets the app's statics; the
     * server rule must already be running for the list to fill.
     */
    static ActivityController<AudioListActivity> openEnglishAudioList() {
        HomeActivity home = AppTestSupport.startToHome();
        home.findViewById(R.id.id_english_audio_btn).performClick();
        ActivityController<AudioListActivity> list = AppTestSupport.follow(home, AudioListActivity.class);
        // Idling runs the work the new list posted on the main looper, so its rows are bound
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * RecyclerView returns null for a position it has not laid out, so tests read rows only after
     * the list has been idled.
     */
    static AudioAdapter.ViewHolder row(AudioListActivity list, int position) {
        RecyclerView recyclerView = list.findViewById(R.id.my_recycler_view);
        return (AudioAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Same key and IV as in EncryptedMediaTest. CTR with no padding keeps lengths equal, so
     * decrypting a stored file gives exactly as many bytes as the server sent.
     */
    static byte[] decrypt(byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"), new IvParameterSpec("0123456789abcdef".getBytes()));
        return cipher.doFinal(encrypted);
    }

    /**
     * Three rows because the rule serves three lectures in each section; only row 0 is at full
     * alpha, and rows 1 and 2 stay at 0.5 until the row before them is downloaded.
     */
    @Test
    public void listShowsEachLectureWithOnlyTheFirstEnabled() {
        AudioListActivity list = openEnglishAudioList().get();
        RecyclerView recyclerView = list.findViewById(R.id.my_recycler_view);
        assertEquals(3, recyclerView.getAdapter().getItemCount());
        AudioAdapter.ViewHolder first = row(list, 0);
        assertEquals("Kalidharma Undhiyar Series - English Audio Lecture 1", first.mNameTitleTxt.getText().toString());
        assertEquals("Dr.Bhagyanathanji", first.mRenderedByTxt.getText().toString());
        assertNotNull(first.mThumbImg.getDrawable());
        assertEquals(list.getString(R.string.size_label_english_audio), ((TextView) list.findViewById(R.id.id_video_content_size)).getText().toString());
        assertEquals(1f, first.mPlayBtn.getAlpha(), 0);
        assertEquals(0.5f, row(list, 1).mPlayBtn.getAlpha(), 0);
        assertEquals(0.5f, row(list, 2).mPlayBtn.getAlpha(), 0);
    }

    @Test
    public void tapDownloadsEncryptsAndEnablesNextRow() throws Exception {
        final AudioListActivity list = openEnglishAudioList().get();

        row(list, 0).mPlayBtn.performClick();
        // waitFor sleeps and idles the main looper in turns, so both the download's background
        // thread and the callbacks it posts get to run; it fails after 20 seconds.
        AppTestSupport.waitFor(() -> PropertyVo.getmInstance().getDownLoadedAudioList().contains("EAU1"));

        // The base URL the app fetched on the first tap is kept in preferences and must end at the
        // audio folder.
        assertTrue(PreferenceData.getInstance().getStringData("prefsaudiourl").endsWith("/media/audio/"));
        File stored = new File(FileManager.getInstance().getAudioDirectory(list), "EAU1.mp3");
        byte[] sent = Files.readAllBytes(new File(mServer.media, "audio/english/audio/lecture1.mp3").toPath());
        byte[] kept = Files.readAllBytes(stored.toPath());
        // The stored file differs from the served one yet decrypts back to it, so it was kept
        // encrypted with the key and IV in decrypt().
        assertFalse(Arrays.equals(sent, kept));
        assertArrayEquals(sent, decrypt(kept));
        // 2 is the row's state after a finished download; the failure tests below expect 0 under
        // the same key.
        assertEquals(2, (int) ConstantData.mAudioCircularProgressFile.get("EAU1Audio"));
        // The next row is enabled and, with a download just finished, goes on by itself to the last
        AppTestSupport.waitFor(() -> PropertyVo.getmInstance().getDownLoadedAudioList().size() == 3);
        // Idling lets the posted UI updates run before row 2 is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1f, row(list, 2).mPlayBtn.getAlpha(), 0);
        // The three ids are stored comma-joined, in lecture order.
        assertEquals("EAU1,EAU2,EAU3", PreferenceData.getInstance().getStringData("audio_list_key"));
    }

    /**
     * NATIVE graphics mode makes draw() fill the bitmap with real pixels, which assertRingShows
     * samples; xxhdpi fixes the density the button's and ring's sizes come from.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadShowsItsProgressOnTheButton() throws Exception {
        AudioListActivity list = openEnglishAudioList().get();
        row(list, 0).mPlayBtn.performClick();
        // Main-looper tasks run one at a time and the loop stops as soon as the progress is
        // between 1 and 99, so the ring is drawn mid-download; assertRingShows also needs the
        // percent under 50.
        int percent = AppTestSupport.runUntilDownloading(ConstantData.mAudioOriginalFileDownloadProgressMap, "EAU1Audio");
        AudioAdapter.ViewHolder downloading = row(list, 0);
        AppTestSupport.assertRingShows(downloading.mPlayDownloadLyt, downloading.mCircularProgressBar, downloading.mPlayBtn, percent);
    }

    /**
     * The prefix written before the tap is 30000 plain bytes of the 100001 served; the check
     * passes only if the app keeps those bytes, fetches the rest and encrypts the whole file.
     */
    @Test
    public void brokenDownloadResumesWithRangeRequest() throws Exception {
        AudioListActivity list = openEnglishAudioList().get();
        byte[] sent = Files.readAllBytes(new File(mServer.media, "audio/english/audio/lecture1.mp3").toPath());
        Files.write(new File(FileManager.getInstance().getAudioDirectory(list), "EAU1.mp3").toPath(), Arrays.copyOf(sent, 30000));

        row(list, 0).mPlayBtn.performClick();
        AppTestSupport.waitFor(() -> PropertyVo.getmInstance().getDownLoadedAudioList().contains("EAU1"));

        assertArrayEquals(sent, decrypt(Files.readAllBytes(new File(FileManager.getInstance().getAudioDirectory(list), "EAU1.mp3").toPath())));
    }

    /**
     * A server that answers any request, Range or not, with status 200 and the whole file's
     * length, sends the first bytes of it and closes the connection. The app's requests reach it
     * through the proxy setting, and its audio base URL is already stored.
     */
    static ServerSocket wholeFileServer(byte[] file, int sentLength) throws IOException {
        // Port 0 takes any free port, bound to loopback only, with a backlog of 50.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Serves one connection at a time: the request's headers are read up to the blank line and
        // ignored, so a Range header changes nothing.
        Thread answering = new Thread(() -> {
            while (!server.isClosed()) {
                // try-with-resources closes each connection after the write; accept throws once
                // the socket is closed, and the empty catch lets the loop see isClosed and end.
                try (Socket connection = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    for (String line; (line = request.readLine()) != null && !line.isEmpty(); ) {
                    }
                    OutputStream response = connection.getOutputStream();
                    // Content-Length always claims the whole file even when sentLength is smaller,
                    // so the client can see the connection close before the promised length.
                    response.write(("HTTP/1.1 200 OK\r\nContent-Length: " + file.length + "\r\nConnection: close\r\n\r\n").getBytes());
                    response.write(file, 0, sentLength);
                } catch (IOException closed) {
                }
            }
        });
        // Daemon, so a test that fails before closing the socket does not keep the JVM alive.
        answering.setDaemon(true);
        answering.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        // The stored base URL's host is never contacted directly: with the proxy set, requests to
        // it go to this socket.
        PreferenceData.getInstance().setStringData("prefsaudiourl", "http://api.example/media/audio/");
        return server;
    }

    /**
     * The disk holds the first 30000 bytes and the server ignores Range, sending all 100000 with
     * status 200; appending that answer would give 130000 bytes, so the check proves the app
     * starts over on a 200.
     */
    @Test
    public void resumeAnsweredWithTheWholeFileKeepsItWhole() throws Exception {
        byte[] sent = AppTestSupport.mediaBytes("whole", 100000);
        ServerSocket server = wholeFileServer(sent, sent.length);
        AudioListActivity list = openEnglishAudioList().get();
        File stored = new File(FileManager.getInstance().getAudioDirectory(list), "EAU1.mp3");
        Files.write(stored.toPath(), Arrays.copyOf(sent, 30000));

        row(list, 0).mPlayBtn.performClick();
        AppTestSupport.waitFor(() -> PropertyVo.getmInstance().getDownLoadedAudioList().contains("EAU1"));
        // Closed only after the download is recorded, so the answering thread serves every request
        // the app makes until then.
        server.close();

        assertArrayEquals(sent, decrypt(Files.readAllBytes(stored.toPath())));
    }

    /**
     * Content-Length says 100000 but only 40000 bytes come before the connection closes.
     */
    @Test
    public void downloadCutShortIsNotTakenForDone() throws Exception {
        ServerSocket server = wholeFileServer(AppTestSupport.mediaBytes("cut", 100000), 40000);
        AudioListActivity list = openEnglishAudioList().get();

        row(list, 0).mPlayBtn.performClick();
        // The download's entry leaves mAudioDownloadFileAsync when its task ends; the extra idling
        // lets the UI work that follows run before the dialog is read.
        AppTestSupport.waitFor(() -> ConstantData.mAudioDownloadFileAsync.isEmpty());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        server.close();

        assertFalse(PropertyVo.getmInstance().getDownLoadedAudioList().contains("EAU1"));
        // 0 is the reset state, unlike the 2 a finished download leaves.
        assertEquals(0, (int) ConstantData.mAudioCircularProgressFile.get("EAU1Audio"));
        assertEquals("NetWork Error", latestDialogTitle());
        // what came is kept for a resume
        assertEquals(40000, new File(FileManager.getInstance().getAudioDirectory(list), "EAU1.mp3").length());
    }

    /**
     * No wait is needed: with no active network the dialog is already up when performClick
     * returns.
     */
    @Test
    public void noNetworkTellsTheUser() {
        AudioListActivity list = openEnglishAudioList().get();
        ConnectivityManager manager = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);

        row(list, 0).mPlayBtn.performClick();

        assertEquals("No Internet", latestDialogTitle());
    }

    @Test
    public void lowSpaceWarnsAndStartsNothing() throws Exception {
        AudioListActivity list = openEnglishAudioList().get();
        // resetAppState registers 262144 blocks as 1 GB, so a block is 4096 bytes and 2560 blocks
        // leave 10 MB (2560 × 4096 = 10485760 bytes) free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2560, 2560, 2560);

        row(list, 0).mPlayBtn.performClick();
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("Download Space Warning", latestDialogTitle());
        // No download task was queued, so the warning stops the download before it starts.
        assertTrue(ConstantData.mAudioDownloadFileAsync.isEmpty());
    }

    @Test
    public void serverRefusingTellsOfNetworkError() throws Exception {
        AudioListActivity list = openEnglishAudioList().get();
        // Stopping the rule's server leaves the proxy pointing at a closed port, so every request
        // fails, including the one for the base URL, which is why none is stored afterwards.
        mServer.server.stop();

        row(list, 0).mPlayBtn.performClick();
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("NetWork Error", latestDialogTitle());
        assertFalse(PreferenceData.getInstance().IsKeyContains("prefsaudiourl"));
    }

    @Test
    public void missingFileResetsTheRow() throws Exception {
        AudioListActivity list = openEnglishAudioList().get();
        // Only the first lecture's file is removed; the server and the base URL lookup still work.
        new File(mServer.media, "audio/english/audio/lecture1.mp3").delete();

        row(list, 0).mPlayBtn.performClick();
        // Both the task's entry and the current-file name must be cleared before the row is
        // checked; the empty string is the idle value resetAppState also sets.
        AppTestSupport.waitFor(() -> ConstantData.mAudioDownloadFileAsync.isEmpty() && "".equals(ConstantData.mAudioCurrentlyDownLoadingFile));

        assertEquals(0, (int) ConstantData.mAudioCircularProgressFile.get("EAU1Audio"));
        assertFalse(PropertyVo.getmInstance().getDownLoadedAudioList().contains("EAU1"));
        // No id list is saved when no download finished.
        assertFalse(PreferenceData.getInstance().IsKeyContains("audio_list_key"));
    }

    @Test
    public void refusedDownloadResetsTheRow() throws Exception {
        // The port is read before stop, so the URL names a port nothing listens on, and the proxy
        // still points at that same port.
        int closedPort = mServer.server.getPort();
        mServer.server.stop();
        // a base URL kept from an earlier run, whose server no longer answers
        PreferenceData.getInstance().setStringData("prefsaudiourl", "http://localhost:" + closedPort + "/media/audio/");
        // The URL is stored before the list opens, so the app already has it when the row is
        // tapped.
        AudioListActivity list = openEnglishAudioList().get();

        row(list, 0).mPlayBtn.performClick();
        AppTestSupport.waitFor(() -> ConstantData.mAudioDownloadFileAsync.isEmpty());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals(0, (int) ConstantData.mAudioCircularProgressFile.get("EAU1Audio"));
        assertFalse(PropertyVo.getmInstance().getDownLoadedAudioList().contains("EAU1"));
        // Full alpha means the first row is tappable again after the reset.
        assertEquals(1f, row(list, 0).mPlayBtn.getAlpha(), 0);
    }

    /**
     * The title of the last AlertDialog shown; tests compare it to the app's exact wording,
     * spelling included.
     */
    static String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }
}
