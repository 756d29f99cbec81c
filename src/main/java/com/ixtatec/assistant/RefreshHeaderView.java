/*
 * Contract for a refresh header: visibility, drag progress, state callbacks, height and refresh
 * time.
 */
package com.ixtatec.assistant;

public interface RefreshHeaderView {

    void show();

    void hide();

    void onHeaderMove(double percent, int offset, int headerMovePercent);

    int getHeaderHeight();

    void onStateNormal();

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean hide);

    void setRefreshTime(long time);
}
