/*
 * Starts DetailActivity with a fixed headline, text and empty image extra, changing only the html
 * extra, and checks which views it shows. An empty html leaves the headline and text showing, with
 * the image and web view gone. Html content shows only the web view.
 */
package com.zentatec.schulplus.commonViews;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zentatec.schulplus.AppTestBase;
import com.zentatec.schulplus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DetailActivityTest extends AppTestBase {

    /**
     * All four extras are strings. setup() runs the activity through create, start and resume, so
     * its views are bound before the asserts read them.
     */
    private DetailActivity start(String html) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("headline", "Ferienplan").putExtra("text", "Ab Montag frei").putExtra("image", "")
                .putExtra("html", html);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsHeadlineAndTextAndHidesAnEmptyImage() {
        DetailActivity activity = start("");
        assertEquals("Ferienplan", ((TextView) activity.findViewById(R.id.textView8)).getText().toString());
        assertEquals("Ab Montag frei", ((TextView) activity.findViewById(R.id.textView7)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.imageView2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void htmlShowsOnlyTheWebView() {
        DetailActivity activity = start("<p>Plan</p>");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView8).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView7).getVisibility());
    }
}
