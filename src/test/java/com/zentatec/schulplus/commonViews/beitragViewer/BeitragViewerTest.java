/*
 * Drives the class post viewer against the local Backend server. A logged-in user opens a class
 * from MainActivity's options menu and taps its post, then reads the post and its comments. A
 * comment sent from there must show at once and again after the class is reloaded. A blank comment
 * must stop at a dialog without a request. A reused adapter row must get the post's views back.
 */
package com.zentatec.schulplus.commonViews.beitragViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zentatec.schulplus.AppTestBase;
import com.zentatec.schulplus.MainActivity;
import com.zentatec.schulplus.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class BeitragViewerTest extends AppTestBase {

    /** Opens Klasse 7b from MainActivity's menu, waits for its comment count and taps its post. */
    private BeitragViewer open(String comments) {
        // The options menu is only prepared once the home call has cached "menu" in prefs, so the
        // class entries exist when item 2 is selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> prefs.contains("menu"));
        RoboMenu menu = new RoboMenu(main);
        main.onPrepareOptionsMenu(menu);
        main.onOptionsItemSelected(menu.getItem(2));
        // Waiting for the exact comment count text shows the class list has loaded. It also pins
        // how many comments the server holds, so the second open can expect one more.
        waitFor(() -> column(main, R.id.textView9).equals(Arrays.asList(comments)));
        list(main).getChildAt(0).performClick();
        // Robolectric records the Intent the click started but does not run it, so that Intent is
        // handed to a fresh BeitragViewer here.
        BeitragViewer viewer = Robolectric.buildActivity(BeitragViewer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> list(viewer).getChildCount() > 0);
        return viewer;
    }

    /**
     * The comment input is the last row of the list, after the post and its comments, so it is
     * found by the child count.
     */
    private static void comment(BeitragViewer viewer, String text) {
        View input = list(viewer).getChildAt(list(viewer).getChildCount() - 1);
        ((EditText) input.findViewById(R.id.kommentarText)).setText(text);
        input.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void aClassPostShowsItsCommentsAndANewCommentIsListedWhenTheClassOpensAgain() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        BeitragViewer viewer = open("(1) Kommentare");
        assertEquals(Arrays.asList("Wandertag", "Anna Berger", ""), column(viewer, R.id.title));
        assertEquals("von Jonas Krüger", column(viewer, R.id.subheading).get(0));
        assertEquals("Wir sind dabei!", column(viewer, R.id.content).get(1));
        assertEquals(View.VISIBLE, list(viewer).getChildAt(2).findViewById(R.id.commentArea).getVisibility());

        comment(viewer, "Ich bringe Tee mit.");
        waitFor(() -> column(viewer, R.id.title).size() == 4);
        assertEquals("Ich bringe Tee mit.", column(viewer, R.id.content).get(2));
        // Backend.received keeps the fields of the last call to each path, so this reads the
        // version field the comment request carried.
        assertEquals("1.0", backend.received.get("klasse/10/post/1/comment/add").get("version"));

        // Opening the class again reloads it from the server, whose post now holds the added
        // comment, so the count reads two.
        BeitragViewer again = open("(2) Kommentare");
        assertEquals(Arrays.asList("Wandertag", "Anna Berger", "Anna Berger", ""), column(again, R.id.title));
        assertEquals(Arrays.asList("Wir sind dabei!", "Ich bringe Tee mit."), column(again, R.id.content).subList(1, 3));
    }

    @Test
    public void aBlankCommentSendsNothing() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        BeitragViewer viewer = open("(1) Kommentare");
        comment(viewer, "   ");
        assertEquals("Der Kommentar darf nicht leer sein", dialogMessage());
        // Backend.requests lists every path called, in order, so its absence here shows no comment
        // request went out.
        assertFalse(backend.requests.contains("klasse/10/post/1/comment/add"));
    }

    @Test
    public void aRowThatWasACommentShowsThePostsImageAndArea() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        BeitragRecyclerViewAdapter adapter = new BeitragRecyclerViewAdapter(Arrays.asList(
                new BeitragItem("zero", "beitrag", "Wandertag", "Treffpunkt am Bahnhof", "Jonas Krüger", "Klasse 7b",
                        main.getString(R.string.base_url) + "klasse/10/image/?name=wandertag.jpg", ""),
                new BeitragItem("1", "comment", "Anna Berger", "Wir sind dabei!", "")), null);
        // One holder bound first to the comment row and then to the post row mimics RecyclerView
        // reuse. The post bind must set the image and sub area visible again, whatever the comment
        // bind left.
        BeitragRecyclerViewAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.image.getVisibility());
        assertEquals(View.VISIBLE, row.subbreich.getVisibility());
    }
}
