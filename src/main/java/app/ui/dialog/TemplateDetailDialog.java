/*
 * Full-screen dialog base that turns the template a subclass reports as current into an editable
 * document. loadTemplate runs a background load under a progress indicator. It fetches the
 * template detail and its order info for one paper type, clears temporary documents and builds the
 * Template. On success the result is saved as a new document and opened in the editor; on any
 * failure a network error dialog is shown. The nested pager adapter loads its records on first use
 * and renders each as a tappable postcard page.
 */
package app.ui.dialog;

import app.content.FavoriteTemplate;
import app.content.FavoriteTemplateDao;
import app.content.TemplateDetail;
import app.content.TemplatePaperType;
import app.content.TemplateRecord;
import app.database.MainDatabaseHelper;
import app.image.target.PostcardImageTarget;
import app.storage.EntityRepository;
import app.storage.QueryBuilder;
import app.task.ProgressAsyncTask;
import app.util.Logger;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.sellalix.sevennenga_app.app.activity.design.EditDesignActivity;
import jp.co.sellalix.sevennenga_app.app.dialog.NetworkErrorDialog;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;
import jp.veltevo.nengacore.model.Template;
import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.DesignAssetsManager;
import jp.veltevo.nengacore.webapi.DesignDataLoader;
import jp.veltevo.nengacore.widget.PostcardImageView;
import jp.co.sellalix.sevennenga_app.R;

