package jp.co.ixvano.carriermail;

import android.util.Log;

import java.util.HashMap;

public class AppLog {
	public static final int TRACE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int FATAL = 7;
	
	/**
	 * フィールドが保持するロガーのデフォルトレベル。
	 */
	private static int level = FATAL;
	/**
	 * タグごとのロガー。
	 */
	private static HashMap<String, Logger> loggers = new HashMap<String, Logger>();
	
	/**
	 * デフォルトロガーのレベルを取得します。
	 * @return
	 */
	public static int getLevel() {
		return level;
	}
	
	/**
	 * デフォルトロガーのレベルを設定します。
	 * @param level
	 */
	public static void setLevel(int level) {
		try {
			boolean b = false;
			for (int i : new int[] {TRACE, DEBUG, INFO, WARN, ERROR, FATAL}) {
				if (level == i) {
					b = true;
					break;
				}
			}
			if (!b) {
				throw new IllegalArgumentException(
	    			MessageTable.lastIndexOf(323, "") + level
	    			+ MessageTable.lastIndexOf(-21, ""));
	    	}
			AppLog.level = level;
		} catch (LogGuardException ex) {
			// ignore
		}
    }
    
	// --------------------------------------------------------------------------

    /**
     * ログ出力(error)
     * @param target 出力元クラス
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int error(Class<?> target, String msg) {
    	int ret = 0;
    	try {
    		ret = log(ERROR, target, msg);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(error)
     * @param target 出力元クラス
     * @param msg 出力メッセージ
     * @param tr 例外
     * @return 戻り値
     */
    public static int error(Class<?> target, 
    		String msg, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(ERROR, target, msg, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(error)
     * @param tag 出力元タグ
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int error(String tag, String msg) {
    	int ret = 0;
    	try {
    		ret = log(ERROR, tag, msg);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(error)
     * @param tag 出力元タグ
     * @param msg 出力メッセージ
     * @param tr 例外
     * @return 戻り値
     */
    public static int error(String tag, String msg, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(ERROR, tag, msg, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    // --------------------------------------------------------------------------

    /**
     * ログ出力(warn)
     * @param target 出力元クラス
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int warn(Class<?> target, String msg) {
    	int ret = 0;
    	try {
    		ret = log(WARN, target, msg);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(warn)
     *  
     * @param target 出力元クラス
     * @param tr 例外
     * @return 戻り値
     */
    public static int warn(Class<?> target, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(WARN, target, null, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(warn)
     *  
     * @param target 出力元クラス
     * @param msg 出力メッセージ
     * @param tr 例外
     * @return 戻り値
     */
    public static int warn(Class<?> target, String msg, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(WARN, target, msg, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(warn)
     * @param tag 出力元タグ
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int warn(String tag, String msg) {
    	int ret = 0;
    	try {
    		ret = log(WARN, tag, msg);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(warn)
     *  
     * @param tag 出力元タグ
     * @param tr 例外
     * @return 戻り値
     */
    public static int warn(String tag, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(WARN, tag, null, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(warn)
     *  
     * @param tag 出力元タグ
     * @param msg 出力メッセージ
     * @param tr 例外
     * @return 戻り値
     */
    public static int warn(String tag, String msg, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(WARN, tag, msg, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    // --------------------------------------------------------------------------
    
    /**
     * ログ出力(info)
     * 
     * @param target 出力元クラス
     * @param msg 出力メッセージ
     * @param tr 例外
     * @return 戻り値
     */
    public static int info(Class<?> target, String msg, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(INFO, target, msg, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(info)
     * 
     * @param target 出力元クラス
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int info(Class<?> target, String msg) {
    	int ret = 0;
    	try {
    		ret = log(INFO, target, msg);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(info)
     * 
     * @param tag 出力元タグ
     * @param msg 出力メッセージ
     * @param tr 例外
     * @return 戻り値
     */
    public static int info(String tag, String msg, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(INFO, tag, msg, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(info)
     * 
     * @param tag 出力元タグ
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int info(String tag, String msg) {
    	int ret = 0;
    	try {
    		ret = log(INFO, tag, msg);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    // --------------------------------------------------------------------------
    
    /**
     * ログ出力(debug)
     * 
     * @param target 出力元クラス
     * @param msg 出力メッセージ
     * @param tr 例外
     * @return 戻り値
     */
    public static int debug(Class<?> target, String msg, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(DEBUG, target, msg, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(debug)
     * 
     * @param target 出力元クラス
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int debug(Class<?> target, String msg) {
    	int ret = 0;
    	try {
    		ret = log(DEBUG, target, msg);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(debug)
     * 
     * @param tag 出力元タグ
     * @param msg 出力メッセージ
     * @param tr 例外
     * @return 戻り値
     */
    public static int debug(String tag, String msg, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(DEBUG, tag, msg, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(debug)
     * 
     * @param tag 出力元タグ
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int debug(String tag, String msg) {
    	int ret = 0;
    	try {
    		ret = log(DEBUG, tag, msg);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }
    
    // --------------------------------------------------------------------------
    
    /**
     * ログ出力(trace)
     * 
     * @param target 出力元クラス
     * @param msg 出力メッセージ
     * @param tr 例外
     * @return 戻り値
     */
    public static int trace(Class<?> target, String msg, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(TRACE, target, msg, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(trace)
     * 
     * @param target 出力元クラス
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int trace(Class<?> target, String msg) {
    	int ret = 0;
    	try {
    		ret = log(TRACE, target, msg);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(trace)
     * 
     * @param tag 出力元タグ
     * @param msg 出力メッセージ
     * @param tr 例外
     * @return 戻り値
     */
    public static int trace(String tag, String msg, Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(TRACE, tag, msg, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ出力(trace)
     * 
     * @param tag 出力元タグ
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int trace(String tag, String msg) {
    	int ret = 0;
    	try {
    		ret = log(TRACE, tag, msg);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    // --------------------------------------------------------------------------

    public static int log(int level, Class<?> target, String msg,
    		Throwable tr) {
    	int ret = 0;
    	try {
    		ret = log(level, target.getName(), msg, tr);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    public static int log(int level, String tag, String msg,
    		Throwable tr) {
    	if (msg == null) {
    		msg = "";
    	}
    	if (msg.length() > 0) {
    		msg = msg + '\n';
    	}
    	msg = msg  + stackTraceOf(tr);
    	return log(level, tag, msg);
    }

    /**
     * ログ
     * 
     * @param target 出力元クラス
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int log(int level, Class<?> target, String msg) {
    	int ret = 0;
    	try {
    		ret = log(level, target.getName(), msg);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return ret;
    }

    /**
     * ログ
     *
     * @param tag 出力元タグ
     * @param msg 出力メッセージ
     * @return 戻り値
     */
    public static int log(int level, String tag, String msg) {
    	try {
			if (level >= AppLog.level) {
				Logger logger = getLogger(tag);
				switch (level) {
				case TRACE:
					logger.trace(msg);
					break;
				case DEBUG:
					logger.debug(msg);
					break;
				case INFO:
					logger.info(msg);
					break;
				case WARN:
					logger.warn(msg);
					break;
				case ERROR:
					logger.error(msg);
					break;
				case FATAL:
					logger.fatal(msg);
					break;
				default:
					assert false; // できん！
					break;
				}
			}
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return 0;
    }

    public static String stackTraceOf(Throwable tr) {
    	return Log.getStackTraceString(tr);
    }

    public static boolean isEnabled(Class<?> target, int level) {
    	boolean b = false;
    	try {
    		b = isEnabled(target.getName(), level);
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return b;
    }

    public static boolean isEnabled(String tag, int level) {
    	boolean b = false;
    	try {
	    	Logger logger = getLogger(tag);
	    	switch (level) {
			case TRACE:
				b = logger.isTraceEnabled();
				break;
			case DEBUG:
				b = logger.isDebugEnabled();
				break;
			case INFO:
				b = logger.isInfoEnabled();
				break;
			case WARN:
				b = logger.isWarnEnabled();
				break;
			case ERROR:
				b = logger.isErrorEnabled();
				break;
			case FATAL:
				b = logger.isFatalEnabled();
				break;
			default:
				assert false; // できん！
				break;
			}
    	} catch (LogGuardException ex) {
    		// ignore
    	}
    	return b;
    }

    /**
     * タグに対応付けられているロガーを取得します。
     * 
     * @param target
     * @return ロガー
     */
    public static Logger getLogger(Class<?> target) {
    	Logger logger = null;
    	try {
    		logger = getLogger(target.getName());
    	} catch (LogGuardException ex) {
    		// ignore
    	}
        return logger;
    }

    /**
     * タグに対応付けられているロガーを取得します。
     * 未登録のときは生成して登録します。
     * 
     * @param tag
     * @return ロガー
     */
    public static Logger getLogger(String tag) {
		Logger logger = loggers.get(tag);
		if (logger == null) {
			logger = LogFactory.getLogger(tag);
			loggers.put(tag, logger);
		}
    	return logger;
    }

}
