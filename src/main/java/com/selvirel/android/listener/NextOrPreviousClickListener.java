package com.selvirel.android.listener;

/**
 * Playing Next or Previous Track
 */
public interface NextOrPreviousClickListener {

    void onNextClick();

    void onPreviousClick();

    /**
     * Playback requested from the notification arrives here, separate from the next and previous
     * clicks.
     */
    void onPlayFromNotification();

}
