/*
 * A parenthesized list node that keeps its children in insertion order. addChild points each
 * child's parent at this node, which lets the scanner climb back out on ")". Its string value is
 * null.
 */
package jp.belsabex.android.internal.mua.sharedutil.imap.bodystructnode;

import java.util.ArrayList;

public class ClosureNode extends AbstractMimeStructNode {
	private ArrayList<AbstractMimeStructNode> children;

	public ClosureNode() {
		children = new ArrayList<AbstractMimeStructNode>();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ", child count: " + children.size();
	}

	@Override
	public String getStringValue() {
		return null;
	}

	public void addChild(AbstractMimeStructNode node) {
		node.setParent(this);
		children.add(node);
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getChildCount() - 1.
	 */
	public AbstractMimeStructNode getChildAt(int nodeIndex) {
		return children.get(nodeIndex);
	}

	public int getChildCount() {
		return children.size();
	}
}
