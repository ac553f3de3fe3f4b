/*
 * Unchecked exception with no members, named in ToastUtil's catch clauses.
 */
package jp.co.ixvano.carriermail;

public class ToastException extends RuntimeException {}
