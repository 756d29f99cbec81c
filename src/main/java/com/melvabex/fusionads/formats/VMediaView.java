package com.melvabex.fusionads.formats;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Holds one media view per ad network and shows whichever matches the ad passed to setNativeAd;
 * both children are created up front so callers can wire them before any ad arrives.
 */
public class VMediaView extends FrameLayout{
    private Object nativeAd;
    private MediaView admobMediaView;
    private com.facebook.ads.MediaView fbMediaView;
    public VMediaView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VMediaView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VMediaView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Both network views are built once per instance and reused, so a later setNativeAd only swaps
     * which child is attached.
     */
    private void initView() {
        fbMediaView = new com.facebook.ads.MediaView(getContext());
        admobMediaView = new MediaView(getContext());
    }

    public MediaView getAdmobMediaView() {
        return admobMediaView;
    }

    public com.facebook.ads.MediaView getFbMediaView() {
        return fbMediaView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    /**
     * The field is stored at once but the child swap runs on the next UI loop pass, so the ad read
     * inside run() is the latest one set, not necessarily this call's argument.
     */
    public void setNativeAd(final Object nativeAd) {
        this.nativeAd = nativeAd;
        post(new Runnable() {
            @Override
            public void run() {
                // An ad of any other type, or null, leaves this view empty.
                removeAllViews();
                if(VMediaView.this.nativeAd instanceof NativeAd){
                    VMediaView.this.removeAllViews();
                    VMediaView.this.addView(fbMediaView);
                    fbMediaView.setNativeAd((NativeAd) VMediaView.this.nativeAd);
                }else if(VMediaView.this.nativeAd instanceof NativeAppInstallAd||VMediaView.this.nativeAd instanceof NativeContentAd){
                    VMediaView.this.removeAllViews();
                    // The AdMob ad is not bound here; the caller hands getAdmobMediaView() to the
                    // AdMob ad view, which does the binding.
                    VMediaView.this.addView(admobMediaView);
                }
            }
        });
    }
}
