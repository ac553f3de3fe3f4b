/*
 * Reacts to mail callbacks by reading three enable flags from the default shared preferences and,
 * for one message code, posting a carrier action to a Handler. The action is chosen by hints[0]
 * and applied to the address in params[0]. setContext must be called before the first message,
 * because the preferences are loaded from that context and cached. The only instance is built once
 * in the static block and shared through getInstance.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class NotificationHandler implements MailCallback2 {

	/**
	 * Assigned in the static block and null if construction threw NotificationException.
	 */
	private static final NotificationHandler instance;

	static {
		NotificationHandler tmpInstance;
		try {
			tmpInstance = new NotificationHandler();
		} catch (NotificationException e) {
			tmpInstance = null;
		}
		instance = tmpInstance;
	}

	/*
	 * 
	 * 変数
	 * 
	 */

	private CarrierApi controller = null;

	private Context context = null;
	
	
	/**
	 * Created when the singleton is built, so posted actions run on the looper of the thread that
	 * first loaded this class.
	 */
	private final Handler handler = new Handler();

	/**
	 * These three flags are re-read from preferences on every message. The posted Runnable reads
	 * the fields when it runs, so a later message can change them before then.
	 */
	private boolean pushEnabled = false;

	private boolean mailEnabled = false;

	private boolean mmsEnabled = false;

	private SharedPreferences preferences = null;

	private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf("", 4));

	/*
	 * 
	 * 初期化
	 * 
	 */

	// SINGLETON
	private NotificationHandler() {
	}

	public static NotificationHandler getInstance() {
		return instance;
	}

	/**
	 * Must run before handleMessage, since the first message loads preferences from this context.
	 */
	public void setContext(final Context context) {
		try {
			this.context = context;
		} catch (NotificationException e) {
		}
	}

	/*
	 * 
	 * Callback
	 * 
	 */

	@Override
	public void handleMessage(final int what, final int[] hints, final int widthBytes, final Object[] params, final int num) {
		// Fetched again on each message, and the posted Runnable reads this field when it runs.
		controller = CarrierApi.getInstance();
		
		// Preferences are loaded once and then reused. Only a later change of context would not
		// reload them.
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		
		// Each flag defaults to true when its key is absent, so actions are enabled until a
		// preference turns them off.
		mmsEnabled = preferences.getBoolean(StringDecoder.lastIndexOf(4, ""), true);
		mailEnabled = preferences.getBoolean(StringResolver.valueOf("", 3), true);
		pushEnabled = preferences.getBoolean(StringResolver.valueOf("", 1855), true);

		// 16777217 is 0x1000001, 16777218 is 0x1000002 and 16777220 is 0x1000004.
		switch (what) {
			case 16777217:
			case 16777218: {
				// hints[0] and params[0] are read only when both counts are positive and both
				// arrays are non-null. Otherwise the message is silently ignored.
				if (widthBytes > 0 && hints != null && num > 0 && params != null) {
					final int flag = hints[0];
					final String address = (String) params[0];
					if (address != null) {
						// Built only when debug logging is on. log.debug(logMessage) still runs
						// afterwards, with an empty string if debug is off.
						String logMessage = "";
						if (log.isDebugEnabled()) {
							logMessage += StringResolver.valueOf("", 3) + flag + StringDecoder.lastIndexOf(861, "") + address;
						}

						// Only 0x1000002 dispatches an action and also logs hints[1]. 0x1000001
						// only logs.
						if (what == 16777218) {
							log.debug(StringResolver.valueOf("", 4));
							if (log.isDebugEnabled()) {
								logMessage += StringDecoder.lastIndexOf(99, "") + hints[1];
							}

						
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									

									try {
										switch (flag) {
										// The address must be longer than 7 characters, and the
										// part after its first 7 must pass isValidAddress. For
										// example, a 10-character address has its last 3
										// characters checked.
										case 16:
											if (context != null && mmsEnabled && address.length() > 7 
													&&  AddressNormalizer.isValidAddress(address.substring(7))) {
												controller.cancelNotice(context, address);
											}
											break;
										case 32:
											if (context != null && mailEnabled) {
												controller.openUrl(context, address);
											}
											break;
										case 64:
											if (context != null && pushEnabled) {
												controller.dismissNotice(context, address);
											}
											break;
										default:
											break;
										}
									} catch (NotificationException e) {
									}
								}
							 });
						} else {
							log.debug(StringDecoder.lastIndexOf(4, ""));
						}
						log.debug(logMessage);
					}
				}
				break;
				
				
			}

			// 0x1000004 is only logged and triggers no action.
			case 16777220: {
				log.debug(StringResolver.valueOf("", 867));
				break;
			}

			default: {
				break;
			}
		}
	}


}
