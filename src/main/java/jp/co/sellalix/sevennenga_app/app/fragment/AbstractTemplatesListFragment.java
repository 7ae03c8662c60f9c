/*
 * Base for fragments that show template thumbnails in a RecyclerView grid and drive a shared
 * header and footer through EventBus. The nested adapter binds TemplateRecord items to
 * PostcardImageView cells loaded with Glide, while subclasses supply the items, the reload and the
 * selection logic. A scroll listener tracks a running offset and its direction, posting VISIBLE or
 * INVISIBLE once the list travels more than twice margin_l one way, and reports each offset to an
 * optional ItemClickListener. A touch listener lets the list be dragged past its top or bottom
 * edge with resistance, posts the same actions past set thresholds and springs back on release.
 */
package jp.co.sellalix.sevennenga_app.app.fragment;

import app.content.TemplateRecord;
import org.greenrobot.eventbus.EventBus;
import base.BaseFragment;
import app.image.target.PostcardImageTarget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.utils.GridUtils;
import jp.veltevo.nengacore.widget.PostcardImageView;

public abstract class AbstractTemplatesListFragment extends BaseFragment {

    /** スクロール位置を受け取るコールバック */
    public interface ItemClickListener {
        /**
         * The argument is the negated scroll offset, e.g. -300 after scrolling 300 pixels down;
         * the scroll listener ignores the return value.
         */
        boolean onItemClick(int count);
    }

    /** テンプレートデータ変更時のアクション */
    public static enum TemplateDataSetChangedAction {
        CHANGED
    }

    /**
     * Items are held as a raw List and cast to TemplateRecord on access; items starts null, so
     * setItems must run before the RecyclerView asks for getItemCount.
     */
    protected abstract static class TemplateListAdapter extends RecyclerView.Adapter {

        protected Activity activity;
        protected List items = null;
        private LayoutInflater inflater;
        private View.OnClickListener clickListener;
        private View.OnLongClickListener longClickListener;
        /**
         * Stays -1 until updateColumnCount sees a non-empty list, and keeps its previous value
         * when the list becomes empty.
         */
        private int columnCount = -1;

        public TemplateListAdapter(Activity activity,
                                   View.OnClickListener clickListener,
                                   View.OnLongClickListener longClickListener) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
        }

        /**
         * Clearing the stored Glide target stops a pending load from writing an old thumbnail into
         * a cell that has been reused for another item.
         */
        public void releaseHolder(TemplateViewHolder h) {
            super.onViewRecycled(h);
            if (h.glideTarget != null) {
                Glide.with(activity).clear(h.glideTarget);
                h.glideTarget = null;
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            releaseHolder((TemplateViewHolder) holder);
        }

        /**
         * Recomputes the column count before the full refresh so both reflect the new list.
         */
        protected void setItems(List items) {
            this.items = items;
            updateColumnCount();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        protected abstract void onDataChanged();

        @Override
        public long getItemId(int position) {
            if (position < 0 || position >= items.size()) return -1;
            return ((TemplateRecord) items.get(position)).getId();
        }

        @Override
        public int getItemViewType(int position) {
            // Orientation 1 maps to view type 0 and any other orientation to type 1;
            // onCreateViewHolder maps type 0 back to orientation 1 and type 1 to 2, so each new
            // holder starts with its cell's orientation.
            TemplateRecord item = getItem(position);
            return item.getOrientation() == 1 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TemplateViewHolder) holder, position);
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
            View view = inflater.inflate(R.layout.gridview_item, root, false);
            TemplateViewHolder holder = new TemplateViewHolder(view);
            holder.imageView.setOrientation(viewType == 0 ? 1 : 2);
            return holder;
        }

        public TemplateRecord getItem(int position) {
            if (position < 0 || position >= items.size()) return null;
            return (TemplateRecord) items.get(position);
        }

        public void updateColumnCount() {
            // Skipped for a null or empty list. The count comes from GridUtils.calculateColumns,
            // given the items and four spacing dimensions in pixels.
            if (items == null || items.size() == 0) return;
            Resources res = activity.getResources();
            columnCount = GridUtils.calculateColumns(activity,
                    items,
                    res.getDimensionPixelSize(R.dimen.margin_m),
                    res.getDimensionPixelSize(R.dimen.recyclerview_padding_h),
                    res.getDimensionPixelSize(R.dimen.recyclerview_padding_v),
                    res.getDimensionPixelSize(R.dimen.margin_xxs)).columnCount;
        }

