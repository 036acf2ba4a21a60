/*
 * Sets up every Robolectric test. Before each test it starts an in-process Backend on the default
 * data and opens the same "zentatec" preferences the app uses; after each test it stops the
 * Backend. loopj posts its callbacks to the main looper, so tests poll with waitFor, which idles
 * that looper between checks. The dialog, list and column helpers then read what is on screen.
 * logIn and fetch use a plain HttpURLConnection and go around the app's screens.
 */
package com.zentatec.schulplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs the backend stand-in in-process and gives the tests a way to wait for loopj's callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Credentials that the default Backend data accepts, as the successful login test relies on.
     */
    protected static final String ANNA = "anna.berger@schule.example";
    protected static final String ANNA_PASSWORD = "Sonnenblume7";
    protected Backend backend;
    protected SharedPreferences prefs;

    @Before
    public void startBackend() throws Exception {
        // Started anew before each test; tests read backend.data and backend.requests to check
        // what the app sent.
        backend = Backend.start(Backend.DEFAULT_DATA);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zentatec", Context.MODE_PRIVATE);
    }

    @After
    public void stopBackend() {
        // Tests that stop the server themselves set backend to null, so it is not stopped twice.
        if (backend != null) {
            backend.stop();
        }
    }

    /** Logs in at the stand-in and stores what LoginActivity stores. */
    protected void logIn(String email, String password) throws Exception {
        // Posts only email and password and skips the login screen; a reply without token or user
        // throws, and the test fails.
        HttpURLConnection connection = (HttpURLConnection) new URL(
                RuntimeEnvironment.getApplication().getString(R.string.base_url) + "login").openConnection();
        connection.setDoOutput(true);
        // The values are sent unencoded, so they must contain no characters that have meaning in a
        // form body, such as & or =.
        connection.getOutputStream().write(("email=" + email + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes Scanner return the whole stream as a single token.
            JSONObject result = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            prefs.edit().putString("token", result.getString("token"))
                    .putString("user", result.getJSONObject("user").toString())
                    .putBoolean("logged_in", true).commit();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is checked only after the condition, so a condition that becomes true on
        // the last pass still succeeds; it polls about every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the main-thread tasks queued so far, including callbacks that loopj posted from
            // its worker threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static final String SERVER_ERROR = "Der Server ist nicht erreichbar oder hat ungültig geantwortet. Bitte versuche es später noch einmal.";

    /** The message of the newest dialog, or null when none is showing. */
    protected static String dialogMessage() {
        // Only a dialog that is still showing counts; a dismissed latest dialog, or one without an
        // android.R.id.message view, gives null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void waitForDialog(String message) {
        // Called on the expected text, so a null from dialogMessage just keeps the wait going.
        waitFor(() -> message.equals(dialogMessage()));
    }

    /** The list that the fragment in frame_container shows, laid out so that its rows exist. */
    protected static RecyclerView list(Activity activity) {
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.frame_container);
        // An empty frame gives a new, unattached RecyclerView with no rows, so column returns an
        // empty list instead of failing.
        RecyclerView list = frame.getChildCount() == 0 ? new RecyclerView(activity) : (RecyclerView) frame.getChildAt(0);
        // A layout of 1080 by 20000 pixels makes the list create a row for every item that fits in
        // that height; rows further down would be missing from column.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The text of the view with that id in each row of the list. */
    protected static List<String> column(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Walks the child views, not the adapter, so the texts come in screen order and cover
            // only rows that were laid out.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    protected static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 gives null instead of a body.
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the body byte by byte until read returns -1.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }
}
