/*
 * Shows a portrait-only about screen with a header bar, a back button and four text blocks, all
 * sized from the screen width and height stored in PreferenceData. onCreate computes
 * mTopHeaderHeight first, then looks up the views, then runs the sizing helpers; setLayoutParams
 * and setTextViewContent use fields that intializeViewIds fills. Layout sizes go through
 * DesignManager.INSTANCE.initParams. Text sizes are set in raw pixels as fractions of the screen
 * width.
 */
package com.selvirel.android.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvirel.android.R;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.manager.DesignManager;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.utilty.Logger;
import com.selvirel.android.utilty.PreferenceData;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mLinearlayoutcontent;
    private TextView mAboutTxtView1;
    private TextView mAboutTxtView2;
    private TextView mAboutTxtView3;
    private TextView mAboutTxtView4;
    /**
     * Header bar height in pixels. The header, content area and back icon sizes all derive from
     * it.
     */
    private int mTopHeaderHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_about);
        // Closes the screen when the property data has not been loaded. finish does not return, so
        // the setup below still runs.
        if (PropertyVo.getmInstance().getPlistData()==null){
            Logger.v("abouttest","onCreatecalled");
            finish();
        }
        // A stored height of 1920 gives 200 pixels. It must be set before the helpers below, which
        // all read it.
        mTopHeaderHeight = (int) (PreferenceData.getInstance().getData("height")/9.6F);
        intializeViewIds();
        setHeaderLayout();
        setLayoutParams();
        setTextViewContent();
        setBackBtnParams();
    }

    public void intializeViewIds() {
        mLinearlayoutcontent=(LinearLayout)findViewById(R.id.id_layout_content);
        mAboutTxtView1 = (TextView) findViewById(R.id.id_video_title);
        mAboutTxtView2 = (TextView) findViewById(R.id.id_about_text);
        mAboutTxtView3 = (TextView) findViewById(R.id.abouttext3);
        mAboutTxtView4 = (TextView) findViewById(R.id.abouttext4);
        // Forced visible whatever visibility the layout file gives it.
        mAboutTxtView2.setVisibility(View.VISIBLE);
    }

    public void setTextViewContent(){
        int width=PreferenceData.getInstance().getData("width");
        mAboutTxtView1.setTypeface(ConstantData.george_bold);
        mAboutTxtView1.setTextColor(Color.parseColor("#412518"));
        mAboutTxtView1.setText("ABOUT");
        // A 1080-pixel-wide screen gets a 46.44 pixel title, because 1080 × 0.043 = 46.44.
        mAboutTxtView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,width*0.043F);
        mAboutTxtView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,width*0.043F);
        mAboutTxtView2.setTypeface(ConstantData.george_bold);
        mAboutTxtView3.setTypeface(ConstantData.george);
        mAboutTxtView4.setTypeface(ConstantData.george_bold_italic);
        mAboutTxtView2.setTextColor(Color.parseColor("#412518"));
        mAboutTxtView2.setText("KALIDHARMA UNDHIYAR");
        mAboutTxtView3.setText("\tIn this age of Kali (the last of the four yugas; i.e. Krita, Treta, Dwapara and Kali), chanting the Divine Names of God\u00a0 (Nama Kirtan) is the simplest and most practical path to liberation. The uniqueness of the path of Nama Kirtan lies in its universality. Our scriptures say that this path is common for all beings. " +
                "\n \n " +
                "Our Guru Maharaj, His Holiness Sri Sri Muralidhara Swamiji has bestowed this most unique and divine composition in Tamil language known as Kali Dharma Undhiyar, in order to reassert the greatness of the path of Nama Kirtan in the context of this age (Kali Yuga).");
        mAboutTxtView4.setTypeface(ConstantData.george_bold_italic);
        mAboutTxtView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,width*0.036F);
        mAboutTxtView4.setText("\nKalidharma Undhiyar Series app contains the audio and video lectures in English and Tamil by Dr.Bhagyanathanji.");
        // Small devices get a larger ratio for the body text: at width 1080 that is 43.2 pixels
        // instead of 34.56.
        if(PreferenceData.getInstance().getStringData("devicetype").equals("small")){
            mAboutTxtView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,width*0.04F);
        }else {
            mAboutTxtView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,width*0.032F);
        }

    }

    public void setLayoutParams(){
        // With a 1080 by 1920 screen and a 200 pixel header, the values are 972 wide, 1720 high,
        // 0, and 301. The last one comes from 1920 / 19 = 101.05 plus 200, truncated.
        DesignManager.INSTANCE.initParams(mLinearlayoutcontent, (int)(PreferenceData.getInstance().getData("width") * 0.9F), PreferenceData.getInstance().getData("height") - mTopHeaderHeight, 0,
                (int)(PreferenceData.getInstance().getData("height")/19.0F+mTopHeaderHeight));
    }
    private void setHeaderLayout() {
        RelativeLayout aboutLinearLayoutHeader = (RelativeLayout) findViewById(R.id.id_header_lyt);
        DesignManager.INSTANCE.initParams(aboutLinearLayoutHeader, PreferenceData.getInstance().getData("width"), mTopHeaderHeight);
        aboutLinearLayoutHeader.setBackgroundResource(R.color.home_background_color);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the portrait lock each time the activity returns to the foreground.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    private void setBackBtnParams() {

        int backIconImageWidth = 0;
        int backIconImageHeight = 0;
        int margin = 0;
        Drawable backBtnIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_back_arrow_active, null);
        RelativeLayout backBtnRelativeLayout = (RelativeLayout) findViewById(R.id.id_back_btn_lyt);
        ImageButton backBtnImageButton = (ImageButton) findViewById(R.id.id_back_img_btn);
        // Both the surrounding layout and the image button route to onClick, so a tap anywhere in
        // the wider container closes the screen.
        backBtnRelativeLayout.setOnClickListener(this);
        backBtnImageButton.setOnClickListener(this);
        int width = PreferenceData.getInstance().getData("width");

        // A 200 pixel header gives a 62 pixel icon height, and width 1080 gives a 43 pixel margin.
        // An icon drawn at 36 by 64 then scales to a width of 34.
        backIconImageHeight = (int) (mTopHeaderHeight / 3.2F);
        margin = (int) (width / 25.0F);
        // Keep the icon's aspect ratio at the scaled height
        backIconImageWidth = (int) ((float) backIconImageHeight / backBtnIcon.getIntrinsicHeight() * backBtnIcon.getIntrinsicWidth());

        DesignManager.INSTANCE.initParams(backBtnImageButton, backIconImageWidth, backIconImageHeight, margin);
        // The container is the icon width plus a margin on each side: 34 + 2 × 43 = 120 pixels in
        // that example.
        DesignManager.INSTANCE.initParams(backBtnRelativeLayout, backIconImageWidth + margin * 2);

    }

    @Override
    public void onClick(View v) {
        // Only the two back button views register this listener, so any click here means going
        // back.
        finish();
    }
}
