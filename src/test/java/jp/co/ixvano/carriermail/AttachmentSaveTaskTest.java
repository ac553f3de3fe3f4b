package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachmentSaveTaskTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    /** The mail being edited, as the editor hands it to the task (AttachmentSourceAdapter). */
    private static AttachmentSaveTask.AttachmentSource mail(final byte[] body, final int size) {
        return new AttachmentSaveTask.AttachmentSource() {
            @Override
            public int getSize() {
                return size;
            }

            @Override
            public String getPath() {
                return "draft";
            }

            @Override
            public Attachment2 getBody() {
                return new Attachment2() {
                    @Override
                    public InputStream openStream() {
                        return new ByteArrayInputStream(body);
                    }

                    @Override
                    public void writeTo(OutputStream out) throws java.io.IOException {
                        out.write(body);
                    }

                    @Override
                    public long size() {
                        return body.length;
                    }
                };
            }

            @Override
            public ArrayList<CacheFile> getParts() {
                return new ArrayList<CacheFile>();
            }
        };
    }

    private static AttachmentSaveTask run(AttachmentSaveTask.AttachmentSource source) throws Exception {
        AttachmentSaveTask task = new AttachmentSaveTask("jp.example.viewer", source);
        BaseTaskTest.Screen screen = new BaseTaskTest.Screen();
        task.attachTo(screen);
        screen.awaitOneResult();
        return task;
    }

    /**
     * The editor's "save to a file" (MailEditActivity.scheduleSave): a mail over 10 MiB is refused before any file is
     * made. (Within the limit the write stops at CooperationDatabase's hidden SQL, where the temporary file's state
     * is recorded.)
     */
    @Test
    public void aMailOverTenMegabytesIsRefused() throws Exception {
        byte[] body = "the mail text".getBytes(StandardCharsets.US_ASCII);
        AttachmentSaveTask task = run(mail(body, 10485761));
        assertEquals(11042, task.getResultCode());
        assertEquals(null, task.saveState().getString(TextDecoder.valueOf("", 4)));
    }
}
