package jp.co.ixvano.carriermail;

/**
 * Unchecked exception that ConcatInputStream.read(byte[]) catches and ignores.
 */
public class StreamReadException extends RuntimeException {
}
