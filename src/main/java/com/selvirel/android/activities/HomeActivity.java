/*
 * Builds the home screen once the lecture data is in memory. onCreate sizes the header, title and
 * entry texts from the stored screen width and height, routes the four list entries and About
 * through onClick, and sets up four pack views. Each pack's progress wheel is kept under its pack
 * id. A purchase click shows that wheel and asks PackStore to buy. PackStore answers through
 * onPurchaseResult, which hides the wheel and, when nothing was bought and the screen is still
 * open, shows an alert.
 */
package com.selvirel.android.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selvirel.android.R;
import com.selvirel.android.billing.PackStore;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.customviews.BottomPackViews;
import com.selvirel.android.customviews.CustomTextView;
import com.selvirel.android.dialog.AlertDialogFragment;
import com.selvirel.android.listener.PurchaseButtonsListener;
import com.selvirel.android.manager.DesignManager;
import com.selvirel.android.manager.NavigationManager;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.utilty.PreferenceData;

import java.util.HashMap;

/**
 * Home screen: the Audio and Video lists in English and in Tamil, the About screen, and each
 * language's video and audio pack.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener, PurchaseButtonsListener, PackStore.PurchaseListener {

    /**
     * Header height in pixels, derived from the stored "height" preference in onCreate.
     */
    private int mTopHeaderHeight;
    /**
     * Keyed by "Video_En", "Audio_En", "Video" and "Audio". It is filled only when onCreate gets
     * past the splash check.
     */
    private final HashMap<String, ProgressBar> mPackWheels = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait here and again in onResume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_home);
        // The lecture data lives in memory only; after a restart of the process it is read again
        // by the splash.
        if (PropertyVo.getmInstance().getPlistData() == null) {
            // Returning here skips every later step, so no listeners are set and mPackWheels stays
            // empty.
            NavigationManager.getInstance().setSplashActivity(this);
            return;
        }
        // The header takes 1/9.6 of the stored height: 1920 gives 200 px. An unstored "height"
        // reads as 0 and gives a 0 px header.
        mTopHeaderHeight = (int) (PreferenceData.getInstance().getData("height") / 9.6f);
        setHeaderLayout();
        setEntries();
        setPackViews((BottomPackViews) findViewById(R.id.id_english_video_pack), true, "English", "Video_En");
        setPackViews((BottomPackViews) findViewById(R.id.id_english_audio_pack), false, "English", "Audio_En");
        setPackViews((BottomPackViews) findViewById(R.id.id_tamil_video_pack), true, "Tamil", "Video");
        setPackViews((BottomPackViews) findViewById(R.id.id_tamil_audio_pack), false, "Tamil", "Audio");
    }

    private void setHeaderLayout() {
        int width = PreferenceData.getInstance().getData("width");
        RelativeLayout headerLyt = (RelativeLayout) findViewById(R.id.id_header_lyt);
        DesignManager.INSTANCE.initParams(headerLyt, width, mTopHeaderHeight);
        headerLyt.setBackgroundResource(R.color.home_background_color);
        CustomTextView titleTxt = (CustomTextView) findViewById(R.id.id_video_title);
        titleTxt.setText("Kalidharma Undhiyar Lectures");
        // The title size is 4.2% of the width in pixels: a width of 1080 gives 45.36 px.
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.042f);
        CustomTextView aboutTxt = (CustomTextView) findViewById(R.id.id_about_btn);
        aboutTxt.setTypeface(ConstantData.roboto_black);
        aboutTxt.setOnClickListener(this);
    }

    private void setEntries() {
        int[] entryIds = {R.id.id_english_audio_btn, R.id.id_english_video_btn, R.id.id_tamil_audio_btn, R.id.id_tamil_video_btn};
        for (int id : entryIds) {
            CustomTextView entry = (CustomTextView) findViewById(id);
            // Each entry's size is 4.5% of the width: 1080 gives 48.6 px.
            entry.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceData.getInstance().getData("width") * 0.045f);
            entry.setOnClickListener(this);
        }
    }

    /**
     * BottomPackViews hands its wheel to PropertyVo as it builds; it is kept here per pack id.
     */
    private void setPackViews(BottomPackViews packViews, boolean isVideo, String language, String packId) {
        // Each pack view is 1/4.5 of the stored height: 1920 gives 426 px.
        packViews.setParentView((int) (PreferenceData.getInstance().getData("height") / 4.5f), isVideo, language);
        packViews.setPurchaseListener(this);
        // This is read right after setParentView, while PropertyVo holds the wheel this pack view
        // has just handed over; the next call builds another pack view. The key must equal the
        // file id that the purchase callbacks later pass in.
        mPackWheels.put(packId, isVideo ? PropertyVo.getmInstance().getVideoWheel() : PropertyVo.getmInstance().getAudioWheel());
    }

    @Override
    public void onClick(View view) {
        // A true flag opens the English list and false opens the Tamil one. Ids not listed here
        // are ignored.
        switch (view.getId()) {
            case R.id.id_english_audio_btn:
                NavigationManager.getInstance().setAudioListActivity(this, true);
                break;
            case R.id.id_english_video_btn:
                NavigationManager.getInstance().setVideoListActivity(this, true);
                break;
            case R.id.id_tamil_audio_btn:
                NavigationManager.getInstance().setAudioListActivity(this, false);
                break;
            case R.id.id_tamil_video_btn:
                NavigationManager.getInstance().setVideoListActivity(this, false);
                break;
            case R.id.id_about_btn:
                NavigationManager.getInstance().setAboutActivity(this);
                break;
        }
    }

    @Override
    public void clickAudioPurchaseButton(String fileId) {
        // Both purchase callbacks share buyPack, because the pack id alone tells audio from video.
        buyPack(fileId);
    }

    @Override
    public void clickVideoPurchaseButton(String fileId) {
        buyPack(fileId);
    }

    private void buyPack(String packId) {
        // The id must be one of the four keys stored in onCreate. For any other id the map returns
        // null and this call throws NullPointerException.
        mPackWheels.get(packId).setVisibility(View.VISIBLE);
        // This activity is passed as the PurchaseListener, so the result comes back through
        // onPurchaseResult.
        PackStore.getInstance().purchase(packId, this);
    }

    @Override
    public void onPurchaseResult(String packId, boolean purchased) {
        // The wheel is hidden whether or not the purchase went through.
        mPackWheels.get(packId).setVisibility(View.GONE);
        // The isFinishing check keeps the alert off a screen that is closing.
        if (!purchased && !isFinishing()) {
            AlertDialogFragment.getInstance().showNetWorkAlertDialog(this, "Not Purchased", "The " + packId + " pack was not bought.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
