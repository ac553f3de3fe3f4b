/*
 * Holds one mail rule: an id, a Condition2 that decides whether a mail matches, and a
 * MailSettingGroup action that RuleSet.dispatch applies to matching mails. matches hands the text
 * to the condition. getText writes the rule as an element with an optional id attribute, followed
 * by the action's XML and the condition's text. parseXml reads that element back. The element may
 * have at most one attribute and must contain exactly one action child and one condition child.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * ルール単位の情報と実行を担う
 * 
 * @see MailSettingGroup
 * @see Condition2
 * @see RuleSet
 */
public class Rule implements XmlElementReader {
	private String id;

	private Condition2 condition;

	private MailSettingGroup action;

	private static final String ID_ATTR = "uid";

	public static final String EMPTY = "";

	/**
	 * A null id, action or condition is rejected, so a rule built this way always has all three
	 * set.
	 */
	public Rule(String id, MailSettingGroup a, Condition2 c) {
		if (id == null || a == null || c == null) {
			throw new IllegalArgumentException();
		} else {
			this.id = id;
			this.action = a;
			this.condition = c;
		}
	}

	/**
	 * The id is a fresh random UUID string, so two rules built this way will not share an id.
	 */
	public Rule(MailSettingGroup a, Condition2 c) {
		this(UUID.randomUUID().toString(), a, c);
	}

	/**
	 * Leaves every field null; RuleSet.parseXml creates rules this way and then fills them by
	 * calling parseXml.
	 */
	public Rule() {

	}

	/**
	 * 設定されたアクションを返す
	 * 
	 * @return MailSettingGroup オブジェクトを返す
	 */
	public MailSettingGroup getAction() {
		return action;
	}

	/**
	 * 設定された条件を返す
	 * 
	 * @return Condition2 オブジェクトを返す
	 */
	public Condition2 getCondition() {
		return condition;
	}

	/**
	 * 設定されたIDを返す
	 * 
	 * @return String オブジェクトを返す
	 */
	public String getId() {
		return id;
	}

	@Override
	public boolean matches(String text) {
		boolean result = false;
		try {
			// A RuleStateException thrown by the condition is swallowed and the rule counts as not
			// matching.
			result = condition.matches(text);
		} catch (RuleStateException e) {

		}
		return result;
	}

	@Override
	public String getText() {
		StringBuilder buf = new StringBuilder(StringDecoder.decode(81,
				EMPTY));
		// The id attribute is written only when the id is set, but action and condition are
		// appended unchecked, so both must be non-null before calling this.
		if (id != null) {
			XmlUtil.appendAttribute(buf,
					StringDecoder.decode(188, EMPTY), id);
		}
		buf.append(StringDecoder.decode(-9, EMPTY));
		buf.append(action.toXml());
		buf.append(condition.getText());
		buf.append(StringResolver.resolve(EMPTY, 3));
		return buf.toString();
	}

	@Override
	public void parseXml(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// A RuleStateException from child parsing is swallowed here, leaving whatever fields had
		// been read by then.
		try {
			// Clearing first makes the duplicate-child checks below start fresh and stops a reused
			// Rule from keeping old values.
			id = null;
			action = null;
			condition = null;

			int c = parser.getAttributeCount();
			// No attributes leaves id null; exactly one must be the id attribute; two or more are
			// rejected.
			if (c != 0) {
				if (c == 1) {
					String attr = parser.getAttributeName(0);
					if (attr.equals(StringResolver.resolve(EMPTY, 6))) {
						id = parser.getAttributeValue(0);
					} else {
						throw new IllegalArgumentException(StringResolver
								.resolve(EMPTY, 120)
								+ attr);
					}
				} else {
					// 属性の数が0か1かの2パターンしかないので
					throw new IllegalArgumentException(StringDecoder.decode(141,
							EMPTY));
				}
			}

			int event;
			// Consumes child start tags until some other event comes; each child parser is
			// expected to leave the parser on its own end tag.
			while ((event = XmlUtil.nextNonText(parser)) == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.equals(StringResolver.resolve(EMPTY,
						22))) {
					// A second action element is an error rather than a replacement.
					if (action == null) {
						action = new MailSettingGroup();
						action.parseFromXml(parser);
					} else {
						throw new IllegalArgumentException(
								StringDecoder.decode(5, EMPTY));
					}
				} else if (name.equals(StringDecoder.decode(192,
						EMPTY))) {
					if (condition == null) {
						condition = new Condition2();
						condition.parseXml(parser);
					} else {
						throw new IllegalArgumentException(StringDecoder.decode(
								1215, EMPTY));
					}
				} else {
					throw new IllegalArgumentException(
							StringDecoder.decode(15, EMPTY) + name);
				}
			}

			// Both children are required; a rule with only an action or only a condition is
			// rejected.
			if (action == null || condition == null) {
				throw new IllegalArgumentException(StringResolver.resolve(EMPTY,
						20));
			}

			// The loop must stop on this element's end tag; any other event, such as end of
			// document, is rejected.
			if (event == XmlPullParser.END_TAG) {
				;
			} else {
				throw new IllegalArgumentException(
						StringDecoder.decode(97, EMPTY));
			}

		} catch (RuleStateException e) {

		}

	}

	@Override
	public boolean equals(Object o) {
		boolean result = (this == o);
		try {
			// Field-by-field comparison happens only in debug builds; otherwise equality is
			// identity alone.
			if (RuleSet.DEBUG_BUILD) {
				if (o != null) {
					Rule r = (Rule) o;
					if (this == r) {
						result = true;
					} else if ((this.id != null) ? this.id.equals(r.id)
							: (r.id == null)) {
						if ((this.action != null) ? this.action
								.equals(r.action) : (r.action == null)) {
							if ((this.condition != null) ? this.condition
									.equals(r.condition) : (r.condition == null)) {
								result = true;
							}
						}
					}
				}
			}
		} catch (RuleStateException e) {

		}
		return result;
	}
}
