/*
 * Base of the body-structure tree nodes, holding the parent link that ClosureNode.addChild sets;
 * nodes that do not override getIntegerValue report -1.
 */
package jp.belsabex.android.internal.mua.sharedutil.imap.bodystructnode;

public abstract class AbstractMimeStructNode {

	private ClosureNode parent;

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	public abstract String getStringValue();

	public int getIntegerValue() {
		return -1;
	}

	public ClosureNode getParent() {
		return parent;
	}

	void setParent(ClosureNode node) {
		parent = node;
	}
}
