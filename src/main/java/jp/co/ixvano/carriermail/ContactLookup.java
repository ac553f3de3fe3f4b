/*
 * Searches the device contacts provider for entries that match typed text and returns name and
 * address pairs. findContacts runs two passes. In the first, queryByName turns the input into a
 * bracketed lookup key with toLookupKey and queries Data rows; for each row with a non-empty
 * phonetic given or family name, queryByContactId then fetches that contact's rows. In the second,
 * queryByKey runs another key query whose rows are grouped by id; the map and the ids joined by
 * joinValues go to queryAddresses. The lookup key is built one character at a time from the
 * ordered CharTable readings, and every query reads the static context that getInstance sets.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * アドレス帳から宛先を検索するクラス
 */
public class ContactLookup {

	/** デバッグログ出力フラグ */
	private static final boolean DEBUG = false;

	/** ロガー */
	private static final DcmPrettyLog log = LogFactory.getLogger(a1k.valueOf("", 39));

	/** インスタンス */
	private static ContactLookup instance = new ContactLookup();

	private static final int LIMIT = 20;

	/** コンテキスト */
	private static Context context = null;

	/**
	 * インスタンスを取得する
	 * 
	 * @param ccontext コンテキスト
	 * @return インスタンス
	 */
	public static ContactLookup getInstance(Context ccontext) {
		// Each call replaces the static context shared by every caller and returns the one
		// instance created at class load; every query method dereferences this context, so a null
		// argument makes later searches throw NullPointerException.
		context = ccontext;
		return instance;	
	}


