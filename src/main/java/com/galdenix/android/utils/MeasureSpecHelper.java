/*
 * Turns a pair of measure specs into a pair that keeps a given width-to-height ratio. Sizes and
 * modes are packed back into measure specs, not returned as plain pixel sizes.
 */
package com.galdenix.android.utils;

import android.view.View;

public final class MeasureSpecHelper {

    public static MeasuredSize measure(float aspectRatioWidth, float aspectRatioHeight, int widthMeasureSpec,
                                       int heightMeasureSpec) {
        final float originAspectRatio = aspectRatioWidth / aspectRatioHeight;

        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // The other side is derived and made EXACTLY only when exactly one side is EXACTLY; with
        // both or neither exact, the specs pass through unchanged. Example: ratio 16:9 with width
        // EXACTLY 320 gives height (int)(320 / 1.777… + 0.5) = 180.
        if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
            heightSize = (int) (widthSize / originAspectRatio + 0.5f);
            heightMode = View.MeasureSpec.EXACTLY;
        } else if (widthMode != View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
            widthSize = (int) (heightSize * originAspectRatio + 0.5f);
            widthMode = View.MeasureSpec.EXACTLY;
        }

        return new MeasuredSize(View.MeasureSpec.makeMeasureSpec(widthSize, widthMode),
                View.MeasureSpec.makeMeasureSpec(heightSize, heightMode));
    }

    public static class MeasuredSize {
        /**
         * Both fields hold full measure specs carrying mode and size, to be decoded with
         * View.MeasureSpec.
         */
        public final int width;
        public final int height;

        public MeasuredSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
