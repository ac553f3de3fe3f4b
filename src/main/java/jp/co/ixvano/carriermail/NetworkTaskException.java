/*
 * Unchecked exception with only the implicit no-argument constructor, so instances carry no
 * message.
 */
package jp.co.ixvano.carriermail;

public class NetworkTaskException extends RuntimeException {


}
