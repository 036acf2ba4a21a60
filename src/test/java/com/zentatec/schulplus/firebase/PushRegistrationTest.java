/*
 * Starts the push token service under Robolectric. For a logged-in user it must send the token to
 * the push call and set a "push" flag in prefs. Without a login, nothing is sent or stored.
 */
package com.zentatec.schulplus.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zentatec.schulplus.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushRegistrationTest extends AppTestBase {

    @Test
    public void aStartedServiceStoresThePushKeyAndSetsPush() throws Exception {
        logIn(ANNA, ANNA_PASSWORD);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        waitFor(() -> prefs.getBoolean("push", false));
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                backend.data.getJSONArray("users").getJSONObject(0).getString("push_key"));
        assertEquals("1.0", backend.received.get("push").get("version"));
    }

    @Test
    public void nothingIsSentWhenNotLoggedIn() throws Exception {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // There is no event to wait for, so the test waits a fixed half second. A stray background
        // request then has time to reach the server before the checks.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(backend.requests.contains("push"));
        assertFalse(prefs.contains("push"));
    }
}
