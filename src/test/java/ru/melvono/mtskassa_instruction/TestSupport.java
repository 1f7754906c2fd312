/*
 * Test helpers around UpdateService. An instance owns a MockWebServer bound to the app's
 * configured address; it serves files from a local folder unless a test has put a response in
 * overrides. The static methods run the service to completion, type into the search box, wait for
 * activity starts and decode the sent broadcasts. A test calls startServer before runUpdateService
 * if the service should reach the server, and stopServer afterwards so the fixed port is free
 * again.
 */
package ru.melvono.mtskassa_instruction;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Runs UpdateService as the system would, and serves content at R.string.set_address: the server
 * stand-in's folder (stubs/server), with single paths overridden by a test.
 */
public class TestSupport {

    /**
     * The path is relative, so it resolves against the working directory the tests run in.
     */
    public static final Path SERVER_FOLDER = Paths.get("stubs", "server");

    /**
     * Keyed by encoded path with a leading slash, e.g. "/api/manuals.json"; the same MockResponse
     * is returned for every request to that path.
     */
    public final Map<String, MockResponse> overrides = new HashMap<>();
    private MockWebServer server;

    public void startServer() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (overrides.containsKey(path)) {
                    return overrides.get(path);
                }
                // Dropping the leading slash maps "/files/manual_1.pdf" to
                // stubs/server/files/manual_1.pdf; an absent or unreadable file becomes a 404.
                Path file = SERVER_FOLDER.resolve(path.substring(1));
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file)));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        HttpUrl address = HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.set_address));
        // Binding the host and port of set_address lets the app's unchanged URLs reach this
        // server; start throws an IOException if the port is taken.
        server.start(InetAddress.getByName(address.host()), address.port());
    }

    public void stopServer() throws IOException {
        // The null check lets tearDown run in tests that never started a server.
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * The service's work, then the broadcasts it sent, delivered on the main thread.
     */
    public static void runUpdateService() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class);
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        // The worker looper is read from IntentService's private mServiceLooper field and idled,
        // so the queued intent is handled before this returns. Idling the main looper only
        // afterwards delivers what that work posted.
        Field looperField = android.app.IntentService.class.getDeclaredField("mServiceLooper");
        looperField.setAccessible(true);
        shadowOf((Looper) looperField.get(service)).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the app stores from the stand-in server's lists.
     */
    public static void storeServerContent() throws Exception {
        TestSupport support = new TestSupport();
        support.startServer();
        try {
            runUpdateService();
        } finally {
            // finally frees the port even when the service run throws.
            support.stopServer();
        }
    }

    /**
     * Types a query into the toolbar's search, as a user does.
     */
    public static void search(Activity activity, String query) {
        ((SearchView) activity.findViewById(R.id.menu_item_search)).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next activity that the given one starts, waiting for the splash screen's 500 ms timer.
     */
    public static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
        // Fifty polls 100 ms apart give about five seconds of real time. getNextStartedActivity
        // removes the intent it returns, and null is returned if none arrived.
        for (int i = 0; i < 50; i++) {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * The statuses of the broadcasts UpdateService sent, in order.
     */
    public static List<UpdateService.UpdateStatus> sentStatuses() {
        List<UpdateService.UpdateStatus> statuses = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Intents without the extra pass -1, so their status is whatever getByOrdinal returns
            // for -1. All of the application's broadcasts since the last clearBroadcastIntents are
            // included.
            statuses.add(UpdateService.UpdateStatus.getByOrdinal(intent.getIntExtra(UpdateService.EXTRA_UPDATE_STATUS, -1)));
        }
        return statuses;
    }
}
