/*
 * Contract for a list footer: visibility, load-more state callbacks and its height.
 */
package com.ixtatec.assistant;

public interface FooterView {

    void show(boolean show);

    boolean isShowing();

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean hide);

    void onStateComplete();

    int getFooterHeight();
}
