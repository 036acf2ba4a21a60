/*
 * Shows the posts of one school or one class in a vertical list and opens a post viewer for a
 * tapped post. newInstance stores the school id and a mode. loadNews turns them into a "schule/"
 * or "klasse/" path and sends a GET with the version and token. On a positive status it rebuilds
 * the shared items list with author names, image URLs, comments and the raw post JSON.
 * onCreateView and onResume both start a load, and the fragment passes itself to each adapter as
 * the tap callback.
 */
package com.zentatec.schulplus.module.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zentatec.schulplus.R;
import com.zentatec.schulplus.background.errors;
import com.zentatec.schulplus.commonViews.beitragViewer.BeitragViewer;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p>
 */
public class NewsFragment extends Fragment implements DetailNews {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private DetailNews mListener;
    private RecyclerView recyclerView;
    /**
     * Same list object throughout: each adapter gets this reference, so clearing and refilling it
     * changes what the current adapter shows.
     */
    private ArrayList<NewsItem> items = new ArrayList<>();

    private JSONArray can_comment_class;
    private JSONArray can_post_schools;
    private JSONArray can_post_class;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewsFragment() {
    }

    /**
     * Both strings go into the arguments bundle, which loadNews reads on every load. "modus" must
     * be set, since loadNews calls equals on it, and only "class" selects the class feed.
     */
    @SuppressWarnings("unused")
    public static NewsFragment newInstance(String schoolID, String modus) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString("schoolID", schoolID);
        args.putString("modus", modus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list2, container, false);

        // Placeholder item shown while the news are loading
        NewsItem load = new NewsItem(1, "", "", "Verbinde..", "", "", "");
        // Through the seven-argument constructor this is a normal item with headline "Verbinde..",
        // an empty image URL, can_comment false and an empty comments array.
        items.add(load);
        // No load starts here unless the layout root is itself the RecyclerView.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;

                recyclerView.setLayoutManager(new LinearLayoutManager(context));

