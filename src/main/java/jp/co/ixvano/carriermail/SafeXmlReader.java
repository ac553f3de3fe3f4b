package jp.co.ixvano.carriermail;

import org.ccil.cowan.tagsoup.Parser;

/**
 * The SAX reader for mail HTML: TagSoup's parser, which reads HTML that is not well formed. The callers hand it their
 * schema (an XmlParserFactory) under a property name that is a hidden string; TagSoup refuses a name it doesn't know,
 * and the callers stop there.
 */
public class SafeXmlReader extends Parser {
}
