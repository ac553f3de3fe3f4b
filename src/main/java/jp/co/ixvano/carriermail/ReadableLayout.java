package jp.co.ixvano.carriermail;

/**
 * A public interface which has no method.
 */
public interface ReadableLayout {
}
