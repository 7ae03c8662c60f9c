/*
 * Builds and lays out one page of a Document: the template image, a frame, a highlight mask, image
 * and text placeholders, and the text, stamp and hand-print elements, scaled to fit the viewport
 * and pannable by drag. setDocument rebuilds the children and then attaches a touch listener that
 * keeps a snapshot of the clickable children; each flag setter updates the children and
 * re-attaches it. onMeasure sizes the first TemplateImageView and stores its size in
 * contentWidth/contentHeight, and onLayout uses that size to center the template, frame and mask
 * and to scale each LayoutElement's template coordinates into the page. The pan offset lives in
 * translation, where null means the page is centered on the next layout.
 */
package app.document.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import app.event.ClickObjectEvent;
import jp.veltevo.nengacore.model.DesignElement;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.EmbedHandPrint;
import jp.veltevo.nengacore.model.EmbedImage;
import jp.veltevo.nengacore.model.EmbedStamp;
import jp.veltevo.nengacore.model.ImagePlaceholder;
import jp.veltevo.nengacore.model.Template;
import jp.veltevo.nengacore.model.TextArea;
import jp.veltevo.nengacore.model.TextPlaceholder;
import jp.co.sellalix.sevennenga_app.R;

public class PageView extends FrameLayout implements BitmapHolder {
    /**
     * Set only by setDocument; onLayout reads its template without a null check, so setDocument
     * must run before this view is first laid out.
     */
    private Document document;
    /**
     * Size taken from the parent's measure specs, i.e. the viewport; used for measuring, centering
     * and clamping the pan.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * テンプレート画像サイズ
     */
    private int contentWidth = 0;
    /**
     * テンプレート画像サイズ
     */
    private int contentHeight = 0;

    /**
     * Bounds of the TemplateImageView in this view's coordinates, rewritten in place on every
     * onLayout and used as the origin for LayoutElements.
     */
    private Rect templateRect = new Rect();

    /**
     * Multiplies the space offered to the template image in onMeasure; changing it through
     * setDisplayScale clears the pan so the page recenters.
     */
    private float displayScale = 1f;
    /**
     * Shifts the centered template, frame and mask downward; onMeasure also takes twice its
     * absolute value off the height the template may use.
     */
    private int layoutVerticalOffset = 0;
    /**
     * These flags seed the state of children created later in setDocument; the matching setters
     * also push changes to existing children.
     */
    private boolean imagePlaceholderClickable = false;
    private boolean textAreaFocusable = false;
    private boolean embedStampFocusable = false;
    private boolean embedHandPrintFocusable = false;
    /**
     * Absolute translation the user panned to; null makes onLayout center the page instead of
     * reapplying it.
     */
    private PointF translation = null;
    private TextPlaceholderClickListener textPlaceholderListener;

    public PageView(Context context) {
        super(context);
    }

