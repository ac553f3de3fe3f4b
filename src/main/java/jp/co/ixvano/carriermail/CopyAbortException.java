/*
 * Declares a memberless unchecked exception that StreamUtils copy helpers catch and ignore.
 */
package jp.co.ixvano.carriermail;

public class CopyAbortException extends RuntimeException {
}
