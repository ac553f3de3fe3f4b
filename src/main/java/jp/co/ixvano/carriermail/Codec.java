/*
 * Declares a byte-array transform and a string transform that is given a charset name.
 */
package jp.co.ixvano.carriermail;

public interface Codec {
    byte[] transformBytes(final byte[] data);
    String transform(final String data, final String charset);    
}
