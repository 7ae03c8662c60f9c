/*
 * Builds the top template screen: a horizontal row of category buttons, a favorites button, and a
 * pager below them. The mode field chooses the pager content. In mode 1 the pager shows the
 * selected category with one page per subcategory; in mode 2 it shows a single favorites page.
 * setupPager rebuilds the adapter from the current mode each time. setHeaderVisible slides the
 * title bar and tab bar in or out, locks or unlocks swiping, and passes its flag to pages created
 * later. It is driven by EventBus messages, by list scroll callbacks and by deep links. On resume
 * the screen may check the app version and resync design data. A pending deep-link URI is opened
 * only after that sync finishes, or at once when no sync is due.
 */
package jp.co.sellalix.sevennenga_app.app.fragment;

import app.content.SubcategoryTemplateDao;
import app.content.TemplateCategory;
import app.content.TemplateCategoryDao;
import app.content.TemplateRecord;
import app.content.TemplateSubcategory;
import app.content.TemplateSubcategoryDao;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import base.BaseFragment;
import org.greenrobot.eventbus.EventBus;
import app.database.MainDatabaseHelper;
import app.ui.dialog.TemplatePreviewDialog;
import event.ListSelectionChangedEvent;
import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.DrawerMenuActivity;
import jp.co.sellalix.sevennenga_app.app.activity.HomeActivity;
import jp.co.sellalix.sevennenga_app.app.activity.PresentationDetailActivity;
import jp.veltevo.nengacore.orm.TemplateDao;
import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.DesignDataLoader;
import jp.veltevo.nengacore.webapi.SyncTimes;
import jp.veltevo.nengacore.widget.HoldableViewPager;
import jp.veltevo.nengacore.widget.ScrollSelectionButtonBar;
import app.storage.EntityRepository;
import app.storage.QueryBuilder;
import app.task.AppVersionCheckTask;
import app.task.ProgressDialogTask;
import app.util.Logger;

import org.json.JSONException;