    /**
     * Collects clickable children as they are right now, in child order, so views added or made
     * clickable later are not seen until this runs again; setDocument and every flag setter call
     * it.
     */
    private void attachTouchListener() {
        final List<ClickableElementView> elements = new ArrayList<>();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ClickableElementView) {
                ClickableElementView elementView = (ClickableElementView) child;
                if (elementView.isElementClickable()) {
                    elements.add(elementView);
                }
            }
        }
        // Replaces any previous listener, along with its element list and press state.
        setOnTouchListener(new DragTouchListener(getContext(), elements));
    }

    /**
     * Takes the absolute translation, not a delta, and limits it against the layout edges (which
     * exclude translation) so the page never leaves viewport space uncovered when it is at least
     * as big as the viewport, as onMeasure arranges. Example: viewWidth 1000, left 0, right 1200:
     * dx +50 becomes 0, dx -300 gives right 900 < 1000 so it becomes -200; dx stays in [-200, 0].
     */
    private void clampTranslation(float dx, float dy) {
        // 現在の座標
        int baseLeft = getLeft();
        int baseTop = getTop();
        int baseRight = getRight();
        int baseBottom = getBottom();

        if (baseLeft + dx > 0f) { // 右にはみ出ないように
            dx = -baseLeft;
        }
        // When both checks fire on a page narrower than the viewport, this later check wins and
        // the page sits against the right edge.
        if (baseRight + dx < viewWidth) { // 左にはみ出ないように
            dx = viewWidth - baseRight;
        }
        if (baseTop + dy > 0f) { // 下にはみ出ないように
            dy = -baseTop;
        }
        if (baseBottom + dy < viewHeight) { // 上にはみ出ないように
            dy = viewHeight - baseBottom;
        }

        setTranslation(dx, dy);
    }

    /**
     * Turns raw touches into press, tap and drag handling: a down marks the topmost clickable
     * element under the finger as pressed, a tap posts a ClickObjectEvent for it, and a scroll
     * pans the whole page.
     */
    private class DragTouchListener implements OnTouchListener, GestureDetector.OnGestureListener {
        private GestureDetector gestureDetector;
        private List<ClickableElementView> elements;

        /**
         * Translation at the moment of the down event; onScroll adds the finger's travel to it.
         */
        private float startX = 0f;
        private float startY = 0f;
        private ClickableElementView pressedElement = null;

        public DragTouchListener(Context context, List<ClickableElementView> elements) {
            super();
            gestureDetector = new GestureDetector(context, this);
            // With long press disabled, a finger held still before moving still gets onScroll
            // calls rather than ending the gesture.
            gestureDetector.setIsLongpressEnabled(false);
            this.elements = elements;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Recorded here because onScroll measures movement from the first event of the
            // gesture, not from the last scroll step.
            startX = getTranslationX();
            startY = getTranslationY();

            // 他のelementsの押下状態を一応解除
            if (pressedElement != null) {
                pressedElement.setPressState(false);
                pressedElement = null;
            }
            // 押下された要素を捕捉
            for (int i = elements.size() - 1; i >= 0; i--) {
                ClickableElementView element = elements.get(i);
                Region region = element.getClickableRegion();
                // e.getX/getY arrive in this view's local coordinates, so the page's own
                // translation does not affect the hit test.
                if (region.contains((int) e.getX(), (int) e.getY())) { //領域内なら
                    element.setPressState(true);
                    pressedElement = element;
                    break;
                }
            }

            //全体的に背景に戻す
            resetFocusModes();
            // Returning true from the down event is what makes the GestureDetector keep receiving
            // the rest of the gesture.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap ends the press state and posts a ClickObjectEvent on the default EventBus for
            // the topmost hit element; a tap on empty space posts nothing.
            if (pressedElement != null) {
                pressedElement.setPressState(false);
                pressedElement = null;
            }
            // シングルタップを捕捉
            for (int i = elements.size() - 1; i >= 0; i--) {
                ClickableElementView element = elements.get(i);
                Region region = element.getClickableRegion();
                if (region.contains((int) e.getX(), (int) e.getY())) { //領域内なら
                    EventBus.getDefault().post(new ClickObjectEvent(element));
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 != null && e2 != null) {
                // Raw screen coordinates are used because local coordinates shift as the view
                // itself moves under the finger, which would feed back into the offset.
                float offsetX = startX + (e2.getRawX() - e1.getRawX());
                float offsetY = startY + (e2.getRawY() - e1.getRawY());
                clampTranslation(offsetX, offsetY);
            }
            // Any drag cancels the pressed look so the element isn't tapped by accident.
            if (pressedElement != null) {
                pressedElement.setPressState(false);
                pressedElement = null;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (pressedElement != null) {
                pressedElement.setPressState(false);
                pressedElement = null;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (pressedElement != null) {
                pressedElement.setPressState(false);
                pressedElement = null;
            }
            // Returning false leaves the fling unconsumed; the page stops where the last scroll
            // put it.
            return false;
        }
    }

    /**
     * Storing the values as well as applying them makes onLayout reapply this pan instead of
     * recentering.
     */
    private void setTranslation(float dx, float dy) {
        if (translation == null) {
            translation = new PointF();
        }
        translation.x = dx;
        translation.y = dy;
        setTranslationX(dx);
        setTranslationY(dy);
    }

    /**
     * PageView is itself a BitmapHolder so callers can drive it like one child; loading,
     * releasing, refreshing and recycling are forwarded to every BitmapHolder child.
     */
    @Override
    public void loadImage() {
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof BitmapHolder) {
                ((BitmapHolder) view).loadImage();
            }
        }
    }

    @Override
    public void releaseImage() {
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof BitmapHolder) {
                ((BitmapHolder) view).releaseImage();
            }
        }
    }

    @Override
    public void refreshImage() {
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof BitmapHolder) {
                ((BitmapHolder) view).refreshImage();
            }
        }
    }

    public void focusMatching(Object model) {
        focusMatchingAfter(model, 0L);
    }

    /**
     * Only sets an animation delay on children whose model matches; focus modes are left as they
     * are.
     */
    public void focusMatchingAfter(Object model, long delay) {
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof FocusableModel) {
                FocusableModel focused = (FocusableModel) view;
                if (focused.isSameModel(model)) {
                    focused.setAnimationDelay(delay);
                }
            }
        }
    }

    /**
     * Children in mode 1 keep it; all other FocusableModel children go to mode 2.
     */
    public void resetFocusModes() {
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof FocusableModel) {
                FocusableModel focused = (FocusableModel) view;
                if (focused.getFocusMode() == 1) {
                    continue;
                }
                focused.setFocusMode(2);
            }
        }
    }

    public float getDisplayScale() {
        return displayScale;
    }

    public Document getDocument() {
        return document;
    }

    @Override
    public void recycle() {
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof BitmapHolder) {
                ((BitmapHolder) view).recycle();
            }
        }
    }

    /**
     * Moves every FocusableModel child to mode 1, then turns off image placeholder clicks and
     * removes the text placeholder listener. The per-type focusable flags keep their values, so a
     * later setter called with the same value returns early.
     */
    public void disableFocus() {
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof FocusableModel) {
                FocusableModel focused = (FocusableModel) view;
                if (focused.getFocusMode() == 1) {
                    continue;
                }
                focused.setFocusMode(1);
            }
        }
        setImagePlaceholderClickable(false);
        setOnTextPlaceholderClickListener(null);
    }

    /**
     * Among children not in mode 1, the one whose model matches goes to mode 3 and the rest to
     * mode 2.
     */
    public void highlightMatching(Object model) {
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof FocusableModel) {
                FocusableModel focused = (FocusableModel) view;
                if (focused.getFocusMode() == 1) {
                    continue;
                }
                if (focused.isSameModel(model)) {
                    focused.setFocusMode(3);
                } else {
                    focused.setFocusMode(2);
                }
            }
        }
    }

    public void refreshTextPlaceholders() {
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof TextPlaceholderView) {
                ((TextPlaceholderView) view).markAnimationPending();
            }
        }
    }

    /**
     * 位置を初期化する
     */
    public void resetTranslation() {
        // Nothing moves now; the next onLayout sees null and centers the page.
        translation = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout positions all children first; the code below repositions the template, frame
        // and mask, and offsets LayoutElements from the place FrameLayout gave them.
        super.onLayout(changed, left, top, right, bottom);

        int offsetX, offsetY;
        // 意図した位置にセットする
        if (translation == null) {
            // Centers the page in the viewport. Example: viewWidth 1000 and a page 1200 wide give
            // offsetX -100, so 100 px hang off each side.
            offsetX = (viewWidth - (right - left)) / 2;
            offsetY = (viewHeight - (bottom - top)) / 2;
            setTranslationX(offsetX);
            setTranslationY(offsetY);
        } else {
            setTranslationX(translation.x);
            setTranslationY(translation.y);
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // These are centered in the page horizontally, and vertically too before being moved
            // down by layoutVerticalOffset.
            if ((child instanceof TemplateImageView) || (child instanceof FramedView) || (child instanceof HighlightView)) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                offsetX = (getMeasuredWidth() - childWidth) / 2;
                offsetY = layoutVerticalOffset + (getMeasuredHeight() - childHeight) / 2;

                child.layout(offsetX, offsetY, offsetX + childWidth, offsetY + childHeight);

                if (child instanceof TemplateImageView) {
                    templateRect.left = child.getLeft();
                    templateRect.top = child.getTop();
                    templateRect.right = child.getRight();
                    templateRect.bottom = child.getBottom();
                }
            }
        }

        // This second pass depends on templateRect being filled in by the first pass.
        Template template = document.getTemplate();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof LayoutElement) {
                LayoutElement view = (LayoutElement) child;

                Rect nominalRect = view.getActualRect();
                // Ratio of the on-screen template size to the template's nominal size. Example:
                // template width 2000, contentWidth 1000 gives 0.5; nominal left 400 becomes 200,
                // plus templateRect.left 100, so the child moves 300 px right.
                float percentageWidth = (float) contentWidth / (float) template.getWidth();
                float percentageHeight = (float) contentHeight / (float) template.getHeight();
                float diffX = ((float) nominalRect.left) * percentageWidth;
                float diffY = ((float) nominalRect.top) * percentageHeight;
                diffX += templateRect.left;
                diffY += templateRect.top;

                LayoutElement.LayoutMargin margin = view.getLayoutMargin();

                // Floor on the left/top and ceil on the right/bottom keep rounding from shrinking
                // the child; the margin is subtracted on both sides, so the child shifts up-left
                // without changing size.
                child.layout((int) Math.floor(child.getLeft() + diffX) - margin.left, (int) Math.floor(child.getTop() + diffY) - margin.top,
                        (int) Math.ceil(child.getRight() + diffX) - margin.left, (int) Math.ceil(child.getBottom() + diffY) - margin.top);
            }
            if (child instanceof TemplateAwareView) {
                TemplateAwareView view = (TemplateAwareView) child;
                // The same templateRect object is passed on every layout and is rewritten by this
                // view each time.
                view.setTemplateLayoutRect(templateRect);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout measures all children first; the template image and the template-sized
        // children are then measured again below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        contentWidth = 0;
        contentHeight = 0;
        int childCount = getChildCount();

        // テンプレートサイズを決める
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof TemplateImageView) {
                // AT_MOST lets the template image shrink to fit. Example: viewHeight 1600,
                // layoutVerticalOffset 100, displayScale 1 allow at most 1400 px, so the shifted
                // image still fits.
                int widthSpec = MeasureSpec.makeMeasureSpec((int) ((float) viewWidth * displayScale), MeasureSpec.AT_MOST);
                int heightSpec = MeasureSpec.makeMeasureSpec((int) ((float) (viewHeight - Math.abs(2 * layoutVerticalOffset)) * displayScale), MeasureSpec.AT_MOST);
                child.measure(widthSpec, heightSpec);
                contentWidth = child.getMeasuredWidth();
                contentHeight = child.getMeasuredHeight();
                // Only the first TemplateImageView decides the content size.
                break;
            }
        }

        // 自身のサイズを決める(PageView)
        int measuredWidth = viewWidth;
        int measuredHeight = viewHeight;

        Resources resources = getResources();
        // The page stays the viewport size unless the scaled template is larger, in which case it
        // grows to the template plus a scaled margin on each side. Example: contentWidth 1500,
        // viewWidth 1000, pageMargin 20, scale 1.5 gives 1500 + 2 × 30 = 1560.
        if (measuredWidth < contentWidth) {
            measuredWidth = (int) (contentWidth + (2.0f * (resources.getDimension(R.dimen.pageMargin) * displayScale)));
        }
        if (measuredHeight < contentHeight) {
            measuredHeight = (int) (contentHeight + (2.0f * (resources.getDimension(R.dimen.pageMargin) * displayScale)));
        }

        // 子を調整する
        if (contentWidth != 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof TemplateAwareView) {
                    TemplateAwareView view = (TemplateAwareView) child;
                    view.setTargetSize(contentWidth, contentHeight);
                    child.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED));
                } else if (child.getId() == R.id.frameView) {
                    FramedView framedView = (FramedView) child;
                    framedView.setSize(contentWidth, contentHeight);
                    child.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED));
                } else if (child.getId() == R.id.highlightView) {
                    HighlightView highlightView = (HighlightView) child;
                    highlightView.setSize(contentWidth, contentHeight);
                    child.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.UNSPECIFIED));
                }
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void refreshPaperOverlay() {
        if (document == null) {
            return;
        }

        // Only paper type 1 stops the mask's animation; other types leave it running.
        if (document.getPaperType() == 1) {
            View view = findViewById(R.id.highlightView);
            if (view != null) {
                ((HighlightView) view).stopAnimation();
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Repeating the same scale is a no-op. A change only clears the pan and does not request a new
     * measure or layout itself.
     */
    public void setDisplayScale(float scale) {
        if (displayScale == scale) {
            return;
        }
        displayScale = scale;
        resetTranslation();
    }

    /**
     * Starts by removing every TemplateAwareView child, walking backwards so indices stay valid
     * during removal. The frame, template and highlight views are found by id and reused when
     * still present.
     */
    public void setDocument(Document document) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != null) {
                if (child instanceof TemplateAwareView) {
                    removeViewAt(i);
                }
            }
        }

        this.document = document;
        // The document is dereferenced here, so it must not be null.
        Template template = document.getTemplate();

        // 画像プレースホルダーを設定する
        for (ImagePlaceholder imagePlaceholder : template.getImagePlaceholders()) {
            ImagePlaceholderView view = new ImagePlaceholderView(getContext());
            view.setTemplate(template);
            view.setImagePlaceholder(imagePlaceholder);
            // The embedded image is looked up by the placeholder's id; without one the view gets
            // only the placeholder.
            EmbedImage embedImage = document.getEmbedImage(imagePlaceholder.getId());
            if (embedImage != null) {
                view.setEmbedImage(embedImage);
            }
            // テンプレートのサイズが確定済であれば設定する。
            if (contentWidth != 0) {
                view.setTargetSize(contentWidth, contentHeight);
            }
            // Each new view is inserted at index 0, below everything else including the template,
            // so the placeholders end up in reverse template order among themselves.
            view.setElementClickable(imagePlaceholderClickable);
            // マスクより下 = addViewの結果が0
            addView(view, 0);
        }

        // フレーム
        if (findViewById(R.id.frameView) == null) {
            View view = new FramedView(getContext());
            view.setId(R.id.frameView);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        // テンプレート
        if (findViewById(R.id.templateView) == null) {
            View view = new TemplateImageView(getContext());
            ((TemplateImageView) view).setTemplate(template);
            view.setId(R.id.templateView);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            // A reused view takes the new template, and drops the old image so it reloads on draw.
            TemplateImageView view = findViewById(R.id.templateView);
            // A reused view takes the new template, and its old image is released.
            view.setTemplate(template);
            view.releaseImage();
        }

        // 文字プレースホルダーの設定(* textAreaが定義されていない場合のみ
        for (TextPlaceholder textPlaceholder : template.getTextPlaceholders()) {
            if (textPlaceholder.isTextAreaCreated()) {
                continue;
            }
            TextPlaceholderView textPlaceholderView = new TextPlaceholderView(getContext());
            textPlaceholderView.setTemplate(template);
            textPlaceholderView.setTextPlaceholder(textPlaceholder);
            if (textPlaceholderListener != null) {
                textPlaceholderView.setOnTextPlaceholderClickListener(textPlaceholderListener);
            }
            // テンプレートのサイズが確定済であれば設定する。
            if (contentWidth != 0) {
                textPlaceholderView.setTargetSize(contentWidth, contentHeight);
            }
            addView(textPlaceholderView);
        }

        // デザイン要素の設定
        for (DesignElement designElement : document.getDesignElements()) {
            if (designElement instanceof TextArea) {
                TextArea textArea = (TextArea) designElement;
                TransformableView textAreaView = new TransformableView(getContext());
                textAreaView.setTemplate(template);
                textAreaView.setTextArea(textArea);
                // New elements start in mode 2 if their type is focusable, otherwise mode 1;
                // elements that are not visible stay INVISIBLE and so still take part in layout.
                textAreaView.setFocusMode(textAreaFocusable ? 2 : 1);
                textAreaView.setVisibility(textArea.isVisible() ? VISIBLE : INVISIBLE);
                // テンプレートのサイズが確定済であれば設定する。
                if (contentWidth != 0) {
                    textAreaView.setTargetSize(contentWidth, contentHeight);
                }
                addView(textAreaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else if (designElement instanceof EmbedStamp) {
                EmbedStamp embedStamp = (EmbedStamp) designElement;
                StampView stampView = new StampView(getContext());
                stampView.setTemplate(template);
                stampView.setEmbedStamp(embedStamp);
                // Stamps and hand prints also receive the document's paper type.
                stampView.setPaperType(this.document.getPaperType());
                stampView.setFocusMode(embedStampFocusable ? 2 : 1);
                stampView.setVisibility(embedStamp.isVisible() ? VISIBLE : INVISIBLE);
                if (contentWidth != 0) {
                    stampView.setTargetSize(contentWidth, contentHeight);
                }
                addView(stampView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else if (designElement instanceof EmbedHandPrint) {
                EmbedHandPrint embedHandPrint = (EmbedHandPrint) designElement;
                HandPrintView handPrintView = new HandPrintView(getContext());
                handPrintView.setTemplate(template);
                handPrintView.setEmbedHandPrint(embedHandPrint);
                handPrintView.setPaperType(this.document.getPaperType());
                handPrintView.setFocusMode(embedHandPrintFocusable ? 2 : 1);
                handPrintView.setVisibility(embedHandPrint.isVisible() ? VISIBLE : INVISIBLE);
                if (contentWidth != 0) {
                    handPrintView.setTargetSize(contentWidth, contentHeight);
                }
                addView(handPrintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        // フォーカスマスク
        View view = findViewById(R.id.highlightView);
        // A new mask is added last; a reused one is moved to the front so it stays above the views
        // just added.
        if (view == null) {
            view = new HighlightView(getContext());
            view.setId(R.id.highlightView);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            bringChildToFront(view);
        }

        // イベントリスナーの設定、追加
        attachTouchListener();

        invalidate();
    }

    /**
     * Same pattern for hand prints, stamps and text areas: an unchanged value returns at once;
     * enabling moves views to mode 2 but leaves mode-3 views alone; disabling sets every view to
     * mode 1; then the touch listener is rebuilt.
     */
    public void setEmbedHandPrintFocusable(boolean embedHandPrintFocusable) {
        if (this.embedHandPrintFocusable == embedHandPrintFocusable) {
            return;
        }
        this.embedHandPrintFocusable = embedHandPrintFocusable;

        // 子請求
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof HandPrintView) {
                HandPrintView handPrintView = (HandPrintView) view;
                if (this.embedHandPrintFocusable) {
                    if (handPrintView.getFocusMode() == 3) {
                        continue;
                    }
                    handPrintView.setFocusMode(2);
                    continue;
                }
                handPrintView.setFocusMode(1);
            }
        }
        attachTouchListener();
    }

    /**
     * 掴める状態かどうかのフラグを更新します
     *
     * @param embedStampFocusable
     */
    public void setEmbedStampFocusable(boolean embedStampFocusable) {
        if (this.embedStampFocusable == embedStampFocusable) {
            return;
        }
        this.embedStampFocusable = embedStampFocusable;

        // 子に請求
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof StampView) {
                StampView stampView = (StampView) view;
                if (this.embedStampFocusable) {
                    if (stampView.getFocusMode() == 3) {
                        continue;
                    }
                    stampView.setFocusMode(2);
                    continue;
                }
                stampView.setFocusMode(1);
            }
        }
        attachTouchListener();
    }

    /**
     * Only ImagePlaceholderView children are changed; placeholders created later take this value
     * in setDocument.
     */
    public void setImagePlaceholderClickable(boolean clickable) {
        if (imagePlaceholderClickable == clickable) {
            return;
        }
        imagePlaceholderClickable = clickable;
        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof ImagePlaceholderView) {
                ImagePlaceholderView imagePlaceholderView = (ImagePlaceholderView) view;
                imagePlaceholderView.setElementClickable(imagePlaceholderClickable);
            }
        }
        attachTouchListener();
    }

    /**
     * レイアウトの縦のオフセットを設定する
     *
     * @param verticalOffset
     */
    public void setLayoutVerticalOffset(int verticalOffset) {
        // Nothing is remeasured here; the offset takes effect on the next measure and layout pass.
        layoutVerticalOffset = verticalOffset;
    }

    /**
     * No early return: the listener, which may be null, is kept for placeholders created by later
     * setDocument calls and set on every existing TextPlaceholderView.
     */
    public void setOnTextPlaceholderClickListener(TextPlaceholderClickListener textPlaceholderListener) {
        this.textPlaceholderListener = textPlaceholderListener;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof TextPlaceholderView) {
                TextPlaceholderView placeholderView = (TextPlaceholderView) child;
                placeholderView.setOnTextPlaceholderClickListener(textPlaceholderListener);
            }
        }

    }

    public void setTextAreaFocusable(boolean textAreaFocusable) {
        if (this.textAreaFocusable == textAreaFocusable) {
            return;
        }
        this.textAreaFocusable = textAreaFocusable;

        for (int i = 0, max = getChildCount(); i < max; i++) {
            View view = getChildAt(i);
            if (view instanceof TransformableView) {
                TransformableView transformableView = (TransformableView) view;
                if (this.textAreaFocusable) {
                    if (transformableView.getFocusMode() == 3) {
                        continue;
                    }
                    transformableView.setFocusMode(2);
                    continue;
                }
                transformableView.setFocusMode(1);
            }
        }
        attachTouchListener();
    }

    /**
     * Handed to each TextPlaceholderView, which decides when to call it.
     */
    public interface TextPlaceholderClickListener {
        void onTextPlaceholderClick(TextPlaceholder textPlaceholder);
    }
}