        /**
         * Clears the previous drawable first so a reused cell never shows an old thumbnail while
         * loading. The record is stored as the view's tag for the click listeners, and the new
         * target is kept on the holder so releaseHolder can cancel it. Integer.MIN_VALUE is
         * Glide's value for loading at original size.
         */
        public void bindHolder(TemplateViewHolder holder, int position) {
            TemplateRecord record = getItem(position);
            holder.imageView.setOnClickListener(clickListener);
            if (longClickListener != null) {
                holder.imageView.setOnLongClickListener(longClickListener);
            }
            holder.imageView.setImageDrawable(null);
            holder.imageView.setOrientation(record.getOrientation());
            holder.imageView.setBackgroundColor(record.getThumbnailBgColor());
            holder.imageView.setTag(record);
            holder.glideTarget = new PostcardImageTarget(holder.imageView);
            Glide.with(activity)
                    .load(record.getThumbnailUrl())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .override(Integer.MIN_VALUE)
                    .into(holder.glideTarget);
            // Requests a new layout because orientation and image may change the cell's measured
            // size.
            holder.imageView.requestLayout();
        }
    }

    protected static class TemplateViewHolder extends RecyclerView.ViewHolder {

        public PostcardImageView imageView;
        public PostcardImageTarget glideTarget;

        public TemplateViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
        }
    }

    /**
     * Created in onCreate and used by onResume for the delayed reload.
     */
    private Handler handler;

    /**
     * lastScrollY holds the previous offset; scrollDirection is -1 or 1 and starts at 0, so the
     * first scroll event always counts as a change of direction.
     */
    protected int lastScrollY = 0;
    protected int scrollDirection = 0;
    /**
     * Set in onCreate to twice margin_l in pixels; the scroll listener needs more travel than this
     * in one direction to toggle the header.
     */
    private float maxPullDistance = 0;

    /** ヘッダーおよびフッダーの表示状態 */
    protected boolean headerVisible = true;
    private ItemClickListener itemClickListener;
    /**
     * False from a setHeaderVisible call while not resumed until 200 ms after the next resume;
     * while false, offsets are not reported to itemClickListener, though header toggling still
     * runs.
     */
    private boolean toggleAllowed = true;

    // スクロールが反転したポイント
    protected int directionStartOffset = 0;

    // ヘッダー表示切替を行った際にTrueにする
    protected boolean headerToggled = false;

    /** RecyclerViewがスクロールした際に使用されるリスナ */
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private int scrollOffset = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Resyncs the offset and then runs onScrolled with no movement so the direction
                // and header logic see the settled position.
                scrollOffset = -recyclerView.computeVerticalScrollOffset();
                onScrolled(recyclerView, 0, 0);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // An empty list is ignored so the header is not toggled by a grid with nothing in it.
            if (adapter != null && adapter.getItemCount() == 0) return;
            // RecyclerViewのスクロール量を取得
            if (scrollOffset == 0) {
                // 初回はdy=0なので、computeVerticalScrollOffsetから算出
                scrollOffset = -recyclerView.computeVerticalScrollOffset();
            } else {
                scrollOffset -= dy;
            }
            int tempScrollY = scrollOffset;
            if (itemClickListener != null && toggleAllowed) {
                itemClickListener.onItemClick(tempScrollY);
            }

            // A rising offset, i.e. scrolling back toward the top, gives -1; anything else,
            // including no change, gives 1.
            int newDirection = tempScrollY > lastScrollY ? -1 : 1;
            // スクロールの方向に変化があった場合の処理
            if (newDirection != scrollDirection) {
                scrollDirection = newDirection;
                directionStartOffset = tempScrollY;
            } else {
                // 同じ方向にスクロールしているときの処理
                int offsetDifference = directionStartOffset - tempScrollY;
                if (!headerVisible && offsetDifference < 0 &&
                        offsetDifference < -maxPullDistance) {
                    // ヘッダーを表示する
                    headerVisible = true;
                    headerToggled = true;
                    EventBus.getDefault().post(TemplatesFragment.HeaderFooterVisibilityChangedAction.VISIBLE);
                } else if (headerVisible && offsetDifference > 0 &&
                        offsetDifference > maxPullDistance) {
                    // ヘッダーを非表示にする
                    headerVisible = false;
                    headerToggled = true;
                    EventBus.getDefault().post(TemplatesFragment.HeaderFooterVisibilityChangedAction.INVISIBLE);
                }
            }
            lastScrollY = tempScrollY;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        // getDimension returns pixels, so the threshold scales with screen density.
        maxPullDistance = getResources().getDimension(R.dimen.margin_l) * 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 200 ms delay runs on the handler created in onCreate; it reloads when the header was
        // left hidden and re-enables offset reporting.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // ヘッダー非表示のときは再読み込みする
                if (!headerVisible) {
                    reloadData();
                }
                toggleAllowed = true;
            }
        }, 200);
    }

    protected abstract void reloadData();

    /** headerVisibleを書き換える */
    public void setHeaderVisible(boolean visible) {
        this.headerVisible = visible;
        if (!isResumed()) {
            this.toggleAllowed = false;
        }
    }

    public abstract void selectItem(int pos);

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** 引っ張り操作でヘッダーの表示を切り替えるためのリスナー */
    protected class PullToHideTouchListener implements View.OnTouchListener {

        private int maxTranslation;
        private RecyclerView recyclerView;
        /**
         * NaN means no reference point yet; reset on release and set on down or the first edge
         * move.
         */
        private float downY = Float.NaN;
        /**
         * Running total of (previous Y - current Y) / 5: negative when pulling down, positive when
         * pushing up.
         */
        private float dragOffset = 0;
        private boolean pullTriggered = false;
        private ValueAnimator springAnimator = null;
        /**
         * Zero disables the extra bottom check in onTouch.
         */
        private int scrollLimit = 0;

        public PullToHideTouchListener(Context context, RecyclerView recyclerView) {
            this.maxTranslation =
                    context.getResources().getDimensionPixelSize(R.dimen.template_pullmax);
            this.recyclerView = recyclerView;
        }

        /**
         * Ends any running spring so two animators never drive the translation at once, then
         * animates from the current translation, -dragOffset, back to 0 over 400 ms with
         * deceleration. Callers clamp dragOffset first, so the start lies within plus or minus
         * maxTranslation.
         */
        private void animateBack() {
            if (springAnimator != null && springAnimator.isRunning()) {
                springAnimator.end();
            }
            springAnimator = ValueAnimator.ofFloat(-dragOffset, 0);
            springAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            recyclerView.setTranslationY((Float) animation.getAnimatedValue());
                        }
                    }
            );
            springAnimator.setInterpolator(new DecelerateInterpolator(2f));
            springAnimator.setDuration(400);
            springAnimator.start();
        }

        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            // An empty list gets no overscroll and the event is not consumed.
            if (adapter != null && adapter.getItemCount() == 0) return false;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // A list shorter than the screen is at both top and bottom, so either pull
                    // direction applies.
                    boolean isReachedToTop = !recyclerView.canScrollVertically(-1);
                    boolean isReachedToBottom = !recyclerView.canScrollVertically(1);
                    if (scrollLimit != 0 && recyclerView.computeVerticalScrollOffset() >= scrollLimit) {
                        isReachedToBottom = true;
                    }
                    // Away from both edges the drag is reset so normal scrolling carries no
                    // leftover offset.
                    if (!isReachedToBottom && !isReachedToTop) {
                        dragOffset = 0;
                        recyclerView.setTranslationY(0);
                    } else {
                        // Kill spring animation
                        if (springAnimator != null && springAnimator.isRunning()) {
                            springAnimator.end();
                            springAnimator = null;
                        }

                        // ドラッグ中
                        if (Float.isNaN(downY)) {
                            downY = motionEvent.getY();
                        }
                        // Dividing by 5 gives resistance: moving the finger 100 px down adds -20
                        // to dragOffset.
                        float delta = (downY - motionEvent.getY()) / 5;
                        dragOffset += delta;

                        // Translation is capped at maxTranslation, and VISIBLE is posted once the
                        // pull reaches half of it. With maxTranslation at 40 px that means
                        // dragOffset -20, about 100 px of finger travel.
                        if (dragOffset < 0f && isReachedToTop) {
                            recyclerView.setTranslationY(Math.min(-dragOffset, maxTranslation));
                            if (-dragOffset >= maxTranslation * 0.5f && !pullTriggered) {
                                headerToggled = true;
                                EventBus.getDefault().post(TemplatesFragment.HeaderFooterVisibilityChangedAction.VISIBLE);
                                pullTriggered = true;
                            }
                            // Consuming the move here keeps the RecyclerView from scrolling while
                            // pulled down at the top.
                            return true;
                        } else if (dragOffset > 0f && isReachedToBottom) {
                            // Pushing up at the bottom posts INVISIBLE only at 1.5 times
                            // maxTranslation while the translation stays capped at maxTranslation,
                            // so the list stops moving before the action fires; this branch does
                            // not consume the event.
                            recyclerView.setTranslationY(Math.max(-dragOffset, -maxTranslation));
                            if (dragOffset >= maxTranslation * 1.5f && !pullTriggered) {
                                headerToggled = true;
                                EventBus.getDefault().post(TemplatesFragment.HeaderFooterVisibilityChangedAction.INVISIBLE);
                                pullTriggered = true;
                            }
                        }
                    }
                    // Updating downY on every move makes each delta incremental rather than
                    // measured from the first touch.
                    downY = motionEvent.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The offset is clamped before the spring starts, e.g. -70 becomes -40 when
                    // maxTranslation is 40, so the animation starts from the visible translation.
                    if (dragOffset != 0) {
                        if (dragOffset < -maxTranslation) {
                            dragOffset = -maxTranslation;
                        } else if (dragOffset > maxTranslation) {
                            dragOffset = maxTranslation;
                        }
                        animateBack();
                    }
                    // Clearing the reference point, the offset and the trigger lets the next
                    // gesture post an action again.
                    downY = Float.NaN;
                    dragOffset = 0;
                    pullTriggered = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Down records a fresh reference point so a new gesture never carries over an
                    // old offset.
                    downY = motionEvent.getY();
                    dragOffset = 0;
                    break;
            }
            return false;
        }
    }

}
