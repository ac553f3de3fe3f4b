package jp.co.ixvano.carriermail;

/**
 * Turns a mail's body text into the one line that the folder menu shows under the draft's subject.
 */
public final class MailBodyConverter {

    private MailBodyConverter() {
    }

    /** The text with each line break (CR LF, CR or LF) made a space; null stays null. */
    public static String convert(String text) {
        return text == null ? null : text.replaceAll("\r\n|\r|\n", " ");
    }
}
