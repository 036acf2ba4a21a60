/*
 * Shows NotificationFragment in MainActivity for a logged-in user and checks the rows built from
 * the server's notifications call: titles, read state and the request's version field. A tap must
 * start DetailActivity with that notification's headline and text. A notification whose created_at
 * cannot be parsed must still be listed, with an empty date column.
 */
package com.zentatec.schulplus.general.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zentatec.schulplus.AppTestBase;
import com.zentatec.schulplus.MainActivity;
import com.zentatec.schulplus.R;
import com.zentatec.schulplus.commonViews.DetailActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationFragmentTest extends AppTestBase {

    private MainActivity showNotifications() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Replacing the frame container puts the fragment in directly, bypassing MainActivity's
        // navigation. Waiting for both titles makes sure the list has loaded before any assert.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new NotificationFragment()).commit();
        waitFor(() -> column(main, R.id.title).equals(Arrays.asList("Sekretariat", "Herr Krüger")));
        return main;
    }

    @Test
    public void listsTheNotificationsAndATapShowsOneInDetail() throws Exception {
        MainActivity main = showNotifications();
        assertEquals(Arrays.asList("neu", "gelesen"), column(main, R.id.subheading));
        assertEquals("1.0", backend.received.get("notifications").get("version"));
        list(main).getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Sekretariat", detail.getStringExtra("headline"));
        assertEquals("Der Elternsprechtag ist am 15. Januar.", detail.getStringExtra("text"));
    }

    @Test
    public void aNotificationWithABadDateIsStillListed() throws Exception {
        // The server returns the user's notifications array as it stands, so this edit, made
        // before the screen opens, changes the next response.
        backend.data.getJSONArray("users").getJSONObject(0).getJSONArray("notifications").getJSONObject(0)
                .put("created_at", "gestern");
        MainActivity main = showNotifications();
        assertEquals("", column(main, R.id.bereich).get(0));
    }
}
