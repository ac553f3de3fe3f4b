/*
 * Wraps a ContactProvider as a MailRepository for one account name and folder key fixed at
 * construction. Each query forwards those two values, or the caller's key or match text, to the
 * provider and returns its answer. When the provider throws StorageException13, the method returns
 * its starting value instead: null for arrays, lists and maps, and 0 for counts and sizes.
 * getAllItems chains fetchNames with one getItem call per id. close() drops the provider
 * reference, so no query should run after it.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountStore3 implements MailRepository {
	private ContactProvider storage = null;
	private String accountName = null;
	private String accountKey = null;

	private final String getAccountName() {
		return accountName;
	}

	private final String getAccountKey() {
		return accountKey;
	}

	/**
	 * The no-argument constructor is private, so every instance gets an account, a folder and its
	 * own provider.
	 */
	private AccountStore3() {
		super();
	}

	public AccountStore3(Context context, String account, String folder) {
		this.accountName = account;
		this.accountKey = folder;
		// Each store builds its own ContactProvider from the given context.
		this.storage = new ContactProvider(context);
	}

	public void close() {
		try {
			storage = null;
		} catch (StorageException13 e) {
		}
	}

	@Override
	public String[] getNames(Context context) {
		String[] result = null;
		try {
			result = storage.queryIds(context, getAccountName(), getAccountKey());
		} catch (StorageException13 e) {
		}
		return result;
	}

	@Override
	public MailMessage3 getItem(Context context, String key) {
		MailMessage3 result = null;
		try {
			// Lookup by key alone; the account and folder are not passed for single items.
			result = storage.findMessage(context, key);
		} catch (StorageException13 e) {
		}
		return result;
	}

	@Override
	public MailMessage3[] getItems(Context context, String matchText) {
		MailMessage3[] result = null;
		try {
			result = storage.findContactsByNumber(context, getAccountName(), getAccountKey(),
					matchText);
		} catch (StorageException13 e) {
		}
		return result;
	}

	@Override
	public int getCount(Context context, String matchText) {
		int result = 0;
		try {
			result = storage.countMatching(context, getAccountName(),
					getAccountKey(), matchText);
		} catch (StorageException13 e) {
		}
		return result;
	}

	@Override
	public long getSize(Context context, String matchText) {
		long result = 0;
		try {
			// The size query takes only matchText; unlike getCount, it does not pass the account
			// or folder.
			result = storage.getMessageSize(context, matchText);
		} catch (StorageException13 e) {
		}
		return result;
	}

	@Override
	public ContactEntry[] getAttachments(Context context,
			String ids) {
		ContactEntry[] result = null;
		try {
			result = storage.queryThreads(context, getAccountName(),
					getAccountKey(), ids);
		} catch (StorageException13 e) {
		}
		return result;
	}

	@Override
	public MailMessage3[] getAllItems(Context context) {
		// Ids come from fetchNames, and each id is fetched with its own getItem call, so n ids
		// cost n provider queries. A null item from a failed lookup stays in the array at its
		// position.
		String[] ids = fetchNames(context);
		ArrayList<MailMessage3> finalize = new ArrayList<MailMessage3>();
		for (String id : ids) {
			finalize.add(getItem(context, id));
		}
		return finalize.toArray(new MailMessage3[] {});
	}

	/**
	 * fetchNames, listNames, getIds and listIds are not in MailRepository; each returns null when
	 * the provider throws.
	 */
	public String[] fetchNames(Context context) {
		String[] result = null;
		try {
			result = storage.queryAddresses(context, getAccountName(),
					getAccountKey());
		} catch (StorageException13 e) {
		}
		return result;
	}

	public List<String> listNames(Context context) {
		List<String> result = null;
		try {
			result = storage.listContactTriples(context, getAccountName(),
					getAccountKey());
		} catch (StorageException13 e) {
		}
		return result;
	}

	public String[] getIds(Context context) {
		String[] result = null;
		try {
			result = storage.queryKeys(context, getAccountName(), getAccountKey());
		} catch (StorageException13 e) {
		}
		return result;
	}

	public List<String> listIds(Context context) {
		List<String> result = null;
		try {
			result = storage.listContactRows(context, getAccountName(), getAccountKey());
		} catch (StorageException13 e) {
		}
		return result;
	}

	@Override
	public HashMap<String, ArrayList<MailMessage3>> queryMessagesMap(
			Context context, ArrayList<String> matchText,
			String[] ignoreList) {
		HashMap<String, ArrayList<MailMessage3>> result = null;
		try {
			result = storage.groupContactsByKey(context, matchText,
					ignoreList);
		} catch (StorageException13 e) {
		}
		return result;
	}
}
