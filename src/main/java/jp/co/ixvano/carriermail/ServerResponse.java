/*
 * Server reply with body, header, error message and status code constants.
 */
package jp.co.ixvano.carriermail;

public interface ServerResponse {
	int STATUS_OK = 0;
    int STATUS_ERROR = 1;
    String getBody();
    String getHeader();
    String getErrorMessage();
    int getStatusCode();
}
