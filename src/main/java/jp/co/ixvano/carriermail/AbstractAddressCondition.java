/*
 * Decides whether a looked-up value satisfies one address condition: a subclass supplies
 * lookupElements, and matches compares the returned addresses against whichever single parameter
 * is set, which is a text fragment, an Address or a number. The constructors and parseXml each
 * leave at most one of textValue, element and numericValue non-null. matches tests them in the
 * order text, element, number. A number is resolved through the Android contacts provider in two
 * rounds of queries, and the normalized numbers found are compared with the normalized formatted
 * addresses. describe renders the name and the set parameter as text, and parseXml fills that
 * parameter from an XmlPullParser after clearing all three.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class for conditions that look up the addresses for a value and check them against
 * an address, a text fragment or a number that is resolved through the contacts.
 */
public abstract class AbstractAddressCondition implements MailType {
    private static final String EMPTY_PREFIX = "";
    private static final String EMPTY_SUFFIX = "";
    private static final String EMPTY_TAG = "";
    private static final String EMPTY_KEY = "";
    private static final String EMPTY_VALUE = "";
    /**
     * Assigned in every constructor from LogFactory; most methods check isDebugEnabled before
     * building a message, so the formatting is skipped when debug logging is off.
     */
    private Logger logger;
    /**
     * Element name of this condition.
     */
    private final String name;

    /**
     * Holds the quantity as its decimal string, for example 42 stored as "42". At most one of
     * numericValue, textValue and element is non-null, and that one decides the branch taken in
     * matches and describe.
     */
    private String numericValue;
    private String textValue;
    private Address element;
  
    /**
     * Construct an AbstractAddressCondition with the provided name, which identifies the condition,
     * and no parameters. 
     * 
     * @param name element name
     */
    public AbstractAddressCondition(String name) {
        // Leaves all three parameter fields null, so matches still calls lookupElements but
        // reports no match until parseXml sets a parameter.
        logger = LogFactory.getLogger(StringResolver.valueOf("",176));
        this.name = name;
    }

    /**
     * Construct an AbstractAddressCondition with the provided name and quantity.
     * 
     * @param name element name
     * @param number a non-negative quantity
     */
    public AbstractAddressCondition(String name, int number) {
        logger = LogFactory.getLogger(StringDecoder.lastIndexOf(637,""));
        // Negative quantities are rejected before any field is set; zero is accepted and stored as
        // "0".
        if (number < 0) {
            throw new IllegalArgumentException(StringResolver.valueOf("",143));
        }
        this.name = name;
        // Kept as a string because matchesContacts passes it directly as a query selection
        // argument; getNumber parses it back.
        this.numericValue = String.valueOf(number);
        this.textValue = null;
        this.element = null;
    }

    /**
     * Construct an AbstractAddressCondition with the provided name and text.
     * 
     * @param name element name
     * @param text search text
     */
    public AbstractAddressCondition(String name, String text) {
        logger = LogFactory.getLogger(StringDecoder.lastIndexOf(1353, ""));
        this.name = name;
        this.textValue = text;
        this.element = null;
        this.numericValue = null;
    }

    /**
     * Construct an AbstractAddressCondition with the provided name and Address element.
     * 
     * @param name element name
     * @param address the address to compare with
     */
    public AbstractAddressCondition(String name, Address address) {
        logger = LogFactory.getLogger(StringDecoder.lastIndexOf(185, ""));
        this.name = name;
        this.element = address;
        this.textValue = null;
        this.numericValue = null;
    }

    /**
     * Return the address object as parameter, used during construction.
     * 
     * @return Address the address
     */
    public Address getElement() {
        return element;
    }

    /**
     * Return the word as parameter, used during construction.
     * 
     * @return text text word
     */
    public String getText() {
        return textValue;
    }

