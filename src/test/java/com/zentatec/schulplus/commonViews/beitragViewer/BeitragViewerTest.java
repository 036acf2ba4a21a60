package com.zentatec.schulplus.commonViews.beitragViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zentatec.schulplus.AppTestBase;
import com.zentatec.schulplus.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BeitragViewerTest extends AppTestBase {

    private BeitragViewer open() {
        String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeitragViewer.class)
                .putExtra("headline", "Wandertag").putExtra("text", "Treffpunkt ist um 8 Uhr am Bahnhof.")
                .putExtra("author", "Jonas Krüger").putExtra("bereich", "2026-12-05 16:20:00").putExtra("image", "")
                .putExtra("comment", "[{\"id\":4,\"text\":\"Wir sind dabei!\",\"user\":{\"id\":1,\"vorname\":\"Anna\",\"nachname\":\"Berger\"}}]")
                .putExtra("can_post", true).putExtra("postUrl", base + "klasse/10/post/1/comment/add");
        BeitragViewer viewer = Robolectric.buildActivity(BeitragViewer.class, intent).setup().get();
        waitFor(() -> column(viewer, R.id.title).size() == 3);
        return viewer;
    }

    private static void comment(BeitragViewer viewer, String text) {
        View input = list(viewer).getChildAt(list(viewer).getChildCount() - 1);
        ((EditText) input.findViewById(R.id.kommentarText)).setText(text);
        input.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void showsThePostItsCommentsAndTheInputRow() {
        BeitragViewer viewer = open();
        assertEquals(Arrays.asList("Wandertag", "Anna Berger", ""), column(viewer, R.id.title));
        assertEquals("von Jonas Krüger", column(viewer, R.id.subheading).get(0));
        assertEquals("Wir sind dabei!", column(viewer, R.id.content).get(1));
        assertEquals(View.VISIBLE, list(viewer).getChildAt(2).findViewById(R.id.commentArea).getVisibility());
    }

    @Test
    public void aCommentIsStoredAndPutBeforeTheInputRow() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        BeitragViewer viewer = open();
        comment(viewer, "Ich bringe Tee mit.");
        waitFor(() -> column(viewer, R.id.title).size() == 4);
        assertEquals(Arrays.asList("Wandertag", "Anna Berger", "Anna Berger", ""), column(viewer, R.id.title));
        assertEquals("Ich bringe Tee mit.", column(viewer, R.id.content).get(2));
        assertEquals("Ich bringe Tee mit.", backend.data.getJSONArray("classes").getJSONObject(0)
                .getJSONArray("posts").getJSONObject(0).getJSONArray("comments").getJSONObject(0).getString("text"));
        assertEquals("1.0", backend.received.get("klasse/10/post/1/comment/add").get("version"));
    }

    @Test
    public void aBlankCommentSendsNothing() {
        BeitragViewer viewer = open();
        comment(viewer, "   ");
        assertEquals("Der Kommentar darf nicht leer sein", dialogMessage());
        assertFalse(backend.requests.contains("klasse/10/post/1/comment/add"));
    }
}
