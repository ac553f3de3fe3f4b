/*
 * Keeps one manager per mail account key, each holding an allowed list and a blocked list of
 * addresses. The manager loads both lists from the account's store when it is built. Each add,
 * remove or clear changes the in-memory sorted set and then writes through to the store. Each list
 * is kept newest first and capped at MAX_SIZE by dropping its oldest entry. Address history
 * records are not cached: they are read from and written to the store on every call. getOrCreate
 * must run for a key before find returns anything but null for it.
 */
package jp.co.ixvano.carriermail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

/**
 * MailStore単位で許可リスト・拒否リストとアドレス履歴を管理する<br>
 * addAllowedは許可リストに追加します<br>
 * addBlockedは拒否リストに追加します<br>
 * removeAllowedは許可リストから削除します<br>
 * removeBlockedは拒否リストから削除します<br>
 * clearAllowedは許可リストから全削除します<br>
 * clearBlockedは拒否リストから全削除します<br>
 * getAllowedは許可リストの取得を行います<br>
 * getBlockedは拒否リストの取得を行います<br>
 * getRecordsは指定したアドレスの履歴を取得します<br>
 * saveRecordは履歴を保存します<br>
 *
 */
public class AddressListManager {

	///最大数
	private static final int MAX_SIZE = 50;
	///MailStoreのAccountKeyとインスタンス
	private static HashMap<String, AddressListManager> instances = new HashMap<String, AddressListManager>();
	///ログ
	private Logger log = LogFactory.getLogger(StringResolver.valueOf("", 1357));

	///許可アドレス/名称/日時
	private TreeSet<QueueEntry> allowed;
	///拒否アドレス/名称/日時
	private TreeSet<QueueEntry> blocked;
	///MailStoreインスタンス
	private MailStore4 account;

	/**
	 * 日時の新しい順に並べる(同一日時でも0を返さない)
	 */
	private static Comparator<QueueEntry> orderByTimestamp = new Comparator() {
		///比較ロジック
		@Override
		public int compare(Object arg0, Object arg1) {
			try {
				return compareEntries((QueueEntry) arg0, (QueueEntry) arg1);
			} catch (MailOperationException2 e) {
				return 0;
			}
		}
		///比較ロジック
		public int compareEntries(QueueEntry queue1, QueueEntry queue2) {
			try {
				// Newer timestamps sort first: for entries stamped 200 and 100, compare(100-entry,
				// 200-entry) returns 1, so the 200 entry comes first. Because 0 is never returned
				// for real entries, the set treats no two entries as duplicates and keeps both.
				// Duplicates by address are therefore removed by the explicit scan in removeEntry,
				// not by the set itself.
				return queue1.getTimestamp() < queue2.getTimestamp() ? 1 : -1;
			} catch (MailOperationException2 e) {
				return 0;
			}
		}
	};

	/**
	 * コンストラクタ<br>
	 * 許可リスト・拒否リストをMailStoreから読み込む
	 */
	private AddressListManager(MailStore4 a_account) {
		account = a_account;

		// Both sets share the static comparator, so first() is the newest entry and last() the
		// oldest; addEntry relies on last() to evict.
		allowed = new TreeSet<QueueEntry>(orderByTimestamp);
		blocked = new TreeSet<QueueEntry>(orderByTimestamp);

		//許可リスト生成
		List<ListItem> allowedInStore = getStore().getListItems(ListItem.ListKind.ALLOWED);
		// A null list from the store leaves the set empty; the store's lists are loaded in full,
		// with no MAX_SIZE cut applied here.
		if (allowedInStore != null) {
			for (ListItem entry : allowedInStore) {
				String address = entry.getAddress();
				String label = entry.getLabel();
				// Items without an address are skipped, since the QueueEntry constructor throws
				// IllegalArgumentException on a null address.
				if (address != null) {
					allowed.add(new QueueEntry(address, label, entry.getTimestamp()));
				}
			}
		}
		//拒否リスト生成
		List<ListItem> blockedInStore = getStore().getListItems(ListItem.ListKind.BLOCKED);
		if (blockedInStore != null) {
			for (ListItem entry : blockedInStore) {
				String address = entry.getAddress();
				String label = entry.getLabel();
				if (address != null) {
					blocked.add(new QueueEntry(address, label, entry.getTimestamp()));
				}
			}
		}
	}

