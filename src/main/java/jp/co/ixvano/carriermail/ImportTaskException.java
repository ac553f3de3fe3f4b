/*
 * Unchecked exception without members, caught around the import runner's task steps.
 */
package jp.co.ixvano.carriermail;

public class ImportTaskException extends RuntimeException {
}
