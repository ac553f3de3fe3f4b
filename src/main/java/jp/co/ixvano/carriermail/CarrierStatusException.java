/*
 * Unchecked exception with no fields; CarrierStatus methods catch it and fall back.
 */
package jp.co.ixvano.carriermail;

public class CarrierStatusException extends RuntimeException {}
