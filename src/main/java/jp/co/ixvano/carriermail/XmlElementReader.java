/*
 * Contract for objects that load their state from an XmlPullParser and expose a text value, on top
 * of StringMatcher.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract interface XmlElementReader
  extends StringMatcher
{
  public abstract void parseXml(XmlPullParser parser)
    throws XmlPullParserException, IOException;
  
  public abstract String getText();
}
