/*
 * Implements HandlerRegistry by forwarding reads and flag updates to the MailStore3 database taken
 * from a MailStore4 source. Subscription and cursor calls go to a MailRequestHandler created on
 * first use. Nearly every method catches MailDbException and returns a neutral result: 0 for
 * counts, false for checks, null for cursors, lists and mailboxes, or nothing for void calls.
 * getCurrentMailbox has no such guard. Mailbox lookups resolve an account through the source and
 * throw MailException10 when the account is missing.
 */
package jp.co.ixvano.carriermail;

import android.database.Cursor;

import java.util.Date;
import java.util.List;

public class MailProviderImpl implements HandlerRegistry {
	private static final String EMPTY = "";

	/**
	 * Set in the constructor and used for warnings when an account or the current folder cannot be
	 * found.
	 */
	private Logger logger = null;

	private MailStore4 source = null;

	private MailRequestHandler requestHandler;

	public MailProviderImpl(MailStore4 source2) {
		this.logger = LogFactory
				.getLogger(StringResolver.valueOf(EMPTY, 825));
		this.source = source2;
		this.requestHandler = null;
	}

	/**
	 * Creates the handler on first use with a null account id, so its plain request subscribes
	 * across every account the source reports.
	 */
	private final MailRequestHandler getCache() {
		if (this.requestHandler == null) {
			this.requestHandler = new MailRequestHandler(this.source, null);
		}
		return this.requestHandler;
	}

	/**
	 * A MailDbException from the source yields null here instead of propagating.
	 */
	private final MailStore3 getDatabase() {
		try {
			return this.source.getDatabase();
		} catch (MailDbException e) {
			return null;
		}

	}

	@Override
	public String getTableName() {
		return StringDecoder.lastIndexOf(-12, EMPTY);
	}

	@Override
	public int countRows(int handle) throws MailException10 {
		try {
			// Every database call in this class passes null as the leading String[] argument.
			return getDatabase().countRows((String[]) null, handle);
		} catch (MailDbException e) {
			return 0;
		}

	}

	@Override
	public int updateRows(MailFlag type, boolean newVal, int handle) throws MailException10 {
		try {
			return getDatabase()
					.updateFlag((String[]) null, type, newVal, handle);
		} catch (MailDbException e) {
			return 0;
		}

	}

	@Override
	public int insertRows(List<FlaggedHandle> ids, int handle) throws MailException10 {
		try {
			return getDatabase().insertRows(
					(String[]) null, (List<FlaggedHandle>)ids, handle);
		} catch (MailDbException e) {
			return 0;
		}

	}

	@Override
	public int deleteRows(int handle) throws MailException10 {

		try {
			// Implemented as an update that sets READ to false for the handle's rows; the result
			// is the count returned by updateFlag.
			return getDatabase().updateFlag(
					(String[]) null, MailFlag.READ, false, handle);
		} catch (MailDbException e) {
			return 0;
		}

	}

	@Override
	public int markDeleted(int handle) throws MailException10 {
		try {
			// Sets MARKED to true for the handle's rows and returns the store's count.
			return getDatabase().updateFlag(
					(String[]) null, MailFlag.MARKED, true, handle);
		} catch (MailDbException e) {
			return 0;
		}
	}

	@Override
	public boolean hasPending() throws MailException10 {
		try {
			// True when the store reports any row whose READ flag is false.
			return getDatabase().hasFlag(
					(String[]) null, MailFlag.READ, false);
		} catch (MailDbException e) {
			return false;
		}
	}

	@Override
	public boolean hasFlagged() throws MailException10 {
		try {
			// True when the store reports any row whose MARKED flag is true.
			return getDatabase().hasFlag(
					(String[]) null, MailFlag.MARKED, true);
		} catch (MailDbException e) {
			return false;
		}
	}

