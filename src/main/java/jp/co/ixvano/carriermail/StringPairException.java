/*
 * Unchecked exception that IStringPairService.Stub catches, answering null or false instead.
 */
package jp.co.ixvano.carriermail;

public class StringPairException extends RuntimeException {
}
