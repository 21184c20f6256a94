/*
 * Describes one audio or video catalogue item: file name, renderedBy value, download URL, file id,
 * CD count and four flags (video, audio, English, video-or-audio). As a Parcelable it can pass
 * between Android components. The constructor fills everything except the CD count and mName, and
 * the Parcel round trip writes and reads the same ten values in a fixed order through CREATOR.
 */
package com.selvirel.android.property;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoAudioProperty implements Parcelable {

    private static final String LOG = "CategoryPropertyVO";
    /**
     * Backs getmName and setmName, which read and write this field rather than mName.
     */
    private String mFileName = null;
    /**
     * Set only when an instance is read back from a Parcel.
     */
    private String mName = null;
    private String mFileUrl = null;
    private String mRenderedBy = null;
    private String mNoOfCds = null;
    private boolean isEnglishBoolean = false;
    private boolean isVideoOrAudioBoolean = false;
    private boolean isVideoBoolean;
    private boolean isAudioBoolean;
    private String mFileId;


    public VideoAudioProperty() {

    }

    /**
     * Parameter order differs from the field declarations: file name, renderedBy, URL and file id
     * come before the four flags, and mNoOfCds and mName are left null.
     */
    public VideoAudioProperty(String fileName, String renderedBy, String fileUrl, String fileId, boolean isVideoBoolean, boolean isAudioBoolean, boolean isEnglishBoolean, boolean isVideoOrAudioBoolean) {
        mRenderedBy = renderedBy;
        mFileUrl = fileUrl;
        mFileName = fileName;
        this.isVideoBoolean = isVideoBoolean;
        this.isAudioBoolean = isAudioBoolean;
        mFileId = fileId;
        this.isEnglishBoolean = isEnglishBoolean;
        this.isVideoOrAudioBoolean = isVideoOrAudioBoolean;

    }

    public String getmName() {
        return mFileName;
    }

    public void setmName(String mName) {
        mFileName = mName;
    }

    public String getmFileUrl() {
        return mFileUrl;
    }

    public void setmFileUrl(String mFileUrl) {
        this.mFileUrl = mFileUrl;
    }

    public String getmRenderedBy() {
        return mRenderedBy;
    }

    public void setmRenderedBy(String mRenderedBy) {
        this.mRenderedBy = mRenderedBy;
    }

    public String getmNoOfCds() {
        return mNoOfCds;
    }

    public void setmNoOfCds(String mNoOfCds) {
        this.mNoOfCds = mNoOfCds;
    }

    public boolean getBoolean() {
        return isVideoBoolean;
    }

    public void setBoolean(boolean aBoolean) {
        isVideoBoolean = aBoolean;
    }

    public boolean getAudioBoolean() {
        return isAudioBoolean;
    }

    public void setAudioBoolean(boolean aBoolean) {
        isAudioBoolean = aBoolean;
    }

    public String getFileId() {
        return mFileId;
    }

    public boolean isEnglishBoolean() {
        return isEnglishBoolean;
    }

    public void setEnglishBoolean(boolean englishBoolean) {
        isEnglishBoolean = englishBoolean;
    }

    public boolean isVideoOrAudioBoolean() {
        return isVideoOrAudioBoolean;
    }

    public void setVideoOrAudioBoolean(boolean videoOrAudioBoolean) {
        isVideoOrAudioBoolean = videoOrAudioBoolean;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match createFromParcel exactly: six strings, then the four
        // flags.
        dest.writeString(this.mName);
        dest.writeString(this.mFileUrl);
        dest.writeString(this.mFileName);
        dest.writeString(this.mNoOfCds);
        dest.writeString(this.mRenderedBy);
        dest.writeString(this.mFileId);
        // Each flag is one byte, 1 or 0; for example video true and audio false write 1 then 0.
        dest.writeByte(this.isVideoBoolean ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAudioBoolean ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEnglishBoolean ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVideoOrAudioBoolean ? (byte) 1 : (byte) 0);
    }

    public static final Creator<VideoAudioProperty> CREATOR = new Creator<VideoAudioProperty>() {
        @Override
        public VideoAudioProperty createFromParcel(Parcel in) {
            VideoAudioProperty infogdetails = new VideoAudioProperty();

            // Reads into a no-argument instance in the same order writeToParcel wrote, so swapping
            // two lines would put one string into another's field with no error.
            infogdetails.mName = in.readString();
            infogdetails.mFileUrl = in.readString();
            infogdetails.mFileName = in.readString();
            infogdetails.mNoOfCds = in.readString();
            infogdetails.mRenderedBy = in.readString();
            infogdetails.mFileId = in.readString();
            // Any nonzero byte reads as true, so the 1/0 bytes from writeToParcel come back
            // unchanged.
            infogdetails.isVideoBoolean = in.readByte() != 0;
            infogdetails.isAudioBoolean = in.readByte() != 0;
            infogdetails.isEnglishBoolean = in.readByte() != 0;
            infogdetails.isVideoOrAudioBoolean = in.readByte() != 0;
            return infogdetails;
        }

        @Override
        public VideoAudioProperty[] newArray(int size) {
            // Used by Parcel to size arrays of this type; entries start as null.
            return new VideoAudioProperty[size];
        }
    };
}
