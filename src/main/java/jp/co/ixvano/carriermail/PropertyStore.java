/*
 * Declares a store that puts any object under a string key or removes it.
 */
package jp.co.ixvano.carriermail;

public interface PropertyStore {

	public void put(String key, Object value);

	public void remove(String key);

}
