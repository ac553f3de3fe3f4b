/*
 * Parses header-style lines of one mail part by matching each line in turn against the address,
 * subject and name patterns and storing the text after the match. parseLine may overwrite a field
 * repeatedly, while finishLine freezes every field that already holds a value so later lines are
 * no longer matched against it. A LineState machine, changed only through setState, records
 * whether the part is idle, collecting or active. The input string is the boundary text that
 * MailBodyParser compares incoming lines against.
 */
package jp.co.ixvano.carriermail;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

//******************************************************************************
//  ヘッダ行パーサー
//******************************************************************************
public class LineParser {
//--------------------------------------------------------------------------

	//空文字
	public static final String EMPTY = "";

	//devel
	private static final boolean DEBUG = false;

	//アドレス値の検証パターン
	private static final Pattern VALUE_PATTERN = Pattern.compile(StringResolver
			.valueOf("", 5), Pattern.CASE_INSENSITIVE);

	//Addressパターン
	private static final Pattern ADDRESS_PATTERN = Pattern.compile(StringDecoder.lastIndexOf(
			21, ""), Pattern.CASE_INSENSITIVE);
	//Nameパターン
	private static final Pattern NAME_PATTERN = Pattern.compile(StringResolver
			.valueOf("", -9), Pattern.CASE_INSENSITIVE);

	//Subjectパターン
	private static final Pattern SUBJECT_PATTERN = Pattern.compile(StringDecoder.lastIndexOf(
			114, ""), Pattern.CASE_INSENSITIVE);
	//logger
	private static final DcmPrettyLog LOG = LogFactory.getLogger(
			StringDecoder.lastIndexOf(82, ""));

	//address
	private String address;

	//text
	private String name;

	//Subject用テキスト
	private String subject;

	//addrdone
	private boolean addressDone;

	//namedone
	private boolean nameDone;

	//subjectdone
	private boolean subjectDone;

	//入力
	private final String input;

	//状態
	private LineState state = LineState.IDLE;

	/**
	 * Holds the current logical line, which MailBodyParser.appendLine joins with its continuation
	 * lines; it stays null until the first line is appended.
	 */
	public String value;

	//============================================
	public LineParser(final String input) {
		this.input = input;
	}

	//============================================
	public final String getInput() {
		return this.input;
	}

	//============================================
	public final boolean isActive() {
		// Active covers both COLLECTING and ACTIVE, while IDLE and any other state return false.
		boolean result = false;

		try {
			switch (this.state) {
				case COLLECTING:
				case ACTIVE:
					result = true;
					break;
				default:
					break;
			}
		} catch (final LineException e) {
		}

		return result;
	}

	//============================================
	public final String getAddressText() {
		String address = null;

		try {
			if (this.hasValidAddress()) {
				// The address is normalized twice: once with a null second argument for the
				// validity check, and once with a resolved string argument for the text returned
				// here.
				address = MailUtils3.normalize(this.address,
						StringResolver.valueOf("", 765));
			}
		} catch (final LineException e) {
		}

		return address;
	}

	//============================================
	public final String getAddress() {
		return this.address;
	}

	//============================================
	public final String getSubject() {
		return this.subject;
	}

	//============================================
	public final String getName() {
		return this.name;
	}

	//============================================
	public boolean parseLine(final String line) {
		Matcher m;
		String textAfter;

		// The order of checks sets precedence, so a line matching both the address and subject
		// patterns counts as the address. A frozen field is skipped, which lets the line fall
		// through to the next pattern.
		if (!this.addressDone) {
			m = LineParser.ADDRESS_PATTERN.matcher(line);
			if (m.lookingAt()) {
				textAfter = LineParser.textAfterMatch(m, line);
				if (null != textAfter) {
					this.address = textAfter;
				}
				// Returns true on a match even when textAfterMatch yielded null, so the line still
				// counts as consumed.
				return true;
			}
		}

		if (!this.subjectDone) {
			m = LineParser.SUBJECT_PATTERN.matcher(line);
			if (m.lookingAt()) {
				textAfter = LineParser.textAfterMatch(m, line);
				if (null != textAfter) {
					this.subject = textAfter;
				}
				return true;
			}
		}

		if (!this.nameDone) {
			m = LineParser.NAME_PATTERN.matcher(line);
			if (m.lookingAt()) {
				textAfter = LineParser.textAfterMatch(m, line);
				if (null != textAfter) {
					this.name = textAfter;
				}
				return true;
			}
		}

		return false;
	}

	//============================================
	//行を終了する
	//============================================
	public void finishLine() {
		// A field whose value is still null stays open, so a later line can fill it.
		if (!this.addressDone && (null != this.address)) {
			this.addressDone = true;
		}

		if (!this.subjectDone && (null != this.subject)) {
			this.subjectDone = true;
		}

		if (!this.nameDone && (null != this.name)) {
			this.nameDone = true;
		}
	}

	//============================================
	public final LineState getState() {
		return this.state;
	}

	//============================================
	public final void setState(final LineState state) {
		// LineState.canTransitionTo decides legality, and an illegal transition is logged with
		// both states while the current state is kept.
		if (this.state.canTransitionTo(state)) {
			this.state = state;
		} else {
			LineParser.LOG.warn(StringDecoder.lastIndexOf(969, "") + this.state
					+ StringDecoder.lastIndexOf(7, "") + state);
		}
	}

	//============================================
	public final void onTextLine(final String line) {
		// Only a non-blank line promotes COLLECTING to ACTIVE; blank lines and all other states
		// leave the state unchanged.
		if ((this.state == LineState.COLLECTING) && (null != line)
				&& (line.trim().length() > 0)) {
			this.setState(LineState.ACTIVE);
		}
	}

	//============================================
	public static String textAfterMatch(final Matcher m, final String line) {
		int matchEnd;
		String text = null;

		if ((null != m) && (null != line)) {
			try {
				matchEnd = m.end();
				// For example, a match ending at index 8 of a 12-character line yields its last 4
				// characters, and a match ending exactly at the line's length yields the empty
				// string.
				if ((matchEnd >= 0) && (matchEnd <= line.length())) {
					text = line.substring(matchEnd);
				}
			} catch (final LineException e) {
			}
		}
		return text;
	}

	//============================================
	private final boolean hasValidAddress() {
		boolean has = false;

		try {
			String address;
			address = MailUtils3.normalize(this.address, null);
			// The address is valid only when normalization returns non-null and the trimmed result
			// begins with a match of the value pattern; because lookingAt is used, trailing text
			// is allowed.
			has = (null != address)
					&& LineParser.VALUE_PATTERN.matcher(address.trim()).lookingAt();
		} catch (final LineException e) {
		}

		return has;
	}

	//============================================
}

//******************************************************************************
