package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import view.ThemedContextWrapper;
import jp.co.sellalix.sevennenga_app.R;

/**
 * {@code theme} attribute および {@code styleOverlay} attribute を利用する view 用の Theme のラッピングを行う。
 *
 */

public abstract class ThemeOverlayHelper {

    private static final int[] themeAttrs = {
            android.R.attr.theme, R.attr.themeOverlay
    };
    private static final int[] styleAttrs = {
            R.attr.styleOverlay
    };

    /**
     * Returns the android:theme resource if set, otherwise themeOverlay, and 0 when neither is
     * given.
     */
    private static int readThemeOverlayId(Context context, AttributeSet attrs) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
        final int themeId = ta.getResourceId(0, 0);
        final int themeOverlayId = ta.getResourceId(1, 0);
        ta.recycle();
        return themeId != 0 ? themeId : themeOverlayId;
    }

    /**
     * Reads styleOverlay from the XML attributes, falling back to defStyleAttr and then
     * defStyleRes; 0 when none of them supplies it.
     */
    private static int readStyleId(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        final TypedArray ta = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr,
                defStyleRes);
        final int styleId = ta.getResourceId(0, 0);
        ta.recycle();
        return styleId;
    }

    /**
     * {@code styleOverlay} attribute が指定されていれば、その style を適応したラッパーで wrap し、
     * さらに {@code theme} attribute が指定されていればそれも適応する。
     *
     * @param context      context
     * @param attrs        attributes
     * @param defStyleAttr style attribute id
     * @param defStyleRes  style resource id
     * @return theme を適応した ContextWrapper, もしくは 引数の context
     */
    public static Context wrapWithTheme(Context context, AttributeSet attrs, int defStyleAttr,
                                        int defStyleRes) {

        final int styleId = readStyleId(context, attrs, defStyleAttr, defStyleRes);
        boolean wrapped = false;
        // A context that is already a wrapper for this same resource id is reused rather than
        // wrapped again, so nested views sharing a styleOverlay do not stack wrappers, unless the
        // view sets its own theme or themeOverlay.
        if (context instanceof ThemedContextWrapper) {
            final ThemedContextWrapper contextThemeWrapper = (ThemedContextWrapper) context;
            if (contextThemeWrapper.getThemeResId() == styleId
                    && readThemeOverlayId(context, attrs) == 0) {
                wrapped = true;
            }
        }

        if (styleId != 0 && !wrapped) {
            final ThemedContextWrapper themeWrapper = new ThemedContextWrapper(context, styleId);
            // The theme or themeOverlay is read from the incoming context and forced on top of the
            // style, so its values win where both define an attribute.
            final int themeOverlayId = readThemeOverlayId(context, attrs);
            if (themeOverlayId != 0) {
                themeWrapper.getTheme().applyStyle(themeOverlayId, true);
            }
            return themeWrapper;
        }
        // Without a styleOverlay, any theme or themeOverlay attribute is ignored here and the
        // context comes back unchanged.
        return context;
    }
}
