/*
 * Stand-in for DiscreteScrollView, which no registry serves for android.support: only the
 * members the app calls, written from its callers.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /**
     * position is the item's distance from the centre in item widths: 0 centred, -1 or 1 beside it.
     */
    void transformItem(View item, float position);
}
