/*
 * Shows one post and its comments as a scrolling list, and posts new comments to the server. The
 * host must call init before the view is created, because init builds the item list that
 * onCreateView hands to BeitragRecyclerViewAdapter: the post row first, then one row per comment,
 * then the input row when posting is allowed. The adapter keeps that same list and calls
 * onListFragmentInteraction with the input field when send is tapped. The request runs
 * asynchronously, and on success the fragment edits the shared list and sets a fresh adapter, so
 * the new comment appears above the input row.
 */
package com.zentatec.schulplus.commonViews.beitragViewer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zentatec.schulplus.R;
import com.zentatec.schulplus.background.errors;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeitragFragment extends Fragment implements BeitragFragmentInteractionListener {
    /**
     * The adapter holds this same list object. Whenever canpost is true, its last element is the
     * input row, and the success handler relies on that.
     */
    private ArrayList<BeitragItem> items;
    private String postUrl;
    private boolean canpost;
    /**
     * Set in onAttach; the HTTP callbacks pass it to the error helper.
     */
    private Context context;

    private ProgressDialog dialog;
    private RecyclerView recyclerView;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BeitragFragment() {
    }

    /**
     * Rebuilds the list from scratch. The post row gets id "zero", the post image as url and
     * user_url as its profile picture. Each comment entry needs id, text and a user object with
     * vorname, nachname and id. An entry missing any of these throws; it is logged and skipped,
     * and the loop goes on. A commenter with user id 7 gets the user_image prefix followed by
     * "7/image" as picture.
     */
    public void init(String postUrl,String headline,String text,String image,String author,String bereich,String user_url,JSONArray comment,boolean canpost,String user_image) {
        items = new ArrayList<>();
        this.postUrl = postUrl;
        this.canpost= canpost;
        items.add(new BeitragItem("zero","beitrag", headline, text,author,bereich,image,user_url));
        for (int j = 0; j < comment.length(); j++) {
            try {
                JSONObject dic = comment.getJSONObject(j);
                JSONObject user = dic.getJSONObject("user");
                items.add(new BeitragItem(dic.getString("id"),"comment", user.getString("vorname") + " " + user.getString("nachname"), dic.getString("text"), user_image+user.getString("id")+"/image"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(canpost) {
            items.add(new BeitragItem("newComment"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list is wired up only when the layout's root is a RecyclerView.
        View view = inflater.inflate(R.layout.fragment_beitrag_list, container, false);
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new BeitragRecyclerViewAdapter(items,this));
        }
        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onListFragmentInteraction(final EditText item) {
        // Only this check trims, so the text that is sent and shown keeps its surrounding spaces.
        // Whitespace-only input skips the request and shows the error dialog at the end.
        if(item.getText().toString().trim().length()>0) {
            // Kept in a field so the response callbacks can dismiss it.
            dialog = ProgressDialog.show(getActivity(), "", "Poste Kommentar. Bitte warten...", true);
            dialog.show();
            // Hides the soft keyboard through the focused view's window token; nothing happens
            // when no view has focus.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            final SharedPreferences sharedPref = getActivity().getSharedPreferences("zentatec", Context.MODE_PRIVATE);
            // 80 and 443 are the ports used for plain and TLS URLs.
            AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
            RequestParams params = new RequestParams();
            params.put("version", getResources().getString(R.string.version));
            // Read from the "zentatec" preferences; an empty string is sent when no token is
            // stored.
            params.put("token", sharedPref.getString("token", ""));
            params.put("text", item.getText().toString());
            client.post(postUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // called when the request succeeded
                    try {
                        String user_image =  getResources().getString(R.string.profil_url);

                        // Drops the input row so the new comment can be appended in front of it;
                        // the row is added back afterwards.
                        if (canpost) {
                            items.remove(items.size() - 1);
                        }
                        // With the "{}" default, getString throws and the catch shows the generic
                        // error instead of adding the comment, and restores the input row.
                        JSONObject user = new JSONObject(sharedPref.getString("user", "{}"));
                        // The local row has an empty id and the stored user's name. The text is
                        // read from the field again here, so it is whatever the field holds when
                        // the response arrives.
                        items.add(new BeitragItem("","comment", user.getString("vorname") + " " + user.getString("nachname"),item.getText().toString(), user_image+user.getString("id")+"/image"));
                        item.setText("");

                        if(canpost) {
                            items.add(new BeitragItem("newComment"));
                        }
                        // A new adapter over the same list makes the RecyclerView rebind every
                        // row, including the appended one.
                        recyclerView.setAdapter(new BeitragRecyclerViewAdapter(items,BeitragFragment.this));
                    }catch(Exception e) {
                        // Puts the input row back if it was dropped above, so the user can comment
                        // again.
                        if (canpost && !items.get(items.size() - 1).type.equals("newComment")) {
                            items.add(new BeitragItem("newComment"));
                            recyclerView.setAdapter(new BeitragRecyclerViewAdapter(items,BeitragFragment.this));
                        }
                        errors.print_local_server_error(context);
                    }
                    // Reached after both the success path and the error path, so the progress
                    // dialog closes either way.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // called when the request failed
                    try {
                        // The list stays untouched here. Any error body is logged as UTF-8 text
                        // before the generic error is shown.
                        dialog.dismiss();
                        if(errorResponse!=null) {
                            String res = new String(errorResponse, "UTF-8");
                            Log.d("Response", res);
                        }

                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                    errors.print_local_server_error(context);
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });

        }else{
            errors.displayDialog(getActivity(),"Fehler","Der Kommentar darf nicht leer sein");
        }
    }
}
