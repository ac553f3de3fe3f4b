/*
 * A dialog click listener that lets one click through to the subclass's handleClick and drops
 * later clicks until reset rearms it. The armed flag is the only state. onClick and reset are
 * final, so subclasses cannot go around the guard.
 */
package jp.co.ixvano.carriermail;

import android.content.DialogInterface;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public abstract class ClickGuard implements DialogInterface.OnClickListener {

    /** デバッグ周りの便宜 */
    private static final boolean DEBUG = false;

    /** ロガー */
    private static final DcmPrettyLog log;

	/**
	 * Starts true so that the first click after construction passes.
	 */
	private boolean armed = true;

	public abstract void handleClick(final DialogInterface di, final int id);

	@Override
	public final void onClick(final DialogInterface di, final int id) {
		if (tryAcquire()) {
			handleClick(di, id);
		}
	}

	public final void reset() {
		rearm();
	}

	// Lets only the first click through until reset() is called.
	private final boolean tryAcquire() {
		boolean acquired = false;
		try {
			if (armed) {
				// The flag is cleared before success is returned. A second click, such as a double
				// tap on the same button, then sees false and is ignored until reset.
				armed = false;
				acquired = true;
			}
		} catch (DialogException4 e) {
		}
		return acquired;
	}

	private final void rearm() {
		try {
			armed = true;
		} catch (DialogException4 e) {
		}
	}

	static {
		DcmPrettyLog msg = null;
		try {
			msg = LogFactory.getLogger(
					StringDecoder.lastIndexOf(1269, ""));
		} catch (DialogException4 e) {
		}
		log = msg;
	}
}