	/**
	 * インスタンスの取得<br>
	 * インスタンスが不存在の場合はnull
	 * @param a_key MailStoreのAccountKey
	 * @return インスタンス
	 */
	public static synchronized AddressListManager find(String a_key) {
		try {
			// The IllegalArgumentException is not a MailOperationException2, so it reaches the
			// caller. find never creates a manager; an unknown key yields null from the map.
			if (a_key == null) throw new IllegalArgumentException(StringDecoder.lastIndexOf(6, ""));
			AddressListManager mgr = instances.get(a_key);
			return mgr;
		} catch (MailOperationException2 e) {
			return null;
		}
	}

	/**
	 * インスタンス取得、生成ロジック<br>
	 * インスタンスが不存在の場合は生成して返す<br>
	 * @param a_account MailStoreインスタンス
	 * @return インスタンス
	 */
	public static synchronized AddressListManager getOrCreate(MailStore4 a_account) {
		try {
			if (a_account == null) throw new IllegalArgumentException(StringResolver.valueOf("", 4));

			// Managers are keyed by account key, so two MailStore4 objects with the same key share
			// one manager, which keeps whichever account created it first.
			String key = a_account.getAccountKey();
			AddressListManager mgr = instances.get(key);
			// Lookup and creation happen under the class lock, so at most one manager is built per
			// key.
			if (mgr == null) {
				mgr = new AddressListManager(a_account);
				instances.put(key, mgr);
			}

			return mgr;

		} catch (MailOperationException2 e) {
			return null;
		}
	}

	/**
	 * 指定したkeyのAddressListManagerを破棄します<br>
	 * 対象が無い場合は何もしません。<br>
	 *
	 * @param a_key アカウントキー
	 */
	public static synchronized void release(String a_key) {
		try {
			if (a_key == null) throw new IllegalArgumentException(StringResolver.valueOf("", 133));
			// Only the map reference is dropped and the stored lists stay; a later getOrCreate
			// rebuilds the manager from the store.
			instances.remove(a_key);
		} catch (MailOperationException2 e) {
		}
	}

	//------------- 内部ロジック

	///MailStoreを返す
	private final MailStore3 getStore() {
		try {
			// Every store access goes through here, asking the account for its store on each call.
			return account.getMailStore();
		} catch (MailOperationException2 e) {
			return null;
		}
	}

	///指定したTreeSetの種別を返す。
	private final ListItem.ListKind getListType(TreeSet<QueueEntry> a_array) {
		try {
			// Sets are matched by identity, so only this manager's own two sets map to a list
			// kind; any other set throws.
			if (a_array == allowed) {
				return ListItem.ListKind.ALLOWED;
			} else if (a_array == blocked) {
				return ListItem.ListKind.BLOCKED;
			} else {
				throw new RuntimeException(StringResolver.valueOf("", -53));
			}
		} catch (MailOperationException2 e) {
			return null;
		}
	}

	///指定したaddressとマッチするエントリを削除します
	private final synchronized void removeEntry(TreeSet<QueueEntry> a_array, String a_address, boolean a_is_remove_from_server) {
		if (a_array == null) throw new IllegalArgumentException();
		// A null address is ignored, so removing with null changes nothing.
		if (a_address != null) {
			boolean flag = false;

			Iterator<QueueEntry> itor = a_array.iterator();
			while (itor.hasNext()) {
				QueueEntry entry = itor.next();
				// Addresses are compared with String.equals, so case and spelling must match
				// exactly; only the first match is removed, which is enough because addEntry keeps
				// one entry per address.
				if (entry.getAddress().equals(a_address)) {
					itor.remove();
					flag = true;
					if (log.isDebugEnabled()) log.debug(StringDecoder.lastIndexOf(95, "") + entry.toString());
					break;
				}
			}

			// The store is touched only when an entry was really removed from memory and the
			// caller asked for it; addEntry passes false so the old entry leaves memory only
			// before the new one is written.
			if (flag && a_is_remove_from_server) {
				ListItem.ListKind type = getListType(a_array);
				getStore().removeListItem(a_address, type);
			}
		}
	}

	///MailStoreからデータと一時オブジェクトを削除します。
	private final synchronized void clearList(TreeSet<QueueEntry> a_array) {
		if (a_array == null) throw new IllegalArgumentException();

		ListItem.ListKind type = getListType(a_array);
		// Each entry is removed from memory and then from the store, one store call per entry; an
		// empty set makes no store call.
		Iterator<QueueEntry> itor = a_array.iterator();
		while (itor.hasNext()) {
			QueueEntry entry = itor.next();
			if (log.isDebugEnabled()) log.debug(StringDecoder.lastIndexOf(6, "") + entry.toString());
			itor.remove();
			getStore().removeListItem(entry.getAddress(), type);
		}
	}

