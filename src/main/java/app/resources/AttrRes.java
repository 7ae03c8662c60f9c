package app.resources;

import jp.co.sellalix.sevennenga_app.R;

/** Theme and style overlay attributes (ThemeOverlayHelper), from the generated R. */
public final class AttrRes {
    public static final int themeOverlay = R.attr.themeOverlay;
    public static final int styleOverlay = R.attr.styleOverlay;

    private AttrRes() {
    }
}
