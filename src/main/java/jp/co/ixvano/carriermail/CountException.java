/*
 * Unchecked exception that ICountService.Stub catches, answering null or false instead.
 */
package jp.co.ixvano.carriermail;

public class CountException extends RuntimeException {
}
