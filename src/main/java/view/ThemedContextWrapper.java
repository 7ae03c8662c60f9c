package view;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * The context ThemeOverlayHelper wraps a view's context in: a ContextThemeWrapper for one style,
 * which it reads back with getThemeResId() to avoid wrapping twice.
 */
public class ThemedContextWrapper extends ContextThemeWrapper {

    public ThemedContextWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
