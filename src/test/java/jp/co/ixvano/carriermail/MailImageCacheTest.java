package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailImageCacheTest {

    /**
     * The deco panel's loaders refresh the cache; the cache's table is made by a hidden CREATE (StringResolver#5), so
     * opening its database throws. A refresh that failed so leaves the cache free: the next one runs (and fails the
     * same way) instead of waiting for the first to end.
     */
    @Test
    public void aRefreshAfterOneThatFailedRunsInsteadOfWaiting() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        Thread loaders = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < 2; i++) {
                    try {
                        MailImageCache.refresh();
                    } catch (RuntimeException expected) {
                    }
                }
            }
        };
        loaders.start();
        loaders.join(10000);
        assertFalse(loaders.isAlive());
    }
}
