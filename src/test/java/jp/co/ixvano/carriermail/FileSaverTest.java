package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileSaverTest {

    @Test
    public void copiedImageIsKeptForPastingUntilCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getCacheDir(), "shown.gif");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[] { 'G', 'I', 'F' });
        out.close();

        assertFalse(FileSaver.save(context, new File(context.getCacheDir(), "missing.gif"), "missing.gif"));
        assertNull(FileSaver.loadSaved(context));
        assertTrue(FileSaver.save(context, image, "copy.gif"));
        String[] saved = FileSaver.loadSaved(context);
        assertTrue(saved[0].endsWith("copy.gif"));
        assertArrayEquals(new byte[] { 'G', 'I', 'F' }, Files.readAllBytes(new File(saved[0]).toPath()));
        assertEquals("image/gif", saved[1]);
        FileSaver.clear(context);
        assertNull(FileSaver.loadSaved(context));
    }
}
