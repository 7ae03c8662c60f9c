/*
 * Lets the user page through the templates grouped with a given template and switch the current
 * design to one of them. The arguments must carry "templateId" and "paperType". The pager adapter
 * loads the group from the local database once, and refreshInfo reads the current page back to
 * fill the count and title labels. OK, or a tap on the centered thumbnail, opens a confirmation
 * dialog. Its answer arrives over EventBus while this dialog is resumed, and an OK starts a
 * background task that builds and saves a new document, posts TemplateChangedEvent and dismisses;
 * choosing the starting template just dismisses.
 */
package jp.co.sellalix.sevennenga_app.app.dialog.design;

import app.content.TemplateDetail;
import app.content.TemplatePaperType;
import app.content.TemplateRecord;
import app.database.MainDatabaseHelper;
import app.ui.dialog.BaseDialogFragment;
import org.greenrobot.eventbus.EventBus;
import app.image.target.PostcardImageTarget;
import org.greenrobot.eventbus.Subscribe;
import app.task.ProgressAsyncTask;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.dialog.NetworkErrorDialog;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.model.Document;
import jp.veltevo.nengacore.model.DocumentManager;
import jp.veltevo.nengacore.orm.TemplateDao;
import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.DesignAssetsManager;
import jp.veltevo.nengacore.webapi.DesignDataLoader;
import jp.veltevo.nengacore.widget.PostcardImageView;

