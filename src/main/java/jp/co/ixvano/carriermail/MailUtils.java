/*
 * Static helpers for unfolding header values, reaching the application context and installed
 * package signatures, checking strings and IDs, choosing a display mode from SIM slot data, and
 * checking an address against a MailStore3. Several methods catch one specific exception and fall
 * back to a fixed result instead of throwing. isNotBlank, isValidId and getDisplayMode log entry
 * and exit through the shared DcmPrettyLog.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Generic helper utilities
 */
public class MailUtils {

    public static final String EMPTY_VALUE = ""; //$NON-NLS-1$

    /** 無効なID値 */
    public static final int INVALID_ID = -1;

        public static final int DEFAULT_LIMIT = 100;

        private static final int MAX_SUBJECT_LENGTH = 250;

        private static final int MAX_BODY_LENGTH = 1000;

    private static final int CHECK_INTERVAL_SECONDS = 60;

    /**
     * 画面表示モード1
     */
    public static final int MODE_DEFAULT = 1;

    /**
     * 画面表示モード2
     */
    public static final int MODE_ALTERNATE = 2;

    /**
     * 画面表示モード3
     */
    public static final int MODE_THIRD = 3;

    /** ログ出力 */
    private static final DcmPrettyLog log = (DcmPrettyLog) LogFactory
            .getLogger(StringDecoder.lastIndexOf(20, "")); //$NON-NLS-1$

    /** Unfolds a header value: a line break followed by a space or tab joins the two lines (RFC 5322 folding). */
    public static String normalize(String value) {
        // Removes a CR LF or bare LF only when a space or tab follows, keeping that whitespace.
        // Example: "a\r\n b" becomes "a b", while "a\r\nb" is left as is.
        return value == null ? null : value.replaceAll("\r?\n(?=[ \t])", "");
    }

    /** The application's context. */
    public static android.content.Context getAppContext() {
        return AppContext.getContext();
    }

    /** The signatures of an installed package; null when it is not installed. */
    public static android.content.pm.Signature[] getPackageSignatures(String packageName) {
        try {
            // Only NameNotFoundException is caught here; any other failure from the package
            // manager propagates.
            return getAppContext().getPackageManager()
                    .getPackageInfo(packageName, android.content.pm.PackageManager.GET_SIGNATURES).signatures;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 文字列が null・空・所定の文字列のいずれでもないか判定する。
     * @param value 判定対象の文字列
     * @return 文字列が null・空・所定の文字列のいずれでもない場合にtrue
     */
    public static boolean isNotBlank(String value) {
        log.printMethodEnter(StringResolver.valueOf("", 192)); //$NON-NLS-1$
        // Null, empty, and equality with one resolved string each count as blank and give false.
        boolean result = value != null && !value.isEmpty()
                && !value.equals(StringResolver.valueOf("", 3)); //$NON-NLS-1$
        log.printMethodExit(StringResolver.valueOf("", -57) + result); //$NON-NLS-1$
        return result;
    }

    /**
     * IDが有効な値であるかを判定する。
     *
     * @param id 判定対象のID
     * @return 有効な値の場合はtrue
     */
    public static boolean isValidId(int id) {
        boolean result;
        try {
            log.printMethodEnter(StringResolver.valueOf("", 5)); //$NON-NLS-1$
            // Only -1 is invalid, so 0 and other negative values count as valid.
            result = id != INVALID_ID;
            log.printMethodExit(StringDecoder.lastIndexOf(136, "") + result); //$NON-NLS-1$
        } catch (MailException34 e) {
            result = false;
        }
        return result;
    }

    /**
     * 画面表示モードを取得する。
     * @return MODE_DEFAULT、MODE_ALTERNATE、MODE_THIRD のいずれか。該当しない場合は0
     */
    public static int getDisplayMode() {
        int result;
        try {
            result = MODE_DEFAULT;
            log.printMethodEnter(StringResolver.valueOf("", 817)); //$NON-NLS-1$
            DeviceInfo2 deviceInfo = new DeviceInfo2();

            ConnectivityChecker instance = ConnectivityChecker.getInstance();
            if (instance.isCarrierAvailable()) {
                // With a carrier available, primary slot values 1, 2 and 3 map to modes 1, 2 and
                // 3; any other value gives 0.
                switch (deviceInfo.getPrimarySimSlot()) {
                case 1:
                    result = MODE_DEFAULT;
                    break;
                case 2:
                    result = MODE_ALTERNATE;
                    break;
                case 3:
                    result = MODE_THIRD;
                    break;
                default:
                    result = 0;
                    break;
                }
            } else {
                // Without a carrier, the secondary slot is used with 2 and 3 swapped: slot 2 gives
                // MODE_THIRD and slot 3 gives MODE_ALTERNATE.
                switch (deviceInfo.getSecondarySimSlot()) {
                case 1:
                    result = MODE_DEFAULT;
                    break;
                case 2:
                    result = MODE_THIRD;
                    break;
                case 3:
                    result = MODE_ALTERNATE;
                    break;
                default:
                    result = 0;
                    break;
                }
            }

            log.printMethodExit(StringResolver.valueOf("", 4)); //$NON-NLS-1$
        } catch (MailException34 e) {
            // A MailException34 anywhere in the lookup makes the mode 0.
            result = 0;
        }
        return result;
    }

    /**
     * 指定されたアドレスが受け付け可能か判定する。
     *
     * @param store メールストア
     * @param address 連絡先アドレス
     * @return 指定されたアドレスが受け付け可能な場合にtrue
     */
    public static boolean isAddressAccepted(MailStore3 store, String address) {
        // Starts true, and a ConnectionException5 from normalizeAddress or getFolderId leaves it
        // true, so the address is then accepted.
        boolean result = true;
        try {
            // アドレスの正規化
            String normalizedAddress = store.normalizeAddress(address);

            try {
                Account2.FolderId cat = store
                        .getFolderId(normalizedAddress);

                // An address with no folder (UNKNOWN) is accepted; one already mapped to any
                // folder is rejected.
                if (cat == Account2.FolderId.UNKNOWN) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (FolderException2 e1) {
                log.warn(StringDecoder.lastIndexOf(3, ""), e1); //$NON-NLS-1$
                // A FolderException2 is logged with its cause and treated as not acceptable.
                result = false;
            }

        } catch (ConnectionException5 e) {
        }

        return result;
    }

}
