/*
 * Loads a mail cursor on the loader's background thread and hands it to the loader framework
 * wrapped in a LoadResult with a status code and an extra count. Each constructor fixes which path
 * loadInBackground takes: a message ID goes to loadById, a non-blank folder name to queryByFolder,
 * and otherwise a non-blank query string to singleRowResult. replaceResult, releaseResult and
 * onReset share the cached result field and close cursors they replace or drop, so each delivered
 * cursor has one owner. onStartLoading reuses a cached result with status 10000 unless content
 * changed, and otherwise forces a new load.
 */
package jp.co.ixvano.carriermail;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.security.InvalidParameterException;
import java.util.Collection;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 非同期でメールのカーソルを取得するクラス。<br/>
 */
public class MailCursorLoader extends AsyncTaskLoader {

    /** <p>ログ用デバッグフラグ。</p>*/
	private static final boolean DEBUG = false;

    /** <p>ログ。</p>*/
    private static final DcmPrettyLog LOG;

    static {
        // The logger is obtained once per class; if the lookup throws MailLoadAbortException, the
        // exception is dropped and LOG is left null.
        DcmPrettyLog log = null;
        try {
            log = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("",115));
        } catch (MailLoadAbortException e) {
        }
        LOG = log;
    }
    
    /**
     * 取得元。
     */
    private MailStore5 source;
    
    /**
     * 取得したデータ
     */
    private LoadResult result;
    
    /**
     * 取得モード。
     */
    private int folderMode;
    
    /**
     * 取得対象フォルダ
     */
    private String folderName;
    
    /**
     * メール振分種別
     */
    private int filter;

    /**
     * 削除済みメールを取得するかどうか。
     */
    private boolean includeDeleted;
    
    /**
     * 読み込み件数。
     */
    private int limit;
    
    /**
     * 指定ID。
     */
    private int messageId;

    /**
     * リセット時に貸し出しデータをcloseするかのフラグ。
     */
    private boolean closeOnReset;
    
    /**
     * 1行だけのカーソルに格納する文字列。
     */
    private String searchQuery;

    /**
     * <p>アカウントのメール一覧カーソルを取得するモード。</br>
     * 一覧取得。
     * 
     * @see #MailCursorLoader(Context, MailStore5, String, int, boolean, int)
     */
    public static final int MODE_BY_ID = 1;

    /**
     * <p>アカウントのメール一覧カーソルを取得するモード。</br>
     * フラグ指定。
     * 
     * @see #MailCursorLoader(Context, MailStore5, String, int, boolean, int)
     */
    public static final int MODE_BY_FOLDER = 2;

    /**
     * <p>アカウントのメール一覧カーソルを取得するモード。</br>
     * フラグ指定。
     * 
     * @see #MailCursorLoader(Context, MailStore5, String, int, boolean, int)
     */
    public static final int MODE_SEARCH = 3;

    
    /**
     * <p>ロード結果。</p>
     */
    public static class LoadResult {
    	
    	/**
    	 * レコード
    	 */
        private final Cursor cursor;
        
        /**
         * ステータス
         */
        private final int status;
        
        /**
         * 補足情報
         */
        private int extra = 0;
        
        
        /**
         * コンストラクタ。
         * 
         * @param cursor
         * @param status
         */
        public LoadResult(Cursor cursor, int status) {
        	
            this.cursor = cursor;
            this.status = status;
            this.extra = 0;
            
            // カーソルの件数を先に取得しておく。
            if (this.cursor != null) {
            	// For a database cursor, getCount forces the query and its first window fill now,
            	// on the thread building the result. For the load paths that is the background
            	// thread, not the thread the result is delivered to.
            	this.cursor.getCount();
            }
        }
        
        /**
         * コンストラクタ。
         * 
         * @param cursor
         * @param status
         * @param extra
         */
        public LoadResult(Cursor cursor, int status, int extra) {
        	
            this.cursor = cursor;
            this.status = status;
            this.extra = extra;
            
            // カーソルの件数を先に取得しておく。
            if (this.cursor != null) {
            	// Same eager count as the two-argument constructor; in this class only
            	// queryByFolder passes extra, as its count.
            	this.cursor.getCount();
            }
        }


        /**
         * 補足情報を取得します。
         * 
         * @return 補足情報
         */
        public int getExtra() {
        	
        	return extra;
        }


        /**
         * カーソルを取得します。
         * 
         * @return　カーソル
         */
        public Cursor getCursor() {
        	
        	return cursor;
        }

        /**
         * ステータスを取得します。
         * 
         * @return ステータス
         */
        public int getStatus() {
        	
        	return status;
        }

        /**
         * カーソルをクローズします。
         */
        public void close() {
        	
        	// A result may carry a null cursor, since the failure paths below build such results,
        	// so close checks for it.
        	if (cursor != null) {
            	cursor.close();
        	}
        }
    }
    
    /**
     * コンストラクタ。
     * 
     * @param context アプリケーションのコンテキスト。
     * @param source 取得対象アカウント。
     * @param folderName 取得対象フォルダ。
     * @param folderMode 取得モード。
     * @param includeDeleted 削除済みメールも取得するかどうか。
     * @param limit 読み込み件数。
     */
    public MailCursorLoader(Context context, MailStore5 source, String folderName, 
    		int folderMode, boolean includeDeleted, int limit) {
    	
        super(context);
        
        this.source = source;
        this.folderName = folderName;
        this.folderMode = folderMode;
        this.includeDeleted = includeDeleted;
        // closeOnReset defaults to true, so onReset closes the cached cursor unless
        // setCloseOnReset(false) is called.
        this.closeOnReset = true;
        this.limit = limit;
        
        // -1 is the same value the ID constructor rejects; loadInBackground tests messageId first
        // with MailUtils.isValidId.
        this.messageId = -1;
        this.searchQuery = StringDecoder.lastIndexOf(429,"");
    }

    /**
     * コンストラクタ。
     * 
     * @param context アプリケーションのコンテキスト。
     * @param source 取得対象アカウント。
     * @param messageId メールID。
     * @param includeDeleted 削除済みメールも取得するかどうか。
     * @param limit 読み込み件数。
     */    
    public MailCursorLoader(Context context, MailStore5 source, int messageId, 
    		boolean includeDeleted, int limit) {
    	
        super(context);
        
        if (messageId == -1) {
        	// A -1 ID is rejected with InvalidParameterException before any field is set.
        	throw new InvalidParameterException();
        }
        
        this.source = source;
        this.messageId = messageId;
        this.includeDeleted = includeDeleted;
        this.closeOnReset = true;
        this.limit = limit;
        
        this.folderName = StringResolver.valueOf("",4);
        // folderMode is set to MODE_BY_ID, though loadInBackground still tests messageId before it
        // looks at folderName.
        this.folderMode = MODE_BY_ID;
        this.searchQuery = StringDecoder.lastIndexOf(-29,"");        
    }

    /**
     * コンストラクタ。
     * 
     * @param context アプリケーションのコンテキスト。
     * @param source 取得対象アカウント。
     * @param folderName 取得対象フォルダ。
     * @param folderMode 取得モード。
     * @param includeDeleted 削除済みメールも取得するかどうか。
     * @param limit 読み込み件数。
     * @param filter メール振分種別。
     */    
    public MailCursorLoader(Context context, MailStore5 source, String folderName,
    		int folderMode, boolean includeDeleted, int limit, int filter) {
    	
        super(context);
        
        this.source = source;
        this.folderName = folderName;
        this.folderMode = folderMode;
        this.includeDeleted = includeDeleted;
        this.closeOnReset = true;
        this.limit = limit;
        
        this.messageId = -1;
        this.searchQuery = StringDecoder.lastIndexOf(48,"");
        // Only this constructor sets filter; the others leave it 0, which makes queryByFolder use
        // the unfiltered query calls.
        this.filter = filter;
    }  
    
    /**
     * コンストラクタ。
     * 
     * @param context アプリケーションのコンテキスト。
     * @param query カーソルに格納する文字列。
     * @param limit 読み込み件数。
     */    
    public MailCursorLoader(Context context, String query, int limit) {
    	
        super(context);
        
        this.searchQuery = query;
        this.closeOnReset = true;
        // source is null because singleRowResult does not use it. loadInBackground reaches
        // singleRowResult only when messageId is not valid and folderName is blank, so the
        // folderName set below decides whether the query string is used.
        this.source = null;
        
        this.folderName = StringResolver.valueOf("",5);
        this.folderMode = MODE_BY_ID;
        this.includeDeleted = false;
        this.messageId = -1;
        this.limit = limit;
    }  

    /**
     * 読み込み件数を取得します。
     * 
     * @return 読み込み件数
     */
    public int getLimit() {
    	
        return limit;
    }

    /**
     * リセット時に結果をcloseするかどうかを設定します。
     * 
     * @param closeOnReset
     */
    public void setCloseOnReset(boolean closeOnReset) {
		
    	try {
    		// This affects only the next onReset; a caller that sets false keeps the job of
    		// closing the cursor it received.
    		this.closeOnReset = closeOnReset;
    	} catch (MailLoadAbortException e) {
    	}
	}
    
    /**
     * バックグランド処理です。
     */
    @Override
    public LoadResult loadInBackground() {
    	
        LoadResult cursor = null;
        
        try {
	        // Branch order matters: a valid messageId wins over folderName, and folderName wins
	        // over searchQuery, so a loader with both a folder and a query string never builds the
	        // single-row cursor.
	        if (MailUtils.isValidId(messageId)) {
	            cursor = loadById(source, messageId, includeDeleted, getLimit());
	            
	        } else if (MailUtils.isNotBlank(folderName)){
	            cursor = queryByFolder(source, folderName, folderMode, includeDeleted, filter, getLimit());
	            
	        } else if (MailUtils.isNotBlank(searchQuery)) {
	            cursor = singleRowResult(searchQuery);
	            
	        } else {
	        	// With no usable input, the result has a null cursor and status 10002, the same
	        	// status the helpers give when the store or account is missing.
	        	cursor = new LoadResult(null,10002);
	        }
        } catch (MailLoadAbortException e) {
        }
        // If MailLoadAbortException escapes a helper, null is returned and passed on by
        // deliverResult; replaceResult and releaseResult check for null before closing.
        return cursor;
    }

    /**
     * メールIDからメールを取得します。
     * 
     * @param source 取得元
     * @param messageId メールID
     * @param includeDeleted 削除済みメールも含むかどうか
     * @param limit 読み込み件数
     * 
     * @return カーソル
     */
    private static LoadResult loadById(MailStore5 source, 
    		int messageId, boolean includeDeleted, int limit) {

    	// The store is looked up with the loader's limit as its argument; a null store or a null
    	// registry ends the load with a null cursor and status 10002.
    	MailStore4 provider = CarrierMailHelper.getStore(limit);
        if (provider == null) {
        	LOG.warn(StringDecoder.lastIndexOf(-67,"")); 
        	return new LoadResult(null,10002);
        }
        
        HandlerRegistry registry = provider.getRegistry();
        if (registry  == null) {
        	LOG.warn(StringDecoder.lastIndexOf(15,"")); 
        	return new LoadResult(null,10002);
        }
        
    	Cursor cursor = null;
    	// 11003 is the starting status, so it is what remains when MailException10 carries error
    	// code 1.
    	int status = 11003;
    	
    	try {
        	
        	cursor = source.loadFromRows(registry, messageId, includeDeleted);
        	// This is set only after loadFromRows returns; any exception skips it and leaves
        	// cursor null.
        	status = 10000;
        	
        } catch (MailException10 e) {
        	
        	LOG.error(StringDecoder.lastIndexOf(3,""), e);
        	// Error code 1 leaves status at 11003; every other code gives 10002.
        	switch (e.getErrorCode()) {
        	
        		case 1:
        			break;
        		default:
        			status = 10002;
        	}
        	
        } catch (RuntimeException e) {
        	
            LOG.error(StringResolver.valueOf("",-63), e);
            // For other runtime failures the status depends on the service state: 11007 when it is
            // not enabled, 11003 when it is.
            if (!CarrierMailHelper.isServiceEnabled()) {
            	status = 11007;
            } else {
        		status = 11003;
            }
        }
        return new LoadResult(cursor,status);
    }

    /**
     * フォルダのメール一覧を取得します。
     * 
     * @param source 取得元
     * @param folderName フォルダ名
     * @param folderMode 取得モード
     * @param includeDeleted 削除済みメールも含むかどうか
     * @param filter メール振分種別
     * @param limit 読み込み件数
     * 
     * @return カーソル
     */
    private static LoadResult queryByFolder(MailStore5 source, 
    		String folderName, int folderMode, boolean includeDeleted, int filter, int limit) {

    	// This is the same store lookup as loadById, followed by resolving the account from the
    	// folder name. Either being null gives a null cursor and status 10002 with extra 0.
    	MailStore4 provider = CarrierMailHelper.getStore(limit);
        if (provider == null) {
        	LOG.warn(StringResolver.valueOf("",5)); 
        	return new LoadResult(null,10002);
        }
        Account2 account = provider.getAccount(folderName);
        if (account == null) {
        	LOG.warn(StringResolver.valueOf("",83)); 
        	return new LoadResult(null,10002);
        }
        
        // status starts at 10002, which the flag path keeps for MailException10 codes other than
        // 1. count stays 0 unless a count call ran before any failure.
        int status = 10002;
        Cursor cursor = null;
        int count = 0;
        
        // MODE_BY_FOLDER and MODE_SEARCH query the source through a FlaggedHandle; any other mode,
        // MODE_BY_ID included, queries the account directly.
        if (folderMode == MODE_BY_FOLDER || folderMode == MODE_SEARCH) {
	        FlaggedHandle argument;
	        try {
	        	switch (folderMode) {
	        	
	        		case MODE_BY_FOLDER:
	            		// MODE_BY_FOLDER pairs MailFlag.FLAGGED with false and reports the
	            		// account's total count.
	            		argument = new FlaggedHandle(MailFlag.FLAGGED, false);
	            		count = account.getTotalCount(-1);
	        			break;
	        		default:
	            		// MODE_SEARCH, the only other mode reaching here, pairs MailFlag.UNREAD
	            		// with true and reports the unread count.
	            		argument = new FlaggedHandle(MailFlag.UNREAD, true);
	            		count = account.getUnreadCount(-1);
	        	}
	        	// A nonzero filter selects loadFromQueryLimit, which takes the filter as an extra
	        	// argument; 0 uses loadFromQuery.
	        	if (filter != 0) {
	        			
	        		cursor = source.loadFromQueryLimit(account, 
		        			argument, includeDeleted, filter);

	        	} else {
	        		
	        		cursor = source.loadFromQuery(account, 
	        				argument, includeDeleted);
				}
	        	status = 10000;
	        	
	        } catch (MailException10 e) {
	        	
	            // The count was computed before the query, so a failed query still returns it as
	            // extra.
	            LOG.warn(StringDecoder.lastIndexOf(143,""),e);
	            switch (e.getErrorCode()) {
	            						
	            	// Here code 1 gives 11003 and other codes keep the initial 10002, the reverse
	            	// of how loadById maps them.
	            	case 1:
	            		status = 11003;
	            		break;
	            	default:
	            		break;
	            	
	            }

	        } catch (RuntimeException e) {
	        	
	            LOG.warn(StringResolver.valueOf("",-20), e);
	            if (!CarrierMailHelper.isServiceEnabled()) {
	            	status = 11007;
	            } else {
		        	status = 11003;
	            }
	        }
        } else {
        	
	        try {
	            Collection<String> recentStrings;
	            String protectedHandle;
	            // 受信箱を一覧する時は最新の1件を除外する
	            if (limit == 0
	            		&& Account2.MailQueryOrder.BY_FOLDER == account.getFolderType()
	            		&& Account2.FolderId.INBOX == account.getFolderRole()
	            		&& (recentStrings = RecentStringCache.getInstance().getSnapshot()).size() > 0
	            		&& AccountStore2.getInstance().getCurrentAccount() != null) {
	                // The first element of the snapshot's array form becomes the handle to
	                // exclude; which element that is follows the collection's iteration order.
	                protectedHandle = recentStrings.toArray()[0].toString();
	            } else {
	                protectedHandle = null;
	            }
	        	count = account.getCount(-1);
	            if (protectedHandle != null) {
	                // The excluded mail is subtracted from the reported count, so a count of 12
	                // becomes 11 in extra.
	                count--;
	            }
	            if (filter != 0) {
	            	// The filter is passed as its decimal string, so 3 becomes "3"; with filter 0
	            	// a null filter string is passed.
	            	cursor = account.query(String.valueOf(filter), protectedHandle);
	            } else {
	            	cursor = account.query((String)null, protectedHandle);
				}
	            status = 10000;
	        	
	        } catch (MailException10 e) {
	        	
	            LOG.warn(StringResolver.valueOf("",-11),e);
	            // As in the flag path, code 1 maps to 11003; here other codes set 10002
	            // explicitly.
	            switch (e.getErrorCode()) {
	            						
	            	case 1:
	            		status = 11003;
	            		break;
	            	default:
	            		status = 10002;
	            		break;
	            }
	            
	        } catch (RuntimeException e) {
	        	
	            LOG.warn(StringDecoder.lastIndexOf(69,""), e);
	            if (!CarrierMailHelper.isServiceEnabled()) {
	            	status = 11007;
	            } else {
		        	status = 11003;
	            }
	        }
        }
        // extra carries count; only this helper sets it, so the other paths deliver extra 0.
        return new LoadResult(cursor, status, count);
    }

    /**
     * 指定された文字列を1行だけ持つカーソルを作成します。
     * 
     * @param searchQuery カーソルに格納する文字列
     * 
     * @return カーソル
     */
    private static LoadResult singleRowResult(String searchQuery) {

    	// DB の結果を模した列
    	String[] columns = new String[] {
    			StringResolver.valueOf("",16),
    			StringDecoder.lastIndexOf(80,""),
    			StringDecoder.lastIndexOf(-18,"")};
        // A MatrixCursor with three columns and one row: the query string in the middle and 0 in
        // the other two. It is returned with status 10000, so onStartLoading may reuse it.
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[] {
        		Integer.valueOf(0), searchQuery, Integer.valueOf(0)});
        
        return new LoadResult(cursor, 10000);
    }

	/**
	 * The framework delivers the loaded object here; casting it and passing it to replaceResult
	 * keeps all caching and closing in one place.
	 */
	@Override
	public void deliverResult(Object data) {
		try {
			replaceResult((LoadResult)data);
		} catch (MailLoadAbortException e) {
		}
	}

	/**
	 * A result finished after cancellation goes to releaseResult, which closes its cursor because
	 * it will not be delivered.
	 */
	@Override
	public void onCanceled(Object data) {
		
		try {
			releaseResult((LoadResult)data);
		} catch (MailLoadAbortException e) {
		}
	}
	
    /**
     * 結果を返却します。
     * 
     * @param data 処理結果
     */
    public void replaceResult(LoadResult data) {
    	
    	try {
	        // After reset nobody will receive the result, so its cursor is closed and nothing is
	        // delivered.
	        if (isReset()) {
	            if (data != null) {
	            	data.close();
	            }
	            return;
	        }
	        
	        // A new object closes and replaces the cached one. Redelivering the same object, as
	        // onStartLoading does, skips the close so the cursor stays open.
	        if (data != this.result) {
	            if (this.result != null) {
	            	this.result.close();
	            	this.result = null;
	            }
	            this.result = data;
	        }
	        super.deliverResult(data);
    	} catch (MailLoadAbortException e) {
    	}
    }
    
    /**
     * 結果を解除します。
     * 
     * @param data 処理結果
     */
    public void releaseResult(LoadResult data) {
    	
    	// The superclass handles the cancellation before the cursor is closed.
    	super.onCanceled(data);
        if (data != null) {
        	data.close();
        }
    }

    /**
     * ローダーの開始時に呼出されます。
     */
    @Override
    public void onStartLoading() {
    	
    	try {
	        // A cached result is redelivered without reloading only if its status is 10000 and no
	        // content change was flagged; takeContentChanged also clears the flag. Results with
	        // any other status are reloaded.
	        if (this.result != null && this.result.getStatus() == 10000 
	        		&& !takeContentChanged()) {
	            replaceResult(result);
	            return;
	        }

	        // With no reusable cache, a background load is started.
	        forceLoad();
    	} catch (MailLoadAbortException e) {
    	}
    }

    /**
     * ローダーの停止時に呼出されます。
     */
    @Override
    public void onStopLoading() {
    	
    	try {
    		// Stopping cancels any load in progress; a result that arrives afterwards goes through
    		// onCanceled.
    		cancelLoad();
    	} catch (MailLoadAbortException e) {
    	}
    }

    /**
     * ローダーの初期化時に呼出されます。
     */
    @Override
    public void onReset() {
    	
    	try {
	        // The load is stopped before the cached result is dropped. The cursor is closed only
	        // when closeOnReset is true, and the field is cleared either way.
	        super.onReset();
	        onStopLoading();
	        
	        if (result != null) {
	            if (closeOnReset) {
	            	result.close();
	            }
	            result = null;
	        }
    	} catch (MailLoadAbortException e) {
    	}
    }
}
