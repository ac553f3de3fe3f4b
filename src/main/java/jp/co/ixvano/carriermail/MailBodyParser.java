/*
 * Walks a mail body one line at a time with a stack of line parsers, where the root BlockParser
 * sits permanently at the bottom. When a part's header block ends with an empty line and yields a
 * valid address, a nested HeaderParser is pushed whose input is a resolved prefix plus that
 * address. Each fed line is first compared with the top parser's boundary in tryFinish, which pops
 * or replaces that parser and records its normalized address in lines. Other lines go to
 * onTextLine or, through appendLine, to header parsing with continuation folding. feed returns
 * true once the address count reaches limit.
 */
package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

//******************************************************************************
//  メール解析処理
//******************************************************************************
public final class MailBodyParser {
//--------------------------------------------------------------------------

	//devel
	private static final boolean DEBUG = false;

	//logger
	private static final DcmPrettyLog LOG = (DcmPrettyLog) LogFactory
			.getLogger(StringDecoder.lastIndexOf(87, ""));

	//address
	private final List<String> lines = new ArrayList<String>(5);

	//limit
	private final int limit;

	//ルート
	private final BlockParser rootState = new BlockParser();

	//状態スタック
	private final Stack<LineParser> stateStack = new Stack<LineParser>();

	//============================================
	public static MailBodyParser create(final int count) {
		// Returns null only if the constructor throws BodyException.
		MailBodyParser temp = null;

		try {
			temp = new MailBodyParser(count);
		} catch (final BodyException e) {
		}

		return temp;
	}

	//============================================
	public final boolean feed(final String input) {
		boolean finished = false;

		try {
			if (null == input) {
				MailBodyParser.LOG.warn(StringDecoder.lastIndexOf(165, "") + input);
			} else {
				LineParser current;
				// The constructor pushes the root and tryFinish never pops it because its input is
				// null, so the top is either the root or a nested part.
				current = this.stateStack.peek();
				//null
				if (null == current) {
					MailBodyParser.LOG.warn(StringDecoder.lastIndexOf(172, "")
							+ current);
				} else {
					// Only getFinished decides the return value; a null input is logged and makes
					// feed return false.
					finished = this.getFinished(input, current);
				}
			}
		} catch (final BodyException e) {
		}

		return finished;
	}

	//============================================
	public final List<String> getLines() {
		List<String> list = null;

		try {
			// The view is read-only but backed by the live list, so it reflects addresses recorded
			// later.
			list = Collections.unmodifiableList(this.lines);
		} catch (final BodyException e) {
		}

		return list;
	}

	//============================================
	public final String getResult() {
		String address = null;

		try {
			address = this.rootState.getNormalizedText();
		} catch (final BodyException e) {
		}

		return address;
	}

	//============================================
	private final boolean tryFinish(final LineParser current, final String line) {
		boolean isFinished = false;

		try {
			final String input;
			boolean isEof;

			input = current.getInput();
			//null
			if (null == input) {
				if (!(current instanceof BlockParser)) {
					MailBodyParser.LOG.warn(StringResolver.valueOf("", -78)
							+ input);
				}
			} else {
				// Lines are trimmed before comparison. A line equal to the boundary plus the
				// resolved suffix ends the part and pops it, while a line equal to the bare
				// boundary starts a sibling part that replaces the top with a fresh LineParser on
				// the same boundary.
				isEof = line.trim().equals(
						input + StringResolver.valueOf("", 205));
				isFinished = isEof
						|| line.trim().equals(input);
				if (isFinished) {
					if (!(current instanceof HeaderParser)) {
						final String address = current.getAddress();
						// Only a non-header part that is still COLLECTING when its boundary
						// arrives contributes, meaning its header block ended but it received no
						// non-blank body line and pushed no nested part.
						if ((null != address)
								&& (current.getState() == LineState.COLLECTING)) {
							final String line2 = MailUtils3.normalize(
									address, null);
							//ok
							if (null != line2) {
								this.lines.add(line2);
								if (this.lines.size() > this.limit) {
									MailBodyParser.LOG.info(StringDecoder
											.lastIndexOf(3233, "")
											+ this.lines.size()
											+ StringResolver.valueOf("", 3)
											+ this.limit);
								}
							} else {
								MailBodyParser.LOG.warn(StringResolver
										.valueOf("", 104) + line2);
							}
						}
					}

					if (!isEof) {
						final LineParser newState = new LineParser(
								current.getInput());
						this.stateStack.pop();
						this.stateStack.push(newState);
					} else {
						this.stateStack.pop();
					}
				}
			}
		} catch (final BodyException e) {
		}

		return isFinished;
	}

	//============================================
	private final boolean getFinished(final String input, final LineParser current) {
		boolean result = false;
		//ルート以外、またはアクティブなルート
		if (!(current instanceof BlockParser) || current.isActive()) {
			//limit
			if (this.limit <= this.lines.size()) {
				//終了
				return true;
			}
		}

		//区切り行でなければ行を処理する
		if (!this.tryFinish(current, input)) {
			//アクティブ
			if (current.isActive()) {
				// In a COLLECTING or ACTIVE part, body lines only drive the state change, while in
				// an idle part they are header lines handled by appendLine.
				current.onTextLine(input);
			} else {
				//行追加
				this.appendLine(current, input);
			}
		}
		return result;
	}

	//============================================
	private final void appendLine(final LineParser current, String value) {
		String addr;
		try {
			//cont
			if (!value.startsWith(" ")
					&& !value.startsWith("\t")
					|| (null == current.value)) {
				// A line that starts with neither a space nor a tab, or the very first line, ends
				// the previous logical line, so the fields captured so far are frozen before the
				// new line is stored. Otherwise the line, leading whitespace included, is folded
				// onto current.value.
				current.finishLine();
			} else {
				value = current.value + value;
			}

			//currentに入れる
			current.value = value;

			// An empty line ends the header block and makes the part COLLECTING. If the address is
			// valid, the part becomes ACTIVE and a nested HeaderParser is pushed, so the following
			// lines go to the nested part.
			if (0 == value.length()) {
				current.setState(LineState.COLLECTING);
				//アドレス取得
				addr = current.getAddressText();
				if (addr != null) {
					current.setState(LineState.ACTIVE);
					//PUSH
					final HeaderParser ch = new HeaderParser(
							StringResolver.valueOf("", 2385) + addr);
					this.stateStack.push(ch);
				}
			} else {
				// The whole accumulated value is parsed again, so a folded header overwrites the
				// field captured from its first physical line.
				current.parseLine(value);
			}
		} catch (final BodyException e) {
		}
	}

	//============================================
	/** The state of a nested multipart: a line parser on its boundary (the package's HeaderParser is the header-field utility). */
	private static final class HeaderParser extends LineParser {
		HeaderParser(final String input) {
			super(input);
		}
	}

	//============================================
	private MailBodyParser(final int limit) {
		// The root is the first stack entry and stays there for the parser's lifetime.
		this.limit = limit;
		//ルート
		this.stateStack.add(this.rootState);
	}
	//============================================
}
