/*
 * Interface with no members, usable only as a type marker.
 */
package jp.co.ixvano.carriermail;

public interface DialogMarkerJ {

}
