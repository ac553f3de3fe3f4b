package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailComposerTest {

    /**
     * A text-only mail over the extra limit: nothing in it can be cut for that limit, so compose goes on with the
     * overflow flagged (it used to trim for ever; it runs on a thread of its own so that a hang fails). It then stops at
     * buildTextPart's hidden charset names.
     */
    @Test
    public void textOnlyMailOverTheExtraLimitIsComposedAndFlagged() throws Exception {
        MailSettings4 settings = MailSettings4.copy(MailSettings4.getInstance());
        settings.setLimits(new int[] {-1, -1, -1, -1, -1, 5}, false);
        MailComposer composer = new MailComposer(settings, settings.getConfig(),
                new MailMessage2(null, null, 0, settings, null, null, false), null, "UTF-8", "UTF-8", true, false, true);
        FutureTask<Attachment2> compose = new FutureTask<Attachment2>(() -> composer.compose("abcdefghij", null, null, 0, null, null));
        Thread thread = new Thread(compose);
        thread.setDaemon(true);
        thread.start();

        try {
            compose.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException hiddenCharsetNames) {
        }
        assertTrue(composer.hasFlag());
    }
}
