/*
 * Empty interface declaring no methods, so it serves only as a type.
 */
package jp.co.ixvano.carriermail;

public interface MailCallback3 {
}
