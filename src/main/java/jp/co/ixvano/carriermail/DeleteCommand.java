/*
 * Queued task that, when run, sends a command over the shared connection while a Watchdog covers
 * the exchange, then resets the connection and later reports progress to the TransportListener.
 * Pop3Client.setMode enqueues it, and the CommandThread stops after the pass that runs it, so it
 * ends a session. An IOException is logged, the session is disconnected and the exception is
 * passed to handleError.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.util.Map;

public class DeleteCommand extends MailSession {
	private static final String TAG;

	private final TransportListener listener;

	private final Map<String, Integer> uidMap;

	public DeleteCommand(int i, BaseSocketConnection basesocketconnection, Map<String, Integer> map, TransportListener transportlistener) {
		super(i, basesocketconnection);
		uidMap = map;
		listener = transportlistener;
	}

	@Override
	public final void execute() throws Pop3Exception {
		// With no connection, execute returns quietly, but the CommandThread still calls
		// notifyResult afterwards.
		if (connection == null)
			return;
		try {
			try {
				if (connection.isEnabled()) {
					String s = StringResolver.valueOf("", -56);
					disconnect();
					sendCommand(StringResolver.valueOf("", 793));
					disconnect();
					// cancel sits in the finally block, so the watchdog stops whether exchange
					// returns or throws.
					Watchdog watchdog = new Watchdog(this, s, uidMap);
					try {
						exchange(s, getArgs());
					} finally {
						watchdog.cancel();
					}
				}
			} catch (Throwable throwable) {
				// The failure path resets and rethrows, and the normal path resets below, so the
				// connection is reset once either way; a rethrown IOException then also reaches
				// the outer disconnect.
				connection.reset();
				AppLog.trace(TAG, StringResolver.valueOf("", -17));
				throw throwable;
			}
			connection.reset();
			AppLog.trace(TAG, StringDecoder.lastIndexOf(3, ""));
		} catch (IOException ioexception) {
			AppLog.error(TAG, "", ioexception);
			disconnect();
			handleError(ioexception);
		}
	}

	@Override
	public final void notifyResult() {
		try {
			AppLog.debug(TAG, StringDecoder.lastIndexOf(1333, ""));
			if (listener != null)
				synchronized (this) {
					// Clears any pending interrupt on the calling thread, such as one from an
					// abort, before the callback runs.
					Thread.interrupted();
					listener.onProgress(getId());
				}
		} catch (RuntimeException runtimeexception) {
			// Listener failures are logged here and not propagated, so they cannot break the
			// command thread's loop.
			AppLog.error(TAG, "", runtimeexception);
		}
	}

	static {
		TAG = DeleteCommand.class.getSimpleName();
	}
}
