/*
 * Unchecked exception with no members; ConnectivityChecker catches it and returns its default
 * results.
 */
package jp.co.ixvano.carriermail;

public class NetworkException2 extends RuntimeException {
}
