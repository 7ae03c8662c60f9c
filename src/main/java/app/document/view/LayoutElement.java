package app.document.view;

import android.graphics.Rect;

/**
 * A PageView child placed at a rect given in template units, shifted up and left by its margin.
 */
public interface LayoutElement extends TemplateAwareView {
    Rect getActualRect();

    LayoutMargin getLayoutMargin();

    class LayoutMargin {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public LayoutMargin(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
