package com.ixtatec.assistant.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager: one tab per page title, a tap selects the page, and a line
 * marks the current page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private int currentPosition;
    private int textSize = 12;
    private int textColor = 0xFF666666;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the weighted tabs stretch across the full width when they fit.
        setFillViewport(true);
        // A HorizontalScrollView skips onDraw by default. Without this the indicator line is never
        // drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorPaint.setColor(0xFF666666);
    }

    /**
     * Call only after the pager's adapter is set: notifyDataSetChanged reads it and throws on
     * null. Each call adds one more listener to the pager.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Callers get page events through setOnPageChangeListener. They receive each one after the
        // strip has updated its line.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            tab.setTextColor(textColor);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip equally: with 2 tabs, each gets half.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Puts the line under the page the pager already shows, for example after the tabs are
        // rebuilt.
        currentPosition = pager.getCurrentItem();
        invalidate();
    }

    /**
     * Applies only to tabs built by the next notifyDataSetChanged.
     */
    public void setTextSize(int textSizeSp) {
        this.textSize = textSizeSp;
    }

    /**
     * Applies only to tabs built by the next notifyDataSetChanged.
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setIndicatorColorResource(int resId) {
        indicatorPaint.setColor(getResources().getColor(resId));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        // Nothing is drawn while currentPosition has no tab, for example before any tabs exist.
        if (tab != null) {
            // A 6-pixel line along the bottom edge, spanning the selected tab.
            canvas.drawRect(tab.getLeft(), getHeight() - 6, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
