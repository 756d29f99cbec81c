/*
 * Base adapter that hands item count, view creation and binding to subclasses through
 * getDataCount, createItemViewHolder and bindItemViewHolder, and gives every position the same
 * view type. When it is attached to a RecyclerView whose parent is an XRefreshView, it registers
 * its EmptyViewObserver so that view's empty state follows the data count.
 */
package com.ixtatec.assistant;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.widgets.refreshview.XRefreshView;

public abstract class RecyclerAdapter<VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {

    /**
     * One observer per adapter; its attached flag stops it from being registered twice when the
     * adapter is attached again.
     */
    private final EmptyViewObserver emptyObserver = new EmptyViewObserver();
    private XRefreshView refreshView;

    @Override
    public final int getItemCount() {
        return this.getDataCount();
    }

    public abstract int getDataCount();

    @Override
    public final int getItemViewType(int position) {
        return -4;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a direct XRefreshView parent turns on empty-view handling; with any other parent
        // the observer stays unregistered.
        if (recyclerView.getParent() != null && recyclerView.getParent() instanceof XRefreshView) {
            this.refreshView = (XRefreshView) recyclerView.getParent();
            if (refreshView != null && !this.emptyObserver.isAttached()) {
                emptyObserver.bind(this, refreshView);
                emptyObserver.markAttached();
                this.registerAdapterDataObserver(emptyObserver);
            }
        }
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        this.bindItemViewHolder(holder, position);
    }

    public abstract void bindItemViewHolder(VH holder, int position);

    /**
     * Because getItemViewType returns -4 for every position, the final branch runs and every
     * holder comes from createItemViewHolder.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH holder = null;
        View mFooterView = null;
        if (viewType == -1) {
            AppInviteContent.Builder.removeFromParent(mFooterView);
        } else if (viewType == -3) {
            AppInviteContent.Builder.removeFromParent(mFooterView);
        } else {
            holder = createItemViewHolder(parent);
        }
        return holder;
    }

    public abstract VH createItemViewHolder(ViewGroup parent);

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Other layouts are left alone; in a staggered grid each attached item spans a single
        // column.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(false);
        }
    }
}