public class PhotoframeSelectDialog extends BaseDialogFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView countText;
    private TextView titleText;
    private TemplatePagerAdapter adapter;

    /**
     * Posted on the default EventBus after a successful change; its templateId field holds the id
     * of the newly saved document, as returned by the background task in changeLayout.
     */
    public static class TemplateChangedEvent {
        public long templateId;

        public TemplateChangedEvent(long templateId) {
            this.templateId = templateId;
        }
    }

    /**
     * Reads the template at the pager's current position and returns without touching the labels
     * when that position is outside the loaded list, as with an empty group. A photoframe count of
     * 0 shows the plain-layout text; any other count, e.g. 3, is formatted into the nPhotos
     * string.
     */
    private void refreshInfo() {
        TemplateRecord t = adapter.getTemplate(viewPager.getCurrentItem());
        if (t == null) return;
        if (t.getPhotoframeCount() == 0) {
            countText.setText(getString(R.string.plainLayout));
        } else {
            countText.setText(getString(R.string.nPhotos, t.getPhotoframeCount()));
        }
        titleText.setText(t.getRemarks());
    }

    /**
     * Pager adapter over a list of templates that is loaded once in the constructor and never
     * changed afterwards.
     */
    private static class TemplatePagerAdapter extends PagerAdapter {
        protected Context context;
        protected List<TemplateRecord> templates = null;
        private final LayoutInflater inflater;
        private final View.OnClickListener clickListener;

        public TemplatePagerAdapter(Context activity,
                                    View.OnClickListener l,
                                    long templateId) {
            this.context = activity;
            inflater = LayoutInflater.from(activity);
            this.clickListener = l;
            // The database read runs synchronously on the calling thread; an unknown id leaves the
            // list empty, so getCount is 0 and the pager shows no pages.
            SQLiteDatabase db = MainDatabaseHelper.getInstance(context).getReadableDatabase();
            TemplateRecord template = new TemplateDao().findById(db, templateId);
            if (template == null) {
                templates = new ArrayList<>();
            } else {
                templates = template.getGroupTemplates(db, false);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the bitmap before removing the page drops its reference to the loaded
            // thumbnail.
            View layout = (View) object;
            PostcardImageView imageView = layout.findViewById(R.id.imageView);
            imageView.setImageBitmap(null);
            container.removeView(layout);
        }

        @Override
        public int getCount() {
            return templates.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page's thumbnail is tagged with its position and shares the dialog's click
            // listener, so onClick can tell which page was tapped.
            View layout = inflater.inflate(R.layout.pager_item_photoframe_select, container, false);
            TemplateRecord ti = getTemplate(position);
            if (ti == null) {
                return layout;
            }
            PostcardImageView imageView = layout.findViewById(R.id.imageView);
            imageView.setOrientation(ti.getOrientation());
            imageView.setBackgroundColor(ti.getThumbnailBgColor());
            Glide.with(context).load(ti.getThumbnailUrl())
                    .into(new PostcardImageTarget(imageView));
            // The dialog is the listener; onClick reads the position tag set on the next line.
            imageView.setOnClickListener(clickListener);
            imageView.setTag(position);
            container.addView(layout);
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public TemplateRecord getTemplate(int position) {
            // Bounds-checked so callers get null instead of an exception for an out-of-range or
            // empty list.
            if (position < 0 || position >= templates.size()) return null;
            return templates.get(position);
        }

        /**
         * Linear search returning -1 when the id is absent, in which case onCreateView leaves the
         * pager on its first page.
         */
        public int indexOfTemplate(long id) {
            for (int i = 0; i < templates.size(); i++) {
                if (templates.get(i).getId() == id) return i;
            }
            return -1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.dialog_change_photoframe, container, false);
        // requireArguments throws when no arguments were set, and -1 serves as the missing-key
        // marker, so both keys are mandatory and a stored value of -1 is also rejected.
        Bundle args = requireArguments();
        long templateId = args.getLong("templateId", -1);
        if (templateId == -1) {
            throw new IllegalStateException("templateId is not specified.");
        }
        int paperType = args.getInt("paperType", -1);
        if (paperType == -1) {
            throw new IllegalStateException("paperType is not specified.");
        }

        // ビューを取得
        adapter = new TemplatePagerAdapter(getActivity(),
                this,
                templateId);
        countText = layout.findViewById(R.id.photoCountText);
        titleText = layout.findViewById(R.id.titleText);
        viewPager = layout.findViewById(R.id.viewPager);
        // ViewPagerの設定
        int dp = (int) getResources().getDimension(R.dimen.designviewpager_margin);
        viewPager.setPageMargin(dp);
        // Two pages on each side stay inflated, so destroyItem runs only for pages further away
        // than that.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // Only page selection matters here; it keeps the labels in step with the visible template.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshInfo();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 初期ページ指定
        int index = adapter.indexOfTemplate(templateId);
        if (index != -1) viewPager.setCurrentItem(index);
        // 「閉じる」ボタンの処理
        layout.findViewById(R.id.closeButton).setOnClickListener(this);
        // 「OK」ボタンの処理
        layout.findViewById(R.id.okButton).setOnClickListener(this);

        // Fills the labels for the initial page directly instead of relying on a page change.
        refreshInfo();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewPager.clearOnPageChangeListeners();
    }

    /**
     * The EventBus registration spans onResume to onPause, so a confirmation answer is received
     * only while this dialog is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyStatusBarPadding(view);
    }

    /**
     * The header view is padded for the status bar by WindowUtils.adjustHeader.
     */
    private void applyStatusBarPadding(View view) {
        View header = view.findViewById(R.id.topLayout);
        WindowUtils.adjustHeader(requireActivity(), header);
    }

    /** 確認ダイアログからの返答を受け取る */
    @Subscribe
    public void changeLayout(ConfirmChangePhotoframeDialog.ConfirmChangePhotoframeSelection s) {
        if (s != ConfirmChangePhotoframeDialog.ConfirmChangePhotoframeSelection.OK) return;
        Bundle args = requireArguments();
        long templateId = args.getLong("templateId");
        int paperType = args.getInt("paperType");
        TemplateRecord newTemplate = adapter.getTemplate(viewPager.getCurrentItem());
        if (templateId == newTemplate.getId()) {
            // 同じテンプレートを選択
            dismiss();
            return;
        }

        // The progress indicator is shown through the child fragment manager; execute passes
        // newTemplate and paperType as params[0] and params[1].
        new ProgressAsyncTask<Object, Void, Long>(
                getChildFragmentManager(),
                R.string.creating_new_photoframe) {
            // Set on the background thread and read in onPostExecute to choose the error path.
            private Exception exception = null;

            @Override
            protected Long doInBackground(Object... params) {
                // 引数
                TemplateRecord baseTemplate = (TemplateRecord) params[0];
                int paperType = (Integer) params[1];
                FragmentActivity activity = getActivity();
                // A detached fragment yields null, which onPostExecute treats as a failure.
                if (activity == null) return null;
                SQLiteDatabase db
                        = MainDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
                ApiClient api = new ApiClient(getActivity());
                DesignDataLoader l = new DesignDataLoader(getActivity(), api);
                DesignAssetsManager assetsManager = new DesignAssetsManager(activity);
                try {
                    // The template detail comes through DesignDataLoader and ApiClient, so any
                    // failure there lands in the catch block below.
                    TemplateDetail td = l.getTemplate(baseTemplate.getId(), paperType);
                    TemplatePaperType tpt = baseTemplate.getPaperType(db, paperType);
                    // A template without a record for this paper type also yields null and the
                    // error dialog.
                    if (tpt == null) return null;
                    // 新しいドキュメントを作成
                    DocumentManager dm =
                            new DocumentManager(getActivity());
                    Document document = dm.createDocument();
                    document.setTemplate(td.buildTemplate(db, assetsManager));
                    document.setPaperType(tpt.getPaperType());
                    document.setPrice(tpt.getPrice());
                    // 保存
                    dm.saveDocument(document);
                    // The returned id is the new document's id and becomes the payload of
                    // TemplateChangedEvent.
                    return document.getId();
                } catch (Exception e) {
                    exception = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Long value) {
                super.onPostExecute(value);
                // A null result from a detached activity, a missing paper type or a caught
                // exception all show NetworkErrorDialog and keep this dialog open.
                if (exception != null || value == null) {
                    // 失敗した場合はエラーを表示
                    NetworkErrorDialog d = new NetworkErrorDialog();
                    d.showSafely(getChildFragmentManager(), "NetworkErrorDialog");
                    return;
                }
                // テンプレート変更成功を通知
                EventBus.getDefault().post(new TemplateChangedEvent(value));
                // ダイアログを閉じる
                dismiss();
            }
        }.execute(newTemplate, paperType);
    }

    /**
     * Dispatches by view id, falling back to thumbnails identified by their Integer tag. Tapping
     * the centered thumbnail confirms, while tapping a neighbouring page's thumbnail scrolls it
     * into the center with animation.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.closeButton) {
            // 「閉じる」ボタン
            dismiss();
        } else if (id == R.id.okButton) {
            // 「OK」ボタン
            confirmChangePhotoframe();
        } else {
            Object tag = view.getTag();
            if (view instanceof PostcardImageView && tag instanceof Integer) {
                int position = (Integer) tag;
                if (position == viewPager.getCurrentItem()) {
                    confirmChangePhotoframe();
                } else {
                    viewPager.setCurrentItem(position, true);
                }
            }
        }
    }

    /**
     * Returns quietly when there is no current template, e.g. an empty group, and dismisses
     * without asking when the current page is the starting template. Otherwise it shows the
     * confirmation dialog, whose answer comes back through changeLayout.
     */
    private void confirmChangePhotoframe() {
        Bundle args = requireArguments();
        long templateId = args.getLong("templateId");
        args.getInt("paperType");
        TemplateRecord newTemplate = adapter.getTemplate(viewPager.getCurrentItem());
        if (newTemplate == null) return;
        if (templateId == newTemplate.getId()) {
            // 同じテンプレートを選択
            dismiss();
            return;
        }
        // 選択したフォトフレームを適用していいかを確認
        ConfirmChangePhotoframeDialog d = new ConfirmChangePhotoframeDialog();
        d.showSafely(getChildFragmentManager(), "ConfirmChangePhotoframeDialog");
    }
}
