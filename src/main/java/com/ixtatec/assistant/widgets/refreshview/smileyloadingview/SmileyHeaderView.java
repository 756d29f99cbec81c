package com.ixtatec.assistant.widgets.refreshview.smileyloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.ixtatec.assistant.RefreshHeaderView;

/**
 * Pull-to-refresh header that draws a smiley: its smile grows with the pull and is full while
 * refreshing.
 */
public class SmileyHeaderView extends View implements RefreshHeaderView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int headerHeight;
    private float smile;

    public SmileyHeaderView(Context context) {
        super(context);
        headerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF43A047);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f * 0.6f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, r, paint);
        rect.set(cx - r * 0.6f, cy - r * 0.6f, cx + r * 0.6f, cy + r * 0.6f);
        canvas.drawArc(rect, 90 - 80 * smile, 160 * smile, false, paint);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onHeaderMove(double percent, int offset, int headerMovePercent) {
        smile = (float) Math.min(1.0, percent);
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = offset;
        setLayoutParams(lp);
        invalidate();
    }

    @Override
    public int getHeaderHeight() {
        return headerHeight;
    }

    @Override
    public void onStateNormal() {
        smile = 0;
        invalidate();
    }

    @Override
    public void onStateReady() {
        smile = 1;
        invalidate();
    }

    @Override
    public void onStateRefreshing() {
        onHeaderMove(1, headerHeight, 100);
    }

    @Override
    public void onStateFinish(boolean hide) {
        onHeaderMove(0, 0, 0);
    }

    @Override
    public void setRefreshTime(long time) {
    }
}
