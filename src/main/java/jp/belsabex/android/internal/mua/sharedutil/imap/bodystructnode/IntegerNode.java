/*
 * Leaf node for a number token, returning the parsed value from getIntegerValue and its decimal
 * form from getStringValue.
 */
package jp.belsabex.android.internal.mua.sharedutil.imap.bodystructnode;

public class IntegerNode extends AbstractMimeStructNode {
	private int value;

	@Override
	public String toString() {
		return getClass().getSimpleName() + ", value: " + value;
	}

	@Override
	public String getStringValue() {
		return Integer.toString(value);
	}

	@Override
	public int getIntegerValue() {
		return value;
	}

	public IntegerNode(int value) {
		this.value = value;
	}
}
