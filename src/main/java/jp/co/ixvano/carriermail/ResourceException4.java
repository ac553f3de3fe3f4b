/*
 * Unchecked exception without members, caught by MessageSender around logger and store lookups.
 */
package jp.co.ixvano.carriermail;

public class ResourceException4 extends RuntimeException {
}
