package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseDatabaseHelperTest {

    private static SQLiteOpenHelper open(Context context) {
        return new SQLiteOpenHelper(context, "test.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE mail (id TEXT PRIMARY KEY, flags INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** A row is inserted, then updated in place by its key; a missing row is an error, not a zero. */
    @Test
    public void writeThenUpdateThenMissingRow() {
        SQLiteOpenHelper helper = open(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("id", "m1");
        values.put("flags", MailFlag.SEEN.getValue());
        assertTrue(BaseDatabaseHelper.writeValues(helper, "mail", values, "id", "m1", true, 0));
        values.put("flags", MailFlag.FLAGGED.getValue());
        assertTrue(BaseDatabaseHelper.writeValues(helper, "mail", values, "id", "m1", true, 1));
        assertEquals(MailFlag.FLAGGED.getValue(), BaseDatabaseHelper.selectLong(helper, "mail", "flags", "id = ?", "m1"));
        assertEquals(1, BaseDatabaseHelper.longForSql(helper.getReadableDatabase(), "SELECT COUNT(*) FROM mail", null));
        try {
            BaseDatabaseHelper.selectLong(helper, "mail", "flags", "id = ?", "missing");
            throw new AssertionError("a missing row must throw");
        } catch (StoreException expected) {
        }
    }
}
