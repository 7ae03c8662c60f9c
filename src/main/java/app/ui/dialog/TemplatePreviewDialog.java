/*
 * The dialog and its paper-type picker talk through EventBus. choosePaperType posts
 * SelectPaperTypeEvent, and the subscriber, registered only between onResume and onPause, passes
 * the type to loadTemplate. The current pager position drives everything else: updateFavoriteState
 * reads that page's record for the title and favourite badge, and toggleFavorite writes both the
 * record and the database. A scroll-state listener shows or hides group badges on the other pages.
 * Favourite writes set a flag that the pause handler checks before starting the sync service.
 */
package app.ui.dialog;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import app.content.FavoriteTemplateDao;
import app.content.TemplatePaperType;
import app.content.TemplateRecord;
import app.content.TemplateSubcategory;
import app.content.TemplateSubcategoryDao;
import app.database.MainDatabaseHelper;
import app.event.PageSelectedEvent;
import app.event.SelectPaperTypeEvent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Set;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.design.AboutPaperTypeActivity;
import jp.co.sellalix.sevennenga_app.app.fragment.AbstractTemplatesListFragment;
import jp.co.sellalix.sevennenga_app.service.FavoriteTemplateSyncService;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.orm.TemplateDao;
import jp.veltevo.nengacore.widget.PostcardImageView;

/**
 * Full-screen pager of template previews in one of three modes taken from the arguments: 1
 * category, 2 favourites, 3 search. Tapping the current page, or the select button, chooses one of
 * the template's paper types and opens the template for it in the editor. Favourite toggles are written at once and synced on pause.
 */
public class TemplatePreviewDialog extends TemplateDetailDialog implements View.OnClickListener {

    private ViewPager pager;
    private TemplatePagerAdapter adapter;
    private TextView titleView;
    private View favoriteButton;
    private View favoriteBadge;
    /**
     * Becomes true on the first favourite toggle and is not reset afterwards, so every later pause
     * also starts the sync service.
     */
    private boolean changed = false;
    /**
     * The most recent badge animation, kept so it can be cancelled before another starts or before
     * the state is redrawn.
     */
    private ObjectAnimator badgeAnimator = null;


    private void cancelBadgeAnimation() {
        if (badgeAnimator != null && badgeAnimator.isRunning()) {
            badgeAnimator.cancel();
        }
    }

