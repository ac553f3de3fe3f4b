/*
 * Unchecked exception with no members; the annotation silences the missing serialVersionUID
 * warning that Serializable exceptions raise.
 */
package jp.co.ixvano.carriermail;

@SuppressWarnings("serial")
public class ContactSyncException extends RuntimeException {

}