	///指定したaddressを一度削除して指定したTreeSetに追加します
	private final synchronized void addEntry(TreeSet<QueueEntry> a_array, String a_address, String a_label, Date a_date) {
		if (a_array == null) throw new IllegalArgumentException();
		if (a_address != null) {
			// Dropping any older entry for the address first keeps one entry per address and
			// re-sorts it by the new date; replacing an address leaves the size unchanged.
			removeEntry(a_array, a_address, false);
			// A null date means now.
			if (a_date == null) a_date = new Date();
			long time = a_date.getTime();
			QueueEntry entry = new QueueEntry(a_address, a_label, time);
			a_array.add(entry);
			if (log.isDebugEnabled()) log.debug(StringResolver.valueOf("", 875) + entry.toString());

			ListItem.ListKind type = getListType(a_array);
			getStore().addListItem(a_address, a_label, time, type);

			// Example: with 50 entries, adding a new address makes 51, so the oldest is removed
			// from memory and store. If the added date is the oldest of all, the new entry itself
			// is the one evicted.
			if (a_array.size() > MAX_SIZE) {
				try {
					QueueEntry last = a_array.last();
					removeEntry(a_array, last.getAddress(), true);
				} catch (NoSuchElementException e) {}
			}
		}
	}

	///指定したリストの複製を返します
	private final List<QueueEntry> snapshot(TreeSet<QueueEntry> a_array) {
		// The copy is taken under the set's own lock, keeps the newest-first order, and lets
		// callers iterate or change the list without affecting the set.
		ArrayList<QueueEntry> list = new ArrayList<QueueEntry>();

		synchronized(a_array) {
			for (QueueEntry entry: a_array) {
				list.add(entry);
			}
		}

		if (log.isDebugEnabled()) {
			for (QueueEntry entry: list) {
				log.debug(StringResolver.valueOf("", 4) + entry.toString());
			}
		}

		return list;
	}

	///addressを正規化して返します
	private final String normalizeAddress(String a_address) {
		// The public add and remove methods normalize through here while the Raw variants do not,
		// so an address added raw may not match a later normalized remove.
		return AddressNormalizer.normalize(a_address);
	}

	//------------- 公開インターフェース

	/**
	 * addressを正規化して許可リストに追加します(既にあった場合は置き換えます)<br>
	 *
	 * @param a_address アドレス(例：abc@example.com)
	 * @param a_label 名称
	 * @param a_date 日時(nullの場合は現在時刻)
	 */
	public void addAllowed(String a_address, String a_label, Date a_date) {
		try {
			// Only MailOperationException2 is swallowed here; other runtime exceptions from the
			// store reach the caller.
			addEntry(allowed, normalizeAddress(a_address), a_label, a_date);
		} catch (MailOperationException2 e) {}
	}
	/**
	 * addressを正規化して拒否リストに追加します(既にあった場合は置き換えます)<br>
	 *
	 * @param a_address アドレス(例：abc@example.com)
	 * @param a_label 名称
	 * @param a_date 日時(nullの場合は現在時刻)
	 */
	public void addBlocked(String a_address, String a_label, Date a_date) {
		try {
			addEntry(blocked, normalizeAddress(a_address), a_label, a_date);
		} catch (MailOperationException2 e) {}
	}

	/**
	 * addressを正規化せずに許可リストに追加します(既にあった場合は置き換えます)<br>
	 *
	 * @param a_address アドレス(例：abc@example.com)
	 * @param a_label 名称
	 * @param a_date 日時(nullの場合は現在時刻)
	 */
	public void addAllowedRaw(String a_address, String a_label, Date a_date) {
		try {
			// The address is stored exactly as given; a null address is silently ignored by
			// addEntry.
			addEntry(allowed, a_address, a_label, a_date);
		} catch (MailOperationException2 e) {}
	}
	/**
	 * addressを正規化せずに拒否リストに追加します(既にあった場合は置き換えます)<br>
	 *
	 * @param a_address アドレス(例：abc@example.com)
	 * @param a_label 名称
	 * @param a_date 日時(nullの場合は現在時刻)
	 */
	public void addBlockedRaw(String a_address, String a_label, Date a_date) {
		try {
			addEntry(blocked, a_address, a_label, a_date);
		} catch (MailOperationException2 e) {}
	}

