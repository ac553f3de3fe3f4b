package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.io.RandomAccessFile;

import jp.co.ixvano.carriermail.activity.AttachmentSourceAdapter;
import jp.co.ixvano.carriermail.activity.MailEditAbstractFragment;
import jp.co.ixvano.carriermail.activity.MailEditAbstractFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    private static AttachmentSaveTask run(AttachmentSaveTask.AttachmentSource source) throws Exception {
        AttachmentSaveTask task = new AttachmentSaveTask("jp.example.viewer", source);
        BaseTaskTest.Screen screen = new BaseTaskTest.Screen();
        task.attachTo(screen);
        screen.awaitOneResult();
        return task;
    }

    /**
     * The editor's "save to a file" (MailEditActivity.scheduleSave): a mail over 10 MiB, here by the file attached in
     * the editor, is refused before any file is made. (Within the limit the write stops at CooperationDatabase's
     * hidden SQL, where the temporary file's state is recorded.)
     */
    @Test
    public void aMailOverTenMegabytesIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MailEditAbstractFragment editor = new MailEditAbstractFragmentTest.Editor();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        editor.setInitialText("the mail text");
        File file = File.createTempFile("movie", ".mp4");
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(10485760);
        out.close();
        editor.getAttachments().add(Uri.fromFile(file)); // (attachUri lists it in the attach panel too, which stops)

        AttachmentSaveTask task = run(new AttachmentSourceAdapter(editor));
        assertEquals(11042, task.getResultCode());
        assertEquals(null, task.saveState().getString(TextDecoder.valueOf("", 4)));
    }
}
