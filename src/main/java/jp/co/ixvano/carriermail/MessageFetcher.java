package jp.co.ixvano.carriermail;

public class MessageFetcher {
    public static jp.co.ixvano.carriermail.ContentStore fetchContent(android.content.Context a0, jp.co.ixvano.carriermail.Account2 a1) { return null; }
    public static java.io.File[] collectFiles(android.content.Context a0, jp.co.ixvano.carriermail.ContentStore a1, java.io.File a2) { return null; }
    public static int fetchMessage(jp.co.ixvano.carriermail.MailStore a0, Object a1, jp.co.ixvano.carriermail.ContentStore a2, boolean a3) { return 0; }
    public static boolean hasContent(jp.co.ixvano.carriermail.ContentStore a0) { return false; }
    public static boolean fetch(android.content.Context a0, jp.co.ixvano.carriermail.ContentStore a1, boolean a2, boolean a3, String[] a4, boolean a5, long a6) { return false; }
    public static boolean isFetchable(jp.co.ixvano.carriermail.ContentStore a0) { return false; }
    public static int countUnshown(android.content.Context a0, jp.co.ixvano.carriermail.ContentStore a1, boolean a2) { return 0; }
    public static boolean fetch(android.content.Context a0, Object a1, boolean a2, boolean a3, String[] a4, boolean a5, long a6) { return false; }
}
