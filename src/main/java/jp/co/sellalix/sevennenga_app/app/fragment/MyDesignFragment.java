/*
 * Shows the user's saved postcard designs in a two-column staggered grid, filled from the local
 * database through DocumentDao, and opens a pager dialog for the card that was tapped. The grid is
 * reloaded from the database after each of three signals: an EventBus
 * DocumentDataSetChangedAction, a sync-completed broadcast, and the end of the background sync
 * started on every resume. Each reload is followed by showing or hiding the empty view.
 * onCreateView has to run first, because it creates the adapter and finds the empty view that
 * these reloads use.
 */
package jp.co.sellalix.sevennenga_app.app.fragment;

import app.content.DocumentRecord;
import app.content.DocumentDao;
import app.database.MainDatabaseHelper;
import app.image.target.PostcardImageTarget;
import app.task.AppVersionCheckTask;
import app.task.ViewLoaderTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.List;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.HomeActivity;
import jp.co.sellalix.sevennenga_app.app.dialog.DocumentPagerDialog;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.webapi.DocumentDataSynchronizer;
import jp.veltevo.nengacore.widget.PostcardImageView;
import base.BaseFragment;
import decoration.SpaceItemDecoration;
import event.ListSelectionChangedEvent;

public class MyDesignFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private DocumentAdapter adapter;
    private View emptyView;
    /**
     * Registered in onResume and removed in onPause. The adapter null check skips the reload when
     * no adapter has been created yet.
     */
    private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MyDesignFragment.this.adapter != null) {
                MyDesignFragment.this.adapter.reloadDocuments();
                MyDesignFragment.this.updateEmptyState();
            }
        }
    };

    /**
     * Runs from onViewCreated on the same recycler view that onCreateView configured.
     */
    private void applyInsets(View rootView) {
        View recyclerScrollView = rootView.findViewById(R.id.recycler_scroll_view);
        WindowUtils.applyWindowInsets(requireActivity(), recyclerScrollView, 0);
    }

    /**
     * Holds the whole active document list and swaps it out in full on every reload. The
     * constructor loads the list at once, so getItemCount and getDocument never see the initial
     * null.
     */
    private static class DocumentAdapter extends RecyclerView.Adapter {
        protected Context context;
        protected List documents;
        private final View.OnClickListener clickListener;
        private final LayoutInflater inflater;

        public DocumentAdapter(Context context, View.OnClickListener clickListener) {
            documents = null;
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
            reloadDocuments();
        }

        @Override
        public int getItemCount() {
            return documents.size();
        }

        @Override
        public long getItemId(int position) {
            // Positions outside the list return RecyclerView.NO_ID instead of throwing, in the
            // same way getDocument returns null.
            if (position >= 0 && position < documents.size()) {
                return ((DocumentRecord) documents.get(position)).getId();
            }
            return RecyclerView.NO_ID;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindDocument((DocumentViewHolder) viewHolder, position);
        }

        public DocumentRecord getDocument(int position) {
            if (position >= 0 && position < documents.size()) {
                return (DocumentRecord) documents.get(position);
            }
            return null;
        }

        /**
         * Queries the database on the calling thread, replaces the list and then redraws every
         * card. It is called from the constructor, the sync receiver, the EventBus handler and the
         * sync completion callback.
         */
        public void reloadDocuments() {
            SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getReadableDatabase();
            documents = new DocumentDao().findAllActive(db);
            super.notifyDataSetChanged();
        }

        /**
         * A recycled holder keeps the previous card's image and tag, so each bind resets the
         * drawable, orientation, background and tag before it starts a new Glide load.
         */
        public void bindDocument(DocumentViewHolder holder, int position) {
            DocumentRecord doc = getDocument(position);
            holder.postcardImage.setOnClickListener(clickListener);

            // Clearing the drawable first stops a recycled card from showing another document's
            // thumbnail until Glide delivers the new one.
            holder.postcardImage.setImageDrawable(null);
            holder.postcardImage.setOrientation(doc.getOrientation());
            holder.postcardImage.setBackgroundColor(Color.WHITE);
            // onClick reads this tag to find which document to open, so every bound card must
            // carry its DocumentRecord.
            holder.postcardImage.setTag(doc);

            // Each bind makes a fresh target and keeps it on the holder, which replaces the target
            // left from the holder's previous binding.
            PostcardImageTarget imageTarget = new PostcardImageTarget(holder.postcardImage);
            holder.imageTarget = imageTarget;
            Glide.with(context)
                    .load(doc.getThumbnailUrl())
                    .into(imageTarget);
            // Asks for a new layout pass after setOrientation, so the card is measured again
            // inside the staggered grid.
            holder.postcardImage.requestLayout();
        }

        @Override
        public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_my_design, parent, false);
            return new DocumentViewHolder(view);
        }
    }

    /**
     * Keeps the image view and the Glide target from its latest binding.
     */
    private static class DocumentViewHolder extends RecyclerView.ViewHolder {
        public PostcardImageTarget imageTarget;
        public PostcardImageView postcardImage;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            this.postcardImage = itemView.findViewById(R.id.postcardImage);
        }
    }

    @Override
    protected String getScreenPath() {
        return "/mydesign/";
    }

    /**
     * Scrolls the grid to the position carried by the event, for example position 4 brings the
     * fifth card into view. The position is not checked against the list size here.
     */
    @Subscribe
    public void onChangeListSelection(ListSelectionChangedEvent event) {
        this.layoutManager.scrollToPosition(event.position);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after the fragment's view is gone are ignored.
        if (getView() == null) {
            return;
        }
        // The add button is checked first because it carries no DocumentRecord tag and would otherwise
        // fall through with nothing done.
        if (view.getId() == R.id.add_design_button) {
            // Asks HomeActivity, through the event bus, to show the template list in place of
            // opening a document.
            EventBus.getDefault().post(HomeActivity.Action.SHOW_TEMPLATES);
            return;
        }
        Object viewTag = view.getTag();
        if (viewTag instanceof DocumentRecord) {
            DocumentRecord document = (DocumentRecord) viewTag;
            DocumentPagerDialog dialog = new DocumentPagerDialog();
            Bundle args = new Bundle();
            // Only the document id travels to the dialog, under the "documentId" key, and not the
            // record itself.
            args.putLong("documentId", document.getId());
            dialog.setArguments(args);
            dialog.show(getChildFragmentManager(), "dialog");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_design, container, false);
        this.recyclerView = v.findViewById(R.id.recycler_scroll_view);
        // Two vertical columns. Cards of different heights stack unevenly rather than in aligned
        // rows.
        this.layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.recycler_view_space)));
        // The fragment is the click listener for every card and for the add button. Building the
        // adapter reads the database at once.
        this.adapter = new DocumentAdapter(getActivity(), this);
        this.recyclerView.setAdapter(this.adapter);
        this.emptyView = v.findViewById(R.id.empty_view);
        View addDesignButton = v.findViewById(R.id.add_design_button);
        addDesignButton.setOnClickListener(this);
        return v;
    }

    /**
     * Runs only while the fragment is resumed, so adapter and emptyView are already set.
     */
    @Subscribe
    public void onDocumentDataSetChanged(DocumentDataSetChangedAction action) {
        this.adapter.reloadDocuments();
        updateEmptyState();
    }

    /**
     * The single constant only serves as the event type that triggers onDocumentDataSetChanged.
     */
    public enum DocumentDataSetChangedAction {
        CHANGED
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bus delivers events only between onResume and onPause, so the @Subscribe handlers
        // always run after onCreateView has set the adapter and layoutManager.
        EventBus.getDefault().unregister(this);
        // Must match the registration in onResume, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        requireActivity().unregisterReceiver(this.syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);

        // Reload the list when a document sync completion is broadcast.
        IntentFilter syncFilter = new IntentFilter("jp.co.sellalix.sevennenga_app.ACTION_DOCUMENT_SYNCED");
        // From API 33, receivers registered at runtime must state whether they are exported.
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(syncReceiver, syncFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(syncReceiver, syncFilter);
        }
        
        // Starts a server sync on every resume, so returning to this screen refreshes the designs.
        syncDocumentsInBackground();

        // アプリのバージョン確認
        new AppVersionCheckTask(getActivity(), getChildFragmentManager()).execute();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // インセットを適用
        applyInsets(view);
    }

    /**
     * If the view is not available, loaderView stays null and is passed to ViewLoaderTask that
     * way. In the background syncDocuments pulls the user's designs and returns true. onSuccess
     * then calls onSyncComplete, which reloads the list whatever the flag says.
     */
    private void syncDocumentsInBackground() {
        View loaderView = null;
        if (getView() != null) {
            loaderView = getView().findViewById(R.id.loading_view);
        }
        final ViewLoaderTask loader = new ViewLoaderTask(getActivity(), getChildFragmentManager(), loaderView) {
            @Override
            protected Object runInBackground(Object[] parameters) throws IOException {
                return syncDocuments();
            }

            @Override
            protected void onSuccess(Object result) {
                onSyncComplete((Boolean)result);
            }

            protected Boolean syncDocuments(Void... p1) throws IOException {
                new DocumentDataSynchronizer(getContext(), createApiClient()).syncUserDesigns();
                return true;
            }

            protected void onSyncComplete(Boolean success) {
                MyDesignFragment.this.adapter.reloadDocuments();
                MyDesignFragment.this.updateEmptyState();
            }
        };
        loader.execute();
    }

    /**
     * Goes by the adapter's current count, so it must run after reloadDocuments to reflect the new
     * list. Zero documents shows the empty view, and one or more hides it.
     */
    private void updateEmptyState() {
        if (this.adapter.getItemCount() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
