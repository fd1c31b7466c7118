/*
 * Activity with no view of its own: it hands its intent's data string to ToastUtils.openUrl and
 * finishes in the same onCreate.
 */
package com.galdenix.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galdenix.android.utils.ToastUtils;

/**
 * Opens the deep link in its intent's data in the app that handles it, then finishes.
 */
public class TDDeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.openUrl(this, getIntent().getDataString());
        finish();
    }
}
