/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package jp.co.ixvano.carriermail;

public interface ListenerTag {
}
