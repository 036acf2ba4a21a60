/*
 * Checks that the home, news and notification screens show the common server error when the reply
 * content is unusable. Each test stops the Backend and binds a bare HttpServer to the same port.
 * That server answers every path with one fixed body and status 200, so the failure comes from the
 * content and not from the connection.
 */
package com.zentatec.schulplus;

import com.sun.net.httpserver.HttpServer;
import com.zentatec.schulplus.general.notification.NotificationFragment;
import com.zentatec.schulplus.module.news.NewsFragment;

import backend.Backend;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A bad status or a malformed answer shows the server error on every list. */
public class ServerErrorTest extends AppTestBase {

    /** Replaces the stand-in with a server that gives every call this answer. */
    private void answerWith(String body) throws Exception {
        // The Backend has to release Backend.PORT before the new server can bind it.
        backend.stop();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Backend.PORT), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Nulling backend keeps stopBackend from stopping it again; stopper takes over the
        // cleanup.
        backend = null;
        stopper = server;
    }

    private HttpServer stopper;

    @After
    public void stopServer() {
        // Every test here calls answerWith first, so stopper is set by the time this runs.
        stopper.stop(0);
    }

    private MainActivity main() {
        // logged_in alone keeps MainActivity from redirecting, so no login against the
        // fixed-answer server is needed.
        prefs.edit().putBoolean("logged_in", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeWithAZeroStatus() throws Exception {
        // The home feed that MainActivity opens at start must turn a zero status into the server
        // error.
        answerWith("{\"status\":0}");
        main();
        waitForDialog(SERVER_ERROR);
    }

    @Test
    public void newsWithAMalformedAnswer() throws Exception {
        answerWith("<html>kein JSON</html>");
        MainActivity main = main();
        // Opens the news list with id "1" and modus "school", the same pair onOptionsItemSelected
        // passes for a school entry.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, NewsFragment.newInstance("1", "school")).commit();
        waitForDialog(SERVER_ERROR);
    }

    @Test
    public void notificationsWithAStatusOtherThanOne() throws Exception {
        // A well-formed body with status 2 must still count as a server error.
        answerWith("{\"status\":2,\"notifications\":[]}");
        MainActivity main = main();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new NotificationFragment()).commit();
        waitForDialog(SERVER_ERROR);
    }
}