    /**
     * A page counts as not current when its position tag differs from the current item or is
     * missing. Animated hiding keeps the badge VISIBLE but transparent through fillAfter, while
     * immediate hiding sets it GONE.
     */
    private void hideOtherPages(boolean animated) {
        int childCount = pager.getChildCount();
        int currentPage = pager.getCurrentItem();
        // One Animation instance is shared by every badge faded out in this pass.
        Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(200L);
        fadeOut.setFillAfter(true);


        for (int i = 0; i < childCount; i++) {
            View pageView = pager.getChildAt(i);
            if (pageView != null) {
                Integer position = (Integer) pageView.getTag(R.id.tag_position);
                if (position == null || currentPage != position) {
                    View badgeView = (View) pageView.getTag(R.id.tag_badge_view);
                    if (badgeView != null) {
                        if (animated) {
                            badgeView.startAnimation(fadeOut);
                        } else {
                            badgeView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    private void applyStatusBarInset(View view) {
        View statusBarFiller = view.findViewById(R.id.status_bar_filler);
        WindowUtils.applyStatusBarInset(requireActivity(), statusBarFiller);
    }

    /**
     * Undoes hideOtherPages for the pages that are not current: each badge is set VISIBLE with a
     * 200 ms fade-in, which clears both the GONE state and a filled-after fade-out.
     */
    private void showOtherPages() {
        int childCount = pager.getChildCount();
        int currentPage = pager.getCurrentItem();
        Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(200L);

        for (int i = 0; i < childCount; i++) {
            View pageView = pager.getChildAt(i);
            if (pageView != null) {
                Integer position = (Integer) pageView.getTag(R.id.tag_position);
                if (position == null || currentPage != position) {
                    View badgeView = (View) pageView.getTag(R.id.tag_badge_view);
                    if (badgeView != null) {
                        badgeView.setVisibility(View.VISIBLE);
                        badgeView.startAnimation(fadeIn);
                    }
                }
            }
        }
    }

    /**
     * Pops the favourite badge from 70% to full scale after a 100 ms delay, over 400 ms,
     * overshooting strongly before it settles.
     */
    private void animateFavoriteBadge() {
        if (badgeAnimator != null && badgeAnimator.isRunning()) {
            badgeAnimator.cancel();
        }

        badgeAnimator = ObjectAnimator.ofPropertyValuesHolder(favoriteBadge,
                PropertyValuesHolder.ofFloat("scaleX", 0.7F, 1.0F),
                PropertyValuesHolder.ofFloat("scaleY", 0.7F, 1.0F));
        badgeAnimator.setStartDelay(100L);
        badgeAnimator.setDuration(400L);
        badgeAnimator.setInterpolator(new OvershootInterpolator(9.0F));
        // On end or cancel, visibility follows the button's selected state, so cancelling after an
        // unfavourite leaves the badge INVISIBLE.
        badgeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                favoriteBadge.setVisibility(favoriteButton.isSelected() ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                favoriteBadge.setVisibility(favoriteButton.isSelected() ? View.VISIBLE : View.INVISIBLE);
            }
        });
        favoriteBadge.setScaleX(0.7F);
        favoriteBadge.setScaleY(0.7F);
        ViewGroup.LayoutParams params = favoriteBadge.getLayoutParams();
        // The pivot sits at half the width and 40% of the height taken from the layout params. For
        // example, 48 x 40 px gives a pivot of (24, 16).
        favoriteBadge.setPivotX((float) params.width * 0.5F);
        favoriteBadge.setPivotY((float) params.height * 0.4F);
        // Made visible before the start so the scaled-down badge is seen; the end or cancel
        // listener then settles its visibility.
        favoriteBadge.setVisibility(View.VISIBLE);
        badgeAnimator.start();
    }

    /**
     * Expects the current page to have a record. The DAO's toggle returns the new state, which is
     * mirrored into the record's "favorite" key so later page selections show it.
     */
    private void toggleFavorite(View button) {
        SQLiteDatabase db = MainDatabaseHelper.getInstance(this.getActivity()).getWritableDatabase();
        FavoriteTemplateDao favoriteDao = new FavoriteTemplateDao();
        TemplateRecord template = adapter.getTemplate(pager.getCurrentItem());
        boolean isFavorite = favoriteDao.toggleFavorite(db, template.getId());
        if (isFavorite) {
            template.put("favorite", Boolean.TRUE);
            animateFavoriteBadge();
        } else {
            template.remove("favorite");
            // Cancelling runs the cancel listener while the button is still selected, which makes
            // the badge visible, so the INVISIBLE on the next line must come after it.
            cancelBadgeAnimation();
            favoriteBadge.setVisibility(View.INVISIBLE);
        }

        button.setSelected(isFavorite);
        changed = true;
        // The templates-list change event is posted only in favourites mode.
        if (adapter instanceof FavoriteTemplateAdapter) {
            EventBus.getDefault().post(AbstractTemplatesListFragment.TemplateDataSetChangedAction.CHANGED);
        }
    }

    /**
     * Returns early when the current position has no record. Any value under "favorite" counts as
     * a favourite. Cancelling the running animation first keeps its listener from overriding the
     * visibility set here.
     */
    private void updateFavoriteState() {
        TemplateRecord template = adapter.getTemplate(pager.getCurrentItem());
        if (template == null) {
            return;
        }

        titleView.setText(template.getRemarks());
        cancelBadgeAnimation();
        Object favoriteValue = template.get("favorite");
        boolean isFavorite = favoriteValue != null;
        favoriteBadge.setVisibility(isFavorite ? View.VISIBLE : View.INVISIBLE);
        favoriteButton.setSelected(isFavorite);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            this.dismiss();
        } else if (id == R.id.btn_select) {
            this.choosePaperType();
        } else if (id == R.id.btn_favorite) {
            this.toggleFavorite(view);
        } else {
            // Page image views carry their position as an Integer tag. Tapping the current page
            // picks a paper type, and tapping a visible neighbour scrolls to it with animation.
            Object tag = view.getTag();
            if (view instanceof PostcardImageView && tag instanceof Integer) {
                int position = (Integer) tag;
                if (position == pager.getCurrentItem()) {
                    this.choosePaperType();
                } else {
                    pager.setCurrentItem(position, true);
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_template_preview, container, false);
        TextView titleText = view.findViewById(R.id.text_header_title);
        Bundle dialogArgs = this.requireArguments();
        int mode = dialogArgs.getInt("mode");
        int categoryId;
        if (mode == 1) {
            // categoryId defaults to 0 and subcategoryId to -1. With -1 the subcategory is looked
            // up by category alone, and -1 is passed on to the adapter as it is.
            categoryId = dialogArgs.getInt("apiCategoryId", 0);
            int subcategoryId = dialogArgs.getInt("apiSubcategoryId", -1);
            SQLiteDatabase db = MainDatabaseHelper.getInstance(this.getActivity()).getReadableDatabase();
            TemplateSubcategoryDao subcategoryDao = new TemplateSubcategoryDao();
            TemplateSubcategory subcategory;
            if (subcategoryId == -1) {
                subcategory = subcategoryDao.findByCategory(db, categoryId);
            } else {
                subcategory = subcategoryDao.findBySubcategory(db, categoryId, subcategoryId);
            }

            // Without a matching subcategory, the header title keeps whatever text the layout
            // gives it.
            if (subcategory != null) {
                titleText.setText(subcategory.getSubcategoryName());
            }

            adapter = new CategoryTemplateAdapter(this.getActivity(), this, categoryId, subcategoryId);
        } else if (mode == 2) {
            titleText.setText(R.string.favorite_templates_title);
            adapter = new FavoriteTemplateAdapter(this.getActivity(), this);
        } else {
            if (mode != 3) {
                // Any mode other than 1, 2 or 3 is rejected here.
                throw new IllegalArgumentException("ARG_MODE is invalid");
            }


            titleText.setText(R.string.search_result_title);
            // A missing "searchQuery" argument yields null, which reaches the adapter unchanged.
            TemplateDao.SearchQuery searchQuery = (TemplateDao.SearchQuery) dialogArgs.getSerializable("searchQuery");
            adapter = new SearchTemplateAdapter(this.getActivity(), this, searchQuery);
        }

        titleView = view.findViewById(R.id.text_title);
        favoriteButton = view.findViewById(R.id.btn_favorite);
        favoriteBadge = view.findViewById(R.id.favorite_badge);
        pager = view.findViewById(R.id.pager);
        pager.setPageMargin((int) this.getResources().getDimension(R.dimen.pager_page_margin));
        // Keeps two pages on each side alive, so neighbouring pages and their badges exist for the
        // scroll-state handlers.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging shows the neighbours' badges, settling fades them out and idle hides
                // them at once.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    TemplatePreviewDialog.this.showOtherPages();
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    TemplatePreviewDialog.this.hideOtherPages(true);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    TemplatePreviewDialog.this.hideOtherPages(false);
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes the title and favourite state for the new page and announces the
                // position on the EventBus.
                TemplatePreviewDialog.this.updateFavoriteState();
                EventBus.getDefault().post(new PageSelectedEvent(position));
            }
        });
        // -1 means no initial template. An ID not found in the list also leaves the pager on its
        // first page.
        long templateId = dialogArgs.getLong("templateId", -1L);
        int position;
        if (templateId != -1L) {
            position = adapter.indexOfTemplateId(templateId);
            if (position != -1) {
                pager.setCurrentItem(position);
            }
        }

        favoriteButton.setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        view.findViewById(R.id.btn_select).setOnClickListener(this);
        // Called directly so the initial page shows its title and favourite state without waiting
        // for a page selection.
        this.updateFavoriteState();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the page listener so no callbacks reach the destroyed views.
        pager.clearOnPageChangeListeners();
    }

    @Subscribe
    public void onEnterDialogSelectPaperType(SelectPaperTypeEvent event) {
        this.loadTemplate(event.paperType);
    }

    /**
     * Posts the paper type to load: the template's only one at once, else the one picked from
     * the list. A template without paper types posts 0, which the load reports as an error.
     */
    private void choosePaperType() {
        // Works on the current page's record; a page without one does nothing.
        TemplateRecord template = getTemplateItem();
        if (template == null) {
            return;
        }
        SQLiteDatabase db = MainDatabaseHelper.getInstance(this.getActivity()).getReadableDatabase();
        final List papers = template.getPaperTypes(db);
        if (papers.size() < 2) {
            int paperType = papers.isEmpty() ? 0 : ((TemplatePaperType) papers.get(0)).getPaperType();
            EventBus.getDefault().post(new SelectPaperTypeEvent(paperType));
            return;
        }
        String[] labels = new String[papers.size()];
        for (int i = 0; i < labels.length; i++) {
            TemplatePaperType paper = (TemplatePaperType) papers.get(i);
            // Each label formats the paper type and its price. The label order matches papers, so
            // a picked row maps straight back to its entry.
            labels[i] = getString(R.string.paper_type_label, paper.getPaperType(), paper.getPrice());
        }
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.select_paper_type)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TemplatePaperType paper = (TemplatePaperType) papers.get(which);
                        EventBus.getDefault().post(new SelectPaperTypeEvent(paper.getPaperType()));
                    }
                })
                .setNeutralButton(R.string.about_paper_type, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the paper-type explanation with a slide-up enter animation while
                        // the current screen holds still.
                        startActivity(new Intent(requireActivity(), AboutPaperTypeActivity.class));
                        requireActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold);
                    }
                })
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so paper-type events arrive only
        // while the dialog is in the foreground.
        EventBus.getDefault().unregister(this);
        if (changed) {
            this.requireActivity().startService(new Intent(this.getActivity(), FavoriteTemplateSyncService.class));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                // Runs 10 ms after resuming, hiding the badges of the pages that are not current
                // without animation.
                TemplatePreviewDialog.this.hideOtherPages(false);
            }
        }, 10L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sizes the status-bar filler view from the activity's status-bar inset.
        this.applyStatusBarInset(view);
    }

    @Override
    protected TemplateRecord getTemplateItem() {
        // Returns null when the pager's current position has no record, as with an empty list.
        return adapter.getTemplate(pager.getCurrentItem());
    }

    /**
     * Category pages: the records for the category and subcategory, each marked with favourite and
     * group-template flags.
     */
    private static class CategoryTemplateAdapter extends TemplatePagerAdapter {
        private final int categoryId;
        private final int subcategoryId;

        public CategoryTemplateAdapter(Context context, View.OnClickListener clickListener, int categoryId, int subcategoryId) {
            super(context, clickListener);
            this.categoryId = categoryId;
            this.subcategoryId = subcategoryId;
        }

        @Override
        protected void loadItems() {
            SQLiteDatabase db = MainDatabaseHelper.getInstance(this.context).getReadableDatabase();
            TemplateDao templateDao = new TemplateDao();
            this.items = templateDao.findByCategory(db, this.categoryId, this.subcategoryId, true);
            Set favoriteIds = this.getFavoriteTemplateIds(db);
            int size = this.items.size();

            for (int i = 0; i < size; ++i) {
                TemplateRecord item = (TemplateRecord) this.items.get(i);
                // The isEmpty check only skips the lookup when there are no favourites at all.
                if (!favoriteIds.isEmpty() && favoriteIds.contains(item.getId())) {
                    item.put("favorite", Boolean.TRUE);
                }

                // The group-template flag drives the badge shown in instantiateItem.
                if (item.getGroupTemplates(db, true).size() > 0) {
                    item.put("hasGroupTemplate", Boolean.TRUE);
                }
            }

            // Tells the pager the data changed once the items are filled.
            this.notifyDataSetChanged();
        }
    }

    /**
     * Every record from findFavorites is marked favourite directly, without consulting the
     * favourite ID set.
     */
    private static class FavoriteTemplateAdapter extends TemplatePagerAdapter {
        public FavoriteTemplateAdapter(Context context, View.OnClickListener clickListener) {
            super(context, clickListener);
        }

        @Override
        protected void loadItems() {
            SQLiteDatabase db = MainDatabaseHelper.getInstance(this.context).getReadableDatabase();
            TemplateDao templateDao = new TemplateDao();
            this.items = templateDao.findFavorites(db);

            for (int i = 0; i < this.items.size(); ++i) {
                TemplateRecord item = (TemplateRecord) this.items.get(i);
                item.put("favorite", Boolean.TRUE);
                if (item.getGroupTemplates(db, true).size() > 0) {
                    item.put("hasGroupTemplate", Boolean.TRUE);
                }
            }

            this.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same marking as the category adapter, applied to the results of the search query.
     */
    private static class SearchTemplateAdapter extends TemplatePagerAdapter {
        private final TemplateDao.SearchQuery searchQuery;

        public SearchTemplateAdapter(Context context, View.OnClickListener clickListener, TemplateDao.SearchQuery searchQuery) {
            super(context, clickListener);
            this.searchQuery = searchQuery;
        }

        @Override
        protected void loadItems() {
            SQLiteDatabase db = MainDatabaseHelper.getInstance(this.context).getReadableDatabase();
            TemplateDao templateDao = new TemplateDao();
            this.items = templateDao.search(db, this.searchQuery);
            Set favoriteIds = this.getFavoriteTemplateIds(db);
            int size = this.items.size();

            for (int i = 0; i < size; ++i) {
                TemplateRecord item = (TemplateRecord) this.items.get(i);
                if (!favoriteIds.isEmpty() && favoriteIds.contains(item.getId())) {
                    item.put("favorite", Boolean.TRUE);
                }

                if (item.getGroupTemplates(db, true).size() > 0) {
                    item.put("hasGroupTemplate", Boolean.TRUE);
                }
            }

            this.notifyDataSetChanged();
        }
    }
}
