/*
 * Home screen hosting the template list or the my-design list in content_container, switched by
 * EventBus actions, Back and direct links. Each resume runs a priority chain read from default
 * SharedPreferences: a version-up dialog, else a maintenance dialog, else the first important
 * news, else nothing more if a push payload or direct link is pending, else a help mask until
 * confirmed. Showing any of the first three sets dialogShown, which makes push and direct-link
 * handling decline until the next resume. Only a resume that gets past the first four also
 * registers the news-synced receiver and starts a maintenance check.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

import app.content.NewsDao;
import app.content.DocumentDao;
import app.content.News;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.task.MaintenanceCheckTask;

import app.database.MainDatabaseHelper;

import org.greenrobot.eventbus.EventBus;

import app.util.Logger;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.dialog.NeedAppVersionUpDialog;
import jp.co.sellalix.sevennenga_app.app.dialog.UnderMaintenanceDialog;
import jp.co.sellalix.sevennenga_app.app.fragment.MyDesignFragment;
import jp.co.sellalix.sevennenga_app.app.fragment.TemplatesFragment;
import jp.co.sellalix.sevennenga_app.utils.WindowUtils;
import jp.veltevo.nengacore.widget.AttentionMaskLayer;

public class HomeActivity extends DrawerMenuActivity {

    /**
     * Posted on the EventBus and handled by onEnterAction, which swaps the centre fragment through
     * showFragment.
     */
    public enum Action {
        SHOW_TEMPLATES,
        SHOW_MY_DESIGN,
        ;
    }

    /**
     * Reopens the first important news when the sync broadcast arrives. It is registered only by a
     * resume that passes every early return, and onPause drops it.
     */
    private class NewsSyncedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            openImportantNews();
        }
    }

    private BroadcastReceiver newsReceiver;

    private Handler handler;

    /**
     * Set once the version-up dialog, the maintenance dialog or the important news screen has been
     * shown. Until Home is back in front, push notifications and direct links are left unhandled
     * here.
     */
    private boolean dialogShown = false;

    /**
     * ヘルプ表示用のアニメーションを生成する。
     * @param group ビューグループ
     * @param listener アニメーションリスナー
     * @return アニメーション
     */
    private Animator createHelpAnimator(ViewGroup group, Animator.AnimatorListener listener) {
        Context context = getApplicationContext();

        // All three animators run together after a 300 ms delay: the group scales while the bubble
        // and the arrow fade in. The caller's listener is attached to the bubble animator only, so
        // it follows that animation rather than the whole set.
        Animator[] animators = new Animator[3];
        animators[0] = AnimatorInflater.loadAnimator(context, R.animator.home_attention_scale);
        animators[0].setTarget(group);
        animators[1] = AnimatorInflater.loadAnimator(context, R.animator.home_help_mydesign_bubble_fade_in);
        animators[1].setTarget(group.findViewById(R.id.help_return_category_mydesign_cloud));
        animators[2] = AnimatorInflater.loadAnimator(context, R.animator.home_help_mydesign_arrow_fade_in);
        animators[2].setTarget(group.findViewById(R.id.help_return_category_mydesign_arrow));

        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(animators);
        anim.setStartDelay(300);
        animators[1].addListener(listener);
        return anim;
    }

    /**
     * 指定されたクラスのフラグメントを中央のコンテナに表示する。
     * すでに表示しているフラグメントのクラスが指定された場合は何もしない。
     * @param clazz 必ずフラグメントを継承したクラスであること
     * @return フラグメント
     */
    private Fragment showFragment(Class clazz) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_container);
        // Compares exact classes, so a subclass of the requested class still counts as different
        // and is replaced.
        if (fragment.getClass() == clazz) {
            return fragment;
        }
        try {
            // Needs a public no-argument constructor. If instantiation fails, the error is logged
            // and null is returned without touching the container.
            fragment = (Fragment) clazz.newInstance();
        }
        catch (InstantiationException e) {
            Logger.error("HomeActivity", e.getMessage(), e);
            return null;
        }
        catch (IllegalAccessException e) {
            Logger.error("HomeActivity", e.getMessage(), e);
            return null;
        }
        FragmentTransaction ft = fm.beginTransaction();
        // Moving to templates uses the open animation, and moving to my designs uses the close
        // animation. Any other class is swapped without a custom animation.
        if (fragment instanceof TemplatesFragment) {
            ft.setCustomAnimations(R.anim.selector_open_enter, R.anim.selector_open_exit);
        }
        else if (fragment instanceof MyDesignFragment) {
            ft.setCustomAnimations(R.anim.selector_close_enter, R.anim.selector_close_exit);
        }
        ft.replace(R.id.content_container, fragment);
        ft.commit();
        return fragment;
    }

    private void applyWindowInsets() {
        View content = findViewById(R.id.main_contents);
        WindowUtils.applyInsetsWithMargin(this, content);
    }

    private boolean isTemplatesShown() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_container);

        return fragment != null && (fragment instanceof TemplatesFragment);
    }

    /**
     * 重要なお知らせ詳細画面を開く。
     * @return 開いた場合はtrue、それ以外はfalse。
     */
    protected boolean openImportantNews() {
        SQLiteOpenHelper helper = MainDatabaseHelper.getInstance(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        NewsDao dao = new NewsDao();
        // Only the first entry of listImportant is opened, so with several important items each
        // call shows just one.
        List<News> importantList = dao.listImportant(db);

        if (importantList.size() == 0) {
            return false;
        }

        News news = importantList.get(0);
        Intent intent = new Intent(this, ImportantNewsDetailActivity.class);
        intent.putExtra("newsId", news.getId());
        startActivity(intent);

        // fade_in for the new screen and stay for Home. This matches the stay/fade_out pair the
        // detail screen uses when it closes.
        overridePendingTransition(R.anim.fade_in, R.anim.stay);

        return true;
    }

    @Override
    protected boolean shouldHandlePushNotification() {
        // Declined while dialogShown is set. Once onResume clears the flag, the base class decides
        // again.
        if (dialogShown) {
            return false;
        }

        return super.shouldHandlePushNotification();
    }

    @Override
    protected boolean onUnhandledDirectLink(Uri data) {
        if (dialogShown) {
            return false;
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_container);
        // A link that arrives while My Design is showing first swaps in a new TemplatesFragment,
        // then hands the URI to it through setPendingUri. Any other fragment leaves the link to
        // the base class.
        if ((fragment instanceof TemplatesFragment) || (fragment instanceof MyDesignFragment)) {
            if (fragment instanceof MyDesignFragment) {
                FragmentTransaction ft = fm.beginTransaction();
                fragment = new TemplatesFragment();
                ft.setCustomAnimations(R.anim.templates_enter, R.anim.templates_exit);
                ft.replace(R.id.content_container, fragment);
                ft.commit();
            }
            ((TemplatesFragment)fragment).setPendingUri(data);
            return true;
        }

        return super.onUnhandledDirectLink(data);
    }

    @Override
    protected boolean isPushStatusAccepted(int status) {
        // Every push status is accepted on Home, whatever its value.
        return true;
    }

    @Override
    protected void gotoHome() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.templates_enter, R.anim.templates_exit);
        ft.replace(R.id.content_container, new TemplatesFragment());
        ft.commit();
    }

    @Subscribe
    public void onChangeHeaderFooterVisibility(TemplatesFragment.HeaderFooterVisibilityChangedAction type) {
        switch (type) {
            // Hiding the header and footer fades out the attention mask. Any other value,
            // including the VISIBLE posted by postHeaderVisible, is ignored here.
            case INVISIBLE:
                hideAttentionMask();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        applyWindowInsets();

        handler = new Handler();

        // The drawer menu is always replaced, but the centre fragment is added only when the
        // container is empty. On recreation, the fragment the manager restored is kept.
        showDefaultFragment();
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.content_container) == null) {
            Intent intent = getIntent();
            Fragment fragment = null;
            if (intent != null) {
                // showFavorite wins over showMyDesign when both extras are true. With neither
                // extra, the template list is used.
                if (intent.getBooleanExtra("showFavorite", false)) {
                    // お気に入り画面の表示
                    fragment = new TemplatesFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("showFavorite", true);
                    fragment.setArguments(args);
                }
                else if (intent.getBooleanExtra("showMyDesign", false)) {
                    // マイデザインの表示
                    fragment = new MyDesignFragment();
                }
            }
            if (fragment == null) {
                // フラグメントが決まらなかった場合は、テンプレート一覧とする
                fragment = new TemplatesFragment();
            }
            // ホーム画面のフラグメントを配置する
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_container, fragment);
            ft.commit();
        }

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.content_container);
                // Back on the template list finishes Home. On any other fragment it returns to the
                // template list first, so leaving from My Design takes two presses.
                if (fragment instanceof TemplatesFragment) {
                    // 戻る時の挙動を正常なものとするために、手動でfinish()を呼び出さなければならない。
                    finish();
                }
                else {
                    showFragment(TemplatesFragment.class);
                }
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void hideAttentionMask() {
        View mask = findViewById(R.id.home_attention_mask_layer);
        ((AttentionMaskLayer)mask).fadeOut();
    }

    @Subscribe
    public void onEnterAction(Action action) {
        switch (action) {
            case SHOW_TEMPLATES:
                showFragment(TemplatesFragment.class);
                break;

            case SHOW_MY_DESIGN:
                showFragment(MyDesignFragment.class);
                break;
        }
    }

    @Override
    @Subscribe
    public void onEnterDrawerMenuAction(DrawerMenuAction action) {
        switch (action) {
            case OPEN_MENU:
                openDrawer();
                break;

            case CLOSE_MENU:
                closeDrawer();
                break;

            case GOTO_HOME:
                gotoHome();
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onEnterNeedAppVersionUp(NeedAppVersionUpDialog.NeedAppVersionUpSelection selection) {
        finish();
    }

    @Subscribe
    public void onEnterUnderMaintenanceDialog(UnderMaintenanceDialog.UnderMaintenanceSelection selection) {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);

        if (newsReceiver != null) {
            unregisterReceiver(newsReceiver);
            newsReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume so each resume starts unblocked. The steps below set it
        // again only when they show something.
        dialogShown = false;
        super.onResume();

        EventBus.getDefault().register(this);

        // バッジ更新
        updateBadge();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean needAppVersionUp = pref.getBoolean("needAppVersionUp", false);

        // Version-up is checked first and returns at once. While it shows, the maintenance dialog,
        // important news, receiver and maintenance check are all skipped.
        if (needAppVersionUp) {
            String msg = pref.getString("needAppVersionUpMessage", null);
            NeedAppVersionUpDialog dialog = NeedAppVersionUpDialog.newInstance(msg);
            dialog.show(getSupportFragmentManager(), "NeedAppVersionUpDialog");
            dialogShown = true;

            return;
        }

        // メンテナンスステータスがOFFの場合はダイアログを表示する。
        int serviceStatus = pref.getInt("serviceStatus", 1);
        // A missing status defaults to 1, so only a stored 0 shows the dialog. Its message falls
        // back to the string resource when none is stored.
        if (serviceStatus == 0) {
            UnderMaintenanceDialog dialog = new UnderMaintenanceDialog();

            Bundle args = new Bundle();
            String message = pref.getString("maintenanceMessage", getString(R.string.home_activity_under_maintenance_message));
            args.putString("message", message);
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "UnderMaintenanceDialog");
            dialogShown = true;

            return;
        }

        // Important news is opened only when the template list is in front. If it opens, this
        // resume stops here.
        if (isTemplatesShown() && openImportantNews()) {
            dialogShown = true;

            return;
        }

        String payload = pref.getString("pushNotificationData", null);
        String directLink = pref.getString("directLinkUri", null);
        // Either stored value also skips the help mask, the news receiver and the maintenance
        // check for this resume.
        if (payload != null || directLink != null) {
            // プッシュ通知またはダイレクトリンクから起動された場合は、プッシュ通知／ダイレクトリンクダイアログを
            // 表示したときのために追加の動作は必要ない。
            return;
        }

        // The help mask is offered only while unconfirmed, with the template list shown and a
        // countActive above zero. With a count of 2, for example, the header is posted visible
        // after 100 ms and the mask appears after 500 ms, so the mask comes after the header.
        boolean confirmed = pref.getBoolean("helpHomeMyDesignConfirmed", false);
        FragmentManager fm = getSupportFragmentManager();
        if (!confirmed && (fm.findFragmentById(R.id.content_container) instanceof TemplatesFragment)) {
            SQLiteOpenHelper helper = MainDatabaseHelper.getInstance(this);
            SQLiteDatabase db = helper.getReadableDatabase();
            DocumentDao dao = new DocumentDao();
            int deleted = dao.countActive(db);
            if (deleted > 0) {
                handler.postDelayed(() -> {
                    postHeaderVisible();
                }, 100);

                handler.postDelayed(() -> {
                    showAttentionMask();
                }, 500);
            }
        }

        // A new receiver is made on each resume that reaches here, and onPause unregisters and
        // clears it, so at most one is registered at a time. On API 33 and later it is registered
        // as not exported, so it does not take broadcasts from other apps.
        newsReceiver = new NewsSyncedReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(newsReceiver, new IntentFilter("jp.co.sellalix.sevennenga_app.ACTION_NEWS_SYNCED"), Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(newsReceiver, new IntentFilter("jp.co.sellalix.sevennenga_app.ACTION_NEWS_SYNCED"));
        }

        // Runs on every resume that none of the dialogs, the important news or a pending push or
        // link stopped earlier.
        MaintenanceCheckTask task = new MaintenanceCheckTask(this, getSupportFragmentManager());
        task.execute();
    }

    private void markHelpConfirmed() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        // Once this is stored, the help-mask branch in onResume is skipped on every later resume.
        edit.putBoolean("helpHomeMyDesignConfirmed", true);
        edit.apply();
    }

    private static void postHeaderVisible() {
        // Posts VISIBLE on the default bus. onChangeHeaderFooterVisibility in this class ignores
        // that value.
        EventBus.getDefault().post(TemplatesFragment.HeaderFooterVisibilityChangedAction.VISIBLE);
    }

    private void setupAttentionMask() {
        AttentionMaskLayer mask = findViewById(R.id.home_attention_mask_layer);

        // Touches on the highlighted view are not passed through. Dismissing the mask records the
        // help as confirmed, so it is not offered again.
        mask.setTransmitHighlightViewTouch(false);
        mask.setOnDismissAttentionMaskLayerListener(() -> {
            markHelpConfirmed();
        });

        // The mask supplies the view group and listener, and createHelpAnimator builds the set it
        // plays.
        mask.showWithAnimation((group, listener) -> {
            return createHelpAnimator(group, listener);
        });
    }

    /**
     * マイデザインのヘルプ用アテンションマスクをホーム画面に表示する。
     */
    private void showAttentionMask() {
        setupAttentionMask();
    }
}
