/*
 * Keeps an ordered list of Rule objects, capped at MAX_ENTRIES, plus optional tags that give each
 * rule id a priority for sorting. The set reads and writes itself as XML, either whole from a
 * string or element by element through a pull parser. dispatch runs each mail id through the rules
 * in list order and applies the first matching rule's action: it adds the mail to an account and
 * sets flags on its content store. The work is done under the mailbox lock in batches. A RuleSet
 * that dispatches must be built with a MailStore4, which supplies the handler registry and the
 * accounts that findApp looks up and caches in nameIndex.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RuleSet implements XmlElementReader
{
	/**
	 * add and insert refuse to grow the list past this count; replace uses <= because it does not
	 * change the size.
	 */
	public static final int MAX_ENTRIES = 100;

	private static final String EMPTY_TEXT = "";

	/**
	 * Computed once at class load; it gates the no-argument constructor and the field-wise equals
	 * methods.
	 */
	public static final boolean DEBUG_BUILD = RuntimeSettings.getService() == DeviceKind.DEBUG;

	private ArrayList<Rule> entries = new ArrayList<Rule>();

	private boolean enabled;

	private List<Tag> tags;

	private MailStore4 source;

	private HandlerRegistry handlers;
	/**
	 * Maps an address to an account id; findApp fills it lazily on the first successful scan for
	 * that address.
	 */
	private HashMap<String, String> nameIndex;

	private static final Logger LOG = LogFactory.getLogger(StringDecoder
			.decode(50, EMPTY_TEXT));

	/**
	 * Orders rules by the priority of the tag keyed by each rule's id. Untagged rules get
	 * Integer.MAX_VALUE and sort last, and Collections.sort is stable, so equal priorities keep
	 * their current order.
	 */
	private Comparator<Rule> entryComparator = new Comparator() {

		@Override
		public int compare(Object o1, Object o2) {
			int result = 0;
			try {
				Rule r1 = (Rule) o1;
				Rule r2 = (Rule) o2;
				result = compareRules(r1, r2);
			} catch (RuleRuntimeException e) {

			}
			return result;
		}

		public int compareRules(Rule r1, Rule r2) {
			int result = 0;
			String v1 = null;
			int i1 = 0;
			String v2 = null;
			int i2 = 0;

			try {
				v1 = r1.getId();
				i1 = safeIndexOf(RuleSet.this, v1);
				v2 = r2.getId();
				i2 = safeIndexOf(RuleSet.this, v2);
				// For example, priorities 3 and 7 give -4, so the first rule sorts ahead of the
				// second.
				result = i1 - i2;
			} catch (RuleRuntimeException e) {

			}
			return result;
		}

	};

	public static class RuleException extends Exception {
		public RuleException() {

		}

		public RuleException(String msg) {
			super(msg);
		}
	}

	/**
	 * Returns 0 when findPriority throws RuleRuntimeException.
	 */
	public static int safeIndexOf(RuleSet _this, String key) {
		int result = 0;
		try {
			result = _this.findPriority(key);
		} catch (RuleRuntimeException e) {

		}
		return result;
	}

	public RuleSet() {
		// Only debug builds may use this; source, handlers and nameIndex stay null, so dispatch
		// and findApp need the other constructors.
		if (!DEBUG_BUILD) {
			throw new UnsupportedOperationException(StringDecoder.decode(64,
					EMPTY_TEXT));
		}
	}

	public RuleSet(MailStore4 source) {
		if (source == null) {
			throw new IllegalArgumentException(StringDecoder.decode(2173,
					EMPTY_TEXT));
		} else {
			this.source = source;
			this.handlers = source.getRegistry();
			this.nameIndex = new HashMap<String, String>();
			this.enabled = false;
		}
	}

	/**
	 * The document is parsed at once; a null document gives the checked RuleException rather than
	 * an unchecked one.
	 */
	public RuleSet(MailStore4 source, String doc) throws RuleException {
		this(source);
		if (doc == null) {
			throw new RuleException(StringResolver.resolve(EMPTY_TEXT, 3127));
		} else {
			parseXml(doc);
		}
	}

	public final void parseXml(String doc) throws RuleException {
		try {
			// The first non-text event must be a root start tag with the expected name before the
			// body is handed to parseXml(XmlPullParser). Parser and I/O errors are wrapped in
			// RuleException, while name and shape errors surface as IllegalArgumentException.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(doc));

			int event = XmlUtil.nextNonText(parser);
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals(StringResolver.resolve(EMPTY_TEXT, 54))) {
					parseXml(parser);
				} else {
					throw new IllegalArgumentException(StringDecoder.decode(-44,
							EMPTY_TEXT) + tag);
				}
			} else {
				throw new IllegalArgumentException(
						StringResolver.resolve(EMPTY_TEXT, 6));
			}
		} catch (XmlPullParserException e) {
			throw new RuleException(
					StringResolver.resolve(EMPTY_TEXT, -38) + e);
		} catch (IOException e) {
			throw new RuleException(
					StringDecoder.decode(60, EMPTY_TEXT) + e);
		}
	}

	public boolean add(Rule item) {
		if (item == null) {
			throw new IllegalArgumentException();
		} else if (getCount() < MAX_ENTRIES) {
			entries.add(item);
			return true;
		} else {
			return false;
		}
	}

	public boolean insert(int index, Rule item) {
		boolean result = false;
		try {
			if (item == null) {
				throw new IllegalArgumentException();
			} else if (getCount() < MAX_ENTRIES) {
				// ArrayList throws IndexOutOfBoundsException for a bad index, and it is not caught
				// here because only RuleRuntimeException is.
				entries.add(index, item);
				result = true;
			}
		} catch (RuleRuntimeException e) {

		}
		return result;
	}

	public boolean replace(int index, Rule item) {
		boolean result = false;
		try {
			if (item == null) {
				throw new IllegalArgumentException();
			} else if (getCount() <= MAX_ENTRIES) {
				entries.set(index, item);
				result = true;
			}
		} catch (RuleRuntimeException e) {

		}
		return result;
	}

	public Rule findById(String id) {
		Rule result = null;
		try {
			if (id == null) {
				throw new IllegalArgumentException();
			} else {
				// Returns the first rule with an equal id, or null if there is none.
				for (Rule r : entries) {
					if (id.equals(r.getId())) {
						result = r;
						break;
					}
				}
			}
		} catch (RuleRuntimeException e) {

		}
		return result;
	}

	public List<Rule> getEntries() {
		// Returns the internal list itself, so callers see and can change the order dispatch uses.
		return entries;
	}

	public int getCount() {
		int result = 0;
		try {
			result = entries.size();
		} catch (RuleRuntimeException e) {

		}
		return result;
	}

	/**
	 * Sums the weights of rule conditions, skipping rules without one; a RuleRuntimeException
	 * resets the total to 0.
	 */
	public int getTotalWeight() {
		int result = 0;
		try {
			for (Rule r : entries) {
				Condition2 c = r.getCondition();
				if (c != null) {
					result += c.getWeight();
				}
			}
		} catch (RuleRuntimeException e) {
			result = 0;
		}
		return result;
	}

	public void removeById(String id) {
		if (id != null) {
			// Scans from the end and removes only the last match. For ids [a, b, a],
			// removeById("a") removes index 2 and leaves the first a.
			for (int i = entries.size() - 1; i >= 0; --i) {
				if (id.equals(entries.get(i).getId())) {
					entries.remove(i);
					LOG.debug(StringResolver.resolve(EMPTY_TEXT, 6)
							+ id);
					break;
				}
			}
		}
	}

	public void setEnabled(boolean val) {
		try {
			enabled = val;
		} catch (RuleRuntimeException e) {

		}
	}

	private final int findPriority(String key) {
		int result = 0;
		try {
			// Gives Integer.MAX_VALUE both when there are no tags and when no tag key equals the
			// given key.
			if (tags != null) {
				for (Tag t : tags) {
					if (t.getKey().equals(key)) {
						return t.getPriority();
					}
				}
				return Integer.MAX_VALUE;
			}
			result = Integer.MAX_VALUE;
		} catch (RuleRuntimeException e) {

		}
		return result;
	}

	public void setTags(List<Tag> value) {
		// Re-sorts the current rules by the new tags. parseXml fills tags without sorting, so
		// parsed rules keep document order until this is called.
		tags = value;
		if (entries.size() > 1) {
			Collections.sort(entries, entryComparator);
		}
	}

	/**
	 * On a cache hit it fetches the account by cached id; on a miss it scans source.listAccounts
	 * for an equal address and caches the first hit. dispatch passes the action's getId() value as
	 * the address.
	 */
	private final Account2 findApp(String addr) {
		Account2 result = null;
		Account2 app = null;
		try {
			if (addr != null) {
				String id = nameIndex.get(addr);
				if (id == null) {
					for (Account2 a : source.listAccounts()) {
						String t = a.getAddress();
						if (t != null) {
							if (t.equals(addr)) {
								app = a;
								nameIndex.put(addr, a.getId());
								break;
							}
						}
					}
				} else {
					app = source.getAccount(id);
				}
			}
			result = app;
		} catch (RuleRuntimeException e) {

		}
		return result;
	}

	public List<String> dispatch(List<String> mailIds, MailStore3 mailbox,
			ResultCallback callback) {
		if (mailIds == null) {
			throw new IllegalArgumentException(StringDecoder.decode(1829,
					EMPTY_TEXT));
		} else {
			// The do-while runs at least once, so even an empty list takes the lock and calls
			// begin, prepare and release once.
			LOG.debug(StringResolver.resolve(EMPTY_TEXT, 27)
					+ Arrays.deepToString(mailIds.toArray(new String[0])));

			List<String> targets = new ArrayList<String>();
			int index = 0;
			MailException10 cause = null;
			// 200 件の処理ごとにロックを解放して続きから再開する
			do {
				synchronized (mailbox.getLock()) {
					// Counts account additions and flag changes in this locked batch only.
					int actions = 0;
					try {
						mailbox.begin();
						mailbox.prepare();

						// 全メールループ
						for (; index < mailIds.size(); ++index) {
							String id = mailIds.get(index);
							// ルール単位のループ
							for (Rule r : entries) {
								// Rules are tried in list order, so sort order (see setTags)
								// decides which rule wins for a mail.
								MailSettingGroup a = r.getAction();
								if (a == null) {
									LOG.warn(StringDecoder.decode(
											1275, EMPTY_TEXT)
											+ r.getId());
									continue;
								} else {
									if (r.matches(id)) {
										LOG.debug(StringDecoder.decode(
												6, EMPTY_TEXT)
												+ id);
										try {
											String appId = a.getId();
											if (appId != null) {
												// アプリを取得
												Account2 app = findApp(appId);
												if (app != null) {
													LOG.debug(StringResolver
															.resolve(
																	EMPTY_TEXT,
																	27)
																	+ appId);
													app.addAddress(id);
													++actions;
												} else {
													LOG.warn(StringResolver
															.resolve(
																	EMPTY_TEXT,
																	1591)
																	+ appId);
												}
											} else {
												LOG.debug(StringResolver
														.resolve(EMPTY_TEXT,
																1845));
											}
											List<FlaggedHandle> fl = a
													.getEntries();
											// Flags go to the content store for this mail id; null
											// and MailFlag.NONE handles are skipped, and each flag
											// set counts as one action.
											if (fl != null && fl.size() > 0) {
												ContentStore s = handlers
														.getMailbox(id);
												for (FlaggedHandle fh : fl) {
													LOG.debug(StringResolver
															.resolve(
																	EMPTY_TEXT,
																	3363)
															+ fh.toString());
													MailFlag h = fh.getHandle();
													if (h != null
															&& h != MailFlag.NONE) {
														s.setFlag(h,
																fh.isEnabled(),
																null);
														++actions;
													}
												}
											} else {
												LOG.debug(StringResolver
														.resolve(EMPTY_TEXT,
																166));
											}
											// このメールを処理しましたのマークを付ける
											targets.add(id);
										} catch (MailException10 e) {
											LOG.warn(String.format(
													StringResolver
															.resolve(
																	EMPTY_TEXT,
																	3),
													id, e.toString()));
											// Only the last failure is kept for the callback;
											// continue tries the next rule for the same mail.
											cause = e;
											continue;
										}
										// The first rule applied without failure ends the rule
										// loop for this mail.
										break;
									}
								}
							}

							// Checked after each whole mail, so a batch can pass 200 by one mail's
							// actions. Breaking here skips the loop's own ++index.
							if (actions >= 200) {
								break;
							}
						}
					} catch (RuntimeException e) {
						// Any other runtime failure ends this batch after logging; the finally
						// block still advances past the current mail.
						LOG.warn(StringDecoder.decode(-9, EMPTY_TEXT)
								+ e.toString());
					} finally {
						// This either moves past the mail that ended the batch or, when the for
						// loop ran to the end, pushes index to size + 1 so the outer loop stops.
						// For example, with 3 ids and no break, index goes from 3 to 4.
						++index;
						mailbox.release();
					}
				}
			} while (index < mailIds.size());

			// Called once after all batches, with the last MailException10 or null.
			if (callback != null) {
				callback.onResult(cause);
			}

			return targets;
		}
	}

	@Override
	public boolean matches(String id) {
		boolean result = false;
		try {
			// Always throws; UnsupportedOperationException is not a RuleRuntimeException, so the
			// catch lets it through to the caller.
			throw new UnsupportedOperationException(StringDecoder.decode(84,
					EMPTY_TEXT));
		} catch (RuleRuntimeException e) {

		}
		return result;
	}

	@Override
	public String getText() {
		if (entries.isEmpty()) {
			LOG.debug(StringResolver.resolve(EMPTY_TEXT, 205));
		}

		StringBuilder buf = new StringBuilder(StringDecoder.decode(3,
				EMPTY_TEXT));

		for (Rule r : entries) {
			buf.append(r.getText());
		}

		if (tags != null) {
			for (Tag t : tags) {
				buf.append(t.toAttributeString());
			}
		}
		buf.append(StringResolver.resolve(EMPTY_TEXT,
				151));
		return buf.toString();
	}

	@Override
	public void parseXml(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// Resets state so that a reparse replaces everything, including enabled.
		entries.clear();
		tags = null;
		enabled = false;
		int attrcnt = parser.getAttributeCount();
		int event;
		if (attrcnt != 0) {
			throw new IllegalArgumentException(StringResolver.resolve(
					EMPTY_TEXT, 43));
		} else {
			// Rule and tag children may come in any order. Rules are added directly without add,
			// so MAX_ENTRIES is not checked while parsing.
			while ((event = XmlUtil.nextNonText(parser)) == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals(StringResolver.resolve(EMPTY_TEXT,
						1829))) {
					Rule r = new Rule();
					r.parseXml(parser);
					entries.add(r);
				} else if (tag.equals(StringDecoder.decode(1, EMPTY_TEXT))) {
					Tag t = new Tag();
					t.readFromXml(parser);
					if (tags == null) {
						tags = new ArrayList<Tag>();
					}
					tags.add(t);
				} else {
					throw new IllegalArgumentException(StringDecoder.decode(71,
							EMPTY_TEXT) + tag);
				}
			}

			// Any event other than the root end tag, such as end of document, is rejected.
			if (event == XmlPullParser.END_TAG) {
				;
			} else {
				throw new IllegalArgumentException(StringDecoder.decode(189,
						EMPTY_TEXT));
			}
		}

	}

	@Override
	public boolean equals(Object o) {
		boolean result = (this == o);
		if (DEBUG_BUILD) {
			if (o != null) {
				RuleSet r = (RuleSet) o;
				if (this == r) {
					result = true;
				} else if (this.enabled == r.enabled) {
					if ((this.entries != null) ? this.entries.equals(r.entries)
							: (r.entries == null)) {
						if ((this.tags != null) ? this.tags.equals(r.tags)
								: (r.tags == null)) {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Links a rule id (key) to a priority; a lower priority sorts the rule earlier.
	 */
	public static class Tag {
		private String key;
		private int priority;

		private static final String UID_ATTR = "uid";

		public static final String EMPTY = "";

		public Tag(int priority, String key) {
			// readFromXml does not apply the non-negative check this constructor makes.
			if (priority < 0 || key == null) {
				throw new IllegalArgumentException();
			} else {
				this.priority = priority;
				this.key = key;
			}
		}

		public Tag() {
		}

		public int getPriority() {
			return priority;
		}

		public String getKey() {
			return key;
		}

		public final String toAttributeString() {
			String result = null;
			try {
				StringBuilder buf = new StringBuilder(StringResolver.resolve(
						EMPTY, 27));
				XmlUtil.appendAttribute(buf, StringDecoder.decode(1029,
						EMPTY_TEXT), priority);
				XmlUtil.appendAttribute(buf,
						StringResolver.resolve(EMPTY, 55), key);
				buf.append(StringDecoder.decode(-78, EMPTY));
				result = buf.toString();
			} catch (RuleRuntimeException e) {

			}
			return result;
		}

		public final void readFromXml(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			int c = parser.getAttributeCount();
			boolean keyFound = false, pFound = false;
			int event;
			// Exactly two attributes, with duplicates rejected, so a tag that passes has both key
			// and priority set.
			if (c != 2) {
				throw new IllegalArgumentException(StringDecoder.decode(9,
						EMPTY_TEXT));
			} else {
				for (int i = 0; i < c; ++i) {
					String name = parser.getAttributeName(i);
					String val = parser.getAttributeValue(i);
					if (name.equals(StringResolver.resolve(EMPTY, 5))) {
						if (keyFound) {
							throw new IllegalArgumentException(StringDecoder
									.decode(35, EMPTY_TEXT));
						} else {
							key = val;
							keyFound = true;
						}
					} else if (name.equals(StringResolver.resolve(EMPTY, 6))) {
						try {
							if (pFound) {
								throw new IllegalArgumentException(StringDecoder
										.decode(118, EMPTY_TEXT));
							} else {
								// A non-numeric value becomes an IllegalArgumentException that
								// carries the text.
								priority = Integer.parseInt(val);
								pFound = true;
							}
						} catch (NumberFormatException e) {
							throw new IllegalArgumentException(StringResolver
									.resolve(EMPTY, 114) + val);
						}
					} else {
						throw new IllegalArgumentException(StringDecoder.decode(5,
								EMPTY_TEXT) + name);
					}
				}

				// The tag must be empty: the next non-text event has to be its end tag.
				event = XmlUtil.nextNonText(parser);
				if (event == XmlPullParser.END_TAG) {
					;
				} else {
					throw new IllegalArgumentException(StringResolver.resolve(
							EMPTY, 13));
				}
			}
		}

		@Override
		public boolean equals(Object o) {
			boolean result = (this == o);
			try {
				if (DEBUG_BUILD) {
					if (o != null) {
						Tag r = (Tag) o;
						if (this == r) {
							result = true;
						} else if (this.priority == r.priority) {
							if ((this.key != null) ? this.key.equals(r.key)
									: (r.key == null)) {
								result = true;
							}
						}
					}
				}
			} catch (RuleRuntimeException e) {

			}
			return result;
		}
	}

	/**
	 * Receives the last MailException10 from dispatch, or null when no action failed.
	 */
	public static interface ResultCallback {
		public void onResult(MailException10 cause);
	}
}
