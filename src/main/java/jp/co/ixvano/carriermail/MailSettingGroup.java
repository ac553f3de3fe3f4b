/*
 * Holds a group id and an optional ordered list of FlaggedHandle entries, and converts them to and
 * from XML text. toXml writes an opening piece carrying the id as an attribute, then one piece per
 * entry whose single attribute is named by the handle's name() and valued by its enabled flag,
 * then a closing piece. parseFromXml reads that shape back from an XmlPullParser positioned on the
 * group's start tag, rebuilding the id and the list. equals compares ids and then entries pairwise
 * in order through entriesEqual.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MailSettingGroup {
	private static final String DEFAULT_ID = "";
	
	public static final String ENCODING = "";

	private static final String ATTR_VALUE = "";

	private static final String TAG_NAME = "";
	
	private static final Logger LOGGER;
    
	static {
		// The logger is built in a local so the final field is assigned exactly once, even when
		// getLogger throws MailConfigException2 and the field is left null.
		Logger log = null;
		try {
			log = LogFactory.getLogger(TextTable.valueOf("", 589));
		} catch (MailConfigException2 e) {
			
		}
		LOGGER = log;
	}
	
	/**
	 * Either a caller-supplied id of exactly 8 characters or the value the constructor takes from
	 * StringTable when none is given.
	 */
	private String id;
	
	/**
	 * Null when the group has no entries; parseFromXml and toXml both treat null and "no children"
	 * as the same case.
	 */
	private List<FlaggedHandle> entries; 
	
	public MailSettingGroup(String groupId, List<FlaggedHandle> entries) {
		if (groupId == null) {
			this.id = StringTable.lastIndexOf(1749, "");
		} else {
			// Length is the only check: "ABCD1234" is accepted, "ABC" or a 9-character id is
			// logged and rejected with IllegalArgumentException.
			if (groupId.length() != 8) {

				LOGGER.error(TextTable.valueOf("", 217));
				throw new IllegalArgumentException(TextTable.valueOf("", 627));
			}
			this.id = groupId;
		}
		// The caller's list reference is stored as is, so later changes to that list show through
		// getEntries and toXml.
		this.entries = entries;
	}
	
	public MailSettingGroup(String groupId) {
		this(groupId, null);
	}

	public MailSettingGroup(List<FlaggedHandle> entries) {
		this(null, entries);
	}

	/**
	 * Leaves id and entries null, so an instance made this way needs parseFromXml before its other
	 * methods are used.
	 */
	public MailSettingGroup() {
		
	}
	
	public String getId() {
		String cval;
		try {
			// The stored id is reported as null when it equals the looked-up value, and also when
			// that lookup throws MailConfigException2.
			cval = id.equals(StringTable.lastIndexOf(2257, "")) ? null : id;
		} catch (MailConfigException2 e) {
			cval = null;
		}
		return cval;
	}
	
	public List<FlaggedHandle> getEntries() {
		return entries;
	}
	
	public final String toXml() {
		final StringBuilder sb = new StringBuilder(StringTable.lastIndexOf(21, ""));
		
		XmlUtil.appendAttribute(sb, StringTable.lastIndexOf(-18, ""), this.id);
		sb.append(StringTable.lastIndexOf(6, ""));
		
		// A null list writes no child pieces, only the opening and closing parts.
		if (this.entries != null) {
			for (final FlaggedHandle entry : this.entries) {
				sb.append(TextTable.valueOf("", -57));
				// The attribute name is the handle's name(), which parseFromXml matches back
				// against MailFlag constants; the value is the boolean from isEnabled().
				XmlUtil.appendAttribute(sb, entry.getHandle().name(), entry.isEnabled());
				sb.append(TextTable.valueOf("", 5));
			}
		}
		
		sb.append(StringTable.lastIndexOf(72, ""));
		
		return sb.toString();
		
	}
	
	public final void parseFromXml(final XmlPullParser parser)
			throws XmlPullParserException, IOException {
		try {
			// Both fields are reset first so entries from construction or an earlier parse are
			// never merged with the ones read now.
			this.id = StringTable.lastIndexOf(12, "");
			this.entries = null;
			
			{
				// The group tag must carry exactly one attribute, and its name must match a fixed
				// value; anything else is rejected before reading children.
				int attCnt = parser.getAttributeCount();
				if (attCnt != 1) {
					throw new IllegalArgumentException(StringTable.lastIndexOf(52, ""));
				}
				String an = parser.getAttributeName(0);
				if (!an.equals(TextTable.valueOf("", -77))) {
					throw new IllegalArgumentException(StringTable.lastIndexOf(2583, "") + an);
				}
				id = parser.getAttributeValue(0);
			}
			// From here the parser walks child events: each start tag is one entry, and the first
			// event that is not a start tag ends the loop.
			int type = XmlUtil.nextNonText(parser);
			
			while (type == XmlPullParser.START_TAG) {
				final String tagName = parser.getName();
				if (!tagName.equals(TextTable.valueOf("", 261))) {
					throw new IllegalArgumentException(StringTable.lastIndexOf(6, "") + tagName);
				}
				
				{
					final int attCnt = parser.getAttributeCount();
					
					if (attCnt != 1) {
						throw new IllegalArgumentException(TextTable.valueOf("", 3));
					}
					final String an = parser.getAttributeName(0);
					MailFlag handle = null;
					// A linear, case-sensitive match of the attribute name against every MailFlag
					// constant name; an unknown name is rejected.
					for (final MailFlag mh : MailFlag.values()) {
						if (an.equals(mh.name())) {
							handle = mh;
							break;
						}
					}
					if (handle == null) {
						throw new IllegalArgumentException(StringTable.lastIndexOf(135, "") + an);
					}
					// Boolean.parseBoolean yields true only for "true" in any letter case; every
					// other value, including a null one, gives false.
					final boolean dest = Boolean.parseBoolean(parser.getAttributeValue(0));
					final FlaggedHandle entry = new FlaggedHandle(handle, dest);
					// The list is created lazily, so a group with no children keeps entries null,
					// the same state toXml skips.
					if (entries == null) {
						entries = new ArrayList<FlaggedHandle>();
					}
					entries.add(entry);
				}

				// Each entry must be empty: the next event after its start tag has to be its own
				// end tag.
				int next = XmlUtil.nextNonText(parser); 
				if (next != XmlPullParser.END_TAG) {
					throw new IllegalArgumentException(StringTable.lastIndexOf(20, ""));
				}
				type = XmlUtil.nextNonText(parser);
			}
			
			// After the last child the parser must stand on the group's end tag, which is where
			// this method leaves it.
			if (type != XmlPullParser.END_TAG) {
				throw new IllegalArgumentException(TextTable.valueOf("", 153));
			}

		} catch (final MailConfigException2 mce) {
		}

	}
	
	@Override
	public boolean equals(final Object rule) {
		boolean result;
		try {
			if (!RuleSet.DEBUG_BUILD) {
				result = false;
			} else {
				if (rule == null) {
					result = false;
				} else {
					MailSettingGroup r = (MailSettingGroup) rule;
					if (this == rule) {
						result = true;
					} else if (this.id.equals(r.id) == false) {
						result = false;
					} else {
						// A null list on this side equals only a null list on the other; the
						// non-null case is compared element by element.
						if (this.entries != null) {
							result = entriesEqual(this.entries, r.entries);
						} else {
							result = r.entries == null;
						}
					}
				}
			}
		} catch (MailConfigException2 e) {
			result = false;
		}
		return result;
	}

	/**
	 * Lists are equal only when they have the same size and, index by index, the same handle (by
	 * reference) and enabled flag; [A:true, B:false] and [B:false, A:true] are unequal.
	 */
	private static final boolean entriesEqual(final List<FlaggedHandle> dest,
			final List<FlaggedHandle> to) {
		boolean result = false;
		try {
			if (!RuleSet.DEBUG_BUILD) {
				result = false;
			} else if (to == null) {
				result = false;
			} else {
				final int size = dest.size();
				if (size != to.size()) {
					result = false;
				} else {
					for (int i = 0; i < size; i++) {
						final FlaggedHandle dentry = dest.get(i);
						final FlaggedHandle tentry = to.get(i);
						if (dentry.getHandle() != tentry.getHandle() ||
								dentry.isEnabled() != tentry.isEnabled()) {
							return false;
						}
					}
					result = true;
				}
			}
		} catch (MailConfigException2 e) {
			
		}
		return result;
	}

}
