/*
 * Abstract base for screens with a side drawer. It looks up drawer_layout and drawer_container by
 * id to open, close and query the drawer, and places a DrawerMenuFragment in the drawer container.
 * Back closes an open drawer before it finishes the screen, and a badge shows the count of
 * unconfirmed news. Subclasses implement onEnterDrawerMenuAction to handle DrawerMenuAction
 * values. The helpers only act once the subclass's layout holds these ids.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

import app.content.NewsDao;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.Subscribe;

import menu.DrawerMenuFragment;

import app.database.MainDatabaseHelper;

import jp.co.sellalix.sevennenga_app.R;

public abstract class DrawerMenuActivity extends BaseActivity {

    /**
     * Values that subclasses switch over in onEnterDrawerMenuAction. The screens here map them to
     * openDrawer, closeDrawer and gotoHome.
     */
    public enum DrawerMenuAction {
        OPEN_MENU,
        CLOSE_MENU,
        GOTO_HOME,
        ;
    }

    protected void closeDrawer() {
        DrawerLayout layout = findViewById(R.id.drawer_layout);
        View side = findViewById(R.id.drawer_container);
        // Open, close and isDrawerOpen all tolerate a layout without these ids: the action is
        // skipped, and isDrawerOpen reports false.
        if (layout != null && side != null) {
            layout.closeDrawer(side);
        }
    }

    protected void gotoHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP closes the screens stacked above an existing HomeActivity in the task instead
        // of leaving them under the new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.selector_open_enter, R.anim.selector_open_exit);
    }

    /**
     * ドロアーメニューフラグメントを表示する。
     */
    protected void showDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DrawerMenuFragment fragment = new DrawerMenuFragment();
        // replace discards any fragment already in the container, so a repeat call swaps in a
        // fresh menu rather than adding a second one.
        ft.replace(R.id.drawer_container, fragment);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back first closes an open drawer. Only a Back press with the drawer already
                // closed finishes the screen.
                if (isDrawerOpen()) {
                    closeDrawer();
                }
                else {
                    finish();
                }
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    protected boolean isDrawerOpen() {
        DrawerLayout layout = findViewById(R.id.drawer_layout);
        View side = findViewById(R.id.drawer_container);
        if (layout != null && side != null) {
            return layout.isDrawerOpen(side);
        }
        return false;
    }

    @Subscribe
    public abstract void onEnterDrawerMenuAction(DrawerMenuAction action);

    protected void openDrawer() {
        DrawerLayout layout = findViewById(R.id.drawer_layout);
        View side = findViewById(R.id.drawer_container);
        if (layout != null && side != null) {
            layout.openDrawer(side);
        }
    }

    protected void updateBadge() {
        TextView badge = findViewById(R.id.badge);
        if (badge != null) {
            SQLiteOpenHelper helper = MainDatabaseHelper.getInstance(this);
            SQLiteDatabase db = helper.getReadableDatabase();
            NewsDao newsDao = new NewsDao();
            int count = newsDao.countUnconfirmed(db);
            // A count of zero hides the badge as GONE, so it takes no space. A count of 3, for
            // example, shows "3".
            if (count > 0) {
                badge.setText(Integer.toString(count));
                badge.setVisibility(View.VISIBLE);
            }
            else {
                badge.setVisibility(View.GONE);
            }
        }
    }
}
