/*
 * Reports whether a network connection is available by reading the connection type from
 * AccountStore2 and asking ConnectionState for the status that matches that type. Any status other
 * than NONE counts as connected, and a CheckerException leaves the result false.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

//******************************************************************************
//  ネットワーク状態確認クラス
//******************************************************************************
public final class ConnectionChecker {
//--------------------------------------------------------------------------

	//devel
	private static final boolean DEBUG = false;

	//logger
	private static final DcmPrettyLog LOG = LogFactory
			.getLogger(StringResolver.valueOf("", 102));

	//============================================
	/**
	 * ネットワーク有効判定
	 * 
	 * @return true=有効／false=ネットワーク切断中
	 */
	public static boolean isMobileNetworkActive() {
		boolean result = false;

		try {
			final AccountStore2.ConnectionType connectionType = AccountStore2
					.getInstance().getConnectionType();
			ConnectionState.NetworkStatus status;
			if (connectionType == AccountStore2.ConnectionType.MOBILE) {
				// Mobile and Wi-Fi each select their own status query, and any other type,
				// including a null type, falls back to the query with argument 0.
				status = ConnectionState.getStatus(3);
			} else if (connectionType == AccountStore2.ConnectionType.WIFI) {
				status = ConnectionState.getStatus(4);
			} else {
				status = ConnectionState.getStatus(0);
			}
			if (status != ConnectionState.NetworkStatus.NONE) {
				result = true;
			}
		} catch (final CheckerException e) {
		}

		return result;
	}

	//============================================
	private ConnectionChecker() {
		// ユーティリティクラスなのでprivate
	}

	//============================================
}

//******************************************************************************
