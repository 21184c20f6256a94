/*
 * Stand-in for DiscreteScrollView, which no registry serves for android.support: only the
 * members the app calls, written from its callers.
 */
package com.yarolegovich.discretescrollview;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
