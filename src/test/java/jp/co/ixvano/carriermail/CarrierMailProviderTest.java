package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CarrierMailProviderTest {

    /** The phone's address book with one entry; its column names are the app's hidden strings. */
    public static class AddressBookProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {
                StringResolver.valueOf("", 59), StringResolver.valueOf("", 110) });
            cursor.addRow(new Object[] { "Hanako", "090" });
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    /**
     * Messages asked for since a time are those dated from then on: the store's entry, which carries no date, is
     * one since the start of time but none since now.
     */
    @Test
    public void messagesSinceATimeLeaveOutOlderOnes() {
        Robolectric.setupContentProvider(AddressBookProvider.class, ContactsContract.AUTHORITY);
        Uri uri = new Uri.Builder().scheme(StringDecoder.lastIndexOf(3, "")).authority("account")
                .appendQueryParameter(StringDecoder.lastIndexOf(3087, ""), "me")
                .appendQueryParameter(StringResolver.valueOf("", -61), "phone").build();
        CarrierMailProvider provider = new CarrierMailProvider(RuntimeEnvironment.getApplication(), uri);
        provider.open();
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(0);

        assertEquals(1, provider.getMessagesSince("someone@example.com", start).length);
        assertEquals(0, provider.getMessagesSince("someone@example.com", Calendar.getInstance()).length);
    }
}
