package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FolderLoaderTest {

    /** A screen that pauses (RuleEditFragment.onPause) while its load still reads the store hears no result. */
    @Test
    public void cancelDropsALoadStillReadingTheStore() throws Exception {
        AccountManager3.getInstance(RuntimeEnvironment.getApplication());
        Handler handler = new Handler(Looper.getMainLooper());
        FolderLoader loader = new FolderLoader(handler, 0);
        final int[] heard = {0};
        MessageEntry.MessageListener listener = new MessageEntry.MessageListener() {
            @Override
            public void onStatusChanged(int status, int id) {
            }

            @Override
            public void onMessagesLoaded(int status, MessageEntry[] messages) {
                heard[0]++;
            }
        };
        // the worker waits for the account manager (AccountManager3.requireInstance) until the load is cancelled
        synchronized (AccountManager3.class) {
            loader.load(1, listener);
            loader.cancel();
        }
        for (int i = 0; i < 500 && !handler.hasMessages(0, loader); i++) {
            Thread.sleep(10);
        }
        assertTrue(handler.hasMessages(0, loader));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, heard[0]);
    }
}
