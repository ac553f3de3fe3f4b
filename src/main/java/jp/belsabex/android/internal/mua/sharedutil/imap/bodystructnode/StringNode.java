package jp.belsabex.android.internal.mua.sharedutil.imap.bodystructnode;

/**
 * Leaf node holding a quoted string's contents or a literal's trimmed text, returned unchanged by
 * getStringValue.
 */
public class StringNode extends AbstractMimeStructNode {
	private String value;

	@Override
	public String toString() {
		return getClass().getSimpleName() + ", value: " + value;
	}

	@Override
	public String getStringValue() {
		return value;
	}

	public StringNode(String value) {
		this.value = value;
	}
}
