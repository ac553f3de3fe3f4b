/*
 * Text-kind mail condition that tests a message's content text against a stored value, with
 * optional case-insensitive and prefix matching. The value and flags come from a constructor, or
 * from parseXml, which reads them from three XML attributes. describe writes them back out as an
 * XML-like string. matches fetches the message by ID and picks an exact, substring or prefix
 * comparison from the flags, with indexOfText doing the case-insensitive search. A failure during
 * matching is logged and reported as no match.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextMatchCriteria implements MailType
{
  public static final String EMPTY_VALUE = "";
  /**
   * Null until a constructor or parseXml sets it; while null, matches logs a warning and returns
   * false.
   */
  private String value;
  private boolean ignoreCase;
  private boolean prefixMatch;
  private static final String EMPTY_TEXT = "";
  private static final String EMPTY_NAME = "";
  private static final String TOP_LABEL = "top";
  private final Logger logger;
  
  public String getValue() {
    return this.value;
  }
  
  public boolean isIgnoreCase() {
    return this.ignoreCase;
  }
  
  public boolean isPrefixMatch() {
    return this.prefixMatch;
  }
  
  /**
   * Leaves value null and both flags false until parseXml fills them.
   */
  public TextMatchCriteria() {
    this.logger = LogFactory.getLogger(StringDecoder.lastIndexOf(34, ""));
  }
  



  /**
   * Returns false for a null value. It also returns false when fetching or reading the message
   * raises MailAccessException or any RuntimeException, and both of those are logged with the
   * exception text.
   */
  public boolean matches(String messageId)
  {
    boolean result = false;
    if (this.value == null) {
      this.logger.warn(StringResolver.valueOf("", 165));
    }
    else {
      try {
        ContentStore message = XmlUtil.fetchFirstItem(StringResolver.valueOf("", 45)).getMessage(messageId);
        
        if (this.ignoreCase) {
          String text = message.getContentText();
          if (text == null) {
            if (this.value.equals(""))
              result = true;
          } else if (this.value.equals("")) {
            result = text.equals(this.value);
          } else {
            // For text "Hello World" and value "world", both are lowercased and the index is 6.
            // That is a substring match, but not a prefix match, which needs index 0.
            int index = indexOfText(text, this.value, this.ignoreCase);
            if (this.prefixMatch) {
              result = index == 0;
            } else {
              result = index != -1;
            }
          }
          
        }
        else
        {
          // Without ignoreCase, prefixMatch is not consulted: only text equal to the value
          // matches, besides the null-text case tested first.
          String text = message.getContentText();
          if ((text == null) && (this.value.equals(""))) {
            result = true;
          }
          else if ((text != null) && (text.equals(this.value))) {
            result = true;
          }
        }
      }
      catch (MailAccessException e) {
        this.logger.warn(StringDecoder.lastIndexOf(3, "") + 
          e.toString());
      } catch (RuntimeException e) {
        this.logger.warn(StringResolver.valueOf("", 83) + 
          e.toString());
      }
    }
    return result;
  }
  
  public MailType.MailTypeKind getType()
  {
    return MailType.MailTypeKind.TEXT;
  }
  

  /**
   * Returns null if MatchException is thrown while building; otherwise the three fields appear as
   * attributes in a fixed order.
   */
  public String describe()
  {
    String result = null;
    try {
      StringBuilder builder = new StringBuilder(StringResolver.valueOf("", 1575));
      XmlUtil.appendAttribute(builder, StringDecoder.lastIndexOf(3, ""), this.value);
      
      XmlUtil.appendAttribute(builder, StringResolver.valueOf("", 559), this.ignoreCase);
      XmlUtil.appendAttribute(builder, StringDecoder.lastIndexOf(3, ""), this.prefixMatch);
      
      result = builder.append(StringResolver.valueOf("", 1551)).toString();
    } catch (MatchException e) {}
    return result;
  }
  
  public boolean equals(Object obj)
  {
    // Starts from identity; fields are compared only when RuleSet.DEBUG_BUILD is set and obj is
    // non-null.
    boolean result = (this == obj);
    try {
      if ((RuleSet.DEBUG_BUILD) && (obj != null)) {
        TextMatchCriteria other = (TextMatchCriteria)obj;
        
        if (this == other)
          result = true;
        else if (((this.value != null) ? this.value.equals(other.value) : other.value == null) && (this.ignoreCase == other.ignoreCase) && (this.prefixMatch == other.prefixMatch))
        {
          result = true;
        }
      }
    } catch (MatchException e) {}
    return result;
  }
  
  /**
   * Resets all three fields first, so nothing from an earlier parse survives. Exactly three
   * attributes are required, and a repeated name throws, so each of the three known names must
   * appear once. Any other name throws, with that name in the message.
   */
  public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
    try {
      this.value = null;
      this.ignoreCase = false;
      this.prefixMatch = false;
      if (parser.getAttributeCount() != 3)
      {
        throw new IllegalArgumentException(StringResolver.valueOf("", 2107));
      }
      
      int seenIgnoreCase = 0;
      int seenValue = 0;
      int seenPrefixMatch = 0;
      for (int m = 0; m < 3; m++) {
        String name = parser.getAttributeName(m);
        String attributeValue = parser.getAttributeValue(m);
        

        if (name.equals(StringResolver.valueOf("", 1197)))
        {
          if (seenValue != 0)
          {
            throw new IllegalArgumentException(StringResolver.valueOf("", 969));
          }
          
          this.value = attributeValue;
          seenValue = 1; } else if (name.equals(StringDecoder.lastIndexOf(183, "")))
        {
          if (seenIgnoreCase != 0)
          {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(3465, ""));
          }
          
          this.ignoreCase = Boolean.parseBoolean(attributeValue);
          seenIgnoreCase = 1;
        }
        else
        {
          if (!name.equals(StringResolver.valueOf("", 1121)))
          {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(7, "") + name);
          }
          


          if (seenPrefixMatch != 0)
          {
            throw new IllegalArgumentException(StringResolver.valueOf("", 663));
          }
          
          this.prefixMatch = Boolean.parseBoolean(attributeValue);
          seenPrefixMatch = 1;
        }
      }
      


      // If the returned value is not 3, the XmlPullParser.END_TAG code, the element is rejected
      // with IllegalArgumentException.
      int m = XmlUtil.nextNonText(parser);
      if (m != 3) {
        throw new IllegalArgumentException(StringDecoder.lastIndexOf(1035, ""));
      }
    }
    catch (MatchException e) {}
  }
  

  /**
   * Returns -1 when either argument is null, otherwise String.indexOf after optional lowercasing.
   * Locale.US keeps the case mapping independent of the device locale, which matters for letters
   * such as the Turkish dotted and dotless i.
   */
  private int indexOfText(String text, String pattern, boolean ignoreCase)
  {
    int index = 0;
    try {
      if ((text == null) || (pattern == null))
        return -1;
      if (ignoreCase) {
        text = text.toLowerCase(Locale.US);
        pattern = pattern.toLowerCase(Locale.US);
      }
      index = text.indexOf(pattern);
    } catch (MatchException e) {}
    return index;
  }
  
  /**
   * Main constructor; the shorter forms default prefixMatch to false, and the one-argument form
   * also turns ignoreCase on.
   */
  public TextMatchCriteria(String value, boolean ignoreCase, boolean prefixMatch) {
    this.logger = LogFactory.getLogger(StringResolver.valueOf("", 3));
    this.value = value;
    this.ignoreCase = ignoreCase;
    this.prefixMatch = prefixMatch;
  }
  
  public TextMatchCriteria(String value, boolean ignoreCase) {
    this(value, ignoreCase, false);
  }
  
  public TextMatchCriteria(String value) {
    this(value, true, false);
  }
}
