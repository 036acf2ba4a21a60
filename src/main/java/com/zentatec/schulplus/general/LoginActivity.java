/*
 * Validates the two fields locally and only then sends a form POST that also carries the app's
 * version string. The reply arrives on the loopj callback, which is either onSuccess or onFailure.
 * The session is committed before the push registration and before MainActivity is started,
 * because MainActivity decides on logged_in as soon as it is created. A reply that is not JSON,
 * lacks a field or reports a status other than 1 never stores anything.
 */
package com.zentatec.schulplus.general;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zentatec.schulplus.MainActivity;
import com.zentatec.schulplus.R;
import com.zentatec.schulplus.background.errors;
import com.zentatec.schulplus.firebase.MyFirebaseInstanceIDService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Asks for e-mail and password and POSTs them to "login". On status 1 it stores token, user and
 * logged_in in the "zentatec" preferences, registers the push key and opens the home feed.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText _email;
    private EditText _password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Anmelden");
        setContentView(R.layout.activity_login);
        _email = findViewById(R.id.email);
        _password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String email = _email.getText().toString();
        String password = _password.getText().toString();
        // Empty fields never reach the network; input made only of spaces passes this check.
        if (email.isEmpty() || password.isEmpty()) {
            errors.displayDialog(this, "Fehler", "Bitte E-Mail und Passwort eingeben.");
            return;
        }
        // A new client is made on every tap; 80 and 443 are the standard HTTP and HTTPS ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        RequestParams params = new RequestParams();
        params.put("version", getResources().getString(R.string.version));
        params.put("email", email);
        params.put("password", password);
        client.post(getResources().getString(R.string.base_url) + "login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    // The body is decoded as UTF-8; a reply that is not a JSON object, or that
                    // lacks status, token or an object user, throws and lands in the catch below.
                    JSONObject result = new JSONObject(new String(response, "UTF-8"));
                    if (result.getInt("status") != 1) {
                        errors.displayDialog(LoginActivity.this, "Anmeldung fehlgeschlagen", "E-Mail oder Passwort ist falsch.");
                        return;
                    }
                    SharedPreferences sharedPref = getSharedPreferences("zentatec", Context.MODE_PRIVATE);
                    // The getters run before commit, so a missing token or user throws with no key
                    // written; commit writes synchronously, so the MainActivity started below
                    // reads logged_in as true.
                    sharedPref.edit()
                            .putString("token", result.getString("token"))
                            .putString("user", result.getJSONObject("user").toString())
                            .putBoolean("logged_in", true)
                            .commit();
                    // Runs only after the session is saved, and is given the preferences that now
                    // hold the token.
                    MyFirebaseInstanceIDService.sendRegistrationToServer(LoginActivity.this, FirebaseInstanceId.getInstance().getToken(), sharedPref);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing takes the login screen off the back stack, so Back from the home
                    // feed does not return to it.
                    finish();
                } catch (Exception e) {
                    errors.print_local_server_error(LoginActivity.this);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // HTTP error statuses and an unreachable server end here, with the same dialog as
                // a malformed reply.
                errors.print_local_server_error(LoginActivity.this);
            }
        });
    }
}
