/*
 * Declares no methods, so implementing it only tags a class with this type.
 */
package jp.co.ixvano.carriermail;

public abstract interface CarrierMailMarker
{
}
