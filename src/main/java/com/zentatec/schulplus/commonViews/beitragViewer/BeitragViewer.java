/*
 * Opens one post: reads its data from the intent extras, builds a BeitragFragment and places it in
 * frame_container. Missing text extras fall back to empty strings, a missing or empty image
 * becomes null, and can_post is false when absent. The comment extra is a JSON array string; if
 * parsing fails, the empty array stays. init runs before the fragment is committed, so its list
 * exists when the fragment creates its view.
 */
package com.zentatec.schulplus.commonViews.beitragViewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zentatec.schulplus.R;

import org.json.JSONArray;
import org.json.JSONException;

public class BeitragViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beitrag_viewer);
        String headline = "";
        String content = "";
        String author = "";
        String bereich = "";
        String userUrl = "";
        String postUrl = "";
        String imageURL = null;
        JSONArray comment = new JSONArray();
        Boolean can_post = false;
        Bundle b = getIntent().getExtras();
        // The headline also becomes the window title.
        if (b != null && b.getString("headline") != null) {
            headline = b.getString("headline");
            setTitle(headline);
        }
        if (b != null && b.getString("text") != null) {
            content = b.getString("text");
        }
        if (b != null && b.getString("author") != null) {
            author = b.getString("author");
        }
        if (b != null && b.getString("bereich") != null) {
            bereich = b.getString("bereich");
        }
        if (b != null && b.getString("userUrl") != null) {
            userUrl = b.getString("userUrl");
        }

        if (b != null && b.getString("postUrl") != null) {
            postUrl = b.getString("postUrl");
        }

        if (b != null && b.getString("comment") != null) {
            String commentString = b.getString("comment");
            try {
                comment = new JSONArray(commentString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (b != null && b.getString("image") != null && !b.getString("image").equals("")) {
            imageURL = b.getString("image");
        }

        if(b != null){
            // getBoolean gives false when the key is missing.
            can_post = b.getBoolean("can_post");
        }


        BeitragFragment fragment = new BeitragFragment();
        // The profile URL prefix comes from resources and builds each commenter's picture URL
        // inside init.
        fragment.init(postUrl,headline,content,imageURL,author,bereich,userUrl,comment,can_post,getResources().getString(R.string.profil_url));
        setFragment(fragment);
    }


    /**
     * replace swaps out any fragment already in frame_container; commit only schedules the
     * transaction, which runs later.
     */
    protected void setFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
    }
}
