/*
 * Inserts CRLF folds into outgoing text/plain or text/html bodies so that each line, encoded in
 * the given charset, stays within a byte limit. foldTextInBytes splits the text at its existing
 * CRLFs and passes each line to foldLineInBytes2. That method encodes the rest of the line, takes
 * the longest prefix that decodes cleanly within the limit, and moves the cut back to a natural
 * break chosen by findBreakOffset's ordered regex list. The encoded bytes, the byte cursor and the
 * output offset are instance state shared by these calls, so the public entry point is
 * synchronized.
 */
package jp.belsabex.android.mua.view.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.view.dependent.Dependent;

/**
 * MIMEの行長を管理する
 */
public class MimeLineLimitter {

	/** Content-Type: text/plain */
	public static final int CONTENTTYPE_PLAIN = 0;

	/** Content-Type: text/html */
	public static final int CONTENTTYPE_HTML = 1;

	//行長
	private final int lineLength;
	private final String charset;
	private final boolean isHtml;
	private final boolean isIso2022Jp;
	/**
	 * This is 3 for ISO-2022-JP charsets and 0 otherwise. It is subtracted from each chunk's byte
	 * budget and sets the width of the escape-sequence check at the chunk end.
	 */
	private final int iso2022Overhead;

	//汎用
	private ArrayList<Pattern> patterns;
	private ArrayList<int[]> groupIndexes;
	private Matcher matcher;

	//折り畳みバッファ
	private int outputOffset;

	//エンコード済バッファ
	private byte[] encodedBytes;
	private int encodedStart;
	private int encodedEnd;
	private int byteOffset;

	private static final boolean DEBUG_LOGGING = 3 >= Log.getLowestLogLevel();
	private static final int CRLF_LENGTH = "\r\n".length();


	/** base64・quoted-printable以外の転送エンコードでは行の折り返しが必要 */
	static boolean isFoldableTransfer(final String aTransfer) {
		// The test ignores case: "BASE64" and "Quoted-Printable" give false, while "7bit" or null
		// give true.
		return !"base64".equalsIgnoreCase(aTransfer) && !"quoted-printable".equalsIgnoreCase(aTransfer);
	}

	/**
	 * @param aType Content-Type
	 * @param aCharset charset
	 * @param aLineLength 行長。短すぎまたは長すぎる場合は既定値を用いる
	 */
	public MimeLineLimitter (final int aType, final String aCharset,
			final int aLineLength) {
		boolean hsHtml = false;
		switch (aType) {
		case CONTENTTYPE_HTML:
			hsHtml = true;
			break;
		case CONTENTTYPE_PLAIN:
			break;
		default:
			throw new IllegalArgumentException();
		}
		isHtml = hsHtml;
		int llen = aLineLength;
		// For example, 1000 or 30 become 990, while 64, 998 and 0 are kept; 0 means no folding.
		if ((llen < Dependent.OUTGOING_MAIL_TRANSFER_LINELENGTH_MIN ||
				Dependent.OUTGOING_MAIL_TRANSFER_LINELENGTH_MAX < llen) &&
				aLineLength != Dependent.OUTGOING_MAIL_TRANSFER_LINELENGTH_IGNORE) {
			llen = Dependent.OUTGOING_MAIL_TRANSFER_LINELENGTH_DEFAULT;
		}
		charset = aCharset;
		lineLength = llen;

		// aCharset must not be null because toUpperCase is called on it, and any name starting
		// with ISO-2022-JP in any case gets the escape overhead.
		isIso2022Jp =
			aCharset.toUpperCase().startsWith("ISO-2022-JP");

		iso2022Overhead = isIso2022Jp ? 3 : 0;

	}

