/*
 * Unchecked exception with no members; only its type carries meaning.
 */
package jp.co.ixvano.carriermail;

public class MailParseException14 extends RuntimeException {

}
