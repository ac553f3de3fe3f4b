/*
 * Unchecked exception with no members; CancellableAsyncTask.requestCancel catches it and returns
 * false.
 */
package jp.co.ixvano.carriermail;

public class MailException8 extends RuntimeException {}
