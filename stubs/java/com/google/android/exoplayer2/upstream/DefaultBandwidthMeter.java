/*
 * Stand-in for ExoPlayer r2.0, which no registry serves with this API: only the members the app
 * calls, written from its callers.
 */
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

/**
 * Estimates the bandwidth from the transfers that data sources report.
 */
public final class DefaultBandwidthMeter {

    private long mTransferStartMs;
    private long mBytesTransferred;
    private long mBitrateEstimate = -1;

    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        mTransferStartMs = SystemClock.elapsedRealtime();
        mBytesTransferred = 0;
    }

    public synchronized void onBytesTransferred(Object source, int bytes) {
        mBytesTransferred += bytes;
    }

    public synchronized void onTransferEnd(Object source) {
        long elapsedMs = SystemClock.elapsedRealtime() - mTransferStartMs;
        if (elapsedMs > 0) {
            mBitrateEstimate = mBytesTransferred * 8000 / elapsedMs;
        }
    }
}
