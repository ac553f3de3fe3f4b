/*
 * Declares an unchecked exception with no members, caught by many TemplateListFragment handlers.
 */
package jp.co.ixvano.carriermail;

public class TemplateRuntimeException extends RuntimeException {

}
