/*
 * Holds one template piece: its kind, taken from NodeType, and its text in node, both set by the
 * constructor.
 */
package jp.co.brinenia.animeemoji.htemojic;

class TemplateNode {
	enum NodeType {
		StringNode, TagNode, AlignNode, HtmlEmojiNode
	}

	NodeType type;
	String node;

	TemplateNode(NodeType type, String node) {
		this.type = type;
		this.node = node;
	}
}