	/** 折り返し位置検索用のパターンとマッチャーを準備する */
	private void resetMatcher(String chunk) {
		// Patterns are built once per instance, and list order is priority. For each pattern,
		// groupIndexes holds the groups whose end counts as a break point.
		if (patterns == null) {
			patterns = new ArrayList<Pattern>();
			groupIndexes = new ArrayList<int[]>();
			// For HTML, breaks come first after closing div, hr or closing marquee tags, then
			// after other tags, then around &nbsp; and tag edges, then at ASCII/non-ASCII
			// boundaries and around character references.
			if (isHtml) {
				patterns.add(Pattern.compile(
					"<(/div|hr|hr\\s[^>]*|/marquee)>"
					, Pattern.CASE_INSENSITIVE));
				groupIndexes.add(new int[]{0});

				patterns.add(Pattern.compile(
						"(</?[a-z0-9_]+)(\\s+[a-z0-9_][\\-a-z0-9_]*=\"[^\"]+\")*>"
						, Pattern.CASE_INSENSITIVE));
				groupIndexes.add(new int[]{2, 1});
				patterns.add(Pattern.compile("(.)?(&nbsp;)|(.)<|(>)."));
				groupIndexes.add(new int[]{1, 2, 3, 4});
				patterns.add(Pattern.compile(
						"(\\p{ASCII})[^\\p{ASCII}]|([^\\p{ASCII}])\\p{ASCII}" +
"|(.)&(#\\d{1,7}|#x[\\da-f]{1,5}|[\\-a-z0-9_]{1,8});" +
"|(&(#\\d{1,7}|#x[\\da-f]{1,5}|[\\-a-z0-9_]{1,8});)."
						, Pattern.CASE_INSENSITIVE));
				groupIndexes.add(new int[]{1, 2, 3, 5});
			} else {
				patterns.add(Pattern.compile(
						"(\\s)[^\\s]|([^\\s])\\s|(\\s{"+ lineLength+ "})\\s"));
				groupIndexes.add(new int[]{1, 2, 3});
				patterns.add(Pattern.compile(
						"([,\\.\\;\\)\\]\\}])[^,\\.\\;\\)\\]\\}]|(\\p{ASCII})[^\\p{ASCII}]|([^\\p{ASCII}])\\p{ASCII}"));
				groupIndexes.add(new int[]{1, 2, 3});
				patterns.add(Pattern.compile("(\\p{Punct})[^\\p{Punct}]"));
				groupIndexes.add(new int[]{1});
			}

			// Last pattern for both types: a break after an ideographic space, or after a Japanese
			// comma, period, sound mark, iteration mark or closing bracket in full or half width,
			// when the next character is not one of them.
			patterns.add(Pattern.compile(
					"([" + Character.toString((char)0x3000) + "])[^" + Character.toString((char)0x3000) + "]|" +
					"([\u3001\u3002" +
					"\u30fc\u309b\u309c" +
					"\u30fd\u30fe\u309d\u309e\u3005" +
					"\u300d\u300f\uff09" +
					"\uff3d\uff5d" +
					"\uff64\uff61\uff70\uff9e\uff9f\uff63])[^" + Character.toString((char)0x3001) + Character.toString((char)0x3002) +
					Character.toString((char)0x30fc) +
					Character.toString((char)0x309b) + Character.toString((char)0x309c) +
					Character.toString((char)0x30fd) + Character.toString((char)0x30fe) +Character.toString((char)0x309d) + Character.toString((char)0x309e) + Character.toString((char)0x3005) +
					Character.toString((char)0x300d) + Character.toString((char)0x300f) + Character.toString((char)0xff09) +
					Character.toString((char)0xff3d) + Character.toString((char)0xff5d) +
					Character.toString((char)0xff64) +
					Character.toString((char)0xff61) +
					Character.toString((char)0xff70) +
					Character.toString((char)0xff9e) + Character.toString((char)0xff9f) +
					Character.toString((char)0xff63) + "]"));
			groupIndexes.add(new int[]{1, 2});
		}
		if (matcher == null) {
			matcher = patterns.get(0).matcher(chunk);
			matcher.useTransparentBounds(true);
		} else {
			matcher.reset(chunk);
		}
	}


