/*
 * Downloads one audio file for a pack on a background thread, resuming a partial file with an HTTP
 * Range request, then encrypts the finished file at the same path. Callers set the pack id, type,
 * URL, directory, file suffix, listener, holder and position before execute(). onPreExecute reads
 * the starting percentage from a shared map, doInBackground moves the bytes and publishes
 * percentages, and onProgressUpdate stores them in that map and in preferences. onPostExecute then
 * records PACK_PERCENTAGE. Progress is shared through ConstantData maps and flags keyed by pack id
 * plus type.
 */
package com.selvirel.android.downloadasync;

import android.os.AsyncTask;

import com.selvirel.android.adapter.AudioAdapter;
import com.selvirel.android.application.AppController;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.listener.AudioDownloadListener;
import com.selvirel.android.manager.FileManager;
import com.selvirel.android.utilty.CheckAvailableMemory;
import com.selvirel.android.utilty.PreferenceData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

public class DownloadAudioFile extends AsyncTask<String, String, String> {

    private String mBaseUrl;
    private File mFileDir = null;
    private AudioDownloadListener mFilesDownloadListener = null;
    private AudioAdapter.ViewHolder mHolder = null;
    /**
     * Set by the first caught failure so that the listener hears about that failure only once.
     */
    private boolean mTimeoutFlag = false;
    /**
     * Length of the partial file found on disk at start. It is reset to 0 when the server ignores
     * the range.
     */
    private long downloaded;
    private int mAdapterPosition;
    private String mType;
    private int mPosition;
    /**
     * Bytes received in this run only. Added to downloaded, it gives the amount now on disk.
     */
    private long total;
    private static final String CONNECTION_HEAD = "HEAD";
    private static final String CONNECTION_METHOD_GET = "GET";
    private static final int TIME_OUT_ML_SECONDS = 8000;
    /**
     * Kept so the generic catch can report a 403 reply differently from other failures.
     */
    private int mStatusCode;
    /**
     * Percentage already reached before this run. Each published value is built on top of it.
     */
    private int preProgressRange;
    private String mFileName;
    private String mFileType;
    private String mPackId;
    /**
     * Download target. After encryption it holds the encrypted bytes under the same name.
     */
    private File mAudioFile;


    /**
     * Returns a fresh task every time, since an AsyncTask instance can be executed only once.
     */
    public static DownloadAudioFile getInstance() {

        return new DownloadAudioFile();

    }

    public void setPackId(String packId) {

        this.mPackId = packId;
    }

    public void setFileDownloadListener(AudioDownloadListener filesDownloadListener) {
        this.mFilesDownloadListener = filesDownloadListener;
    }

    public void setUrl(String baseUrl) {
        this.mBaseUrl = baseUrl;
    }

    public void setFileDir(File fileDir) {
        this.mFileDir = fileDir;
    }

    public void setFileName(String fileName) {

        this.mFileName = fileName;
    }

    /**
     * This method is used to set the viewHolder of the particular item.
     *
     * @param holder
     */
    public void setViewHolder(AudioAdapter.ViewHolder holder) {
        this.mHolder = holder;
    }

    /**
     * It defines the position of the listItem.
     *
     * @param adapterPosition
     */
    public void setAdapterPos(int adapterPosition) {
        this.mAdapterPosition = adapterPosition;
    }

    public void setType(String type) {

        this.mType = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The map must already hold an entry for pack id plus type, because the Integer it returns
        // is unboxed to an int here.
        preProgressRange = ConstantData.mAudioOriginalFileDownloadProgressMap.get(mPackId + mType);
        ConstantData.isAudioDownloadIntiated = true;
        ConstantData.isAudioDownLoadFinished = false;
    }

