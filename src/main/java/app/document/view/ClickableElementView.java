package app.document.view;

import android.graphics.Region;

/**
 * A PageView child that can be tapped: PageView hit-tests its region (in page coordinates), shows
 * the press and posts a ClickObjectEvent for it.
 */
public interface ClickableElementView extends TemplateAwareView {
    boolean isElementClickable();

    Region getClickableRegion();

    void setPressState(boolean pressed);

    default void onPositionChanged(int status, int current) {
    }
}
