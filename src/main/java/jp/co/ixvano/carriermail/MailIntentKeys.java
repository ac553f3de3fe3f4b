/*
 * Holds string keys and small int options for passing mail data through Android intents. These
 * include custom keys for message type, text flag and sender, and the standard
 * android.intent.extra names for subject, recipients, text and attached streams.
 */
package jp.co.ixvano.carriermail;

public final class MailIntentKeys
{
    public static final String messageTypeKey = "m_type";
    public static final String textFlagKey = "m_text_flag";
    public static final String emptyText1 = "";
    public static final String emptyText2 = "";
    public static final String emptyText3 = "";
    public static final int optionOne = 1;
    public static final int optionTwo = 2;
    public static final int optionThree = 3;
    public static final String senderKey = "from";
    public static final String extraSubject = "android.intent.extra.SUBJECT";
    public static final String extraEmail = "android.intent.extra.EMAIL";
    public static final String extraCc = "android.intent.extra.CC";
    public static final String extraBcc = "android.intent.extra.BCC";
    public static final String extraText = "android.intent.extra.TEXT";
    public static final String extraStream = "android.intent.extra.STREAM";
}
