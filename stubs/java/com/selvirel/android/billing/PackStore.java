/*
 * Stand-in for the app store's billing service, which can't be had here. Every purchase answers
 * "not bought", after a short wait as a store would; nothing is ever unlocked by it.
 */
package com.selvirel.android.billing;

import android.os.Handler;
import android.os.Looper;

public class PackStore {

    private static final long STORE_DELAY_MS = 1500;
    private static PackStore mInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface PurchaseListener {
        void onPurchaseResult(String packId, boolean purchased);
    }

    public static synchronized PackStore getInstance() {
        if (mInstance == null) {
            mInstance = new PackStore();
        }
        return mInstance;
    }

    public void purchase(final String packId, final PurchaseListener listener) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(packId, false);
            }
        }, STORE_DELAY_MS);
    }
}
