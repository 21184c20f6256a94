/*
 * Runs the launch screen: it checks and requests storage and phone-state permissions, parses a
 * plist bundled as a raw resource into the shared PropertyVo store, records screen-size data in
 * PreferenceData, and sizes the splash image. When every permission is granted, setDelay waits
 * three seconds and then asks NavigationManager to open the home activity. A denial shows an
 * alert. Its buttons either open this app's system settings, with onActivityResult re-checking
 * permissions on return, or end the process. Parsing also seeds the shared download-progress maps
 * in ConstantData for every file id it finds.
 */
package com.selvirel.android.activities

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.RelativeLayout
import com.selvirel.android.R
import com.selvirel.android.constant.ConstantData
import com.selvirel.android.dialog.AlertDialogFragment
import com.selvirel.android.listener.InfoDialogListener
import com.selvirel.android.manager.NavigationManager
import com.selvirel.android.property.PropertyVo
import com.selvirel.android.property.VideoAudioProperty
import com.selvirel.android.utilty.DataConvertor
import com.selvirel.android.utilty.PreferenceData
import xmlwise.Plist
import kotlin.math.sqrt

class SplashScreenActivity : AppCompatActivity(), InfoDialogListener {

    private val LOG = SplashScreenActivity::class.java.simpleName

    /**
     * Screen size in pixels, filled by setDeviceDimensions; both stay 0 until then, so
     * setSplashImgParams must run after it.
     */
    var mDeviceHeight: Int = 0
    var mDeviceWidth: Int = 0

    /**
     * Scratch flags recomputed for each file entry inside parseData and passed into that entry's
     * VideoAudioProperty; their values mean nothing between entries.
     */
    private var mRefreshAudioBool: Boolean = false
    private var mRefreshVideoBool: Boolean = false

    /**
     * Ids already downloaded, replaced from PropertyVo when a saved list exists in preferences; if
     * they stay empty, parseData flags only the first entry of each list.
     */
    var mTempVideoDownloadedList: ArrayList<String>? = ArrayList()
    var mTempAudioDownloadedList: ArrayList<String>? = ArrayList()

    companion object {
        private val SPLASH_TIME_OUT = 3000
        // Both the permission request and the settings screen launch use REQUEST_PERMISSIONS, so
        // either result path leads back to a permission check.
        private val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        private val REQUEST_PERMISSIONS = 20
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        // A launcher tap while the app's task already exists would stack a second splash on top of
        // it; finishing here leaves the running task as it was.
        if (!isTaskRoot) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null && intent.action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }

        // first_call lives in ConstantData, so it outlasts this activity. A later launcher start
        // skips the permission request and opens the home screen after the delay, while the first
        // start, or any non-launcher start, goes through the permission check.
        if (ConstantData.first_call) {
            var intent: Intent = getIntent()
            var intentAction = intent.getAction()
            val launcher = intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            if (launcher && intentAction != null && intentAction == Intent.ACTION_MAIN) {
                setDelay()
            } else {
                requestAppPermissions(PERMISSIONS_STORAGE, REQUEST_PERMISSIONS)
            }
        } else {
            ConstantData.first_call = true
            requestAppPermissions(PERMISSIONS_STORAGE, REQUEST_PERMISSIONS)
        }

