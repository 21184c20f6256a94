package com.selvirel.android.listener;

/**
 * Audio List CLicK listener
 * ----
 */
public interface AudioClickListener {
    /**
     * Position alone does not identify the item; it comes paired with groupId, so implementers
     * should use both.
     */
    void onAudioImageClicked(int position, int groupId);
}
