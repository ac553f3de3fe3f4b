package jp.co.ixvano.carriermail;

/**
 * Marker interface.
 */
public interface CarrierMailMarkerA {
}
