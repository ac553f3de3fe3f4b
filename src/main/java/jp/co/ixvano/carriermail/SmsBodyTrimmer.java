/*
 * Shortens an Editable mail body until run.measure reports it within the limits in run.maxLimits,
 * and keeps attachment bookkeeping in step with the removed text. trimLines and trimText repeat a
 * pass: measure fills the cursor and returns flag bits, the excess is spread over the three cursor
 * segments in the order 1, 2, 0, text is deleted, and the chain is rebuilt from the body before
 * measuring again. trimBytes turns a byte target into a count of characters to cut from a block's
 * tail. Sources of image and animated spans in deleted text go to dropEntry, which moves the
 * attachment to the removed list and releases its size in the tracker.
 */
package jp.co.ixvano.carriermail;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * トリム処理ユーティリティ
 */
public class SmsBodyTrimmer {

	/**
	 * Simple class name, left null if the lookup throws TrimAbortException.
	 */
	private static final String className;

	static {
		String _className = null;
		try{
			_className = SmsBodyTrimmer.class.getSimpleName();
		} catch(TrimAbortException e) {
		} finally {
			className = _className;
		}
	}

	/**
	 * Drops an attachment only when the path is not a content id, its cached file has a positive
	 * size and the message still has it as an attachment; a getFileSize failure is printed and
	 * leaves size at -1, so nothing is dropped. The tracker releases the size, told whether the
	 * message has a location for the path, and content becomes its category.
	 */
	public static void dropEntry(String path, MailMessage2 message, StateTracker tracker, FileCache2 cache, String content) {
		if (!message.hasContentId(path)) {
			int size = -1;
			try{
				size = cache.getFileSize(path);
			}catch(Exception e){
				e.printStackTrace();
			}
			if (size > 0 && message.findAttachment(path) != null) {
				message.moveToRemoved(path);
				tracker.release(size, message.hasLocation(path));
				tracker.setCategory(content);
			}
		}
	}

	/**
	 * Drops the path only while no ImageSpan or AnimatedMovieSpan anywhere in the text still names
	 * it as source; a TrimAbortException abandons the check without dropping.
	 */
	public static void dropUnlessSpanned(Spanned spanned, String path, MailMessage2 message, StateTracker tracker, FileCache2 cache, String content) {
		try{
			if (!message.hasContentId(path) && !hasSpanWithSource(spanned, path)) {
				dropEntry(path, message, tracker, cache, content);
			}
		}catch(TrimAbortException e){	}
	}

	/**
	 * Linear search of the merged animated and image sources over the whole text; false when
	 * neither kind of span exists.
	 */
	private static boolean hasSpanWithSource(Spanned spanned, String path) {
		boolean ret=false;
		try{
			Set<String> animated = collectSources(spanned, 0, spanned.length(), AnimatedMovieSpan.class);
			Set<String> image = collectSources(spanned, 0, spanned.length(), ImageSpan.class);
			Set<String> union = unionSets(animated, image);
			boolean loopbreak=false;
			if (union != null && union.size() > 0) {
				for (Iterator<String> iter = union.iterator();iter.hasNext() && !loopbreak;) {
					String s = iter.next();
					if (s != null && s.equals(path)) {
						loopbreak=true;
						ret=true;
					}
				}
			}
		}catch(TrimAbortException e){	}
		return ret;
	}

