package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaStorageManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final DeliveryKind[] ANYWHERE = {DeliveryKind.OTHER};

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private DownloadSource attachment(String name, byte[] data) throws Exception {
        File part = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(data);
        }
        return new FileContentSource(part, name, null);
    }

    @Test
    public void aFullStorageRefusesTheAttachment() throws Exception {
        ShadowStatFs.registerStats("/", 1000, 0, 0);
        try {
            MediaStorageManager.getInstance().load(attachment("big.bin", new byte[10]), ANYWHERE);
            fail();
        } catch (MailException5 e) {
            assertEquals(MailException5.ERROR_IO, e.errorCode);
        }
    }
}
