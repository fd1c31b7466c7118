/*
 * Screen that hosts one WebTabsFragment under a fixed tag. It passes the start URL to that
 * fragment, saves and restores the app id across re-creation, and lets the fragment take the back
 * key first.
 */
package com.galdenix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galdenix.android.utils.SdkInitializer;

/**
 * The SDK's tabbed web screen, in the ":tdWeb" process.
 */
public class TDWebViewActivity extends Activity {

    private static final String EXTRA_URL = "extra_url";

    private static final String TAG_TABS = "td_web_tabs";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, TDWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // The caller may pass a context that is not an Activity, such as the application, and
        // Android requires a new task for a start from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a re-created screen may run in a new process, which has to initialise the SDK again
        SdkInitializer.restoreAppId(this, savedInstanceState);
        // On re-creation the fragment manager restores the tabs fragment itself, so adding it
        // again would stack a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, WebTabsFragment.create(getIntent().getStringExtra(EXTRA_URL)), TAG_TABS)
                    .commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkInitializer.saveAppId(outState);
    }

    @Override
    public void onBackPressed() {
        BaseFragment tabs = (BaseFragment) getFragmentManager().findFragmentByTag(TAG_TABS);
        if (tabs == null || !tabs.isBackHandled()) {
            super.onBackPressed();
        }
    }
}
