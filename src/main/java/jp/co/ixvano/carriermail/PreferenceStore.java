/*
 * Persists a set of app settings in one private SharedPreferences file, through a single instance
 * built when the class loads. Every setter puts one value on a shared Editor and commits it
 * synchronously while holding the instance lock, so puts from different calls are never mixed into
 * one commit. The plain getters read straight from the preferences with a fixed default, and fall
 * back to their local initial value if StoreException4 is caught. The DbStatus and DbError pair is
 * cached in two volatile ints, where -1 means not yet loaded, and setDbStatus refreshes or clears
 * that cache depending on whether its commit succeeded.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * キャリアメール用Preferenceを取得・保存するクラス<BR>
 * <BR>
 */
public final class PreferenceStore {

    private static DcmPrettyLog logger;
 	/**
 	 * Obtained once in the constructor and used only to open the preferences file.
 	 */
 	private final Context context;
 	/**
 	 * Opened with MODE_PRIVATE, so only this app can read the file; every getter reads from it
 	 * directly.
 	 */
 	private SharedPreferences preferences;
 	/**
 	 * One editor is shared by all setters. An Editor holds pending puts until commit, so the
 	 * setters are synchronized to stop one call from committing another call's unfinished changes.
 	 */
 	private SharedPreferences.Editor editor;
 	/**
 	 * Cached DbStatus int, with -1 meaning unloaded. It is volatile because getDbStatus reads it
 	 * without the lock that setDbStatus writes under.
 	 */
 	private volatile int cachedType = -1;
 	/**
 	 * Same scheme for the DbError int, which is set and cleared together with cachedType.
 	 */
 	private volatile int cachedSubtype = -1;
 	/**
 	 * Created eagerly in the static block, and left null if that block catches StoreException4.
 	 */
 	private static PreferenceStore instance;
 	
	static{
		try {
			// Runs before the instance is built, so a StoreException4 thrown here skips the
			// constructor as well.
			logger = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", 93));
			// Building the instance at class load means getInstance needs no locking.
			instance = new PreferenceStore();
		} catch (StoreException4 e) {
			
		}
	}
	
	/**
	 * コンストラクタ<BR>
	 */
	private PreferenceStore() {
		// AppContext must already hold a context when this class first loads, because the next
		// line calls a method on it.
		context = AppContext.getContext();
		preferences = context.getSharedPreferences(StringResolver.valueOf("", 1927), Context.MODE_PRIVATE);
		// Created once and reused by every setter, instead of calling edit() for each write.
		editor = preferences.edit();
	}
	
