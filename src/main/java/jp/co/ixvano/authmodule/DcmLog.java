package jp.co.ixvano.authmodule;

final class DcmLog {

	/** ログを出力するか。 */
	public static final boolean ENABLE_LOG = false;

	/** Enter時のログのタグ */
	private static final String ENTER_TAG = " <";
	/** Exit時のログのタグ */
	private static final String EXIT_TAG = " >";

	/**
	 * コンストラクタ
	 */
	private DcmLog() {
	}

	/**
	 * Log
	 * 
	 * @param level ログレベル
	 * @param tag ログのタグ（クラス名）
	 * @param log ログ
	 */
	private static void outLog(LogLevel level, String tag, String log) {
	}

	/**
	 * Log(VERBOSE)
	 * 
	 * @param tag ログのタグ（クラス名）
	 * @param log ログ
	 */
	public static final void trace(String tag, String log) {
	}

	/**
	 * Log(DEBUG, with "&lt;")
	 * 
	 * @param tag ログのタグ（クラス名）
	 * @param log ログ
	 */
	public static final void enter(String tag, String log) {
	}

	/**
	 * Log(DEBUG, with "&gt;")
	 * 
	 * @param tag ログのタグ（クラス名）
	 * @param log ログ
	 */
	public static final void exit(String tag, String log) {
	}

	/**
	 * Log(DEBUG)
	 * 
	 * @param tag ログのタグ（クラス名）
	 * @param log ログ
	 */
	public static final void debug(String tag, String log) {
	}

	/**
	 * Log(DEBUG)
	 * 
	 * @param tag ログのタグ（クラス名）
	 * @param log ログ
	 */
	public static final void checkIf(String tag, String log) {
	}

	/**
	 * Log(INFO)
	 * 
	 * @param tag ログのタグ（クラス名）
	 * @param log ログ
	 */
	public static final void info(String tag, String log) {
	}

	/**
	 * Log(WARNING)
	 * 
	 * @param tag ログのタグ（クラス名）
	 * @param log ログ
	 */
	public static final void warning(String tag, String log) {
	}

	/**
	 * Log(WARNING)
	 * 
	 * @param tag ログのタグ（クラス名）
	 * @param log ログ
	 * @param tr 出力するThrowable
	 */
	public static final void warning(String tag, String log, Throwable tr) {
	}

	/**
	 * Log(ERROR)
	 * 
	 * @param tag ログのタグ（クラス名）
	 * @param log ログ
	 */
	public static final void error(String tag, String log) {
	}

	/**
	 * Log(ERROR)
	 * 
	 * @param tag ログのタグ（クラス名）
	 * @param log ログ
	 * @param tr 出力するThrowable
	 */
	public static final void error(String tag, String log, Throwable tr) {
	}

	/**
	 * ログ種別
	 */
	enum LogLevel {
		/** エラー */
		DOCOMO_LOG_LEVEL_ERROR,
		/** 警告 */
		DOCOMO_LOG_LEVEL_WARNING,
		/** 情報 */
		DOCOMO_LOG_LEVEL_INFO,
		/** デバッグ */
		DOCOMO_LOG_LEVEL_DEBUG,
		/** 詳細 */
		DOCOMO_LOG_LEVEL_VERBOSE;
	}
}
