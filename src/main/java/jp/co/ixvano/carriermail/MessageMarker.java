package jp.co.ixvano.carriermail;

/**
 * 
 * An interface used to mark other interfaces related to message handling.
 *
 */
public interface MessageMarker {

}
