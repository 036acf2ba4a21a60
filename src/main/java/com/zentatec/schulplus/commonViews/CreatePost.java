/*
 * Lets the user write a post with a headline, a body and optionally one picked photo, then uploads
 * it as a form POST to the server's "home" path along with the stored token and the app version.
 * Tapping the attachment button goes through the permission dispatcher, which opens the photo
 * picker once storage permission is held; the picker result fills docPaths and the counter label.
 * Sending hides the whole form while the request runs. Success finishes the activity, while a
 * failed request, or an exception while building it, shows the form again with an error.
 */
package com.zentatec.schulplus.commonViews;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zentatec.schulplus.R;
import com.zentatec.schulplus.background.errors;

import cz.msebera.android.httpclient.Header;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * Makes the annotation processor generate CreatePostPermissionsDispatcher, which this class calls
 * to open the picker and to handle permission results.
 */
@RuntimePermissions
public class CreatePost extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.send_contact) Button _sendButton;
    @BindView(R.id.anhang) Button _anhang;
    @BindView(R.id.countanhang) TextView _detailanhang;
    @BindView(R.id.mail) EditText _headline;
    @BindView(R.id.message) EditText _message;

    /**
     * Holds the file paths from the last successful picker result, and only the first one is
     * uploaded; replaced wholesale on each new selection.
     */
    private ArrayList<String> docPaths=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        ButterKnife.bind(this);
        _sendButton.setOnClickListener(this);
        _anhang.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the send and attachment buttons get this listener, so every other click reaches the
        // else branch and opens the picker.
        if(view.equals(_sendButton)) {
            try {
                // Both headline and message must be non-empty. Whitespace-only text still passes.
                if(_message.getText().toString().equals("") || _headline.getText().toString().equals("")) {
                    errors.displayDialog(this, "Fehler", "Der Text kann nicht leer sein.");
                } else {
                    // Hiding the button during the request blocks a second tap from sending the
                    // same post twice; the failure paths below make everything visible again.
                    _sendButton.setVisibility(View.GONE);
                    _headline.setVisibility(View.GONE);
                    _message.setVisibility(View.GONE);
                    _detailanhang.setVisibility(View.GONE);
                    _anhang.setVisibility(View.GONE);

                    SharedPreferences sharedPref = getSharedPreferences("zentatec", Context.MODE_PRIVATE);
                    // HTTP port 80, HTTPS port 443
                    AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);

                    RequestParams params = new RequestParams();
                    params.put("version", getResources().getString(R.string.version));
                    // Without a saved token an empty string is sent and the server decides how to
                    // handle it.
                    params.put("token", sharedPref.getString("token", ""));
                    params.put("text", _message.getText().toString());
                    params.put("headline", _headline.getText().toString());
                    // The picker allows at most one photo, so only index 0 is attached as "Bild";
                    // with no selection the post is sent as text only.
                    int count=docPaths.size();
                    if(count>0) {
                        params.put("Bild", new File(docPaths.get(0)));
                    }

                    String base = getResources().getString(R.string.base_url);
                    client.post(base + "home", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            // auf UI Thread setzen und Activity beenden
                            Handler mainHandler = new Handler(getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Closing the activity is the only success feedback; the
                                    // status code and response body are not inspected.
                                    finish();
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // Any error status or network failure ends up here, and like onSuccess
                            // it hands the UI work to the main thread's looper.
                            Handler mainHandler = new Handler(getMainLooper());
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Wieder anzeigen, da nix nicht geklappt hat
                                    _sendButton.setVisibility(View.VISIBLE);
                                    _headline.setVisibility(View.VISIBLE);
                                    _message.setVisibility(View.VISIBLE);
                                    _detailanhang.setVisibility(View.VISIBLE);
                                    _anhang.setVisibility(View.VISIBLE);

                                    // CreatePost.this is needed because a bare this here would be
                                    // the Runnable.
                                    errors.displayDialog(CreatePost.this, "Fehler", "Leider konnte die Nachricht nicht geschickt werden.");
                                }
                            };
                            mainHandler.post(myRunnable);
                        }
                    });
                }
            } catch (Exception e) {
                // Reached when building the request throws, for example when the chosen file
                // cannot be found. The form is shown again so the post can be edited and resent.
                _sendButton.setVisibility(View.VISIBLE);
                _headline.setVisibility(View.VISIBLE);
                _message.setVisibility(View.VISIBLE);
                _detailanhang.setVisibility(View.VISIBLE);
                _anhang.setVisibility(View.VISIBLE);
                Toast.makeText(this, "Fehler beim Anhängen der Dateien", Toast.LENGTH_LONG).show();
            }
        } else {
            // Runs openPicker directly if storage permission is already granted, otherwise
            // requests it first.
            CreatePostPermissionsDispatcher.openPickerWithPermissionCheck(this);
        }
    }

    /**
     * Called only through the dispatcher, which checks or requests WRITE_EXTERNAL_STORAGE
     * beforehand; package-private so the generated class can reach it.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void openPicker() {
        // Limits selection to one photo, which matches sending only the first path.
        FilePickerBuilder.getInstance().setMaxCount(1)
                .setActivityTheme(R.style.AppTheme)
                .pickPhoto(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher open the picker once the user grants the requested
        // permission.
        CreatePostPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // A fresh list replaces the previous selection rather than adding to it.
            docPaths = new ArrayList<>();
            docPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
            _detailanhang.setText("");
            if(docPaths!=null && docPaths.size()!=0) {
                // For example, one chosen photo makes the label read "1 Datei(en) ausgewählt".
                _detailanhang.setText(docPaths.size() + " Datei(en) ausgewählt");
            }
        } else {
            // Only the label is cleared on cancel; docPaths keeps whatever an earlier selection
            // put there.
            _detailanhang.setText("");
        }
    }
}