        // Parsing runs right away, whatever the permission outcome; dimensions must be set before
        // sizing the image, because that step reads mDeviceHeight.
        readPlistDataFromRawFolder()
        setDeviceDimensions()
        setSplashImgParams()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Coming back from the app settings screen re-runs the check, which either proceeds on a
        // full grant or prompts again.
        if (requestCode == REQUEST_PERMISSIONS) {
            requestAppPermissions(PERMISSIONS_STORAGE, REQUEST_PERMISSIONS)
        }
    }


    fun setDeviceDimensions() {
        val dm = resources.displayMetrics
        mDeviceHeight = dm.heightPixels
        mDeviceWidth = dm.widthPixels
        val densityDpi = dm.densityDpi
        // Diagonal in inches from pixels divided by dpi; e.g. 1080x1920 at 480 dpi gives
        // sqrt(2.25² + 4²) ≈ 4.59, which is stored as small because it is under 6.5.
        val inches =
            sqrt(Math.pow(dm.widthPixels / densityDpi.toDouble(), 2.0) + Math.pow(dm.heightPixels / densityDpi.toDouble(), 2.0))
                .toFloat()

        PreferenceData.getInstance().setFloat("deviceinches", inches)
        PreferenceData.getInstance().setData("width", dm.widthPixels)
        PreferenceData.getInstance().setData("height", dm.heightPixels)
        PreferenceData.getInstance().setFloat(
            "deviceratio",
            dm.widthPixels.toFloat() / dm.heightPixels.toFloat()
        )

        if (inches >= 6.5) {
            PreferenceData.getInstance().setStringData("devicetype", "large")
        } else {
            PreferenceData.getInstance().setStringData("devicetype", "small")
        }
    }

    private fun setDelay() {
        // The Handler is created on the main thread, so the navigation runs there after
        // SPLASH_TIME_OUT milliseconds.
        Handler().postDelayed({
            NavigationManager.getInstance().setHomeActivity(this@SplashScreenActivity)
        }, SPLASH_TIME_OUT.toLong())
    }

    private fun setSplashImgParams() {

        val drawable: Drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_splash_screen, null)!!

        val imgHeight = mDeviceHeight.toFloat()

        // Fills the screen height and scales the width to keep the drawable's aspect ratio; e.g. a
        // 540x960 drawable on a 1920-pixel-high screen gets width 1920 / 960 * 540 = 1080.
        val imgWidth = ((imgHeight / drawable.intrinsicHeight) * drawable.intrinsicWidth).toInt()

        val assignLayout = findViewById<ImageView>(R.id.id_splash_image)

        // The params are changed in place while still inside onCreate, before the first layout
        // pass, so they apply when the view is first measured.
        val layoutParamsAssignBg = assignLayout.layoutParams as RelativeLayout.LayoutParams

        layoutParamsAssignBg.width = imgWidth
        layoutParamsAssignBg.height = imgHeight.toInt()

    }

    private fun parsePlistData(mPlist: String?) {
        if (mPlist != null) {
            try {
                // Any parse failure is printed, and PropertyVo is left as it was, because
                // parseData clears it only after Plist.fromXml has succeeded.
                parseData(LinkedHashMap(Plist.fromXml(mPlist)))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Locks portrait on each resume.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    //Parse Plist Data
    private fun parseData(mPlistData: LinkedHashMap<String, Any>?) {

        // Clearing first makes each parse replace the earlier data rather than add to it.
        PropertyVo.getmInstance().clearInstance()
        PropertyVo.getmInstance().setPlistData(mPlistData)

        // The downloaded lists must load before the loop below, which reads them to set the
        // refresh flags.
        setVideoDownLoadedList()
        setAudioDownLoadedList()

        var mTempTotalDetailsList = ArrayList<String>()
        mTempTotalDetailsList.clear()
        // Expected shape: FilePack maps a language key to a map of list names, and each list holds
        // file maps; entries of the wrong type are skipped through the safe casts.
        val mFilePackMap = mPlistData?.get("FilePack") as? Map<*, *>?
        if (null != mFilePackMap) {
            for (dataelement in mFilePackMap.entries) {
                val isEnglish = dataelement.key == "English";
                val key = dataelement.key
                val mChildDataMap = dataelement.value as? Map<*, *>?
                if (null != mChildDataMap) {
                    for (secondelement in mChildDataMap.entries) {
                        val mFileInfoAudioList = secondelement.value as? ArrayList<*>?
                        val isAudio = secondelement.key == "FileDetailsAudio"
                        // Key for this list, e.g. English plus FileDetailsAudio gives
                        // EnglishFileDetailsAudio; it is stored even when the list is missing,
                        // holding an empty list.
                        val ChildKey = "" + key + secondelement.key

                        val mTempAudioVideoList = ArrayList<VideoAudioProperty>()

                        if (null != mFileInfoAudioList) {
                            // Reset for each list, so each list can flag one entry that is not yet
                            // downloaded.
                            var isVideoSet = 0
                            var isAudioSet = 0
                            for (index in mFileInfoAudioList.indices) {
                                // A non-map element throws ClassCastException here. parsePlistData
                                // catches it, which ends the parse with PropertyVo only partly
                                // filled.
                                val mFileInfoMap = mFileInfoAudioList.get(index) as Map<String, Any>
                                //FileId
                                val mFileId = mFileInfoMap.get("FileId").toString()
                                // Collects every id across all languages and lists, duplicates
                                // included.
                                mTempTotalDetailsList.add(mFileId)

                                // Default when no downloaded list is saved: only the first entry
                                // of a list is flagged, for both audio and video.
                                if (index == 0) {
                                    mRefreshVideoBool = true
                                    mRefreshAudioBool = true
                                } else {
                                    mRefreshVideoBool = false
                                    mRefreshAudioBool = false
                                }

                                // With a saved list, downloaded ids are flagged, and so is the
                                // first id that is not downloaded; e.g. list A, B, C with B
                                // downloaded gives A true, B true, C false.
                                if (null != mTempAudioDownloadedList && mTempAudioDownloadedList!!.size > 0) {
                                    if (null != mTempAudioDownloadedList && mTempAudioDownloadedList!!.contains(mFileId)) {
                                        mRefreshAudioBool = true
                                    } else if (isAudioSet == 0) {
                                        isAudioSet = 1
                                        mRefreshAudioBool = true
                                    } else {
                                        mRefreshAudioBool = false
                                    }
                                }

                                if (null != mTempVideoDownloadedList && mTempVideoDownloadedList!!.size > 0) {
                                    if (null != mTempVideoDownloadedList && mTempVideoDownloadedList!!.contains(mFileId)) {
                                        mRefreshVideoBool = true
                                    } else if (isVideoSet == 0) {
                                        isVideoSet = 1
                                        mRefreshVideoBool = true
                                    } else {
                                        mRefreshVideoBool = false
                                    }
                                }

                                //FileName
                                val mFileName = mFileInfoMap.get("FileName").toString()
                                //FileRenderedBy
                                val mFileRenderedBy = mFileInfoMap.get("FileRenderedBy").toString()
                                //FileBaseUrl
                                val mFileBaseUrl = mFileInfoMap.get("FileBaseUrl").toString()
                                val mVideoAudioProperty = VideoAudioProperty(
                                    mFileName,
                                    mFileRenderedBy,
                                    mFileBaseUrl,
                                    mFileId,
                                    mRefreshVideoBool,
                                    mRefreshAudioBool,
                                    isEnglish,
                                    isAudio
                                )
                                mTempAudioVideoList.add(mVideoAudioProperty)

                                PropertyVo.getmInstance().setDetailsPropertyMap(mFileId, mVideoAudioProperty)
                                PropertyVo.getmInstance().putFileNameMap(mFileName, mFileId)
                                PropertyVo.getmInstance().putFileIdMap(mFileId, mFileName)

                                // Progress entries are seeded with 0 only when absent, so progress
                                // already held for an id survives a re-parse.
                                if (!ConstantData.mCircularProgressFile.containsKey(mFileId + "Video")) {
                                    ConstantData.mCircularProgressFile.put(mFileId + "Video", 0)
                                }
                                if (!ConstantData.mAudioCircularProgressFile.containsKey(mFileId + "Audio")) {
                                    ConstantData.mAudioCircularProgressFile.put(mFileId + "Audio", 0)
                                }
                                // Saved progress in preferences, if any, is copied into the
                                // original-progress maps under the same id-plus-suffix key.
                                if (PreferenceData.getInstance().IsKeyContains(mFileId + "Video")) {
                                    ConstantData.mOriginalFileDownloadProgressMap.put(
                                        mFileId + "Video",
                                        PreferenceData.getInstance().getData(mFileId + "Video")
                                    )
                                }
                                if (PreferenceData.getInstance().IsKeyContains(mFileId + "Audio")) {
                                    ConstantData.mAudioOriginalFileDownloadProgressMap.put(
                                        mFileId + "Audio",
                                        PreferenceData.getInstance().getData(mFileId + "Audio")
                                    )
                                }

                            }
                        }

                        PropertyVo.getmInstance().setmAudioVideoDetailMap(ChildKey, mTempAudioVideoList)
                    }
                }
            }
        }
        PropertyVo.getmInstance().setTotalDetailsList(mTempTotalDetailsList)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // result is granted; an empty array, as from an interrupted request, counts as denied.
        var result: Int = 0
        for (grantResult in grantResults) {
            result += grantResult
        }
        if (grantResults.size > 0 && result == 0) {
            onPermissionsGranted()
        } else {
            // The dialog's buttons report back through this activity's InfoDialogListener methods
            // below.
            AlertDialogFragment.getInstance().showAlertDialog(this, this, "Permission Required", "Please enable ALL permissions from app settings.", "ENABLE", "CANCEL")
        }
    }

    fun requestAppPermissions(requestedPermissions: Array<String>, requestCode: Int) {
        // The same sum works here: any missing permission makes the total negative.
        var permissionCheck = PackageManager.PERMISSION_GRANTED;
        var shouldShowRequestPermissionRationale = false;
        for (permission in requestedPermissions) {
            permissionCheck = permissionCheck + ContextCompat.checkSelfPermission(this, permission);
            shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale || ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale) {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            } else {
                ActivityCompat.requestPermissions(this, requestedPermissions, requestCode);
            }
        } else {
            onPermissionsGranted();
        }
    }

    private fun onPermissionsGranted() {
        // FirstSession is written once, on the first grant, and is never overwritten here.
        if (!PreferenceData.getInstance().IsKeyContains("FirstSession")) {
            PreferenceData.getInstance().setBooleanValue("FirstSession", true)
        }
        setDelay()
    }

    private fun readPlistDataFromRawFolder() {
        try {
            // Reads the raw plist in a single read into a buffer sized by available(), then
            // decodes it with the platform default charset; any failure is printed and parsing is
            // skipped.
            val `is` = resources.openRawResource(R.raw.datanew)
            val buffer = ByteArray(`is`.available())
            `is`.read(buffer)
            `is`.close()
            val mPlist = String(buffer)
            parsePlistData(mPlist)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setVideoDownLoadedList() {
        if (PreferenceData.getInstance().IsKeyContains("video_list_key")) {
            var mString: String? = PreferenceData.getInstance().getStringData("video_list_key")
            if (mString != null) {
                PropertyVo.getmInstance().setVideoDownLoadedList(DataConvertor.getInstance().String2List(mString))
            }
            // When the key exists, the temp list takes whatever PropertyVo holds, even if the
            // stored string was null; the loop in parseData guards against a null list.
            mTempVideoDownloadedList = PropertyVo.getmInstance().getDownLoadedVideoList()
        }
    }

    private fun setAudioDownLoadedList() {
        if (PreferenceData.getInstance().IsKeyContains("audio_list_key")) {
            var mString: String? = PreferenceData.getInstance().getStringData("audio_list_key")
            if (mString != null) {
                PropertyVo.getmInstance().setAudioDownloadedList(DataConvertor.getInstance().String2List(mString))
            }
            mTempAudioDownloadedList = PropertyVo.getmInstance().getDownLoadedAudioList()
        }
    }

    override fun OnDialogDownloadBtnClickListener() {

        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // Opens this app's details page in system settings; because it is started for a result,
        // onActivityResult re-checks permissions on return.
        intent.data = Uri.parse("package:" + this.packageName)
        startActivityForResult(intent, REQUEST_PERMISSIONS)
    }

    override fun OnCancelBtnClickListener() {
        // Finishes, then kills the whole process, so no part of the app keeps running.
        finish()
        Process.killProcess(Process.myPid())
    }
}
