/*
 * Unchecked exception with no message; account code catches it and returns null or false.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailException7 extends RuntimeException
{
}
