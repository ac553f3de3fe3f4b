/*
 * Index source whose getIndex always returns -1.
 */
package jp.co.ixvano.carriermail;

public class IndexProvider {
	public int getIndex() {
		return -1;
	}

}