public abstract class TemplateDetailDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Static bridge that lets the background task's result handler reach the private
     * createDocumentAndEdit.
     */
    static void editTemplate(TemplateDetailDialog dialog, TemplateDetailDialog.TemplateResult result) {
        dialog.createDocumentAndEdit(result);
    }

    /**
     * Does nothing once detached. Otherwise the new document takes the built template plus the
     * paper type and price of the chosen order info.
     */
    private void createDocumentAndEdit(TemplateResult result) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }
        DocumentManager documentManager = new DocumentManager(activity);
        Document document = documentManager.createDocument();
        document.setTemplate(result.template);
        document.setPaperType(result.orderInfo.getPaperType());
        document.setPrice(result.orderInfo.getPrice());

        // If saving throws IOException, the error is logged and the editor is not opened, but the
        // dismissal below is still scheduled.
        try {
            documentManager.saveDocument(document);
            Intent intent = new Intent(this.getActivity(), EditDesignActivity.class);
            intent.putExtra("documentId", document.getId());
            this.startActivity(intent);
        } catch (IOException e) {
            Logger.error("TemplateDetailDialog", e.getMessage(), e);
        }

        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                // Runs 2000 ms after the editor is started. isAdded skips fragments already
                // removed, and the state-loss variant avoids throwing if the host has already
                // saved its state.
                if (TemplateDetailDialog.this.isAdded()) {
                    TemplateDetailDialog.this.dismissAllowingStateLoss();
                }

            }
        }, 2000L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before dialog creation for the full-screen style to apply.
        this.setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    protected abstract TemplateRecord getTemplateItem();

    protected void loadTemplate(final int paperType) {
        // The record is read on the main thread when loadTemplate is called and passed as the
        // task's single argument, so a later page change does not alter what is loaded.
        final TemplateRecord[] item = {this.getTemplateItem()};
        (new ProgressAsyncTask(this.getParentFragmentManager(), R.string.loading) {
            private Exception exception = null;

            // Returns null without setting exception when the fragment is detached or the record
            // has no order info for paperType; handleResult treats both like a failure.
            protected TemplateResult loadInBackground(TemplateRecord... args) {
                TemplateRecord item = args[0];
                final FragmentActivity activity = TemplateDetailDialog.this.getActivity();
                if (activity == null) {
                    return null;
                } else {
                    SQLiteDatabase db = MainDatabaseHelper.getInstance(TemplateDetailDialog.this.getActivity()).getReadableDatabase();
                    ApiClient apiClient = new ApiClient(TemplateDetailDialog.this.getActivity());
                    DesignDataLoader designDataLoader = new DesignDataLoader(TemplateDetailDialog.this.getActivity(), apiClient);

                    try {
                        TemplateDetail templateDetail = designDataLoader.getTemplate(item.getId(), paperType);
                        TemplatePaperType orderInfo = item.getPaperType(db, paperType);
                        // A missing order info ends the load before any temporary documents are
                        // deleted.
                        if (orderInfo == null) {
                            return null;
                        }


                        (new DocumentManager(TemplateDetailDialog.this.getActivity())).deleteAllTemporaryDocuments(db);
                        // The deletion just above runs only once both detail and order info are in
                        // hand. The template is then built from the detail using the design
                        // assets.
                        DesignAssetsManager assetsManager = new DesignAssetsManager(activity);
                        Template template = templateDetail.buildTemplate(db, assetsManager);
                        return new TemplateResult(template, orderInfo);
                    } catch (Exception e) {
                        Logger.error("TemplateDetailDialog", e.getMessage(), e);
                        this.exception = e;
                        return null;
                    }
                }
            }

            protected void handleResult(TemplateResult result) {
                super.onPostExecute(result);
                // Success needs both no stored exception and a non-null result. Everything else,
                // including a detached fragment or missing order info, shows NetworkErrorDialog
                // through the child fragment manager.
                if (this.exception == null && result != null) {
                    TemplateDetailDialog.editTemplate(TemplateDetailDialog.this, result);
                } else {
                    (new NetworkErrorDialog()).showSafely(TemplateDetailDialog.this.getChildFragmentManager(), "NetworkErrorDialog");
                }
            }

            // Raw-typed AsyncTask bridge: the varargs array is cast to TemplateRecord[], matching
            // the one-record array passed to execute.
            @Override
            protected Object doInBackground(Object[] objects) {
                return this.loadInBackground((TemplateRecord[]) objects);
            }

            @Override
            protected void onPostExecute(Object result) {
                this.handleResult((TemplateResult) result);
            }
        }).execute(item);
    }

    /**
     * Pairs the built template with the order info whose paper type and price the new document
     * takes.
     */
    private static class TemplateResult {
        public Template template;
        public TemplatePaperType orderInfo;

        public TemplateResult(Template template, TemplatePaperType orderInfo) {
            this.template = template;
            this.orderInfo = orderInfo;
        }
    }

    /**
     * Pager adapter whose items list stays null until getCount, getTemplate or indexOfTemplateId
     * first calls loadItems. Subclasses must leave items non-null there and can use
     * getFavoriteTemplateIds to mark favourites.
     */
    protected abstract static class TemplatePagerAdapter extends PagerAdapter {
        protected Context context;
        private final LayoutInflater inflater;
        private final View.OnClickListener clickListener;
        protected List items = null;

        public TemplatePagerAdapter(Context context, View.OnClickListener clickListener) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the bitmap before removing the page, so the page no longer holds the image
            // once it leaves the pager.
            View v = (View) object;
            ((PostcardImageView) v.findViewById(R.id.postcard_image)).setImageBitmap(null);
            container.removeView(v);
        }

        protected abstract void loadItems();

        @Override
        public int getCount() {
            if (this.items == null) {
                this.loadItems();
            }

            return this.items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position with no record returns the inflated page without adding it to the
            // container or tagging it.
            final View v = this.inflater.inflate(R.layout.item_template_detail_page, container, false);
            TemplateRecord record = this.getTemplate(position);
            if (record == null) {
                return v;
            }
            PostcardImageView imageView = v.findViewById(R.id.postcard_image);
            imageView.setOrientation(record.getOrientation());
            imageView.setBackgroundColor(record.getThumbnailBgColor());
            Glide.with(this.context).load(record.getThumbnailUrl()).into(new PostcardImageTarget(imageView));
            imageView.setOnClickListener(this.clickListener);
            // The position tag lets the shared click listener tell which page's image was tapped.
            imageView.setTag(position);
            Object hasGroupTemplate = record.get("hasGroupTemplate");
            // Only a Boolean TRUE under "hasGroupTemplate", set by the subclass loaders, shows the
            // badge. The badge view is stored on the page so code that shows and hides the other
            // pages' badges can find it.
            if (hasGroupTemplate instanceof Boolean && ((Boolean) hasGroupTemplate).booleanValue()) {
                View groupBadge = v.findViewById(R.id.group_badge);
                v.setTag(R.id.tag_badge_view, groupBadge);
                groupBadge.setVisibility(View.VISIBLE);
            }

            // Every added page is tagged with its position, which is the key for deciding which
            // pages are not current.
            v.setTag(R.id.tag_position, position);
            container.addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Collects the template IDs of favourite rows whose deleted column equals 0.
         */
        protected Set getFavoriteTemplateIds(SQLiteDatabase db) {
            EntityRepository dao = new FavoriteTemplateDao();
            QueryBuilder queryBuilder = new QueryBuilder();
            queryBuilder.andWhere("deleted=?");
            queryBuilder.addArg(0);
            EntityRepository.EntityCursor cursor = dao.queryCursor(db, queryBuilder.getWhere(), queryBuilder.getArgs());
            Set set = new HashSet<>();

            while (cursor.moveToNext()) {
                set.add(((FavoriteTemplate) cursor.readEntity()).getTemplateId());
            }

            cursor.close();
            return set;
        }

        public TemplateRecord getTemplate(int position) {
            if (this.items == null) {
                this.loadItems();
            }

            // Out-of-range positions, including -1 and any index into an empty list, return null
            // instead of throwing.
            return position >= 0 && position < this.items.size() ? (TemplateRecord) this.items.get(position) : null;
        }

        public int indexOfTemplateId(long templateId) {
            if (this.items == null) {
                this.loadItems();
            }

            // A linear scan returns the first matching index, or -1 when the ID is absent. For
            // example, IDs [7, 9, 7] give 0 for 7 and -1 for 5.
            for (int i = 0; i < this.items.size(); ++i) {
                if (((TemplateRecord) this.items.get(i)).getId() == templateId) {
                    return i;
                }
            }

            return -1;
        }
    }
}
