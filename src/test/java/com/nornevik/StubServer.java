package com.nornevik;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts the backend stand-in (stubs/server) once per test JVM, and reaches its test hooks. */
public final class StubServer {
    private static Process process;

    private StubServer() {
    }

    public static synchronized void start() {
        // A server already listening on all three ports, whether started earlier in this JVM or
        // outside it, is reused rather than launched a second time.
        if (listening(80) && listening(443) && listening(9000)) {
            return;
        }
        try {
            File script = new File("stubs/server/server.py").getAbsoluteFile();
            process = new ProcessBuilder("python3", script.getPath(), "--quiet").inheritIO().start();
            // Destroys the child when the JVM exits, so the Python server does not outlive the
            // test run.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
            // Polls at most 100 times, 100 ms apart, so the server gets about 10 seconds to open
            // all three ports.
            for (int i = 0; i < 100 && !(listening(80) && listening(443) && listening(9000)); i++) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        // After the wait only port 80 decides, because every hook below reaches the server there.
        if (!listening(80)) {
            throw new IllegalStateException("stand-in server did not start");
        }
    }

    /** Puts the server's data back to its seed. */
    public static void reset() {
        start();
        call("POST", "/__reset");
    }

    /** The server's whole in-memory state, as JSON. */
    public static String state() {
        return call("GET", "/__state");
    }

    /** The server's whole in-memory state. */
    public static JsonObject stateJson() {
        return JsonParser.parseString(state()).getAsJsonObject();
    }

    /** The entry of the state's list {@code list} whose id is {@code id}. */
    public static JsonObject byId(String list, int id) {
        // A list name missing from the state gives a null array and a NullPointerException, not
        // the AssertionError below.
        for (JsonElement e : stateJson().getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + list + " " + id);
    }

    /** User {@code id} as the server holds it. */
    public static JsonObject user(int id) {
        return byId("users", id);
    }

    /** The server's answer to {@code method path}, as JSON. */
    public static JsonObject json(String method, String path) {
        return JsonParser.parseString(call(method, path)).getAsJsonObject();
    }

    public static String call(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:80" + path).openConnection();
            c.setRequestMethod(method);
            if ("POST".equals(method)) {
                c.setDoOutput(true);
                // Closing the opened output stream sends the POST with an empty body. The hooks
                // take their arguments from the query.
                c.getOutputStream().close();
            }
            // An error status makes getInputStream throw, and that surfaces as an
            // IllegalStateException.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page at {@code url}, as a browser loads it. */
    public static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in as {@code name} on the Twitter sign-in page at {@code url}; answers where that page sends the browser. */
    public static String twitterSignIn(String url, String name) {
        // The name is appended as given, without URL encoding.
        String page = call("POST", "/oauth/authenticate?" + URI.create(url).getRawQuery() + "&screen_name=" + name);
        // (?s) lets .* cross line breaks, so the whole page shrinks to the location.href target. A
        // page without one comes back unchanged.
        return page.replaceAll("(?s).*location.href=\"([^\"]*)\".*", "$1");
    }

    /** A POST of a JSON or form body (form when it does not start with "{"), with a bearer token unless null. */
    public static String post(String url, String body, String bearer) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json"
                : "application/x-www-form-urlencoded");
        if (bearer != null) {
            c.setRequestProperty("Authorization", "Bearer " + bearer);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Buyer {@code buyer} checks out the pair {@code nid}, size {@code size}, shipping to 1 Main St,
     * Boston; answers the checkout page, whose loading completes the order.
     */
    public static String checkout(int buyer, Object nid, Object size) throws IOException {
        // nid and size go in unquoted through toString: checkout(1, 42, 9.5) gives
        // "item":{"nid":42,"size":9.5}, so a string value must bring its own quotes.
        String body = "{\"kof_uid\":" + buyer + ",\"first_name\":\"Lee\",\"last_name\":\"Park\",\"street1\":\"1 Main St\","
                + "\"city\":\"Boston\",\"postal_code\":\"02101\",\"country\":1,\"province\":12,"
                + "\"item\":{\"nid\":" + nid + ",\"size\":" + size + "}}";
        return JsonParser.parseString(post("http://www.shop-backend.example/app/cart/expresscheckout", body, null))
                .getAsJsonObject().getAsJsonObject("data").get("url").getAsString();
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
