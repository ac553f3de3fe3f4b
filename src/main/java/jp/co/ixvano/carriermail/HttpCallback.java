package jp.co.ixvano.carriermail;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * Callback for the results of HTTP requests.
 */
public interface HttpCallback {

    //
    // result codes
    //
    public static final int RESULT_CODE_0 = 0;
    /**
     * The codes are sparse: 0 to 3, 11, 12, 14 to 17 and 21. Values such as 4 or 13 have no
     * constant, so compare against these names rather than a range.
     */
    public static final int RESULT_CODE_1 = 1;
    public static final int RESULT_CODE_2 = 2;
    public static final int RESULT_CODE_3 = 3;
    /**
     * A gap follows 3 and another after 12. A code arriving in a gap matches none of these
     * constants.
     */
    public static final int RESULT_CODE_11 = 11;
    public static final int RESULT_CODE_12 = 12;
    public static final int RESULT_CODE_14 = 14;
    public static final int RESULT_CODE_15 = 15;
    public static final int RESULT_CODE_16 = 16;
    public static final int RESULT_CODE_17 = 17;
    public static final int RESULT_CODE_21 = 21;

    /**
     * Response callback with result code.
     *
     * @param uri the uri for the http request
     * @param data the data sent to the uri
     * @param selector the selector
     * @param childCount the child count
     * @param resultCode the reported result code for the request
     * @param user the user for this request
     * @param logInName the login name for this request
     * @param password the password for this request
     * @param response the server's response
     */
    public void onHttpResponse(String uri, String data, String selector,
            int childCount, int resultCode, String user, String logInName,
            String password, HttpResponse response);

    /**
     * Response callback with an IO exception.
     *
     * @param uri the uri for the http request
     * @param data the data sent to the uri
     * @param failureReason reason for the failure
     * @param exception the exception
     * @param user the user for this request
     * @param logInName the login name for this request
     * @param password the password for this request
     * @param response the server's response
     */
    public void onHttpError(String uri, String data, int failureReason,
            IOException exception, String user, String logInName,
            String password, HttpResponse response);

    /**
     * Called when the request is finished.
     */
    public void onFinished();

}