	/**
	 * ボディ部分のトリム処理で呼ばれる
	 *
	 * @param   text    Editable		入力テキスト
	 * @param 	pos		int 			入力テキスト内でのブロック開始位置
	 * @param 	len		int 			ブロックの文字数
	 * @param 	charSet	String 			文字セット
	 * @param 	lines	int 			(input ) 削除したいデータ量(byte)
	 *
	 * @return ブロック末尾から削除する文字数 */
	public static int trimBytes(Editable text, int pos, int len, String charSet,int lines) throws UnsupportedEncodingException {
		// Returns how many characters to cut from the end of text[pos, pos+len) so that at least
		// lines bytes go in charSet, or 0 when pos is negative or len or lines is not positive.
		if(pos>=0 && len>0 && lines>0){

			String frag = text.subSequence(pos, pos+len).toString();
			int cut = len;
			byte[] bytes = frag.getBytes(charSet);
			int j = bytes.length-1;
			// 末尾からバイトを数える。\r の付かない \n は2バイト分として数える
			for(int i = 1; i<lines && j>=0 && (bytes[j]!='\n' || j!=0 && bytes[j-1]=='\r' || ++i<lines); i++, j--){
			}
			// When j reaches 0 or below nothing is kept, and cut stays len so the whole block
			// goes.
			if(j>0){
				String tmp = new String(bytes, 0, j, charSet);
				if(tmp.length()!=0){
					String pre = MailTextUtils2.trimInvalidTail(tmp);

					// For multibyte charsets the byte walk is not trusted; sizes are measured by
					// encoding whole strings, and the characters just before and after the block
					// are included so a \n at either edge is judged bare or not against its real
					// neighbour.
					if(ByteCounter.isMultiByte(charSet)) {
						String prefix = pos==0 ? "" : Character.toString(text.charAt(pos-1));
						String suffix = (pos+len)==text.length() ? "" : Character.toString(text.charAt(pos+len));

						String target =prefix+frag+suffix; 
						int linebreak =0;
						for(int next=target.indexOf('\n');next>=0; next=target.indexOf('\n',next+1)){
							if(next==0 || (next>0&&target.charAt(next-1)!='\r')){  //  \r\n をカウントしないようにする
								linebreak++;
							}
						}
						// Reference size: encoded bytes plus one per bare \n, the same rule the
						// byte walk used.
						int lenOfMulti = target.getBytes(charSet).length + linebreak;

						int i = 0;
						// Shortens pre one character at a time from its full length until the
						// encoded size has fallen by at least lines; skipping back over a \r keeps
						// a \r\n pair from being split.
						for(i=pre.length();i>=0;i--){
							if(i>0&&pre.charAt(i-1)=='\r'){   //削る場合、\r\n の途中をまたがないようにする
								i=i-1;
							}
							target =prefix+pre.substring(0,i)+ suffix;
							linebreak = 0;
							for(int next=target.indexOf('\n');next>=0; next=target.indexOf('\n',next+1)){
								if(next==0 || (next>0&&target.charAt(next-1)!='\r')){  //  \r\n をカウントしないようにする
									linebreak++;
								}
							}
							int lenStr= target.getBytes(charSet).length + linebreak;
							int diff= lenOfMulti - lenStr;
							if(diff>=lines){
								break;
							}
						}
						pre = pre.substring(0,i);
					}
					// cut counts characters, not bytes, because callers delete that many chars
					// from the block end.
					cut = len-pre.length();
				}
			}
			return cut;
		} else {
			return 0;
		}
	}

