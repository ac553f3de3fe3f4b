/*
 * Unchecked exception with no members; MailTarget's builder and helpers catch and swallow it.
 */
package jp.co.ixvano.carriermail;

public class ValidationException extends RuntimeException {


}
