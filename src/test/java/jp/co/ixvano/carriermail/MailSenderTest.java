package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailSenderTest {

    /**
     * The editor's send (MailEditSendTask -> MailSender): while the account has no state (no connection type) the
     * mailbox is locked and nothing is sent (11026); once it has one, an attachment that has no source is refused
     * before anything is handed on (13006); with its source the upload parts are built and the mail goes to the
     * signed-in account's mail store, and with no account signed in the send fails (10002).
     */
    @Test
    public void anAttachmentWithoutSourceIsRefusedAndNoSessionFailsTheSend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        File file = new File(app.getCacheDir(), "picture.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        CacheFile attachment = new CacheFile();
        attachment.setFilePath(file.getPath());
        BackgroundJob attachments = new BackgroundJob();
        attachments.add(attachment);
        MailSender sender = new MailSender(new ContentWriter(), attachments, 1, null, 0, app);
        assertEquals(11026, sender.send());

        // as AccountManager3 sets it for an active account when its session opens
        AccountStore2.getInstance().setConnectionType(AccountStore2.ConnectionType.MOBILE);
        try {
            assertEquals(13006, sender.send());

            attachment.setSourceUrl(file.toURI().toString());
            assertEquals(10002, sender.send());
        } finally {
            AccountStore2.getInstance().setConnectionType(null);
        }
    }
}
