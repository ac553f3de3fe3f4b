/*
 * Unchecked exception with no members of its own; MessageGroup catches and ignores it.
 */
package jp.co.ixvano.carriermail;

public class MailRuntimeException6 extends RuntimeException
{ }
