/*
 * Marker interface declaring no methods; it adds only a type.
 */
package jp.co.ixvano.carriermail;

public interface MailFilter2 {
}
