/*
 * Unchecked exception with no members; only its type carries meaning.
 */
package jp.co.ixvano.carriermail;

public class MailStateException17 extends RuntimeException {

}
