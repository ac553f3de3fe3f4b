/*
 * Unchecked exception that BaseMailFragment's setter and callback dispatch catch and ignore.
 */
package jp.co.ixvano.carriermail;

public class FragmentRuntimeException extends RuntimeException {
}
