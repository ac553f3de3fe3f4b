package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextMatchCriteria implements MailType
{
  public static final String EMPTY_VALUE = "";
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
  
  public TextMatchCriteria() {
    this.logger = LogFactory.getLogger(StringDecoder.lastIndexOf(34, ""));
  }
  



  public boolean matches(String paramAnonymousString)
  {
    boolean bool = false;
    if (this.value == null) {
      this.logger.warn(StringResolver.valueOf("", 165));
    }
    else {
      try {
        ContentStore localPartData = XmlUtil.fetchFirstItem(StringResolver.valueOf("", 45)).getMessage(paramAnonymousString);
        
        if (this.ignoreCase) {
          String str = localPartData.getContentText();
          if (str == null) {
            if (this.value.equals(""))
              bool = true;
          } else if (this.value.equals("")) {
            bool = str.equals(this.value);
          } else {
            int i = indexOfText(str, this.value, false);
            if (this.prefixMatch) {
              bool = i == 0;
            } else {
              bool = i != -1;
            }
          }
          
        }
        else
        {
          String str = localPartData.getContentText();
          if ((str == null) && (this.value.equals(""))) {
            bool = true;
          }
          else if ((str != null) && (str.equals(this.value))) {
            bool = true;
          }
        }
      }
      catch (MailAccessException localMailAccessException) {
        this.logger.warn(StringDecoder.lastIndexOf(3, "") + 
          localMailAccessException.toString());
      } catch (RuntimeException localRuntimeException) {
        this.logger.warn(StringResolver.valueOf("", 83) + 
          localRuntimeException.toString());
      }
    }
    return bool;
  }
  
  public MailType.MailTypeKind getType()
  {
    return MailType.MailTypeKind.TEXT;
  }
  

  public String describe()
  {
    String str = null;
    try {
      StringBuilder localStringBuilder = new StringBuilder(StringResolver.valueOf("", 1575));
      XmlUtil.appendAttribute(localStringBuilder, StringDecoder.lastIndexOf(3, ""), this.value);
      
      XmlUtil.appendAttribute(localStringBuilder, StringResolver.valueOf("", 559), this.ignoreCase);
      XmlUtil.appendAttribute(localStringBuilder, StringDecoder.lastIndexOf(3, ""), this.prefixMatch);
      
      str = localStringBuilder.append(StringResolver.valueOf("", 1551)).toString();
    } catch (MatchException localMatchException) {}
    return str;
  }
  
  public boolean equals(Object paramObject)
  {
    boolean bool = false;
    try {
      if ((RuleSet.DEBUG_BUILD) && (paramObject != null)) {
        TextMatchCriteria localCriteria = (TextMatchCriteria)paramObject;
        
        if (this == localCriteria)
          bool = true;
        else if (((this.value != null) ? this.value.equals(localCriteria.value) : localCriteria.value == null) && (this.ignoreCase == localCriteria.ignoreCase) && (this.prefixMatch == localCriteria.prefixMatch))
        {
          bool = true;
        }
      }
    } catch (MatchException localMatchException) {}
    return bool;
  }
  
  public void parseXml(XmlPullParser paramAnonymousXmlPullParser) throws XmlPullParserException, IOException {
    try {
      this.value = null;
      this.ignoreCase = false;
      this.prefixMatch = false;
      if (paramAnonymousXmlPullParser.getAttributeCount() != 3)
      {
        throw new IllegalArgumentException(StringResolver.valueOf("", 2107));
      }
      
      int i = 0;
      int j = 0;
      int k = 0;
      for (int m = 0; m < 3; m++) {
        String str1 = paramAnonymousXmlPullParser.getAttributeName(m);
        String str2 = paramAnonymousXmlPullParser.getAttributeValue(m);
        

        if (str1.equals(StringResolver.valueOf("", 1197)))
        {
          if (j != 0)
          {
            throw new IllegalArgumentException(StringResolver.valueOf("", 969));
          }
          
          this.value = str2;
          j = 1; } else if (str1.equals(StringDecoder.lastIndexOf(183, "")))
        {
          if (i != 0)
          {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(3465, ""));
          }
          
          this.ignoreCase = Boolean.parseBoolean(str2);
          i = 1;
        }
        else
        {
          if (!str1.equals(StringResolver.valueOf("", 1121)))
          {
            throw new IllegalArgumentException(StringDecoder.lastIndexOf(7, "") + str1);
          }
          


          if (k != 0)
          {
            throw new IllegalArgumentException(StringResolver.valueOf("", 663));
          }
          
          this.prefixMatch = Boolean.parseBoolean(str2);
          k = 1;
        }
      }
      


      int m = XmlUtil.nextNonText(paramAnonymousXmlPullParser);
      if (m != 3) {
        throw new IllegalArgumentException(StringDecoder.lastIndexOf(1035, ""));
      }
    }
    catch (MatchException localMatchException) {}
  }
  

  private int indexOfText(String paramAnonymousString1, String paramAnonymousString2, boolean paramAnonymousBoolean)
  {
    int i = 0;
    try {
      if ((paramAnonymousString1 == null) || (paramAnonymousString2 == null))
        return -1;
      if (paramAnonymousBoolean) {
        paramAnonymousString1 = paramAnonymousString1.toLowerCase(Locale.US);
        paramAnonymousString2 = paramAnonymousString2.toLowerCase(Locale.US);
      }
      i = paramAnonymousString1.indexOf(paramAnonymousString2);
    } catch (MatchException localMatchException) {}
    return i;
  }
  
  public TextMatchCriteria(String paramAnonymousString, boolean paramAnonymousBoolean1, boolean paramAnonymousBoolean2) {
    this.logger = LogFactory.getLogger(StringResolver.valueOf("", 3));
    this.value = paramAnonymousString;
    this.ignoreCase = paramAnonymousBoolean1;
    this.prefixMatch = paramAnonymousBoolean2;
  }
  
  public TextMatchCriteria(String paramAnonymousString, boolean paramAnonymousBoolean) {
    this(paramAnonymousString, paramAnonymousBoolean, false);
  }
  
  public TextMatchCriteria(String paramAnonymousString) {
    this(paramAnonymousString, true, false);
  }
}
