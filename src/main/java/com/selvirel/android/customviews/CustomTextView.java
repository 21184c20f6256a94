/*
 * A text view that picks one of the shared ConstantData typefaces by its view id, once, at
 * construction.
 */
package com.selvirel.android.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.selvirel.android.R;
import com.selvirel.android.constant.ConstantData;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * init runs inside the constructors, so getId returns the id from the XML attributes. Views
     * created in code have no id yet and get george_bold.
     */
    public void init() {

        if (getId() == R.id.id_rendered_by_txt ||
            getId() == R.id.id_video_description_txt) {

            setTypeface(ConstantData.george_italic);

        } else {

            setTypeface(ConstantData.george_bold);
        }

        // This check comes last, so it overrides the earlier choice: regular george with bold
        // style requested on top.
        if (getId() == R.id.id_video_title) {

            setTypeface(ConstantData.george, Typeface.BOLD);
        }
    }
}
