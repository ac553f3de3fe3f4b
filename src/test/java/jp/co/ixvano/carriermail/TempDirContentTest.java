package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TempDirContentTest {

    @Test
    public void tempFileIsWrittenReadBackAndDeleted() throws Exception {
        TempDirContent.setTempDirectory(RuntimeEnvironment.getApplication().getCacheDir());
        TempDirContent content = new TempDirContent();
        byte[] data = "attachment body".getBytes("UTF-8");
        OutputStream out = content.openOutputStream();
        out.write(data);
        out.close();

        File file = content.getFile();
        assertTrue(file.isFile());
        assertEquals(TempDirContent.getTempDirectory(), file.getParentFile());
        assertEquals(data.length, content.size());

        InputStream in = content.openStream();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        StreamUtils2.copy(in, read);
        in.close();
        assertArrayEquals(data, read.toByteArray());

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        content.writeTo(written);
        assertArrayEquals(data, written.toByteArray());

        content.delete();
        assertFalse(file.exists());
        assertEquals(0, content.size());
    }
}
