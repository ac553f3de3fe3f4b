package jp.co.ixvano.carriermail;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/*
 * SAX2 XML parser.
 * Parse failures are surfaced to the caller as defined result codes.
 */
public class XmlParser {
    private static final String EMPTY_PLACEHOLDER = "";
    // Process result.
    // Success.
    public static final int RESULT_OK = 0;
    // IO error.
    public static final int RESULT_IO_ERROR = -1;

    // Parse error.
    public static final int RESULT_PARSE_ERROR = -2;

    // Encoding conversion error.
    public static final int RESULT_ENCODING_ERROR = -3;

    // Unknown error.
    public static final int RESULT_UNKNOWN_ERROR = -4;

    // Invalid input.
    public static final int RESULT_INVALID_INPUT = -10;

    // Debug switch.
    private static final boolean DEBUG_ENABLED = false;

    // XML parser holder for lazy initialization.
    private static class ReaderHolder {

        // HTMLSchema instance.
        private static final HTMLSchema schema;

        static {
            HTMLSchema created = null;
            try {
                created = new HTMLSchema();
            } catch (XmlParseException ex) {
            }
            schema = created;
        }

        /**
         * Returns the HTMLSchema instance.
         * @return HTMLSchema instance
         */
        public static HTMLSchema getSchema() {
            return schema;
        }
    }

    /**
     * Reads an XML asset and runs SAX processing with the handler.
     * @param context Android Context providing the assets manager
     * @param xmlName Asset file name
     * @param handler SAX handler
     * @return RESULT_* code
     */
    public static int parseAsset(Context context, String xmlName,
            DefaultHandler handler) {
        if (xmlName == null || xmlName.length() <= 0) {
            return RESULT_INVALID_INPUT;
        }

        int result = RESULT_OK;
        InputStream is = null;
        try {
            is = context.getAssets().open(xmlName);
            result = parseStream(context, is, handler);
            is.close();
        } catch (IOException ex) {
            AppLog.error(StringResolver.valueOf(EMPTY_PLACEHOLDER,
                    2419),
                    new StringBuilder(StringDecoder.lastIndexOf(
                            107, "")).append(ex.getMessage()).toString());
            if (is != null) {
                try {
                    is.close();
                } catch (IOException closeEx) {
                    // Same failure code as the earlier error, so no need
                    // to report it.
                }
            }
            result = RESULT_IO_ERROR;
        }

        return result;
    }

    /**
     * Parses an XML string and runs SAX processing with the handler.
     * @param context provides access to external resources
     * @param xmlString string to parse
     * @param encoding character encoding
     * @param handler SAX handler
     * @return RESULT_* code
     */
    public static int parseString(Context context, String xmlString,
            String encoding, DefaultHandler handler) {

        if (xmlString == null || xmlString.length() <= 0) {
            return RESULT_INVALID_INPUT;
        }

        if (encoding == null || encoding.length() <= 0) {
            encoding = StringResolver.valueOf(EMPTY_PLACEHOLDER, 3);
        }

        try {
            byte[] buf = xmlString.getBytes(encoding);
            return parseBytes(context, buf, handler);
        } catch (UnsupportedEncodingException ex) {
            AppLog.error(StringResolver.valueOf(EMPTY_PLACEHOLDER,
                    42),
                    new StringBuilder(StringResolver.valueOf(
                            EMPTY_PLACEHOLDER, -33)).append(ex.getMessage())
                            .toString());
            return RESULT_ENCODING_ERROR;
        }
    }

    /**
     * Parses a byte string and runs SAX processing with the handler.
     * @param context provides access to external resources
     * @param xmlBuffer byte string to parse
     * @param handler SAX handler
     * @return RESULT_* code
     */
    public static int parseBytes(Context context, byte[] xmlBuffer,
            DefaultHandler handler) {

        if (xmlBuffer == null || xmlBuffer.length <= 0) {
            return RESULT_INVALID_INPUT;
        }

        try {
            InputStream decodeStream = new ByteArrayInputStream(xmlBuffer);
            return parseStream(context, decodeStream, handler);
        } catch (Exception ex) {
            AppLog.error(StringDecoder.lastIndexOf(69,
                    ""),
                    new StringBuilder(StringDecoder.lastIndexOf(
                            107, "")).append(ex.getMessage()).toString());
            return RESULT_UNKNOWN_ERROR;
        }
    }

    /**
     * Parses an XML stream and runs SAX processing with the handler.
     * @param context provides access to external resources
     * @param is stream to parse
     * @param handler SAX handler
     * @return RESULT_* code
     */
    public static int parseStream(Context context, InputStream is,
            DefaultHandler handler) {

        if (context == null || is == null || handler == null) {
            return RESULT_INVALID_INPUT;
        }

        try {
            XMLReader reader = new Parser();
            final String propertyKey =
                StringResolver.valueOf(EMPTY_PLACEHOLDER,
                    295);
            reader.setProperty(propertyKey, ReaderHolder.getSchema());
            reader.setContentHandler(handler);
            reader.parse(new InputSource(is));
            return RESULT_OK;
        } catch (IOException e) {
            AppLog.error(StringDecoder.lastIndexOf(1073,
                    ""),
                    new StringBuilder(StringResolver.valueOf(
                            EMPTY_PLACEHOLDER, -103)).append(e.getMessage())
                            .toString());
            return RESULT_IO_ERROR;
        } catch (SAXException e) {
            AppLog.error(StringResolver.valueOf(EMPTY_PLACEHOLDER,
                    385),
                    new StringBuilder(StringDecoder.lastIndexOf(
                            131, "")).append(e.getMessage()).toString());
            return RESULT_PARSE_ERROR;
        } catch (Exception e) {
            AppLog.error(StringDecoder.lastIndexOf(135,
                    ""),
                    new StringBuilder(StringDecoder.lastIndexOf(
                            1683, "")).append(e.getMessage()).toString());
            e.printStackTrace();
            return RESULT_UNKNOWN_ERROR;
        }
    }

}
