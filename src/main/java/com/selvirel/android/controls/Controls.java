/*
 * Relays play, pause, next and previous commands through static fields, so callers with only a
 * Context can drive playback. setMediaControllerListener stores a player listener, an
 * AudioController and a next/previous listener, and every other method reads them. Play and pause
 * act on the player, refresh the controller's play/pause icon and, below Lollipop, post the new
 * state's text to ConstantData.PLAY_PAUSE_HANDLER. Next and previous are forwarded to the
 * next/previous listener. Below Lollipop they are forwarded only while SongService is running.
 */
package com.selvirel.android.controls;

import android.content.Context;
import android.os.Build;

import com.selvirel.android.R;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.customviews.AudioController;
import com.selvirel.android.listener.NextOrPreviousClickListener;
import com.selvirel.android.services.SongService;
import com.selvirel.android.utilty.UtilsFunction;

public class Controls {

    /**
     * Static, so every instance and every static caller sees whatever the most recent
     * setMediaControllerListener call stored.
     */
    static AudioController.MediaPlayerControlListener mMediaControlListener;
    static AudioController mAudioController;
    static NextOrPreviousClickListener mNextOrPreviousClickListener;

    public static void playControl(Context context) {

        // Nothing happens until a player listener is stored. The controller and next/previous
        // listener are then used without their own null checks, so they must be set in the same
        // call.
        if (mMediaControlListener != null) {
            if (!mMediaControlListener.isPlaying()) {
                mMediaControlListener.start();
                // Runs after start() because togglePausePlay reads isPlaying() to pick the icon;
                // in the other order it would show the play icon again.
                mAudioController.togglePausePlay();
                mNextOrPreviousClickListener.onPlayFromNotification();

                // On Lollipop and later no text message is posted here; only older versions get
                // it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    sendMessage(context.getString(R.string.play));
                }

            } else {
                // When already playing, this call pauses only below Lollipop; on newer versions it
                // leaves playback unchanged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mMediaControlListener.pause();
                    mAudioController.togglePausePlay();
                    sendMessage(context.getString(R.string.pause));
                }

            }
        }
    }

    public static void pauseControl(Context context) {
        if (mMediaControlListener != null) {
            // Only pauses a playing player, so repeated calls do not flip the state back.
            if (mMediaControlListener.isPlaying()) {
                mMediaControlListener.pause();
                mAudioController.togglePausePlay();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    sendMessage(context.getString(R.string.pause));
                }
            }
        }
    }

    public static void playPreviousControls(Context context) {
        // Below Lollipop the command is dropped unless SongService is running, as reported by
        // UtilsFunction.isServiceRunning.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (!UtilsFunction.isServiceRunning(SongService.class.getName(), context)) {
                return;
            }
        }

        if (mNextOrPreviousClickListener != null) {
            mNextOrPreviousClickListener.onPreviousClick();
        }
    }

    public static void playNext(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (!UtilsFunction.isServiceRunning(SongService.class.getName(), context)) {
                return;
            }
        }

        if (mNextOrPreviousClickListener != null) {
            mNextOrPreviousClickListener.onNextClick();
        }
    }

    private static void sendMessage(String message) {
        try {
            // Posts a message with what 0 and the text as obj; any exception, such as a null
            // handler field, is printed and swallowed.
            ConstantData.PLAY_PAUSE_HANDLER.sendMessage(ConstantData.PLAY_PAUSE_HANDLER.obtainMessage(0, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An instance method that writes static fields, so calling it on any instance changes what all
     * static methods use.
     */
    public void setMediaControllerListener(AudioController.MediaPlayerControlListener mediaControlListener, AudioController audioController, NextOrPreviousClickListener nextOrPreviousClickListener) {
        mMediaControlListener = mediaControlListener;
        mAudioController = audioController;
        mNextOrPreviousClickListener = nextOrPreviousClickListener;
    }
}
