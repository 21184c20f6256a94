/*
 * Turns a single tap on the video controller into a call to its VideoGestureListener.
 */
package com.selvirel.android.gestures;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.selvirel.android.listener.VideoGestureListener;

/**
 * Passes single taps on the video controller to its VideoGestureListener.
 */
public class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final VideoGestureListener mListener;

    public ViewGestureListener(Context context, VideoGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown makes GestureDetector keep reporting the rest of the gesture,
        // including the tap.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mListener.onSingleTap();
        return true;
    }
}
