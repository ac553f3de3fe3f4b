package jp.co.ixvano.carriermail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/** Reads and writes the servers' sync times: digits yyyyMMddHHmmss, in UTC. */
public final class TimeParser {

    private static final String PATTERN = "yyyyMMddHHmmss";

    private TimeParser() {
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    /** The time in milliseconds; a NumberFormatException for text that is not such a time. */
    public static long parse(String text) {
        if (text == null || text.length() != PATTERN.length()) {
            throw new NumberFormatException(String.valueOf(text));
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) throw new NumberFormatException(text);
        }
        try {
            return format().parse(text).getTime();
        } catch (ParseException e) {
            throw new NumberFormatException(text);
        }
    }

    public static String format(long millis) {
        return format().format(new java.util.Date(millis));
    }
}
