package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheStorageTest {

    /** A holder whose load ends in a CacheException (here from its listener) is kept and given back, as on a timeout. */
    @Test
    public void aHolderWhoseLoadFailsIsKeptAndGivenBack() {
        CacheStorage storage = new CacheStorage();
        ImageHolder holder = new ImageHolder(storage, "/no/such/picture.png", "picture.png", null);
        ImageHolder loaded = storage.load(RuntimeEnvironment.getApplication(), holder, new CacheStorage.ImageListener() {
            public void onLoadStarted() {}
            public void onLoaded(ImageHolder h) {}
            public void onLoadFailed(ImageHolder h) {
                throw new CacheException();
            }
        });

        assertSame(holder, loaded);
        storage.shutdown();
    }
}
