package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MailFlagTest {

    /** Marking read, flagged and unflagged: a flag is added once and removed without touching the others. */
    @Test
    public void flagChanges() {
        MailFlag[] flags = MailFlag.add(null, MailFlag.SEEN);
        flags = MailFlag.add(flags, MailFlag.FLAGGED);
        flags = MailFlag.add(flags, MailFlag.SEEN);
        assertArrayEquals(new MailFlag[] {MailFlag.SEEN, MailFlag.FLAGGED}, flags);
        flags = MailFlag.remove(flags, MailFlag.FLAGGED);
        assertTrue(MailFlag.contains(flags, MailFlag.SEEN));
        assertFalse(MailFlag.containsFlag(flags, MailFlag.FLAGGED));
        assertFalse(MailFlag.contains(null, MailFlag.SEEN));
    }
}
