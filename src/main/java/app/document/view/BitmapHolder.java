/*
 * Common bitmap load, release, reload and recycle calls for the document views.
 */
package app.document.view;

public interface BitmapHolder {
    void loadImage();
    void releaseImage();
    void refreshImage();
    void recycle();
}
