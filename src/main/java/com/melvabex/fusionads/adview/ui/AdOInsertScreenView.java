/*
 * Builds a full-screen interstitial ad view by inflating its layout into this FrameLayout and then
 * attaching click listeners. Each constructor calls initView before initOnClickListener, because
 * the listeners are set on views that initView looks up and would be null otherwise. A countdown
 * timer is created as a field when the view is built. While it runs, it writes the remaining whole
 * seconds into the countdown label and keeps that label unclickable until the count ends.
 */
package com.melvabex.fusionads.adview.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixtatec.assistant.minecraft.R;

public class AdOInsertScreenView extends FrameLayout {

    private TextView txtId_ad_count_down;

    private RelativeLayout layId_ad_material;

    private ImageView imgId_ad_material;

    private ImageView imgId_ad_close;

    private ImageView imgId_ad_adTxt;

    private ImageView imgId_ad_appIcon;

    private TextView txtId_ad_title;

    private TextView txtId_ad_detail;

    private TextView txtId_ad_cta_btn;

    private ImageView imgId_ad_frame;

    private int screenWidth;

    private int screenHeight;

    private RequestQueue.AdSourceListener onClickEventCallback;

    /**
     * Total countdown length in milliseconds, three seconds.
     */
    public static final long millisInFuture = 3000;
    /**
     * Tick spacing in milliseconds, so the label changes about once a second.
     */
    public static final long countDownInterval = 1000;

    public AdOInsertScreenView(Context context) {
        super(context);
        initView();
        initOnClickListener();
    }

    public AdOInsertScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initOnClickListener();
    }

    public AdOInsertScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initOnClickListener();
    }

    /**
     * Both the close image and the countdown label take clicks; neither calls the callback.
     */
    private void initOnClickListener() {
        imgId_ad_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        txtId_ad_count_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    private void initView() {
        // The layout is attached to this view, so the lookups below find its children. A missing
        // id would leave that field null and make initOnClickListener throw for the close image or
        // the countdown label.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.ab, this);
        txtId_ad_count_down = v.findViewById(R.id.dd);
        layId_ad_material = v.findViewById(R.id.df);
        imgId_ad_material = v.findViewById(R.id.dh);
        imgId_ad_close = v.findViewById(R.id.dc);
        imgId_ad_adTxt = v.findViewById(R.id.e6);
        imgId_ad_appIcon = v.findViewById(R.id.e3);
        txtId_ad_title = v.findViewById(R.id.e4);
        txtId_ad_detail = v.findViewById(R.id.e5);
        txtId_ad_cta_btn = v.findViewById(R.id.dl);
        imgId_ad_frame = v.findViewById(R.id.e2);
    }

    /**
     * Field initializers run after the superclass constructor but before the constructor body. The
     * timer therefore exists before initView runs, and both callbacks check the label for null.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (txtId_ad_count_down != null) {
                txtId_ad_count_down.setClickable(false);
                // Integer division drops the fraction. For example, 2995 ms remaining shows as "2"
                // and 999 ms shows as "0".
                txtId_ad_count_down.setText(String.valueOf(millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            if (txtId_ad_count_down != null) {
                // Clicking the label is allowed again only after the countdown has finished.
                txtId_ad_count_down.setClickable(true);
            }
            cancel();
        }
    };


    /**
     * Replaces any earlier callback; no click or finish handler calls it.
     */
    public void setAdCallback(RequestQueue.AdSourceListener onClickEventCallback) {
        this.onClickEventCallback = onClickEventCallback;
    }


}
