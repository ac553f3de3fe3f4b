package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachmentSaveTask2Test {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ShadowStatFs.registerStats("/", 1000, 1000, 1000);
    }

    /** A received part with a name, a type and a body, as the mail gives it. */
    private static MailPart part(final String name, final String type, final byte[] data) {
        final Attachment2 body = new Attachment2() {
            @Override
            public InputStream openStream() {
                return new ByteArrayInputStream(data);
            }

            @Override
            public void writeTo(java.io.OutputStream out) throws java.io.IOException {
                out.write(data);
            }

            @Override
            public long size() {
                return data.length;
            }
        };
        return (MailPart) Proxy.newProxyInstance(MailPart.class.getClassLoader(), new Class<?>[] {MailPart.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getFileNameOrDefault":
                        return name;
                    case "getMimeType":
                        return type;
                    case "getBody":
                        return body;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /** Runs the task as the save dialog starts it and waits for its one result. */
    private static int run(AttachmentSaveTask2 task) throws Exception {
        BaseTaskTest.Screen screen = new BaseTaskTest.Screen();
        task.attachTo(screen);
        screen.awaitOneResult();
        return task.getResultCode();
    }

    @Test
    public void savesOnlyTheCheckedAttachmentAndFailsOnAFullStorage() throws Exception {
        StreamCacheFile[] cached = {
            new StreamCacheFile(part("a.txt", "text/plain", "a".getBytes("UTF-8"))),
            new StreamCacheFile(part("b.txt", "text/plain", "b".getBytes("UTF-8"))),
        };
        AttachmentSaveTask2 one = new AttachmentSaveTask2(new boolean[] {false, true}, cached);
        assertEquals(10000, run(one));
        assertEquals(1, one.getFileList().size());
        assertEquals("b.txt", new File(one.getFileList().get(0).getUri().getPath()).getName());

        ShadowStatFs.registerStats("/", 1000, 0, 0);
        AttachmentSaveTask2 full = new AttachmentSaveTask2(cached);
        assertEquals(11026, run(full));
        assertTrue(full.getFileList().isEmpty());
    }

    @Test
    public void savesTheMailsAttachmentsToTheDevice() throws Exception {
        byte[] first = "first attachment".getBytes("UTF-8");
        byte[] second = "second".getBytes("UTF-8");
        byte[] gif = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0, 0, 0, // 1 x 1, no colour table
            0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0, 0x3b };
        StreamCacheFile[] cached = {
            new StreamCacheFile(part("notes.txt", "text/plain", first)),
            new StreamCacheFile(part("notes.txt", "text/plain", second)),
            new StreamCacheFile(part("dot.gif", "image/gif", gif)),
        };
        AttachmentSaveTask2 task = new AttachmentSaveTask2(cached);

        assertEquals(10000, run(task));
        ArrayList<Attachment> saved = task.getFileList();
        assertEquals(3, saved.size());
        File a = new File(saved.get(0).getUri().getPath());
        File b = new File(saved.get(1).getUri().getPath());
        File c = new File(saved.get(2).getUri().getPath());
        assertEquals("notes.txt", a.getName());
        assertEquals(a.getParentFile(), b.getParentFile());
        assertArrayEquals(first, Files.readAllBytes(a.toPath()));
        assertArrayEquals(second, Files.readAllBytes(b.toPath()));
        // a picture goes to the pictures folder, the rest to the downloads folder
        assertEquals("dot.gif", c.getName());
        assertEquals(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), c.getParentFile());
        assertArrayEquals(gif, Files.readAllBytes(c.toPath()));
    }
}
