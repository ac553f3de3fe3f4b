package jp.co.ixvano.carriermail;

/**
 * A marker interface for carrier settings.
 */
public interface CarrierSettingsMarker {

}
