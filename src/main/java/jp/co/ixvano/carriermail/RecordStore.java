package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dated records of an account (a kind, a label and a time), such as when each app was last used, kept in the
 * app's preferences, one preferences file per record source.
 */
public final class RecordStore {

    /** One record: its kind, its label and its time in milliseconds. */
    public static final class AddressRecord {
        private final String kind;
        private final String label;
        private final long timestamp;

        public AddressRecord(final String kind, final String label, final long timestamp) {
            this.kind = kind;
            this.label = label;
            this.timestamp = timestamp;
        }

        public String getLabel() {
            return label;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    private static final char SEPARATOR = '\n';

    private final SharedPreferences prefs;

    private RecordStore(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The store of the records of a source. */
    public static RecordStore getOrCreate(final Object source) {
        return new RecordStore(AppContext.getContext().getSharedPreferences(
                RecordStore.class.getName() + "." + source, Context.MODE_PRIVATE));
    }

    /** The records of a kind, in no order. */
    public List<AddressRecord> getRecords(final String kind) {
        final List<AddressRecord> records = new ArrayList<AddressRecord>();
        final String prefix = kind + SEPARATOR;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof Long) {
                records.add(new AddressRecord(kind, entry.getKey().substring(prefix.length()),
                        (Long) entry.getValue()));
            }
        }
        return records;
    }

    /** Saves a record, in place of the one of the same kind and label. */
    public void saveRecord(final AddressRecord record) {
        prefs.edit().putLong(record.kind + SEPARATOR + record.label, record.timestamp).commit();
    }

    public void deleteRecord(final AddressRecord record) {
        prefs.edit().remove(record.kind + SEPARATOR + record.label).commit();
    }
}
