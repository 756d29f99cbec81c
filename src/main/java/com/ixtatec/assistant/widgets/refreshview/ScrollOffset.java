/*
 * Wraps a mutable int offset and reports its sign; zero counts as neither positive nor negative.
 */
package com.ixtatec.assistant.widgets.refreshview;

public final class ScrollOffset {

	public int offset;
	
	public final boolean isPositive() {
		return offset > 0;
	}
	
	public final boolean isNegative() {
		return offset < 0;
	}
}
