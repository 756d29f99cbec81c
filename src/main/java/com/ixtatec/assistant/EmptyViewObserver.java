/*
 * Watches a RecyclerAdapter and turns the XRefreshView empty view on or off when the adapter's
 * data count crosses zero. bind supplies both objects, and markAttached records registration,
 * which RecyclerAdapter checks so the observer is registered only once. Every range notification
 * funnels into onChanged, which acts only on state changes.
 */
package com.ixtatec.assistant;

import android.support.v7.widget.RecyclerView;

import com.ixtatec.assistant.widgets.refreshview.XRefreshView;

public final class EmptyViewObserver extends RecyclerView.AdapterDataObserver {

    /**
     * True while the empty view is taken to be hidden; it starts true so the first empty
     * notification shows it.
     */
    private boolean emptyViewHidden = true;
    private RecyclerAdapter adapter;
    private XRefreshView refreshView;
    private boolean attached;

    private void toggleEmptyView(boolean shown) {
        if(refreshView!=null){
            refreshView.enableEmptyView(shown);
        }
    }

    public void markAttached() {
        this.attached = true;
    }

    public void bind(RecyclerAdapter adapter,XRefreshView refreshView) {
        this.adapter = adapter;
        this.refreshView = refreshView;
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    public final void onChanged() {
        // Notifications before bind are ignored.
        if (this.adapter == null) {
            return;
        }

        // Example: a count going from 3 to 0 shows the empty view once, later empty notifications
        // return early, and a count going from 0 to 2 hides it.
        if (this.adapter.getDataCount() == 0) {
            if (this.emptyViewHidden) {
                toggleEmptyView(true);
                this.emptyViewHidden = false;
            } else {
                return;
            }
        } else if (!this.emptyViewHidden) {
            toggleEmptyView(false);
            this.emptyViewHidden = true;
        }
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        this.onChanged();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        this.onChanged();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        this.onChanged();
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        this.onChanged();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        this.onChanged();
    }
}
