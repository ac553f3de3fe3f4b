package jp.co.ixvano.carriermail;

public class AccountUtils {
    public static Object illuminationSupported;
    public static boolean isActive;
    public static Object keepCursor;
    public static boolean keepListPosition;
    public static boolean summaryEnabled;
    public static boolean useSharedRepository;
    public static Object vibrationSupported;
    public static int getTemplateLimit(Object a0) { return 0; }
    public static boolean isSmtpEnabled(android.content.Context a0) { return false; }
    public static String getSmtpHost(android.content.Context a0) { return null; }
    public static int getSmtpPort(android.content.Context a0) { return 0; }
    public static Object getLevel() { return null; }
    public static boolean isAccountEnabled(android.content.Context a0) { return false; }
    public static String getAccountUserName(android.content.Context a0) { return null; }
    public static int getAccountPort(android.content.Context a0) { return 0; }
}
