/*
 * Checks the home feed that MainActivity loads on start. With the server up, the list holds a
 * create-post row and the news, and the menu from the response is cached in prefs. A tap on a row
 * opens CreatePost or a news detail. With the server stopped, only the connecting row remains and
 * the server error dialog appears.
 */
package com.zentatec.schulplus.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zentatec.schulplus.AppTestBase;
import com.zentatec.schulplus.MainActivity;
import com.zentatec.schulplus.R;
import com.zentatec.schulplus.commonViews.CreatePost;
import com.zentatec.schulplus.commonViews.DetailActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeFeedTest extends AppTestBase {

    @Test
    public void showsThePostRowAndTheNewsAndCachesTheMenu() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three rows means the create-post row and both news items have arrived.
        waitFor(() -> column(main, R.id.title).size() == 3);
        assertEquals(Arrays.asList("Neuen Post erstellen", "Neue Mensa-Zeiten", "Ferienplan"), column(main, R.id.title));
        // The cached menu is the JSON the home call returned, with "school" and "class" lists of
        // id and name entries.
        assertEquals("Klasse 7b", new JSONObject(prefs.getString("menu", "")).getJSONArray("class").getJSONObject(0).getString("name"));
        assertEquals("1.0", backend.received.get("home").get("version"));
    }

    @Test
    public void theConnectingRowStaysAndTheServerErrorShowsWhenTheServerIsDown() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        // Stopping the server before MainActivity starts makes the home call fail, so the feed
        // never replaces its placeholder row.
        backend.stop();
        backend = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDialog(SERVER_ERROR);
        assertEquals(Arrays.asList("Verbinde.."), column(main, R.id.title));
    }

    @Test
    public void thePostRowOpensCreatePostAndANewsRowOpensItsDetails() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> column(main, R.id.title).size() == 3);
        list(main).getChildAt(0).performClick();
        assertEquals(CreatePost.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Row 2 is the second news item. Its html extra must be passed even though its image extra
        // is empty.
        list(main).getChildAt(2).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Ferienplan", detail.getStringExtra("headline"));
        assertTrue(detail.getStringExtra("html").startsWith("<h2>"));
        assertEquals("", detail.getStringExtra("image"));
    }
}
