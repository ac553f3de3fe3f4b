/*
 * Keeps two message-list load results and two folder-record arrays in slots numbered 0 and 1, so
 * they outlive any single loader. All four live in static fields, so every instance shares them;
 * the one instance is made in the static initializer. Setters drop writes to any other slot id,
 * while getters treat any id other than 1 as slot 0. MessageListLoader writes each finished load
 * here under its own loader id.
 */
package jp.co.ixvano.carriermail;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class LoadResultHolder {
    /**
     * Null if construction in the static block threw CacheException4, in which case getInstance
     * returns null.
     */
    private static LoadResultHolder instance;
    private static MessageListLoader.LoadResult primaryResult;
    private static MessageListLoader.LoadResult secondaryResult;
    private static FolderLoader.FolderRecord[] primaryItems;
    private static FolderLoader.FolderRecord[] secondaryItems;
    private final DcmPrettyLog logger = LogFactory.getLogger(StringResolver.valueOf("",5));
    private static final boolean DEBUG = false;

    public static LoadResultHolder getInstance() {
        return instance;
    }

    /**
     * An id outside 0 and 1 leaves both slots as they were; for example, setResult(r, 2) changes
     * nothing.
     */
    public void setResult(MessageListLoader.LoadResult result, int id) {
        try {
            switch (id) {
                case 0:
                    primaryResult = result;
                    break;

                case 1:
                    secondaryResult = result;
                    break;
            }
        } catch(CacheException4 e) {
        }
    }

    public MessageListLoader.LoadResult getResult(int id) {
        MessageListLoader.LoadResult result = null;
        try {
            switch (id) {
                case 0:
                    result = primaryResult;
                    break;

                case 1:
                    result = secondaryResult;
                    break;

                // Unknown ids read slot 0, so getResult(2) returns the same object as
                // getResult(0), even though setResult(r, 2) stores nothing.
                default:
                    result = primaryResult;
            }
        } catch(CacheException4 e) {
        }
        return result;
    }

    /**
     * Same slot rules as setResult: only ids 0 and 1 are written.
     */
    public void setItems(FolderLoader.FolderRecord[] items, int id) {
        try {
            switch (id) {
                case 0:
                    primaryItems = items;
                    break;

                case 1:
                    secondaryItems = items;
                    break;
            }
        } catch(CacheException4 e) {
        }
    }

    public FolderLoader.FolderRecord[] getItems(int id) {
        FolderLoader.FolderRecord[] items = null;
        try {
            switch (id) {
                case 0:
                    items = primaryItems;
                    break;

                case 1:
                    items = secondaryItems;
                    break;
                // As in getResult, any id other than 0 or 1 reads the primary slot.
                default:
                    items = primaryItems;
            }
        } catch(CacheException4 e) {
        }
        return items;
    }

    static {
        try {
            instance = new LoadResultHolder();
        } catch(CacheException4 e) {
        }
    }
}
