package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The condition of a sorting rule: its counted conditions (address, subject or contact matches), of which one
 * must match a mail; its kind tells which mail the rule is for (ALL, or the rule editor's INCOMING, OUTGOING).
 * Written as {@code <condition kind="ALL">...</condition>}.
 */
public class Condition2 implements XmlElementReader {

    /** Which mail the rule is for: all, incoming or outgoing. */
    public enum BodyKind {
        ALL, INCOMING, OUTGOING
    }

    private static final String TAG = "condition";
    private static final String ATTR_KIND = "kind";

    private BodyKind kind = BodyKind.ALL;
    private final List<CountedCondition> conditions = new ArrayList<CountedCondition>();

    public Condition2() {
    }

    public Condition2(BodyKind kind) {
        this.kind = kind;
    }

    public void add(CountedCondition condition) {
        conditions.add(condition);
    }

    public List<CountedCondition> getConditions() {
        return conditions;
    }

    public BodyKind getKind() {
        return kind;
    }

    /** The number of conditions: what RuleSet sums as the rule set's weight. */
    public int getWeight() {
        return conditions.size();
    }

    @Override
    public boolean matches(String text) {
        for (CountedCondition c : conditions) {
            if (c.matches(text)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getText() {
        StringBuilder b = new StringBuilder("<").append(TAG).append(' ').append(ATTR_KIND).append("=\"")
                .append(kind.name()).append("\">");
        for (CountedCondition c : conditions) {
            b.append(c.getText());
        }
        return b.append("</").append(TAG).append('>').toString();
    }

    @Override
    public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        conditions.clear();
        String value = parser.getAttributeValue(null, ATTR_KIND);
        kind = value == null ? BodyKind.ALL : BodyKind.valueOf(value);
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            CountedCondition c = new CountedCondition();
            c.parseXml(parser);
            conditions.add(c);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Condition2)) {
            return false;
        }
        Condition2 other = (Condition2) o;
        return kind == other.kind && conditions.equals(other.conditions);
    }

    @Override
    public int hashCode() {
        return kind.hashCode() * 31 + conditions.hashCode();
    }
}
