/*
 * Unchecked, memberless exception; BeanJsonCodec catches it and returns null or stops writing.
 */
package jp.co.ixvano.carriermail;

public class CodecRuntimeException extends RuntimeException {

}
