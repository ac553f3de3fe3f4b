/*
 * Task that fetches the server's listing of message numbers and UIDs through listUids, then, for
 * each requested UID found there, calls selectUid with the matching message number and records
 * that UID. notifyResult later hands the matched UIDs, in request order, to the
 * ListResultListener. A missing or disabled connection fails with code 14, and an IOException
 * disconnects the session and goes to handleError.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class UidlSearchCommand extends MailSession {
	private static final String TAG;

	/**
	 * Filled only by execute, in request order; a UID requested twice and found appears twice.
	 */
	private final ArrayList<String> matchedUids;

	private final Map<String, Integer> uidMap;

	private final ListResultListener listener;

	private final String[] requestedUids;

	public UidlSearchCommand(int i, BaseSocketConnection basesocketconnection, Map<String, Integer> map, ListResultListener listresultlistener, String uids[]) {
		super(i, basesocketconnection);
		matchedUids = new ArrayList<String>(16);
		uidMap = map;
		listener = listresultlistener;
		requestedUids = uids;
	}

	@Override
	public final void execute() throws Pop3Exception {
		try {
			if (connection == null ||  !connection.isEnabled()) {
				throw new Pop3Exception(this, 14, null, null, null, null);
			} else {
				ArrayList<Integer> messageNumbers = new ArrayList<Integer>(16);
				ArrayList<String> serverUids = new ArrayList<String>(16);
				// Fills two parallel lists, so the UID at an index in serverUids belongs to the
				// message number at the same index in messageNumbers.
				listUids(connection, uidMap, messageNumbers, serverUids);
				String uids[] = requestedUids;
				// Pop3Client.searchUids rejects a null array before queueing; an empty array
				// matches nothing and gives the listener an empty array.
				int count = uids.length;
				for (int j = 0; j < count; j++) {
					String s = uids[j];
					// indexOf compares with equals and takes the first match. Example: requested
					// "b", serverUids ["a","b"] and messageNumbers [1,2] give index 1, so
					// selectUid is called with 2 and "b" is recorded.
					int index = serverUids.indexOf(s);
					if (index >= 0) {
						int number = messageNumbers.get(index).intValue();
						selectUid(connection, uidMap, number);
						matchedUids.add(s);
					}
				}
			}
		} catch (IOException ioexception) {
			AppLog.error(TAG, "", ioexception);
			disconnect();
			handleError(ioexception);
		}
	}

	@Override
	public final void notifyResult() {
		try {
			AppLog.debug(TAG, StringDecoder.lastIndexOf(4, ""));
			// Built as a zero-length array when nothing matched, so the listener never receives
			// null.
			String[] uids = matchedUids.toArray(new String[matchedUids.size()]);
			if (listener != null)
				synchronized (this) {
					Thread.interrupted();
					listener.onListResult(getId(), uids);
				}
		} catch (RuntimeException runtimeexception) {
			AppLog.error(TAG, "", runtimeexception);
		}
	}

	static {
		TAG = UidlSearchCommand.class.getSimpleName();
	}
}
