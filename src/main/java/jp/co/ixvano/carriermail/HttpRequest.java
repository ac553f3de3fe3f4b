package jp.co.ixvano.carriermail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** One request to the cloud server: method, address, parameters (query or form) and an optional body. */
public final class HttpRequest {

    public enum Method {
        GET, POST
    }

    private final Method method;
    private final String url;
    private final PairList params;
    private final String body;

    private HttpRequest(Method method, String url, PairList params, String body) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.body = body;
    }

    public static HttpRequest create(Method method, String url, PairList params, String body) {
        return new HttpRequest(method, url, params, body);
    }

    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    /** The parameters, form-encoded in UTF-8 ("" when there are none). */
    public String getEncodedParams() {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            try {
                for (int i = 0; i < params.size(); i++) {
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(String.valueOf(params.getFirst(i)), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(params.getSecond(i)), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /** The address to send to: with the parameters as its query for a GET, or when a body is sent. */
    public String getTargetUrl() {
        String query = getEncodedParams();
        if (query.isEmpty() || (method == Method.POST && body == null)) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + query;
    }
}
