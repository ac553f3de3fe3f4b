/*
 * Throwable whose printed stack trace is cut short, either after depth frames or at the first
 * frame whose class name is null or starts with one of three table prefixes. Only the PrintWriter
 * form of printStackTrace is overridden.
 */
package jp.co.ixvano.carriermail;

import java.io.PrintWriter;

/**
 * スタックトレースをフィルタ処理するThrowableです。
 * 
 *
 */
public class FilteredThrowable extends Throwable {
	private static final long serialVersionUID = 1L;

	private static final String TAG = FilteredThrowable.class.getSimpleName();

	private final int depth;

	/**
	 * Uses -1, which means no depth limit.
	 */
	public FilteredThrowable() {
		this(-1);
	}

	public FilteredThrowable(int depth) {
		this.depth = depth;
	}

	@Override
	public void printStackTrace(PrintWriter writer) {
		try {
			StackTraceElement[] elements = getStackTrace();
			// Prints all frames when depth is negative or larger than the trace.
			int len = (depth < 0 || elements.length < depth) ? elements.length
					: depth;
			for (int i = 0; i < len; i++) {
				StackTraceElement stackTraceElement = elements[i];
				writer.println(TextTable.valueOf("", 567) + stackTraceElement);
				String className = stackTraceElement.getClassName();
				// 特定のパッケージに達したら出力を打ち切る
				if (className == null
						|| className.startsWith(MessageTable.lastIndexOf(3, ""))
						|| className.startsWith(TextTable.valueOf("", 2597))
						|| className.startsWith(TextTable.valueOf("", 187))) {
					// The matching frame has already been printed, so it is the last line written.
					break;
				}
			}
		} catch (RuntimeException e) {
			// Failures while printing are logged through AppLog instead of propagating to the
			// caller.
			AppLog.error(TAG, "", e);
		}
	}
}
