package com.selvirel.android.utilty;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class CheckAvailableMemory {

    /**
     * Below this much free space no download is started.
     */
    private static final long MIN_DOWNLOAD_SPACE = 50L * 1048576;
    private static CheckAvailableMemory mInstance;

    public static synchronized CheckAvailableMemory getInstance() {
        if (mInstance == null) {
            mInstance = new CheckAvailableMemory();
        }
        return mInstance;
    }

    /**
     * Free bytes of the external storage.
     */
    public long getAvailableMemory() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    /**
     * True when the external storage has too little space left to download into.
     */
    public boolean checkForStorageLocation(Context context) {
        return getAvailableMemory() < MIN_DOWNLOAD_SPACE;
    }
}
