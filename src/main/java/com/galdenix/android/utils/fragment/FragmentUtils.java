/*
 * Builds a one-line debug string from a fragment's class, tag and visibility; a null fragment
 * throws.
 */
package com.galdenix.android.utils.fragment;

import android.app.Fragment;

public final class FragmentUtils {

    public static String describe(Fragment fragment) {
        return fragment.getClass().getSimpleName() + "{tag=" + fragment.getTag()
                + ", visible=" + fragment.isVisible() + "}";
    }
}
