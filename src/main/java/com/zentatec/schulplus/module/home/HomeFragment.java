/*
 * Shows the home news feed in a RecyclerView and opens a screen for the tapped entry. onCreateView
 * puts a loading row into the shared items list, picks a list or grid layout and calls loadNews,
 * which onResume calls again. loadNews sends a GET with the app version and stored token to base +
 * "home". On a positive status it rebuilds items from the response, stores any "menu" object in
 * preferences and sets a new adapter. The fragment is its own tap handler: onAttach puts it in
 * mListener, which each adapter receives, and onListFragmentInteraction sends header rows to post
 * creation and all other rows to the detail screen.
 */
package com.zentatec.schulplus.module.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.zentatec.schulplus.commonViews.CreatePost;
import com.zentatec.schulplus.commonViews.DetailActivity;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p>
 */
public class HomeFragment extends Fragment   implements OnDetailsHandler{

    /**
     * Bundle key under which newInstance stores the column count that onCreate reads back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Column count for the layout; stays 1 when the fragment was created without arguments, which
     * gives a single-column list.
     */
    private int mColumnCount = 1;
    private OnDetailsHandler mListener;
    private RecyclerView recyclerView;
    private boolean can_post = false;
    /**
     * One list object for the fragment's whole life: each adapter built in loadNews gets this same
     * list, so clearing and refilling it changes what that adapter shows.
     */
    private ArrayList<NewsItem> items = new ArrayList<>();
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HomeFragment() {
    }

    /**
     * Puts the column count into the arguments bundle, so the value survives the fragment manager
     * recreating the fragment through the empty constructor.
     */
    @SuppressWarnings("unused")
    public static HomeFragment newInstance(int columnCount) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Overrides the default of 1 only when arguments exist; a bundle without the key
            // yields 0, which onCreateView also treats as a single column.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the feed each time the fragment returns to the foreground, for example after the
        // create or detail screen closes.
        loadNews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        getActivity().setTitle("Schule Plus");
        // Placeholder item shown while the news are loading
        NewsItem load = new NewsItem(1,"","Verbinde..","","",null);
        // It remains the only row until a successful response clears items; on any error the list
        // keeps whatever it held.
        items.add(load);
        // The layout root must itself be the RecyclerView; otherwise no layout manager is set and
        // no load starts here.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            // Example: a count of 0 or 1 gives a vertical list, and 3 gives a grid three columns
            // wide.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            loadNews();
        }
        return view;
    }

    /**
     * Reads the base URL, profile URL and saved token, starts the request, then at once sets an
     * adapter over the current items; the response handler later replaces items and sets a fresh
     * adapter. Needs the fragment attached, as it reads resources and the activity's preferences.
     */
    private void loadNews() {

        final String base = getResources().getString(R.string.base_url);
        final String profil_url = getResources().getString(R.string.profil_url);
        final SharedPreferences sharedPref = getActivity().getSharedPreferences("zentatec", Context.MODE_PRIVATE);
        // The loopj constructor takes the flag for its NoHttpResponseException workaround, off
        // here, and the HTTP and HTTPS ports, here the standard 80 and 443.
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);

        RequestParams params = new RequestParams();
        params.put("version", getResources().getString(R.string.version));
        // An empty string is sent when no token was stored.
        params.put("token", sharedPref.getString("token",""));

        client.get(base+"home", params,  new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The body is decoded as UTF-8 and must be a JSON object with an int "status";
                    // a missing key or bad JSON throws and ends in the catch below.
                    String str = new String(response, "UTF-8");
                    JSONObject result = new JSONObject(str);

                    // Only a status above zero counts as success; zero or a negative value shows
                    // the local server error and leaves items as they were.
                    if(result.getInt("status")>0){
                        JSONArray news = result.getJSONArray("news");
                        items.clear();
                        int id = 0;
                        // A create-post header row comes first only when the response sets
                        // "can_post" to true. Its picture is the current user's profile image,
                        // built from the "id" in the stored "user" JSON; the default "{}" gives
                        // profil_url + "/image".
                        if(result.has("can_post")&&result.getBoolean("can_post"))
                        {
                            JSONObject user = new JSONObject(sharedPref.getString("user","{}"));
                            // Ids continue from the header. With can_post and three posts, the
                            // header gets 0 and the posts get 1 to 3; without it the posts get 0
                            // to 2.
                            items.add(new NewsItem(id,"Neuen Post erstellen",profil_url+user.optString("id")+"/image"));id++;
                            can_post = true;
                        }

                        ArrayList<String> news_ids = new ArrayList<>();
                        for (int i = 0; i < news.length(); i++) {

                            NewsItem item = null;
                            JSONObject post = news.getJSONObject(i);
                            news_ids.add(post.getString("id"));

                            // isNull is true both for a missing "image" key and for JSON null;
                            // such posts get an empty image URL, and the others point at base +
                            // "home/image/?name=" plus the file name.
                            if (post.isNull("image"))
                            {
                                // optString turns a missing user_id or html into an empty string,
                                // while text and headline are required and throw when absent.
                                item = new NewsItem(id, post.getString("text"), post.getString("headline"), "",profil_url+post.optString("user_id")+"/image", post.optString("html"));
                            }else {
                                item = new NewsItem(id, post.getString("text"), post.getString("headline"), base + "home/image/?name=" + post.getString("image"),profil_url+post.optString("user_id")+"/image", post.optString("html"));
                            }
                            id++;
                            items.add(item);
                        }

                        // A "menu" object, when present, is saved as a JSON string under "menu" in
                        // the same "zentatec" preferences; commit writes it before the code
                        // continues.
                        if(result.has("menu"))
                        {
                            SharedPreferences.Editor editor = HomeFragment.this.getActivity().getSharedPreferences("zentatec", Context.MODE_PRIVATE).edit();
                            editor.putString("menu",result.getJSONObject("menu").toString());
                            editor.commit();
                        }

                        // A new adapter is set even though the list is the same object, which
                        // makes the RecyclerView rebind every row.
                        recyclerView.setAdapter(new MyNewsRecyclerViewAdapter( items, mListener));
                    }else{
                        errors.print_local_server_error(getActivity());
                    }

                } catch (Exception e) {
                    // Any exception in parsing, including a missing required key partway through
                    // the loop, shows the same error as a bad status; rows added before the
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
                // The error body, when there is one, is only logged under the tag "Response"; the
                // user always sees the generic server error.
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

        // Runs right after the request is queued and before any response arrives, so the list
        // shows the loading row or the previous feed until onSuccess sets its own adapter.
        recyclerView.setAdapter(new MyNewsRecyclerViewAdapter( items, mListener));
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment is its own listener; adapters created in loadNews receive whatever this
        // field holds at that moment.
        mListener = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onListFragmentInteraction(final NewsItem item) {
        // Items from the three-argument constructor have type "postheader" and open the create
        // screen. Every other item, including the loading row, opens the detail screen with its
        // headline, text, image URL and html as extras.
        if(item.type.equals("postheader"))
        {
            Intent intent = new Intent(getActivity(), CreatePost.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.putExtra("headline", item.headline);
            intent.putExtra("text", item.content);
            intent.putExtra("image", item.url);
            intent.putExtra("html", item.html);
            startActivity(intent);
        }
    }
}