    /**
     * Return the integer as parameter, used during construction.
     * 
     * @return number integer
     */
    public int getNumber() {
        // Starts at 0 and otherwise takes the parsed stored string, so a condition built with 42
        // returns 42.
        int num = 0;
        try {
            num = Integer.parseInt(numericValue);
        } catch (AddressConditionException acx) {
        }
        return num;
    }
    private final boolean matchesText(List<Address> result,
                                       String findString) {
        boolean match = false;
        // An empty search text never matches, so the scan is skipped and false is returned.
        if (findString.equals(EMPTY_VALUE)) {
            return match;
        }
        for (Address addr : result) {
            String formattedAddr = addr.format();
            // An address with no formatted form is skipped whole, so its param is not checked
            // either.
            if (formattedAddr == null) {
                continue;
            }
            // Locale.US keeps the lowercasing independent of the device locale, so it lines up
            // with the lowercasing applied to findString in matches.
            String next = formattedAddr.toLowerCase(Locale.US);
            String param;
            if (next.indexOf(findString) != -1) {
                match = true;
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format(
                            StringResolver.valueOf("",41),
                            formattedAddr,
                            findString));
                }
                break;
            } else {
                // Reached only when the formatted form did not contain the text; a null param
                // moves on to the next address.
                param = addr.getParam();
                if (param == null) {
                    continue;
                }
                next = param.toLowerCase(Locale.US);
                if (next.indexOf(findString) != -1) {
                    match = true;
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(
                                StringDecoder.lastIndexOf(2623, ""),
                                param,
                                findString));
                        
                    }
                    break;
                }
            }
        }
        // A single debug entry records that the whole list was scanned without a hit.
        if (logger.isDebugEnabled() && !match) {
            logger.debug(StringResolver.valueOf("",42));
        }
        return match;
    }
    /**
     * True when any looked-up address is equal to addr by Address.equals; an empty list gives
     * false, and an AddressConditionException during the scan also gives false.
     */
    private final boolean matchesElement(List<Address> result,
                                          Address addr) {
        boolean match = false;
        try {
            for (Address next : result) {
                if (next.equals(addr)) {
                    match = true;
                    break;
                }
            }
            return match;
        } catch (AddressConditionException x) {
            return false;
        }
    }
    /**
     * Resolves limitNumber to contact entries with one query, then runs one query per entry to
     * collect its numbers, normalizing each with AddressNormalizer. The result is true when any
     * non-empty formatted address, normalized the same way, equals one of those numbers ignoring
     * case. With no contact entries, or no numbers on them, the result is false.
     */
    private final boolean matchesContacts(List<Address> result,
                                           String limitNumber) {
        // Uses the application-wide context from CarrierMailApplication, so the application
        // instance must exist before a number condition is matched.
        Context context = CarrierMailApplication.getAppInstance()
                .getApplicationContext();
        ArrayList<String> matchingNumbers = new ArrayList<String>();
        ArrayList<String> contactsFromADbtable = new ArrayList<String>();
        boolean match = false;
        // First collect the contacts selected by the value, then their numbers.
        Cursor cursor1 = context.getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI,
                        new String[] { StringDecoder
                                .lastIndexOf(118, "") },
                        StringResolver.valueOf("",6),
                        new String[] {
                                StringDecoder.lastIndexOf(1247,
                                        ""),
                                limitNumber
                        },
                        null);
        // moveToFirst is false on an empty result, so nothing is collected and the later loops
        // have nothing to compare.
        if (cursor1.moveToFirst()) {
            do {
                contactsFromADbtable.add(cursor1.getString(cursor1
                        .getColumnIndex(StringResolver.valueOf("",53))));
            } while (cursor1.moveToNext());
        }
        // Closed before the variable is reused for the per-entry queries below.
        cursor1.close();
        if (logger.isDebugEnabled()) {
            if (contactsFromADbtable.size() == 0) {
                logger.debug(String
                        .format(StringResolver.valueOf("",4),
                                limitNumber));
            }
        }
        // One query per collected entry; each cursor is closed after its rows are read.
        for (String number : contactsFromADbtable) {
            cursor1 = context.getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI,
                            new String[] { StringResolver.valueOf("",529) },
                            StringDecoder.lastIndexOf(1517, ""),
                            new String[] {
                                    StringResolver.valueOf("",-66),
                                    String.valueOf(number)
                            },
                            null);
            if (cursor1.moveToFirst()) {
                do {
                    String addressNumber = cursor1
                            .getString(cursor1
                                    .getColumnIndex(StringDecoder
                                            .lastIndexOf(6,
                                                    "")));
                    // Null numbers are skipped. The others are normalized so they compare in the
                    // same form as the addresses normalized below.
                    if (addressNumber != null) {
                        addressNumber = AddressNormalizer
                                .normalize(addressNumber);
                        matchingNumbers.add(addressNumber);
                        if (logger.isDebugEnabled()) {
                            logger.debug(String
                                    .format(StringResolver.valueOf("",215),
                                            limitNumber,
                                            number,
                                            addressNumber));
                        }
                    }
                } while (cursor1.moveToNext());
            }
            cursor1.close();
        }

        for (Address addr : result) {
            String address = addr.format();
            // Null or empty formatted addresses cannot match and are skipped before normalization.
            if ((address != null) && (!address.equals(EMPTY_VALUE))) {
                String formattedParam = AddressNormalizer
                        .normalize(address);
                for (String match2Address : matchingNumbers) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format(
                                StringDecoder.lastIndexOf(95,
                                        ""),
                                match2Address,
                                formattedParam));
                    }
                    // Both sides are lowercased and then compared ignoring case, so letter case
                    // never prevents a match. The break below leaves only the inner loop, and the
                    // outer loop goes on through the remaining addresses with match already true.
                    String addressStringNew = match2Address
                            .toLowerCase(Locale.US);
                    formattedParam = formattedParam
                            .toLowerCase(Locale.US);
                    if (addressStringNew.equalsIgnoreCase(formattedParam)) {
                        match = true;
                        break;
                    }
                }
            }
        }
        if (logger.isDebugEnabled()) {
            if (match) {
                logger.debug(StringResolver.valueOf("",-75));
            } else {
                logger.debug(StringResolver.valueOf("",135));
            }
        }
        matchingNumbers.clear();
        contactsFromADbtable.clear();
        return match;
    }
    /**
     * Looks up the addresses that belong to the given value.
     * 
     * @param value value to look up
     * @return result list of address
     * @throws MailException10 if the lookup fails
     */
    public abstract List<Address> lookupElements(String value)
            throws MailException10;

    /**
     * Checks the addresses looked up for the value against this condition.
     * 
     * @param value
     * @return match true if one of the addresses matches, otherwise false.
     */
    @Override
    public boolean matches(String value) {
        // Calls lookupElements once, then dispatches on the set parameter. The result is false
        // when the list is null, when no parameter is set, or when a MailException10 or any
        // RuntimeException is thrown; the last two are logged at warn and error level.
        boolean match = false;
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(
                    StringResolver.valueOf("",645), value));
        }
        try {
            List<Address> result = lookupElements(value);
            if (result == null) {
                return match;
            }
            if (textValue != null) {
                // Lowercased with Locale.US and then trimmed, so a text of "  Foo " is searched
                // for as "foo".
                String findString = textValue.toLowerCase(Locale.US);
                findString = findString.trim();
                match = matchesText(result, findString);
            } else if (element != null) {
                match = matchesElement(result, element);
            } else if (numericValue != null) {
                match = matchesContacts(result, numericValue);
            }
        } catch (MailException10 mex) {
            logger.warn(mex.toString());
            match = false;
        } catch (RuntimeException rx) {
            logger.error(rx.toString());
            match = false;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format(
                    StringResolver.valueOf("",5),
                    match));
        }
        return match;
    }
    @Override
    public String describe() {
        // Appends the name, then whichever parameter is set, with the element rendered by toHeader
        // and text or number written as an attribute by XmlUtil.appendAttribute, then the name
        // again. With no parameter set, only the surrounding pieces are written. An
        // AddressConditionException while building returns null instead of partial text.
        StringBuilder builder = new StringBuilder(EMPTY_SUFFIX);
        try {
            builder.append(name).append(StringResolver.valueOf("",142));
            if (element != null) {
                builder.append(element.toHeader());
            } else if (textValue != null) {
                builder.append(StringResolver.valueOf("",186));
                XmlUtil.appendAttribute(builder,
                        StringDecoder.lastIndexOf(67, ""),
                        textValue);
                builder.append(StringResolver.valueOf("",5));
            } else if (numericValue != null) {
                builder.append(StringDecoder.lastIndexOf(3, ""));
                XmlUtil.appendAttribute(builder,
                        StringResolver.valueOf("",-40),
                        numericValue);
                builder.append(StringDecoder.lastIndexOf(-20, ""));
            }
            builder.append(StringDecoder.lastIndexOf(3, "")).append(name)
                    .append(StringResolver.valueOf("",897));
        } catch (AddressConditionException x) {
            return null;
        }
        return builder.toString();
    }
    @Override
    public void parseXml(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        try {
            // All three parameters are cleared first, so each parse replaces an earlier parameter
            // rather than adding a second one.
            element = null;
            textValue = null;
            numericValue = null;
            // The condition element itself must carry no attributes; its single child element
            // chooses the parameter.
            int attribCount = parser.getAttributeCount();
            if (attribCount != 0) {
                String errMessage = name
                        + StringResolver.valueOf("",4);
                throw new IllegalArgumentException(errMessage);
            }
            // The first non-text event must be the child's start tag, otherwise parsing stops with
            // IllegalArgumentException naming the condition.
            int type = XmlUtil.nextNonText(parser);
            if (type != XmlPullParser.START_TAG) {
                String errMessage = name
                        + StringResolver.valueOf("",495);
                throw new IllegalArgumentException(errMessage);
            }
            String firstElementName = parser.getName();
            if (firstElementName.equals(StringResolver.valueOf("",6))) {
                // Address.fromXml reads the address child and becomes the element parameter.
                element = Address.fromXml(parser);
            } else if (firstElementName
                    .equals(StringDecoder.lastIndexOf(-105, ""))) {
                // This child must carry exactly one attribute with the expected name. Its value
                // becomes textValue, and its next non-text event must be its own end tag.
                if (parser.getAttributeCount() != 1) {
                    String errMessage = StringResolver.valueOf("",35);
                    throw new IllegalArgumentException(errMessage);
                }
                String anEntry = EMPTY_KEY;
                String aValue = EMPTY_VALUE;
                for (int i = 0; i < 1; i++) {
                    anEntry = parser.getAttributeName(i);
                    aValue = parser.getAttributeValue(i);
                    if (!anEntry.equals(StringResolver.valueOf("",-11))) {
                        String errMessage = StringDecoder.lastIndexOf(151, "")
                                + anEntry;
                        throw new IllegalArgumentException(errMessage);
                    }
                }
                if (textValue != null) {
                    throw new IllegalArgumentException(
                            StringResolver.valueOf("",-37));
                }
                textValue = aValue;
                type = XmlUtil.nextNonText(parser);
                if (type != XmlPullParser.END_TAG) {
                    throw new IllegalArgumentException(
                            StringResolver.valueOf("",6));
                }
            } else if (firstElementName.equals(StringResolver.valueOf("",141))) {
                // Same shape as the text child. The attribute value is stored without parsing, so
                // its digits are checked only when getNumber or the contacts query uses them.
                int attribCount2 = parser.getAttributeCount();
                if (attribCount2 != 1) {
                    throw new IllegalArgumentException(
                            StringDecoder.lastIndexOf(215, ""));
                }
                String anEntry2 = EMPTY_KEY;
                String aValue2 = EMPTY_VALUE;
                for (int i2 = 0; i2 < 1; i2++) {
                    anEntry2 = parser.getAttributeName(i2);
                    aValue2 = parser.getAttributeValue(i2);
                    if (!anEntry2.equals(StringResolver.valueOf("",615))) {
                        String errMessage = StringDecoder.lastIndexOf(163, "")
                                + anEntry2;
                        throw new IllegalArgumentException(errMessage);
                    }
                }
                if (numericValue != null) {
                    throw new IllegalArgumentException(
                            StringResolver.valueOf("",255));
                }
                numericValue = aValue2;
                type = XmlUtil.nextNonText(parser);
                if (type != XmlPullParser.END_TAG) {
                    String errMessage = StringDecoder.lastIndexOf(3, "");
                    throw new IllegalArgumentException(errMessage);
                }
            } else {
                // Any other child name is rejected, with the condition name and the child name in
                // the message.
                String errMessage = name
                        + StringResolver.valueOf("",63)
                        + firstElementName;
                throw new IllegalArgumentException(errMessage);
            }
            // After the child, the next non-text event must close the condition element itself.
            type = XmlUtil.nextNonText(parser);
            if (type != XmlPullParser.END_TAG) {
                String errMessage = name
                        + StringResolver.valueOf("",230);
                throw new IllegalArgumentException(errMessage);
            }
        } catch (AddressConditionException x) {
        }
    }
    @Override
    public boolean equals(Object ob) {
        // Outside debug builds equality is identity. In debug builds the other object is cast to
        // AbstractAddressCondition and compared on element, textValue and numericValue; name and
        // the concrete subclass are not compared.
        if (RuleSet.DEBUG_BUILD == false) {
            return this == ob;
        }
        try {
            if (ob == null) {
                return false;
            }
            AbstractAddressCondition crit = (AbstractAddressCondition) ob;
            if (this == crit) {
                return true;
            }
            if ((sameElementAndText(element, crit.element)) && 
                (textValue != null ? 
                        textValue.equals(crit.textValue) : 
                        crit.textValue == null) && 
                (numericValue != null ? 
                        numericValue.equals(crit.numericValue)
                        : crit.numericValue == null)) {
                return true;
            }
        } catch (AddressConditionException x) {
        }
        return false;
    }
    /**
     * Two null addresses are equal, and a single null is unequal. Otherwise both the formatted
     * forms and the params must be equal, with each pair treating two nulls as equal. Outside
     * debug builds this returns false, but equals returns earlier in that case.
     */
    private static boolean sameElementAndText(Address addr1, Address addr2) {
        if (RuleSet.DEBUG_BUILD == false) {
            return false;
        }
        try {
            if (addr1 == null) {
                if (addr2 == null) {
                    return true;
                }
                return false;
            }
            if (addr2 == null) {
                return false;
            }
            String text1 = addr1.format();
            String text2 = addr2.format();
            // if text Strings are both null, they are equal
            if (text1 != null ? text1.equals(text2)
                    : text2 == null) {
                text1 = addr1.getParam();
                text2 = addr2.getParam();
                if ((text1 != null ? text1.equals(text2)
                        : text2 == null)) {
                    return true;
                }
            }
        } catch (AddressConditionException x) {
        }
        return false;
    }
}
