/*
 * Empty interface with no methods.
 */
package jp.co.ixvano.carriermail;

public interface ResultListener2 {

}
