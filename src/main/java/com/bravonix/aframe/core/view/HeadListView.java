/*
 * Pull-to-refresh worked out in onTouchEvent: the header's measured height fixes how far a pull
 * must go, and the header's top padding moves it into view. onScroll records the first visible row
 * so that a pull starts only at the top, and every scroll event is passed on afterwards. A started
 * refresh stays shown until the owner calls onRefreshComplete.
 */
package com.bravonix.aframe.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. Its header, which a subclass supplies, sits above the first row and is
 * hidden by a negative top padding; pulling the list down past the header's height and letting go
 * shows it and asks the listener to refresh, until onRefreshComplete hides it again.
 */
public abstract class HeadListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float PULL_RATIO = 0.5f;

    private View headView;
    private int headHeight;
    private float startY = -1;
    private boolean refreshing;
    private boolean readyToRefresh;
    private int firstVisibleItem;
    private OnRefreshListener onRefreshListener;
    private OnScrollListener onScrollAfterListener;

    public HeadListView(Context context) {
        super(context);
        init(context);
    }

    public HeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    protected abstract View getHeadView(Context context);

    private void init(Context context) {
        headView = getHeadView(context);
        // Measured without limits before any layout, so headHeight is the header's natural height.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        // A top padding of minus its height shrinks the header to zero visible height.
        setHeadPadding(-headHeight);
        // Added in the constructor, so it comes before any adapter and is position 0; passing
        // false keeps it from being selected.
        addHeaderView(headView, null, false);
        // Calling setOnScrollListener from outside replaces this listener and firstVisibleItem
        // stops updating; setOnScrollAfterListener is the way to observe scrolling.
        super.setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Scroll events go on to this listener after the list has used them.
     */
    public void setOnScrollAfterListener(OnScrollListener onScrollAfterListener) {
        this.onScrollAfterListener = onScrollAfterListener;
    }

    /**
     * Shows the header as refreshing, for a reload that the list did not start itself.
     */
    public void showHeader() {
        refreshing = true;
        setHeadPadding(0);
        // Scrolls back to the header so the refreshing state can be seen.
        setSelection(0);
    }

    public void onRefreshComplete() {
        refreshing = false;
        readyToRefresh = false;
        setHeadPadding(-headHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The header is position 0, so a press starts a pull only when the list is at its
                // top; -1 means no pull is under way.
                startY = firstVisibleItem == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing) {
                    break;
                }
                // The list may reach its top during a move, so the pull's start is taken then
                // instead of at the press.
                if (startY < 0 && firstVisibleItem == 0) {
                    startY = ev.getY();
                }
                if (startY >= 0) {
                    // Finger travel is halved: 200 px down gives 100; with a header of 80 that
                    // sets padding 20 and readyToRefresh true, while 120 px gives 60, padding -20
                    // and not ready.
                    int pulled = (int) ((ev.getY() - startY) * PULL_RATIO);
                    // Moving back above the start gives 0 or less and changes nothing, so the last
                    // padding and readyToRefresh are kept.
                    if (pulled > 0) {
                        readyToRefresh = pulled >= headHeight;
                        setHeadPadding(pulled - headHeight);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // A cancel counts like a release; without a listener, or short of the header's
                // height, the header is hidden again.
                if (!refreshing) {
                    if (readyToRefresh && onRefreshListener != null) {
                        showHeader();
                        onRefreshListener.onRefresh();
                    } else {
                        onRefreshComplete();
                    }
                }
                break;
        }
        // Every event still reaches ListView, so the rows scroll as usual during a pull.
        return super.onTouchEvent(ev);
    }

    private void setHeadPadding(int top) {
        // Only the top padding changes; the other sides are kept as they were.
        headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(), headView.getPaddingBottom());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (onScrollAfterListener != null) {
            onScrollAfterListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for onTouchEvent, which starts pulls only at position 0.
        this.firstVisibleItem = firstVisibleItem;
        if (onScrollAfterListener != null) {
            onScrollAfterListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
