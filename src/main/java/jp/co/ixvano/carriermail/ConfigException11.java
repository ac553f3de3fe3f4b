/*
 * Unchecked exception that adds nothing to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class ConfigException11 extends RuntimeException {
}