	/**
	 * 許可リスト取得します<br>
	 *
	 * @return リスト
	 */
	public synchronized List<QueueEntry> getAllowed() {
		if (log.isDebugEnabled()) log.debug(StringResolver.valueOf("", 5));
		// This locks the manager, and snapshot then also locks the set while copying.
		return snapshot(allowed);
	}
	/**
	 * 拒否リスト取得します<br>
	 *
	 * @return リスト
	 */
	public synchronized List<QueueEntry> getBlocked() {
		if (log.isDebugEnabled()) log.debug(StringResolver.valueOf("", 777));
		return snapshot(blocked);
	}

	/**
	 * addressを正規化して許可リストから削除します<br>
	 *
	 * @param a_address アドレス(例：abc@example.com)<br>
	 */
	public void removeAllowed(String a_address) {
		try {
			// Removal also deletes the item from the store; an address not in the list changes
			// nothing.
			removeEntry(allowed, normalizeAddress(a_address), true);
		} catch (MailOperationException2 e) {}
	}
	/**
	 * addressを正規化して拒否リストから削除します<br>
	 *
	 * @param a_address アドレス(例：abc@example.com)<br>
	 */
	public void removeBlocked(String a_address) {
		try {
			removeEntry(blocked, normalizeAddress(a_address), true);
		} catch (MailOperationException2 e) {}
	}
	/**
	 * 許可リストから全削除します<br>
	 *
	 */
	public void clearAllowed() {
		if (log.isDebugEnabled()) log.debug(StringDecoder.lastIndexOf(-84, ""));
		// This method itself is not synchronized, but clearList is, so the clear runs under the
		// manager's lock.
		clearList(allowed);
	}
	/**
	 * 拒否リストから全削除します<br>
	 *
	 */
	public void clearBlocked() {
		if (log.isDebugEnabled()) log.debug(StringDecoder.lastIndexOf(5, ""));
		clearList(blocked);
	}

	/**
	 * 指定したアドレスの履歴を取得します<br>
	 *
	 * @param a_address アドレス(例：abc@example.com)<br>
	 * @return リスト
	 */
	public List<AddressRecord> getRecords(String a_address) {
		// The IllegalArgumentException is not caught here and goes to the caller.
		if (a_address == null) throw new IllegalArgumentException(StringDecoder.lastIndexOf(-36, ""));
		if (log.isDebugEnabled()) log.debug(String.format(StringDecoder.lastIndexOf(70, ""), a_address));

		// History is fetched from the store on every call and never cached.
		List<MailStore3.StoredEntry> store = getStore().getAddressRecords(a_address);
		ArrayList<AddressRecord> list = new ArrayList<AddressRecord>();
		for (MailStore3.StoredEntry entry: store) {
			// The AddressRecord constructor throws if the store returns an entry with a null
			// address or label.
			list.add(new AddressRecord(entry.address, entry.label, entry.timestamp));
		}
		return list;
	}

	/**
	 * addressと名称の組み合わせで履歴を保存します<br>
	 *
	 * @param a_record 保存データ
	 */
	public void saveRecord(AddressRecord a_record) {
		try {
			if (a_record == null) throw new IllegalArgumentException(StringResolver.valueOf("", -8));
			if (log.isDebugEnabled()) log.debug(String.format(StringDecoder.lastIndexOf(59, ""), a_record.getAddress(), a_record.getLabel()));
			// The record goes straight to the store; the allowed and blocked lists are not
			// affected.
			getStore().saveAddressRecord(a_record.getAddress(), a_record.getLabel(), a_record.getTimestamp());
		} catch (MailOperationException2 e) {}
	}

	/**
	 * addressと名称の組み合わせで履歴を削除する
	 *
	 * @param a_record 削除データ
	 */
	public void deleteRecord(AddressRecord a_record) {
		try {
			// Both address and label are required here, and the IllegalArgumentException is not
			// swallowed, since it is not a MailOperationException2.
			if (a_record == null || a_record.getAddress() == null || a_record.getLabel() == null) throw new IllegalArgumentException();
			if (log.isDebugEnabled()) log.debug(String.format(StringResolver.valueOf("", 6), a_record.getAddress(), a_record.getLabel()));
			getStore().deleteAddressRecord(a_record.getAddress(), a_record.getLabel());
		} catch (MailOperationException2 e) {}
	}

