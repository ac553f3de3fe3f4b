package jp.co.ixvano.carriermail.util.exporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.MailExport;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VMessageMailExportTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static final class Events implements MailExport.ExportListener {
        final List<MailExport.ExportEvent> events = new ArrayList<MailExport.ExportEvent>();
        final List<String> created = new ArrayList<String>();

        @Override
        public void onEvent(MailExport.ExportEvent event, String path, int current, int total) {
            events.add(event);
        }

        @Override
        public void onFileWritten(String path) {
        }

        @Override
        public void onFileCreated(String path) {
            created.add(path);
        }
    }

    private String mail(String name, String text) throws Exception {
        File f = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.US_ASCII));
        }
        return f.getPath();
    }

    @Test
    public void exportsTwoMailsIntoOneVMessageFile() throws Exception {
        String a = mail("a.eml", "Subject: one\r\n\r\nfirst\r\n");
        String b = mail("b.eml", "Subject: two\n\nsecond\n");
        File out = folder.newFolder("out");
        Events events = new Events();
        VMessageMailExportTask.ExportConfig config = new VMessageMailExportTask.ExportConfig(out.getPath(),
                MailExport.ExportFormat.TEXT, VMessageMailExportTask.ExportConfig.ExportMode.NORMAL,
                Arrays.asList(a, b), events, 1);

        MailExport.ExportResult result = VMessageMailExportTask.ExportRunner.create(config).execute();

        assertEquals(MailExport.ExportResult.SUCCESS, result);
        assertEquals(Arrays.asList(MailExport.ExportEvent.SUCCEEDED, MailExport.ExportEvent.SUCCEEDED), events.events);
        assertEquals(1, events.created.size());
        String text = new String(Files.readAllBytes(new File(events.created.get(0)).toPath()), StandardCharsets.US_ASCII);
        assertEquals("BEGIN:VMSG\r\nVERSION:1.1\r\nBEGIN:VENV\r\nBEGIN:VBODY\r\nSubject: one\r\n\r\nfirst\r\n"
                + "END:VBODY\r\nEND:VENV\r\nEND:VMSG\r\n"
                + "BEGIN:VMSG\r\nVERSION:1.1\r\nBEGIN:VENV\r\nBEGIN:VBODY\r\nSubject: two\r\n\r\nsecond\r\n"
                + "END:VBODY\r\nEND:VENV\r\nEND:VMSG\r\n", text);
    }

    @Test
    public void aMissingMailIsReportedAndNoFileIsLeft() throws Exception {
        File out = folder.newFolder("out");
        Events events = new Events();
        VMessageMailExportTask.ExportConfig config = new VMessageMailExportTask.ExportConfig(out.getPath(),
                MailExport.ExportFormat.BINARY, VMessageMailExportTask.ExportConfig.ExportMode.NORMAL,
                Arrays.asList(new File(folder.getRoot(), "none.eml").getPath()), events, 1);

        assertEquals(MailExport.ExportResult.SUCCESS, VMessageMailExportTask.ExportRunner.create(config).execute());
        assertEquals(Arrays.asList(MailExport.ExportEvent.NOT_FOUND), events.events);
        assertTrue(events.created.isEmpty());
        assertEquals(0, out.list().length);
    }

    @Test
    public void aFolderThatCannotBeMadeIsAnExportError() throws Exception {
        String a = mail("a.eml", "Subject: one\r\n\r\nfirst\r\n");
        File blocker = folder.newFile("not-a-folder");
        Events events = new Events();
        VMessageMailExportTask.ExportConfig config = new VMessageMailExportTask.ExportConfig(
                new File(blocker, "out").getPath(), MailExport.ExportFormat.BINARY,
                VMessageMailExportTask.ExportConfig.ExportMode.NORMAL, Arrays.asList(a), events, 1);

        assertEquals(MailExport.ExportResult.EXPORT_ERROR, VMessageMailExportTask.ExportRunner.create(config).execute());
        assertTrue(events.events.isEmpty());
    }
}
