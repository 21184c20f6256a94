/*
 * Builds a bottom panel in code for one purchasable pack: a thumbnail section on the left, a
 * column of label and value rows beside it, and a buy button with a hidden progress wheel anchored
 * at the bottom right. setParentView fills the label and value lists and then lays everything out
 * from the given height and the screen width stored in PreferenceData. The isVideo flag picks
 * video or audio artwork, title and button tag. The button and wheel are published on the
 * PropertyVo singleton. A tap is mapped from the button's tag to one of the two
 * PurchaseButtonsListener methods, so setPurchaseListener must be called before the button can be
 * tapped.
 */
package com.selvirel.android.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selvirel.android.R;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.listener.PurchaseButtonsListener;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.utilty.PreferenceData;

import java.util.ArrayList;

public class BottomPackViews extends RelativeLayout implements View.OnClickListener{

    /**
     * Only the field that matches isVideoDetails is assigned by initializeViews; the other stays
     * null for this instance.
     */
    public Button mVideoButton, mAudioButton;
    private boolean isVideoDetails = false;
    private PurchaseButtonsListener mPurchaseButtonsListener;
    private int mBottomHeight;
    private String mPriceStr;
    private Context mContext;
    /**
     * Parallel lists: entry i of the titles labels entry i of the fields, and the row loop reads
     * the fields by the titles' index, so both must keep the same length and order.
     */
    private ArrayList<String> mVideoTitlesList = new ArrayList<>();
    private ArrayList<String> mVideoFieldsList = new ArrayList<>();

    public BottomPackViews(Context context) {
        super(context);
        mContext = context;
    }

    public BottomPackViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BottomPackViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Height is the panel height in pixels, and every vertical size below is a fraction of it.
     * Language goes into the description and picks the tag suffix. Each call appends four more
     * entries to both lists and adds a further set of child views.
     */
    public void setParentView(int height, boolean isVideo, String language) {

        mBottomHeight = height;
        isVideoDetails = isVideo;

        String deviceType = PreferenceData.getInstance().getStringData("devicetype");

        // Both branches add the same four values, so the device type does not change the content
        // here.
        if (deviceType.equals("small")) {

            mVideoFieldsList.add("Sample Lecture Pack");
            mVideoFieldsList.add("Lecture Series in " + language);
            mVideoFieldsList.add("Meera Joshi");
            mVideoFieldsList.add("" + 9);

        } else {

            mVideoFieldsList.add("Sample Lecture Pack");
            mVideoFieldsList.add("Lecture Series in " + language);
            mVideoFieldsList.add("Meera Joshi");
            mVideoFieldsList.add("" + 9);

        }

        // Labels in the same order as the values added above.
        mVideoTitlesList.add("Name");
        mVideoTitlesList.add("Description");
        mVideoTitlesList.add("Rendered by");
        mVideoTitlesList.add("CDS");

        initializeViews(language);
    }

    public void setPurchaseListener(PurchaseButtonsListener listener) {

        mPurchaseButtonsListener = listener;
    }

