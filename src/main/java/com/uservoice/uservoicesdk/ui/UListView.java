/*
 * Registers itself as its own scroll listener in the constructor. The caller ends each load with
 * onLoadMoreComplete, which lets onScroll ask again.
 */
package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its OnLoadMoreListener for more items when it is scrolled to its last
 * item, once until onLoadMoreComplete.
 */
public class UListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mIsLoadingMore;

    public UListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A later setOnScrollListener call from outside replaces this listener, and onLoadMore
        // then stops being called.
        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With first 10, visible 5 and total 15 the last item shows and onLoadMore runs; an empty
        // list never asks.
        if (mOnLoadMoreListener != null && !mIsLoadingMore && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mIsLoadingMore = true;
            mOnLoadMoreListener.onLoadMore();
        }
    }
}
