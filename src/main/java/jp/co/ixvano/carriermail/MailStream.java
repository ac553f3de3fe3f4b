package jp.co.ixvano.carriermail;

import android.database.Cursor;

/** What a mail content API call gives: the rows (a cursor) and how the call went. */
public class MailStream {

    public enum Status {
        OK, INVALID_ARGUMENT, SECURITY, DISK_IO, FULL, ABORT
    }

    private final Cursor cursor;
    private final Status status;

    public MailStream(Cursor cursor, Status status) {
        this.cursor = cursor;
        this.status = status;
    }

    public MailStream(Cursor cursor) {
        this(cursor, Status.OK);
    }

    public Cursor getCursor() {
        return cursor;
    }

    public Status getStatus() {
        return status;
    }
}
