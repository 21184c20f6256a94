/*
 * A ScrollView whose vertical overscroll limit is replaced by a fixed distance in
 * density-independent pixels, so the stretch past either end is about the same physical length on
 * any screen. The limit is converted to pixels once, at construction.
 */
package com.selvirel.android.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ScrollView;

public class BounceScrollView extends ScrollView {

    /**
     * Distance in dp, before scaling by the screen density.
     */
    private static final int MAX_Y_OVER_SCROLL_DISTANCE = 60;

    private Context mContext;
    private int mMaxYOverScrollDistance;

    public BounceScrollView(Context context) {
        super(context);
        mContext = context;
        initBounceScrollView();
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBounceScrollView();
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initBounceScrollView();
    }

    private void initBounceScrollView() {
        //get the density of the screen and do some maths with it on the max overscroll distance
        //variable so that you get similar behaviors no matter what the screen size

        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;

        Log.i("density ",""+density);
        // Density 2.0 gives 120 px, and 3.0 gives 180 px.
        mMaxYOverScrollDistance = (int) (density * MAX_Y_OVER_SCROLL_DISTANCE);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced. The horizontal values and the caller's other
        // arguments pass through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverScrollDistance, isTouchEvent);
    }

    @Override
    public void setOverScrollMode(int mode) {

        // Passes the mode straight through. The limit set above only takes effect in modes that
        // allow overscroll.
        super.setOverScrollMode(mode);
    }
}
