package com.ixtatec.assistant.sdk;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * A fragment that can show a modal progress dialog; both calls may come from any thread.
 */
public class LoadingFragment extends Fragment {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    public void showProgressDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The post may run after the fragment was detached or its activity began
                // finishing. No dialog is shown then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    // Created once and reused, so repeated shows never stack dialogs.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
            }
        });
    }

    public void dismissProgressDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted like show, so a dismiss called right after show still runs after it.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
