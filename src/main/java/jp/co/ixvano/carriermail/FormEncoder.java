package jp.co.ixvano.carriermail;

import java.nio.charset.Charset;

public class FormEncoder {
    private static final UrlEncoder ENCODER = new UrlEncoder() {
        @Override
        public boolean isSafe(char c) {
            return " ".indexOf(c) != -1;
        }
    };

    private FormEncoder() {
    }
    public static String encode(String s) {
        String encoded = null;
        try {
            encoded = ENCODER.encode(s, Charset.forName(StringDecoder.lastIndexOf(-51, "")));
        } catch (CharsetException e) {
        }
        return encoded;
    }

    public static String encodeWithCharset(String s, String charset) {
        String encoded = null;
        try {
            encoded = ENCODER.encode(s, Charset.forName(charset));
        } catch (CharsetException e) {
        }
        return encoded;
    }
}
