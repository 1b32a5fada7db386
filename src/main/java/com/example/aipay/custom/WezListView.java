/*
 * Adds load-more paging to a ListView. The list registers itself as its own scroll listener. When
 * scrolling stops with the last row visible, it adds a "loading…" footer and calls the load-more
 * listener once. Further requests are blocked until the host calls setLoadCompleted, which removes
 * the footer.
 */
package com.example.aipay.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that asks for more rows when scrolled to the bottom, showing a loading footer until
 * setLoadCompleted() is called.
 */
public class WezListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener mListener;
    private TextView mFooter;
    /**
     * Set when a load starts and cleared only by setLoadCompleted. It keeps repeated scrolls from
     * firing more requests while one is running.
     */
    private boolean mLoading;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public WezListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One footer view is built once and reused: it is added on each load and removed on each
        // completion.
        mFooter = new TextView(context);
        mFooter.setText("加载中...");
        mFooter.setTextColor(Color.parseColor("#999999"));
        mFooter.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mFooter.setPadding(0, pad, 0, pad);
        // The list is its own scroll listener. A later setOnScrollListener call from outside would
        // replace it and stop load-more from firing.
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    /**
     * The host must call this after each onLoadMore finishes, whether the load succeeded or
     * failed. Otherwise mLoading stays true and no further loads start.
     */
    public void setLoadCompleted() {
        mLoading = false;
        removeFooterView(mFooter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when scrolling settles to idle. It needs no load already running, a
        // listener, at least one item, and the last item visible. With 20 items, that means
        // getLastVisiblePosition() returns 19.
        if (scrollState == SCROLL_STATE_IDLE && !mLoading && mListener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            // The flag is set and the footer is added before the listener runs. The footer is
            // added as not selectable.
            mLoading = true;
            addFooterView(mFooter, null, false);
            mListener.onLoadMore();
        }
    }

    /**
     * Required by OnScrollListener but unused, since paging is decided only when scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
