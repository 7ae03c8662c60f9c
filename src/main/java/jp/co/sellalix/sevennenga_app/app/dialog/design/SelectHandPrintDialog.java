/*
 * Bottom-sheet dialog that lists stored hand prints eight per page in a ViewPager and lets the
 * user pick one, or switch to a selection mode and mark several for deletion. The inner adapter
 * owns the loaded records, the page count and the set of selected IDs; the dialog routes every tap
 * through onClick, which either posts an event and dismisses or passes the selection to the
 * adapter. On each resume a background task downloads hand prints and reloads the adapter if
 * anything changed. Confirming deletion flags the chosen records in the local database, pushes the
 * removal, reloads and leaves selection mode. The dialog listens on the EventBus only between
 * onResume and onPause.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import app.content.HandPrintDao;
import app.content.HandPrintRecord;
import app.database.MainDatabaseHelper;
import app.image.target.FadeViewTarget;
import app.storage.EntityRepository;
import app.task.ViewLoaderTask;
import app.ui.dialog.BottomDialogFragment;

import app.event.AddHandPrintEvent;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.design.HowToUseHandPrintActivity;
import jp.veltevo.nengacore.webapi.HandprintSynchronizer;
import jp.veltevo.nengacore.widget.PagerIndicator;

import android.text.TextUtils;

/**
 * 登録されている手形を選択するためのダイアログ。
 */
public class SelectHandPrintDialog extends BottomDialogFragment implements View.OnClickListener {
    /**
     * 手形と、その画像を表示するFadeViewTargetを保持するホルダークラス。
     */
    private static class HandPrintHolder
    {
        /**
         * Record shown by one button; onClick reads it back from the button tag to know which hand
         * print was tapped.
         */
        public HandPrintRecord handPrint;
        /**
         * Glide target for the thumbnail, or null when the record has no thumbnail URL, in which
         * case destroyItem has nothing to clear.
         */
        public Target imageTarget;

        public HandPrintHolder(HandPrintRecord handPrint, Target imageTarget) {
            this.handPrint = handPrint;
            this.imageTarget = imageTarget;
        }
    }

    /**
     * ViewPagerのアダプター。
     * <p/>
     * 手形の一覧表示を受け持つ。
     */
    private static class HandPrintPagerAdapter extends PagerAdapter
    {
        /**
         * The eight slot IDs on one page; their count must match the page size of 8 in
         * getPageItems and loadItems, and index i pairs with markIds[i].
         */
        private static final int[] buttonIds = new int[] {
            R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8,
        };

        private static final int[] markIds = new int[] {
            R.id.mark1, R.id.mark2, R.id.mark3, R.id.mark4, R.id.mark5, R.id.mark6, R.id.mark7, R.id.mark8,
        };

        private final Context context;
        private final LayoutInflater inflater;
        private final View.OnClickListener clickListener;

        /**
         * All active records in display order, replaced as a whole by loadItems; each page shows a
         * slice of this list.
         */
        private List items;
        /**
         * Number of pages, the ceiling of items.size() / 8; zero when there are no records.
         */
        private int pageCount = 0;
        private boolean selectionMode = false;
        /**
         * IDs (boxed Long) of records marked for deletion. They survive page rebuilds, so
         * instantiateItem can restore each button's selected state, and they are cleared when
         * selection mode ends.
         */
        private final Set selectedIds;

