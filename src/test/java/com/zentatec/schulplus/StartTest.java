/*
 * Drives start-up from the launcher. Without a session, MainActivity must pass control to
 * LoginActivity. A correct login must store the session, record the push key at the Backend and
 * open MainActivity. A refused or incomplete login must write none of the session keys. The menu
 * test logs in directly and waits until the menu is cached. It then selects each item and checks
 * the Backend's request log for the school or class that was loaded.
 */
package com.zentatec.schulplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zentatec.schulplus.general.LoginActivity;
import com.zentatec.schulplus.general.SettingsActivity;
import com.zentatec.schulplus.general.notification.NotificationFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class StartTest extends AppTestBase {

    private LoginActivity loginScreen() {
        // Fresh preferences have no logged_in, so MainActivity redirects; the captured intent then
        // builds the login screen as the system would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void loginStoresTheSessionRegistersThePushKeyAndOpensTheHomeFeed() throws Exception {
        LoginActivity login = loginScreen();
        submit(login, ANNA, ANNA_PASSWORD);
        // The session is committed before sendRegistrationToServer is called, so waiting for push,
        // which registration sets, also covers token and user.
        waitFor(() -> prefs.getBoolean("push", false));
        assertEquals("Anna", new JSONObject(prefs.getString("user", "")).getString("vorname"));
        assertFalse(prefs.getString("token", "").isEmpty());
        // The push key stored for the first Backend user must equal the device's Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                backend.data.getJSONArray("users").getJSONObject(0).getString("push_key"));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedOrIncompleteLoginShowsADialogAndStoresNothing() {
        LoginActivity login = loginScreen();
        // An empty password is refused before any request, so the dialog is already showing
        // without a wait.
        submit(login, ANNA, "");
        assertEquals("Bitte E-Mail und Passwort eingeben.", dialogMessage());
        // A wrong password gets a reply with a status other than 1, which shows the credentials
        // dialog.
        submit(login, ANNA, "falsch");
        waitForDialog("E-Mail oder Passwort ist falsch.");
        // Neither refusal may write any of the three session keys.
        assertFalse(prefs.contains("token") || prefs.contains("user") || prefs.contains("logged_in"));
    }

    @Test
    public void theMenuOpensEachSchoolAndClassTheNotificationsAndTheSettings() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu key is written while the home feed loads; onPrepareOptionsMenu reads it from
        // there.
        waitFor(() -> prefs.contains("menu"));
        RoboMenu menu = new RoboMenu(main);
        // Called directly on a RoboMenu to build the items a user would see.
        main.onPrepareOptionsMenu(menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // Order: Home, school entries, class entries, then the two fixed items.
        assertEquals("[Home, Gesamtschule am Park, Klasse 7b, Benachrichtigungen, Einstellungen]", titles.toString());

        // Items 1 and 2 carry ids 100 and 101, so selecting them must request school 1 and class
        // 10.
        main.onOptionsItemSelected(menu.getItem(1));
        waitFor(() -> backend.requests.contains("schule/1"));
        main.onOptionsItemSelected(menu.getItem(2));
        waitFor(() -> backend.requests.contains("klasse/10"));
        main.onOptionsItemSelected(menu.getItem(3));
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof NotificationFragment);
        main.onOptionsItemSelected(menu.getItem(4));
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().equals(SettingsActivity.class.getName()));
    }
}
