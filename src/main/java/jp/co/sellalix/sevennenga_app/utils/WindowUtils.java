package jp.co.sellalix.sevennenga_app.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;

/**
 * Keeps screen content clear of the status and navigation bars, which the app draws behind (see
 * {@link ActivityUtils#initialize}). Each method pads (or, for applyInsetsWithMargin, offsets) a
 * view by the system-bar insets the window reports; a null view is ignored.
 */
public final class WindowUtils {

    private static final int TOP = 1, BOTTOM = 2, SIDES = 4, MARGIN = 8;

    private WindowUtils() {
    }

    /** Pads the view on every side. */
    public static void applyInsets(Activity activity, View view) {
        apply(view, TOP | BOTTOM | SIDES, 0);
    }

    public static void applyWindowInsets(Activity activity, View view) {
        apply(view, TOP | BOTTOM | SIDES, 0);
    }

    /** Pads the view on every side and adds extraBottom below. */
    public static void applyWindowInsets(Activity activity, View view, int extraBottom) {
        apply(view, TOP | BOTTOM | SIDES, extraBottom);
    }

    /** Moves the view in from the bars with margins instead of padding. */
    public static void applyInsetsWithMargin(Activity activity, View view) {
        apply(view, TOP | BOTTOM | SIDES | MARGIN, 0);
    }

    /** A container reaching under the status bar: padded at the top and sides. */
    public static void applyContainerInsets(Activity activity, View view) {
        apply(view, TOP | SIDES, 0);
    }

    /** A scrolling list: padded at the bottom (plus extraBottom) so its last row clears the bar. */
    public static void applyListInsets(Activity activity, View view, int extraBottom) {
        apply(view, BOTTOM | SIDES, extraBottom);
    }

    public static void adjustViewForWindow(Activity activity, View view, int extraBottom) {
        apply(view, BOTTOM | SIDES, extraBottom);
    }

    /** A toolbar or header: padded below the status bar. */
    public static void applyTopInset(Activity activity, View view) {
        apply(view, TOP, 0);
    }

    public static void applyStatusBarInset(Activity activity, View view) {
        apply(view, TOP, 0);
    }

    public static void adjustToolbar(Activity activity, View view) {
        apply(view, TOP, 0);
    }

    public static void setupToolbar(Activity activity, View view) {
        apply(view, TOP, 0);
    }

    public static void adjustHeader(Activity activity, View view) {
        apply(view, TOP, 0);
    }

    private static void apply(View view, int sides, int extraBottom) {
        if (view == null) {
            return;
        }
        final int left = view.getPaddingLeft(), top = view.getPaddingTop();
        final int right = view.getPaddingRight(), bottom = view.getPaddingBottom();
        final ViewGroup.MarginLayoutParams margins = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) view.getLayoutParams() : null;
        final int[] margin0 = margins == null ? null
                : new int[]{margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin};
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets bars = windowInsets.getSystemWindowInsets();
            int l = (sides & SIDES) != 0 ? bars.left : 0;
            int t = (sides & TOP) != 0 ? bars.top : 0;
            int r = (sides & SIDES) != 0 ? bars.right : 0;
            int b = ((sides & BOTTOM) != 0 ? bars.bottom : 0) + extraBottom;
            if ((sides & MARGIN) != 0 && margin0 != null) {
                margins.setMargins(margin0[0] + l, margin0[1] + t, margin0[2] + r, margin0[3] + b);
                v.setLayoutParams(margins);
            } else {
                v.setPadding(left + l, top + t, right + r, bottom + b);
            }
            return windowInsets;
        });
        ViewCompat.requestApplyInsets(view);
    }
}
