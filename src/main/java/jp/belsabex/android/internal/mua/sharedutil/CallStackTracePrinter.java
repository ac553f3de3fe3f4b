/*
 * Captures the call stack at construction as a Throwable and prints it as one "  @ " line per
 * frame, optionally cut to the first maxDepth frames; a runtime failure while printing is logged
 * instead of thrown.
 */
package jp.belsabex.android.internal.mua.sharedutil;

import java.io.PrintWriter;

import jp.belsabex.android.internal.mua.log.Log;

public class CallStackTracePrinter extends Throwable {

	private static final String tag = CallStackTracePrinter.class.getSimpleName();

	private final int maxDepth;

	public CallStackTracePrinter() {
		this(-1);
	}

	public CallStackTracePrinter(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	@Override
	public void printStackTrace(PrintWriter s) {
		try {
			StackTraceElement[] trace = getStackTrace();
            // A negative maxDepth, such as the no-argument default of -1, prints every frame;
            // otherwise maxDepth 5 on a 12-frame trace prints 5 lines, and on a 3-frame trace
            // prints 3.
            int max = maxDepth < 0 || trace.length < maxDepth ? trace.length : maxDepth;
            for (int i=0; i<max; i++) {
                s.println("  @ " + trace[i]);
            }
		} catch (RuntimeException e) {
			Log.e(tag, "", e);
		}
	}
}
