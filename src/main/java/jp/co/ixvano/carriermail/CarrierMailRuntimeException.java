/*
 * An unchecked exception; TextRun2 catches it in several methods and then returns zero or false.
 */
package jp.co.ixvano.carriermail;

public class CarrierMailRuntimeException extends RuntimeException {
}
