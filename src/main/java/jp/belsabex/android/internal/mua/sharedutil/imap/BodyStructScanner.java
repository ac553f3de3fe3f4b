/*
 * Turns an IMAP FETCH BODYSTRUCTURE response into a tree of nodes by scanning it with one regular
 * expression. Each "(" opens a ClosureNode under the current one and each ")" returns to its
 * parent. NIL, numbers, quoted strings and, if enabled, {n} literals become leaf nodes. Text
 * between tokens, such as the FETCH keyword, is skipped, while the message number becomes an
 * IntegerNode. displaySyntaxTree logs a built tree with indentation for debugging.
 */
package jp.belsabex.android.internal.mua.sharedutil.imap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.internal.mua.sharedutil.imap.bodystructnode.AbstractMimeStructNode;
import jp.belsabex.android.internal.mua.sharedutil.imap.bodystructnode.ClosureNode;
import jp.belsabex.android.internal.mua.sharedutil.imap.bodystructnode.IntegerNode;
import jp.belsabex.android.internal.mua.sharedutil.imap.bodystructnode.NilNode;
import jp.belsabex.android.internal.mua.sharedutil.imap.bodystructnode.StringNode;

public class BodyStructScanner {

	private static final String tag = BodyStructScanner.class.getSimpleName();

	/**
	 * IMAPの応答からIMAP Body-Structureにおける構文解釈木を構築する。
	 *
	 * @param resp "* N FETCH (BODYSTRUCTURE ("..." "..." ()...))"
	 * @return Body-Structureの構文解釈木
	 */
	public static ClosureNode buildSyntaxTree(String resp, boolean literalAware) {
		Log.v(tag, resp);

		// COMMENTS mode ignores the spaces in the pattern. Group 1 is "(", 2 is ")", 3 is NIL and
		// 4 is a run of digits. Group 5 is the inside of a double-quoted string that may hold
		// backslash pairs and escaped quotes, kept without unescaping.
		String pattern = " (\\() | (\\)) | (NIL) | ([0-9]+) | \\\"((?:(?:\\\\\\\\)++|\\\\\\\"|[^\\\"])*)\\\" ";
		if (literalAware) {
			// Group 6 captures the count n of an IMAP literal header {n} and the CRLF that follows
			// it.
			pattern += "| \\{([0-9]+)\\}\\r\\n ";
		}

		Pattern ptn = Pattern.compile(pattern, Pattern.COMMENTS);

		Matcher m = ptn.matcher(resp);

		ClosureNode cur, rootNode;
		// cur tracks the innermost open list, starting at a synthetic root so that top-level
		// tokens also get a parent.
		cur = rootNode = new ClosureNode();
		while (m.find()) {
			// A ")" with no matching "(" beyond the root sets cur to null, and the next token then
			// throws NullPointerException; an unclosed "(" simply stays attached to the tree.
			if (m.group(1) != null) {
				// Begin closure.
				ClosureNode n = new ClosureNode();
				cur.addChild(n);
				cur = n;
			} else if (m.group(2) != null) {
				// End closure.
				cur = cur.getParent();
			} else if (m.group(3) != null) {
				// NIL token.
				cur.addChild(new NilNode());
			} else if (m.group(4) != null) {
				// Integer.
				cur.addChild(new IntegerNode(Integer.parseInt(m.group(4))));
			} else if (m.group(5) != null) {
				// String.
				cur.addChild(new StringNode(m.group(5)));
			} else if (literalAware && m.group(6) != null) {
				// Literal.
				int byteLen = Integer.parseInt(m.group(6));
				// The literal text starts right after the CRLF matched with the {n} header.
				int begin = m.end();
				if (begin <= resp.length()) {
					// n is applied as a character count and clipped to the end of resp; for
					// example begin 20 and n 10 on a 25-character resp take characters 20 to 25.
					int end = begin + byteLen;
					if (end > resp.length()) {
						end = resp.length();
					}
					String literal = resp.substring(begin, end);
					// NOTE: バイト数でカット後トリミング(改行などが無意味な部分に付与されるのに対応)
					literal = literal.trim();
					// Trimming drops line breaks that fall inside the cut range.
					cur.addChild(new StringNode(literal));
					// NOTE 頭出し後再検索。
					resp = resp.substring(end);
					// resp is replaced by the text after the literal and the matcher is restarted
					// on it, so tokens inside the literal are never scanned.
					m.reset(resp);
				}
			} else {
				assert false; // Unexpected.
			}
		}

		// The root also keeps any tokens found outside the outermost parentheses, such as the
		// message number.
		return rootNode;
	}

	/**
	 * 構文解釈木を出力する。(デバッグ用)
	 * @param mimeStructNode 構文解釈木の開始地点
	 * @param nestCount 階層の深さ(開始地点はゼロ)
	 */
	public static void displaySyntaxTree(AbstractMimeStructNode mimeStructNode,
										 int nestCount) {

		// Two spaces per nesting level are prefixed to each logged line.
		StringBuilder spacer = new StringBuilder();

		for (int i = 0; i < nestCount; i++) {
			spacer.append("  ");
		}

		// A closure logs begin and end lines around its children, which are printed one level
		// deeper; any other node logs one line.
		if (mimeStructNode instanceof ClosureNode) {
			Log.w(tag, spacer + "closure begin: " + mimeStructNode);
			ClosureNode node = (ClosureNode)mimeStructNode;
			for (int i = 0; i < node.getChildCount(); i++) {
				AbstractMimeStructNode child = node.getChildAt(i);
				displaySyntaxTree(child, nestCount + 1);
			}
			Log.w(tag, spacer + "closure end: " + mimeStructNode);
		}
		else {
			Log.w(tag, spacer + "node: " + mimeStructNode);
		}
	}
}
