/*
 * Unchecked exception with an empty body; it can only be thrown without a message.
 */
package jp.co.ixvano.carriermail;

public class StreamException6 extends RuntimeException{
}