	/**
	 * 入力された文字列を検索キーとして電話帳内を検索する
	 * 
	 * [概要]<br>
	 * まず照合キーによる検索を行い、該当する連絡先IDごとのデータを取得する。<br>
	 * 次に照合キーによる別条件の検索を行い、該当するデータを取得する。<br>
	 * 
	 * @param input 入力された文字列
	 * @return 連絡先情報のリスト
	 */
	public final ArrayList<ContactEntry> findContacts(CharSequence input) {
		// 1. 該当データを取得する配列を宣言
		ArrayList<ContactEntry> entries = new ArrayList<ContactEntry>();
		// 2. 1回目の検索
		Cursor nameCursor = null;
		// Any exception here, including one from a per-contact query, is logged at debug level and
		// ends only this pass; entries already added are kept and the second pass still runs.
		try{
			// 2-1. 検索実行
			nameCursor = queryByName(input);
			// 2-2. 確認
			if ((nameCursor != null) && nameCursor.moveToFirst()) {
				// 2-3. 指定カラムのインデックス取得
				int indexContactId = nameCursor.getColumnIndex(a1k.valueOf("", 2205));
				// Column indexes are resolved once before the loop; getColumnIndex returns -1 for
				// a column that is not in the cursor.
				int indexPhoneticName = nameCursor.getColumnIndex(ip.lastIndexOf(125, ""));
				int indexPhoneticGivenName = nameCursor.getColumnIndex(a1k.valueOf("", 41));
				int indexPhoneticFamilyName = nameCursor.getColumnIndex(ip.lastIndexOf(-1, ""));
				// 2-4. 各行のデータを処理
				do {
					// 2-5. 値を取得
					int contactId = nameCursor.getInt(indexContactId);
					// In this pass the phonetic name, not a display name, becomes each entry's
					// name.
					String phoneticName = nameCursor.getString(indexPhoneticName);
					String phoneticGivenName = nameCursor.getString(indexPhoneticGivenName);
					String phoneticFamilyName = nameCursor.getString(indexPhoneticFamilyName);
					// 2-6. いずれかの値が空でないデータの場合次へ
					if (((phoneticGivenName != null) && !"".equals(phoneticGivenName)) ||
							((phoneticFamilyName != null) && !"".equals(phoneticFamilyName))) {
						// 連絡先IDで取得したデータを連絡先情報とする。
						Cursor emailCursor = null;
						// The inner finally closes the per-contact cursor even when reading it
						// throws, before the exception reaches the outer catch.
						try {
							emailCursor = queryByContactId(contactId);
							if (emailCursor != null) {
								// A contact whose query returns no rows adds nothing; each row it
								// returns adds one entry with the same phonetic name, so three
								// rows yield three entries.
								if (emailCursor.moveToFirst()) {
									// 2-7. 指定カラムのインデックス取得
									int indexEmailData1 = emailCursor.getColumnIndex(a1k.valueOf("", 86));
									// 2-8. データを取得後、連絡先情報とする。
									do {
										String emailData1 = emailCursor.getString(indexEmailData1);
										entries.add(new ContactEntry(phoneticName, emailData1));
									} while (emailCursor.moveToNext());
								}
							}
						} finally {
							if (emailCursor != null) {
								emailCursor.close();
							}
						}
					}
				} while (nameCursor.moveToNext());
			}
		} catch (Exception pe) {
			// The exception is logged, not rethrown, so callers still receive a list.
			log.debug(a1k.valueOf("", 6), pe);
		} finally {
			if (nameCursor != null) {
				// Closed in finally so the cursor is released whether the pass finished or failed.
				nameCursor.close();
			}
		}
		// 3. 2回目の検索
		Cursor nameCursor2 = null;
		// The second pass has its own try block, so a failure here leaves the first pass's entries
		// in place.
		try {
			// 3-1. 検索実行
			nameCursor2 = queryByKey(input, false);
			// 3-2. 確認
			if (nameCursor2 != null) {
				// 3-3. カラムのインデックス取得
				HashMap<String, ArrayList<String>> contactIdSet = new HashMap<String, ArrayList<String>>();
				// Holds one id per row in row order, duplicates included, so an id matched by two
				// rows appears twice in the joined string.
				ArrayList<String> contactIdList = new ArrayList<String>();
				int indexId = nameCursor2.getColumnIndex(ip.lastIndexOf(217, ""));
				int indexData1 = nameCursor2.getColumnIndex(a1k.valueOf("", 5));
				// 3-4. 取得したデータを保持
				while (nameCursor2.moveToNext()) {
					// 3-5. データ、連絡先IDを取得
					String emailData1 = nameCursor2.getString(indexData1);
					String id = nameCursor2.getString(indexId);
					// 3-6. contactIdSetに指定した連絡先IDが存在しなければput
					ArrayList<String> emailList = contactIdSet.get(id);
					// Groups values by id: rows with ids A, B, A and values v1, v2, v3 give A to
					// [v1, v3] and B to [v2], while the id list is A, B, A.
					if (emailList == null) {
						emailList = new ArrayList<String>();
						contactIdSet.put(id, emailList);
					}
					// 3-7. データ、連絡先IDを保持
					emailList.add(emailData1);
					contactIdList.add(id);
				}
				// 3-8. 連絡先IDで連絡先情報を取得
				ArrayList<ContactEntry> emailList = queryAddresses(contactIdSet, joinValues(contactIdList));
				// 3-9. 取得したデータを連絡先情報とする。
				if (emailList != null) {
					// Appended after the first pass's entries, so first-pass results come first.
					entries.addAll(emailList);
				}
			}
		} catch (Exception pe) {
			log.debug(ip.lastIndexOf(150, ""), pe);
		} finally {
			if (nameCursor2 != null) {
				nameCursor2.close();
			}
		}
		// The returned list is never null; it is empty when both passes fail or match nothing.
		return entries;
	}

