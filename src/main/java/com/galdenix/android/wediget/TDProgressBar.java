/*
 * Only one animator is kept: both setters cancel the running one first, so the latest call always
 * wins.
 */
package com.galdenix.android.wediget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that can run its progress up to a value over a time.
 */
public class TDProgressBar extends ProgressBar {

    private ObjectAnimator animator;

    public TDProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalProgress(int progress) {
        cancelProgress();
        setProgress(progress);
    }

    /**
     * Runs the progress from 0 up to progress over duration milliseconds.
     */
    public void startProgress(int progress, long duration, Animator.AnimatorListener listener) {
        cancelProgress();
        // Drives setProgress through its property name and always starts at 0, not at the current
        // progress; for example, a bar at 40 drops back to 0 when startProgress(80) is called.
        animator = ObjectAnimator.ofInt(this, "progress", 0, progress);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private void cancelProgress() {
        if (animator != null) {
            // A listener passed to startProgress is told of the cancel, and the reference is then
            // dropped.
            animator.cancel();
            animator = null;
        }
    }
}
