package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The editor's load of a stored mail (MailEditDataFragment), whose attachments go to RecipientSource's temporary folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AttachmentUtilsTest {

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void forgetTheApp() throws Exception {
        field(RecipientSource.class, "uniqueId").set(null, null);
        field(CarrierMailApplication.class, "instance").set(null, null);
    }

    /** An attachment that can't be written (here a file stands where the temporary folder goes) fails the load. */
    @Test
    public void aMailWhoseAttachmentCannotBeWrittenIsNotLoaded() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        CarrierMailApplication app = new CarrierMailApplication(); // the cache root, as its onCreate sets it
        field(CarrierMailApplication.class, "cacheDirRoot").set(app, RuntimeEnvironment.getApplication().getCacheDir());
        field(CarrierMailApplication.class, "instance").set(null, app);
        File folders = RecipientSource.getTempDir().getParentFile();
        field(RecipientSource.class, "uniqueId").set(null, "blocked");
        assertTrue(new File(folders, "blocked").createNewFile());
        File mail = File.createTempFile("mail", ".eml");
        FileOutputStream out = new FileOutputStream(mail);
        out.write(("Subject: s\nContent-Type: multipart/mixed; boundary=b1\n\n--b1\n"
                + "Content-Type: text/plain\n\nhello\n--b1\n"
                + "Content-Type: application/octet-stream; name=a.bin\n\nDATA\n--b1--\n")
                .replace("\n", "\r\n").getBytes("ISO-8859-1"));
        out.close();

        AttachmentUtils.MailLoader loader = new AttachmentUtils.MailLoader();

        assertEquals(10002, loader.load(mail.getPath()));
        assertNull(loader.getAttachments());
        assertNull(loader.getMail());
    }
}
