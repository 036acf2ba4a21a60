/*
 * Shows the user's notifications in a RecyclerView loaded from the server. onAttach requires the
 * host to implement OnListFragmentInteractionListener and keeps its context. onCreateView then
 * installs a linear layout and an adapter over the shared items list, and starts loadData.
 * loadData shows a progress dialog, GETs "notifications" with the app version and session token,
 * and rebuilds items from the JSON reply before installing a fresh adapter; on an error it shows a
 * server error instead. The listener is passed to each adapter and cleared on detach.
 */
package com.zentatec.schulplus.general.notification;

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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zentatec.schulplus.R;
import com.zentatec.schulplus.background.errors;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class NotificationFragment extends Fragment {

    private int mColumnCount = 1;
    /**
     * Host activity set in onAttach; it is passed to each adapter created here.
     */
    private OnListFragmentInteractionListener mListener;
    private ProgressDialog dialog;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * One list is reused across loads; it is cleared before refilling, so a second load replaces
     * its contents instead of appending.
     */
    private List<Notification> items = new ArrayList<>();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NotificationFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Starts with an adapter over the still-empty list, so the view has one before the
            // reply arrives.
            recyclerView.setAdapter(new MyNotificationRecyclerViewAdapter(items, mListener, context));
            loadData();
        }
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host activity that does not implement the listener fails immediately with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void loadData() {

        // The indeterminate dialog stays up until onSuccess or onFailure dismisses it.
        dialog = ProgressDialog.show(getActivity(), "", "Lade Daten. Bitte warten...", true);
        dialog.show();

        String base = getResources().getString(R.string.base_url);
        String notifications_url = "notifications";

        SharedPreferences sharedPref = getActivity().getSharedPreferences("zentatec", Context.MODE_PRIVATE);

        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        RequestParams params = new RequestParams();
        params.put("version", getResources().getString(R.string.version));
        params.put("token", sharedPref.getString("token", ""));

        client.get(base + notifications_url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    String str = new String(response, "UTF-8");
                    JSONObject result = new JSONObject(str);
                    // Only status 1 counts as success; any other status shows the generic server
                    // error and leaves items unchanged.
                    if (result.getInt("status") == 1) {

                        JSONArray notifications = result.getJSONArray("notifications");

                        items.clear(); // Es könnte sein, dass die Liste bereits Nachrichten enthält. Dann liste leeren, sonst gibt es Duplikate

                        for (int i = 0; i < notifications.length(); i++) {

                            JSONObject r = notifications.getJSONObject(i);
                            // A "readed" value of 1 becomes true and any other number false; a
                            // missing sender, message or readed field throws to the outer catch.
                            Notification n = new Notification(r.getString("sender"), r.getString("message"), r.getInt("readed") == 1);

                            try {
                                // Expects "yyyy-MM-dd HH:mm:ss"; a date that cannot be parsed is
                                // logged and leaves created_at null, but the notification is still
                                // added.
                                Date datum = format.parse(r.getString("created_at"));
                                n.created_at = datum;
                            } catch (Exception e) {
                                Log.d("Parse", e.getMessage());
                            }

                            items.add(n);
                        }

                        // A new adapter is built over the refilled list instead of notifying the
                        // existing one.
                        recyclerView.setAdapter(new MyNotificationRecyclerViewAdapter(items, mListener, context));

                    } else {
                        errors.print_local_server_error(context);
                    }

                } catch (Exception e) {
                    // Malformed JSON or a body that cannot be decoded ends here, and the dialog is
                    // still dismissed below.
                    errors.print_local_server_error(context);
                }

                if (dialog != null)
                    dialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    dialog.dismiss();
                    // The error body may be null when no response came back; it is only logged.
                    if (errorResponse != null) {
                        String str = new String(errorResponse, "UTF-8");
                        Log.d("Response", str);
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
    }


    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Notification item);
    }
}