	/**
	 * 行数トリム処理 */
	public static RichTextChain trimLines(Editable body, RichTextChain chain, TextRun2 run, RichEditText rich) {
		// Repeats measure-and-delete until run.measure sets neither bit 0x1 nor 0x2000 or
		// run.canRetry() is false, then removes lines if bit 0x4000 was set. Returns the rebuilt
		// chain, the incoming chain when nothing changed, or null when any exception is thrown.
		// The cast requires run to be a StateTracker.
		MailSettings4 limits = ((StateTracker) run).limits;
		LayoutCursor cursor = new LayoutCursor();
		boolean firstReady;
		boolean lastReady;
		boolean lineoverReady;
		// Order in which segments absorb the excess: index 1 first, then 2, then 0.
		int[] seq = { 1, 2, 0 };
		ClipboardFilter cfilter = limits.getConfig();
		MailTextBuilder pureText;
		pureText = new MailTextBuilder(body, limits, cfilter);
		String charset = run.secondaryLabel;
		boolean isMb = ByteCounter.isMultiByte(charset);
		try{
		while (true) {
			int flags = run.measure(body, chain, null, cursor, false, false);
			firstReady = (flags & 0x1) != 0;
			lastReady = (flags & 0x2000) != 0;
			lineoverReady = (flags & 0x4000) != 0;
			if (run.canRetry() && (firstReady || lastReady)) {
				run.resetPass();
				LayoutCursor.LayoutSegment[] segments = cursor.segments;
				// Excess of lastLength over maxLimits[5] or of firstLength over maxLimits[0]; when
				// both bits are set the larger excess is used.
				int toRemove = firstReady && lastReady ? Math.max(cursor.lastLength - run.maxLimits[5], cursor.firstLength - run.maxLimits[0]) : lastReady ? cursor.lastLength - run.maxLimits[5]
						: cursor.firstLength - run.maxLimits[0];
				// borderWidths[i] is the width segment i keeps. Example: toRemove 20 with segment
				// 1 width 15 and segment 2 width 30 gives 0 for segment 1 (5 left over) and 25 for
				// segment 2, and segment 0 keeps its full width.
				int[] borderWidths = new int[segments.length];
				for (int i : seq) {
					int count = segments[i].width;
					if (segments[i].node != null) {
						if (count < toRemove) {
							borderWidths[i] = 0;
							toRemove -= count;
						} else {
							borderWidths[i] = count - toRemove;
							toRemove = 0;
						}
					}
				}
				for (int i = segments.length - 1; i >= 0; i--) {
					int count = segments[i].width;
					// Segments whose kept width equals their width are untouched; a kept width of
					// 0 deletes the whole segment text.
					if (borderWidths[i] != count) {
						if (borderWidths[i] == 0) {
							body.delete(segments[i].node.start, segments[i].node.start + segments[i].length);
							continue;
						}
						TextRun node = segments[i].node;
						int assumedPrefix = segments[i].length;
						int currentLen = node.start + assumedPrefix;//セグメントの終端
						int charWidth = 0;
						// Walks nodes from the segment's node through getPrevious while they end
						// inside the segment, summing writeHeader byte counts; the first node that
						// pushes the sum past the kept width loses its excess bytes via trimBytes,
						// and everything from that cut to the segment end is deleted.
						while (node != null && node.start + node.length <= currentLen) {
							int pgphLen = node.writeHeader(pureText, body, charset, isMb, cfilter);
							charWidth += pgphLen;
							int diff = charWidth - borderWidths[i];
							if (diff > 0) {
								int cut = trimBytes(body, node.start, node.length, charset, diff);
								if (cut > 0) {
									int tpos = node.start+node.length-cut;
									body.delete(tpos, currentLen);
								}
								break;
							}
							node = node.getPrevious();
						}
						continue;
					}
				}
				// Offsets in the old chain are stale after deletions, so it is rebuilt from the
				// body before the next measure.
				chain = SpanMarkerUtil.fromEditable(rich, body, 0, body.length(), false);
				continue;
			}
			break;
		}
		if (lineoverReady) {
			run.resetPass();
			LayoutCursor.LayoutSegment[] segments = cursor.segments;
			// Number of lines over maxLimits[7]; for example lastIndex 10 with maxLimits[7] 8
			// gives 3.
			int toRemove = cursor.lastIndex - run.maxLimits[7] + 1;
			boolean flag = false;
			if (segments[1].node != null) {
				TextRun node = segments[1].node;
				int pos = node.start + segments[1].length - 1;
				if (body.charAt(pos) == '\n') {  //セグメント末尾の文字が改行か？
					flag = true;
				}
			}
			// When exactly one line is over and segment 1 ends in \n, bit 0x4000 is added to run
			// and below only the last character of the trimmed segment is deleted.
			if (toRemove == 1 && flag) {
				flag = true;
				run.addFlags(0x4000);
			} else {
				flag = false;
			}
			// bottomMargins[i] is the number of lines segment i keeps, or -1 when all its lines go
			// and its whole text is deleted.
			int[] bottomMargins = new int[segments.length];
			for (int i : seq) {
				if (segments[i].node != null) {
					int count = segments[i].lineCount;
					if (count < toRemove) {
						bottomMargins[i] = -1;
						toRemove -= count;
					} else {
						bottomMargins[i] = count - toRemove;
						toRemove = 0;
					}
				}
			}
			for (int i = segments.length - 1; i >= 0; i--) {
				int count = segments[i].lineCount;
				if (bottomMargins[i] != count) {
					if (bottomMargins[i] >= 0) {
						TextRun node = segments[i].node;
						int terminal = node.start + segments[i].length;
						int borderCount = 0;
						// Walks back through non-empty previous nodes counting those that end in
						// \n; once the count exceeds the kept lines, text is deleted from that
						// node's final character to the segment end, or from the node's start when
						// no earlier non-empty node exists.
						while ( node != null && node.start + node.length <= terminal) {

							int pos = node.start + node.length - 1;
							if (body.charAt(pos) == '\n') {//改行(\n)かチェック
								borderCount++;
							}
							if (borderCount > bottomMargins[i]) {
								if (flag) {
									body.delete(terminal - 1, terminal);
									break;
								} else {
									if (node.findPreviousNonEmpty() == null) {
										body.delete(node.start, terminal);
									} else {
										body.delete(node.start + node.length - 1, terminal);
									}
								}
								break;
							}
							node = node.findPreviousNonEmpty();
						}
						continue;
					} else {
						body.delete(segments[i].node.start, segments[i].node.start + segments[i].length);
						chain = SpanMarkerUtil.fromEditable(rich, body, 0, body.length(), false);
						continue;
					}
				}

			}
			// Returns straight after line removal with a chain rebuilt from the edited body.
			return SpanMarkerUtil.fromEditable(rich, body, 0, body.length(), false);
		}
		} catch(Exception e){
			e.printStackTrace();
			chain=null;
		}
		return chain;
	}

