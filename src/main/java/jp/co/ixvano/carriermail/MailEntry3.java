/*
 * Carries one address-list entry and loads or saves those lists for the current session's account.
 * loadList and saveList only post work to a Handler on the main looper and return true once it is
 * queued; results arrive later through the callbacks. Each run finds the AddressListManager for
 * the session account, where list type ACTION_ADD selects the blocked list and any other value
 * selects the allowed list.
 */
package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailEntry3 {
	public interface Callback {
		// ロード完了通知
		void onLoaded(int errorCode, int type, MailEntry3[] entries);
		void onCount(int errorCode, int type, int numOfEntries);
	}
	private String mailId;
	private String subject;
	/**
	 * 日付
	 */
	private Calendar date;

	public static final int ACTION_NONE = 0;
	public static final int ACTION_ADD = 1;
	public static final int ACTION_DELETE = 2;

	private int action;
	static private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(ip.lastIndexOf(-10, ""));
	private static final boolean DEBUG = false;
	/**
	 * Bound to the main looper, so both posted runnables run on the main thread in the order they
	 * were posted.
	 */
	private static final Handler handler;

	static {
		handler = new Handler(Looper.getMainLooper());
	}

	public static boolean loadList(final int list, final Callback callback) {
		try {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					try {
						int resultCode = 0;
						MailEntry3[] entries = null;
						AccountManager3 am = AccountManager3.requireInstance();
						if (am != null) {
							Account3 account = am.currentSession();
							if(account!=null) {

							AddressListManager alm = AddressListManager.find(account.getAccountName());
							// Example: list 1 (ACTION_ADD) reads the blocked entries, while 0 or 2
							// read the allowed entries; the same value is stored as each entry's
							// action.
							List<AddressListManager.QueueEntry> list0 = (list == ACTION_ADD) ? alm.getBlocked() : alm.getAllowed();
							List<MailEntry3> result = new ArrayList<MailEntry3>();
							for(AddressListManager.QueueEntry qe: list0) {
								MailEntry3 entry = new MailEntry3();
								Calendar number = Calendar.getInstance();
								number.setTimeInMillis(qe.getTimestamp());
								// The label is stored as mailId and the address as subject,
								// following the parameter order of init.
								entry.init(list, qe.getLabel(), qe.getAddress(), number);
								result.add(entry);
							}
							entries = result.toArray(new MailEntry3[] {});
							} else {
								// With no session account, or no account manager, onLoaded
								// receives 10002 and null entries.
								resultCode = 10002;
							}
						} else {
							resultCode = 10002;
						}
						callback.onLoaded(resultCode, list, entries);
					} catch (MailGuardException ex) {
					}
				}
			};
			handler.post(runnable);
			return true;
		} catch (MailGuardException ex) {
		}
		return false;
	}

	public Calendar getDate() {
		return date;
	}

	public String getSubject() {
		return subject;
	}

	public int getAction() {
		return action;
	}

	public static boolean saveList(final MailEntry3[] entries, final IntCallback callback) {
		try {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					int resultCode = 0;
					AccountManager3 am = AccountManager3.requireInstance();
					if (am != null) {
						Account3 account = am.currentSession();
						if(account!=null) {
							AddressListManager alm = AddressListManager.find(account.getAccountName());
							// entries must be non-null, because its length is read inside the
							// posted runnable on the main thread.
							int len = entries.length;
							for(int i=0;i<len;++i) {
								MailEntry3 entry = entries[i];
								// Entries whose action is ACTION_ADD are removed from the blocked
								// list by subject; all others are removed from the allowed list.
								if (entry.getAction() == MailEntry3.ACTION_ADD) {
									// deleteBlock
									alm.removeBlocked(entry.getSubject());
								} else {
									// deleteAllow
									alm.removeAllowed(entry.getSubject());
								}
								// The progress index is zero-based, so three entries give calls
								// (0,3), (1,3) and (2,3), followed by onStatus.
								callback.onStatusDetail(i, len);
							}
						} else {
							resultCode = 10002;
						}
					} else {
						resultCode = 10002;
					}

					callback.onStatus(resultCode);
				}
			};
			handler.post(runnable);
			return true;
		} catch (MailGuardException ex) {
		}
		return false;
	}

	public void reset() {
	}

	public String getMailId() {
		return mailId;
	}

	/**
	 * The second argument becomes mailId and the third becomes subject, so in loaded entries
	 * subject holds the address.
	 */
	public void init(int type, String subject, String extra, Calendar timestamp) {
		try {
			this.action = type;
			this.mailId = subject;
			this.subject = extra;
			this.date = timestamp;
		} catch (MailGuardException ex) {
		}
	}

	/**
	 * 本文を取得する
	 *
	 * @return 本文
	 */
	public String getBodyText() {
		String body = null;
		try {
			// Builds a new AddressEntry from subject and then mailId on every call; a
			// MailGuardException gives null.
			AddressEntry entry = new AddressEntry(subject, mailId);
			body = entry.getBodyText();
		} catch (MailGuardException ex) {
		}
		return body;
	}

	public AddressEntry.BodyInfo getBodyInfo() {
		AddressEntry.BodyInfo body = null;
		try {
			AddressEntry entry = new AddressEntry(subject, mailId);
			body = entry.getBodyInfo();
		} catch (MailGuardException ex) {
		}
		return body;
	}
}
