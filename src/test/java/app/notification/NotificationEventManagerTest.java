/*
 * Runs NotificationEventManager and LansaTraApi against a local JDK HttpServer that serves the
 * push API paths. Each test points PreferenceStore.defaultApiDomain at this server and restores it
 * afterwards. Every test starts with device dev1, a stale token and one queued open event,
 * triggers a send, and runs the main looper until the outcome shows in ApiDataManager. The event
 * path answers 200 only to the fresh token, so the recorded Authorization headers show whether and
 * when the token was refreshed.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import jp.co.sydatra.lansatra.util.RFResult;
import lansatra.api.ApiDataManager;
import lansatra.api.LansaTraApi;
import lansatra.storage.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Notification-open events sent to a push API on this machine: a 401 refreshes the token and
 * sends once more; any other failure keeps the event queued. Refused segments stay pending.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationEventManagerTest {

    private HttpServer server;
    /**
     * The Authorization header of every event request, in arrival order. The list is synchronized
     * because server threads add to it while the test thread reads it.
     */
    private final List<String> authorizations = Collections.synchronizedList(new ArrayList<>());
    /**
     * 0 lets the handler choose 200 or 401 by token; any other value is sent back for every
     * request. The field is volatile because the server thread reads what the test sets.
     */
    private volatile int eventStatus;
    private String savedDomain;
    private Context context;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/devices/dev1/event-logs", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            authorizations.add(authorization);
            respond(exchange, eventStatus != 0 ? eventStatus : "Bearer fresh".equals(authorization) ? 200 : 401);
        });
        server.createContext("/v1/devices/dev1/authentication-tokens",
                exchange -> respond(exchange, 200, "{\"id_token\":\"fresh\"}"));
        server.start();
        // The default domain is static, so it is saved here and restored in tearDown to leave
        // other tests unaffected.
        savedDomain = PreferenceStore.defaultApiDomain;
        PreferenceStore.defaultApiDomain = "http://127.0.0.1:" + server.getAddress().getPort();

        context = RuntimeEnvironment.getApplication();
        PreferenceStore.setDeviceId(context, "dev1");
        PreferenceStore.setIdToken(context, "stale");
        // Queues the one event that every test tries to send.
        NotificationEventManager.saveEvent(context, "n1", "e1", "NotificationOpenEvent");
    }

    @After
    public void tearDown() {
        server.stop(0);
        PreferenceStore.defaultApiDomain = savedDomain;
    }

    @Test
    public void unauthorizedSendRefreshesTokenAndSendsAgain() throws InterruptedException {
        NotificationEventManager.resendPendingEvents(context);
        ApiDataManager data = new ApiDataManager(context);
        waitFor(() -> data.isInEventLogHistory("n1", "e1", "NotificationOpenEvent"));

        // Exactly two requests are expected: the stale token gets 401, the refresh returns the
        // fresh token, and the second send succeeds.
        assertEquals(Arrays.asList("Bearer stale", "Bearer fresh"), authorizations);
        // Once sent, the event leaves the queue, which may then read as either null or empty.
        assertTrue(data.getEventLogs() == null || data.getEventLogs().isEmpty());
    }

    @Test
    public void failedSendStaysQueued() throws InterruptedException {
        eventStatus = 500;
        NotificationEventManager.resendPendingEvents(context);
        ApiDataManager data = new ApiDataManager(context);
        waitFor(() -> data.getEventLogs() != null);

        assertEquals(1, data.getEventLogs().size());
        // A 500 is neither retried nor followed by a token refresh, so only one request arrives.
        assertEquals(1, authorizations.size());
        assertFalse(data.isInEventLogHistory("n1", "e1", "NotificationOpenEvent"));
    }

    @Test
    public void unauthorizedWithoutBodyStillRefreshesToken() throws InterruptedException {
        server.removeContext("/v1/devices/dev1/event-logs");
        server.createContext("/v1/devices/dev1/event-logs", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Length -1 sends headers with no body, so the 401 has to be recognized from the
            // status alone.
            exchange.sendResponseHeaders("Bearer fresh".equals(authorization) ? 200 : 401, -1);
            exchange.close();
        });
        NotificationEventManager.resendPendingEvents(context);
        ApiDataManager data = new ApiDataManager(context);
        waitFor(() -> data.isInEventLogHistory("n1", "e1", "NotificationOpenEvent"));
    }

    @Test
    public void tokenAnswerNotJsonKeepsEventQueued() throws InterruptedException {
        server.removeContext("/v1/devices/dev1/authentication-tokens");
        server.createContext("/v1/devices/dev1/authentication-tokens",
                exchange -> respond(exchange, 200, "ok"));
        NotificationEventManager.resendPendingEvents(context);
        ApiDataManager data = new ApiDataManager(context);
        waitFor(() -> data.getEventLogs() != null);

        assertEquals(1, data.getEventLogs().size());
    }

    @Test
    public void segmentsAnsweredBadRequestStayPending() throws InterruptedException {
        // Every segments request gets a 400.
        server.createContext("/v1/devices/dev1/segments", exchange -> respond(exchange, 400));
        new LansaTraApi(context).addSegments(Collections.singletonMap("login", "true"), null);
        AtomicBoolean answered = new AtomicBoolean();
        new LansaTraApi(context).sendPendingSegments(new LansaTraApi.ResultListener() {
            @Override
            public void onSuccess(RFResult result) {
                answered.set(true);
            }
        });
        waitFor(answered::get);

        // The refused segment is still in local storage after the 400.
        assertEquals(Collections.singletonMap("login", "true"),
                new ApiDataManager(context).getSegments());
    }

    /** Runs the main looper, where the API callbacks arrive, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // After ten seconds the loop stops, and the assertion below fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Robolectric's paused main looper runs posted work only when idled; the sleep gives
            // the server threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked again after the loop, so one met on the last pass still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void respond(HttpExchange exchange, int status) throws IOException {
        // The default body is a small JSON message that names the status.
        respond(exchange, status, "{\"message\":\"status " + status + "\"}");
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        // The request body is read in full before answering, so the client's upload completes.
        exchange.getRequestBody().readAllBytes();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact length is given; closing the stream in try-with-resources ends the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
