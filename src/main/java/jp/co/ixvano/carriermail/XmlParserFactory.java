package jp.co.ixvano.carriermail;

import org.ccil.cowan.tagsoup.HTMLSchema;

/** The HTML schema that SafeXmlReader reads mail HTML with (TagSoup's; one shared instance per caller). */
public class XmlParserFactory extends HTMLSchema {
}