	/** テキストを行長制限に従いCRLFで折り返す */
	public synchronized String foldTextInBytes(final String aText) throws UnsupportedEncodingException {
		String ret = aText;
		String text = aText;

		if (lineLength != Dependent.OUTGOING_MAIL_TRANSFER_LINELENGTH_IGNORE) {
			StringBuilder bbf = new StringBuilder();

			//折り畳み開始位置
			outputOffset = 0;

			int off = 0;

			int len = 0;

			//CRLF取得
			for (;;) {
				final int hs = text.indexOf("\r\n", off);
				if (hs < 0) break;

				foldLineInBytes2(bbf, text, off, hs);
				off = hs + CRLF_LENGTH;
				len++;
			}
			foldLineInBytes2(bbf, text, off, text.length());

			// When no line exceeded the limit, outputOffset stays 0 and the original string is
			// returned. Otherwise the text after the last fold point is appended.
			if (outputOffset > 0) {

				//折り返し後の残りのテキストを貼り付ける
				if (outputOffset < text.length()) {
					bbf.append(text, outputOffset, text.length());
				}

				ret = bbf.toString();

			}
		}

		return ret;

	}

	private void foldLineInBytes2(
			final StringBuilder aOut,
			final String aText,
			final int aStart,
			final int aEnd) throws UnsupportedEncodingException {

		int xlen = aStart;
		resetEncodingState();
		for (; xlen < aEnd;)
		{
			final int remainBytes = getRemainingBytes(aText, xlen, aEnd);
			// The line is re-encoded only when the cache does not fit this position, and the loop
			// ends once the bytes left in the line fit the limit.
			if (remainBytes <= lineLength)
			{
				// remaining text still fits in one line
				break;
			}

		final String textChunk = takeNextChunk();
		int chunkEnd = xlen + textChunk.length();

		// If the chunk ends on a high surrogate, the cut moves back one character so a surrogate
		// pair is not split. An index past the text sets the end to the line end.
		if (chunkEnd > xlen + 1) {
			try {
				if (Character.isHighSurrogate(aText.charAt(chunkEnd - 1))) {
					chunkEnd--;
				}
			} catch (IndexOutOfBoundsException ignore) {
				//範囲外の場合は行末までとする
				chunkEnd = aEnd;
			} catch (Throwable th) {
				Log.d("MimeLineLimitter", "foldLineInBytes():" + th);
			}
		}

			if (DEBUG_LOGGING && aText.indexOf(textChunk, xlen) != xlen)
			{
				Log.d("MimeLineLimitter", "foldLineInBytes: irreversible" +
					"\norg[" + aText.substring(xlen, Math.min(aEnd, chunkEnd)) +
					"]rvt[" + textChunk + "]");
			}

			// findBreakOffset returns xlen when no pattern finds a break, and then the byte-limit
			// cut stands.
			final int off = findBreakOffset(aText, xlen, chunkEnd);
			if (off != xlen) {
				chunkEnd = off;
			}

			aOut.append(aText, outputOffset, chunkEnd).append("\r\n");

			outputOffset = chunkEnd;
			// When the break moved before the chunk end, xlen falls below encodedStart, so the
			// next getRemainingBytes call re-encodes from here.
			xlen = chunkEnd;
		}
	}


	private int findBreakOffset(final String aText, final int aOffset, final int aOffsetEnd) {
		final int minOffset = (aOffsetEnd - aOffset) / 2;
		// The searched text runs up to lineLength characters past the chunk, so a match's trailing
		// context character can lie beyond it. The group-end check below still keeps each accepted
		// break inside the chunk.
		final int parenB =
			(aOffsetEnd + lineLength > aText.length() ? aText.length() :
				aOffsetEnd + lineLength);
		final int blockEnd = (aOffsetEnd - aOffset);
		resetMatcher(aText.substring(aOffset, parenB));
		matcher.region(0, blockEnd);
		int region = 0;
		for (int i = 0, count = patterns.size(); i < count; i++) {
			final Pattern pattern = patterns.get(i);
			final int[] groups = groupIndexes.get(i);
			matcher.usePattern(pattern);
			while (matcher.find(region)) {
				boolean hasMatched = false;

				// A listed group that ends after the current break and inside the chunk moves the
				// break forward; an unmatched group ends at -1 and is passed over. For example,
				// with "(\s)[^\s]" on "abc def", the match at 3 moves the break to 4.
				for (final int g : groups) {
					int nend = matcher.end(g);
					if (region < nend && nend <= blockEnd) {
						hasMatched = true;
					} else {
						nend = region;
					}
					region = nend;
				}
				if (!hasMatched) break;
			}
			// A break that reaches half the chunk, such as 50 in a 100-character chunk, ends the
			// search; otherwise the next pattern continues from the break found so far.
			if (minOffset <= region) break;
		}
		return aOffset + region;
	}