	@Override
	public ContentStore getMailbox(String accountPath)
			throws MailException10 {
		try {
			// Resolution takes two steps: path to account id through the database, then id to
			// account through the source.
			String accountId = getDatabase().getAccountId(accountPath);
			MailAccount account = this.source.getAccount(accountId);
			if (account == null) {
				// A missing account is logged with its path and reported as a MailException10
				// carrying that path; the MailDbException handler below does not catch it.
				this.logger.warn(StringDecoder.lastIndexOf(1425, EMPTY) + accountPath);
				MailException10 exception = new MailException10(accountPath);
				throw exception;
			}
			return account.getMailbox(accountPath);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public ContentStore getCurrentMailbox()
			throws MailException10 {
		// Unlike the other lookups, this method has no try block, so any exception from the
		// database propagates to the caller.
		MailFolder view = getDatabase().getCurrentFolder();
		if (view == null) {
			this.logger.warn(StringDecoder.lastIndexOf(561, EMPTY));
			MailException10 exception = new MailException10(StringResolver.valueOf(EMPTY, 60));
			throw exception;
		}
		MailAccount account = this.source.getAccount(view.getAccountId());
		if (account == null) {
			this.logger.warn(StringResolver.valueOf(EMPTY, 5) + view.getAccountId());
			MailException10 exception2 = new MailException10(view.getAccountId());
			throw exception2;
		}
		// The ContentStore copies the folder's id, path, name, type and attributes along with the
		// resolved account, then keeps the folder itself through setFolder.
		ContentStore cstore = new ContentStore(view.getId(), view.getPath(), view.getName(), account, view.getType(), view.getAttributes());
		cstore.setFolder(view);
		return cstore;
	}

	@Override
	public List<String> listPage(int count, int page) throws MailException10 {
		try {
			return getDatabase()
					.listPage(null, count, page);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public Cursor queryAll() throws MailException10 {
		try {
			return getDatabase().queryAll(null);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public Cursor queryByName(String q) throws MailException10 {
		try {
			return getDatabase().queryByName(null, q);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public Cursor queryByKey(String key, String value)
			throws MailException10 {
		try {
			return getDatabase()
					.queryByKey(null, key, value);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public Cursor query(FlaggedHandle handle) throws MailException10 {
		try {
			// Both plain and ordered queries go through queryWithCallbackOrdered with no callback;
			// this one also passes no order.
			return queryWithCallbackOrdered(handle, null, null);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public Cursor queryOrdered(FlaggedHandle handle, String order)
			throws MailException10 {
		try {
			return queryWithCallbackOrdered(handle, null, order);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public String getValue(String key)
			throws MailException10 {
		try {
			return getDatabase().getValue(
					key);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public Cursor queryWithCallback(FlaggedHandle handle,
			MailFilterCallback callback) throws MailException10 {
		try {
			return getDatabase().query(null,
					handle, callback);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public Cursor queryWithCallbackOrdered(
			FlaggedHandle handle, MailFilterCallback callback,
			String order) throws MailException10 {

		try {
			return getDatabase()
					.queryOrdered((String)null, handle,
							(MailFilterCallback)callback, order);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public Cursor queryColumns(List<String> fields, FlaggedHandle handle, MailFilterCallback callback, String order) throws MailException10 {
		try {
			return getDatabase().queryColumns(fields, handle, callback, order);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public Cursor queryDateRange(List<String>fields, MailStore3.SortOrder ordering, Date dateLow,Date dateHigh, MailFilterCallback callback, String order) throws MailException10 {
		try {
			return getDatabase().queryDateRange(fields, ordering, dateLow, dateHigh, callback, order);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public int subscribe(String query, MailListener listener)
			throws MailException10 {
		try {
			// Subscriptions go to the lazily created handler. It returns the request id that is
			// later used with getCursor, releaseCursor, isSubscribed and unsubscribe.
			return getCache().request(query, listener);
		} catch (MailDbException e) {
			return 0;
		}
	}

	@Override
	public int subscribeFiltered(String query, List<String> accounts,
			MailListener listener) throws MailException10 {
		try {
			return getCache().requestFiltered(query, accounts, listener);
		} catch (MailDbException e) {
			return 0;
		}
	}

	@Override
	public int subscribeQuery(int handle, MailQuery query,
			MailListener listener) throws MailException10 {
		try {
			return getCache().requestQuery(handle, query, listener);
		} catch (MailDbException e) {
			return 0;
		}
	}

	@Override
	public Cursor getCursor(int requestId)
			throws MailException10 {
		try {
			return getCache().getCursorById(
					requestId);
		} catch (MailDbException e) {
			return null;
		}
	}

	@Override
	public Cursor getCursorByName(int requestId, String key)
			throws MailException10 {
		try {
			return getCache().getCursorByName(requestId, key);
		} catch (MailDbException e) {
			return null;
		}

	}

	@Override
	public void releaseCursor(int requestId) {
		try {
			// Failures while releasing are swallowed, so this void call never reports a
			// MailDbException.
			getCache().release(requestId);
		} catch (MailDbException e) {
		}
	}

	@Override
	public boolean isSubscribed(int requestId) {
		try {
			// Reports only whether the handler still holds a listener for the id.
			return getCache().hasRequest(requestId);
		} catch (MailDbException e) {
			return false;
		}
	}

	@Override
	public void unsubscribe(int requestId) {
		try {
			// As with releaseCursor, a MailDbException during cancellation is swallowed.
			getCache().cancel(requestId);
		} catch (MailDbException e) {
		}
	}
}
