/*
 * Runs the gateway end to end: one Spring context and Netty server are started for all tests, and
 * each test opens its own Client and checks what the server sends back or whether it closes the
 * connection. Tests cover echoing text frames, entries in the static APPWSChannel.channelsText map
 * after a user@login@auth request, the code 2 reply to malformed JSON, and closing on binary
 * frames and on idle. Since channelsText is shared by every test and connection, checks compare it
 * with a snapshot taken first instead of expecting it empty.
 */
package live.thearchy.gatewayWeb.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import live.thearchy.gatewayWeb.component.common.APPWSChannel;
import live.thearchy.gatewayWeb.component.common.Application;
import live.thearchy.gatewayWeb.component.pojo.MessageRouter;
import live.thearchy.gatewayWeb.component.server.WebSocketServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;

/**
 * Starts the gateway as Application.main does, on 127.0.0.1, a free port and a 2 second timeOut,
 * and talks to it with the JDK's WebSocket client.
 */
class GatewayTest {
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static URI uri;

    @BeforeAll
    static void start() throws Exception {
        int port;
        // Binding port 0 makes the OS choose a free port; the socket is closed at once so the
        // server can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WebSocketServer server = SpringApplication.run(Application.class, "--gatewayweb.constant.inetHost=127.0.0.1",
                "--gatewayweb.constant.port=" + port, "--gatewayweb.constant.timeOut=2").getBean(WebSocketServer.class);
        // The server runs on its own thread, so start() is not awaited here; readiness is found by
        // the connect loop below.
        Thread thread = new Thread(() -> {
            try {
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // A daemon thread does not keep the JVM running once the tests end.
        thread.setDaemon(true);
        thread.start();
        uri = URI.create("ws://127.0.0.1:" + port + "/ws");
        // Polls a plain TCP connect until the server accepts, so no test opens a WebSocket before
        // the port is listening.
        waitUntil(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /**
     * Rechecks every 20 ms and fails the assertion once 10 seconds pass without the condition
     * becoming true.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < deadline, "timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Snapshot difference: keys present in channelsText now but not in before, so entries left by
     * other tests don't count.
     */
    static Set<String> authenticatedSince(Set<String> before) {
        Set<String> added = new HashSet<>(APPWSChannel.channelsText.keySet());
        added.removeAll(before);
        return added;
    }

    /** A client that queues the text it receives and completes closed when the connection ends. */
    static class Client implements WebSocket.Listener {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final CompletableFuture<Void> closed = new CompletableFuture<>();
        final WebSocket webSocket;

        Client() throws Exception {
            webSocket = HTTP.newWebSocketBuilder().buildAsync(uri, this).get(5, TimeUnit.SECONDS);
        }

        /**
         * Replies are taken from the queue in arrival order, so each call expects exactly one
         * reply per request.
         */
        String request(String text) throws Exception {
            webSocket.sendText(text, true).get(5, TimeUnit.SECONDS);
            String reply = received.poll(5, TimeUnit.SECONDS);
            assertTrue(reply != null, "no reply to " + text);
            return reply;
        }

        void assertClosedWithin(long seconds) throws Exception {
            closed.get(seconds, TimeUnit.SECONDS);
        }

        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            received.add(data.toString());
            // The JDK client delivers one more message per request(1); without it, only the first
            // reply would arrive.
            ws.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            closed.complete(null);
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            // An error also completes closed, so assertClosedWithin treats an abnormal end like a
            // close.
            closed.complete(null);
        }
    }

    @Test
    void echoesEachRequest() throws Exception {
        String request = "{\"seq\":1,\"cmd\":\"room@join\",\"code\":0,\"serializedData\":\"{\\\"room\\\":\\\"a\\\"}\"}";
        assertEquals(request, new Client().request(request));
    }

    @Test
    void recordsAuthenticatedConnectionsUntilTheyClose() throws Exception {
        Set<String> before = new HashSet<>(APPWSChannel.channelsText.keySet());
        // A url@home request must add no entry; only the login request below should.
        new Client().request("{\"seq\":1,\"cmd\":\"url@home\"}");
        assertTrue(authenticatedSince(before).isEmpty());

        Client auth = new Client();
        auth.request("{\"seq\":2,\"cmd\":\"user@login@auth\"}");
        Set<String> added = authenticatedSince(before);
        assertEquals(1, added.size());

        auth.webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "").get(5, TimeUnit.SECONDS);
        // The entry is removed after the server processes the close, so it is polled rather than
        // checked at once.
        waitUntil(() -> !APPWSChannel.channelsText.containsKey(added.iterator().next()));
    }

    @Test
    void answersMalformedFrameWithCode2AndKeepsTheConnection() throws Exception {
        Client client = new Client();
        client.request("{\"seq\":7,\"cmd\":\"url@home\"}");
        // Example: after the good request with seq 7 and cmd url@home, the malformed text gets a
        // reply carrying seq 7, cmd "url" and code 2; the seq 8 request then shows the connection
        // is still usable.
        assertEquals("{\"seq\":7,\"router\":\"gatewayWeb\",\"cmd\":\"url\",\"code\":2}", client.request("not json{"));
        assertEquals("{\"seq\":8,\"cmd\":\"next\",\"code\":0}", client.request("{\"seq\":8,\"cmd\":\"next\"}"));
    }

    @Test
    void closesConnectionOnBinaryFrame() throws Exception {
        Client client = new Client();
        client.webSocket.sendBinary(ByteBuffer.wrap(new byte[] {1, 2, 3}), true).get(5, TimeUnit.SECONDS);
        // Well before the 2 second timeOut would close it anyway.
        client.assertClosedWithin(1);
    }

    @Test
    void closesIdleConnectionAfterTimeOut() throws Exception {
        // With timeOut at 2 seconds, 10 seconds leaves margin for the idle close to happen.
        new Client().assertClosedWithin(10);
    }

    @Test
    void printsSampleRequestThatTheServerEchoes() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // The printed sample is captured from System.out, which the finally block restores
            // even if main throws.
            MessageRouter.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // The server's log also goes to System.out, from its own threads; the sample is the JSON line.
        String sample = out.toString().lines().filter(line -> line.startsWith("{")).findFirst().orElse("");
        assertEquals("{\"seq\":0,\"cmd\":\"user@login@auth\",\"code\":0,\"serializedData\":\"\"}", sample);
        assertEquals(sample, new Client().request(sample));
    }
}
