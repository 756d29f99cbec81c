package com.facebook;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's {@code FacebookActivity}, the activity its dialogs open. The
 * outside service is not here, so the activity shows nothing and finishes.
 */
public class FacebookActivity extends Activity {
    /** Action of an intent that passes an error result straight back to the caller. */
    public static String PASS_THROUGH_CANCEL_ACTION = "PassThrough";

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }
}