            loadNews();
        }
        return view;
    }

    /**
     * Builds the path from the arguments, starts the request and at once sets an adapter over the
     * current items; onSuccess later refills items and sets another adapter.
     */
    private void loadNews() {

        final String base = getResources().getString(R.string.base_url);
        final String user_image = getResources().getString(R.string.profil_url);
        String news_url;
        // Example: schoolID "12" gives "schule/12", or "klasse/12" when modus is "class"; the same
        // id is used for both.
        news_url = "schule/" + getArguments().getString("schoolID");
        if (getArguments().getString("modus").equals("class"))
            news_url = "klasse/" + getArguments().getString("schoolID");
        // Copied into a final local because the anonymous handler below builds image URLs from it.
        final String finalNews_url = news_url;

        final SharedPreferences sharedPref = getActivity().getSharedPreferences("zentatec", Context.MODE_PRIVATE);
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        params.put("version", getResources().getString(R.string.version));
        // An empty string is sent when no token was stored.
        params.put("token", sharedPref.getString("token", ""));

        client.get(base + news_url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String str = new String(response, "UTF-8");
                    JSONObject result = new JSONObject(str);

                    // Only a status above zero counts as success; any other value shows the local
                    // server error and keeps the current items.
                    if (result.getInt("status") > 0) {
                        JSONArray news = result.getJSONArray("news");
                        items.clear();
                        boolean can_post = false;
                        // Read once from the response as a whole and copied into every item, so
                        // all posts in one feed share the same comment permission; a missing key
                        // means false.
                        boolean can_comment = result.has("can_comment") && result.getBoolean("can_comment");



                        if (can_post) {
                            JSONObject user = new JSONObject(sharedPref.getString("user", "{}"));
                            items.add(new NewsItem(0, "Neuen Post erstellen", user_image + user.optString("id") + "/image"));
                        }

                        for (int i = 0; i < news.length(); i++) {

                            NewsItem item = null;
                            JSONObject post = news.getJSONObject(i);
                            // Posts without a "comments" key get an empty array, so the adapter
                            // and the viewer can always read a length.
                            JSONArray comments = post.has("comments") ? post.getJSONArray("comments") : new JSONArray();

                            // The author is first and last name joined by a space, and stays empty
                            // when "user" is missing, null or not an object.
                            String userName = "";
                            JSONObject user = post.optJSONObject("user");
                            if(user != null){
                                userName = user.optString("vorname")+" "+user.optString("nachname");
                            }

                            // The item id is the post's index i in the array, and the "created_at"
                            // string goes into bereich, which the adapter shows in its own text
                            // view.
                            if (post.isNull("image")) {
                                item = new NewsItem(i,post.getString("created_at"), post.getString("text"), post.getString("headline"), "", userName, user_image + post.optString("user_id") + "/image",can_comment,comments,post);
                            } else {
                                // Image URLs follow the feed path: with "klasse/12", an image
                                // "a.jpg" becomes base + "klasse/12/image/?name=a.jpg". The whole
                                // post object is kept as realObject so the comment URL can be
                                // built on tap.
                                item = new NewsItem(i,post.getString("created_at"), post.getString("text"), post.getString("headline"), base + finalNews_url + "/image/?name=" + post.optString("image",""), userName, user_image + post.optString("user_id") + "/image",can_comment,comments,post);
                            }


                            items.add(item);
                        }
                        // A new adapter over the same refilled list makes the RecyclerView rebind
                        // every row.
                        recyclerView.setAdapter(new NewsRecyclerViewAdapter(items, mListener));
                    } else {
                        errors.print_local_server_error(getActivity());
                    }

                } catch (Exception e) {
                    // Bad JSON or a missing required key such as "created_at", "text" or
                    // "headline" lands here and shows the same error; rows added before the
                    // failure stay in items.
                    errors.print_local_server_error(getActivity());
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The error body is only logged under "Response"; the user always gets the generic
                // server error.
                if (errorResponse != null) {
                    try {
                        String str = new String(errorResponse, "UTF-8");
                        Log.d("Response", str);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
                errors.print_local_server_error(getActivity());
            }
        });

        // Runs before any response arrives, so the list shows the loading row or the previous
        // posts until onSuccess replaces the adapter.
        recyclerView.setAdapter(new NewsRecyclerViewAdapter(items, mListener));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment handles its own taps. Adapters made in loadNews receive whatever mListener
        // holds at that moment, so one made while the fragment is detached gets null and ignores
        // taps.
        mListener = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListFragmentInteraction(final NewsItem mItem) {
        // Header rows do nothing on tap. Every other row, including the loading row, opens
        // BeitragViewer with the post's texts, image URLs, author, bereich, comment permission (as
        // "can_post") and comments as a JSON string.
        if (!mItem.type.equals("postheader")) {
            Intent intent = new Intent(getActivity(), BeitragViewer.class);
            intent.putExtra("headline", mItem.headline);
            intent.putExtra("text", mItem.content);
            intent.putExtra("image", mItem.url);
            intent.putExtra("userUrl", mItem.user_url);
            intent.putExtra("author", mItem.author);
            intent.putExtra("bereich", mItem.bereich);
            intent.putExtra("can_post", mItem.can_comment);
            intent.putExtra("comment", mItem.comments.toString());


            final String base = getResources().getString(R.string.base_url);
            // The comment target comes from the raw post: class_id 5 and id 9 give
            // "klasse/5/post/9/comment/add". For the loading row realObject is an empty object, so
            // both parts are empty strings.
            String comment_url = "klasse/" + mItem.realObject.optString("class_id") + "/post/" + mItem.realObject.optString("id") + "/comment/add";

            intent.putExtra("postUrl", base + comment_url);



            startActivity(intent);
        }
    }


    @Override
    public void onResume() {
        // Reloads before calling super on each return to the foreground, so changes made in the
        // viewer, such as new comments, appear once the user is back.
        loadNews();
        super.onResume();
    }
}
