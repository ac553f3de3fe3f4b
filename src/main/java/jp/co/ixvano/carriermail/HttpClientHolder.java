package jp.co.ixvano.carriermail;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/** An HTTP client over the given connection manager and parameters, run in the given context (may be null). */
@SuppressWarnings("deprecation")
public final class HttpClientHolder {

    private final DefaultHttpClient client;
    private final HttpContext context;

    private HttpClientHolder(DefaultHttpClient client, HttpContext context) {
        this.client = client;
        this.context = context;
    }

    public static HttpClientHolder create(ClientConnectionManager connectionManager, HttpParams params,
            HttpContext context) {
        return new HttpClientHolder(new DefaultHttpClient(connectionManager, params), context);
    }

    public HttpParams getParams() {
        return client.getParams();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request, context);
    }

    /** Closes the connections that are not in use. */
    public void close() {
        client.getConnectionManager().closeExpiredConnections();
        client.getConnectionManager().closeIdleConnections(0, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Closes every connection, those in use too. */
    public void shutdown() {
        client.getConnectionManager().shutdown();
    }
}
