/*
 * Stand-in for DiscreteScrollView, which no registry serves for android.support: only the
 * members the app calls, written from its callers.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that keeps one item centred. Listeners hear the centred item after the first
 * layout and whenever a scroll settles.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener {
        void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener> mListeners = new ArrayList<>();
    private final LinearLayoutManager mLayoutManager;
    private DiscreteScrollItemTransformer mTransformer;
    private int mTransitionTimeMillis = 150;
    private int mCurrentItem = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain LinearLayoutManager with padding and a LinearSnapHelper does the centring here,
        // not the library's own layout manager.
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutCompleted(State state) {
                super.onLayoutCompleted(state);
                post(new Runnable() {
                    @Override
                    public void run() {
                        applyTransformation();
                        if (mCurrentItem == NO_POSITION && getChildCount() > 0) {
                            // Padding of half the free width centres the first item laid out
                            int padding = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
                            if (getPaddingLeft() != padding) {
                                setClipToPadding(false);
                                setPadding(padding, 0, padding, 0);
                                return;
                            }
                            notifyCurrentItem();
                        }
                    }
                });
            }

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                    }

                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        return Math.min(mTransitionTimeMillis, super.calculateTimeForScrolling(dx));
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        setLayoutManager(mLayoutManager);
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyTransformation();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    notifyCurrentItem();
                }
            }
        });
    }

    public void setOrientation(com.yarolegovich.discretescrollview.Orientation orientation) {
        mLayoutManager.setOrientation(orientation == com.yarolegovich.discretescrollview.Orientation.HORIZONTAL ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
    }

    public void setItemTransitionTimeMillis(int millis) {
        mTransitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        mTransformer = transformer;
    }

    public void addOnItemChangedListener(OnItemChangedListener listener) {
        mListeners.add(listener);
    }

    /**
     * The adapter position of the centred item.
     */
    public int getCurrentItem() {
        View centre = findCentreChild();
        return centre == null ? mCurrentItem : getChildAdapterPosition(centre);
    }

    private View findCentreChild() {
        float centre = getWidth() / 2f;
        View closest = null;
        float closestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - centre);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = child;
            }
        }
        return closest;
    }

    private void notifyCurrentItem() {
        View centre = findCentreChild();
        if (centre == null) {
            return;
        }
        mCurrentItem = getChildAdapterPosition(centre);
        ViewHolder holder = getChildViewHolder(centre);
        for (OnItemChangedListener listener : mListeners) {
            listener.onCurrentItemChanged(holder, mCurrentItem);
        }
    }

    private void applyTransformation() {
        if (mTransformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            // The value passed is the distance from centre in item widths, with no clamp, so an
            // item two widths right gets 2; the library keeps it within -1 to 1.
            mTransformer.transformItem(child, child.getWidth() == 0 ? 0 : (childCentre - centre) / child.getWidth());
        }
    }
}
