package jp.co.ixvano.carriermail;

import android.database.Cursor;

import java.util.Date;
import java.util.List;

/** The mail rows of an account's store: counting, flagging, querying, and queries that tell listeners of changes. */
public interface HandlerRegistry {

    /** Told when a subscribed query's rows change (status false: the subscription ended). */
    interface MailListener {
        void onResult(int requestId, boolean status);
    }

    /** A query by fields. */
    interface MailQuery {
        List<String> getFields();
    }

    String getTableName();
    int countRows(int handle) throws MailException10;
    int updateRows(MailFlag type, boolean newVal, int handle) throws MailException10;
    int insertRows(List<FlaggedHandle> ids, int handle) throws MailException10;
    int deleteRows(int handle) throws MailException10;
    int markDeleted(int handle) throws MailException10;
    boolean hasPending() throws MailException10;
    boolean hasFlagged() throws MailException10;
    ContentStore getMailbox(String accountPath) throws MailException10;
    ContentStore getCurrentMailbox() throws MailException10;
    List<String> listPage(int count, int page) throws MailException10;
    Cursor queryAll() throws MailException10;
    Cursor queryByName(String q) throws MailException10;
    Cursor queryByKey(String key, String value) throws MailException10;
    Cursor query(FlaggedHandle handle) throws MailException10;
    Cursor queryOrdered(FlaggedHandle handle, String order) throws MailException10;
    String getValue(String key) throws MailException10;
    Cursor queryWithCallback(FlaggedHandle handle, MailFilterCallback callback) throws MailException10;
    Cursor queryWithCallbackOrdered(FlaggedHandle handle, MailFilterCallback callback, String order) throws MailException10;
    Cursor queryColumns(List<String> fields, FlaggedHandle handle, MailFilterCallback callback, String order) throws MailException10;
    Cursor queryDateRange(List<String>fields, MailStore3.SortOrder ordering, Date dateLow,Date dateHigh, MailFilterCallback callback, String order) throws MailException10;
    int subscribe(String query, MailListener listener) throws MailException10;
    int subscribeFiltered(String query, List<String> accounts, MailListener listener) throws MailException10;
    int subscribeQuery(int handle, MailQuery query, MailListener listener) throws MailException10;
    Cursor getCursor(int requestId) throws MailException10;
    Cursor getCursorByName(int requestId, String key) throws MailException10;
    void releaseCursor(int requestId);
    boolean isSubscribed(int requestId);
    void unsubscribe(int requestId);
}
