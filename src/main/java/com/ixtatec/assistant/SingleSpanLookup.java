/*
 * Gives every grid item exactly one span, whatever its position.
 */
package com.ixtatec.assistant;

import android.support.v7.widget.GridLayoutManager;

public final class SingleSpanLookup extends GridLayoutManager.SpanSizeLookup {

    @Override
    public final int getSpanSize(int position) {
        return 1;
    }
}
