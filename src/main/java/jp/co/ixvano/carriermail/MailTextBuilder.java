/*
 * Builds escaped mail text in a StringBuilder from a source character sequence, splicing in spans,
 * and measures the encoded byte length that the same layout takes. findFrom (or collectSpans) must
 * run first: it fixes a range and passes this builder to the ClipboardFilter, and addLink stores
 * the spans reported to it in source order without overlap. appendWithSpans then writes the range,
 * wrapping plain text pieces in tags taken from the TextRun around each span. encodedLength walks
 * the same span sequence and adds byte counts instead of writing. The span queries are
 * synchronized on the builder.
 */
package jp.co.ixvano.carriermail;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailTextBuilder implements TextInputHandler {
	private static final boolean strictMode = false;
	private static final boolean debugFlag = false;
	
	/**
	 * One accepted span: its replacement text plus the half-open source range [start, end) it
	 * covers.
	 */
	private class Span {
		public CharSequence text;
		public int start;
		public int end;
		
		public Span(CharSequence text, int start, int end) {
			this.text = text;
			this.start = start;
			this.end = end;
		}
	}
	
	/**
	 * Fixed lengths computed once from decoded strings; encodedLength and the offset helpers add
	 * these instead of measuring the strings each time.
	 */
	private static final int separatorLength;
	private static final int prefixLength;
	static {
		separatorLength = StringDecoder.valueOf("", 163).length();
		prefixLength = StringTable.lastIndexOf(165, "").length();
	}
	
	private static final String EMPTY_TEXT = "";
	private static final String EMPTY_TAG = "";
	
	private static final int SPAN_FLAG = 7;
	
	/**
	 * Shared result buffer that every output method appends to; it can be supplied by the caller
	 * so several builders write into one buffer.
	 */
	private final StringBuilder output;
	private final ClipboardFilter scanner;
	private final MailSettings4 options;
	private final Matcher sourceMatcher;
	
	/**
	 * Spans for the current range, kept sorted by start with no overlap by addLink, so every scan
	 * below can stop early.
	 */
	private CharSequence source;
	private LinkedList<Span> spans;
	/**
	 * rangeEnd bounds accepted spans, and lastEnd is the end of the last accepted span; it starts
	 * at rangeStart, so no span can begin before the range.
	 */
	private int rangeStart, rangeEnd, lastEnd;
	
	public final boolean accepts(TextRun run) { return true; }
	
	@Override
	public boolean isCanceled() { return false; }
	
	public MailTextBuilder(StringBuilder output, CharSequence source,
			             MailSettings4 options, ClipboardFilter scanner) {
		this.output = output;
		this.scanner = scanner;
		this.options = options;
		
		this.source = source;
		// The matcher is bound to this builder's source; findFrom uses it to find where the
		// current range stops.
		sourceMatcher = Pattern.compile(StringDecoder.valueOf("", 141)).matcher(source);
	}
	
	public MailTextBuilder(CharSequence source, MailSettings4 options,
			             ClipboardFilter scanner) {
		// Convenience form that writes into a fresh, unshared buffer.
		this(new StringBuilder(), source, options, scanner);
	}
	
	/**
	 * Resets the span list and range state, then hands this builder to the scanner as the handler
	 * for the range, so spans it reports through addLink are stored here. Returns true only if at
	 * least one span was accepted.
	 */
	private synchronized final boolean collectSpans(int start, int end) {
		if (spans == null) spans = new LinkedList<Span>();
		else spans.clear();
		
		rangeStart = start;
		rangeEnd = end;
		lastEnd = rangeStart;
		
		// synchronized to source
		synchronized (source) {
			scanner.findLinks(source, rangeStart, rangeEnd, this, SPAN_FLAG);
		}
		
		return !spans.isEmpty();
	}
	
	@Override
	public synchronized boolean addLink(int start, int end, CharSequence content) {
		try {
			// A span is rejected if it starts before lastEnd (overlap or out of order), is empty
			// or reversed, or runs past rangeEnd. For example, with lastEnd 5 a span [4, 8) is
			// logged and refused.
			if (lastEnd > start || start >= end || end > rangeEnd) {
				AppLog.warn(StringDecoder.valueOf("", 1375),
						new StringBuilder(StringTable.lastIndexOf(1215, ""))
							.append(start).append("").append(end)
							.append("").append((Object) content)
							.append(StringTable.lastIndexOf(399, "")).append(lastEnd)
							.append(StringDecoder.valueOf("", 5)).append(rangeEnd).append("")
							.toString());
				// Only CarrierMailException4 is turned into false, so this exception reaches the
				// caller.
				throw new IllegalArgumentException();
			}
			spans.add(new Span(content, start, end));
			lastEnd = end;
			return true;
		} catch (CarrierMailException4 e) {
			return false;
		}
	}
	
	
	/*
	 * findFrom
	 * 
	 *   collects the spans from the given position up to the next match
	 *   of the source pattern, or up to the end of the source.
	 *   returns true if any span was found.
	 */
	public synchronized final boolean findFrom(int from) {
		try {
			// find(from) resets the matcher and searches from that index, so each call is
			// independent of earlier ones.
			if (sourceMatcher.find(from)) {
				return collectSpans(from, sourceMatcher.start());
			} else {
				return collectSpans(from, source.length());
			}
		} catch (CarrierMailException4 e) {
			return false;
		}
	}
	
	public synchronized final void clear() {
		try {
			spans.clear();
			// Setting rangeEnd to 0 makes addLink refuse every span until collectSpans sets a new
			// range.
			rangeEnd = 0;
		} catch (CarrierMailException4 e) {
		}
	}
	
	public synchronized final boolean overlapsRange(int start, int end) {
		try {
			if (spans == null) return false;
			int size = spans.size();
			if (size <= 0) return false;
			// Same scan as spanAt: true if any span overlaps [start, end), except a span that
			// starts before start and ends after end, which is skipped.
			for (int i = 0; i < size; i++) {
				Span s = spans.get(i);
				if (s.end <= start) continue;
				if (s.end <= end) return true;
				if (end <= s.start) break;
				if (start <= s.start) return true;
			}
			return false;
		} catch (CarrierMailException4 e) {
			return false;
		}
	}
	
	/* output methods */
	
	public StringBuilder appendWithSpans(TextRun text) {
		try {
			CharSequence source = this.source;
			ClipboardFilter filter = scanner;
			int start = text.start;
			int end = Math.min(source.length(), text.getEnd());
			int writeCursor;
			
			// truncate \n
			if (start < end && source.charAt(end - 1) == '\n') end--;
			
			Span next = spanAt(start, end);
			// With no span in range, or a span that starts at start and covers the whole range,
			// the text is escaped in one piece without tags.
			if (next == null || (next.start <= start && end <= next.end)) {
				return output.append(convertRange(source, start, end));
			}
			
			CharSequence openTag = text.selectText(filter, false);
			CharSequence closeTag = text.selectDisplayText(false);
			boolean noOpenTag = true;
			
			// fill last part of before-head-span
			if (next.start <= start) {
				output.append(convertRange(source, start, next.end)).append(closeTag)
					.append(StringTable.lastIndexOf(166, ""));
				start = next.end;
				next = spanAt(next.end, end);
				noOpenTag = false;
			}
			
			while (true) {
				if (next == null || next.start >= end) {
					writeCursor = start;
					break;
				}
				writeCursor = next.start;
				if (start < writeCursor) {
					// Only the very first plain piece is written without openTag; once any span
					// has been handled, each piece is reopened with openTag.
					if (!noOpenTag) output.append(openTag);
					output.append(convertRange(source, start, writeCursor)).append(closeTag);
				}
				// The span's replacement text goes between the fixed strings, in place of its
				// source text.
				output.append(StringTable.lastIndexOf(205, "")).append(next.text).append(StringTable.lastIndexOf(5, ""));
				if (end <= next.end) {
					noOpenTag = false;
					break;
				}
				// next piece
				output.append(openTag)
					.append(convertRange(source, writeCursor, next.end))
					.append(closeTag).append(StringTable.lastIndexOf(6, ""));
				start = next.end;
				next = spanAt(start, end);
				noOpenTag = false;
			}
			if (writeCursor < end) {
				if (!noOpenTag) output.append(openTag);
				output.append(convertRange(source, writeCursor, end));
			}
			
			return output;
		} catch (CarrierMailException4 e) {
			return null;
		}
	}
	
	/**
	 * Returns the first span that overlaps [start, end), in list order. A span that strictly
	 * encloses the range is skipped: with span [2, 10) and range [4, 6), 10 > 4 and 6 > 2 but 4 >
	 * 2, so the loop goes on and returns null.
	 */
	private synchronized final Span spanAt(int start, int end) {
		if (spans == null) return null;
		
		int size = spans.size();
		for (int i = 0; i < size; i++) {
			Span s = spans.get(i);
			if (s.end <= start) continue;
			if (s.end <= end) return s;
			if (end <= s.start) break;
			if (start <= s.start) return s;
		}
		return null;
	}
	
	public synchronized final boolean closeSpanAt(int startPos) {
		try {
			if (spans == null) return false;
			
			int size = spans.size();
			for (int i = 0; i < size; i++) {
				Span s = spans.get(i);
				// Spans are sorted by start, so once startPos is before the current start no later
				// span can match.
				if (s.start == startPos) {
					output.append(StringDecoder.valueOf("", 122))
						.append(s.text).append(StringTable.lastIndexOf(1029, ""));
					return true;
				} else if (startPos < s.start) {
					return false;
				}
			}
			
			return false;
		} catch (CarrierMailException4 e) {
			return false;
		}
	}
	
	public synchronized final boolean openSpanAt(int endPos) {
		try {
			if (spans == null) return false;
			
			int size = spans.size();
			for (int i = 0; i < size; i++) {
				Span s = spans.get(i);
				// Spans are sorted by end as well, because they never overlap, so the scan can
				// stop at the first larger end.
				if (s.end == endPos) {
					output.append(StringTable.lastIndexOf(-17, ""));
					return true;
				} else if (endPos < s.end) {
					return false;
				}
			}
			
			return false;
		} catch (CarrierMailException4 e) {
			return false;
		}
	}
	
	public synchronized final boolean hasBoundaryAt(int pos) {
		try {
			if (spans == null) return false;
			
			int size = spans.size();
			for (int i = 0; i < size; i++) {
				Span s = spans.get(i);
				// True when pos is the start or end of any span; spans ending before pos are
				// skipped.
				if (s.end == pos) return true;
				if (s.end < pos) continue;
				if (s.start == pos) return true;
				if (pos < s.start) return false;
			}
			
			return false;
		} catch (CarrierMailException4 e) {
			return false;
		}
	}
	
	private final CharSequence convertRange(CharSequence source, int start, int end) {
		try {
			// Each plain text piece is run through MailTextUtils2.escapeHtml before it is
			// appended.
			return MailTextUtils2.escapeHtml(source.subSequence(start, end), null, true);
		} catch (CarrierMailException4 e) {
			return null;
		}
	}
	
	
	/* encoded length methods */
	
	public int encodedLength(TextRun text, String charset, boolean filter)
		throws UnsupportedEncodingException {
		try {
			CharSequence source = this.source;
			ClipboardFilter filterObject = scanner;
			int start = text.start;
			int end = Math.min(text.getEnd(), source.length());
			int length = 0;
			
			// truncate \n
			if (start < end && source.charAt(end - 1) == '\n') end--;
			
			Span next = spanAt(start, end);
			// Same fast path as appendWithSpans: the whole range is counted as one piece with no
			// tag lengths.
			if (next == null || (next.start <= start && end <= next.end)) {
				return encodedLengthOf(source, text, filterObject, start, end, charset, filter);
			}
			
			// slow path
			
			int openTagLength = text.measureText(filterObject, false);
			int closeTagLength = text.measureSelected(false);
			boolean noOpenTag = true;
			int writeStart, writeEnd;
			
			// fill last part of before-head-span
			if (next.start <= start) {
				writeStart = start;
				writeEnd = next.end;
				start = next.end;
				length += encodedLengthOf(source, text, filterObject, writeStart, writeEnd, charset, filter);
				length += closeTagLength;
				length += separatorLength;
				next = spanAt(next.end, end);
				noOpenTag = false;
			}
			
			while (true) {
				if (next == null || next.start >= end) {
					writeEnd = start;
					break;
				}
				writeEnd = next.start;
				
				// if skipped to new position, count prev text and a closing tag
				if (start < writeEnd) {
					if (!noOpenTag) length += openTagLength;
					length += encodedLengthOf(source, text, filterObject, start, writeEnd, charset, filter);
					length += closeTagLength;
				}
				
				// prefix
				length += prefixLength + next.text.length();
				noOpenTag = false;
				
				// span reaches the end of the range
				if (end <= next.end) break;
				
				// open tag, next piece, close tag, suffix
				length += openTagLength;
				// Mirrors appendWithSpans writing the span's source text again between open and
				// close tags when the range continues past it.
				length += encodedLengthOf(source, text, filterObject, next.start, next.end, charset, filter);
				length += closeTagLength;
				length += separatorLength;
				
				// next check
				start = next.end;
				next = spanAt(start, end);
			}
			
			// trailing text
			if (writeEnd < end) {
				if (!noOpenTag) {
					length += openTagLength;
				}
				length += encodedLengthOf(source, text, filterObject, writeEnd, end, charset, filter);
			}
			
			return length;
		} catch (CarrierMailException4 e) {
			return 0;
		}
	}
	
	private final int encodedLengthOf(CharSequence source, TextRun param,
			ClipboardFilter filterObject, int start, int end,
			String charset, boolean filter) throws UnsupportedEncodingException {
		
		int length = 0;
		// An empty range, or one starting past the source, counts as zero; end is clamped to the
		// source length below.
		if (source.length() < start || start >= end) {
			// case of spans at end of text
			return 0;
		}
		
		String subsequence = source.subSequence(start, source.length() < end ? source.length() : end).toString();
		if (filterObject != null) {
			subsequence = filterObject.normalizeSymbols(subsequence);
		}
		// A null result from normalizeSymbols is logged and counted as empty text.
		if (subsequence == null) {
			AppLog.warn(StringDecoder.valueOf("", 6),
					StringDecoder.valueOf("", 2173));
			subsequence = "";
		}
		// getBytes throws UnsupportedEncodingException for an unknown charset name, and this
		// method passes it on.
		byte[] bytes = subsequence.getBytes(charset);
		length = bytes.length;
		if (filter && filterObject != null) {
			// With filter set, ByteCounter recounts the encoded bytes through the scanner instead
			// of using the raw array length.
			length = ByteCounter.countBytes(bytes, length, filterObject);
		}
		
		return length;
	}
	
	
	/* offset methods */
	
	public final synchronized int tagLengthAt(int startPos) {
		if (spans == null) return 0;
		
		int size = spans.size();
		for (int i = 0; i < size; i++) {
			Span s = spans.get(i);
			// With spans [3, 7) and [10, 12): startPos 10 gives prefixLength plus the text length
			// of the second span, and startPos 5 returns 0 as soon as 5 < 10.
			if (s.start == startPos) return prefixLength + s.text.length();
			if (startPos < s.start) return 0;
		}
		
		return 0;
	}
	
	public final synchronized int separatorLengthAt(int endPos) {
		if (spans == null) return 0;
		
		int size = spans.size();
		for (int i = 0; i < size; i++) {
			Span s = spans.get(i);
			// Returns separatorLength only when endPos is exactly some span's end.
			if (s.end == endPos) return separatorLength;
			if (endPos < s.end) return 0;
		}
		return 0;
	}
	
	
	/* string interface */
	
	@Override
	public String toString() {
		try {
			return output.toString();
		} catch (CarrierMailException4 e) {
			return null;
		}
	}
	
	public StringBuilder append(CharSequence text) {
		try {
			return output.append(text);
		} catch (CarrierMailException4 e) {
			return null;
		}
	}
	
	public int length() {
		try {
			return output.length();
		} catch (CarrierMailException4 e) {
			return 0;
		}
	}
	
	public String substringFrom(int startPos) {
		try {
			// Positions past the buffer length make StringBuilder.substring throw, and that
			// exception is not caught here.
			return output.substring(startPos);
		} catch (CarrierMailException4 e) {
			return null;
		}
	}
}