	public static RichTextChain trimText(Editable body, RichTextChain chain, MailMessage2 message, String[][] attachments, TextRun2 run, ImageBackgroundDrawable backdrop, FileCache2 cache, RichEditText rich, boolean bytesMode, boolean useLength) {
		// Same pass structure as trimLines, plus attachment bookkeeping: in bytes mode it trims
		// width against the first and last limits, otherwise byteWidth against maxLimits[4] when
		// bit 0x10 is set. Returns null for an empty body, an encoding failure or any exception.
		MailSettings4 limits = ((StateTracker) run).limits;
		int[] seq = { 1, 2, 0 };
		LayoutCursor cursor = new LayoutCursor();
		boolean firstReady;
		boolean lastReady;
		boolean midReady;
		boolean lineoverReady;
		boolean needsReset = false;

		// The attachment pre-pass runs only in bytes mode, when thresholds are custom or
		// maxLimits[5] is above -1, and at least one attachment row is non-null.
		if (bytesMode && (limits.isThresholdsCustom() || run.maxLimits[5] > -1) && attachments != null) {
			for (int i = 0; i < attachments.length; i++) {
				if (attachments[i] != null) {
					needsReset = true;
					break;
				}
			}
		}
		if (needsReset) {
			try {
				int flags = run.measure(body, chain, backdrop, cursor, true, useLength);
				firstReady = (flags & 0x1) != 0;
				lastReady = (flags & 0x2000) != 0;
				// If the first measure is over a limit but no retry is allowed, the chain is
				// returned unedited; otherwise attachments are dropped until the length reaches
				// maxLimits[5] when bit 0x2000 is set, else maxLimits[0].
				if (firstReady || lastReady) {
					if (run.canRetry()) {
						int limit = 0;
						if (lastReady) {
							limit = run.maxLimits[5];
						} else if (firstReady) {
							limit = run.maxLimits[0];
						}
						reportRemovals(message, attachments, cursor, seq, run, limit, cache);
						run.resetPass();
					} else {
						return chain;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return null;
			}
		}

		ClipboardFilter cfilter = limits.getConfig();
		MailTextBuilder pureText;
		pureText = new MailTextBuilder(body, limits, cfilter);
		String charset = run.secondaryLabel;
		boolean isMb = ByteCounter.isMultiByte(charset);
		String charsetAlternate = run.primaryLabel;
		boolean isMbAlternate = ByteCounter.isMultiByte(charsetAlternate);
		try{
		// After the pre-pass, image nodes whose cached file is missing or empty are removed from
		// the body.
		if (needsReset) {
			chain = removeMatching(body, chain, cache, rich);
		}
		while (true) {
			int flags = run.measure(body, chain, backdrop, cursor, true, useLength);
			firstReady = (flags & 0x1) != 0;
			lastReady = (flags & 0x2000) != 0;
			midReady = (flags & 0x10) != 0;
			lineoverReady = (flags & 0x4000) != 0;
			if (run.canRetry() && (bytesMode ? (firstReady || lastReady) : midReady)) {
				int toRemoveFirst = 0;
				if (bytesMode) {
					if (firstReady && lastReady) {
						toRemoveFirst = Math.max(
							cursor.lastLength - run.maxLimits[5],
							cursor.firstLength - run.maxLimits[0]);
					} else if (lastReady) {
						toRemoveFirst = cursor.lastLength - run.maxLimits[5];
					} else if (firstReady) {
						toRemoveFirst = cursor.firstLength - run.maxLimits[0];
					}
				} else {
					toRemoveFirst = cursor.midLength - run.maxLimits[4];
				}

				run.resetPass();
				int len = body.length();
				if (len == 0) {
					return null;
				}

				LayoutCursor.LayoutSegment[] fragments = cursor.segments;
				int[] borderWidths = new int[fragments.length];
				for (int i : seq) {
					// Same split of the excess as in trimLines, using width in bytes mode and
					// byteWidth otherwise.
					int width = bytesMode ? fragments[i].width : fragments[i].byteWidth;
					if (fragments[i].node != null) {
						if (width < toRemoveFirst) {
							borderWidths[i] = 0;
							toRemoveFirst -= width;
						} else {
							borderWidths[i] = width - toRemoveFirst;
							toRemoveFirst = 0;
						}
					}
				}
				// The backdrop image's file name is passed as owner, so notifyRemoved never drops
				// it.
				String effectivePath = null;
				if (backdrop != null) {
					effectivePath = FileCache2.getFileName(backdrop.getPath());
				}
				for (int i = fragments.length - 1; i >= 0; i--) {
					int width = bytesMode ? fragments[i].width : fragments[i].byteWidth;
					if (borderWidths[i] != width) {
						if (borderWidths[i] == 0) {
							// notifyRemoved must run before each delete because it reads the spans
							// inside the range that the delete removes.
							notifyRemoved(body, fragments[i].node.start, fragments[i].node.start + fragments[i].length, message, run, cache, effectivePath);
							body.delete(fragments[i].node.start, fragments[i].node.start + fragments[i].length);
							continue;
						}
						TextRun node = fragments[i].node;
						int assumedPrefix = fragments[i].length;
						int currentLen = node.start + assumedPrefix;//セグメントの終端
						int charWidth = 0;
						while (node != null && node.start + node.length <= currentLen) {
							// Per node, layoutSegment gives its size, plus writeHeader bytes in
							// bytes mode; if adding them to the running total passes the kept
							// width the node is cut, otherwise writeSegment plus the header is
							// added and the walk moves to the previous node.
							int pgphLen = node.layoutSegment(pureText, body, limits, cfilter, charsetAlternate, false, true, isMbAlternate, useLength);
							int headerLen = bytesMode ? node.writeHeader(pureText, body, charset, isMb, cfilter) : 0;
							int diff = charWidth + pgphLen + headerLen - borderWidths[i];

							if (diff > 0) {
								int cut = 0;
								// Type 1 nodes lose just enough characters via trimBytes, with the
								// excess halved and rounded up in bytes mode (5 becomes 3); any
								// other node is cut whole.
								if (node.type == 1) {
									if (bytesMode) {
										diff++;
										diff /= 2;
									}
									cut = trimBytes(body, node.start, node.length, charset, diff);
								} else {
									cut = node.length;
								}
								if (cut > 0){
									int tpos = node.start+node.length-cut;
									notifyRemoved(body, tpos, currentLen, message, run, cache, effectivePath);
									body.delete(tpos, currentLen);
								}
								break;
							}
							charWidth += node.writeSegment(pureText, body, limits, cfilter, charsetAlternate, isMbAlternate, useLength) + headerLen;
							node = node.getPrevious();
						}
						continue;
					}
				}
				chain = SpanMarkerUtil.fromEditable(rich, body, 0, body.length(), false);
				continue;
			}
			break;
		}

		// Line removal here is the same as in trimLines.
		if (lineoverReady) {
			run.resetPass();
			LayoutCursor.LayoutSegment[] fragments = cursor.segments;
			int toRemove = cursor.lastIndex - run.maxLimits[7] + 1;
			boolean flag = false;
			if (fragments[1].node != null) {
				TextRun node = fragments[1].node;
				int pos = node.start + fragments[1].length - 1;
				if (body.charAt(pos) == '\n') {  //セグメント末尾の文字が改行か？
					flag = true;
				}
			}
			if (toRemove == 1 && flag) {
				flag = true;
				run.addFlags(0x4000);
			} else {
				flag = false;
			}

			int[] bottomMargins = new int[fragments.length];
			for (int i : seq) {
				if (fragments[i].node != null) {
					int count = fragments[i].lineCount;
					if (count < toRemove) {
						bottomMargins[i] = -1;
						toRemove -= count;
					} else {
						bottomMargins[i] = count - toRemove;
						toRemove = 0;
					}
				}
			}
			for (int i = fragments.length - 1; i >= 0; i--) {
				int count = fragments[i].lineCount;
				if (bottomMargins[i] != count) {
					if (bottomMargins[i] >= 0) {
						TextRun node = fragments[i].node;
						int terminal = node.start + fragments[i].length;
						int borderCount = 0;
						while (node != null && node.start + node.length <= terminal) {
							int pos = node.start + node.length - 1;
							if (body.charAt(pos) == '\n') {//改行(\n)かチェック
								borderCount++;
							}
							if (borderCount > bottomMargins[i]) {
								if (flag) {
									body.delete(terminal - 1, terminal);
									break;
								} else {
									if (node.findPreviousNonEmpty() == null) {
										body.delete(node.start, terminal);
									} else {
										body.delete(node.start + node.length - 1, terminal);
									}
								}
								break;
							}
							node = node.findPreviousNonEmpty();
						}
						continue;
					} else {
						body.delete(fragments[i].node.start, fragments[i].node.start + fragments[i].length);
						chain = SpanMarkerUtil.fromEditable(rich, body, 0, body.length(), false);
						continue;
					}
				}
			}
			return SpanMarkerUtil.fromEditable(rich, body, 0, body.length(), false);
		}
		} catch (Exception e) {
			e.printStackTrace();
			chain=null;
		}
		return chain;
	}

	/**
	 * Deletes each node, from chain.findLast() onward along findNextNonEmpty, for which
	 * hasNoReference is true, then rebuilds the chain; a null argument returns chain unchanged and
	 * a TrimAbortException yields null.
	 */
	private static RichTextChain removeMatching(Editable body, RichTextChain chain, FileCache2 cache, RichEditText rich) throws Exception {
		try{
		if (body == null || chain == null || cache == null) {
			return chain;
		}
		TextRun node = chain.findLast();
		while (node != null) {
			if (hasNoReference(node, cache)) {
				body.delete(node.start, node.start + node.length);
			}
			node = node.findNextNonEmpty();
		}
		return SpanMarkerUtil.fromEditable(rich, body, 0, body.length(), false);
		} catch(TrimAbortException e){
			return null;
		}
	}

	/**
	 * True only for a node whose isMiddle() is true and whose ImageHolder is null or whose cached
	 * file size is zero or negative; such a node must be an ImageTag or the cast throws.
	 */
	private static boolean hasNoReference(TextRun node, FileCache2 cache) throws Exception {
		if (node == null || cache == null) {
			return false;
		}
		if (!node.isMiddle()) {
			return false;
		}
		ImageHolder imageHolder = ((ImageTag) node).sameAttributesAsPrevious();
		int sz = -1;
		if(imageHolder!=null){
			sz = cache.getFileSize(imageHolder.path);
		}
		return sz <= 0;
	}

	/**
	 * Deletes attachment files segment by segment in seq order, last path first within a row,
	 * subtracting each positive size from lastLength (firstLength when maxLimits[5] is -1 or less)
	 * and stopping once the total is at or below ch. Example: 150 with ch 100 and sizes 30 then 40
	 * stops after the second, at 80. attachments is indexed by segment, so it needs at least three
	 * rows.
	 */
	private static void reportRemovals(	MailMessage2 message, String[][] attachments, LayoutCursor cursor, int[] seq, TextRun2 run, int ch, FileCache2 cache) {
		if (message == null || attachments == null) {
			return;
		}
		int count = run.maxLimits[5] > -1? cursor.lastLength : cursor.firstLength;
		for (int i : seq) {
			if (cursor.segments[i].node == null ||
			    attachments[i] == null || attachments[i].length == 0) {
				continue;
			}
			for (int j = attachments[i].length - 1; j >= 0; j--) {
				String path = attachments[i][j];
				if (path == null) {
					continue;
				}
				int size = StateTracker.lookupIndex(cache, path);
				if (size > 0) {
					dropEntry(path, message, (StateTracker) run, cache,
							message.hasLocation(path) ?
							StringResolver.valueOf("kglbk}", 4) :
							StringResolver.valueOf("72'", -34));
					try{
						cache.deleteFile(path);
					}catch(Exception e){}
					if ((count -= size) <= ch) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Applies only when the message checks policy: a non-negative registerItem result hides the
	 * attachment, while a negative one during insert makes the result false and either defers and
	 * drops an existing attachment or just sets the category. In every other case it returns true.
	 */
	public static boolean handleSpan(StateTracker tracker, MailMessage2 message, MailSettings4 limits, FileCache2 cache, String path, String content, boolean insert, boolean allowExternalGif) {
		boolean sendAble = true;

		if (message.isCheckPolicy()) {
			int sz = tracker.registerItem(path, message, cache);
			if (sz >= 0) {
				MailItem3 attachment = message.findAttachment(path);
				if (attachment != null) {
					attachment.hidden = true;
				}
			} else if (insert) {
				sendAble = false;
				if (message.findAttachment(path) != null) {
					tracker.markDeferred();
					dropEntry(path, message, tracker, cache, content);
					sendAble = false;
				} else {
					tracker.setCategory(content);
				}
			}
		}
		return sendAble;
	}

	/**
	 * Merges right into left in place and returns left, or returns right when left is null, so
	 * both null gives null; the callers pass sets from collectSources, each a new HashSet.
	 */
	private static <T> Set<T> unionSets(Set<T> left, Set<T> right) {
		Set<T> results;
		if (left != null) {
			results = left;
			if (right != null) {
				results.addAll(right);
			}
		} else {
			results = right;
		}
		return results;
	}

	/**
	 * Collects the source strings of spans of class sort that getSpans finds between start and
	 * end: getTitle for AnimatedImage, getText for other AnimatedMovieSpan, getSource for
	 * ImageSpan. Nulls are removed, and an empty result or any other class gives null.
	 */
	private static <T> Set<String> collectSources(Spanned sp, int start, int end, Class<T> sort) {
		Set<String> output=null;
		try{
		Set<String> result = null;
		Object[] spans = sp.getSpans(start, end, sort);
		if (spans != null && spans.length > 0) {
			result = new HashSet<String>();
			if (sort == AnimatedMovieSpan.class) {
				AnimatedMovieSpan[] anims = ((AnimatedMovieSpan[]) spans);
				for (int i = 0; i < anims.length; i++) {
					AnimatedMovieSpan span = anims[i];
					result.add(span instanceof AnimatedImage ?
							((AnimatedImage) span).getTitle() : span.getText());
				}
			} else if (sort == ImageSpan.class) {
				ImageSpan[] images = ((ImageSpan[]) spans);
				for (int i = 0; i < images.length; i++) {
					ImageSpan span = images[i];
					result.add(span.getSource());
				}
			}
			result.remove(null);
			if (result.size() > 0) {
				output = result;
			}
		}
		} catch(TrimAbortException e){
			output=null;
		}
		return output;
	}

	/**
	 * Drops attachments whose sources appear only inside [start, end): a source also found before
	 * start or after end stays, as does owner. Example: image a inside the range and again after
	 * end is kept.
	 */
	public static void notifyRemoved(Spanned sp, int start, int end, MailMessage2 message, TextRun2 run, FileCache2 cache, String owner) {
		Set<String> splitResults = unionSets(collectSources(sp, start, end, AnimatedMovieSpan.class),
				collectSources(sp, start, end, ImageSpan.class));

		if (splitResults != null && splitResults.size() > 0) {
			int len = sp.length();
			Set<String> befores = null;
			if (start > 0) {
				befores = unionSets(collectSources(sp, 0, start, AnimatedMovieSpan.class),
									collectSources(sp, 0, start, ImageSpan.class));
			}
			if (end < len) {
				befores = unionSets(befores, unionSets(collectSources(sp, end, len, AnimatedMovieSpan.class),
						collectSources(sp, end, len, ImageSpan.class)));
			}

			if (befores != null && befores.size() > 0) {
				splitResults.removeAll(befores);
			}
			if (splitResults != null && splitResults.size() > 0) {
				for (String path : splitResults) {
					if (path != null && !path.equals(owner)) {
						dropEntry(path, message, (StateTracker) run, cache,
								message.hasLocation(path) ?
								StringDecoder.lastIndexOf(0x85, "jdmmj~") : StringDecoder.lastIndexOf(0x94, "}xq"));
					}
				}
			}
		}
	}
}
