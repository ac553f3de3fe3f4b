/*
 * A RuntimeException subclass with an empty body, so it is thrown and caught only by type.
 */
package jp.co.ixvano.carriermail;

public class MailParseException4 extends RuntimeException {
}
