/*
 * Shows a class's news through NewsFragment and checks the rows the server's class call yields. A
 * tap must start BeitragViewer with the post text, the comment URL for that class and post, and a
 * true can_post flag. A second test binds one reused adapter row first to the header and then to a
 * post. The post's content and sub line must become visible.
 */
package com.zentatec.schulplus.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.zentatec.schulplus.AppTestBase;
import com.zentatec.schulplus.MainActivity;
import com.zentatec.schulplus.R;
import com.zentatec.schulplus.commonViews.beitragViewer.BeitragViewer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsFragmentTest extends AppTestBase {

    @Test
    public void aClassListsItsPostsAndATapOpensThePostWithItsCommentPath() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, NewsFragment.newInstance("10", "class")).commit();
        waitFor(() -> column(main, R.id.title).equals(Arrays.asList("Wandertag")));
        assertEquals("von Jonas Krüger", column(main, R.id.subheading).get(0));
        assertEquals("2026-12-05 16:20:00", column(main, R.id.bereich).get(0));
        assertEquals("1.0", backend.received.get("klasse/10").get("version"));

        list(main).getChildAt(0).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(BeitragViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Treffpunkt ist um 8 Uhr am Bahnhof.", viewer.getStringExtra("text"));
        // base_url plus klasse/10/post/1/comment/add is the path the server accepts as a comment
        // POST: six segments, ending in "add".
        assertEquals(main.getString(R.string.base_url) + "klasse/10/post/1/comment/add", viewer.getStringExtra("postUrl"));
        assertTrue(viewer.getBooleanExtra("can_post", false));
    }

    @Test
    public void aRowThatWasTheHeaderShowsAPostsTextAndSubLine() {
        NewsRecyclerViewAdapter adapter = new NewsRecyclerViewAdapter(Arrays.asList(
                new NewsItem(0, "Neuen Post erstellen", ""),
                new NewsItem(1, "2026-12-05", "Treffpunkt am Bahnhof", "Wandertag", "", "Jonas Krüger", "")), null);
        NewsRecyclerViewAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(Robolectric.setupActivity(MainActivity.class)), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.content.getVisibility());
        assertEquals(View.VISIBLE, row.subbreich.getVisibility());
    }
}
