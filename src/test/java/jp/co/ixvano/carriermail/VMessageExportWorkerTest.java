package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.util.exporter.VMessageMailExportTask;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VMessageExportWorkerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private String mail(String name, String text) throws Exception {
        File f = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.US_ASCII));
        }
        return f.getPath();
    }

    /** Runs the export as the mail list starts it (its export folder, the checked mails) and waits for the result. */
    private static int export(File out, String... mails) throws Exception {
        VMessageExportWorker worker = new VMessageExportWorker(out.getPath(),
                new ArrayList<String>(Arrays.asList(mails)), false, 0);
        BaseTaskTest.Screen screen = new BaseTaskTest.Screen();
        worker.attachTo(screen);
        screen.awaitOneResult();
        return worker.getResultCode();
    }

    @Test
    public void exportsTwoMailsIntoOneVMessageFile() throws Exception {
        String a = mail("a.eml", "Subject: one\r\n\r\nfirst\r\n");
        String b = mail("b.eml", "Subject: two\n\nsecond\n");
        File out = folder.newFolder("out");

        assertEquals(10000, export(out, a, b));

        String[] written = out.list();
        assertEquals(1, written.length);
        String text = new String(Files.readAllBytes(new File(out, written[0]).toPath()), StandardCharsets.US_ASCII);
        assertEquals("BEGIN:VMSG\r\nVERSION:1.1\r\nBEGIN:VENV\r\nBEGIN:VBODY\r\nSubject: one\r\n\r\nfirst\r\n"
                + "END:VBODY\r\nEND:VENV\r\nEND:VMSG\r\n"
                + "BEGIN:VMSG\r\nVERSION:1.1\r\nBEGIN:VENV\r\nBEGIN:VBODY\r\nSubject: two\r\n\r\nsecond\r\n"
                + "END:VBODY\r\nEND:VENV\r\nEND:VMSG\r\n", text);
    }

    @Test
    public void aMissingMailOrAFolderThatCannotBeMadeIsAnError() throws Exception {
        File out = folder.newFolder("out");
        assertEquals(10002, export(out, new File(folder.getRoot(), "none.eml").getPath()));
        assertEquals(0, out.list().length);

        String a = mail("a.eml", "Subject: one\r\n\r\nfirst\r\n");
        File blocker = folder.newFile("not-a-folder");
        assertEquals(11004, export(new File(blocker, "out"), a));
    }

    @Test
    public void anExportCancelledBeforeItStartsEndsTheWorkerAsCancelled() throws Exception {
        final CountDownLatch gate = new CountDownLatch(1);
        new LoggingAsyncTask() { // holds the serial queue, so the export stays queued
            @Override
            public Object runTask(Object[] options) {
                try {
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        try {
            VMessageExportWorker worker = new VMessageExportWorker(folder.newFolder("out").getPath(),
                    new ArrayList<String>(Arrays.asList(mail("a.eml", "Subject: one\r\n\r\nfirst\r\n"))), false, 0);
            BaseTaskTest.Screen screen = new BaseTaskTest.Screen();
            worker.attachTo(screen);
            for (int i = 0; i < 250 && !ScheduleRegistrar.getInstance().isRegistered(VMessageMailExportTask.class); i++) {
                Thread.sleep(20);
            }
            ScheduleRegistrar.getInstance().cancelAll(); // the account switch (MailSessionController)
            screen.awaitOneResult();
            assertEquals(10001, worker.getResultCode());
        } finally {
            gate.countDown();
        }
    }
}
