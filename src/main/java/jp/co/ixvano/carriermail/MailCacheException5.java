/*
 * Unchecked exception without data; CarrierMailUtil catches it and returns null or skips.
 */
package jp.co.ixvano.carriermail;

public class MailCacheException5 extends RuntimeException {}
