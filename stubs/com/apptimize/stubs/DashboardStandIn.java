// A stand-in for the Apptimize dashboard (not a rebuilt dashboard): a WebSocket server on the loopback address
// that accepts the connection the SDK's ServiceBase makes, sends the messages a run gives it, and keeps the
// Authorization header of each handshake and every text message the SDK sends back, for the run to read.
package com.apptimize.stubs;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class DashboardStandIn extends WebSocketServer {
    /** Authorization headers of the accepted handshakes, in order. */
    public final List<String> authorizations = new CopyOnWriteArrayList<>();
    /** Text messages received from the SDK, in order. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<WebSocket> opened = new LinkedBlockingQueue<>();
    private final CountDownLatch listening = new CountDownLatch(1);

    /** @param port 0 for any free port (read it with {@link #getPort()} after {@link #begin()}) */
    public DashboardStandIn(int port) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
    }

    /** Starts the server and waits until it listens. */
    public DashboardStandIn begin() throws InterruptedException {
        start();
        listening.await(5, TimeUnit.SECONDS);
        return this;
    }

    /** The URL to give the SDK as the dashboard's base URL. */
    public String url() {
        return "ws://" + getAddress().getHostString() + ':' + getPort() + '/';
    }

    /** Waits for the next connection from the SDK; null on timeout. */
    public WebSocket awaitConnection(long millis) throws InterruptedException {
        return opened.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** Sends a message to every connected SDK. */
    public void send(String text) {
        broadcast(text);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        authorizations.add(handshake.getFieldValue("Authorization"));
        opened.add(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("DashboardStandIn: " + ex);
    }

    @Override
    public void onStart() {
        listening.countDown();
    }
}
