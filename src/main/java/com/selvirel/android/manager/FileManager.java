/*
 * Builds the app's media folders on external storage and resolves file paths inside them. A lazily
 * created singleton computes every directory as the external storage root, then the AppRootPath
 * string resource, then a fixed subpath; video and audio each have a main folder and a temp folder
 * nested one level inside it. Each directory getter creates any missing folders before returning,
 * so the path and existence lookups create folders as a side effect.
 */
package com.selvirel.android.manager;

import android.content.Context;
import android.os.Environment;

import com.selvirel.android.R;

import java.io.File;

public class FileManager {

    /**
     * Created on the first getInstance call; the synchronized getter stops two threads from each
     * creating one.
     */
    private static FileManager mInstance = null;
    private String mVideoFileDirectory = File.separator + "lucky" + File.separator + "raavi";
    private String mAudioFileDirectory = File.separator + "mass" + File.separator + "subbu";
    private String mVideoFileTempDirectory = File.separator + "lucky" + File.separator + "raavi" + File.separator + "asdf";
    private String mAudioFileTempDirectory = File.separator + "mass" + File.separator + "subbu" + File.separator + "asdf";

    public static synchronized FileManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileManager();
        }
        return mInstance;
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-only mounts count as readable, so true here does not mean the storage can be
        // written.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public String getExtStoragePath() {
        File fileExt = Environment.getExternalStorageDirectory();
        return fileExt.getAbsolutePath();
    }

    private String getAppRootPath(Context context) {
        // Needs a Context only to read the AppRootPath string resource.
        return getExtStoragePath() + File.separator + context.getResources().getString(R.string.AppRootPath);
    }

    public File getVideoDirectory(Context context) {

        File file = null;
        String path = getAppRootPath(context) + mVideoFileDirectory;
        file = new File(path);

        // mkdirs also creates any missing parent folders along the path.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public File getAudioDirectory(Context context) {
        File file = null;
        String path = getAppRootPath(context) + mAudioFileDirectory;
        file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public String getVideoFilePath(Context context, String fileName) {
        File file = new File(getVideoDirectory(context).getPath(), fileName);
        // Both branches return the same absolute path, so callers get a path whether or not the
        // file is there yet.
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return file.getAbsolutePath();
        }
    }

    public String getAudioFilePath(Context context, String fileName) {
        File file = new File(getAudioDirectory(context).getPath(), fileName);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return file.getAbsolutePath();
        }
    }

    public boolean IsVideoFileExist(Context context, String fileName) {
        // Appends .mp4 itself, so pass the bare name; for example "abc" is checked as the video
        // folder plus /abc.mp4.
        File file = new File(getVideoDirectory(context).getPath() + "/" + fileName + ".mp4");
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean IsAudioFileExist(Context context, String fileName) {
        // Same check for audio, with .mp3 appended.
        File file = new File(getAudioDirectory(context).getPath() + "/" + fileName + ".mp3");
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public String getVideoTempPath(Context context) {
        // Concatenating the File uses its path string, giving a fixed file name directly inside
        // the video folder.
        return FileManager.getInstance().getVideoDirectory(context) + File.separator + "gnostnerruc.mp4";
    }

    public File getOriginalVideoTempDir(Context context) {
        File file = null;
        String path = getAppRootPath(context) + mVideoFileTempDirectory;
        file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public File getOriginalAudioTempDir(Context context) {
        File file = null;
        String path = getAppRootPath(context) + mAudioFileTempDirectory;
        file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
