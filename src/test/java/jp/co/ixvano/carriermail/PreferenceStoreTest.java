package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferenceStoreTest {

    /** The store's state is written and read back; a null part keeps the current value. */
    @Test
    public void dbStatusRoundTrip() {
        AppContext.init(RuntimeEnvironment.getApplication());
        PreferenceStore store = PreferenceStore.getInstance();
        store.setDbStatus(DbStatus.READY, DbStatus.DbError.IO_FAILED);
        assertEquals(DbStatus.READY, store.getDbStatus());
        assertEquals(DbStatus.DbError.IO_FAILED, store.getDbError());

        store.setDbStatus(null, DbStatus.DbError.NONE);
        assertEquals(DbStatus.READY, store.getDbStatus());
        assertEquals(DbStatus.DbError.NONE, store.getDbError());
    }
}
