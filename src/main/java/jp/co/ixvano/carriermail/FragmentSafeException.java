/*
 * Unchecked exception with no state, caught and ignored in MailFragment's lifecycle methods.
 */
package jp.co.ixvano.carriermail;

public class FragmentSafeException extends RuntimeException {}
