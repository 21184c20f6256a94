/*
 * Stand-in for DiscreteScrollView, which no registry serves for android.support: only the
 * members the app calls, written from its callers.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Scales the centred item to 1 and the items beside it down to the minimum scale.
 */
public final class ScaleTransformer implements DiscreteScrollItemTransformer {

    private final float mMinScale;

    private ScaleTransformer(float minScale) {
        mMinScale = minScale;
    }

    @Override
    public void transformItem(View item, float position) {
        float scale = 1f - (1f - mMinScale) * Math.min(1f, Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static final class Builder {
        private float mMinScale = 0.8f;

        public Builder setMinScale(float minScale) {
            mMinScale = minScale;
            return this;
        }

        public ScaleTransformer build() {
            return new ScaleTransformer(mMinScale);
        }
    }
}
