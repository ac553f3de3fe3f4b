package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachmentCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFullMailSlotDropsItsOldestFileAndRemoveDeletesTheFile() throws Exception {
        AttachmentCache cache = AttachmentCache.getInstance();
        File[] files = new File[6];
        for (int i = 0; i < files.length; i++) {
            files[i] = folder.newFile("part" + i + ".jpg");
        }
        for (int i = 0; i < 5; i++) {
            assertTrue(cache.put("mail-1", files[i].getPath()));
        }
        assertTrue(files[0].exists());

        assertTrue(cache.put("mail-1", files[5].getPath()));
        assertFalse(files[0].exists());
        for (int i = 1; i < files.length; i++) {
            assertTrue(files[i].exists());
        }

        assertTrue(cache.remove("mail-1", files[5].getPath()));
        assertFalse(files[5].exists());
        assertFalse(cache.remove("mail-1", files[5].getPath()));
        assertFalse(cache.remove("mail-2", files[1].getPath()));
        assertTrue(files[1].exists());
    }
}
