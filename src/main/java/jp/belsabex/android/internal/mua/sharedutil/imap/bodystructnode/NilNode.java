/*
 * Leaf node for the NIL token; its string value is null and its integer value is -1.
 */
package jp.belsabex.android.internal.mua.sharedutil.imap.bodystructnode;

public class NilNode extends AbstractMimeStructNode {

	@Override
	public String getStringValue() {
		return null;
	}
}
