package com.ixtatec.assistant.widgets.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ixtatec.assistant.RefreshHeaderView;

/**
 * Wraps one scrolling child: pulling down at its top refreshes, pulling up at its end loads more.
 * The listener is told once per gesture; stopRefresh/stopLoadMore end the states.
 */
public class XRefreshView extends LinearLayout {
    /** Listener with empty defaults; override what is needed. */
    public static class SimpleRefreshListener {
        public void onRefresh() {
        }

        public void onLoadMore() {
        }
    }

    private final int touchSlop;
    private RefreshHeaderView header;
    private SimpleRefreshListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    /** 1 while a pull down is tracked, -1 while a pull up is tracked, 0 otherwise. */
    private int dragDirection;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setCustomHeaderView(View headerView) {
        if (header != null) {
            removeView((View) header);
        }
        header = (RefreshHeaderView) headerView;
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setXRefreshViewListener(SimpleRefreshListener listener) {
        this.listener = listener;
    }

    /** While empty the content child is hidden. */
    public void enableEmptyView(boolean enable) {
        View content = getContentView();
        if (content != null) {
            content.setVisibility(enable ? INVISIBLE : VISIBLE);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        if (header != null) {
            header.onStateFinish(true);
        }
    }

    public void stopLoadMore(boolean hideFooter) {
        loadingMore = false;
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return dragDirection != 0;
    }

    /** Starts tracking a pull once the finger has moved past the slop at the content's edge. */
    private void trackDrag(MotionEvent ev) {
        View content = getContentView();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragDirection == 0) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && pullRefreshEnable && !refreshing && header != null
                    && content != null && !content.canScrollVertically(-1)) {
                dragDirection = 1;
            } else if (dy < -touchSlop && pullLoadEnable && !loadingMore
                    && content != null && !content.canScrollVertically(1)) {
                dragDirection = -1;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        if (dragDirection == 0) {
            return true;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 1) {
                    int offset = (int) Math.max(0, dy / 2);
                    header.onHeaderMove(offset / (double) header.getHeaderHeight(), offset, 0);
                    if (offset >= header.getHeaderHeight()) {
                        header.onStateReady();
                    } else {
                        header.onStateNormal();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragDirection == 1) {
                    if (dy / 2 >= header.getHeaderHeight()) {
                        refreshing = true;
                        header.onStateRefreshing();
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        header.onStateFinish(true);
                    }
                } else {
                    loadingMore = true;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection == 1) {
                    header.onStateFinish(true);
                }
                dragDirection = 0;
                break;
            default:
                break;
        }
        return true;
    }
}
