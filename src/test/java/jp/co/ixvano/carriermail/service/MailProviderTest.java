package jp.co.ixvano.carriermail.service;

import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteAbortException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.StringDecoder;

/** Other apps reach the mails through MailProvider; it answers nothing until the account is ready. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailProviderTest {

    /** Query, insert, delete and open are refused as aborted while no account is signed in. */
    @Test
    public void callsAreRefusedUntilTheAccountIsReady() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        String authority = StringDecoder.lastIndexOf(3, "");
        Robolectric.setupContentProvider(MailProvider.class, authority);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath("1").build();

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
}
