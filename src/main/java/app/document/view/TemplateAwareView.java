package app.document.view;

import android.graphics.Rect;

/**
 * A child of PageView that is sized and placed from the template: PageView passes the measured
 * template image size and, after layout, the template image bounds in page coordinates.
 */
public interface TemplateAwareView {
    void setTargetSize(int width, int height);

    void setTemplateLayoutRect(Rect rect);
}
