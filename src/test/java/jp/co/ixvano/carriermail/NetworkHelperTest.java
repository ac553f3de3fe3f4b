package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkHelperTest {

    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            byte[] body = "{\"state\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/busy", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Records what the client reported for one request. */
    private static final class Recorder implements HttpCallback {
        final CountDownLatch done = new CountDownLatch(1);
        int resultCode = -1;
        String statusCode;
        String subCode;
        String body;

        @Override
        public void onHttpResponse(String statusCode, String subCode, String path, int size, int resultCode,
                String text, String body, String address, HttpResponse response) {
            this.statusCode = statusCode;
            this.resultCode = resultCode;
            try {
                this.body = new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()),
                        StandardCharsets.UTF_8);
            } catch (IOException e) {
                this.body = null;
            }
            done.countDown();
        }

        @Override
        public void onHttpError(String statusCode, String subCode, int resultCode, IOException error, String text,
                String body, String address, HttpResponse response) {
            this.statusCode = statusCode;
            this.subCode = subCode;
            this.resultCode = resultCode;
            done.countDown();
        }

        @Override
        public void onFinished() {
            done.countDown();
        }
    }

    private Recorder send(String path) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        Recorder recorder = new Recorder();
        HttpClient2 client = HttpClient2.getInstance();
        client.execute(HttpRequest.create(HttpRequest.Method.POST, url, PairList.create().add("op", "state"), null),
                recorder, 0L);
        NetworkHelper.waitForTransfer(client);
        recorder.done.await(10, TimeUnit.SECONDS);
        return recorder;
    }

    @Test
    public void responseReachesTheCallbackAsSuccess() throws Exception {
        Recorder recorder = send("/ok");
        assertEquals("200", recorder.statusCode);
        assertEquals("{\"state\":\"1\"}", recorder.body);
        assertEquals(ErrorCode.SUCCESS, NetworkHelper.toErrorCode(recorder.resultCode, 200));
    }

    @Test
    public void serverErrorBecomesUnavailable() throws Exception {
        Recorder recorder = send("/busy");
        assertEquals("503", recorder.statusCode);
        assertEquals(ErrorCode.UNAVAILABLE,
                NetworkHelper.toErrorCode(recorder.resultCode, Integer.parseInt(recorder.subCode)));
    }

    @Test
    public void unreachableServerIsATransferFailure() throws Exception {
        server.stop(0);
        Recorder recorder = send("/ok");
        assertNull(recorder.statusCode);
        assertEquals(ErrorCode.TRANSFER_FAILED, NetworkHelper.toErrorCode(recorder.resultCode, 0));
    }
}
