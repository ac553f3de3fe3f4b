package jp.co.ixvano.carriermail;

/*
 * Exception that may be raised while creating the HTMLSchema.
 */
public class XmlParseException extends RuntimeException {

}
