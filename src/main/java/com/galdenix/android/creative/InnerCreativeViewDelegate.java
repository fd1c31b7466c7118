/*
 * Loads creative content through GaldeNixController, renders it with a DefaultCreativeRenderer and
 * reports each stage to an optional CreativeViewListener. It can be bound to a View, whose
 * attachment then gates show, close and click, or to a Context alone, in which case it counts as
 * always attached. Show, close and click do nothing and return false until a load has succeeded
 * with at least one offer. A show asked for too early is remembered in showPending and replayed by
 * handleResponse once the response is rendered.
 */
package com.galdenix.android.creative;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.mbs.base.TDLog;
import com.mbs.base.util.Checks;
import com.mbs.base.util.EmptyChecks;
import com.galdenix.android.ActionCallback;
import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.model.CreativeMaterial;
import com.galdenix.android.exception.CreativeViewNotFillException;
import com.galdenix.android.exception.CreativeViewShowException;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.internal.data.model.PlacementResponse;

import java.util.List;

public class InnerCreativeViewDelegate implements ICreative {

    private Context context;

    private View view;
    private CreativeViewListener listener;
    private CreativeRenderer renderer;

    /**
     * Becomes true only after a response with offers and false again on any failure; every perform
     * method checks it.
     */
    private boolean loaded = false;

    public InnerCreativeViewDelegate(@NonNull View view) {
        Checks.checkNotNull(view, "InnerCreativeViewDelegate[View]");
        this.view = view;
        this.view.setClickable(true);
        this.renderer = new DefaultCreativeRenderer();
    }

    public InnerCreativeViewDelegate(@NonNull Context context) {
        Checks.checkNotNull(context, "InnerCreativeViewDelegate[Context]");
        this.context = context;
        this.renderer = new DefaultCreativeRenderer();
    }

    private Context getContext() {
        return view != null ?
                view.getContext() : context;
    }

    /**
     * With no view there is nothing to attach, so this returns true; API 19 and above use
     * isAttachedToWindow, older versions check for a window token.
     */
    private boolean isViewAttached() {
        if (view == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        } else {
            return view.getWindowToken() != null;
        }
    }

    /**
     * Set when show is asked for before attach or load; handleResponse replays it after rendering,
     * and any show that goes through clears it.
     */
    private boolean showPending;

    @Override
    public boolean performShow(String showUrl) {
        if (!isViewAttached() || !loaded) {
            showPending = true;
            return false;
        }
        showPending = false;
        CreativeViewShowException exception = null;
        // A non-empty showUrl is treated as an error, so the listener gets onCreativeError and the
        // renderer gets the exception; a null or empty one, as handleResponse passes, is a normal
        // show and the renderer gets null.
        if (!EmptyChecks.isEmpty(showUrl)) {
            exception = new CreativeViewShowException(showUrl);
            notifyError(exception);
        } else {
            if (listener != null) {
                listener.onCreativeShowed(view);
            }
        }

        forwardError(exception);
        return true;
    }

    @Override
    public boolean performClosed() {
        // Unlike performShow, an early close is not remembered; it only returns false.
        if (!isViewAttached() || !loaded) {
            return false;
        }
        if (listener != null) {
            listener.onCreativeClosed(view);
        }
        showPending = false;

        forwardClosed();
        return true;
    }

    @Override
    public boolean performClick(int index) {
        if (!isViewAttached() || !loaded) {
            return false;
        }
        if (listener != null) {
            listener.onCreativeClicked(view);
        }
        // The click index goes to the renderer, and its answer is the result.
        return renderer.performClick(index);
    }

    @Override
    public void loadCreative(CreativeRequest creativeRequest, final ActionCallback actionCallback) {
        GaldeNixController.instance().loadCreative(creativeRequest, new DataActionCallback<PlacementResponse>() {
            @Override
            public void onSucceed(PlacementResponse response) {
                // An empty offer list is routed through onFailed with a not-fill exception, so
                // loaded stays false and callers see a failure.
                if (EmptyChecks.isEmpty(response.getOffers())) {
                    onFailed(new CreativeViewNotFillException());
                    return;
                }
                // loaded is set before handleResponse, so the replayed performShow inside it
                // passes the loaded check.
                loaded = true;
                handleResponse(response);
                if (actionCallback != null) {
                    actionCallback.onSucceed();
                }
            }

            @Override
            public void onFailed(Exception e) {
                loaded = false;
                GaldeNixException exception = new GaldeNixException(e);
                notifyError(exception);
                if (actionCallback != null) {
                    actionCallback.onFailed(exception);
                }
            }

        });
    }

    void forwardError(GaldeNixException exception) {
        renderer.handleError(exception);
    }

    void forwardClosed() {
        renderer.onClosed();
    }

    protected void renderResponse(PlacementResponse response) {
        renderer.render(response, getContext());
    }

    /**
     * Rendering comes first, then any pending show, then the loaded event, so onCreativeShowed
     * reaches the listener before onCreativeLoaded; a show still blocked by a detached view stays
     * pending.
     */
    protected void handleResponse(PlacementResponse response) {
        renderResponse(response);
        if (showPending) {
            performShow(null);
        }
        notifyLoaded();
    }

    void notifyError(GaldeNixException exception) {
        TDLog.e(exception.getMessage());
        if (listener != null) {
            listener.onCreativeError(exception);
        }
    }

    void notifyLoaded() {
        if (listener != null) {
            listener.onCreativeLoaded(view);
        }
    }

    @Override
    public Integer indexOfOffer(@NonNull String offerId) {
        return renderer.indexOfOffer(offerId);
    }

    @Nullable
    @Override
    public List<CreativeMaterial> getCreativeMaterial() {
        return renderer.getCreativeMaterial();
    }

    /**
     * Replaces any earlier listener; null stops all listener calls.
     */
    @Override
    public void setCreateListener(CreativeViewListener creativeListener) {
        this.listener = creativeListener;
    }

    @Override
    public void loadCreative(CreativeRequest creativeRequest) {
        // Same load without a callback; the listener still gets the error and loaded events.
        this.loadCreative(creativeRequest, null);
    }
}
