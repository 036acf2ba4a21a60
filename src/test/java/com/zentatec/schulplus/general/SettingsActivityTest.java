/*
 * Checks the settings screen against the local Backend server and the CameraActivity from the
 * square camera package. It shows the logged-in name and the push toggle. A photo taken after
 * granting the camera permission is uploaded byte for byte as the profile image. A device without
 * a camera gets a dialog. After an upload, the profile image is fetched once and then comes from a
 * cache. The camera feature flag is set before each activity is built, so the screen sees it.
 */
package com.zentatec.schulplus.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.desmond.squarecamera.CameraActivity;
import com.zentatec.schulplus.AppTestBase;
import com.zentatec.schulplus.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class SettingsActivityTest extends AppTestBase {

    private SettingsActivity open(boolean camera) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Grants the camera when asked, takes a photo and hands it back; returns the photo. */
    private static File takePhoto(SettingsActivity settings) {
        // The click must ask for exactly the camera permission. Robolectric shows no dialog, so
        // the test answers the request itself with a grant.
        settings.findViewById(R.id.profile_foto_change).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant must start CameraActivity for a result. That Intent is run, and its result
        // Intent, which holds the photo path, is fed back to settings as RESULT_OK.
        ShadowActivity.IntentForResult shot = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), shot.intent.getComponent().getClassName());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shot.intent).setup().get();
        shadowOf(settings).receiveResult(shot.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // The result data is a plain file path, so getPath gives the photo whose bytes the upload
        // must match.
        return new File(shadowOf(camera).getResultIntent().getData().getPath());
    }

    @Test
    public void showsTheUserAndPushAndUploadsANewPhoto() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        prefs.edit().putBoolean("push", true).commit();
        SettingsActivity settings = open(true);
        assertEquals("Angemeldet als:Anna Berger", ((TextView) settings.findViewById(R.id.angemeldetAls)).getText().toString());
        assertTrue(((ToggleButton) settings.findViewById(R.id.toggleButton)).isChecked());
        File photo = takePhoto(settings);
        // profil_url with user 1 and "/image" is the path the server matches to serve that user's
        // uploaded profile image.
        String url = settings.getString(R.string.profil_url) + "1/image";
        waitFor(() -> backend.requests.contains("einstellungen/updateProfilImage"));
        // The bytes fetched from that URL must equal the photo's, so the multipart upload must
        // carry them unchanged.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(url));
        assertEquals("1.0", backend.received.get("einstellungen/updateProfilImage").get("version"));
    }

    @Test
    public void withoutACameraADialogShows() throws Exception {
        open(false).findViewById(R.id.profile_foto_change).performClick();
        assertEquals("Um ein Bild aufzunehmen, ist eine Kamera erforderlich.", dialogMessage());
    }

    @Test
    public void afterAnUploadTheProfileImageLoadsOnceAndThenComesFromTheCache() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        String path = "profil/1/image";
        takePhoto(open(true));
        // The request count is taken only after something logs under the Profilfoto tag, the point
        // the test treats as the upload's handling being done.
        waitFor(() -> !ShadowLog.getLogsForTag("Profilfoto").isEmpty());
        int before = Collections.frequency(backend.requests, path);
        SettingsActivity second = open(true);
        waitFor(() -> ((ImageView) second.findViewById(R.id.profile_image)).getDrawable() != null);
        // The second screen must add exactly one fetch of the image. The third must add none, so
        // its drawable has to come from a cache.
        assertEquals(before + 1, Collections.frequency(backend.requests, path));
        SettingsActivity third = open(true);
        waitFor(() -> ((ImageView) third.findViewById(R.id.profile_image)).getDrawable() != null);
        assertEquals(before + 1, Collections.frequency(backend.requests, path));
    }
}