    /**
     * Each view is added to its parent before its layout params are cast and changed. A view built
     * in code has no params until addView gives it default ones of the parent's type, which is why
     * the cast matches the parent: RelativeLayout or LinearLayout.
     */
    private void initializeViews(String language) {

        int deviceWidth = PreferenceData.getInstance().getData("width");

        Drawable bgVideoThumb = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_video_thumb_0, null);
        Drawable bgAudioThumb = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_audio_thumb_8, null);
        Drawable bgBuyNow = ResourcesCompat.getDrawable(getResources(), R.drawable.selector_buy_button, null);

        LinearLayout mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal row: the thumbnail section takes 25 percent of the width and the title
        // section the rest.
        addView(mainLayout);
        RelativeLayout.LayoutParams mainLayoutParams = (LayoutParams) mainLayout.getLayoutParams();
        mainLayoutParams.width = deviceWidth;
        mainLayoutParams.height = mBottomHeight;

        RelativeLayout purchaseLayout = new RelativeLayout(mContext);
        // Added after mainLayout, so it draws over it; the rules further down pin it to the bottom
        // right.
        addView(purchaseLayout);

        final Button buyButton = new Button(mContext);
        final ProgressBar loadingWheel = new ProgressBar(mContext);
        loadingWheel.setVisibility(GONE);
        loadingWheel.setIndeterminate(true);
        // Lifts the wheel above the button's elevation, so it draws on top of the button when
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loadingWheel.setTranslationZ(7);
        }
        purchaseLayout.addView(buyButton);
        purchaseLayout.addView(loadingWheel);
        buyButton.setBackground(bgBuyNow);

        RelativeLayout audioLayout = new RelativeLayout(mContext);
        mainLayout.addView(audioLayout);
        LinearLayout.LayoutParams audioLayoutParams = (LinearLayout.LayoutParams) audioLayout.getLayoutParams();
        // For example, 1080 px of width gives a 270 px thumbnail section.
        audioLayoutParams.width = (int) (deviceWidth * 0.25f);
        audioLayoutParams.height = mBottomHeight;

        int buttonWidth = 0;
        int buttonHeight = 0;

        // Narrow screens size the button from the width, others from the panel height, and both
        // keep the drawable's aspect ratio. With width 1080 and a 300x100 drawable, the first
        // branch gives 405x135. With a 500 px panel, the second gives a height of 200 and a width
        // of 600.
        if (PreferenceData.getInstance().getFloatValue("deviceratio") < 0.7f) {
            buttonWidth = (int) (deviceWidth * 0.75f * 0.5f);
            buttonHeight = (int) (((float) buttonWidth / bgBuyNow.getIntrinsicWidth()) * bgBuyNow.getIntrinsicHeight());
        } else {
            buttonHeight = (int) (mBottomHeight * 0.4f);
            buttonWidth = (int) (((float) buttonHeight / bgBuyNow.getIntrinsicHeight()) * bgBuyNow.getIntrinsicWidth());
        }

        // Text is 35 percent of the button height, so 135 px gives 47.25 px.
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.35f);

        RelativeLayout.LayoutParams purchaseLayoutParams = (LayoutParams) purchaseLayout.getLayoutParams();
        purchaseLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        // Both END and RIGHT are added, so the corner is set whether or not the layout direction
        // is taken into account.
        purchaseLayoutParams.addRule(ALIGN_PARENT_END);
        purchaseLayoutParams.addRule(ALIGN_PARENT_RIGHT);

        RelativeLayout.LayoutParams buyNowButtonParams = (LayoutParams) buyButton.getLayoutParams();
        buyNowButtonParams.width = buttonWidth;
        buyNowButtonParams.height = buttonHeight;
        buyNowButtonParams.addRule(CENTER_IN_PARENT);

        RelativeLayout.LayoutParams progressParams = (LayoutParams) loadingWheel.getLayoutParams();
        // A square wheel half the button's height, centred on the same spot as the button.
        progressParams.height = progressParams.width = (int) (buttonHeight / 2.0f);
        progressParams.addRule(CENTER_IN_PARENT);

        ImageView thumbnail = new ImageView(mContext);
        LinearLayout titleLayout = new LinearLayout(mContext);
        titleLayout.setOrientation(LinearLayout.VERTICAL);

        audioLayout.addView(thumbnail);
        RelativeLayout.LayoutParams thumbnailParams = (LayoutParams) thumbnail.getLayoutParams();
        // A square thumbnail at 70 percent of its section's width: 270 gives 189 px.
        thumbnailParams.width = (int) (audioLayoutParams.width * 0.7f);
        thumbnailParams.height = (int) (audioLayoutParams.width * 0.7f);
        thumbnailParams.addRule(CENTER_IN_PARENT);

        mainLayout.addView(titleLayout);
        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        // the title section takes the width left over by the thumbnail section
        titleLayoutParams.width = (int) (deviceWidth - deviceWidth * 0.25f);

        // Audio panels only: a gold line as wide as the title section, with no vertical rule, so
        // it sits at the top of the panel. Its height is 0.5 percent of the panel, so 500 gives 2
        // px, and any panel under 200 px rounds it to 0.
        if (!isVideoDetails) {

            View seperator = new View(mContext);
            seperator.setBackgroundColor(Color.parseColor("#E3B52B"));
            addView(seperator);
            RelativeLayout.LayoutParams seperatorParams = (LayoutParams) seperator.getLayoutParams();
            seperatorParams.width = titleLayoutParams.width;
            seperatorParams.height = (int) (mBottomHeight * 0.005);
            seperatorParams.addRule(CENTER_HORIZONTAL);

        }

        titleLayoutParams.height = mBottomHeight;
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);

        CustomTextView titleText = new CustomTextView(mContext);
        titleLayout.addView(titleText);
        // 14 percent of the panel height: 500 gives 70 px.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBottomHeight * 0.14f);
        titleText.setTextColor(Color.parseColor("#412518"));
        titleText.setTypeface(ConstantData.george_bold);

        buyButton.setTypeface(ConstantData.roboto_black);
        buyButton.setShadowLayer(3, 2, 2, Color.parseColor("#80000000"));
        buyButton.setOnClickListener(this);
        // Clears Button's default transformation, so a theme's all-caps setting does not change
        // the text.
        buyButton.setTransformationMethod(null);

        // The tag encodes the media type and whether the language is English. onClick decodes it,
        // so these four strings must match the cases there.
        if (isVideoDetails) {

            thumbnail.setBackground(bgVideoThumb);
            titleText.setText("VIDEO");
            mVideoButton = buyButton;

            if (language.equalsIgnoreCase("English")) {

                buyButton.setTag("Video_En");
                mVideoButton.setTag("Video_En");

            } else {

                buyButton.setTag("Video");
                mVideoButton.setTag("Video");
            }

            // Video and audio panels fill separate slots on the singleton, so one of each can be
            // registered at the same time.
            PropertyVo.getmInstance().setVideoButton(buyButton);
            PropertyVo.getmInstance().setVideoWheel(loadingWheel);

        } else {

            thumbnail.setBackground(bgAudioThumb);
            titleText.setText("AUDIO");
            mAudioButton = buyButton;

            if (language.equalsIgnoreCase("English")) {

                buyButton.setTag("Audio_En");
                mAudioButton.setTag("Audio_En");

            } else {

                buyButton.setTag("Audio");
                mAudioButton.setTag("Audio");
            }

            PropertyVo.getmInstance().setAudioButton(buyButton);
            PropertyVo.getmInstance().setAudioWheel(loadingWheel);
        }

        // One row per label, each with three text views: the label, a " : " separator and the
        // value.
        for (int i = 0; i < mVideoTitlesList.size(); i++) {
            LinearLayout textLayout = new LinearLayout(mContext);
            textLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int j = 0; j < 3; j++) {

                CustomTextView titleTextView = new CustomTextView(mContext);

                // On narrow screens the size follows the label column width: a title width of 810
                // gives a 226.8 px column, so 34.02 px text when small and 27.2 px otherwise.
                // Other screens use 11 percent of the panel height: 500 gives 55 px.
                if (PreferenceData.getInstance().getFloatValue("deviceratio") < 0.7f) {


                    if (PreferenceData.getInstance().getStringData("devicetype").equals("small")) {

                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (titleLayoutParams.width * 0.28f * 0.15f));
                    } else {

                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (titleLayoutParams.width * 0.28f * 0.12f));
                    }
                } else {

                    titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mBottomHeight * 0.11f));
                }

                textLayout.addView(titleTextView);

                if (j == 0) {

                    titleTextView.setTypeface(ConstantData.george);
                    titleTextView.setText(mVideoTitlesList.get(i));
                    titleTextView.setTextColor(Color.parseColor("#412518"));

                    // Only the label column gets a fixed width, 28 percent of the title section,
                    // so the colons line up. The separator and the value keep LinearLayout's
                    // default wrap-content size.
                    LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
                    textLayoutParams.width = (int) (titleLayoutParams.width * 0.28f);

                } else if (j == 1) {

                    titleTextView.setTypeface(ConstantData.george);
                    titleTextView.setText(" : ");
                    titleTextView.setTextColor(Color.parseColor("#412518"));

                } else {

                    if (i == 0) {

                        // The first row's value, the pack name, is bold; the others are regular.
                        titleTextView.setTypeface(ConstantData.george_bold);
                    } else {

                        titleTextView.setTypeface(ConstantData.george);
                    }

                    titleTextView.setText(mVideoFieldsList.get(i));
                    titleTextView.setTextColor(Color.parseColor("#412518"));
                }
            }

            titleLayout.addView(textLayout);
            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) textLayout.getLayoutParams();
            textLayoutParams.width = titleLayoutParams.width;
            // Rows are spaced by 4 percent of the panel height: 500 gives 20 px.
            textLayoutParams.topMargin = (int) (mBottomHeight * 0.04f);
        }
    }

    @Override
    public void onClick(View view) {

        // Works in two steps: the tag becomes an index from 0 to 3, then the index picks the
        // listener call and the string it passes. A tag outside the four cases leaves -1, and
        // nothing is called.
        int clickedId = -1;

        switch (view.getTag().toString()) {

            case "Video_En":

                clickedId = 2;
                break;
            case "Audio_En":

                clickedId = 3;
                break;

            case "Video":

                clickedId = 0;
                break;

            case "Audio":

                clickedId = 1;
                break;

        }

        switch (clickedId) {

            case 0:
                mPurchaseButtonsListener.clickVideoPurchaseButton("Video");
                break;
            case 1:
                mPurchaseButtonsListener.clickAudioPurchaseButton("Audio");
                break;
            case 2:
                mPurchaseButtonsListener.clickVideoPurchaseButton("Video_En");
                break;
            case 3:
                mPurchaseButtonsListener.clickAudioPurchaseButton("Audio_En");
                break;
        }
    }
}
