/*
 * An unchecked exception that adds no fields, constructors or methods to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailConfigException2 extends RuntimeException {
}
