/*
 * A WebView that counts consecutive scroll events passing one position test and keeps one optional
 * listener, set or cleared by the register methods; on the first such event the listener is
 * checked, but nothing is called.
 */
package com.ixtatec.assistant.widgets.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.android.volley.RequestQueue;

public class XWebView extends WebView
{
    // 当前的回调次数
    private int calCount;

    private RequestQueue.AdSourceListener listener;

    public XWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // getHeight() cancels out on both sides, so this holds exactly when getScrollY() is 0.
        if (getHeight() + getScrollY() == getHeight())
        {
            calCount++;
            // 只在第一次到底时判断，目前不做任何处理
            if (calCount == 1 && listener != null)
            {
            }
        }
        else
        {
            // Any other position restarts the count, so the next matching event counts as the
            // first again.
            calCount = 0;
        }
    }

    /**
     * WebView专用的到底回调
     */
    public void registerOnBottomListener(RequestQueue.AdSourceListener listener)
    {
        this.listener = listener;
    }

    /**
     * 取消WebView专用的到底回调
     */
    public void unRegisterOnBottomListener()
    {
        listener = null;
    }
}
