/*
 * Unchecked exception with no members of its own; MailDatabaseStore catches and discards it.
 */
package jp.co.ixvano.carriermail;

public class DatabaseException extends RuntimeException {

}
