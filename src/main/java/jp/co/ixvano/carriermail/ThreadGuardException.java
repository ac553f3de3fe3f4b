/*
 * Declares an unchecked exception type with no fields, constructors or methods of its own.
 */
package jp.co.ixvano.carriermail;

public class ThreadGuardException extends RuntimeException {

}
