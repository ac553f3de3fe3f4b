/*
 * Creates loggers by name, first through a static factory method of a logger class loaded by
 * reflection and otherwise through SimpleLog. A null name becomes the empty string before either
 * path is tried, and the deprecated class-based overload simply passes the class name on.
 */
package jp.co.ixvano.carriermail;

import com.fenvidex.emblend.logging.SimpleLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//******************************************************************************
//  ログ生成ファクトリ
//******************************************************************************
public abstract class LogFactory {
//--------------------------------------------------------------------------

	//空文字
	private static final String EMPTY_NAME = "";

	//============================================
	public static Logger getLogger(final String name) {
		String curName;
		//名前なければ
		if (null == name) {
			curName = LogFactory.EMPTY_NAME;
		} else {
			curName = name;
		}

		Logger loggerImpl = LogFactory.instantiate(curName);
		//取得できなければSimpleLogを使う
		if (null == loggerImpl) {
			loggerImpl = new SimpleLog(curName);
		}

		return loggerImpl;
	}

	//============================================
	@Deprecated
	public static Logger getLogger(final Class<?> clazz) {
		Logger logger = null;

		try {
			String name;
			//classごとに取得
			if (null == clazz) {
				name = LogFactory.EMPTY_NAME;
			} else {
				name = clazz.getName();
			}
			logger = LogFactory.getLogger(name);
		} catch (final ParseException5 e) {
		}

		return logger;
	}

	//============================================
	private LogFactory() {
	}

	//============================================
	//ロガー生成メソッドをリフレクションで呼び出す
	//============================================
	private static Logger instantiate(final String name) {
		Logger log = null;

		try {
			// The factory method is looked up as a public method taking exactly one String and is
			// invoked with a null receiver, so it must be static.
			final Class<?> loggerClass = Class
					.forName(StringDecoder.lastIndexOf(1375, ""));
			final Method m = loggerClass.getMethod(
					StringResolver.valueOf("", 195), new Class<?>[]{
						String.class
					});
			final Object newInstance = m.invoke(null, new Object[]{
				name
			});
			// A null result from the factory leaves log null, which makes getLogger fall back to
			// SimpleLog; each listed reflective exception is swallowed with the same effect.
			log = (Logger) newInstance;

		} catch (final ClassNotFoundException e) {
		} catch (final NoSuchMethodException e) {
		} catch (final IllegalArgumentException e) {
		} catch (final IllegalAccessException e) {
		} catch (final InvocationTargetException e) {
		}

		return log;
	}

	//============================================
}

//******************************************************************************
