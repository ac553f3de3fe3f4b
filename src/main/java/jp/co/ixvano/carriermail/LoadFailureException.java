/*
 * Unchecked, message-less exception that DepthLimitedThrowable catches when its logger lookup
 * fails.
 */
package jp.co.ixvano.carriermail;

@SuppressWarnings("serial")
public class LoadFailureException extends RuntimeException {
}
