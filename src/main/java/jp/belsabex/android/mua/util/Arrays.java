/*
 * Copies a byte array into a new one; null stays null.
 */
package jp.belsabex.android.mua.util;

public class Arrays {
	public static byte[] copyOf(byte[] o) {
		byte[] e;
		if (o == null)
			e = null;
		else if (o.length == 0)
			e = new byte[0];
		else {
			e = new byte[o.length];
			System.arraycopy(o, 0, e, 0, o.length);
		}
		return e;
	}
}
