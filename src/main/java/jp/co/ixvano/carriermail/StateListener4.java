/*
 * Empty interface that declares no methods, so any class can implement it without adding code.
 */
package jp.co.ixvano.carriermail;

public interface StateListener4 {

}
