/*
 * Unchecked exception without members, caught in the attribute styler's methods.
 */
package jp.co.ixvano.carriermail;

public class ViewException extends RuntimeException {
}
