package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** What the detail screen hands on from a mail's text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailDetailActivityTest {

    @Test
    public void aFullWidthPhoneNumberGoesToTheContactsInHalfWidth() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Intent open = new Intent(StringPool.lastIndexOf(5, ""));
        open.setClass(RuntimeEnvironment.getApplication(), MailDetailActivity.class);
        MailDetailActivity screen = Robolectric.buildActivity(MailDetailActivity.class, open).create().get();
        screen.openContactByPhoneSafely("\uff10\uff19\uff10-\uff11\uff12\uff13\uff14");
        Intent contact = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("090-1234", contact.getStringExtra(screen.getString(R.string.contact_extra_name_phone)));
    }
}
