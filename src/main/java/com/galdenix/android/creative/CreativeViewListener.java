/*
 * Events of one creative, from load and show through click and close, plus errors as
 * GaldeNixException with their code.
 */
package com.galdenix.android.creative;

import android.view.View;

import com.galdenix.android.GaldeNixException;

/**
 * Hears a creative's events; the view is null for a creative bound to a Context.
 */
public interface CreativeViewListener {

    void onCreativeLoaded(View view);

    void onCreativeShowed(View view);

    void onCreativeClicked(View view);

    void onCreativeClosed(View view);

    void onCreativeError(GaldeNixException exception);
}
