/*
 * Lists the templates of one category and subcategory, read from the local database, in a
 * two-column staggered grid. onCreateView takes the ids from the arguments, looking up a
 * subcategory when none is given, and builds the adapter that onClick later reads the subcategory
 * from. A tap opens a preview dialog for the template stored in the item view's tag, and a long
 * press toggles it as a favorite and starts the favorite sync service. Between onResume and
 * onPause the fragment is registered on the default EventBus, where events refresh the adapter's
 * rows or scroll the grid back to its first item.
 */
package jp.co.sellalix.sevennenga_app.app.fragment;

import app.content.FavoriteTemplateDao;
import app.content.TemplateRecord;
import app.content.TemplateSubcategory;
import app.content.TemplateSubcategoryDao;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.greenrobot.eventbus.EventBus;

import app.database.MainDatabaseHelper;
import app.ui.dialog.TemplatePreviewDialog;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.service.FavoriteTemplateSyncService;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.orm.TemplateDao;

import decoration.SpaceItemDecoration;

public class FavoriteTemplatesFragment2 extends AbstractTemplatesListFragment
		implements View.OnClickListener, View.OnLongClickListener {

	private RecyclerView recyclerView;
	private TemplateListAdapter adapter;
	private StaggeredGridLayoutManager layoutManager;
	/**
	 * Never reassigned in this class, so it stays 0 and reloadData scrolls to offset 0.
	 */
	private int scrollOffset = 0;

	private void setupRecyclerView(View view) {
		WindowUtils.adjustViewForWindow(requireActivity(), view.findViewById(R.id.list), 0);
	}

	@Subscribe
	public void onChangeHeaderFooterVisibility(TemplatesFragment.HeaderFooterVisibilityChangedAction action) {
		// headerVisible is an inherited flag; when it is set, this one event is swallowed and the
		// flag cleared, so only a later event can reload.
		if (headerVisible) {
			headerVisible = false;
			return;
		}
		// Events can arrive before onCreateView has created the list.
		if (recyclerView == null) {
			return;
		}
		// Only the INVISIBLE action scrolls the list; other actions are ignored.
		if (action == TemplatesFragment.HeaderFooterVisibilityChangedAction.INVISIBLE) {
			reloadData();
		}
	}

	@Override
	public void onClick(View v) {
		// The cast requires every clicked item view to carry its TemplateRecord as its tag.
		TemplateRecord templateRecord = (TemplateRecord) v.getTag();

		// テンプレートを開く
		TemplatePreviewDialog dialog = new TemplatePreviewDialog();
		Bundle args = new Bundle();
		Bundle fargs = requireArguments();
		args.putInt("mode", 1);
		// The category default matches onCreateView and the subcategory is the one the grid
		// resolved, so the dialog sees the same category as the grid.
		args.putInt("apiCategoryId",
				fargs.getInt("apiCategoryId", 0));
		// The cast holds because onCreateView always builds a CategoryTemplateAdapter; the value
		// may be -1 when no subcategory was found.
		args.putInt("apiSubcategoryId",
				((CategoryTemplateAdapter) adapter).subcategoryId);
		args.putLong("templateId", templateRecord.getId());
		dialog.setArguments(args);
		dialog.show(getChildFragmentManager(), "TemplateDetailDialog");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_category_templates2, container, false);
		recyclerView = root.findViewById(R.id.list);

		Bundle args = requireArguments();
		int categoryId = args.getInt("apiCategoryId", 0);
		// -1 marks a missing subcategory. The one the DAO finds for the category is used instead,
		// and if there is none, the adapter queries with -1.
		int subcategoryId = args.getInt("apiSubcategoryId", -1);
		if (subcategoryId == -1) {
			SQLiteDatabase db = MainDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
			TemplateSubcategory subcategory = new TemplateSubcategoryDao().findByCategory(db, categoryId);
			if (subcategory != null) {
				subcategoryId = subcategory.getApiSubcategoryId();
			}
		}

		adapter = new CategoryTemplateAdapter(getActivity(), this, this, categoryId, subcategoryId);

		// Two vertical columns, spaced by the item margin dimension through the decoration below.
		layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.template_item_margin)));

		// The pull-to-hide touch listener and the inherited scrollListener both watch this same
		// list.
		PullToHideTouchListener onTouchListener = new PullToHideTouchListener(requireActivity(), recyclerView);
		recyclerView.setOnTouchListener(onTouchListener);
		recyclerView.addOnScrollListener(scrollListener);
		return root;
	}

	@Override
	public boolean onLongClick(View v) {
		TemplateRecord templateRecord = (TemplateRecord) v.getTag();

		// お気に入りの追加・削除を切り替える
		SQLiteDatabase db = MainDatabaseHelper.getInstance(getActivity()).getWritableDatabase();
		// toggleFavorite returns true when the template became a favorite, which picks the add
		// toast over the remove toast.
		boolean addFlag = new FavoriteTemplateDao().toggleFavorite(db, templateRecord.getId());
		if (addFlag) {
			Toast.makeText(getActivity(), R.string.favorite_add, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), R.string.favorite_remove, Toast.LENGTH_SHORT).show();
		}

		// お気に入りの同期を行う
		Intent syncService = new Intent(getActivity(), FavoriteTemplateSyncService.class);
		// Each toggle starts the sync service, so the server learns of the change off the main
		// thread.
		getActivity().startService(syncService);

		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the register in onResume so subscribers run only while resumed; EventBus
		// throws when a subscriber registers twice, so this unregister must not be skipped.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Subscribe
	public void onTemplateDataSetChanged(TemplateDataSetChangedAction action) {
		// Re-queries the database and replaces the adapter's items.
		adapter.onDataChanged();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupRecyclerView(view);
	}

	@Override
	protected void reloadData() {
		if (recyclerView == null) {
			return;
		}
		// Only acts when the list already reports a vertical offset of 0; a scrolled list is left
		// where it is.
		if (recyclerView.computeVerticalScrollOffset() != 0) {
			return;
		}
		// Resets the inherited scroll tracking to the same offset it scrolls to, -scrollOffset, so
		// direction detection restarts from there; with scrollOffset at 0, all three become 0.
		lastScrollY = -scrollOffset;
		scrollDirection = 0;
		directionStartOffset = lastScrollY;
		layoutManager.scrollToPositionWithOffset(0, -scrollOffset);
	}

	@Override
	public void selectItem(int id) {
		if (recyclerView == null) {
			return;
		}
		// id is passed as an adapter position and shown at the top with no offset.
		layoutManager.scrollToPositionWithOffset(id, 0);
	}

	/**
	 * Adapter bound to one category and subcategory. It loads its rows in the constructor so the
	 * grid has data before its first layout, and reloads them each time onDataChanged is called.
	 */
	private static class CategoryTemplateAdapter extends TemplateListAdapter {
		private int categoryId;
		private int subcategoryId;

		public CategoryTemplateAdapter(Activity activity, View.OnClickListener clickListener,
				View.OnLongClickListener longClickListener, int categoryId, int subcategoryId) {
			super(activity, clickListener, longClickListener);
			this.categoryId = categoryId;
			this.subcategoryId = subcategoryId;
			onDataChanged();
		}

		@Override
		protected void onDataChanged() {
			SQLiteDatabase db = MainDatabaseHelper.getInstance(activity).getReadableDatabase();
			List<TemplateRecord> list = new TemplateDao().findByCategory(db, categoryId, subcategoryId, true);
			setItems(list);
		}
	}
}
