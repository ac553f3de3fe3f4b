package jp.co.ixvano.carriermail.service;

import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteAbortException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.AppContext;

/** Other apps reach the mails and attachments through the providers the manifest registers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailProviderTest {

    /** Query, insert, delete and open are refused as aborted while no account is signed in. */
    @Test
    public void callsAreRefusedUntilTheAccountIsReady() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://jp.co.ixvano.carriermail.mailprovider/1");

        try {
            resolver.query(uri, null, null, null, null);
            fail("query");
        } catch (SQLiteAbortException expected) {
        }
        try {
            resolver.insert(uri, new ContentValues());
            fail("insert");
        } catch (SQLiteAbortException expected) {
        }
        try {
            resolver.delete(uri, "", null);
            fail("delete");
        } catch (SQLiteAbortException expected) {
        }
        try {
            resolver.openFileDescriptor(uri, "r");
            fail("open");
        } catch (SQLiteAbortException expected) {
        }
    }

    /** The attachment provider refuses a URI that its matcher does not know (its pattern is hidden, so every URI). */
    @Test
    public void attachmentProviderRefusesAnUnknownUri() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            resolver.query(Uri.parse("content://jp.co.ixvano.carriermail.attprovider/1/0"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