        /**
         * コンストラクタ。
         *
         * @param context     コンテキスト。
         * @param clickListener 手形ボタンがタップされときに呼び出されるOnClickListener。
         */
        public HandPrintPagerAdapter(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
            this.selectedIds = new HashSet();

            // Loading here makes getCount valid before the dialog gives the adapter to the
            // ViewPager and sizes the page indicator.
            this.loadItems();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = (View) object;

            // Clears each thumbnail request on the page being removed, which cancels pending loads
            // and frees their resources; slots left empty by instantiateItem carry no holder and
            // are skipped.
            for (int id : buttonIds) {
                ImageButton button = page.findViewById(id);
                Object tag = button.getTag();

                if (tag instanceof HandPrintHolder) {
                    HandPrintHolder holder = (HandPrintHolder) tag;
                    if (holder.imageTarget != null) {
                        Glide.with(context).clear(holder.imageTarget);
                    }
                }
            }

            container.removeView(page);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
            // attached pages, which is how loadItems refreshes what is on screen.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = inflater.inflate(R.layout.pager_select_hand_print_page, container, false);

            List items = getPageItems(position);
            for (int i = 0; i < buttonIds.length; ++i) {
                ImageButton imageButton = pageView.findViewById(buttonIds[i]);
                View mark = pageView.findViewById(markIds[i]);
                FadeViewTarget target;
                HandPrintRecord item;

                if (i < items.size()) {
                    item = (HandPrintRecord) items.get(i);

                    mark.setVisibility(View.VISIBLE);
                    imageButton.setOnClickListener(clickListener);

                    // Without a thumbnail URL no load starts and the holder gets a null target.
                    if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
                        target = new FadeViewTarget(imageButton);
                        Glide.with(imageButton).load(item.getThumbnailUrl()).into(target);
                    } else {
                        target = null;
                    }

                    // The tag ties the button to its record for onClick, refreshButtons and
                    // destroyItem.
                    imageButton.setTag(new HandPrintHolder(item, target));

                    // In selection mode only deletable records can be tapped, and their selected
                    // state comes from selectedIds, so a page rebuilt after scrolling keeps its
                    // marks. Non-deletable records show as unselected and ignore taps.
                    if (selectionMode) {
                        if (item.isDeletable()) {
                            imageButton.setImageResource(R.drawable.handprint_button_delete);
                            imageButton.setSelected(selectedIds.contains(item.getId()));
                            imageButton.setClickable(true);
                        } else {
                            imageButton.setSelected(false);
                            imageButton.setClickable(false);
                        }
                    } else {
                        imageButton.setClickable(true);
                        imageButton.setImageResource(R.drawable.handprint_button_add);
                    }
                } else {
                    // Slots past the last record on the final page get a hidden mark and an
                    // unclickable button, and no holder is set on them.
                    mark.setVisibility(View.INVISIBLE);
                    imageButton.setClickable(false);
                }
            }

            // ViewPager expects instantiateItem to add the page to the container itself; the
            // returned view is the key that isViewFromObject compares.
            container.addView(pageView);

            return pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        public List getSelectedIds() {
            // Returns a copy, so callers can iterate while the set changes; the elements are the
            // Long values added by setItemSelected.
            return new ArrayList(selectedIds);
        }

        private List getPageItems(int position) {
            // Page size is 8 to match buttonIds, and endAt is clipped, so the last page may be
            // short: for position 2 with 19 items, startAt is 16 and endAt is 24 clipped to 19,
            // giving 3 records.
            int startAt = position * 8;
            int endAt = startAt + 8;
            if (endAt > items.size()) {
                endAt = items.size();
            }

            return items.subList(startAt, endAt);
        }

        /** ページのボタン状態を更新する。 */
        private void refreshButtons(View page) {
            // Updates pages that are already attached without rebuilding them; buttons with no
            // holder (empty slots) are skipped.
            for (int id : buttonIds) {
                ImageButton button = page.findViewById(id);
                if (button == null) continue;

                HandPrintHolder holder = (HandPrintHolder) button.getTag();
                if (holder == null) continue;

                if (selectionMode) {
                    // 選択モードの場合
                    if (holder.handPrint.isDeletable()) {
                        // 削除可能な手形の場合
                        button.setImageResource(R.drawable.handprint_button_delete);
                        button.setClickable(true);
                    } else {
                        // 削除不可能な手形の場合
                        button.setImageResource(R.drawable.handprint_button_add);
                        button.setClickable(false);
                    }
                } else {
                    // 通常モードの場合
                    button.setImageResource(R.drawable.handprint_button_add);
                    button.setClickable(true);
                }

                // 選択状態を初期化する
                button.setSelected(false);
            }
        }

        /**
         * Only pages currently attached to the pager are refreshed here; pages built later read
         * selectionMode in instantiateItem. Leaving the mode empties selectedIds, entering it
         * keeps the set, and refreshButtons clears every visible selected flag in both cases.
         */
        public void setSelectionMode(ViewPager pager, boolean selectionMode) {
            this.selectionMode = selectionMode;

            if (!selectionMode) {
                selectedIds.clear();
            }

            for (int childNo = 0; childNo < pager.getChildCount(); ++childNo) {
                refreshButtons(pager.getChildAt(childNo));
            }
        }

        /**
         * The id is boxed to Long, which the delete handler relies on when it casts each element
         * back.
         */
        public void setItemSelected(long id, boolean selected) {
            if (selected) {
                selectedIds.add(id);
            } else {
                selectedIds.remove(id);
            }
        }

        /** アイテムを読み込み、ページ数を算出する。 */
        public void loadItems() {
            // Reads the database synchronously on the calling thread.
            MainDatabaseHelper helper = MainDatabaseHelper.getInstance(context);
            SQLiteDatabase db = helper.getReadableDatabase();

            HandPrintDao dao = new HandPrintDao();
            items = dao.findAllActive(db);

            // ページ数を算出する。
            pageCount = items.size() / 8;
            // Rounds up: 17 records give 2 full pages plus a partial one, so 3 pages; 16 give
            // exactly 2; 0 give 0, which makes updateEmptyView show the empty view.
            if (((items.size() % 8) != 0)) {
                pageCount++;
            }

            // Must come after pageCount is updated, because the ViewPager reads getCount while it
            // refreshes.
            notifyDataSetChanged(); // 表示を更新する
        }
    }