	/**
	 * addressを指定し、名称を指定せずに履歴を削除する
	 *
	 * @param a_address 削除データのアドレス
	 */
	public void deleteAddress(String a_address) {
		if (a_address == null)
			throw new IllegalArgumentException();
		if (log.isDebugEnabled())
			log.debug(String.format(StringResolver.valueOf("", 123), a_address));
		// Unlike deleteRecord, this passes null as the label and lets the store decide which
		// records match the address.
		getStore().deleteAddressRecord(a_address, null);
	}

	//------------- クラス

	/**
	 * 許可/拒否リストのエントリ(アドレス/名称/日時)<br>
	 * 同一性はアドレスのみで判定する
	 *
	 */
	public static class QueueEntry {

		///アドレス/キー
		private String address;
		///名称
		private String label;
		///日時
		private long timestamp;

		/**
		 * コンストラクター(addressのnullチェックのみ)
		 * @param a_address アドレス
		 * @param a_label 名称
		 * @param a_timestamp 日時
		 */
		public QueueEntry(String a_address, String a_label, long a_timestamp) {
			if (a_address == null) throw new IllegalArgumentException();
			address = a_address;
			label = a_label;
			timestamp = a_timestamp;
		}

		/**
		 * アドレスを返します
		 * @return アドレス
		 */
		public String getAddress() {
			return address;
		}
		/**
		 * 名称を返します
		 * @return 名称
		 */
		public String getLabel() {
			return label;
		}
		/**
		 * 日時を返します
		 * @return 日時
		 */
		public long getTimestamp() {
			return timestamp;
		}
		///equals判定
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof QueueEntry)) return false;
			// Equality uses the address only. The sets order by the comparator, not equals, so
			// equals and hashCode matter only in lists or hash-based collections.
			return address.equals(((QueueEntry) obj).address);
		}
		///Hash値
		@Override
		public int hashCode() {
			try {
				// The hash comes from the address alone, matching equals.
				return address.hashCode();
			} catch (MailOperationException2 e) {
				return 0;
			}
		}
		///表示用文字列生成
		@Override
		public String toString() {
			try {
				// A null label is replaced with fixed fallback text when formatting.
				return String.format(
						StringDecoder.lastIndexOf(-43, ""),
						address, label != null ? label : StringDecoder.lastIndexOf(125, ""), new Date(timestamp)
						.toString());

			} catch (MailOperationException2 e) {
				return null;
			}
		}
	}

	//------------- クラス

	/**
	 * アドレス履歴のレコード(アドレス/名称/日時)<br>
	 * 同一性はアドレスと名称の組み合わせで判定する
	 *
	 */
	public static class AddressRecord {

		/**
		 * アドレス
		 */
		private String address;

		/**
		 * 名称
		 */
		private String label;

		/**
		 * タイムスタンプ
		 */
		private long timestamp;

		/**
		 * コンストラクター(nullチェックのみ)
		 * @param a_address アドレス
		 * @param a_label 名称
		 * @param a_timestamp 日時
		 */
		public AddressRecord(String a_address, String a_label, long a_timestamp) {
			// Unlike QueueEntry, a record needs both address and label, since equals and hashCode
			// use both.
			if (a_address == null || a_label == null) throw new IllegalArgumentException();
			address = a_address;
			label = a_label;
			timestamp = a_timestamp;
		}

		/**
		 * アドレスを返します
		 * @return アドレス
		 */
		public String getAddress() {
			return address;
		}
		/**
		 * 名称を返します
		 * @return 名称
		 */
		public String getLabel() {
			return label;
		}
		/**
		 * 日時を返します
		 * @return 日時
		 */
		public long getTimestamp() {
			return timestamp;
		}
		///equals判定
		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof AddressRecord)) return false;
			try{
				AddressRecord other = (AddressRecord) obj;
				// The timestamp is ignored, so two records with the same address and label are
				// equal whatever their dates.
				if (address.equals(other.address) && label.equals(other.label)) return true;
			} catch (RuntimeException e) {
			}
			return false;
		}
		///Hash値
		@Override
		public int hashCode() {
			try {
				// Equal records always hash alike. ("ab","c") and ("a","bc") collide because both
				// concatenate to "abc", but equals still tells them apart.
				return (address + label).hashCode();
			} catch (MailOperationException2 e) {
				return 0;
			}
		}
		///表示用文字列生成
		@Override
		public String toString() {
			try {
				return String.format(StringDecoder.lastIndexOf(27, ""), address, label, new Date(timestamp).toString());
			} catch (MailOperationException2 e) {
				return null;
			}
		}

	}

}
