/*
 * Pairs a quantity with one nested MailType condition: matches delegates to the nested condition,
 * and getText writes the quantity followed by the nested condition's describe output. parseXml
 * reads the quantity from the element's only attribute and builds the nested condition from the
 * child element name, picking one of three MailType implementations. The default constructor
 * leaves condition null until parseXml runs.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Condition that pairs a positive quantity with a nested match condition.
 */
public class CountedCondition implements XmlElementReader {

    public static final String EMPTY = "";
    private static final String NUMBER_ATTR = "num";
    private int number;
    private MailType condition;

    /**
     * Construct CountedCondition with match criteria and quantity.
     * 
     * @param number positive quantity
     * @param condition a match condition
     */
    public CountedCondition(int number, MailType condition) {
        // Zero, a negative quantity or a null condition is rejected. parseXml does not repeat the
        // positive check, so a parsed quantity can be zero or negative.
        if (number < 1 || condition == null) {
            throw new IllegalArgumentException();
        }
        this.number = number;
        this.condition = condition;
    }

    /**
     * Construct a default CountedCondition.
     */
    public CountedCondition() {
    }

    /**
     * Return the quantity as parameter, used during construction.
     * 
     * @return number the quantity
     */
    public int getNumber() {
        return number;
    }

    /**
     * Return the match criteria.
     * 
     * @return the condition match criteria
     */
    public MailType getCondition() {
        return condition;
    }

    @Override
    public boolean matches(String emailList) {
        boolean isTrue = false;
        try {
            // A MatchException from the nested condition is swallowed and reported as no match.
            isTrue = condition.matches(emailList);
        } catch (MatchException x) {
        }
        return isTrue;
    }

    @Override
    public String getText() {
        String style = null;
        try {
            // Writes the quantity as an attribute, then the nested condition's describe output,
            // then the closing text; a MatchException returns null.
            StringBuilder builder = new StringBuilder(
                    StringResolver.valueOf("",87));
            XmlUtil.appendAttribute(builder,
                    StringDecoder.lastIndexOf(559, ""), number);
            builder.append(StringDecoder.lastIndexOf(1107, "")).append(
                    condition.describe());
            builder.append(StringDecoder.lastIndexOf(2585, ""));
            style = builder.toString();
        } catch (MatchException e) {
        }
        return style;
    }

    @Override
    public void parseXml(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Both fields are reset first, so values from an earlier parse never survive into a new
        // one.
        number = 0;
        condition = null;
        
        if (parser.getAttributeCount() != 1) {
            throw new IllegalArgumentException(
                    StringResolver.valueOf("",-76));
        }
        String attr = parser.getAttributeName(0);
        if (!attr.equals(StringDecoder.lastIndexOf(111, ""))) {
            throw new IllegalArgumentException(
                    StringDecoder.lastIndexOf(1519, "") + attr);
        }
        String str = parser.getAttributeValue(0);
        try {
            // For example "3" gives 3; a non-numeric value raises IllegalArgumentException
            // carrying the raw text.
            number = Integer.parseInt(str);
        } catch (NumberFormatException nf) {
            throw new IllegalArgumentException(
                    StringResolver.valueOf("",193) + str);
        }
        int type = XmlUtil.nextNonText(parser);
        // The child is optional: if the next non-text event is already the end tag, condition
        // stays null and parsing succeeds.
        if (type == XmlPullParser.START_TAG) {
            String elemName = parser.getName();
            MailType criteria = null;
            if (elemName.equals(StringResolver.valueOf("",-30))) {
                criteria = new TextMatchCriteria();
            } else if (elemName.equals(StringDecoder.lastIndexOf(87, ""))) {
                criteria = new AddressListParser();
            } else if (elemName.equals(StringResolver.valueOf("",112))) {
                criteria = new ComposedRecipients();
            } else {
                throw new IllegalArgumentException(StringResolver.valueOf("",315) + elemName);
            }
            // The nested condition reads its own element; after it, the next event must close this
            // element.
            criteria.parseXml(parser);
            condition = criteria;
            type = XmlUtil.nextNonText(parser);
        }
        if (type != XmlPullParser.END_TAG) {
            throw new IllegalArgumentException(
                    StringDecoder.lastIndexOf(-35, ""));
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Identity outside debug builds. In debug builds, equal quantities and equal nested
        // conditions make two instances equal, with two null conditions counting as equal.
        if (RuleSet.DEBUG_BUILD == false) {
            return this == obj;
        }
        if (obj == null) {
            return false;
        }
        CountedCondition adapter = (CountedCondition) obj;
        if (this == adapter) {
            return true;
        }
        if (number != adapter.number) {
            return false;
        }
        return (condition != null ? condition
                .equals(adapter.condition) : adapter.condition == null);
    }
}
