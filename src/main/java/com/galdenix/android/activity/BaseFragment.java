/*
 * Fragment base whose hooks do nothing and whose back check answers no, so subclasses override
 * only what they need.
 */
package com.galdenix.android.activity;

import android.app.Fragment;
import android.view.View;

/**
 * A fragment that its host shows and hides, asks about the back key and hands clicks.
 */
public class BaseFragment extends Fragment {

    public void onShow() {
    }

    public void onHide() {
    }

    /**
     * @return true when the fragment used the back key
     */
    public boolean isBackHandled() {
        return false;
    }

    public void onClick(View v) {
    }
}
