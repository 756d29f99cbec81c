package com.ixtatec.assistant.widgets.progresslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout that shows either its own children (content), a loading spinner, or an error
 * panel with an image, title, description and a button.
 */
public class ProgressRelativeLayout extends RelativeLayout {
    private final List<View> contentViews = new ArrayList<>();
    private ProgressBar loadingView;
    private LinearLayout errorView;

    public ProgressRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
    }

    public void showContent() {
        switchTo(null);
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            addView(loadingView, lp);
        }
        switchTo(loadingView);
    }

    public void showError(int imageRes, String title, String description, String buttonText,
                          OnClickListener buttonListener) {
        if (errorView == null) {
            errorView = new LinearLayout(getContext());
            errorView.setOrientation(LinearLayout.VERTICAL);
            errorView.setGravity(Gravity.CENTER_HORIZONTAL);
            errorView.addView(new ImageView(getContext()));
            errorView.addView(new TextView(getContext()));
            errorView.addView(new TextView(getContext()));
            errorView.addView(new Button(getContext()));
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            addView(errorView, lp);
        }
        ((ImageView) errorView.getChildAt(0)).setImageResource(imageRes);
        ((TextView) errorView.getChildAt(1)).setText(title);
        ((TextView) errorView.getChildAt(2)).setText(description);
        Button button = (Button) errorView.getChildAt(3);
        button.setText(buttonText);
        button.setOnClickListener(buttonListener);
        switchTo(errorView);
    }

    private void switchTo(View shown) {
        for (View view : contentViews) {
            view.setVisibility(shown == null ? VISIBLE : GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
        }
    }
}
