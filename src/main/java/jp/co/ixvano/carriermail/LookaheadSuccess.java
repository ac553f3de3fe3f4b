/*
 * Unchecked exception that Parser's parsing methods catch and discard, ending the method quietly.
 */
package jp.co.ixvano.carriermail;

public class LookaheadSuccess extends RuntimeException {
}
