/*
 * Encrypts a plain temporary audio file into the original file's location on a background thread,
 * then records that audio as downloaded on the UI thread. The constructor stores the files and
 * names, doInBackground runs fileEncrypt, which sets isEncrypted only on full success, and
 * onPostExecute reads that flag. When the flag is set, it updates shared state: the next item's
 * audio flag, the progress value in memory and in preferences, the downloaded-audio list, and the
 * circular-progress entry.
 */
package com.selvirel.android.downloadasync;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.utilty.DataConvertor;
import com.selvirel.android.utilty.PreferenceData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptAudioTempFile extends
		AsyncTask<String, String, String> {
	private File mTargetFile;
	private File mOriginalFile;
	private String mNextAudio;
	private String mOriginalName;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground; any exception leaves it false, so nothing is recorded.
	 */
	private boolean isEncrypted;
	public EncryptAudioTempFile(File targetFile,File originalFile,String original_name,String next)
	{
		mTargetFile = targetFile;
		mOriginalFile = originalFile;
		mOriginalName = original_name;
		mNextAudio = next;
	}
	@Override
	protected String doInBackground(String... params) {
		fileEncrypt(mTargetFile);
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!isEncrypted) {
			return;
		}
		 // The details map is looked up only when a next name was passed in.
		 if(!TextUtils.isEmpty(mNextAudio) && !mNextAudio.equals("")){
				PropertyVo.getmInstance().getDetailsPropertyMap(mNextAudio)
						.setAudioBoolean(true);
			}
			ConstantData.mAudioOriginalFileDownloadProgressMap.put(mOriginalName
					+ "Audio", ConstantData.PACK_PERCENTAGE);
			PreferenceData.getInstance().setData(mOriginalName + "Audio",
					ConstantData.PACK_PERCENTAGE);
			// The contains check keeps a re-encrypted name from appearing twice in the persisted
			// list.
			if (!PropertyVo.getmInstance().getDownLoadedAudioList()
					.contains(mOriginalName)) {
				PropertyVo.getmInstance().addAudioDownloadedList(mOriginalName);
				
				
			}
			ConstantData.mAudioCircularProgressFile.put(mOriginalName + "Audio",
					2);
			PreferenceData.getInstance().setStringData(
					"audio_list_key",
					DataConvertor.getInstance().list2String(
							PropertyVo.getmInstance().getDownLoadedAudioList()));
		 cancel(true);
	}
	private void fileEncrypt(File targetFile){
    	try{
    		final int chunksize = 1024 * 50;
			final byte[] readBuffer = new byte[chunksize];			
    		// CTR with no padding keeps the output the same length as the input, which is read
    		// 51200 bytes at a time.
    		Cipher cipher=Cipher.getInstance("AES/CTR/NoPadding");
    		SecretKeySpec key = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(),"AES");
    		IvParameterSpec iv = new IvParameterSpec("0123456789abcdef".getBytes());
    		cipher.init(Cipher.ENCRYPT_MODE, key, iv);
    		
    	    InputStream in;
    	    OutputStream out;
    	    
    	    in = new FileInputStream(targetFile);
    	    out = new CipherOutputStream(new FileOutputStream(mOriginalFile),cipher);
    	    // Transfer bytes from in to out
    	    int read;
    	    while ((read = in.read(readBuffer)) != -1) {
    	        out.write(readBuffer, 0, read);
    	    }
    	    // Closing the CipherOutputStream writes the cipher's last bytes, and the temp file is
    	    // deleted only after both streams close.
    	    out.close();
    	    in.close();
    	    targetFile.delete();
    	    isEncrypted = true;
    		
    	}catch(Exception e){
    	}
    }
}
