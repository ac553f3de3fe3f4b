package jp.co.ixvano.carriermail;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZzDbgTest {
    @Test public void t() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        CarrierMailStore db = CarrierMailStore.getInstance();
        java.lang.reflect.Field f = CarrierMailStore.class.getDeclaredField("appContext"); f.setAccessible(true); f.set(null, null);
        db.init(RuntimeEnvironment.getApplication());
        db.openDatabase();
        try { db.pushPendingRecords(); } catch (Throwable t) { t.printStackTrace(); }
        try { db.recoverPending(); } catch (Throwable t) { t.printStackTrace(); }
        try { db.cleanLegacyFiles(); } catch (Throwable t) { t.printStackTrace(); }
        try { db.deleteStoreFile(); } catch (Throwable t) { t.printStackTrace(); }
        try { db.createStore(null); } catch (Throwable t) { t.printStackTrace(); }
    }
}
