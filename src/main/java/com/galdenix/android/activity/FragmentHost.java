/*
 * Contract a web tab uses to reach WebTabsFragment: keeping the ordered tab list, closing a tab by
 * tag, opening a page's new window as another tab, and showing a short toast.
 */
package com.galdenix.android.activity;

import android.app.Fragment;
import android.os.Message;

import java.util.List;

/**
 * The parent of the web tabs.
 */
public interface FragmentHost {

    /**
     * Makes the fragment the top tab, adding it when it is new.
     */
    void addFragment(Fragment fragment);

    /**
     * Puts the fragment in the place of the tab with its tag.
     */
    void replaceFragment(Fragment fragment);

    /**
     * The tabs, the top one last.
     */
    List<Fragment> getFragments();

    /**
     * Closes the tab with this tag and shows the one below; closing the last ends the screen.
     *
     * @return false when there is no such tab
     */
    boolean closeFragmentByTag(String tag);

    void showToast(String message);

    /**
     * Opens a page's new window, whose creation message this is, as a new tab.
     */
    void handleMessage(Message message);
}
