/*
 * Builds one error view on the first show and reuses it, moving it into each target's parent as a
 * full-size child. show stores the target, message and code in fields that the button handlers
 * read at click time, so the listener gets the latest values. dismiss only detaches the view.
 */
package com.galdenix.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows an error view with its message, a retry and a close button over a target view, in the
 * target's parent.
 */
public class ErrorViewManager {

    /**
     * Both methods receive the target, message and code of the latest show, not the ones present
     * when the buttons were made.
     */
    public interface ErrorActionListener {

        void onRetry(View target, String errorMessage, int errorCode);

        void onClose(View target, String errorMessage, int errorCode);
    }

    private final Context context;

    private ErrorActionListener listener;

    private LinearLayout errorView;

    private TextView messageView;

    private View target;

    private String message;

    private int code;

    public ErrorViewManager(Context context) {
        this.context = context;
    }

    public void setErrorActionListener(ErrorActionListener listener) {
        this.listener = listener;
    }

    public void show(View target, String message, int code) {
        this.target = target;
        this.message = message;
        this.code = code;
        if (errorView == null) {
            createErrorView();
        }
        messageView.setText(message);
        ViewParent parent = target.getParent();
        // Skipped when the view already sits in this parent, so a repeated show adds no copy;
        // otherwise the view leaves its old parent first, because a view can have only one parent.
        if (errorView.getParent() != parent) {
            removeErrorView();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).addView(errorView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * The argument is not used: the shared view is removed from wherever it is, and before any
     * show this does nothing.
     */
    public void dismiss(View target) {
        removeErrorView();
    }

    public View getErrorView() {
        return errorView;
    }

    private void removeErrorView() {
        if (errorView != null && errorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
        }
    }

    private void createErrorView() {
        errorView = new LinearLayout(context);
        errorView.setOrientation(LinearLayout.VERTICAL);
        errorView.setGravity(Gravity.CENTER);
        errorView.setBackgroundColor(Color.WHITE);
        // Clickable so that touches on its blank area are taken here and do not reach the views it
        // covers.
        errorView.setClickable(true);

        messageView = new TextView(context);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        errorView.addView(messageView);

        // The children stay in the order message, Retry, Close; the activity tests reach them as
        // indexes 0, 1 and 2.
        addButton("Retry", true);
        addButton("Close", false);
    }

    private void addButton(String text, final boolean retry) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (retry) {
                    listener.onRetry(target, message, code);
                } else {
                    listener.onClose(target, message, code);
                }
            }
        });
        errorView.addView(button);
    }
}
