package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.conn.task.MailSendTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecipientSourceTest {

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void forgetTheApp() throws Exception {
        field(CarrierMailApplication.class, "instance").set(null, null);
    }

    /** A send asked for while an earlier one still runs is refused, and starts no second send. */
    @Test
    public void sendWhileAnotherSendRunsIsRefusedOnly() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        CarrierMailApplication app = new CarrierMailApplication(); // the cache root, as its onCreate sets it
        field(CarrierMailApplication.class, "cacheDirRoot").set(app, RuntimeEnvironment.getApplication().getCacheDir());
        field(CarrierMailApplication.class, "instance").set(null, app);
        RecentStringCache.getInstance(); // made on the main thread, as the welcome screen does at start
        RecipientSource source = new RecipientSource();
        MailSendTask running = new MailSendTask();
        RecipientSource.setCurrentTask(source, running);
        final List<Integer> codes = new ArrayList<>();

        source.send(new ResultListener() {
            @Override
            public void onStatus(int requestCode, int resultCode) {
            }

            @Override
            public void onMessage(int resultCode, String message) {
                codes.add(resultCode);
            }
        });
        ((ExecutorService) field(RecipientSource.class, "workExecutor").get(source)).submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(10002), codes);
        assertSame(running, RecipientSource.getCurrentTask(source));
    }
}
