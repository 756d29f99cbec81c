/*
 * Inflates a dialog-style ad layout into this RelativeLayout and keeps references to its picture,
 * flag, close areas, game icon, title, description and download label. Each of the three
 * constructors runs the same inflation after the superclass constructor, so every view field is
 * set before any other method can run. The close listener is only stored and handed back.
 */
package com.melvabex.fusionads.adview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Cache;
import com.ixtatec.assistant.minecraft.R;

public class AdODialogView extends RelativeLayout {

    private ImageView adPic;

    private ImageView adFlag;

    private FrameLayout layoutClose;

    private FrameLayout layoutCloseCover;

    private ImageView adGameIcon;

    private TextView adTitle;

    private TextView adDesc;

    private TextView adGameDownload;

    private View rootView;

    private Cache onCloseADListener;

    public AdODialogView(Context context) {
        super(context);
        initView(context);
    }

    public AdODialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AdODialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Shows or hides a view and does nothing for null. Hiding uses GONE, so the view also gives up
     * its layout space, and setVisibility is called only when the state would actually change.
     */
    private void displayView(View view, boolean display) {
        if (view == null) {
            return;
        }
        if (display) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化view
     *
     * @param context
     */
    private void initView(Context context) {
        // Passing this as the parent attaches the inflated layout to this view, so the returned
        // root is this view and every lookup below searches the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.a9, this);
        adPic = (ImageView) rootView.findViewById(R.id.dr);
        adFlag = (ImageView) rootView.findViewById(R.id.ds);
        layoutClose = (FrameLayout)rootView.findViewById(R.id.dz);
        layoutCloseCover = (FrameLayout)rootView.findViewById(R.id.e1);
        adGameIcon = (ImageView)rootView.findViewById(R.id.dv);
        adTitle = (TextView) rootView.findViewById(R.id.dx);
        adDesc = (TextView) rootView.findViewById(R.id.dy);
        adGameDownload = (TextView) rootView.findViewById(R.id.dw);
    }

    /**
     * Returns whatever object was last set, or null if the setter was never called.
     */
    public Cache getOnCloseADListener() {
        return onCloseADListener;
    }

    /**
     * Replaces any earlier listener; a null argument clears it.
     */
    public void setOnCloseADListener(Cache onCloseADListener) {
        this.onCloseADListener = onCloseADListener;
    }
}
