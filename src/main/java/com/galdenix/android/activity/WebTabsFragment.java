/*
 * Container for the web screen's tabs. Each tab is a WebViewFragment added in a child transaction
 * under the tag "tab_" plus a running counter, and the list fragments orders the tabs with the top
 * one last. openTab hides the top tab before adding, closeFragmentByTag removes a tab and shows
 * the one below, and the back key walks down that list until the activity finishes.
 */
package com.galdenix.android.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galdenix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the web tabs of TDWebViewActivity, one WebViewFragment each; the top one shows.
 */
public class WebTabsFragment extends BaseFragment implements FragmentHost {

    private static final String ARGS_URL = "args_url";

    private static final String STATE_NEXT_TAB = "state_next_tab";

    private final List<Fragment> fragments = new ArrayList<>();

    /**
     * Counter behind the tab tags. It is saved with the state so that tabs opened after
     * re-creation do not reuse a restored tag.
     */
    private int nextTab;

    public static WebTabsFragment create(String url) {
        Bundle args = new Bundle();
        args.putString(ARGS_URL, url);
        WebTabsFragment fragment = new WebTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout tabContainer = new FrameLayout(getActivity());
        tabContainer.setId(R.id.td_tab_container);
        return tabContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            // A fresh fragment opens its first tab from the start URL; a restored one keeps the
            // tabs that the child manager brought back.
            openTab(WebViewFragment.createWithUrl(getArguments().getString(ARGS_URL)));
        } else {
            nextTab = savedInstanceState.getInt(STATE_NEXT_TAB);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_NEXT_TAB, nextTab);
    }

    private BaseFragment topTab() {
        // Reads only the list, so a tab added by openTab counts as the top tab only once
        // addFragment or replaceFragment has put it there.
        return fragments.isEmpty() ? null : (BaseFragment) fragments.get(fragments.size() - 1);
    }

    private void openTab(Fragment tab) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        BaseFragment top = topTab();
        if (top != null) {
            top.onHide();
            transaction.hide(top);
        }
        // Tags run tab_0, tab_1 and so on. The old top tab is hidden in the same transaction that
        // adds the new one.
        transaction.add(R.id.td_tab_container, tab, "tab_" + nextTab++).commit();
    }

    /**
     * The top tab uses the back key first; else the back key closes it.
     */
    @Override
    public boolean isBackHandled() {
        BaseFragment top = topTab();
        if (top == null) {
            return false;
        }
        // Closing the only tab finishes the activity and still returns true. False comes only with
        // an empty list, which lets the activity handle the key.
        return top.isBackHandled() || closeFragmentByTag(top.getTag());
    }

    @Override
    public void addFragment(Fragment fragment) {
        // Removing first moves a tab that is already present to the end instead of listing it
        // twice; Fragment equality is identity.
        fragments.remove(fragment);
        fragments.add(fragment);
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        for (int i = 0; i < fragments.size(); i++) {
            // A tab with a null tag never matches and is appended. With the list [tab_0, tab_1], a
            // new fragment tagged tab_0 takes index 0.
            if (fragment.getTag() != null && fragment.getTag().equals(fragments.get(i).getTag())) {
                fragments.set(i, fragment);
                return;
            }
        }
        fragments.add(fragment);
    }

    @Override
    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public boolean closeFragmentByTag(String tag) {
        Fragment tab = getChildFragmentManager().findFragmentByTag(tag);
        // The tab is removed from the list before topTab is read, so topTab returns the tab below
        // the closed one.
        if (tab == null || !fragments.remove(tab)) {
            return false;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction().remove(tab);
        BaseFragment top = topTab();
        if (top == null) {
            // commitAllowingStateLoss does not throw after the state has been saved, as commit
            // would.
            transaction.commitAllowingStateLoss();
            getActivity().finish();
            return true;
        }
        transaction.show(top).commitAllowingStateLoss();
        top.onShow();
        return true;
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void handleMessage(Message message) {
        openTab(WebViewFragment.createWithMessage(message));
    }
}