    /** この画面から親画面に対するイベントの列挙 */
    public static enum SelectHandPrintSelection {
        /**
         * Posted when the add-new-hand-print button is tapped, just before the dialog dismisses.
         */
        ADD_HANDPRINT
    }

    private HandPrintPagerAdapter adapter;
    private ViewPager pager;
    private PagerIndicator indicator;
    private View deleteButton;
    /**
     * Mirrors the adapter's mode; onClick uses it to choose between toggling a selection and
     * picking a hand print.
     */
    private boolean selectionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_hand_print, container, false);

        pager = view.findViewById(R.id.pager);

        // The dialog itself is the click listener for every hand-print button, so taps on them
        // arrive in onClick below.
        adapter = new HandPrintPagerAdapter(getActivity(), this);
        pager.setAdapter(adapter);

        // ViewPagerに対するページインジケータを設定する
        indicator = view.findViewById(R.id.pageIndicator);
        indicator.setPageItemLayout(R.layout.include_page_pop);
        // Set from the adapter here, and set again after each reload below, because the count
        // changes when records are synced or deleted.
        indicator.setPageCount(adapter.getCount());
        indicator.setCurrentItem(pager.getCurrentItem());

        // 削除ボタン
        deleteButton = view.findViewById(R.id.delete);

        // ViewPagerのイベントリスナをセットする
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator on the page the user swiped to.
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        view.findViewById(R.id.edit).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        view.findViewById(R.id.add_handprint).setOnClickListener(this);
        view.findViewById(R.id.help).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the page-change listener added in onCreateView, which refers to the indicator of
        // the old view.
        pager.clearOnPageChangeListeners();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.add_handprint) {
            // 新しく手形を登録するボタン -> 手形登録ページに移動
            EventBus.getDefault().post(SelectHandPrintSelection.ADD_HANDPRINT);
            dismiss();
        } else if (viewId == R.id.help) {
            // はてなタップ -> How to 画面に移動
            Activity rootActivity = getActivity();
            Intent intent = new Intent(rootActivity, HowToUseHandPrintActivity.class);
            startActivity(intent);
            // Called right after startActivity so the new screen uses the slide-in animation
            // instead of the default transition.
            rootActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.stay_left);
        } else if (viewId == R.id.edit) {
            // 手形編集ボタンのタップ -> 選択モード
            enterSelectionMode();
        } else if (viewId == R.id.cancel) {
            // 選択モードキャンセルボタンのタップ -> 通常モード
            exitSelectionMode();
        } else if (viewId == R.id.delete) {
            // 削除ボタンのタップ -> 確認ダイアログを出す
            ConfirmDeleteHandPrintsDialog dialog = new ConfirmDeleteHandPrintsDialog();
            // Shown as a child fragment; its answer comes back through the EventBus to
            // onEnterConfirmDeleteHandPrintsDialog while this dialog is resumed.
            dialog.showSafely(getChildFragmentManager(), "ConfirmDeleteHandPrintsDialog");
        } else {
            // Any other view is treated as a hand-print button; only buttons built from a record
            // carry a HandPrintHolder tag, and taps on views without one are ignored.
            Object tag = v.getTag();
            if (tag == null) {
            } else if (!(tag instanceof HandPrintHolder)) {
            } else {
                HandPrintHolder holder = (HandPrintHolder) tag;

                if (selectionMode) {
                    // 選択モードの場合 -> 選択状態を切り替える
                    v.setSelected(!v.isSelected());
                    adapter.setItemSelected(holder.handPrint.getId(), v.isSelected());

                    List selectedIds = adapter.getSelectedIds();
                    // Delete is enabled only while at least one hand print is marked.
                    deleteButton.setEnabled(selectedIds.size() > 0);
                } else {
                    // 通常モードの場合 -> AddHandPrintEventを投げてダイアログを閉じる
                    EventBus.getDefault().post(new AddHandPrintEvent(holder.handPrint));
                    dismiss();
                }
            }
        }
    }

    private void enterSelectionMode() {
        selectionMode = true;
        // The adapter clears the selected flags on attached pages; the last line of this method
        // then sets delete's enabled state from the current selection.
        adapter.setSelectionMode(pager, true);

        View contentView = getView();
        // The button swaps are skipped when the dialog has no view.
        if (contentView != null) {
            contentView.findViewById(R.id.edit).setVisibility(View.GONE);
            contentView.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        deleteButton.setEnabled(adapter.getSelectedIds().size() > 0);
    }

    private void exitSelectionMode() {
        selectionMode = false;
        // Clears the adapter's selectedIds, so the next entry into selection mode starts with
        // nothing marked.
        adapter.setSelectionMode(pager, false);

        View contentView = getView();
        if (contentView != null) {
            contentView.findViewById(R.id.edit).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.cancel).setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so answers from the confirm dialog are handled only in
        // the foreground; the matching unregister is in onPause.
        EventBus.getDefault().register(this);

        View view = getView();
        // Without a view the task runs with no progress bar.
        View progressBar = (view != null ? view.findViewById(R.id.progressbar) : null);

        // Every resume downloads hand prints in the background; the task's Boolean result says
        // whether anything changed.
        new ViewLoaderTask(getActivity(), getChildFragmentManager(), progressBar) {
            @Override
            protected Object runInBackground(Object[] args) throws IOException {
                // Casts the task arguments to Void[] so they can be passed as varargs; execute
                // below supplies an empty Void array.
                return syncHandprints((Void[]) args);
            }

            @Override
            protected void onSuccess(Object result) {
                onSyncResult((Boolean) result);
            }

            protected Boolean syncHandprints(Void... args) throws IOException {
                HandprintSynchronizer synchronizer = new HandprintSynchronizer(getContext(), createApiClient());
                return synchronizer.downloadHandprints();
            }

            protected void onSyncResult(Boolean anythingChanged) {
                // The adapter and indicator are reloaded only when something changed, but the
                // empty view is refreshed in both cases so it matches the current page count.
                if (anythingChanged.booleanValue()) {
                    adapter.loadItems();

                    indicator.setPageCount(adapter.getCount());
                    indicator.setCurrentItem(pager.getCurrentItem());
                }

                updateEmptyView();
            }
        }.execute(new Void[0]);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with register in onResume; EventBus rejects a second registration of the same
        // subscriber, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEnterConfirmDeleteHandPrintsDialog(ConfirmDeleteHandPrintsDialog.ConfirmDeleteHandPrintsSelection selection) {
        // A cancel or any other answer leaves the selection as it is.
        if (selection != ConfirmDeleteHandPrintsDialog.ConfirmDeleteHandPrintsSelection.OK) return;

        // 複数の手形を同期的に削除する
        List selectedIds = adapter.getSelectedIds();

        // The IDs were read above, before exitSelectionMode runs in the task callback and empties
        // the set.
        MainDatabaseHelper dbh = MainDatabaseHelper.getInstance(getActivity());
        SQLiteDatabase db = dbh.getWritableDatabase();
        EntityRepository dao = new HandPrintDao();

        // DBから手形を取り出して、削除フラグをセットして、保存する
        for (Object obj : selectedIds) {
            // Elements are Long because setItemSelected boxes them.
            long id = (Long) obj;
            HandPrintRecord handPrint = (HandPrintRecord) dao.findById(db, id);

            // A record that is no longer in the database is skipped.
            if (handPrint != null) {
                // Records are only flagged and saved here; the background task below sends the
                // removal to the server.
                handPrint.setDeleted(true);
                handPrint.save(db);
            }
        }

        // 同期進捗ダイアログを表示して、同期処理を実行する
        View view = getView();
        View progressBar = (view != null ? view.findViewById(R.id.progressbar) : null);

        new ViewLoaderTask(getActivity(), getChildFragmentManager(), progressBar) {
            @Override
            protected Object runInBackground(Object[] args) throws IOException {
                return syncHandprints((Void[]) args);
            }

            @Override
            protected void onSuccess(Object result) {
                onSyncResult((Boolean) result);
            }

            protected Boolean syncHandprints(Void... args) throws IOException {
                HandprintSynchronizer synchronizer = new HandprintSynchronizer(getContext(), createApiClient());
                // Removal runs first, then the download; the task's result is the download's
                // change flag.
                synchronizer.deleteRemovedHandprints();
                return synchronizer.downloadHandprints();
            }

            protected void onSyncResult(Boolean anythingChanged) {
                // Unlike the resume task, this callback ignores anythingChanged and always
                // reloads, because local records were just flagged; leaving selection mode also
                // clears selectedIds and restores the edit button.
                exitSelectionMode();

                adapter.loadItems();

                indicator.setPageCount(adapter.getCount());
                indicator.setCurrentItem(pager.getCurrentItem());

                updateEmptyView();
            }
        }.execute(new Void[0]);
    }

    private void updateEmptyView() {
        View view = getView();
        if (view != null) {
            // The empty view is shown only when the adapter has no pages.
            view.findViewById(R.id.emptyView).setVisibility(((adapter.getCount() > 0) ? View.GONE : View.VISIBLE));
        }
    }
}
