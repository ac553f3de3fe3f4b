/*
 * Unchecked exception type; the grid adapter catches it and ignores it.
 */
package jp.co.ixvano.carriermail;

public class ViewBuildException extends RuntimeException {
}
