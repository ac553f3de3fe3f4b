package com.fenvidex.emblend.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleLogTest {

    /** A warning or an error logged with its exception keeps the exception, so its stack trace is in the log. */
    @Test
    public void aLoggedExceptionKeepsItsStackTrace() {
        SimpleLog log = new SimpleLog("mail.MailSync");
        IOException warning = new IOException("connection reset");
        IOException error = new IOException("disk full");
        log.warn("retrying", warning);
        log.error("saving failed", error);

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("MailSync");
        assertEquals(2, items.size());
        assertSame(warning, items.get(0).throwable);
        assertSame(error, items.get(1).throwable);
    }
}
