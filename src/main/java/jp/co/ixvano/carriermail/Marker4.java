/*
 * Empty interface; implementing it adds no methods or behaviour.
 */
package jp.co.ixvano.carriermail;

public interface Marker4 {
}
