/*
 * Unchecked exception that GrowableByteStream.ensureCapacity catches and ignores.
 */
package jp.co.ixvano.carriermail;

public class BufferGrowException extends RuntimeException {
}
