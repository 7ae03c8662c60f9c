/*
 * Shows the user's favorite templates in a two-column staggered grid, reading them from the local
 * database each time the adapter's onDataChanged runs. On every resume it subscribes to EventBus
 * and to a favorite-sync broadcast, then downloads favorites from the server in a background task.
 * When that task succeeds, when the broadcast arrives, or when a TemplateDataSetChangedAction is
 * posted, the adapter re-queries the database and the empty placeholder is toggled. Tapping an
 * item opens a preview dialog for the template stored in that item's tag. onPause removes both
 * registrations made in onResume.
 */
package jp.co.sellalix.sevennenga_app.app.fragment;

import app.content.TemplateRecord;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import app.database.MainDatabaseHelper;
import app.ui.dialog.TemplatePreviewDialog;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.utils.ItemLayoutUtils;
import app.task.ViewLoaderTask;
import decoration.SpaceItemDecoration;

import java.io.IOException;
import java.util.List;

import jp.veltevo.nengacore.orm.TemplateDao;
import jp.veltevo.nengacore.webapi.FavoriteSynchronizer;

public class FavoriteTemplatesFragment extends AbstractTemplatesListFragment implements View.OnClickListener {
    /**
     * Refreshes the list when the favorite-sync broadcast arrives. It is registered only between
     * onResume and onPause, and it acts only once onCreateView has set the adapter.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null && adapter instanceof FavoriteTemplatesAdapter) {
                adapter.onDataChanged();
                updateEmptyView();
            }
        }
    };
    /**
     * Created in onCreateView. loadFavorites, the event handler and selectItem all dereference it,
     * so they depend on the view having been created first.
     */
    private TemplateListAdapter adapter;
    private Handler handler2;
    /**
     * Mirrors the flag passed to setHeaderVisible. TemplatesFragment's pager sets it right after
     * constructing this fragment.
     */
    private boolean loaded;
    private View emptyView;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * Runs the favorite download in the background while the progress container is shown, then
     * re-queries the local database on the UI side.
     */
    private void loadFavorites() {
        View view = getView();
        // Before the view exists, null is passed as the progress container.
        View progressContainer = (view != null) ? view.findViewById(R.id.favorite_progress_container) : null;
        new ViewLoaderTask<Void, Void, Boolean>(getActivity(), getChildFragmentManager(), progressContainer) {
            @Override
            protected Boolean runInBackground(Void... params) throws IOException {
                return syncFavorites(params);
            }

            @Override
            protected void onSuccess(Boolean aBoolean) {
                onFavoritesLoaded(aBoolean);
            }

            protected Boolean syncFavorites(Void... params) throws IOException {
                FavoriteSynchronizer synchronizer = new FavoriteSynchronizer(getContext(), createApiClient());
                return synchronizer.downloadFavorites();
            }

            // Re-reads favorites from the database, so the list matches local data whether or not
            // the download changed anything.
            protected void onFavoritesLoaded(Boolean hasUpdate) {
                adapter.onDataChanged();
                updateEmptyView();
                // When the header is hidden, reloadData is scheduled on the main-thread handler to
                // run 100 ms later.
                if (!loaded) {
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FavoriteTemplatesFragment.this.reloadData();
                        }
                    }, 100);
                }
            }
        }.execute();
    }

    /**
     * Shows the empty placeholder only when the adapter has zero items. Otherwise the placeholder
     * is set to GONE so it takes no layout space.
     */
    private void updateEmptyView() {
        int numChild = adapter.getItemCount();
        if (numChild == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = getChildFragmentManager();
        if (fm == null) return;

        // The clicked item view must carry its TemplateRecord as its tag; the dialog receives only
        // the template's id.
        TemplateRecord template = (TemplateRecord) v.getTag();
        TemplatePreviewDialog dialog = new TemplatePreviewDialog();
        Bundle args = new Bundle();
        // Mode 2 opens the preview dialog in favorites mode. TemplatesFragment opens the same
        // dialog with mode 1 plus category ids.
        args.putInt("mode", 2);
        args.putLong("templateId", template.getId());
        dialog.setArguments(args);
        dialog.show(fm, "TemplateDetailDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so posted reloads run on the UI thread.
        handler2 = new Handler();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_templates, container, false);
        recyclerView = view.findViewById(R.id.template_recycler);
        // The adapter's constructor queries the database immediately, so the grid is filled before
        // any download. No long-click listener is passed.
        adapter = new FavoriteTemplatesAdapter(getActivity(), this, null);
        emptyView = view.findViewById(R.id.empty_view);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        int space = getResources().getDimensionPixelOffset(R.dimen.grid_space);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnTouchListener(new PullToHideTouchListener(requireActivity(), recyclerView));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // Pairs with the registrations in onResume. Unregistering a receiver that is not
        // registered throws, so the two methods must stay symmetric.
        requireActivity().unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter("jp.co.sellalix.sevennenga_app.ACTION_FAVORITE_SYNCED");
        // The not-exported flag limits the receiver to broadcasts from this app. The flag constant
        // exists only from API 33.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(syncReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(syncReceiver, filter);
        }
        // Every resume starts a fresh server download of favorites.
        loadFavorites();
    }

    /**
     * Posted through EventBus when template data change elsewhere. It re-reads the favorites and
     * updates the empty view.
     */
    @Subscribe
    public void onTemplateDataSetChanged(TemplateDataSetChangedAction action) {
        adapter.onDataChanged();
        updateEmptyView();
    }

    @Override
    protected void reloadData() {
    }

    @Override
    public void setHeaderVisible(boolean headerVisible) {
        super.setHeaderVisible(headerVisible);
        this.loaded = headerVisible;
    }

    /**
     * Scrolls so the item at index lands at the offset that ItemLayoutUtils computes from the grid
     * spacing and margins. It does nothing before the view exists.
     */
    @Override
    public void selectItem(int index) {
        if (recyclerView == null) return;
        Resources resources = getResources();
        int scrollOffset = ItemLayoutUtils.computeScrollOffset(getActivity(), adapter.items, index,
                resources.getDimensionPixelSize(R.dimen.grid_space),
                resources.getDimensionPixelSize(R.dimen.grid_space_vert),
                resources.getDimensionPixelSize(R.dimen.inner_margin),
                resources.getDimensionPixelSize(R.dimen.list_margin_top));
        // The delta first undoes the current scroll, then moves by the negated offset. For
        // example, a current offset of 500 and a computed offset of 120 give scrollBy(-620).
        recyclerView.scrollBy(0, -scrollOffset - recyclerView.computeVerticalScrollOffset());
    }

    private static class FavoriteTemplatesAdapter extends TemplateListAdapter {
        public FavoriteTemplatesAdapter(Activity context, View.OnClickListener listener, View.OnLongClickListener listener2) {
            super(context, listener, listener2);
            onDataChanged();
        }

        /**
         * Re-queries favorites synchronously on the calling thread and replaces the adapter's
         * items.
         */
        @Override
        protected void onDataChanged() {
            MainDatabaseHelper databaseHelper = MainDatabaseHelper.getInstance(activity);
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            TemplateDao dao = new TemplateDao();
            List templates = dao.findFavorites(db);
            setItems(templates);
        }
    }
}
