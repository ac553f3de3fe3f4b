package jp.co.ixvano.carriermail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Sends the cloud server's requests one after another on a thread of its own and tells each request's
 * {@link HttpCallback} how it went: the response (its body saved to a file whose path the callback gets), an HTTP
 * error (result code 11, the status as the sub-code), a transfer failure (result code 3), or, for a request dropped
 * because the client was stopped, onFinished.
 */
public final class HttpClient2 {

    public enum Mode {
        RUNNING, STOPPED
    }

    public enum StopReason {
        NETWORK_BLOCKED, CANCELLED
    }

    private static final int TIMEOUT_MS = 30000;
    private static final HttpClient2 INSTANCE = new HttpClient2();

    private ExecutorService executor;
    private volatile Mode mode = Mode.STOPPED;
    private volatile StopReason stopReason;
    private volatile HttpURLConnection current;
    private volatile boolean loggedIn;

    public static HttpClient2 getInstance() {
        return INSTANCE;
    }

    public synchronized void ensureStarted() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        mode = Mode.RUNNING;
        stopReason = null;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.STOPPED) {
            loggedIn = false;
        }
    }

    public Mode getMode() {
        return mode;
    }

    /** Whether a request has gone through since the client was last stopped. */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Queues the request, sent after the delay. */
    public synchronized void execute(final HttpRequest request, final HttpCallback callback, final long delayMs) {
        ensureStarted();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(request, callback, delayMs);
            }
        });
    }

    /** A future that is done once every request queued so far has been handled. */
    public synchronized Future<?> execute() {
        ensureStarted();
        return executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /** Stops: the request under way is aborted and those queued are dropped. */
    public synchronized void stop(StopReason reason) {
        stopReason = reason;
        setMode(Mode.STOPPED);
        HttpURLConnection connection = current;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public StopReason getStopReason() {
        return stopReason;
    }

    private HttpURLConnection open(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getTargetUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestMethod(request.getMethod().name());
        String body = request.getBody();
        String contentType = "application/json; charset=UTF-8";
        if (body == null && request.getMethod() == HttpRequest.Method.POST) {
            body = request.getEncodedParams();
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        }
        return connection;
    }

    private void send(HttpRequest request, HttpCallback callback, long delayMs) {
        if (mode == Mode.STOPPED) {
            callback.onFinished();
            return;
        }
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                callback.onFinished();
                return;
            }
            if (mode == Mode.STOPPED) {
                callback.onFinished();
                return;
            }
        }
        HttpURLConnection connection = null;
        HttpResponse response = null;
        try {
            connection = open(request);
            current = connection;
            int status = connection.getResponseCode();
            response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, status,
                    connection.getResponseMessage()));
            String statusText = Integer.toString(status);
            if (status >= 400) {
                callback.onHttpError(statusText, statusText, HttpCallback.RESULT_CODE_11, null, null, null,
                        request.getUrl(), response);
                return;
            }
            File file = save(connection.getInputStream());
            loggedIn = true;
            callback.onHttpResponse(statusText, null, file.getPath(), (int) file.length(), HttpCallback.RESULT_CODE_0,
                    null, null, request.getUrl(), response);
        } catch (IOException | IllegalArgumentException e) {
            if (mode == Mode.STOPPED) {
                callback.onFinished();
            } else {
                callback.onHttpError(null, null, HttpCallback.RESULT_CODE_3,
                        e instanceof IOException ? (IOException) e : new IOException(e), null, null, request.getUrl(),
                        response);
            }
        } finally {
            current = null;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static File save(InputStream in) throws IOException {
        File file = File.createTempFile("http", ".body", AppContext.getContext().getCacheDir());
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
