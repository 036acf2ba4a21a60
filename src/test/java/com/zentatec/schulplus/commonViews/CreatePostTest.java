/*
 * Tests the CreatePost form against the Backend. A post with a photo chosen through the file
 * picker must be sent, and the activity must then close. An empty field must be refused before any
 * request. A failed send, or a photo that no longer exists at send time, must bring the form back
 * with an error. The photo test passes the picker's result intent back to CreatePost, then checks
 * that the Backend holds the headline, the text and the exact file bytes.
 */
package com.zentatec.schulplus.commonViews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentatec.schulplus.AppTestBase;
import com.zentatec.schulplus.R;

import droidninja.filepicker.FilePickerActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CreatePostTest extends AppTestBase {

    /**
     * Builds the form and fills the two fields that end up as the post's headline and text.
     */
    private CreatePost form(String headline, String text) {
        CreatePost post = Robolectric.buildActivity(CreatePost.class).setup().get();
        ((EditText) post.findViewById(R.id.mail)).setText(headline);
        ((EditText) post.findViewById(R.id.message)).setText(text);
        return post;
    }

    @Test
    public void sendsThePostWithAPickedPhotoAndCloses() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // These bytes are later compared with what the Backend serves, so the upload must pass
        // them through unchanged.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 0, 13, 10, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(pictures, "sportfest.jpg").toPath(), photo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreatePost post = form("Sportfest", "Alle Ergebnisse");

        post.findViewById(R.id.anhang).performClick();
        // The attachment button must start FilePickerActivity for a result; that same intent is
        // then used to build the picker.
        ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        // The picker's first content child is taken as its list; clicking position 0 must select
        // the file just written and set RESULT_OK.
        ListView choices = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        choices.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result to CreatePost as the system would, which must update the
        // attachment count.
        shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("1 Datei(en) ausgewählt", ((TextView) post.findViewById(R.id.countanhang)).getText().toString());

        post.findViewById(R.id.send_contact).performClick();
        // Sending is asynchronous; the activity finishing marks a successful reply.
        waitFor(post::isFinishing);
        // The new post is expected at index 0 of the home list.
        JSONObject sent = backend.data.getJSONArray("home").getJSONObject(0);
        assertEquals("Sportfest", sent.getString("headline"));
        assertEquals("Alle Ergebnisse", sent.getString("text"));
        // The image name the Backend stored is fetched back and must give the exact bytes written.
        assertArrayEquals(photo, fetch(post.getString(R.string.base_url) + "home/image/?name=" + sent.getString("image")));
    }

    @Test
    public void anEmptyFieldIsRefused() {
        form("", "Text ohne Überschrift").findViewById(R.id.send_contact).performClick();
        assertEquals("Der Text kann nicht leer sein.", dialogMessage());
        // No "home" request in the log shows the refusal came before any network call.
        assertFalse(backend.requests.contains("home"));
    }

    @Test
    public void aFailedSendShowsTheFormAgain() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        // With the server gone the send fails on the network; nulling backend avoids a second
        // stop.
        backend.stop();
        backend = null;
        CreatePost post = form("Sportfest", "Alle Ergebnisse");
        post.findViewById(R.id.send_contact).performClick();
        // The send button is hidden while sending; after the failure dialog it must be visible
        // again, and the activity must stay open.
        assertEquals(View.GONE, post.findViewById(R.id.send_contact).getVisibility());
        waitForDialog("Leider konnte die Nachricht nicht geschickt werden.");
        assertEquals(View.VISIBLE, post.findViewById(R.id.send_contact).getVisibility());
        assertFalse(post.isFinishing());
    }

    @Test
    public void aPhotoGoneBeforeSendingShowsTheFormAgain() {
        CreatePost post = form("Sportfest", "Alle Ergebnisse");
        // A path in the cache folder that is never created, so the file does not exist at send
        // time.
        File gone = new File(post.getCacheDir(), "geloescht.jpg");
        // Delivers a picker-style result directly under the SELECTED_PHOTOS key, skipping the
        // picker.
        post.onActivityResult(0, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(gone.getPath()))));
        post.findViewById(R.id.send_contact).performClick();
        // A missing file is reported by a toast, not a dialog, and the form stays usable with no
        // request made.
        assertEquals("Fehler beim Anhängen der Dateien", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, post.findViewById(R.id.send_contact).getVisibility());
        assertEquals(View.VISIBLE, post.findViewById(R.id.message).getVisibility());
        assertFalse(backend.requests.contains("home"));
    }
}
