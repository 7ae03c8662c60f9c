/*
 * Inflates the drawer layout, sends every item's click to one handler, and turns each click into
 * EventBus posts or an activity start. The fragment keeps no state of its own; the id list ties
 * the layout to the click branches, so a new item needs an entry in both to respond.
 */
package menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import jp.co.sellalix.sevennenga_app.R;
import jp.co.sellalix.sevennenga_app.app.activity.CompanyActivity;
import jp.co.sellalix.sevennenga_app.app.activity.ContactActivity;
import jp.co.sellalix.sevennenga_app.app.activity.DrawerMenuActivity.DrawerMenuAction;
import jp.co.sellalix.sevennenga_app.app.activity.GuideActivity;
import jp.co.sellalix.sevennenga_app.app.activity.NewsListActivity;
import jp.co.sellalix.sevennenga_app.app.activity.PrivacyActivity;
import jp.co.sellalix.sevennenga_app.app.activity.TermsActivity;

/**
 * The side drawer's menu: home, news (with the unread badge, which DrawerMenuActivity.updateBadge
 * fills), guide, company, contact, terms and privacy. Home posts GOTO_HOME; every other item opens
 * its screen, unless it is already in front; each choice posts CLOSE_MENU.
 */
public class DrawerMenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Each id here must exist in fragment_drawer_menu, because onCreateView calls
     * setOnClickListener on the result of findViewById without a null check.
     */
    private static final int[] ITEMS = {R.id.menu_home, R.id.menu_news, R.id.menu_guide, R.id.menu_company,
            R.id.menu_contact, R.id.menu_terms, R.id.menu_privacy};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer_menu, container, false);
        for (int id : ITEMS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // CLOSE_MENU goes out first, on every click, including one for home or for the screen that
        // is already shown.
        EventBus.getDefault().post(DrawerMenuAction.CLOSE_MENU);
        int id = v.getId();
        if (id == R.id.menu_home) {
            EventBus.getDefault().post(DrawerMenuAction.GOTO_HOME);
        } else if (id == R.id.menu_news) {
            open(NewsListActivity.class);
        } else if (id == R.id.menu_guide) {
            open(GuideActivity.class);
        } else if (id == R.id.menu_company) {
            open(CompanyActivity.class);
        } else if (id == R.id.menu_contact) {
            open(ContactActivity.class);
        } else if (id == R.id.menu_terms) {
            open(TermsActivity.class);
        } else if (id == R.id.menu_privacy) {
            open(PrivacyActivity.class);
        }
    }

    private void open(Class<? extends Activity> screen) {
        Activity activity = getActivity();
        // The exact class comparison skips starting a second copy of the screen in front, e.g.
        // tapping news while NewsListActivity hosts the drawer; a fragment with no activity
        // attached starts nothing.
        if (activity == null || activity.getClass() == screen) {
            return;
        }
        activity.startActivity(new Intent(activity, screen));
    }
}
