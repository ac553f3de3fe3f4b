/*
 * Unchecked, memberless exception; ConverterBinding.withName catches it and returns null.
 */
package jp.co.ixvano.carriermail;

public class BindingRuntimeException extends RuntimeException {

}
