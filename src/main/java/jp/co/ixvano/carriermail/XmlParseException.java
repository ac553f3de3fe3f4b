package jp.co.ixvano.carriermail;

/*
 * Exception that may be raised while creating the XmlParserFactory.
 */
public class XmlParseException extends RuntimeException {

}
