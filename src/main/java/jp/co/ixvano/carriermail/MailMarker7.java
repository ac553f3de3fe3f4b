/*
 * Empty marker interface with no methods; implementing it only tags a type.
 */
package jp.co.ixvano.carriermail;

public interface MailMarker7 {
}
