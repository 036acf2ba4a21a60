/*
 * Sends the device's push registration key to the app's server whenever the Firebase instance ID
 * token changes. onTokenRefresh reads the new token and hands it to the main thread. There,
 * sendRegistrationToServer reads the shared "zentatec" preferences and, only for a logged-in user,
 * posts the key with the stored session token to the "push" endpoint. A successful post sets the
 * "push" flag that the settings screen uses to set its toggle. sendRegistrationToServer is public
 * and static, so any caller with a Context and those preferences can use it.
 */
package com.zentatec.schulplus.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zentatec.schulplus.R;

import cz.msebera.android.httpclient.Header;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("ContentValues", "Refreshed token received");

        // The request is built on the main thread, so the async response handler is created on a
        // thread that has a Looper for its callbacks.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // This is the same "zentatec" file the settings and notification screens read.
                SharedPreferences sharedPref = getSharedPreferences("zentatec", Context.MODE_PRIVATE);
                sendRegistrationToServer(MyFirebaseInstanceIDService.this, refreshedToken, sharedPref);
            }
        };
        mainHandler.post(myRunnable);
    }

    public static void sendRegistrationToServer(Context context, String token, SharedPreferences sharedPref) {
        // A missing flag counts as logged out; then nothing is sent and the "push" flag is left as
        // it was.
        boolean logged_in = sharedPref.getBoolean("logged_in", false);

        if (logged_in) {
            String base = context.getString(R.string.base_url);
            String push_url = "push";
            // 80 and 443 are the HTTP and HTTPS ports the client uses.
            AsyncHttpClient client = new AsyncHttpClient(80, 443);
            RequestParams params = new RequestParams();
            params.put("version", context.getString(R.string.version));
            // "key" carries the Firebase token, while "token" is the app's own session token
            // stored at login.
            params.put("key", token);
            params.put("token", sharedPref.getString("token", ""));

            client.post(base + push_url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Log.d("Push-Key", "Push-Key wurde hinterlegt");

                    try {
                        String str = new String(response, "UTF-8");
                        // commit writes the flag synchronously; the decoded response body is only
                        // logged.
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("push", true);
                        editor.commit();
                        Log.d("Logout", str);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // A failure is only logged, so the "push" flag keeps its previous value.
                    Log.d("Push-Key", "konnte nicht den Push-Key hinterlegen");
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        }
    }
}
