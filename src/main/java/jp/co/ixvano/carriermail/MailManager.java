/*
 * A singleton that builds a MessageRegistry of mail providers and answers address lookups. Lookups
 * use only the providers whose identifiers match the default account pair from DefaultValues. init
 * must succeed before getEntries or getEntriesMap. init registers and opens the provider for the
 * default account; shutdown empties the registry, closing the providers that are open. getEntries
 * caches each lookup in RouteCache, so a repeated lookup skips the providers. init and shutdown
 * are synchronized; lookups are not.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MailManager {
	private static MailManager INSTANCE;

	static {
		try {
			INSTANCE = new MailManager();
		} catch (ArgumentStateException e) {
		}
	}

	private Logger logger = LoggerFactory.getLogger(StringLookup.lastIndexOf(6,
			""));

	private MessageRegistry registry = null;
	private boolean initialized = false;

	public static MailManager getInstance() {
		return INSTANCE;
	}

	private MailManager() {
		super();
	}

	private final boolean isInitialized() {
		return initialized;
	}

	private final void markInitialized() {
		try {
			initialized = true;
		} catch (ArgumentStateException e) {
		}
	}

	private final void clearInitialized() {
		try {
			initialized = false;
		} catch (ArgumentStateException e) {
		}
	}

	/**
	 * A second init without shutdown only logs a warning and returns false. The registry is made
	 * once and kept across shutdown, so a later init reuses the same object.
	 */
	public synchronized boolean init(Context context) {
		boolean result = false;
		if (isInitialized() == true) {
			logger.warn(StringLookup.lastIndexOf(-31, ""));
		} else {
			Preconditions.checkNotNull(context);
			if (registry == null) {
				registry = new MessageRegistry(context);
			}
			// If no provider can be had, loadDefaultAccount only logs, so init still returns true
			// with nothing registered.
			loadDefaultAccount(context);
			markInitialized();
			result = true;
		}
		return result;
	}

	private final void loadDefaultAccount(Context context) {
		try {
			logger.debug(StringTable.valueOf("", 20));
			// Elements 0 and 1 are used as id and key, so the defaults array needs at least two
			// entries.
			String[] defaultAccount = DefaultValues.getInstance()
					.getDefaults();
			CarrierMailProvider storage = getAccount(context,
					defaultAccount[0], defaultAccount[1]);

			if (storage != null) {
				storage.open();
			} else {
				logger.error(StringLookup.lastIndexOf(42, "")
				+ defaultAccount[0] + "" + defaultAccount[1]
				+ StringLookup.lastIndexOf(4, ""));
			}
		} catch (ArgumentStateException e) {
		}
	}

	public synchronized boolean shutdown(Context context) {
		boolean result = false;
		try {
			if (isInitialized() == false) {
				logger.warn(StringLookup.lastIndexOf(4, ""));
			} else {
				Preconditions.checkNotNull(context);
				registry.clear();
				clearInitialized();
				result = true;
			}
		} catch (ArgumentStateException e) {
		}
		return result;
	}

	public CarrierMailProvider getAccount(Context context, String id,
			String key) {
		CarrierMailProvider result = null;
		try {
			// Every provider created is added to the registry, so two calls with the same id and
			// key register two entries.
			result = (CarrierMailProvider) MailFactory.create(context,
					CarrierMailProvider.buildUri(context, id, key));
			if (result == null) {
				logger.error(StringTable.valueOf("", 147));
			} else {
				logger.debug(StringLookup.lastIndexOf(117, "") + id
				+ StringTable.valueOf("", -35) + key + StringTable.valueOf("", 3));
				registry.add(result);
			}
		} catch (ArgumentStateException e) {
			result = null;
		}
		return result;
	}

	/**
	 * A provider matches only if its identifiers are non-null and the first two entries equal
	 * service and name exactly. For example, {"a","b"} matches service "a" and name "b", but not
	 * name "c".
	 */
	private final AbstractMailProvider[] findMessageStores(String service, String name) {
		ArrayList<AbstractMailProvider> result = new ArrayList<AbstractMailProvider>();
		AbstractMailProvider[] items = registry.getAll();
		for (AbstractMailProvider item : items) {
			String[] keyPair = item.getIdentifiers();
			if (keyPair != null && keyPair[0] != null && keyPair[1] != null
					&& service.equals(keyPair[0]) && name.equals(keyPair[1])) {
				result.add(item);
			}
		}
		return result.toArray(new AbstractMailProvider[] {});
	}

	public MailMessage3[] getEntries(String matchText) {
		MailMessage3[] result = null;
		try {
			Preconditions.checkTrue(isInitialized());

			ArrayList<MailMessage3> finalize = new ArrayList<MailMessage3>();
			MailMessage3[] cache = RouteCache.getInstance().get(matchText);
			if (cache == null) {
				String[] defaultAccount = DefaultValues.getInstance().getDefaults();
				AbstractMailProvider[] storages = findMessageStores(defaultAccount[0],
						defaultAccount[1]);

				boolean contactFound = false;
				for (AbstractMailProvider store : storages) {
					MailMessage3[] entries = store.getMessages(matchText);
					// Null or empty arrays from a store are skipped and do not count as found.
					if (entries != null && entries.length > 0) {
						for (MailMessage3 entry : entries) {
							finalize.add(entry);
						}
						contactFound = true;
					}
				}

				// 見つからない場合はキャッシュにだけ空の項目を登録する
				cache = contactFound ? finalize.toArray(new MailMessage3[] {})
						: new MailMessage3[] { new MailMessage3.Builder().withUuid(null).withText(matchText).build() };
				RouteCache.getInstance().put(new String(matchText), cache);
			} else {
				// On a cache hit, entries whose getSubject() is null are left out of the result.
				for (MailMessage3 entry : cache) {
					if (entry.getSubject() != null) {
						finalize.add(entry);
					}
				}
			}
			result = finalize.toArray(new MailMessage3[] {});
		} catch (ArgumentStateException e) {
		}
		return result;
	}

	public HashMap<String, ArrayList<MailMessage3>> getEntriesMap(
			ArrayList<String> matchText) {
		HashMap<String, ArrayList<MailMessage3>> result = null;
		try {
			// useCache is always false here, so RouteCache is neither read nor written by
			// getEntriesMap.
			result = collectEntries(matchText, false);
		} catch (ArgumentStateException e) {
		}
		return result;
	}

	private final HashMap<String, ArrayList<MailMessage3>> collectEntries(
			ArrayList<String> matchText, boolean useCache) {
		Preconditions.checkTrue(isInitialized());
		HashMap<String, ArrayList<MailMessage3>> result = new HashMap<String, ArrayList<MailMessage3>>();

		ArrayList<String> finalize;
		if (useCache == true) {
			finalize = new ArrayList<String>();

			// Addresses found in RouteCache go straight into the result as new lists; only the
			// misses are sent to the providers.
			for (String mail : matchText) {
				MailMessage3[] cache = RouteCache.getInstance().get(mail);
				if (cache == null) {
					finalize.add(mail);
				} else {
					ArrayList<MailMessage3> bucket = new ArrayList<MailMessage3>(
							Arrays.asList(cache));
					result.put(mail, bucket);
				}
			}
		} else {
			finalize = matchText;
		}

		if (finalize.size() != 0) {
			String[] defaultAccount = DefaultValues.getInstance().getDefaults();
			AbstractMailProvider[] storages = findMessageStores(defaultAccount[0],
					defaultAccount[1]);
			for (AbstractMailProvider store : storages) {
				HashMap<String, ArrayList<MailMessage3>> events = store
						.getMessagesGrouped(finalize, new String[] {
							defaultAccount[0] });
				for (Map.Entry<String, ArrayList<MailMessage3>> mail : events
						.entrySet()) {
					String address = mail.getKey();
					// Results for the same address from several stores are merged into one list,
					// in store order.
					ArrayList<MailMessage3> bucket = result.get(address);
					if (bucket == null) {
						bucket = new ArrayList<MailMessage3>();
						result.put(address, bucket);
					}
					bucket.addAll(mail.getValue());
				}
			}
		}
		return result;
	}
}
