/*
 * Unchecked exception that ExplorerActivity handlers catch and ignore.
 */
package jp.co.ixvano.carriermail;

public class ExplorerActivityException extends RuntimeException {
}
