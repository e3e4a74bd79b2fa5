/*
 * Sends HTTP requests in two ways. post and get queue work through enqueue on the shared executor
 * and report through a Callback that carries the request's id, while download blocks the caller
 * and returns raw bytes. Both resolve their target through url and read bodies through readAll.
 * The only shared state is the id counter.
 */
package unnamed;

import com.valdevia.app.MapApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's HTTP client. Paths are resolved against the backend address in the system property
 * "netclient.server"; absolute URLs are used as they are. Requests run on the shared executor and
 * answer their Callback there; a request that fails to connect answers status -1 with the error.
 */
public class NetClient {
    public static final String SERVER_PROPERTY = "netclient.server";
    /**
     * Atomic, so ids handed out from different threads never repeat; the first request gets 1.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public interface Callback {
        void onResponse(int httpStatusCode, int id, String responseText, String contentType);
    }

    /**
     * With the property unset, its empty default leaves the path unchanged, so "/config" stays
     * "/config". With the property set to S, the result is S followed by the path.
     */
    public static String url(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return System.getProperty(SERVER_PROPERTY, "") + path;
    }

    public static int post(String path, String body, Callback callback) {
        return enqueue("POST", path, body, callback);
    }

    public static int get(String path, Callback callback) {
        return enqueue("GET", path, null, callback);
    }

    /** Fetches the bytes at url on the calling thread; a status other than 200 throws. */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(url)).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status != 200) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static int enqueue(final String method, final String path, final String body,
                               final Callback callback) {
        // The id is taken on the calling thread, so the value returned below is the same one the
        // callback later receives, which lets the caller match each answer to its request.
        final int id = NEXT_ID.incrementAndGet();
        MapApplication.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String text;
                String contentType = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
                    connection.setRequestMethod(method);
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    status = connection.getResponseCode();
                    contentType = connection.getContentType();
                    // For statuses of 400 and up, the body is on the error stream. That stream can
                    // be null, and then the text is empty.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
                    connection.disconnect();
                } catch (IOException e) {
                    // -1 marks a connection or I/O failure. The text is then the exception's
                    // string, and contentType stays null.
                    status = -1;
                    text = String.valueOf(e);
                }
                // A null callback is allowed: the request still runs and its answer is dropped.
                if (callback != null) {
                    callback.onResponse(status, id, text, contentType);
                }
            }
        });
        return id;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Stops at the end of the stream, when read returns -1; the try-with-resources closes
            // the stream either way.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
