/*
 * Unchecked exception with no members; DefaultConnectionFactory catches it and returns null.
 */
package jp.co.ixvano.carriermail;

public class ConnectionException7 extends RuntimeException   {
}
