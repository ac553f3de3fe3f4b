/*
 * Unchecked exception adding nothing beyond what RuntimeException provides.
 */
package jp.co.ixvano.carriermail;

public class NetworkException11 extends RuntimeException {
}
