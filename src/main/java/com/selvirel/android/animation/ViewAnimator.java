/*
 * Collects ObjectAnimators through a builder chain. animate() and andAnimate(view) choose which
 * view the following translationY calls move, and duration sets only the animator added last, so
 * it must come after its translationY. start and end play every collected animator together in one
 * AnimatorSet and call the listener when the set starts or ends. waitForSize holds work back until
 * the root view has been measured.
 */
package com.selvirel.android.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains view animations: putOn(view).animate().translationY(...).duration(ms).andAnimate(other)
 * ... and start or end, which plays them together.
 */
public class ViewAnimator {

    private final View mView;
    /**
     * This is the target of the next translationY and starts as the root view.
     */
    private View mCurrentView;
    private final List<Animator> mAnimators = new ArrayList<>();

    private ViewAnimator(View view) {
        mView = view;
        mCurrentView = view;
    }

    public static ViewAnimator putOn(View view) {
        return new ViewAnimator(view);
    }

    /**
     * Calls the listener once the view has been measured, at once when it already has a size.
     */
    public void waitForSize(final Listeners.Size listener) {
        // A view counts as measured when either dimension is above zero.
        if (mView.getWidth() > 0 || mView.getHeight() > 0) {
            listener.onSize(this);
            return;
        }
        mView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed before it is called, so it fires once rather than on
                // every frame.
                mView.getViewTreeObserver().removeOnPreDrawListener(this);
                listener.onSize(ViewAnimator.this);
                // Returning true lets this frame draw.
                return true;
            }
        });
    }

    public ViewAnimator animate() {
        mCurrentView = mView;
        return this;
    }

    public ViewAnimator andAnimate(View view) {
        mCurrentView = view;
        return this;
    }

    public ViewAnimator translationY(float... values) {
        mAnimators.add(ObjectAnimator.ofFloat(mCurrentView, View.TRANSLATION_Y, values));
        return this;
    }

    /**
     * Sets the duration of the animation added last.
     */
    public ViewAnimator duration(long duration) {
        // When no animator has been added yet, the call does nothing.
        if (!mAnimators.isEmpty()) {
            mAnimators.get(mAnimators.size() - 1).setDuration(duration);
        }
        return this;
    }

    public void start(final Listeners.Start listener) {
        play(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart();
            }
        });
    }

    public void end(final Listeners.End listener) {
        play(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }
        });
    }

    /**
     * The list is not cleared after playing. A second start or end plays the same animators again,
     * plus any added since.
     */
    private void play(AnimatorListenerAdapter listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(mAnimators);
        set.addListener(listener);
        set.start();
    }

    public static class Listeners {
        public interface Size {
            void onSize(ViewAnimator animator);
        }

        public interface Start {
            void onStart();
        }

        public interface End {
            void onEnd();
        }
    }
}
