package jp.co.ixvano.carriermail;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The SAX reader for mail HTML: TagSoup's parser, which reads HTML that is not well formed. The callers hand it their
 * schema (an XmlParserFactory) under a property name of their own; a name that TagSoup doesn't know is left alone,
 * since TagSoup reads with the HTML schema by default.
 */
public class SafeXmlReader extends Parser {
    @Override
    public void setProperty(String name, Object value) throws SAXNotRecognizedException, SAXNotSupportedException {
        try {
            super.setProperty(name, value);
        } catch (SAXNotRecognizedException e) {
            AppLog.warn(SafeXmlReader.class, "property left at its default: " + name);
        }
    }
}
