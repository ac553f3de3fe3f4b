package jp.co.ixvano.carriermail;

public class TextUtil {
    public static String encodeWord(String a0, String a1, boolean a2, boolean a3) { return null; }
    public static String decorate(String a0, String a1, boolean a2, boolean a3) { return null; }
    public static String escape(String a0, String a1, boolean a2, boolean a3) { return null; }
    public static Object processParts(Object a0, boolean a1, boolean a2, int a3, jp.co.ixvano.carriermail.MessageListener a4) { return null; }
    public static void release(jp.co.ixvano.carriermail.Attachment2 a0) {}
    /** Splits a multipart mail's raw body into its parts, where BodyParts.split reads the text ones. */
    public static void convert(MailDocument document, Mode mode) throws MailException10, java.io.IOException { document.splitParts(); }
    public static void selectBody(Object a0, Object a1) {}
    public static Object dispose(jp.co.ixvano.carriermail.MailPart a0) { return null; }
    public static String[] findSavedFile(jp.co.ixvano.carriermail.MailPart a0) { return null; }
    public static enum BodyMode {
        ALL, MHT, TEXT;
    }
    public static enum Mode {
        FULL;
    }
}
