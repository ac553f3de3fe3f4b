/*
 * Decides whether an incoming message should be blocked, using a transfer value, an optional
 * address list and a sender lookup in a FolderLoader.
 */
package jp.co.ixvano.carriermail;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailFilter {

	private static DcmPrettyLog log;
	private static final boolean DEBUG = false;

	static {
		try {
			log = LogFactory.getLogger(StringResolver.valueOf("", 0x3c));
		} catch (FilterException e) {
			// ignored
		}
	}

	/**
	 * 対象外でなければ arrivalSoundEnvironment をそのまま返す。
	 * 対象外の場合、アドレスが照合できなければ true を返す。
	 */
	public static boolean shouldBlock(
			final boolean arrivalSoundEnvironment,
			final FolderLoader mailUniqueAddressList,
			final ArrayList<String> correspondingVoicesAddress,
			final String address, final String fullAddress,
			final String transfer) {

		try {

			// When transfer is not excluded, the caller's flag decides on its own. When it is
			// excluded, true is returned only if the sender fails to match. For example, a null
			// transfer with a null address gives true.
			if (!isExcluded(transfer, correspondingVoicesAddress)) {
				return arrivalSoundEnvironment;
			}

			if (!matches(mailUniqueAddressList, address, fullAddress)) {
				return true;
			}
		} catch (FilterException e) {
			// A FilterException from either check means the message is not blocked.
			return false;
		}

		return false;
	}

	public static boolean isExcluded(
			final String address,
			final ArrayList<String> correspondingVoicesAddress) {

		// アドレス欄なし
		if (address == null) {
			return true;
		}

		// The transfer value reaches this method as address. The list only has to be non-null; its
		// contents are never inspected.
		if (StringResolver.valueOf("", 0x10).equals(address)
				&& correspondingVoicesAddress != null) {
			return true;
		}

		return false;
	}

	/**
	 * Any null argument or a blank addressCheckWaitText gives false before contains is called. The
	 * full address is passed to contains first and the sender second.
	 */
	private static boolean matches(
			final FolderLoader mailUniqueAddressList,
			final String senderAddress,
			final String addressCheckWaitText) {

		// 照合
		return senderAddress != null
				&& mailUniqueAddressList != null
				&& addressCheckWaitText != null
				&& MailUtils.isNotBlank(addressCheckWaitText)
				&& mailUniqueAddressList.contains(addressCheckWaitText, senderAddress);
	}

}