	private int getRemainingBytes(
			final String aText, final int aOffset, final int aOffsetEnd)
	throws UnsupportedEncodingException {
		if (byteOffset < 0 || encodedBytes == null || encodedEnd != aOffsetEnd ||
				aOffset < encodedStart) {
			encodedBytes = null;
			String text = aText;
			if (aOffset != 0 || aOffsetEnd != aText.length()) {
				text = aText.substring(aOffset, aOffsetEnd);
			}
			encodedStart = aOffset;
			encodedEnd = aOffsetEnd;
			encodedBytes = text.getBytes(charset);
			byteOffset = 0;
		}
		return encodedBytes.length - byteOffset;
	}

	private void resetEncodingState() {
		encodedBytes = null;
		byteOffset = -1;
		encodedStart = 0;
		encodedEnd = 0;
	}

	private String takeNextChunk() throws UnsupportedEncodingException {
		final byte[] buf = encodedBytes;
		final int offset = byteOffset;
		// Byte budget for this chunk, for example 990 - 3 = 987 for ISO-2022-JP, or fewer when
		// fewer bytes remain.
		final int bytesToStrip = Math.min(lineLength - iso2022Overhead, buf.length - offset);

		boolean disableJp = false;

		String ret =
			new String(buf, offset, bytesToStrip, charset);

		// 末尾の置換文字(最大2つ)と上位サロゲートを取り除く
		int backup = 0;
		int tail = ret.length();
		buffered: while (tail > 0) {
			final char ch = ret.charAt(tail-1);

			// A multi-byte character cut by the budget decodes as U+FFFD. Up to two of these and
			// one high surrogate are dropped from the end, and any drop invalidates the byte
			// cache.
			if ('\ufffd' == ch && backup < 2) {
				backup++;
				tail--;
				disableJp = true;
				continue buffered;
			}

			if (Character.isHighSurrogate(ch)) {
				tail--;
				disableJp = true;
				break buffered;
			}

			break;
		}

		if (!disableJp && isIso2022Jp && tail > 0) {
			if (0x0080 > ret.charAt(tail-1)) {
				//ASCIIで終わる場合、末尾付近にエスケープシーケンスがあれば途中で切れているとみなす
				final int endOffset = byteOffset + bytesToStrip;
				for (int i = Math.max(endOffset - iso2022Overhead, 0);
				i < endOffset; i++) {
					if (buf[i] == 0x1b) {
						disableJp = true;
						break;
					}
				}
			} else {
				//全角で終わる場合、末尾3バイトがESC $ B でなければ途中で切れているとみなす
				final int q = byteOffset + bytesToStrip - iso2022Overhead;
				if (q < 0) {
					disableJp = true;
				} else if (buf[q] == 0x1b && buf[q + 1] == 0x24) {
					if (buf[q + 2] != 0x42) {
						disableJp = true;
					}
				} else {
					disableJp = true;
				}
			}
		}

		// After a trim, the cache is dropped so the next call re-encodes from the shortened end.
		// Otherwise, the byte cursor and the matching character index both advance past this
		// chunk.
		if (disableJp) {
			if (tail > 0) {
				ret = ret.substring(0, tail);
			} else {
				Log.d("MimeLineLimitter", "tail == 0");
			}
			resetEncodingState();
		} else {
			byteOffset += bytesToStrip;
			encodedStart += ret.length();
		}

		return ret;

	}

}
