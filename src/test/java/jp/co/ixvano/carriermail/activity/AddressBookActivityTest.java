package jp.co.ixvano.carriermail.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.ixvano.carriermail.CarrierMailApp;
import jp.co.ixvano.carriermail.R;

/** Picking addresses in the address book: a tapped contact address comes back to the caller on OK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CarrierMailApp.class)
public class AddressBookActivityTest {

    /** Android's contacts with two mail addresses. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().startsWith(Email.CONTENT_URI.toString())) {
                addRow(cursor, "1", "Hanako", "hanako@example.jp", 1);
                addRow(cursor, "2", "Taro", "taro@example.jp", 0);
            }
            return cursor;
        }

        private static void addRow(MatrixCursor cursor, String id, String name, String address, int starred) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(Email.CONTACT_ID, id).add(Email.RAW_CONTACT_ID, id).add(Email.DISPLAY_NAME, name)
                    .add(Email.ADDRESS, address).add(Email.STARRED, starred);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void tappedAddressIsReturnedOnOk() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        // The tab's activity as the address book's local activity manager starts it (Robolectric's TabHost starts none).
        ActivityController<ExtAddressLister> controller = Robolectric.buildActivity(ExtAddressLister.class);
        Shadows.shadowOf(controller.get()).setParent(book);
        ExtAddressLister tab = controller.setup().get();
        ListView list = tab.addressList;
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        tab.findViewById(R.id.addressbook_op_ok_btn).performClick();

        Intent result = Shadows.shadowOf(book).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(book).getResultCode());
        assertEquals(new ArrayList<String>(Arrays.asList("taro@example.jp")),
                result.getStringArrayListExtra(R.toString("", -52)));
    }
}
