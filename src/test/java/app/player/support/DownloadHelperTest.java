/*
 * Runs DownloadHelper's enqueue, status and cancel calls against an HTTP server started inside the
 * test. Each test queues a download through enqueue, takes the service intent the shadow
 * application recorded, and delivers it to DownloadTransferService through one Robolectric
 * ServiceController. It then polls getDownloadStatuses until a status string appears. The /file
 * handler sends 10 bytes and blocks on gate, so a test can see a running transfer before releasing
 * the rest. tearDown completes gate before stopping the server, so a blocked handler can finish.
 */
package app.player.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elarapro.player.DownloadTransferService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import collections.EmptyListHolder;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ten digits repeated 700 times give 7000 bytes, the received and total counts in the
     * completed status.
     */
    private final byte[] body = "0123456789".repeat(700).getBytes();
    // The server sends 10 bytes, then the rest once the test completes this (10 s at most).
    private final CompletableFuture<Object> gate =
            new CompletableFuture<>().completeOnTimeout(null, 10, TimeUnit.SECONDS);
    private HttpServer server;
    private ServiceController<DownloadTransferService> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", ex -> {
            // Declaring the full length first makes the response fixed-length, so the client knows
            // the total of 7000 while only 10 bytes have arrived.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body, 0, 10);
            ex.getResponseBody().flush();
            // Blocks this server thread until the test or the 10 s timeout completes gate.
            gate.join();
            ex.getResponseBody().write(body, 10, body.length - 10);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Completing gate first lets any handler still waiting send the rest and close before the
        // server stops.
        gate.complete(null);
        // controller stays null in tests that never start the service.
        if (controller != null) controller.destroy();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The key serves as the status key and as the file name in the temporary folder, and the title
     * is "T " plus the key.
     */
    private boolean enqueue(String key, String url) {
        return DownloadHelper.enqueueDownload(app,
                Map.of("key", key, "url", url, "path", tmp.getRoot() + "/" + key, "title", "T " + key));
    }

    /**
     * The first call builds and creates the service. Later calls reuse the same controller with
     * the new intent, so several downloads go through one service instance.
     */
    private DownloadTransferService start(String key, String url) {
        assertTrue(enqueue(key, url));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.elarapro.player.download.ENQUEUE", intent.getAction());
        controller = controller == null
                ? Robolectric.buildService(DownloadTransferService.class, intent).create()
                : controller.withIntent(intent);
        return controller.startCommand(0, 1).get();
    }

    // Polls the status map whose text contains the given part, for 10 s at most.
    private static Map await(String part) throws Exception {
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            for (Object status : DownloadHelper.getDownloadStatuses()) {
                if (status.toString().contains(part)) return (Map) status;
            }
        }
        throw new AssertionError(part + " not in " + DownloadHelper.getDownloadStatuses());
    }

    @Test
    public void downloadsInForeground() throws Exception {
        DownloadTransferService service = start("a", url("/file"));
        assertEquals("T a", shadowOf(shadowOf(service).getLastForegroundNotification())
                .getContentTitle().toString());
        gate.complete(null);
        assertEquals("{key=a, status=completed, received=7000, total=7000, error=null}",
                await("status=completed").toString());
        assertArrayEquals(body, Files.readAllBytes(new File(tmp.getRoot(), "a").toPath()));
    }

    @Test
    public void failsOnHttpErrorAndRefusedConnection() throws Exception {
        int port;
        // Binding and then closing the socket leaves a port with no listener, so a connection to
        // it is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        start("missing", url("/missing"));
        start("refused", "http://127.0.0.1:" + port + "/file");
        // Each awaited part starts with the key, so each status is matched to its own download.
        assertEquals("HTTP 404", await("missing, status=failed").get("error"));
        assertNotNull(await("refused, status=failed").get("error"));
    }

    @Test
    public void cancelAllDownloadsStopsRunningTransfer() throws Exception {
        DownloadTransferService service = start("s", url("/file"));
        // The trailing comma keeps a received count such as 100 from matching.
        await("status=running, received=10,");
        DownloadHelper.cancelAllDownloads();
        await("status=cancelled");
        assertFalse(new File(tmp.getRoot(), "s.part").exists());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void enqueueDownloadRefusesBadInput() {
        String path = tmp.getRoot() + "/x";
        // These calls are rejected: a map without key, a url that is an Integer, a key with a
        // slash, an ftp URL and text that is no URL. None may start the service, and the status
        // list stays the shared EMPTY instance.
        assertFalse(DownloadHelper.enqueueDownload(app, Map.of("url", url("/file"), "path", path)));
        assertFalse(DownloadHelper.enqueueDownload(app, Map.of("key", "k", "url", 1, "path", path)));
        assertFalse(enqueue("a/b", url("/file")));
        assertFalse(enqueue("k", "ftp://127.0.0.1/k"));
        assertFalse(enqueue("k", "no url"));
        assertNull(shadowOf(app).getNextStartedService());
        assertSame(EmptyListHolder.EMPTY, DownloadHelper.getDownloadStatuses());
    }
}
