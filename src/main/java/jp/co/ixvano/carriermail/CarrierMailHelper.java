/*
 * Static helpers that look up the current session's mail store, map an address to a store number
 * and resolve content or accounts from it, plus status checks and error-code tables. getStore is
 * the base of most lookups. getProvider asks store 0 to open its mailbox and map an address to a
 * store number, and getContent and resolveAddressWithDomain then call getStore with that number,
 * falling back to 0 when the mapping fails. The toErrorCode overloads and toResultCode turn task
 * outcome enums into integer codes, and resolveErrorCode and checkAccountErrorCode replace a
 * caller's code when content or an account is missing. Most methods log and return null, false or
 * the unchanged code instead of throwing.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.conn.task.ItineranyMailReceiveTask;
import jp.co.ixvano.carriermail.conn.task.MailBodyDownloadTask;
import jp.co.ixvano.carriermail.conn.task.MailSendTask;
import jp.co.ixvano.carriermail.conn.task.MyAddressGetTask;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class CarrierMailHelper {
    private static final boolean DEBUG = false;
	private static final DcmPrettyLog log = LogFactory.getLogger(a1k.valueOf("", -28));

	/**
	 * 1口座分のStoreを返す。存在しなければnull
	 * @return 1口座分のストア
	 */
	public static MailStore4 getStore(final int flg) {

        // The result stays null on every failure path: no account manager, no current session, no
        // store for flg, or a MailFailureException, which is swallowed without logging.
        MailStore4 store = null;
	    try {
	        AccountManager3 am = AccountManager3.requireInstance();
	        if(am==null) {
	            log.error(ip.lastIndexOf(-26, ""));
	        }
	        else {
	            Account3 account = am.currentSession();
	            if(account==null) {
	                log.error(ip.lastIndexOf(6, ""));
	            }
	            else {
	                // flg selects which store of the session account is returned; getProvider
	                // passes 0, and the address-based callers pass the number that getProvider
	                // returned.
	                store = account.getStore(flg);
	                if(store==null) {
	                    log.error(a1k.valueOf("", 6));
	                }
	            }
	        }
	    } catch (MailFailureException ex) {
	    }
	    return store;
	}
	/**
	 * 変換された宛先文字列に対応するコンテントを返す。
	 * @param msisdn
	 *            変換された宛先文字列
	 * @return 対応するコンテント
	 */
	public static ContentStore getContent(final String msisdn) {
        ContentStore result = null;

        // Null or empty input returns null before any store lookup is made.
        if (msisdn == null || msisdn.isEmpty()) {
            return result;
        }

        // This stays 0 if getProvider throws, so the lookup below falls back to store 0.
        int addressId = 0;
        try {
            addressId = CarrierMailHelper.getProvider(msisdn);
        }
        catch (CarrierMailException ex) {
            // 判定できなければ既定のストアを使う
            log.warn(a1k.valueOf("", 5));
        }

        // getProvider has already fetched store 0 once; this second lookup uses the mapped number.
        MailStore4 store = CarrierMailHelper.getStore(addressId);
        if (store == null) {
            log.error(ip.lastIndexOf(104, ""));
            return result;
        }

        HandlerRegistry registry = store.getRegistry();
        if (registry == null) {
            log.error(ip.lastIndexOf(207, ""));
        }
        else {
            try {
                result = registry.getMailbox(msisdn);
            }
            catch (MailException10 ex) {
                // A failed mailbox lookup is logged as a warning and yields null rather than
                // propagating.
                log.warn(ip.lastIndexOf(101, ""));
                result = null;
            }
        }

        return result;
	}

	/**
	 * addressのアカウントからsourceに対応するContentを返す
	 */
    public static ContentStore resolveAddressWithDomain(final String address, final String source) {
        ContentStore result = null;
        // All four null and empty cases return null at once, without touching any store.
        if (source == null || source.isEmpty() || address == null || address.isEmpty()) {
            return result;
        }
        int addressId = 0;
        try {
            // The store is chosen from source, not from address; address only picks the account
            // inside that store.
            addressId = CarrierMailHelper.getProvider(source);
        }
        catch (CarrierMailException ex) {
            // 判定できなければ既定のストアを使う
            log.warn(a1k.valueOf("", 4));
        }
        MailStore4 store = CarrierMailHelper.getStore(addressId);
        if (store == null) {
            log.error(a1k.valueOf("", -9));
        }
        else {
            // Example: if source maps to store 2, the account for address is looked up in store 2
            // and then asked for the content of source.
            Account2 account = store.getAccount(address);
            if (account == null) {
                log.warn(a1k.valueOf("", 5));
            }
            else {
                try {
                    // A MailException from the account yields null after a warning.
                    result = account.getContentByAddress(source);
                }
                catch (MailException ex) {
                    log.warn(a1k.valueOf("", 6));
                    result = null;
                }
            }
        }
        return result;
    }

	/**
	 * 既定ストアの既定コンテントを返す。取得できなければnull
	 * @return 既定コンテント
	 */
	public static ContentStore getOwnAddress() {
        ContentStore result = null;
        // Store 0 is used directly here, with no address mapping.
        MailStore4 store = CarrierMailHelper.getStore(0);
        if (store == null) {
            log.error(a1k.valueOf("", 4));
        }
        else {
            HandlerRegistry registry = store.getRegistry();
            if (registry == null) {
                log.error(ip.lastIndexOf(119, ""));
            }
            else {
                try {
                    // A MailException10 leaves the result null after the warning.
                    result = registry.getCurrentMailbox();
                }
                catch (MailException10 ex) {
                    log.warn(ip.lastIndexOf(-37, ""));
                }
            }
        }
        return result;
	}

	/**
	 * これはUIスレッド上で動いているか？
	 * @return UIスレッド上で動いていればtrue
	 */
	public static boolean isMainThread() {
        boolean result = false;
        try {
            // True only when the calling thread is the thread of the application's main looper; a
            // MailFailureException during the lookup gives false.
            result = Thread.currentThread().equals(AppContext.getInstance().getMainLooper().getThread());
        } catch(MailFailureException ex) {
        }
        return result;
	}

	/**
	 * 宛先のコンテントが取得できない場合にエラーコードを置き換える
	 */
	public static int resolveErrorCode(int errorCode, String email) {
	    // Example: resolveErrorCode(5, addr) returns 11048 when no content is found for addr,
	    // 11034 when content exists but has no body, and 5 otherwise; a null email returns the
	    // code unchanged.
	    try {
            if (email != null) {
                ContentStore content = CarrierMailHelper.getContent(email);
                if (content == null) {
                    errorCode = 11048;
                }
                else if (content.getBody() == null) {
                    errorCode = 11034;
                }
            }
	    } catch(MailFailureException ex) {
	        // A MailFailureException discards the caller's code and returns 0.
	        errorCode = 0;
	    }
        return errorCode;
	}

	/**
	 * アカウントが存在しない場合にエラーコードを置き換える
	 * @param errorCode エラーコード
	 * @param source アドレス
	 * @param addressId ストアの番号
	 * @return エラーコード
	 */
    public static int checkAccountErrorCode(int errorCode, String source, final int addressId) {
        // A null source or a missing store returns errorCode unchanged; only a store that has no
        // account for source replaces it with 11034.
        if (source != null) {
        	MailStore4 store = CarrierMailHelper.getStore(addressId);
            if (store == null) {
            	log.error(a1k.valueOf("", 13) + store);
            }
            else {
                Account2 account = store.getAccount(source);
                if (account == null) {
                    errorCode = 11034;
                }
            }
        }
        return errorCode;
    }

    /**
     * これはメールの送信先として有効かを判定する
     * @param number アドレス
     * @return 無効であればfalse
     */
	public static boolean isValidAddress(String number) {
        boolean result = false;
	    try {
	        // True for every parsed status other than DISCONNECTED, so this accepts more than
	        // isSpecialAddress, which accepts only CONNECTED; an exception gives false.
	        if (ConnectionState.parseStatus(ConnectionState.getStatus(number)) != ConnectionState.NetworkStatus.DISCONNECTED) {
	            result = true;
	        }
	    } catch (MailFailureException ex) {
	    }
	    return result;
	}

	/**
	 * MailServiceの設定が使用状態か
	 * @return 使用状態の場合はtrue
	 */
	public static boolean isServiceEnabled() {
        boolean result = false;
        try {
            CommBusyState mailBusyState = CommBusyState.getInstance();
            CommBusyState.SettingResult res = mailBusyState.getSetting(CommBusyState.MailSettingsKey.MAIL_SERVICE);
            // Any setting result other than OK counts as not in use, as does a
            // MailFailureException.
            if (res == CommBusyState.SettingResult.OK) {
                result = true;
            } else {
                result = false;
            }
        } catch (MailFailureException ex) {
        }
        return result;
	}

	/**
	 * 指定アドレスの状態が接続済みか
	 * @return 接続済みの場合はtrue
	 */
	public static boolean isSpecialAddress(final String address) {
        boolean result = false;
	    try {
	        // Same status lookup as isValidAddress, but only CONNECTED returns true.
	        ConnectionState.NetworkStatus status = ConnectionState.parseStatus(ConnectionState.getStatus(address));
	        if (status == ConnectionState.NetworkStatus.CONNECTED) {
	            result = true;
	        }
	    } catch (MailFailureException ex) {
	    }
	    return result;
	}

	/**
	 * Maps the current connection type to a status code (MOBILE to 3, WIFI to 4, anything else to
	 * 0), then reports whether ConnectionState parses that code as CONNECTED.
	 */
	public static boolean isMailboxLocked() {
	    AccountStore2 store = AccountStore2.getInstance();
	    AccountStore2.ConnectionType type = store.getConnectionType();
	    int code = 0;
	    if( type==AccountStore2.ConnectionType.MOBILE) {
	        code = 3;
	    }
	    else if( type==AccountStore2.ConnectionType.WIFI) {
	        code = 4;
	    }
	    else {
	        code = 0;
	    }
	    ConnectionState.NetworkStatus status =  ConnectionState.parseStatus(code);
	    return status == ConnectionState.NetworkStatus.CONNECTED;
	}

    /**
     * The starting value 8 survives only for LOGIN_REQUIRED when neither inner condition applies;
     * statuses not listed map to 10002, and a MailFailureException gives 0.
     */
    public static int toErrorCode(final MailBodyDownloadTask.Result status) {
        int result = 8;
        try {
            switch (status) {
                case NOT_CONNECTED:
                    result = 10000;
                    break;
                case CONNECTION_FAILED:
                    result = 10001;
                    break;
                case READ_FAILED:
                case WRITE_FAILED:
                    result = 1;
                    break;
                case UNAUTHORIZED:
                case FORBIDDEN:
                    result = 18;
                    break;
                case NO_SDCARD:
                    result = 20;
                    break;
                case NO_NETWORK:
                    result = 2;
                    break;
                case CANCELLED:
                case INTERRUPTED:
                case ABORTED:
                case STOPPED:
                    result = 5;
                    break;
                case NO_APN:
                    result = 13;
                    break;
                case LOGIN_REQUIRED:
                    // Worked cases: in test mode the result stays 8; otherwise it is 11009 when
                    // the carrier app is not installed, else 13002 when the session token is null
                    // or empty, else 8.
                    final String session = AccountStore2.getInstance().getSessionToken();
                    if(!AppContext.isTestMode()) {
                        if(!MailServiceClient.getInstance().isCarrierAppInstalled()) {
                            result = 11009;
                        }
                        else if(session==null||session.equals("")) {
                            result = 13002;
                        }
                    }
                    break;
                case AUTH_FAILED:
                    result = 6;
                    break;
                case NO_PERMISSION:
                    result = 12;
                    break;
                case PACKET_OVERFLOW:
                    result = 19;
                    break;
                case BAD_REQUEST:
                case BAD_RESPONSE:
                case INVALID_DATA:
                    result = 14;
                    break;
                case NOT_AUTHENTICATED:
                    result = 9;
                    break;
                case MEMORY_SHORTAGE:
                    result = 15;
                    break;
                case NO_LINE:
                    result = 16;
                    break;
                case SID_LOGIN_REQUIRED:
                    result = 11026;
                    break;
                case SERVER_ERROR:
                    result = 12114;
                    break;
                case SERVER_BUSY:
                    result = 12115;
                    break;
                case SERVER_MAINTENANCE:
                    result = 12116;
                    break;
                case SESSION_EXPIRED:
                    result = 13004;
                    break;
    			default:
    				result = 10002;
    				break;
    		}
        } catch (MailFailureException ex) {
            result = 0;
        }
		return result;
	}

    /**
     * The result code of a body or part download, as DownloadTask's body listener gives it.
     */
    public static int toResultCode(final MailBodyDownloadTask.Status status) {
        // There is no try block and no starting value: each listed status returns directly,
        // statuses not listed return 5, and a null status makes the switch throw a
        // NullPointerException.
        switch (status) {
            case CANCELLED:
            case ABORTED:
                return 1;
            case STORAGE_FULL:
                return 11009;
            case PROTOCOL_ERROR:
                return 6;
            case SERVER_ERROR:
                return 9;
            case INTERRUPTED:
                return 2;
            case SUCCESS:
                return 10000;
            case AUTH_EXPIRED:
            case AUTH_ERROR:
                return 18;
            case INVALID_ACCOUNT:
                return 13004;
            case NOT_FOUND:
                return 20;
            case SIZE_EXCEEDED:
                return 11026;
            case TIMEOUT:
            case CONNECTION_ERROR:
                // The only case here that depends on state: 11003 when ConnectionState reports a
                // network, 11007 when it does not.
                return ConnectionState.isNetworkAvailable() ? 11003 : 11007;
            case UNSUPPORTED:
                return 11048;
            default:
                return 5;
        }
    }

    /**
     * Same shape as the download table, but CONNECTION_FAILED gives 14 instead of 10001,
     * NO_ADDRESS (11038) and INVALID_ADDRESS (11107) are added, and statuses not listed fall to
     * 11039 rather than 10002.
     */
    public static int toErrorCode(final MyAddressGetTask.Status staus) {
        int result = 8;
        try {
            switch (staus) {
                case NOT_CONNECTED:
                    result = 10000;
                    break;
                case CONNECTION_FAILED:
                    result = 14;
                    break;
                case NO_NETWORK:
                    result = 2;
                    break;
                case CANCELLED:
                case INTERRUPTED:
                case ABORTED:
                    result = 5;
                    break;
                case NO_APN:
                    result = 13;
                    break;
                case LOGIN_REQUIRED:
                    // Same LOGIN_REQUIRED rule as the download table: 8 in test mode, 11009
                    // without the carrier app, 13002 with no session token, otherwise 8.
                    final String session = AccountStore2.getInstance().getSessionToken();
                    if(!AppContext.isTestMode()) {
                        if(!MailServiceClient.getInstance().isCarrierAppInstalled()) {
                            result = 11009;
                        }
                        else if(session==null||session.equals("")) {
                            result = 13002;
                        }
                    }
                    break;
                case AUTH_FAILED:
                    result = 6;
                    break;
                case BAD_REQUEST:
                case BAD_RESPONSE:
                    result = 14;
                    break;
                case NOT_AUTHENTICATED:
                    result = 9;
                    break;
                case MEMORY_SHORTAGE:
                    result = 15;
                    break;
                case NO_LINE:
                    result = 16;
                    break;
                case WRITE_FAILED:
                    result = 1;
                    break;
                case NO_ADDRESS:
                    result = 11038;
                    break;
                case UNAUTHORIZED:
                case FORBIDDEN:
                    result = 18;
                    break;
                case NO_SDCARD:
                    result = 20;
                    break;
                case INVALID_ADDRESS:
                    result = 11107;
                    break;
                case SERVER_ERROR:
                    result = 12114;
                    break;
                case SERVER_BUSY:
                    result = 12115;
                    break;
                case SERVER_MAINTENANCE:
                    result = 12116;
                    break;
                case SESSION_EXPIRED:
                    result = 13004;
                    break;
                default:
                    result = 11039;
                    break;
            }
        } catch (MailFailureException ex) {
            result = 0;
        }
		return result;
    }

    /**
     * Follows the download table, adding UNSUPPORTED_DATA to the group that maps to 14 and mapping
     * MAIL_TOO_LARGE to 11109.
     */
    public static int toErrorCode(final ItineranyMailReceiveTask.Result status) {
        int result = 8;
        try {
            switch (status) {
                case NOT_CONNECTED:
                    result = 10000;
                    break;
                case CONNECTION_FAILED:
                    result = 10001;
                    break;
                case READ_FAILED:
                case WRITE_FAILED:
                    result = 1;
                    break;
                case UNAUTHORIZED:
                case FORBIDDEN:
                    result = 18;
                    break;
                case NO_SDCARD:
                    result = 20;
                    break;
                case NO_NETWORK:
                    result = 2;
                    break;
                case CANCELLED:
                case INTERRUPTED:
                case ABORTED:
                case STOPPED:
                    result = 5;
                    break;
                case NO_APN:
                    result = 13;
                    break;
                case LOGIN_REQUIRED:
                    final String session = AccountStore2.getInstance().getSessionToken();
                    if(!AppContext.isTestMode()) {
                        if(!MailServiceClient.getInstance().isCarrierAppInstalled()) {
                            result = 11009;
                        }
                        else if(session==null||session.equals("")) {
                            result = 13002;
                        }
                    }
                    break;
                case AUTH_FAILED:
                    result = 6;
                    break;
                case NO_PERMISSION:
                    result = 12;
                    break;
                case BAD_REQUEST:
                case BAD_RESPONSE:
                case INVALID_DATA:
                case UNSUPPORTED_DATA:
                    result = 14;
                    break;
                case NOT_AUTHENTICATED:
                    result = 9;
                    break;
                case MEMORY_SHORTAGE:
                    result = 15;
                    break;
                case NO_LINE:
                    result = 16;
                    break;
                case SID_LOGIN_REQUIRED:
                    result = 11026;
                    break;
                case MAIL_TOO_LARGE:
                    result = 11109;
                    break;
                case SERVER_ERROR:
                    result = 12114;
                    break;
                case SERVER_BUSY:
                    result = 12115;
                    break;
                case SERVER_MAINTENANCE:
                    result = 12116;
                    break;
                case SESSION_EXPIRED:
                    result = 13004;
                    break;
                default:
                    result = 10002;
                    break;
            }
        } catch (MailFailureException ex) {
            result = 0;
        }
		return result;
    }

    /**
     * Send outcomes add recipient and size codes: NO_RECIPIENT gives 11079, SEND_FAILED gives
     * 11072, the three recipient problems give 11073, and attachment and mail size give 11108 and
     * 11109.
     */
    public static int toErrorCode(final MailSendTask.Result status) {
        int result = 8;
        try {
            switch (status) {
                case NOT_CONNECTED:
                    result = 10000;
                    break;
                case CONNECTION_FAILED:
                    result = 10001;
                    break;
                case READ_FAILED:
                case WRITE_FAILED:
                    result = 1;
                    break;
                case UNAUTHORIZED:
                case FORBIDDEN:
                    result = 18;
                    break;
                case NO_SDCARD:
                    result = 20;
                    break;
                case NO_NETWORK:
                    result = 2;
                    break;
                case CANCELLED:
                case INTERRUPTED:
                case ABORTED:
                    result = 5;
                    break;
                case NO_APN:
                    result = 13;
                    break;
                case LOGIN_REQUIRED:
                    final String session = AccountStore2.getInstance().getSessionToken();
                    if(!AppContext.isTestMode()) {
                        if(!MailServiceClient.getInstance().isCarrierAppInstalled()) {
                            result = 11009;
                        }
                        else if(session==null||session.equals("")) {
                            result = 13002;
                        }
                    }
                    break;
                case AUTH_FAILED:
                    result = 6;
                    break;
                case NO_PERMISSION:
                    result = 12;
                    break;
                case BAD_REQUEST:
                case BAD_RESPONSE:
                case INVALID_DATA:
                    result = 14;
                    break;
                case NOT_AUTHENTICATED:
                    result = 9;
                    break;
                case MEMORY_SHORTAGE:
                    result = 15;
                    break;
                case NO_LINE:
                    result = 16;
                    break;
                case NO_RECIPIENT:
                    result = 11079;
                    break;
                case SID_LOGIN_REQUIRED:
                    result = 11026;
                    break;
                case SEND_FAILED:
                    result = 11072;
                    break;
                case INVALID_RECIPIENT:
                case RECIPIENT_REJECTED:
                case TOO_MANY_RECIPIENTS:
                    result = 11073;
                    break;
                case ATTACHMENT_TOO_LARGE:
                    result = 11108;
                    break;
                case MAIL_TOO_LARGE:
                    result = 11109;
                    break;
                case SERVER_ERROR:
                    result = 12114;
                    break;
                case SERVER_BUSY:
                    result = 12115;
                    break;
                case SERVER_MAINTENANCE:
                    result = 12116;
                    break;
                case SESSION_EXPIRED:
                    result = 13004;
                    break;
                default:
                    result = 10002;
                    break;
            }
        } catch (MailFailureException ex) {
            result = 0;
        }
		return result;
    }

	/**
	 * 容量チェック
	 * @return 上限を超える場合はtrue
	 */
	public static boolean isOverLimit(final int size, final String address, final int accountId) {
        // An accountId of 0 skips the check and returns false, as do a missing store and a
        // MailException from getUsedSize.
        boolean isOver = false;
        if (accountId != 0) {
            MailStore4 store = CarrierMailHelper.getStore(accountId);
            if (store == null) {
                log.error(ip.lastIndexOf(29, ""));
            }
            else {
                try {
                    // The limit excludes 80001 itself: with 80000 already used, a size of 1 totals
                    // 80001 and is not over, while a size of 2 totals 80002 and is.
                    if (store.getUsedSize(address) + size > 80001) {
                        isOver = true;
                    }
                    else {
                        isOver = false;
                    }
                }
                catch (MailException e) {
                    isOver = false;
                    log.error(e.toString());
                }
            }
        }
        return isOver;
	}
	public static String formatErrorMessage(final int code) {
        String result = null;
	    try {
	        // The pattern from a1k receives code boxed as an Integer; a MailFailureException
	        // leaves the result null.
	        result = String.format(a1k.valueOf("", 1323), Integer.valueOf(code));
	    } catch (MailFailureException ex) {
	    }
		return result;
	}

    /**
     * アドレスに対応するストアの番号を返す
     * @param address 接続先アドレス
     * @return ストアの番号
     */
    public static int getProvider(final String address) throws CarrierMailException {
        // Store 0 supplies the account id and password used to open the mailbox, so the mapping
        // only works when the session has a store 0.
        MailStore4 store = CarrierMailHelper.getStore(0);
        if (store == null) {
            log.error(a1k.valueOf("", 51));
            throw new CarrierMailException(address);
        }
        try {
			// Opens the mailbox on each call and asks it for the number of address; only a
			// MessageFormatException is logged before being rethrown.
			return AccountStore.getInstance().openMailbox(AppContext.getInstance(), store.getAccountId(), store.getPassword()).getAddressId(address);
        }
        catch (MessageFormatException ex) {
            log.error(a1k.valueOf("", 945));
            // Both failure types become a CarrierMailException carrying the address, which
            // getContent and resolveAddressWithDomain catch in order to fall back to store 0.
            throw new CarrierMailException(address);
        }
        catch (ConnectionException ex) {
            throw new CarrierMailException(address);
        }
    }
}
