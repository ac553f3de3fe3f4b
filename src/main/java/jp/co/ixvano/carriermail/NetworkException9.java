/*
 * Unchecked exception that adds no fields, constructors or methods.
 */
package jp.co.ixvano.carriermail;

public class NetworkException9 extends RuntimeException   {
}