public class TemplatesFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Replaced by each setupPager call; its concrete class tells which mode the pager shows.
     */
    private BaseTemplatesPagerAdapter pagerAdapter;
    private 
    android.view.View tabContainer;
    private TabLayout tabLayout;
    private HoldableViewPager viewPager;
    /**
     * 1 means a single category is shown and 2 means favorites. onCreate turns the initial 0 into
     * one of these.
     */
    private int mode = 0;
    /**
     * Read by setupPager and updateCategorySelection whenever mode is 1.
     */
    private TemplateCategory selectedCategory = null;
    /**
     * The running header/tab animation set. Its end listener clears the field, so a non-null value
     * means an animation is in progress.
     */
    private AnimatorSet headerAnimator = null;
    /**
     * Starts true and is reset to true in onCreateView. setHeaderVisible returns early when asked
     * for the value already held.
     */
    private boolean headerVisible = true;
    private Handler handler;
    /**
     * A deep-link URI waiting for the view and any design-data sync. openPendingUri consumes it.
     */
    private Uri pendingUri;

    /**
     * True only when the template exists, matches the category (when one is given), and has a link
     * row to the subcategory.
     */
    private boolean isTemplateInSubcategory(SQLiteDatabase db, int apiCategoryId, int apiSubcategoryId, long templateId) {
        TemplateRecord template = new TemplateDao().findById(db, templateId);
        if (template == null) return false;
        // A category id of 0 skips the category check and tests only the subcategory link.
        if (apiCategoryId != 0 && template.getApiCategoryId() != apiCategoryId) return false;
        EntityRepository dao = new SubcategoryTemplateDao();
        QueryBuilder builder = new QueryBuilder();
        builder.andWhere("api_subcategory_id=?");
        builder.addArg(apiSubcategoryId);
        builder.andWhere("template_id=?");
        builder.addArg(templateId);
        return (dao.count(db, builder.getWhere(), builder.getArgs()) > 0);
    }

    /**
     * Inflates one button per stored category and tags each with its TemplateCategory, which is
     * how onClick recognises category taps.
     */
    private void populateCategoryButtons(LayoutInflater inflater, View view) {
        MainDatabaseHelper databaseHelper = MainDatabaseHelper.getInstance(getActivity());
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        TemplateCategoryDao categoryDao = new TemplateCategoryDao();
        List<TemplateCategory> list = categoryDao.listAll(db);
        // In category mode with nothing chosen, the first stored category becomes the default.
        // With no stored categories, selectedCategory stays null.
        if (mode == 1 && selectedCategory == null && list.size() > 0) {
            selectedCategory = list.get(0);
        }

        ViewGroup layout = view.findViewById(R.id.buttons_horz_scroll);
        int index = 0;
        for (TemplateCategory category: list) {
            Button button = (Button) inflater.inflate(R.layout.button_category, layout, false);
            button.setText(category.getCategoryName());
            button.setTag(category);
            button.setOnClickListener(this);
            // Buttons are inserted at indices 0, 1, 2 and so on, ahead of any children the layout
            // already holds.
            layout.addView(button, index++);
        }
    }

    /**
     * Handles two deep-link shapes. An http(s) URI, or a url query parameter, opens the
     * presentation screen. Otherwise the c, sc and t parameters select a category, a subcategory
     * page and optionally a template preview.
     */
    private void openPendingUri() {
        if (pendingUri == null) return;
        View view = getView();
        if (view == null) return;
        String apiCategoryId = null, apiSubcategoryId = null, templateId = null, url = null;
        if ("http".equals(pendingUri.getScheme()) || "https".equals(pendingUri.getScheme())) {
            url = pendingUri.toString();
        } else {
            apiCategoryId = pendingUri.getQueryParameter("c");
            apiSubcategoryId = pendingUri.getQueryParameter("sc");
            templateId = pendingUri.getQueryParameter("t");
            url = pendingUri.getQueryParameter("url");
        }
        // Cleared before any of the early returns below, so each URI is handled at most once.
        pendingUri = null;
        if (apiCategoryId == null && apiSubcategoryId == null && templateId == null && url == null) {
            return;
        }

        MainDatabaseHelper databaseHelper = MainDatabaseHelper.getInstance(getActivity());
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // A non-empty url wins over the category, subcategory and template parameters.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getActivity(), PresentationDetailActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
            return;
        }

        // Without c, the category id stays 0. An unparsable c becomes -1, which then fails the
        // category lookup unless such a row exists.
        int targetApiCategoryId = 0;
        if (!TextUtils.isEmpty(apiCategoryId)) {
            try {
                targetApiCategoryId = Integer.parseInt(apiCategoryId);
            } catch (NumberFormatException e) {
                Logger.warn(e.getMessage(), e);
                targetApiCategoryId = -1;
            }
        }
        // -1 means no subcategory page to jump to.
        int targetApiSubcategoryId = -1;
        if (!TextUtils.isEmpty(apiSubcategoryId)) {
            try {
                targetApiSubcategoryId = Integer.parseInt(apiSubcategoryId);
            } catch (NumberFormatException e) {
                Logger.warn(e.getMessage(), e);
                targetApiSubcategoryId = -1;
            }
        } else {
            // Without sc, falls back to the subcategory that findByCategory returns for the
            // category. If it returns nothing, the id stays -1 and the pager is not moved.
            TemplateSubcategoryDao subcategoryDao = new TemplateSubcategoryDao();
            TemplateSubcategory subcategory = subcategoryDao.findByCategory(db, targetApiCategoryId);
            if (subcategory != null) {
                targetApiSubcategoryId = subcategory.getApiSubcategoryId();
            }
        }
        long targetTemplateId = -1;
        if (!TextUtils.isEmpty(templateId)) {
            try {
                targetTemplateId = Long.parseLong(templateId);
            } catch (NumberFormatException e) {
                Logger.warn(e.getMessage(), e);
                targetTemplateId = -1;
            }
        }

        TemplateCategoryDao categoryDao = new TemplateCategoryDao();
        // An unknown category ends handling here, leaving mode and pager unchanged.
        TemplateCategory targetCategory = categoryDao.findByApiCategoryId(db, targetApiCategoryId);
        if (targetCategory == null) {
            return;
        }
        boolean changeMode = false;
        if (mode != 1) {
            mode = 1;
            selectedCategory = targetCategory;
            changeMode = true;
        }
        // After the block above, this fires only when mode was already 1 and a different category
        // was showing.
        if (selectedCategory != null && (selectedCategory.getId() != targetCategory.getId())) {
            selectedCategory = targetCategory;
            changeMode = true;
        }
        // The pager is rebuilt only on a real change, so a link to the category already on screen
        // keeps its existing pages.
        if (changeMode) {
            updateCategorySelection(view);
            setupPager();
        }
        if (targetApiSubcategoryId == -1) {
            return;
        }
        // Subcategory lookup needs a CategoryPagerAdapter; a favorites pager cannot be positioned
        // by subcategory.
        if (!(pagerAdapter instanceof CategoryPagerAdapter)) {
            return;
        }
        int index = ((CategoryPagerAdapter)pagerAdapter).indexOfSubcategory(targetApiSubcategoryId);
        if (index != -1) {
            // Cleared before the page change, so pages created by setCurrentItem receive the
            // hidden-header flag that setHeaderVisible(false) sets just after.
            pagerAdapter.setEnabledFlag(false);
            viewPager.setCurrentItem(index, false);
            setHeaderVisible(false);
            // The INVISIBLE broadcast is delayed 300 ms and reaches every EventBus subscriber,
            // including changeHeaderFooterVisibility here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(HeaderFooterVisibilityChangedAction.INVISIBLE);
                }
            }, 300);
            if (targetTemplateId != -1) {
                // The preview opens only when the template really belongs to the target
                // subcategory. Otherwise the pager stays on that page with no dialog.
                if (!isTemplateInSubcategory(db, targetApiCategoryId, targetApiSubcategoryId, targetTemplateId)) {
                    return;
                }
                FragmentManager fragmentManager = getChildFragmentManager();
                DialogFragment fragment = (DialogFragment)fragmentManager.findFragmentByTag("TemplateDetailDialog");
                if (fragment != null) {
                    fragment.dismiss();
                }
                fragment = (DialogFragment)getChildFragmentManager().findFragmentByTag("TemplateDetailDialog");
                if (fragment != null) {
                    fragment.dismiss();
                }

                // Any dialog under the same tag has been dismissed above, so only this preview
                // remains. Mode 1 carries the category and subcategory ids along with the template
                // id.
                TemplatePreviewDialog dialog = new TemplatePreviewDialog();
                Bundle args = new Bundle();
                args.putInt("mode", 1);
                args.putInt("apiCategoryId", targetApiCategoryId);
                args.putInt("apiSubcategoryId", targetApiSubcategoryId);
                args.putLong("templateId", targetTemplateId);
                dialog.setArguments(args);
                dialog.showSafely(fragmentManager, "TemplateDetailDialog");
            }
        } else {
            // The subcategory id is not among the pager's pages, so the header is shown again.
            setHeaderVisible(true);
        }
    }

    /**
     * Highlights the selected category button in mode 1. In any other mode it highlights only the
     * favorites button. It then asks the bar to animate to the highlighted button.
     */
    private void updateCategorySelection(View view) {
        ScrollSelectionButtonBar container = view.findViewById(R.id.buttons_horz_scroll);
        View btn;
        int numChildren = container.getChildCount();
        if (mode == 1) {
            for (int index = 0; index < numChildren; index++) {
                btn = container.getChildAt(index);
                Object tag = btn.getTag();
                // Buttons are matched by database id, not by object identity, because
                // selectedCategory may be a fresh object from findByApiCategoryId.
                btn.setSelected(tag instanceof TemplateCategory && ((TemplateCategory) tag).getId() == selectedCategory.getId());
            }
            View favoriteButton = view.findViewById(R.id.button_favorite);
            favoriteButton.setSelected(false);
        } else {
            for (int index = 0; index < numChildren; index++) {
                btn = container.getChildAt(index);
                btn.setSelected(false);
            }
            View favoriteButton = view.findViewById(R.id.button_favorite);
            favoriteButton.setSelected(true);
        }
        container.animateToSelection();
    }

    /**
     * A new adapter is created on every call, so pages are rebuilt from the current mode, category
     * and header flag.
     */
    private void setupPager() {
        if (mode == 1) {
            pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), getActivity(), selectedCategory);
        } else {
            pagerAdapter = new FavoritePagerAdapter(getChildFragmentManager(), getActivity());
        }
        // Each adapter receives a fresh ScrollCallback, which it attaches to whichever page
        // becomes primary.
        pagerAdapter.setListCallback(new ScrollCallback());
        pagerAdapter.setEnabledFlag(headerVisible);
        viewPager.setAdapter(pagerAdapter);
        int numPages = pagerAdapter.getCount();
        // With 0 or 1 pages the tab strip is hidden; for example, favorites mode always has 1
        // page.
        if (numPages < 2) {
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
        }
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Receives the visibility messages posted through EventBus, including the delayed INVISIBLE
     * from openPendingUri.
     */
    @Subscribe
    public void changeHeaderFooterVisibility(HeaderFooterVisibilityChangedAction message) {
        setHeaderVisible(HeaderFooterVisibilityChangedAction.VISIBLE == message);
    }

    @Override
    protected String getScreenPath() {
        return "/top/";
    }

    /**
     * instantiateItem returns the already created page for the current position, and that page
     * scrolls to the selected list position.
     */
    @Subscribe
    public void onChangeListSelection(ListSelectionChangedEvent listSelectionChanged) {
        ((AbstractTemplatesListFragment)pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem())).selectItem(listSelectionChanged.position);
    }

    /**
     * The drawer, my-design and favorites buttons are matched by id first. Any other clicked view
     * counts as a category button only if its tag is a TemplateCategory.
     */
    @Override
    public void onClick(View v) {
        View view = getView();
        if (view == null) return;

        int id = v.getId();
        if (id == R.id.button_drawer_menu) {
            EventBus.getDefault().post(DrawerMenuActivity.DrawerMenuAction.OPEN_MENU);
            return;
        }
        if (id == R.id.button_my_design) {
            EventBus.getDefault().post(HomeActivity.Action.SHOW_MY_DESIGN);
            return;
        }
        if (id == R.id.button_favorite) {
            trackEvent("top", "click", "favorite");
            showFavorites();
            return;
        }
        // Tapping a category always rebuilds the pager, even when that category is already
        // selected.
        Object tag = v.getTag();
        if (tag instanceof TemplateCategory) {
            mode = 1;
            selectedCategory = (TemplateCategory) tag;
            updateCategorySelection(view);
            setupPager();
        }
    }

    /**
     * The showFavorite argument starts the screen in favorites mode; without it the screen starts
     * in category mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getBoolean("showFavorite")) mode = 2;
        if (mode == 0) mode = 1;
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_templates, container, false);
        tabContainer = view.findViewById(R.id.tabs_container);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager_templates);
        // Swiping stays off while the header is visible; setHeaderVisible turns it on only when
        // the header hides.
        viewPager.setSwipeEnabled(false);
        headerVisible = true;
        populateCategoryButtons(inflater, view);
        updateCategorySelection(view);
        setupPager();
        view.findViewById(R.id.button_drawer_menu).setOnClickListener(this);
        view.findViewById(R.id.button_my_design).setOnClickListener(this);
        view.findViewById(R.id.button_favorite).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the pager free what it holds once the view is gone.
        viewPager.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        SharedPreferences state = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean needAppVersionUp = state.getBoolean("needAppVersionUp", false);
        // The version check runs on every resume until the stored needAppVersionUp preference
        // becomes true.
        if (!needAppVersionUp) {
            new AppVersionCheckTask(getActivity(), getChildFragmentManager()).execute();
        }
        long lastChecked = DesignDataLoader.getLastChecked(getActivity());
        // Design data are resynced only when more than 60 000 ms have passed since the last check.
        // For example, 90 000 ms triggers a sync, while 30 000 ms opens the pending URI right
        // away.
        if (System.currentTimeMillis() - lastChecked > 60000L) {
            new ProgressDialogTask<Void, Boolean>(getActivity(), getChildFragmentManager()) {
                @Override
                protected Boolean runInBackground(Void... params) throws IOException {
                    return syncDesignData(params);
                }

                @Override
                protected void onSuccess(Boolean refreshed) {
                    onSynced(refreshed);
                }

                protected Boolean syncDesignData(Void... params) throws IOException {
                    ApiClient apiClient = createApiClient();
                    SyncTimes lastSynced = apiClient.getSyncTimes();
                    DesignDataLoader loader = new DesignDataLoader(getContext(), apiClient);
                    try {
                        // Recommended templates are refreshed only when syncAll reports that the
                        // data changed.
                        boolean refreshed = loader.syncAll(lastSynced);
                        if (refreshed) {
                            loader.refreshRecommendedTemplates();
                        }
                        return refreshed;
                    } catch (JSONException e) {
                        // JSON errors are rethrown as IOException, the only checked exception
                        // runInBackground declares.
                        throw new IOException(e);
                    }
                }

                protected void onSynced(Boolean refreshed) {
                    if (refreshed) {
                        // Glide's in-memory cache is cleared so refreshed designs are not served
                        // from cached images before the pager is rebuilt.
                        com.bumptech.glide.Glide.get(getContext()).clearMemory();
                        setupPager();
                    }
                    // The deep link is opened after the sync in both cases, so it is resolved
                    // against the newest data.
                    openPendingUri();
                }
            }.setMessageId(R.string.label_downloading_design_data).execute();
        } else {
            openPendingUri();
        }
    }

    /**
     * Payload for header visibility messages; changeHeaderFooterVisibility treats only VISIBLE as
     * showing the header.
     */
    public enum HeaderFooterVisibilityChangedAction {
        VISIBLE,
        INVISIBLE,
    }

    /**
     * The flag is updated before the view checks. With no view, the new value still reaches later
     * setupPager calls but no animation or swipe change happens.
     */
    public synchronized void setHeaderVisible(boolean headerVisible) {
        if (this.headerVisible == headerVisible) return;
        this.headerVisible = headerVisible;
        View view = getView();
        if (view == null) return;
        View logoView = view.findViewById(R.id.titlebar);
        if (logoView == null) return;

        Resources resources = getResources();
        float headerHeight = resources.getDimension(R.dimen.templates_header_height);
        resources.getDimension(R.dimen.tab_margin_bottom);
        float footerHeight = resources.getDimension(R.dimen.footer_button_bar_height);

        // end() jumps the running set to its final values and fires its end listener, which clears
        // the field before the new set is assigned.
        if (headerAnimator != null && headerAnimator.isRunning()) {
            headerAnimator.end();
        }

        // Showing plays the tab slide first (300 ms), then the title bar drops in (400 ms). Hiding
        // reverses the order, so the title bar leaves before the tabs.
        if (headerVisible) {
            ObjectAnimator adTabAnimator = ObjectAnimator.ofFloat(tabContainer, "translationY", footerHeight, 0);
            if (tabContainer.getVisibility() == View.VISIBLE) {
                adTabAnimator.setDuration(300);
            } else {
                adTabAnimator.setDuration(300);
            }
            adTabAnimator.setInterpolator(new AccelerateInterpolator(1.5f));

            // The title bar slides from one header height above its place down to rest; the tab
            // container rises back from one footer-bar height below.
            ObjectAnimator animator = ObjectAnimator.ofFloat(logoView, "translationY", -headerHeight, 0);
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
            animator.setDuration(400);

            headerAnimator = new AnimatorSet();
            headerAnimator.playSequentially(adTabAnimator, animator);
            headerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    headerAnimator = null;
                }
            });
            headerAnimator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(logoView, "translationY", 0, -headerHeight);
            animator.setInterpolator(new AccelerateInterpolator(1.5f));
            animator.setDuration(400);

            ObjectAnimator adTabAnimator = ObjectAnimator.ofFloat(tabContainer, "translationY", 0, footerHeight);
            adTabAnimator.setDuration(350);
            // A 50 ms start delay is added after the title bar's 400 ms, so the tabs begin moving
            // 450 ms after the set starts.
            adTabAnimator.setStartDelay(50);
            adTabAnimator.setInterpolator(new DecelerateInterpolator(1.5f));

            headerAnimator = new AnimatorSet();
            headerAnimator.playSequentially(animator, adTabAnimator);
            headerAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    headerAnimator = null;
                }
            });
            headerAnimator.start();
        }

        // Swiping is allowed only while the header is hidden. The adapter flag lets pages created
        // later start with the same header state.
        viewPager.setSwipeEnabled(!headerVisible);
        pagerAdapter.setEnabledFlag(headerVisible);
    }

    /**
     * Stores the URI and opens it now only when the fragment is resumed; otherwise onResume opens
     * it after any sync.
     */
    public void setPendingUri(Uri data) {
        this.pendingUri = data;
        if (isResumed()) {
            openPendingUri();
        }
    }

    /**
     * The mode changes even without a view, so a view created later still builds the favorites
     * pager in onCreateView.
     */
    public void showFavorites() {
        mode = 2;
        View view = getView();
        if (view != null) {
            setHeaderVisible(true);
            updateCategorySelection(view);
            setupPager();
        }
    }

    /**
     * Always has exactly one page, holding a FavoriteTemplatesFragment.
     */
    private static class FavoritePagerAdapter extends BaseTemplatesPagerAdapter {
        public FavoritePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            FavoriteTemplatesFragment fragment = new FavoriteTemplatesFragment();
            // Passes the adapter's current header flag to the new page.
            fragment.setHeaderVisible(enabledFlag);
            return fragment;
        }
    }

    /**
     * One page per subcategory of the category given at construction; a null category gives zero
     * pages.
     */
    private static class CategoryPagerAdapter extends BaseTemplatesPagerAdapter {
        private final List subcategories;

        public CategoryPagerAdapter(FragmentManager fragmentManager, Context context, TemplateCategory category) {
            super(fragmentManager);
            MainDatabaseHelper databaseHelper = MainDatabaseHelper.getInstance(context);
            SQLiteDatabase db = databaseHelper.getReadableDatabase();
            // Subcategories are read once here, so a changed category needs a new adapter, which
            // setupPager creates.
            if (category != null) {
                subcategories = category.listSubcategories(db);
            } else {
                subcategories = new ArrayList();
            }
        }

        @Override
        public int getCount() {
            return subcategories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            TemplateSubcategory category = (TemplateSubcategory) subcategories.get(position);
            return category.getSubcategoryName();
        }

        @Override
        public Fragment getItem(int position) {
            TemplateSubcategory category = (TemplateSubcategory) subcategories.get(position);

            // Each page receives its category and subcategory api ids as arguments, along with the
            // current header flag.
            FavoriteTemplatesFragment2 fragment = new FavoriteTemplatesFragment2();
            Bundle args = new Bundle();
            args.putInt("apiCategoryId", category.getApiCategoryId());
            args.putInt("apiSubcategoryId", category.getApiSubcategoryId());
            fragment.setArguments(args);
            fragment.setHeaderVisible(enabledFlag);
            return fragment;
        }

        /**
         * Linear search returning the first page whose subcategory api id matches, or -1 when none
         * matches.
         */
        public int indexOfSubcategory(int apiSubcategoryId) {
            for (int index = 0; index < subcategories.size(); index++) {
                TemplateSubcategory category = (TemplateSubcategory) subcategories.get(index);
                if (category.getApiSubcategoryId() == apiSubcategoryId) {
                    return index;
                }
            }
            return -1;
        }
    }

    /**
     * Shared by both pager adapters. It holds the header flag handed to new pages and moves the
     * list callback to the primary page.
     */
    private abstract static class BaseTemplatesPagerAdapter extends FragmentStatePagerAdapter {
        private AbstractTemplatesListFragment currentFragment;
        protected boolean enabledFlag = true;
        private AbstractTemplatesListFragment.ItemClickListener listCallback;

        public BaseTemplatesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Moves the list callback over to the newly shown list fragment
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Returns early when the primary page is unchanged, so the callback is not reset each
            // time setPrimaryItem is called for the same page.
            if (currentFragment == object) return;
            if (!(object instanceof AbstractTemplatesListFragment)) return;
            // The previous page loses the callback, so only the visible page can change the
            // header.
            if (currentFragment != null) {
                currentFragment.setItemClickListener(null);
            }
            currentFragment = (AbstractTemplatesListFragment) object;
            currentFragment.setItemClickListener(listCallback);
        }

        public void setEnabledFlag(boolean enabledFlag) {
            this.enabledFlag = enabledFlag;
        }

        public void setListCallback(AbstractTemplatesListFragment.ItemClickListener listCallback) {
            this.listCallback = listCallback;
        }
    }

    /**
     * Reports whether a list item click was handled; positive positions bring a hidden header back
     * into view.
     */
    private class ScrollCallback implements AbstractTemplatesListFragment.ItemClickListener {
        @Override
        public boolean onItemClick(int position) {
            // Negation flips the sign, so this holds for positive positions, and through overflow
            // also for Integer.MIN_VALUE. Position 0 and negative positions return false.
            if (-position < 0) {
                if (!headerVisible) {
                    setHeaderVisible(true);
                }
                return true;
            }
            return false;
        }
    }
}
