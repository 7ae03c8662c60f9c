/*
 * Declares what an editor element view offers beyond being clickable: model identity checks, a
 * delayed entry animation, and a focus mode.
 */
package app.document.view;

public interface FocusableModel extends ClickableElementView {
    /**
     * 指定したオブジェクトがこのビューと同じモデルを示しているかどうかをテストする。
     *
     * @param model 比較するモデル
     * @return 同一を示す場合は true
     */
    boolean isSameModel(Object model);

    void setAnimationDelay(long delayMillis);

    void setFocusMode(final int mode);

    int getFocusMode();

    Object getModelObject();
}
