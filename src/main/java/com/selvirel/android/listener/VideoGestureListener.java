package com.selvirel.android.listener;

/**
 * Detect Single Tap For Showing/Hiding LinearLayout
 */
public interface VideoGestureListener {
    /**
     * No coordinates are passed; only the fact of a single tap reaches the implementer.
     */
    void onSingleTap();
}
