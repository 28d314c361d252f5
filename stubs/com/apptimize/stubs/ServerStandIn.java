// A stand-in for the Apptimize SDK's servers (metadata, GUID registration, uploads), for runs and
// tests only: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver). It serves the metadata
// document that a run gives it, answers the GUID registration, and keeps every upload (path and
// body) so that a run can read them back. Point the SDK at it with ApptimizeOptions.setServerUrl(getBaseUrl()).
package com.apptimize.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ServerStandIn {
    /** One request with a body that the SDK sent. */
    public static final class Upload {
        public final String path;
        public final String body;

        Upload(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private volatile String metadata;
    private volatile int metadataVersion;

    /** Starts the stand-in on 127.0.0.1 at the given port (0: any free port). */
    public ServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The document served at /metadata/{appKey} from now on (any text: a test may serve non-JSON). */
    public void setMetadata(String document) {
        metadata = document;
        metadataVersion++;
    }

    public List<Upload> getUploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/metadata/")) {
            String document = metadata;
            String etag = "\"" + metadataVersion + "\"";
            if (document == null) {
                reply(exchange, 404, "");
            } else if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.getResponseHeaders().set("ETag", etag);
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
            } else {
                exchange.getResponseHeaders().set("ETag", etag);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                reply(exchange, 200, document);
            }
            return;
        }
        uploads.add(new Upload(path, body));
        // The GUID registration (/guid/{appKey}) and every upload are accepted as they come.
        reply(exchange, 200, path.startsWith("/guid/") ? "{\"guid\":\"" + body.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}" : "{}");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
