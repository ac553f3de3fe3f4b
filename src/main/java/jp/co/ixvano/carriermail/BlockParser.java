/*
 * Parses the root part of a mail body line by line, reusing the address, subject and name handling
 * of LineParser and also capturing the text after any line that matches its own terminator
 * pattern. parseLine may overwrite the captured text many times, but finishLine freezes it once it
 * is non-null, so later terminator lines are ignored. getNormalizedText trims that text and maps a
 * few known lowercase values onto fixed replacements.
 */
package jp.co.ixvano.carriermail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

//******************************************************************************
//  メッセージ本文用ブロックパーサー
//******************************************************************************
public final class BlockParser extends LineParser {
//--------------------------------------------------------------------------

	//空文字
	private static final String EMPTY_TEXT = "";

	//devel
	private static final boolean DEBUG2 = false;

	//Terminatorパターン
	private static final Pattern TERMINATOR_PATTERN = Pattern.compile(StringDecoder.lastIndexOf(
			4, ""), Pattern.CASE_INSENSITIVE);
	//logger
	private static final DcmPrettyLog LOG2 = LogFactory.getLogger(
			StringDecoder.lastIndexOf(97, ""));

	//text
	private String text;

	//textdone
	private boolean textDone;

	//============================================
	public BlockParser() {
		// A null input means MailBodyParser.tryFinish never treats any line as this parser's
		// boundary, so the root is never popped from the stack.
		super(null);
	}

	//============================================
	public final String getNormalizedText() {
		String text;
		String k;
		String lower;

		text = this.text;
		//null
		if (null == text) {
			k = null;
		} else {
			// Matching is case-insensitive because the trimmed text is lowercased first, while an
			// unmatched value is returned trimmed with its original case.
			k = text.trim();
			lower = k.toLowerCase();
			//既知の値は置き換える
			if (StringDecoder.lastIndexOf(-19, "").equals(lower)) {
				k = StringDecoder.lastIndexOf(2025, "");
			} else if (StringResolver.valueOf("", 159).equals(lower)
					|| StringDecoder.lastIndexOf(5, "").equals(lower)) {
				k = StringResolver.valueOf("", 451);
			}
		}

		return k;
	}

	//============================================
	@Override
	public final boolean parseLine(final String line) {
		Matcher m;
		String text2;
		boolean wrap = false;
		//共通項目なら
		if (super.parseLine(line)) {
			// Common header lines take priority, so a line that matches both a header pattern and
			// the terminator pattern is never read as the terminator.
			wrap = true;
		} else {
			//設定する
			if (!this.textDone) {
				m = BlockParser.TERMINATOR_PATTERN.matcher(line);
				if (m.lookingAt()) {
					wrap = true;
					// textAfterMatch returns null only when the match end lies outside the line,
					// and in that case the previously captured text is kept.
					text2 = LineParser.textAfterMatch(m, line);
					if (null != text2) {
						this.text = text2;
					}
				}
			}
		}
		return wrap;
	}

	//============================================
	//行を終了する
	//============================================
	@Override
	public final void finishLine() {
		try {
			//共通項目
			super.finishLine();

			//text
			if (!this.textDone && (null != this.text)) {
				// Freezing happens here rather than in parseLine because appendLine reparses the
				// joined continuation value on every folded line; the text stays open until the
				// next non-continuation line begins.
				this.textDone = true;
			}
		} catch (final BlockException e) {
		}
	}

	//============================================
}

//******************************************************************************