	/**
	 * 照合キーによるデータ取得<br>
	 * 検索対象文字列から照合キーを生成してアドレス帳を検索し、結果を返す。<br>
	 * 
	 * @param key 検索対象文字列
	 * @return カーソル(検索対象文字列がnullの場合はnull)
	 */
	private final Cursor queryByName(CharSequence key) {
		// A null key returns null without querying; findContacts treats a null cursor as no match.
		Cursor nameCursor = null;
		if (key == null) {
			return nameCursor;
		}
		// 1. キーから照合キーを生成
		String reading = toLookupKey(key);
		// The guard avoids building the concatenated debug strings when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug(a1k.valueOf("", 315) + key.toString());
			log.debug(ip.lastIndexOf(-2, "") + reading);
		}
		// 2. 生成した照合キーでデータを検索する。
		String[] cols = {
				a1k.valueOf("", 5),
				ip.lastIndexOf(5, ""),
				ip.lastIndexOf(4, ""),
				a1k.valueOf("", 166),
				a1k.valueOf("", 247),
				ip.lastIndexOf(47, "")
			};
		String selection = ip.lastIndexOf(3, "");
		// The same lookup key fills the last five selection arguments, so one typed string is
		// matched against several columns in one query.
		String[] selectionArgs = {
				a1k.valueOf("", -1),
				reading,
				reading,
				reading,
				reading,
				reading
			};
		String orderBy = ip.lastIndexOf(3213, "");
		// The provider may return a null cursor, which findContacts checks before reading.
		nameCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, cols, selection, selectionArgs, orderBy);
		return nameCursor;
	}

	/**
	 * Readings looked up by position: IndexedCharTable maps the n-th code of either digit range to
	 * entry n, so 55 and 65303 both give entry 7.
	 */
	private static final String[] digitKeys = {
			a1k.valueOf("", 3),	a1k.valueOf("", 24),	
			ip.lastIndexOf(-95, ""),	ip.lastIndexOf(78, ""),	
			a1k.valueOf("", 1159),	ip.lastIndexOf(2193, ""),	
			ip.lastIndexOf(4, ""),	ip.lastIndexOf(50, ""),	
			a1k.valueOf("", 1887),	a1k.valueOf("", 31),	
	};

	/**
	 * Searched by content, not position: the base CharTable returns the first string here that
	 * contains the character, so order decides which reading wins when a character appears in two
	 * strings.
	 */
	private static final String[] kanaKeys = {
			a1k.valueOf("", 120),	a1k.valueOf("", 185),	a1k.valueOf("", 146),
			ip.lastIndexOf(867, ""),	ip.lastIndexOf(713, ""),	a1k.valueOf("", 5),
			ip.lastIndexOf(1295, ""),	ip.lastIndexOf(1311, ""),	ip.lastIndexOf(22, ""),
			a1k.valueOf("", 3),	ip.lastIndexOf(-44, ""),	ip.lastIndexOf(5, ""),
			ip.lastIndexOf(18, ""),	ip.lastIndexOf(54, ""),	ip.lastIndexOf(1377, ""),
			ip.lastIndexOf(5, ""),	ip.lastIndexOf(11, ""),	a1k.valueOf("", 108),
			ip.lastIndexOf(109, ""),	a1k.valueOf("", 1365),	ip.lastIndexOf(4, ""),
			a1k.valueOf("", 189),	a1k.valueOf("", 123),	a1k.valueOf("", 6),
			ip.lastIndexOf(181, ""),	a1k.valueOf("", 6),	ip.lastIndexOf(-27, ""),
			a1k.valueOf("", 2107),	ip.lastIndexOf(5, ""),	a1k.valueOf("", 104),
			ip.lastIndexOf(5, ""),	ip.lastIndexOf(-15, ""),	a1k.valueOf("", 123),
			a1k.valueOf("", 5),	ip.lastIndexOf(-38, ""),	a1k.valueOf("", -62),
			a1k.valueOf("", 30),	ip.lastIndexOf(129, ""),	ip.lastIndexOf(15, ""),
			ip.lastIndexOf(120, ""),	ip.lastIndexOf(32, ""),	a1k.valueOf("", 67),
			ip.lastIndexOf(5, ""),	a1k.valueOf("", 19),	ip.lastIndexOf(1785, ""),
			ip.lastIndexOf(5, ""),	ip.lastIndexOf(245, "")
	};

	/**
	 * Last table consulted; its strings are also searched by content, so a character gets a
	 * reading here only if some string contains it.
	 */
	private static final String[] allKeys = {
			a1k.valueOf("", 93),	ip.lastIndexOf(186, ""),	ip.lastIndexOf(851, ""),
			a1k.valueOf("", 32),	ip.lastIndexOf(122, ""),	ip.lastIndexOf(139, ""),
			ip.lastIndexOf(561, ""),	ip.lastIndexOf(5, ""),	a1k.valueOf("", 3),
			ip.lastIndexOf(4, ""),	ip.lastIndexOf(9, ""),	a1k.valueOf("", 71),
			ip.lastIndexOf(5, ""),	ip.lastIndexOf(3, ""),	a1k.valueOf("", 55),
			ip.lastIndexOf(475, ""),	ip.lastIndexOf(65, ""),	ip.lastIndexOf(89, ""),
			a1k.valueOf("", 1701),	ip.lastIndexOf(1475, ""),	ip.lastIndexOf(2745, ""),
			ip.lastIndexOf(2491, ""),	a1k.valueOf("", 435),	ip.lastIndexOf(4, ""),
			ip.lastIndexOf(2703, ""),	a1k.valueOf("", 3),	a1k.valueOf("", 2205),
			a1k.valueOf("", 2255),	a1k.valueOf("", 4),	a1k.valueOf("", -91),
			a1k.valueOf("", 49),	a1k.valueOf("", -2),	ip.lastIndexOf(127, "")
	};

	/**
	 * Passed to a plain CharTable, whose readingFor does not consult ranges; only IndexedCharTable
	 * uses rangeFor.
	 */
	private static final CodeRange[] kanaRanges = {
		new CodeRange(12353, 12437),
		new CodeRange(12449, 12534),
		new CodeRange(65382, 65437)
	};

	/**
	 * Both ends are inclusive, so each range spans exactly ten codes, matching the ten entries of
	 * digitKeys.
	 */
	private static final CodeRange[] digitRanges = {
		new CodeRange(48, 57),
		new CodeRange(65296, 65305)
	};

	/**
	 * Four 26-code ranges share the same latinKeys, so 67 and 99 both give index 2.
	 */
	private static final CodeRange[] latinRanges = {
		new CodeRange(65, 90),
		new CodeRange(97, 122),
		new CodeRange(65313, 65338),
		new CodeRange(65345, 65370)
	};

	/**
	 * Needs as many entries as each latin range has codes (26); otherwise indexing past the end
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] latinKeys = {
			ip.lastIndexOf(5, ""),	ip.lastIndexOf(121, ""),	a1k.valueOf("", 343),
			ip.lastIndexOf(2, ""),	ip.lastIndexOf(561, ""),	a1k.valueOf("", 195),
			a1k.valueOf("", 12),	a1k.valueOf("", 561),	a1k.valueOf("", -4),
			a1k.valueOf("", 85),	ip.lastIndexOf(6, ""),	ip.lastIndexOf(18, ""),
			a1k.valueOf("", 225),	a1k.valueOf("", -31),	ip.lastIndexOf(885, ""),
			ip.lastIndexOf(157, ""),	a1k.valueOf("", 1053),	ip.lastIndexOf(-89, ""),
			a1k.valueOf("", 2),	ip.lastIndexOf(-82, ""),	a1k.valueOf("", 119),
			ip.lastIndexOf(162, ""),	a1k.valueOf("", 105),	ip.lastIndexOf(109, ""),
			ip.lastIndexOf(41, ""),	ip.lastIndexOf(893, "")
	};

	/**
	 * A single range that covers every char value.
	 */
	private static final CodeRange[] allRanges = {
		new CodeRange(0, 65535)
	};

	/**
	 * 指定した文字に対する読み文字列を取得する
	 * 
	 * @param ch 文字
	 * @return 読み文字列(該当なしの場合はnull)
	 */
	public static final CharSequence findReading(int ch) {
		// Tables are tried in array order and the first non-null reading wins, so the indexed
		// digit and latin tables take precedence over the string search in the later tables.
		for (CharTable ct : tables) {
			String cs = ct.readingFor(ch);
			if (cs != null) {
				return cs;
			}
		}
		// Null means no table gave a reading; toLookupKey then copies the character unchanged.
		return null;
	}

	/**
	 * 照合キーを生成する。<br>
	 * <ul>
	 * <li>文字ごとの読み文字列を連結した文字列とする。</li>
	 * <li>読み文字列は"["(開始記号)、"]"(終了記号)で囲うようにする。</li>
	 * <li>読み文字列がない文字については、そのままつなげて設定する。
	 * </ul>
	 * 
	 * @param input 検索対象
	 * @return 照合キー
	 */
	public static String toLookupKey(CharSequence input) {
		// Reserves eight chars per input char, e.g. 40 for five characters, and grows if readings
		// are longer; a null input throws here, so callers check for null first.
		StringBuilder key = new StringBuilder(input.length() << 3);
		for (int i = 0, len = input.length(); i < len; i++) {
			char ch = input.charAt(i);
			CharSequence reading = findReading(ch);
			if (reading != null) {
				// A character with reading R contributes [R], and one without a reading
				// contributes itself, so brackets mark exactly the translated characters.
				key.append('[').append(reading).append(']');
			} else {
				key.append(ch);
			}
		}
		return key.toString();
	}

	/**
	 * 入力された文字列を検索キーとしてアドレス帳内を検索する。
	 * 
	 * <ul>
	 * <li>digitがtrueの場合は大文字に変換した文字列で検索する。</li>
	 * <li>digitがfalseの場合は照合キーで検索する。</li>
	 * </ul>
	 * 
	 * @param key 検索対象文字列
	 * @param digit 検索方法の指定
	 * @return カーソル(検索対象文字列がnullの場合はnull)
	 */
	private final Cursor queryByKey(CharSequence key, boolean digit) {
		Cursor filterCursor = null;
		// 1. 指定カラムの取得
		String[] cols = {
				ip.lastIndexOf(391, ""),
				a1k.valueOf("", 315),
				ip.lastIndexOf(50, "")
			};
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = null;
		// With a null key no query runs and null is returned.
		if (key != null) {
			// 2. 検索
			if (digit) {
				// Only this branch upper-cases the raw key and leaves the order unset;
				// findContacts calls this method only with digit false.
				selectionArgs = new String[] { ip.lastIndexOf(741, ""), key.toString().toUpperCase() };
				selection = ip.lastIndexOf(205, "");
			} else {
				selectionArgs = new String[] { a1k.valueOf("", 120), toLookupKey(key) };
				selection = a1k.valueOf("", 777);
				orderBy = a1k.valueOf("", 2401);
			}
			filterCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, cols, selection, selectionArgs, orderBy);
		}
		return filterCursor;
	}

	/**
	 * 連絡先IDに対するカーソルを返す。
	 * 
	 * @param contactId 連絡先ID
	 * @return カーソル
	 */
	private final Cursor queryByContactId(int contactId) {
		Cursor emailCursor = null;
		// 1. 選択するカラムを指定する。
		String[] cols = {
				a1k.valueOf("", -17),
				a1k.valueOf("", 93),
				ip.lastIndexOf(26, "")
			};
		// 2. 引数を生成する。
		String selection = ip.lastIndexOf(4, "");
		// The contact id is passed as a string selection argument, not spliced into the selection
		// text.
		String[] selectionArgs = { 
				a1k.valueOf("", 156),
				String.valueOf(contactId)
		};
		// 3. 連絡先IDで検索
		emailCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, cols, selection, selectionArgs, null);
		return emailCursor;
	}

	/**
	 * 連絡先IDで検索したデータから連絡先情報を作成する。<br>
	 * [概要]<br>
	 * contactIdSetのキーに該当するデータについて、保持している値ごとに連絡先情報を作成する。<br>
	 * 
	 * @param contactIdSet 連絡先IDごとの値のリスト
	 * @param contactId 連絡先ID
	 * @return 連絡先情報のリスト(連絡先IDがnullの場合はnull)
	 */
	private final ArrayList<ContactEntry> queryAddresses(HashMap<String, ArrayList<String>> contactIdSet,
			String contactId) {
		Cursor emailCursor = null;
		// joinValues returns null for an empty id list, so a second pass that found no rows stops
		// here; findContacts skips a null result.
		if (contactId == null) {
			return null;
		}
		// 1. 選択条件を指定する。
		String selection = a1k.valueOf("", -1);
		// 2. 引数を生成する。
		String[] selectionArgs = { 
				ip.lastIndexOf(1953, ""),
				contactId
			};
		String orderBy = a1k.valueOf("", 93);
		
		// 3. 連絡先IDでデータを取得する。
		ArrayList<ContactEntry> list = new ArrayList<ContactEntry>();
		try {
			// A null projection returns every column, so the four indexes below are looked up by
			// name.
			emailCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, orderBy);
			// 4. 確認
			if (emailCursor != null) {
				// 5. カラムのインデックスを取得
				int indexId = emailCursor.getColumnIndex(ip.lastIndexOf(80, ""));
				int indexName = emailCursor.getColumnIndex(ip.lastIndexOf(-16, ""));
				int indexPhoneticName = emailCursor.getColumnIndex(ip.lastIndexOf(5, ""));
				int indexMimeType = emailCursor.getColumnIndex(ip.lastIndexOf(-108, ""));
				while (emailCursor.moveToNext()) {
					String id = emailCursor.getString(indexId);
					// 6. contactIdSetのkeyであれば作成開始
					if (contactIdSet.containsKey(id)) {
						String name = emailCursor.getString(indexName);
						String phoneticName = emailCursor.getString(indexPhoneticName);
						String mimeType = emailCursor.getString(indexMimeType);
						// 7. 空値チェック
						if (TextUtils.isEmpty(phoneticName) && TextUtils.isEmpty(mimeType)) {
							continue;
						}
						// 8. contactIdSet内の全ての値を連絡先情報とする。
						for (String value : contactIdSet.get(id)) {
							list.add(new ContactEntry(name, value));
						}
					}
				}
			}
		} finally {
			if (emailCursor != null) {
				emailCursor.close();
			}
		}
		// No catch here: a query failure closes the cursor and then propagates to findContacts,
		// which logs it.
		return list;
	}

	/**
	 * A non-static inner class, so each entry holds a reference to the enclosing ContactLookup;
	 * both fields are public and can be changed.
	 */
	public class ContactEntry {
		public String name;
		public String address;

		public ContactEntry(String n, String a) {
			name = n;
			address = a;
		}
	}

	/**
	 * The order matters: findReading stops at the first table that returns a reading.
	 */
	private static final CharTable[] tables = {
		new IndexedCharTable(digitRanges, digitKeys),
		new IndexedCharTable(latinRanges, latinKeys),
		new CharTable(kanaRanges, kanaKeys),
		new CharTable(allRanges, allKeys),
	};

	private static class CharTable {
		public CodeRange[] ranges;
		public String[] strings;

		public CharTable(CodeRange[] ranges, String[] strings) {
			this.ranges = ranges;
			this.strings = strings;
		}

		/**
		 * Returns the first range that contains the code, or null; only the indexed subclass calls
		 * it.
		 */
		public CodeRange rangeFor(int ch) {
			for (CodeRange cr : ranges) {
				if (cr.contains(ch)) {
					return cr;
				}
			}
			return null;
		}

		/**
		 * Ignores ranges and finds the first string that contains the code via String.indexOf; a
		 * code found in no string gives null.
		 */
		public String readingFor(int ch) {
			for (String s : strings) {
				if (s.indexOf(ch) >= 0) {
					return s;
				}
			}
			return null;
		}
	}

	/**
	 * 範囲の先頭からの位置で読み文字列を引く表<br>
	 */
	private static final class IndexedCharTable extends CharTable {
		public IndexedCharTable(CodeRange[] ranges, String[] strings) {
			super(ranges, strings);
		}

		@Override
		public String readingFor(int ch) {
			// Finds the reading by offset from the start of the matching range, e.g. 65303 in a
			// range starting at 65296 gives strings[7].
			CodeRange cr = rangeFor(ch);
			if (cr != null) {
				return strings[ch - cr.start];
			}
			return null;
		}
	}

	/**
	 * 指定したコードの範囲を表すクラス<br>
	 */
	private static class CodeRange {
		/**
		 * Both bounds are inclusive.
		 */
		public int start, end;
		public CodeRange(int start, int end) {
			// Checked only when assertions are enabled; otherwise a reversed range is accepted and
			// contains no code.
			assert start <= end;
			this.start = start;
			this.end = end;
		}

		public boolean contains(int ch) {
			return start <= ch && ch <= end;
		}
	}

	/**
	 * リストの値をまとめた文字列を返す<br>
	 * 
	 * @param values 値のリスト
	 * @return まとめた文字列(空の場合はnull、1件の場合はその値)
	 */
	private final String joinValues(ArrayList<String> values) {
		
		// An empty list gives null and a single value is returned as is; more values are appended
		// one after another in list order.
		if (values.size() <= 0) {
			return null;
		} else if (1 == values.size()) {
			return values.get(0);
		} else {
			StringBuilder key = new StringBuilder();
			key.append("");
			for (String i : values) {
				key.append(i).append("");
			}
			key.append("");
			return key.toString();
		}
	}

}
