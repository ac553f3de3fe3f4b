package jp.co.ixvano.carriermail;

public class BodyExtractor {
    /**
     * The text of a mail's text body (MailSyncer keeps it as the mail's body text): a plain text body as it is, an
     * HTML body (html: the callers' fallback, XmlTreeSearcher's first body part) without its markup; null without a
     * part. Read in the part's charset (UTF-8 when it names none).
     */
    public static String getBodyTextDefault(jp.co.ixvano.carriermail.MailPart part, boolean html) throws MailException10 {
        if (part == null) return null;
        String text;
        try {
            text = HeaderNormalizer.readText(Integer.MAX_VALUE, part,
                    part instanceof ContentWriter ? ((ContentWriter) part).getCharset() : null);
        } catch (SafeCallException e) {
            throw new MailException10(String.valueOf(e.getCause()));
        }
        return text == null || !html ? text : android.text.Html.fromHtml(text, android.text.Html.FROM_HTML_MODE_LEGACY).toString();
    }
    public static String extract(jp.co.ixvano.carriermail.MailPart[] a0, String a1) { return null; }
}
