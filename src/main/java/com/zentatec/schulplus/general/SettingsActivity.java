/*
 * Shows the settings screen: a push toggle set from the stored "push" flag, the logged-in user's
 * name from the stored "user" JSON, and that user's profile picture loaded from the profile URL.
 * Tapping the change button checks for a camera, gets the camera permission through
 * SettingsActivityPermissionsDispatcher and starts CameraActivity for a result. The returned photo
 * is shown at once and uploaded with the session token. After a successful upload the cached copy
 * of the picture is dropped, so the next load fetches the new one.
 */
package com.zentatec.schulplus.general;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.desmond.squarecamera.CameraActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zentatec.schulplus.R;
import com.zentatec.schulplus.background.errors;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SettingsActivity extends AppCompatActivity {

    /**
     * Parsed user record; its "id" builds the profile image URL, both when the screen loads and
     * when the cache entry is removed after an upload.
     */
    private JSONObject user;

    @BindView(R.id.toggleButton)
    ToggleButton _toggle;

    @BindView(R.id.angemeldetAls)
    TextView _angemeldetAls;

    @BindView(R.id.profile_foto_change)
    Button profile_foto_change;

    @BindView(R.id.profile_image)
    CircleImageView image;

    /**
     * Request code that onActivityResult matches to recognise the camera's result.
     */
    private static final int REQUEST_CAMERA = 1;


    // Required empty public constructor
    public SettingsActivity() {
    }


    public static SettingsActivity newInstance() {
        SettingsActivity fragment = new SettingsActivity();

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Einstellungen");
        setContentView(R.layout.fragment_blank);


        ButterKnife.bind(this);

        SharedPreferences sharedPref = getSharedPreferences("zentatec", Context.MODE_PRIVATE);
        // Reflects the flag set after a successful push-key registration; it defaults to off.
        _toggle.setChecked(sharedPref.getBoolean("push", false));

        user = null;

        try {
            // A missing "user" entry parses as an empty object, so the name parts come out empty
            // instead of throwing.
            user = new JSONObject(sharedPref.getString("user", "{}"));
            _angemeldetAls.setText("Angemeldet als:" + user.optString("vorname") + " " + user.optString("nachname"));

        } catch (JSONException e) {
            finish();
        }

        profile_foto_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a camera feature the user only gets an info dialog, and no permission is
                // requested.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    // Runs showImage directly if the permission is already held; otherwise it asks
                    // for it and lets onRequestPermissionsResult continue.
                    SettingsActivityPermissionsDispatcher.showImageWithPermissionCheck(SettingsActivity.this);
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this).create();
                    alertDialog.setTitle("Keine Kamera gefunden");
                    alertDialog.setMessage("Um ein Bild aufzunehmen, ist eine Kamera erforderlich.");
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            }
        });

        String profil_url = getResources().getString(R.string.profil_url);
        // The image URL is profil_url followed by the user id and "/image"; the same string is
        // removed from the cache after an upload.
        UrlImageViewHelper.setUrlDrawable(image, profil_url + user.optString("id") + "/image");
    }

    /**
     * Reached through the dispatcher, which calls it only once the camera permission is held or
     * has been granted.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    public void showImage() {
        // Start your Camera Intent
        Intent startCustomCameraIntent = new Intent(this, CameraActivity.class);
        //Start Camera Activity
        startActivityForResult(startCustomCameraIntent, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant result so the dispatcher can start the camera when its request code
        // matches and every permission was granted.
        SettingsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored entirely.
        if (resultCode == RESULT_OK) {
            // Then you can extract the retrieved image Uri from the data returned
            // in your onActivityResult() with the code below
            if (requestCode == REQUEST_CAMERA) {
                // The Uri returned by CameraActivity is shown immediately, before the upload
                // finishes and even if it fails.
                Uri photoUri = data.getData();
                image.setImageURI(photoUri);
                loadPhotoToServer(photoUri);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uploads the photo as the multipart form field "Bild", with the version and session token, to
     * einstellungen/updateProfilImage.
     */
    private void loadPhotoToServer(Uri photoUri) {

        SharedPreferences sharedPref = getSharedPreferences("zentatec", Context.MODE_PRIVATE);

        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        RequestParams params = new RequestParams();
        params.put("version", getResources().getString(R.string.version));
        params.put("token", sharedPref.getString("token", ""));


        try {
            // Treats the Uri path as a local file path; a file that cannot be opened throws here
            // and shows the error dialog instead of sending.
            params.put("Bild", new File(photoUri.getPath()));

            String base = getResources().getString(R.string.base_url);

            client.post(base + "einstellungen/updateProfilImage", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    Log.d("Profilfoto", "erfolgreich geändert");
                    String profil_url = getResources().getString(R.string.profil_url);
                    // Clears the image helper's cache and drops the entry for this user's picture,
                    // so the next setUrlDrawable for that URL fetches the new photo from the
                    // server.
                    UrlImageViewHelper.cleanup(SettingsActivity.this, 0);
                    UrlImageViewHelper.remove(profil_url + user.optString("id") + "/image");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // The preview set in onActivityResult stays on screen even though the server
                    // did not store the photo.
                    errors.displayDialog(SettingsActivity.this, "Fehler", "Leider konnte dein Foto nicht gespeichert werden.");
                }
            });
        } catch (Exception e){
            errors.displayDialog(SettingsActivity.this, "Fehler", "Leider konnte dein Foto nicht gespeichert werden");
        }

    }

}
