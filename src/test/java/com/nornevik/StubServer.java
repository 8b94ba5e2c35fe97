package com.nornevik;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Starts the backend stand-in (stubs/server) once per test JVM, and reaches its test hooks. */
public final class StubServer {
    private static Process process;

    private StubServer() {
    }

    public static synchronized void start() {
        if (listening(80) && listening(443) && listening(9000)) {
            return;
        }
        try {
            File script = new File("stubs/server/server.py").getAbsoluteFile();
            process = new ProcessBuilder("python3", script.getPath(), "--quiet").inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
            for (int i = 0; i < 100 && !(listening(80) && listening(443) && listening(9000)); i++) {
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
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

    public static String call(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:80" + path).openConnection();
            c.setRequestMethod(method);
            if ("POST".equals(method)) {
                c.setDoOutput(true);
                c.getOutputStream().close();
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
