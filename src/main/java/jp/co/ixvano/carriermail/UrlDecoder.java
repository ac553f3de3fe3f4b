package jp.co.ixvano.carriermail;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.UnsupportedCharsetException;

public class UrlDecoder {
    private static final String DEFAULT_CHARSET = "UTF-8";
    private UrlDecoder() {
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, StringResolver.valueOf("", 6));
        } catch (UnsupportedEncodingException e) {
            UnsupportedCharsetException uce = new UnsupportedCharsetException(StringDecoder.lastIndexOf(5, ""));
            uce.initCause(e);
            throw uce;
        }
    }

    public static String decodeWithCharset(String s,
                                           String charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (UnsupportedEncodingException e) {
            UnsupportedCharsetException uce = new UnsupportedCharsetException(charset);
            uce.initCause(e);
            throw uce;
        }
    }
}
