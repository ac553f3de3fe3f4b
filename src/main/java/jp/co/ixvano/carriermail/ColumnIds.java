package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The values kept beside one stored mail, by its id: how it was sent (the send type, 1 to 4, and the sending
 * address) and its flag state. The sender writes them for the mail it sent; a resend and the list read them.
 * Column.MODE_COLUMN and ContentParam.USE_CARRIER name the same value, as do ADDRESS_COLUMN and SEND_ADDRESS.
 */
public final class ColumnIds {

    private static final String PREFERENCES = "mail_columns";

    /** A value of a stored mail (the name is the key it is kept under). */
    public enum Column {
        FLAG("flag"), ADDRESS("address"), MODE_COLUMN("send_type"), ADDRESS_COLUMN("send_address"), INFO("info");

        private final String key;

        Column(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /** The sender's names for the send values. */
    public enum ContentParam {
        USE_CARRIER(Column.MODE_COLUMN), SEND_ADDRESS(Column.ADDRESS_COLUMN);

        private final Column column;

        ContentParam(Column column) {
            this.column = column;
        }
    }

    private final SharedPreferences preferences;
    private final String mailId;

    private ColumnIds(SharedPreferences preferences, String mailId) {
        this.preferences = preferences;
        this.mailId = mailId;
    }

    public static ColumnIds forId(String mailId) {
        Context context = AppContext.getContext();
        if (mailId == null || context == null) {
            return null;
        }
        return new ColumnIds(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE), mailId);
    }

    /** The values of the stored mail {@code store}; null if it has no id. */
    public static ColumnIds from(ContentStore store) {
        return store == null ? null : forId(store.getUid());
    }

    public static ColumnIds forStore(ContentStore store) {
        return from(store);
    }

    public static ColumnIds forItem(MailItem mail) {
        return mail == null ? null : forId(mail.getMailId());
    }

    private String key(Column column) {
        return mailId + "/" + column;
    }

    public int getInt(Column column, int defaultValue) {
        return preferences.getInt(key(column), defaultValue);
    }

    public String getString(Column column) {
        return preferences.getString(key(column), null);
    }

    public int getInt(ContentParam param, int defaultValue) {
        return getInt(param.column, defaultValue);
    }

    public String getString(ContentParam param) {
        return getString(param.column);
    }

    public void putInt(ContentParam param, int value) {
        preferences.edit().putInt(key(param.column), value).apply();
    }

    public void putString(ContentParam param, String value) {
        preferences.edit().putString(key(param.column), value).apply();
    }
}