    public void setFileType(String fileType) {

        this.mFileType = fileType;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Records which entry is in progress before any network work starts.
            ConstantData.mAudioCurrentlyDownLoadingFile = mPackId + mType;
            // Only spaces are escaped, so a URL that contains spaces can still be opened.
            URL url = new URL(mBaseUrl.replace(" ", "%20"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(CONNECTION_HEAD);
            // The second setRequestMethod call replaces the first, so the request goes out as GET.
            connection.setRequestMethod(CONNECTION_METHOD_GET);
            // The partial file is named from the pack id plus the file-type suffix inside the
            // chosen directory.
            mAudioFile = new File(mFileDir, mPackId + mFileType);
            if (mAudioFile.exists()) {
                downloaded = mAudioFile.length();
                // Asks only for the missing tail. For example, a 400-byte partial file sends
                // "bytes=400-".
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            } else {
                if (preProgressRange > 0) {
                    preProgressRange = 0;
                    // partial file is missing, so restart the progress from 0
                    ConstantData.mAudioOriginalFileDownloadProgressMap.put(mPackId + mType,preProgressRange);
                }
            }
            connection.connect();
            mStatusCode = connection.getResponseCode();
            if (downloaded > 0 && mStatusCode == HttpURLConnection.HTTP_OK) {
                // the server ignored the range and sends the whole file, so it replaces the partial one
                downloaded = 0;
                preProgressRange = 0;
            }
            // For a ranged reply Content-Length counts only the remaining bytes, so downloaded is
            // added back to get the full size. A missing header makes parseLong throw
            // NumberFormatException, which is reported below as a socket error.
            long contentLength = Long.parseLong(connection.getHeaderField("Content-Length"));
            long fileLength = contentLength + (int) downloaded;

            long availableMemory = CheckAvailableMemory.getInstance().getAvailableMemory();
            // Asks for twice the size, because fileEncrypt writes a full encrypted copy while the
            // plain copy still exists. The task is cancelled first so that onPostExecute does not
            // mark the entry complete.
            if ((2 * contentLength) > availableMemory && mFilesDownloadListener != null) {
                cancel(true);
                mFilesDownloadListener.onNoSpaceException(mPackId + mType, availableMemory);
                return null;
            }
            FileOutputStream output = null;
            InputStream input = null;
            if (!(contentLength > 0 && fileLength > 0 && (downloaded == fileLength || downloaded > fileLength))) {
                // Appends when resuming and truncates otherwise, which also covers the restart
                // after a 200 reply.
                output = new FileOutputStream(mAudioFile, downloaded > 0);
                input = connection.getInputStream();
                byte[] buffer = new byte[0x4000];
                int count;
                // Stops at end of stream or once the task is cancelled. A cancel takes effect only
                // after the current read returns.
                while ((count = input.read(buffer)) >= 0 && !isCancelled()) {
                    output.write(buffer, 0, count);
                    total += count;
                    // For example, preProgressRange 40, downloaded 400 and contentLength 600 give
                    // fileLength 1000. After 300 new bytes this publishes 40 + 30000/1000 = 70.
                    publishProgress("" + (preProgressRange + (total * 100) / fileLength));
                }
            }
            // Reached once the bytes on disk cover the expected length. A shorter transfer is left
            // as a partial file for the next resume.
            if (fileLength > 0 && (downloaded + total == fileLength || (downloaded + total) > fileLength)) {
                // Plain staging copy in the app's audio temp directory, named from the pack id
                // with an .mp3 extension.
                File mTempFile = new File(FileManager.getInstance().getOriginalAudioTempDir(AppController.getInstance().getApplicationContext()) + "/" + mPackId + ".mp3");
                //making it false because of the download completed
                ConstantData.isAudioDownloadResumed = false;
                if (mTempFile.exists()) {
                    // An existing staged copy is encrypted as it is found, and the result
                    // overwrites mAudioFile.
                    fileEncrypt(mTempFile);

                } else {
                    // Moves the plain download aside so fileEncrypt can write the encrypted bytes
                    // back under the original name. If the rename fails, nothing is encrypted.
                    if (mAudioFile.renameTo(mTempFile)) {

                        fileEncrypt(mTempFile);
                    }
                }

            }

            if (output != null) {
                output.flush();
                output.close();
            }
            if (input != null) {
                input.close();
            }
            // A stream that ended early is rethrown as a SocketException so the socket branch
            // below reports it. A cancelled run is not reported here.
            if (downloaded + total < fileLength && !isCancelled()) {
                throw new SocketException("connection closed before the end of the file");
            }

        } catch (ConnectException e) {
            // Each handler cancels the task so AsyncTask calls onCancelled instead of
            // onPostExecute, and the entry is therefore not marked complete. Nothing is reported
            // when no listener is set.
            if (!mTimeoutFlag) {
                if (mFilesDownloadListener != null) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mFilesDownloadListener.onConnectionTimeOut(mPackId + mType, mAdapterPosition);
                }

            }
        } catch (SocketTimeoutException e) {
            if (!mTimeoutFlag) {
                if (mFilesDownloadListener != null) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mFilesDownloadListener.onConnectionTimeOut(mPackId + mType, mAdapterPosition);
                }

            }
        } catch (FileNotFoundException e) {
            // Clears the shared encryption flag before reporting. HttpURLConnection raises
            // FileNotFoundException for a 404 reply, and so does a target file that cannot be
            // opened.
            ConstantData.isDownloadVideoEncryption = false;
            if (!mTimeoutFlag) {
                if (mFilesDownloadListener != null) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mFilesDownloadListener.onFileNotFound(mPackId + mType, mAdapterPosition);
                }

            }
        } catch (UnknownHostException ex) {
            if (!mTimeoutFlag) {
                if (mFilesDownloadListener != null) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mFilesDownloadListener.unKnownHostException(mPackId + mType, mAdapterPosition, mHolder);
                }

            }
        } catch (SSLException e) {
            if (!mTimeoutFlag) {
                if (mFilesDownloadListener != null) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mFilesDownloadListener.onSSLException(mPackId + mType, mAdapterPosition);
                }

            }
        } catch (SocketException e) {
            if (!mTimeoutFlag) {
                if (mFilesDownloadListener != null) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mFilesDownloadListener.onSocketException(mPackId + mType, mAdapterPosition, mHolder);
                }

            }
        } catch (NumberFormatException ex) {
            // A missing or non-numeric Content-Length lands here and is reported as a socket
            // error.
            if (!mTimeoutFlag) {
                if (mFilesDownloadListener != null) {
                    mTimeoutFlag = true;
                    cancel(true);
                    mFilesDownloadListener.onSocketException(mPackId + mType, mAdapterPosition, mHolder);
                }

            }
        } catch (Exception e) {
            if (!mTimeoutFlag) {
                if (mFilesDownloadListener != null) {
                    mTimeoutFlag = true;
                    cancel(true);
                    // A 403 reply is reported like a socket error. Any other unexpected failure is
                    // reported as a cancel.
                    if (mStatusCode == 403) {
                        mFilesDownloadListener.onSocketException(mPackId + mType, mAdapterPosition, mHolder);
                    } else {
                        mFilesDownloadListener.onCancel(mPackId + mType, mAdapterPosition);
                    }

                }

            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        try {
            // Runs on the UI thread. The map is updated only while its value is below
            // PACK_PERCENTAGE, so a finished entry is never lowered again, while preferences
            // always receive the latest value.
            if (ConstantData.mAudioOriginalFileDownloadProgressMap.get(mPackId + mType) < ConstantData.PACK_PERCENTAGE) {
                ConstantData.mAudioOriginalFileDownloadProgressMap.put(mPackId + mType, Integer.parseInt(values[0]));
            }
            PreferenceData.getInstance().setData(mPackId + mType, Integer.parseInt(values[0]));
            if (mFilesDownloadListener != null) {
                mFilesDownloadListener.OnUpdatingProgressBar(values[0], mPackId, mHolder, mType, mAdapterPosition);
            }
        } catch (Exception ex) {
            // A missing map entry or an unparsable value is printed and skipped, and the download
            // carries on.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            // Runs only for a run that was not cancelled. Because every reported failure cancels
            // the task, reaching here means no failure was reported to a listener.
            ConstantData.isAudioDownLoadFinished = true;
            ConstantData.mAudioOriginalFileDownloadProgressMap.put(mPackId + mType, ConstantData.PACK_PERCENTAGE);
            PreferenceData.getInstance().setData(mPackId + mType, ConstantData.PACK_PERCENTAGE);
            if (mFilesDownloadListener != null) {
                // Passes the task itself so the listener can identify which download finished.
                mFilesDownloadListener.onDownloadFinished(DownloadAudioFile.this, mPackId, mHolder, mType, mAdapterPosition);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Streams the plain file through AES in CTR mode in 50 KB chunks. With no padding, the output
     * is the same length as the input. The result overwrites mAudioFile and the plain source is
     * then deleted. Errors are printed and rethrown so doInBackground's handlers report them.
     */
    private void fileEncrypt(File filepath) throws Exception {
        try {
            int count;
            byte[] b = new byte[50 * 1024];
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"), new IvParameterSpec("0123456789abcdef".getBytes()));
            InputStream is = new FileInputStream(filepath);
            OutputStream os = new CipherOutputStream(new FileOutputStream(mAudioFile), cipher);
            while ((count = is.read(b)) != -1) {
                os.write(b, 0, count);
            }
            // Closing the cipher stream flushes its last bytes, so it must happen before the
            // source is deleted.
            os.close();
            is.close();
            filepath.delete();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
