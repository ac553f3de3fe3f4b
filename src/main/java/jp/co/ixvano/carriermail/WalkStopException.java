/*
 * Declares a memberless unchecked exception; FileTreeWalker.cancelIfRequested catches and ignores
 * it.
 */
package jp.co.ixvano.carriermail;

public class WalkStopException extends RuntimeException {
}
