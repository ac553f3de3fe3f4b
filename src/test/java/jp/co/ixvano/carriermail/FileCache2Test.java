package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileCache2Test {

    @Test
    public void cachesFilesAndCleansThemUp() throws Exception {
        FileCache2 cache = new FileCache2(RuntimeEnvironment.getApplication(), 7);
        String dir = cache.initCacheDir();
        assertNotNull(dir);

        String path = cache.saveStream(new ByteArrayInputStream("hello".getBytes("UTF-8")), "a.gif");
        cache.saveStream(new ByteArrayInputStream(new byte[300]), "b.png");
        assertTrue(new File(path).isFile());
        assertEquals(5, cache.getFileSize("a.gif"));
        assertEquals(300, cache.getFileSize("b.png"));

        assertEquals(5, cache.deleteFile("a.gif"));
        assertEquals(-1, cache.getFileSize("a.gif"));

        cache.clearAll();
        assertEquals(0, new File(dir).list().length);
        cache.release(true);
        assertTrue(!new File(dir).exists());
    }

    @Test
    public void namesOutsideTheCacheAreRefused() throws Exception {
        FileCache2 cache = new FileCache2(RuntimeEnvironment.getApplication(), 8);
        cache.initCacheDir();
        try {
            cache.saveStream(new ByteArrayInputStream(new byte[1]), "../escape.txt");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void reuseOverAnEmptyCacheFileKeepsTheNewData() throws Exception {
        FileCache2 cache = new FileCache2(RuntimeEnvironment.getApplication(), 9);
        cache.initCacheDir();
        cache.saveStream(new ByteArrayInputStream(new byte[0]), "c.gif");
        String path = cache.saveWithReuse(new ByteArrayInputStream("data".getBytes("UTF-8")), "c.gif", true);
        assertEquals(4, new File(path).length());
    }

    @Test
    public void reuseUnderANameSavedBeforeWithOtherDataKeepsBoth() throws Exception {
        FileCache2 cache = new FileCache2(RuntimeEnvironment.getApplication(), 10);
        cache.initCacheDir();
        String old = cache.saveStream(new ByteArrayInputStream("old".getBytes("UTF-8")), "d.gif");
        String path = cache.saveWithReuse(new ByteArrayInputStream("newer".getBytes("UTF-8")), "d.gif", true);
        assertEquals(5, new File(path).length());
        assertEquals(3, new File(old).length());
    }
}
