/*
 * Plain unchecked exception with no added fields or constructors.
 */
package jp.co.ixvano.carriermail;

public class SyncException7 extends RuntimeException {
}
