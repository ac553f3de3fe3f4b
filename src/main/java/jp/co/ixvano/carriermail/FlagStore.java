/*
 * Eagerly created single instance holding one boolean flag, which is false until setEnabled is
 * called; getInstance returns the same object on every call.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class FlagStore {
    private static final DcmPrettyLog log =
            LogFactory.getLogger(a1k.valueOf("", 125));
    private static final boolean DEBUG = false;
	private static final FlagStore instance = new FlagStore();// 唯一のオブジェクトをつくる
	private boolean enabled;

	public static FlagStore getInstance() {
		return instance;
	}
	private FlagStore() {
	}

	public void setEnabled(final boolean isEnabled) {
		try {
			enabled = isEnabled;
		} catch(ValidationException ex) {
		}
	}
	public boolean isEnabled() {
		return enabled;
	}
}