	/**
	 * このインスタンスを取得する<BR>
	 * @return PreferenceStoreインスタンス
	 */
	public static PreferenceStore getInstance(){
		// Returns null if the static initializer caught StoreException4.
		return instance;
	}
	
	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setString1(String value) {
		try {
			// commit writes synchronously and returns a success flag; of all the setters, only
			// setDbStatus checks that flag.
			editor.putString(StringDecoder.lastIndexOf(80, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はnull)
	 */
	public String getString1() {
		String value = null;
		try {
			// The null default matches the local's initial value, so a missing key and a caught
			// exception both return null.
			value = preferences.getString(StringDecoder.lastIndexOf(-19, ""), null);
		} catch (StoreException4 e) {
		}
		return value;
	}
	
	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setString2(String value) {
		try {
			// Same put-then-commit pattern as setString1, under the same instance lock.
			editor.putString(StringResolver.valueOf("", 5), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はnull)
	 */
	public String getString2() {
		String value = null;
		try {
			value = preferences.getString(StringResolver.valueOf("", -65), null);
		} catch (StoreException4 e) {
		}
		return value;
	}
	
	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setLong1(long value) {
		try {
			editor.putLong(StringResolver.valueOf("", 15), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合は-1)
	 */
	public long getLong1() {
		// This starts at 0, but the lookup default below is -1. A missing key therefore gives -1,
		// while a caught StoreException4 gives 0.
		long value = 0;
		try {
			// Example: if nothing was ever stored this returns -1; after a stored 42 it returns
			// 42.
			value = preferences.getLong(StringResolver.valueOf("", 1911), -1);
		} catch (StoreException4 e) {
		}
		return value;
	}
	
	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setLong2(long value) {
		try {
			editor.putLong(StringDecoder.lastIndexOf(60, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合は0)
	 */
	public long getLong2() {
		long value = 0;
		try {
			// The default of 0 equals the initial value, so an absent key and a caught exception
			// look the same to callers.
			value = preferences.getLong(StringResolver.valueOf("", 5), 0);
		} catch (StoreException4 e) {
		}
		return value;
	}
	
	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setLong3(long value) {
		try {
			editor.putLong(StringResolver.valueOf("", 13), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合は0)
	 */
	public long getLong3() {
		long value = 0;
		try {
			value = preferences.getLong(StringDecoder.lastIndexOf(59, ""), 0);
		} catch (StoreException4 e) {
		}
		return value;
	}
	
	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setLong4(long value) {
		try {
			editor.putLong(StringResolver.valueOf("", 80), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合は0)
	 */
	public long getLong4() {
		long value = 0;
		try {
			value = preferences.getLong(StringDecoder.lastIndexOf(-24, ""), 0);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * DbStatusを取得する<BR>
	 * @return 取得したデータ(見つからない場合はDbStatus.NONE)
	 */
	public DbStatus getDbStatus() {
	    DbStatus value = null;
        try {
            // On a cache hit, preferences are skipped and the cached int is converted back with
            // DbStatus.fromValue.
            if(cachedType != -1){
                value = DbStatus.fromValue(cachedType); 
            }else{
                // The first call loads the int, defaulting to DbStatus.NONE's value, and caches
                // it. Later calls stay off preferences unless a failed commit in setDbStatus
                // resets the cache to -1.
                cachedType = preferences.getInt(StringDecoder.lastIndexOf(-32, ""), DbStatus.NONE.getValue());
                value = DbStatus.fromValue(cachedType);
            }
        } catch (StoreException4 e) {
        }
        // This is null only if StoreException4 was caught before value was assigned.
        return value;
	}


	
	/**
	 * DbStatus.DbErrorを取得する<BR>
	 * @return 取得したデータ(見つからない場合はDbStatus.DbError.NONE)
	 */
	public DbStatus.DbError getDbError() {
		DbStatus.DbError value = null;
		try {
			// Mirrors getDbStatus, using cachedSubtype and defaulting to DbError.NONE's value.
			if(cachedSubtype != -1){
				value = value.fromValue(cachedSubtype);
			}else{
				cachedSubtype = preferences.getInt(StringResolver.valueOf("", 1995), DbStatus.DbError.NONE.getValue());
				value = value.fromValue(cachedSubtype);
			}
		} catch (StoreException4 e) {
		}
		return value;
	}
	
	/**
	 * DbStatusとDbStatus.DbErrorを登録する<BR>
	 * @param value 登録するデータ(nullの場合は現在の値)
	 * @param subValue 登録するデータ(nullの場合は現在の値)
	 */
    public synchronized void setDbStatus(DbStatus value, DbStatus.DbError subValue) {
	    // A null argument keeps the current status. getDbStatus may load that status from
	    // preferences if the cache is empty.
	    if(value == null){
	        value = getDbStatus();
	    }
	    // The error part works the same way, so each half can be updated alone; for example,
	    // setDbStatus(null, err) changes only the stored error.
	    if(subValue == null){
	        subValue = getDbError();
	    }
        // Both puts go into the shared editor before a single commit, so the two keys are saved
        // together or not at all.
        editor.putInt(StringDecoder.lastIndexOf(62, ""), value.getValue());
        editor.putInt(StringDecoder.lastIndexOf(156, ""), subValue.getValue());
        // Unlike the other setters, this one checks commit's result and updates the cache only
        // when the write reached storage.
        if(editor.commit()){
            cachedType = value.getValue();
            cachedSubtype = subValue.getValue();
        } else {
            // 保存に失敗した場合はキャッシュを無効にする
            cachedType = -1;
            // With both fields at -1, the next getDbStatus and getDbError calls reload from
            // preferences.
            cachedSubtype = -1;
        }
        
    }

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setLong5(long value) {
		try {
			// Same put-then-commit pattern; each call triggers its own synchronous write.
			editor.putLong(StringResolver.valueOf("", 5), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合は0)
	 */
	public long getLong5() {
		long value = 0;
		try {
			// Returns 0 both when the key is absent and when an exception is caught.
			value = preferences.getLong(StringDecoder.lastIndexOf(6, ""), 0);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setInt1(int value) {
		try {
			// Commits immediately, so every int write costs one synchronous write to storage.
			editor.putInt(StringDecoder.lastIndexOf(2565, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setInt2(int value) {
		try {
			editor.putInt(StringDecoder.lastIndexOf(20, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合は0)
	 */
	public int getInt1() {
		int value = 0;
		try {
			// Returns 0 when the key has never been written.
			value = preferences.getInt(StringDecoder.lastIndexOf(1653, ""), 0);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合は0)
	 */
	public int getInt2() {
		int value = 0;
		try {
			value = preferences.getInt(StringResolver.valueOf("", 90), 0);
		} catch (StoreException4 e) {
		}
		return value;
	}
	
	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setInt3(int value) {
		try {
			// Holds the instance lock for the put and the commit, like every other setter.
			editor.putInt(StringDecoder.lastIndexOf(2065, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setInt4(int value) {
		try {
			editor.putInt(StringDecoder.lastIndexOf(3, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合は0)
	 */
	public int getInt3() {
		int value = 0;
		try {
			value = preferences.getInt(StringDecoder.lastIndexOf(-28, ""), 0);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合は0)
	 */
	public int getInt4() {
		int value = 0;
		try {
			value = preferences.getInt(StringResolver.valueOf("", -5), 0);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setBoolean1(boolean value) {
		try {
			// Boolean writes follow the same put-then-commit pattern under the instance lock.
			editor.putBoolean(StringDecoder.lastIndexOf(85, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}
	
	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はfalse)
	 */
	public boolean getBoolean1() {
		// Returns false both for a stored false and for a key never written.
		boolean value = false;
		try {
			value = preferences.getBoolean(StringDecoder.lastIndexOf(131, ""), false);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setString3(String value) {
		try {
			// Under SharedPreferences rules, passing null here removes the key instead of storing
			// a value.
			editor.putString(StringDecoder.lastIndexOf(5, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はnull)
	 */
	public String getString3() {
		String value = null;
		try {
			value = preferences.getString(StringDecoder.lastIndexOf(9, ""), null);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setBoolean2(boolean value) {
		try {
			// Commits right away; the boolean result is discarded.
			editor.putBoolean(StringResolver.valueOf("", 120), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はfalse)
	 */
	public boolean getBoolean2() {
		boolean value = false;
		try {
			value = preferences.getBoolean(StringDecoder.lastIndexOf(4, ""), false);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setBoolean3(boolean value) {
		try {
			editor.putBoolean(StringResolver.valueOf("", 209), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はfalse)
	 */
	public boolean getBoolean3() {
		boolean value = false;
		try {
			value = preferences.getBoolean(StringDecoder.lastIndexOf(2491, ""), false);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setBoolean4(boolean value) {
		try {
			editor.putBoolean(StringResolver.valueOf("", 101), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}
	
	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はfalse)
	 */
	public boolean getBoolean4() {
		boolean value = false;
		try {
			// The default of false also covers the exception path, since value starts as false.
			value = preferences.getBoolean(StringResolver.valueOf("", 105), false);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setBoolean5(boolean value) {
		try {
			editor.putBoolean(StringResolver.valueOf("", -24), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はfalse)
	 */
	public boolean getBoolean5() {
		boolean value = false;
		try {
			value = preferences.getBoolean(StringResolver.valueOf("", 5), false);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setBoolean6(boolean value) {
		try {
			// Put and commit happen together under the lock, so no other setter's change is
			// committed with this one.
			editor.putBoolean(StringDecoder.lastIndexOf(33, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}
	
	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はfalse)
	 */
	public boolean getBoolean6() {
		boolean value = false;
		try {
			value = preferences.getBoolean(StringResolver.valueOf("", -22), false);
		} catch (StoreException4 e) {
		}
		return value;

	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setBoolean7(boolean value) {
		try {
			editor.putBoolean(StringDecoder.lastIndexOf(-26, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はfalse)
	 */
	public boolean getBoolean7() {
		boolean value = false;
		try {
			value = preferences.getBoolean(StringResolver.valueOf("", 5), false);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setBoolean8(boolean value) {
		try {
			editor.putBoolean(StringDecoder.lastIndexOf(5, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はfalse)
	 */
	public boolean getBoolean8() {
		boolean value = false;
		try {
			value = preferences.getBoolean(StringDecoder.lastIndexOf(6, ""), false);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setBoolean9(boolean value) {
		try {
			// Because setters run one at a time under the instance lock, concurrent boolean writes
			// commit one after another.
			editor.putBoolean(StringDecoder.lastIndexOf(161, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はfalse)
	 */
	public boolean getBoolean9() {
		boolean value = false;
		try {
			value = preferences.getBoolean(StringDecoder.lastIndexOf(3969, ""), false);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setBoolean10(boolean value) {
		try {
			editor.putBoolean(StringResolver.valueOf("", 101), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はfalse)
	 */
	public boolean getBoolean10() {
		boolean value = false;
		try {
			value = preferences.getBoolean(StringResolver.valueOf("", 3), false);
		} catch (StoreException4 e) {
		}
		return value;
	}

	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setInt5(int value) {
		try {
			// Same synchronous put-then-commit pattern used for the other ints.
			editor.putInt(StringDecoder.lastIndexOf(793, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合は0)
	 */
	public int getInt5() {
		int value = 0;
		try {
			// Returns 0 when absent, the same value as on a caught exception.
			value = preferences.getInt(StringDecoder.lastIndexOf(-54, ""), 0);
		} catch (StoreException4 e) {
		}
		return value;
	}
	
	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setString4(String value) {
		try {
			// Passing null removes the key from the file instead of storing a value.
			editor.putString(StringResolver.valueOf("", 86), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合はnull)
	 */
	public String getString4() {
		String value = null;
		try {
			value = preferences.getString(StringResolver.valueOf("", 3), null);
		} catch (StoreException4 e) {
		}
		return value;
	}
	
	/**
	 * データを登録する<BR>
	 * @param value 登録するデータ
	 */
	public synchronized void setLong6(long value) {
		try {
			// Each call commits synchronously while holding the instance lock.
			editor.putLong(StringDecoder.lastIndexOf(-83, ""), value);
			editor.commit();
		} catch (StoreException4 e) {
		}
	}

	/**
	 * データを取得する<BR>
	 * @return 取得したデータ(見つからない場合は-1)
	 */
	public long getLong6() {
		// As in getLong1, the initial 0 differs from the -1 default below: -1 means absent, while
		// 0 can also mean a caught exception.
		long value = 0;
		try {
			value = preferences.getLong(StringResolver.valueOf("", 3), -1);
		} catch (StoreException4 e) {
		}
		return value;
	}
}
