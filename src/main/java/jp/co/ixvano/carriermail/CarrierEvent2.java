/*
 * Empty interface that declares no methods, so implementing it adds no behaviour.
 */
package jp.co.ixvano.carriermail;

public abstract interface CarrierEvent2
{

}
