/*
 * Tracks asynchronous query subscriptions on a MailStore3 service. Each request registers this
 * object as the store's listener and records the caller's listener in pending under the returned
 * request id. onResult relays each result to the recorded listener and drops the entry once a
 * result arrives with false status. Public request methods are synchronized on the instance, while
 * pending is also guarded by its own lock because onResult and hasRequest run without the instance
 * lock.
 */
package jp.co.ixvano.carriermail;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MailRequestHandler implements HandlerRegistry.MailListener {
	private Logger logger;

	/**
	 * Maps each request id to the caller's listener; every access locks this map.
	 */
	private HashMap<Integer, HandlerRegistry.MailListener> pending;

	private MailStore4 source;

	/**
	 * Null means subscriptions span all accounts of the source.
	 */
	private String accountName;

	public MailRequestHandler(MailStore4 source2, String accountId) {
		this.logger = LogFactory.getLogger(StringResolver.valueOf("", 54));
		this.pending = new HashMap<Integer, HandlerRegistry.MailListener>();
		// A source is required; null is rejected after the logger and map are set up.
		if (source2 == null) {
			throw new IllegalArgumentException(StringResolver.valueOf("", 2601));
		}
		this.source = source2;
		this.accountName = accountId;
	}

	private final MailStore3 getService() {
		try {
			// A MailStorageException from the source yields null instead of a service.
			return this.source.getDatabase();
		} catch (MailStorageException e) {
			return null;
		}
	}

	@Override
	public void onResult(int requestId, boolean status) {
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(String.format(StringResolver.valueOf("", 111), requestId,
					status));
		}
		HandlerRegistry.MailListener listener;
		synchronized (this.pending) {
			listener = (HandlerRegistry.MailListener) this.pending.get(requestId);
		}
		// The listener is called after the map lock is released, and ids with no recorded listener
		// are ignored.
		if (listener != null) {
			listener.onResult(requestId, status);
		}
		// A false status ends the subscription, and the entry is removed only after the listener
		// has seen it.
		if (!status) {
			synchronized (this.pending) {
				this.pending.remove(requestId);
			}
		}
	}

	public synchronized int request(String query, HandlerRegistry.MailListener listener)
			throws MailException10 {
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(String.format(StringResolver.valueOf("", 4), query));
		}
		List<String> accountIds = new ArrayList<String>();
		// Example: with accountName null and a source holding two accounts, both ids are passed;
		// with accountName set, only that one id is passed.
		if (this.accountName == null) {
			for (MailAccount account : this.source.getAccounts()) {
				accountIds.add(account.getId());
			}
		} else {
			accountIds.add(this.accountName);
		}
		int requestId = getService().subscribe(accountIds, query, this);
		synchronized (this.pending) {
			this.pending.put(requestId, listener);
		}
		return requestId;
	}

	public synchronized int requestFiltered(String query, List<String> filters,
			HandlerRegistry.MailListener listener) throws MailException10 {
		if (this.logger.isDebugEnabled()) {
			String f;
			if (filters != null) {
				f = Arrays.deepToString(filters.toArray(new String[0]));
			} else {
				f = StringResolver.valueOf("", 273);
			}
			this.logger.debug(String.format(StringDecoder.lastIndexOf(100, ""),
					query, f));
		}
		// Filters go to the store unchanged, including null; the debug text uses a placeholder
		// when they are null.
		int requestId = getService().subscribe(filters, query, this);
		synchronized (this.pending) {
			this.pending.put(requestId, listener);
		}
		return requestId;
	}

	public synchronized int requestQuery(int originId, HandlerRegistry.MailQuery query,
			HandlerRegistry.MailListener listener) throws MailException10 {
		if (query == null) {
			throw new IllegalArgumentException(StringResolver.valueOf("", 2303));
		}
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(String.format(StringDecoder.lastIndexOf(3, ""), originId));
			String f;
			if (query.getFields() != null) {
				f = Arrays.deepToString(query.getFields().toArray(
						new String[0]));
			} else {
				f = StringDecoder.lastIndexOf(86, "");
			}
			this.logger.trace(String.format(StringResolver.valueOf("", 81), f));
		}
		// The earlier cursor for originId is released before the new query is subscribed, but its
		// pending entry is not removed here.
		release(originId);
		int requestId = getService().subscribeQuery(originId, query, this);
		synchronized (this.pending) {
			this.pending.put(requestId, listener);
		}
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(String.format(StringResolver.valueOf("", 235), requestId));
		}
		return requestId;
	}

	public synchronized Cursor getCursorById(int handle) throws MailException10 {
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(String.format(StringResolver.valueOf("", 6), handle));
		}
		return getService().getCursor(handle);
	}

	public synchronized Cursor getCursorByName(int handle, String keyField)
			throws MailException10 {
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(String.format(StringResolver.valueOf("", 441), handle, keyField));
		}
		return getService().getCursorByName(handle, keyField);
	}

	/**
	 * Not synchronized, and it leaves pending untouched; only cancel or a false result removes an
	 * entry.
	 */
	public void release(int handle) {
		if (this.logger.isDebugEnabled()) {
			this.logger
					.debug(String.format(StringResolver.valueOf("", 1443), handle));
		}
		getService().release(handle);
	}

	public boolean hasRequest(int requestId) {
		boolean z;
		synchronized (this.pending) {
			z = this.pending.containsKey(requestId);
		}
		return z;
	}

	public synchronized void cancel(int requestId) {
		if (this.logger.isDebugEnabled()) {
			this.logger.debug(String.format(StringResolver.valueOf("", 52), requestId));
		}
		// The store cancels the request first, and only then is the listener mapping dropped.
		getService().cancel(requestId);
		synchronized (this.pending) {
			this.pending.remove(requestId);
		}
	}
}
