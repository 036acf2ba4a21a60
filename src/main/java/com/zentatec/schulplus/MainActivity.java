/*
 * Decides at launch between the login screen and the main screen, then swaps a single fragment in
 * frame_container as menu items are chosen. onPrepareOptionsMenu rebuilds the menu from the JSON
 * cached under "menu". It fills newsMenu in step, so that an item id minus MENU_NEWS is that
 * entry's index. onOptionsItemSelected depends on this pairing, which holds only for items from
 * the most recent build. Taps on notifications come back through onListFragmentInteraction and
 * open DetailActivity, with the sender as headline and the message as text.
 */
package com.zentatec.schulplus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.zentatec.schulplus.commonViews.DetailActivity;
import com.zentatec.schulplus.general.LoginActivity;
import com.zentatec.schulplus.general.SettingsActivity;
import com.zentatec.schulplus.general.notification.Notification;
import com.zentatec.schulplus.general.notification.NotificationFragment;
import com.zentatec.schulplus.module.home.HomeFragment;
import com.zentatec.schulplus.module.news.NewsFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Sends a user who is not logged in to the login screen; else shows the home feed in
 * frame_container. Its menu opens the home feed, the schools and classes of the cached "menu",
 * the notifications and the settings.
 */
public class MainActivity extends AppCompatActivity implements NotificationFragment.OnListFragmentInteractionListener {

    /**
     * Fixed ids stay below MENU_NEWS, so they can never clash with the ids given to school or
     * class entries.
     */
    private static final int MENU_HOME = 0;
    private static final int MENU_NOTIFICATIONS = 1;
    private static final int MENU_SETTINGS = 2;
    /**
     * Item ids from here on are indexes into newsMenu plus this offset.
     */
    private static final int MENU_NEWS = 100;
    /**
     * Keys read from the cached menu in this order, so every school entry comes before every class
     * entry.
     */
    private static final String[] MODI = {"school", "class"};

    /**
     * Pairs of id and modus for NewsFragment.newInstance, in menu order.
     */
    private final ArrayList<String[]> newsMenu = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = getSharedPreferences("zentatec", Context.MODE_PRIVATE);
        // Without a stored login the activity hands over and finishes before setContentView, so no
        // layout or fragment is ever created.
        if (!sharedPref.getBoolean("logged_in", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_beitrag_viewer);
        // On recreation the fragment manager restores the fragment that was showing; adding the
        // home feed again would replace whatever the user had opened.
        if (savedInstanceState == null) {
            setFragment(HomeFragment.newInstance(1));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on every opening, as HomeFragment refreshes the cached menu with each load.
        menu.clear();
        newsMenu.clear();
        menu.add(Menu.NONE, MENU_HOME, Menu.NONE, "Home");
        try {
            // A missing "menu" key parses as an empty object, which leaves only Home,
            // notifications and settings. Example:
            // {"school":[{"id":"1","name":"A"}],"class":[{"id":"10","name":"B"}]} gives ids 100
            // and 101, with newsMenu holding ["1","school"] and ["10","class"].
            JSONObject cached = new JSONObject(getSharedPreferences("zentatec", Context.MODE_PRIVATE).getString("menu", "{}"));
            for (String modus : MODI) {
                JSONArray entries = cached.optJSONArray(modus);
                // optJSONArray gives null for an absent key, and the loop condition turns that
                // into zero entries.
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    menu.add(Menu.NONE, MENU_NEWS + newsMenu.size(), Menu.NONE, entry.getString("name"));
                    newsMenu.add(new String[]{entry.getString("id"), modus});
                }
            }
        } catch (JSONException e) {
            // An entry without name or id stops the parsing; items added before it stay, and the
            // notification and settings items are still appended below.
            e.printStackTrace();
        }
        menu.add(Menu.NONE, MENU_NOTIFICATIONS, Menu.NONE, "Benachrichtigungen");
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Einstellungen");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == MENU_HOME) {
            setFragment(HomeFragment.newInstance(1));
        } else if (id == MENU_NOTIFICATIONS) {
            setTitle("Benachrichtigungen");
            setFragment(new NotificationFragment());
        } else if (id == MENU_SETTINGS) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id >= MENU_NEWS && id - MENU_NEWS < newsMenu.size()) {
            String[] news = newsMenu.get(id - MENU_NEWS);
            // The school or class name shown on the item becomes the screen title.
            setTitle(item.getTitle());
            setFragment(NewsFragment.newInstance(news[0], news[1]));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onListFragmentInteraction(Notification item) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("headline", item.sender);
        intent.putExtra("text", item.message);
        startActivity(intent);
    }

    /**
     * replace removes whatever frame_container held, so only one screen shows at a time; commit is
     * asynchronous, so the swap happens on a later pass of the main loop.
     */
    private void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }
}
