/*
 * A bare RuntimeException subclass that declares no state or behaviour of its own.
 */
package jp.co.ixvano.carriermail;

public class MailConnectionException extends RuntimeException {
}
