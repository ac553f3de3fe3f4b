/*
 * Plain unchecked exception; adds no fields, constructors or methods to RuntimeException.
 */
package jp.co.ixvano.carriermail;

public class MailAuthException2 extends RuntimeException
{

}
