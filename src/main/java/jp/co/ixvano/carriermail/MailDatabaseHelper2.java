package jp.co.ixvano.carriermail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.DbContract.PreferencesTable;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class MailDatabaseHelper2 {
    private static final boolean DEBUG = false;
    private static final DcmPrettyLog LOG = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(138, ""));

    private MailDatabaseHelper2() {
    }

    public static SQLiteDatabase openDatabase(File sqlFile) {
        SQLiteDatabase database = null;
        String file = sqlFile.getPath();
        try {
            database = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (DatabaseException3 e) {
        }
        return database;
    }

    public static MailAttachment[] readAttachments(File sqlFile) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = openDatabase(sqlFile);
        } catch (SQLiteException e) {
            // a database that cannot be opened yields an empty result
        }
        ArrayList<MailAttachment> list = new ArrayList<MailAttachment>();
        if (database != null) {
            try {
                cursor = database.query(StringResolver.valueOf("", 361), PreferencesTable.COLUMNS, null, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        byte[] data = cursor.getBlob(0);
                        String kindStr = cursor.getString(1);
                        int kind = (int) Long.parseLong(kindStr);
                        String name = cursor.getString(2);
                        String mimeType = cursor.getString(3);
                        list.add(new MailAttachment(data, kind, name, mimeType));
                    }
                }
            } catch (Throwable e) {
                // read errors keep the rows read so far
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
            return list.toArray(new MailAttachment[0]);
        }
        return list.toArray(new MailAttachment[0]);
    }
}
