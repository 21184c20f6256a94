/*
 * Stand-in for DiscreteScrollView, which no registry serves for android.support: only the
 * members the app calls, written from its callers.
 */
package com.yarolegovich.discretescrollview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Repeats the wrapped adapter's items without end; the view starts at a copy of item 0 far from
 * both ends.
 */
public final class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private static final int CENTER = Integer.MAX_VALUE / 2;
    private final RecyclerView.Adapter<T> mWrapped;
    private DiscreteScrollView mScrollView;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        mWrapped = wrapped;
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mScrollView = (DiscreteScrollView) recyclerView;
        mScrollView.scrollToPosition(startPosition());
    }

    private int startPosition() {
        int count = mWrapped.getItemCount();
        return count == 0 ? 0 : CENTER - CENTER % count;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        mWrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return mWrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getRealPosition(int position) {
        return position % mWrapped.getItemCount();
    }

    /**
     * The adapter position of the copy of item realPosition nearest to the current item.
     */
    public int getClosestPosition(int realPosition) {
        int current = mScrollView == null ? startPosition() : mScrollView.getCurrentItem();
        int count = mWrapped.getItemCount();
        int diff = realPosition - getRealPosition(current);
        if (diff > count / 2) {
            diff -= count;
        } else if (diff < -count / 2) {
            diff += count;
        }
        return current + diff;
    }
}
