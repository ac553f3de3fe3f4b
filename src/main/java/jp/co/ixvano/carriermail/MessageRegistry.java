/*
 * Keeps a synchronized list of AbstractMailProvider objects. getAll returns a snapshot array, add
 * and remove take non-null providers, and clear closes each open provider before dropping it. The
 * constructor's context is not kept.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

import java.util.ArrayList;

public class MessageRegistry {
	private ArrayList<AbstractMailProvider> items = null;

	public MessageRegistry(Context context) {
		this.items = new ArrayList<AbstractMailProvider>();
	}

	public synchronized AbstractMailProvider[] getAll() {
		AbstractMailProvider[] result = null;
		try {
			result = items.toArray(new AbstractMailProvider[] {});
		} catch (CacheException7 e) {
		}
		return result;
	}

	public synchronized void add(AbstractMailProvider item) {
		try {
			Preconditions.checkNotNull(item);
			items.add(item);
		} catch (CacheException7 e) {
		}
	}

	public synchronized void remove(AbstractMailProvider item) {
		try {
			Preconditions.checkNotNull(item);
			items.remove(item);
		} catch (CacheException7 e) {
		}
	}

	public synchronized void clear() {
		releaseAll();
	}

	private final void releaseAll() {
		// The loop runs over a copy because items shrinks as each provider is removed.
		AbstractMailProvider[] ids = items
				.toArray(new AbstractMailProvider[] {});
		for (AbstractMailProvider id : ids) {
			if (id.isOpened() == true) {
				id.close();
			}
			items.remove(id);
		}
	}
}
