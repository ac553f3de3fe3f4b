package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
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
public class UniqueFileNamesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keepsAFreeNameAndNumbersAClash() throws Exception {
        File dir = folder.getRoot();
        assertEquals("photo.jpg", UniqueFileNames.uniqueFileName("photo.jpg", dir, ""));

        assertTrue(new File(dir, "photo.jpg").createNewFile());
        String second = UniqueFileNames.uniqueFileName("photo.jpg", dir, "");
        assertTrue(second, second.startsWith("photo") && second.endsWith(".jpg"));
        assertFalse(new File(dir, second).exists());

        assertTrue(new File(dir, second).createNewFile());
        String third = UniqueFileNames.uniqueFileName("photo.jpg", dir, "");
        assertFalse(third.equals(second));
        assertFalse(new File(dir, third).exists());
    }
}
