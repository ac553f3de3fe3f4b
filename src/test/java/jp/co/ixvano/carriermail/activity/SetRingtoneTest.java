package jp.co.ixvano.carriermail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.AppSettings;
import jp.co.ixvano.carriermail.R;

/** A ringtone picked for the app is kept as its ringtone, and the screen closes itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SetRingtoneTest {

    private static SetRingtone start(String action, Uri ringtone) {
        Intent intent = new Intent(action, ringtone);
        ActivityController<SetRingtone> controller = Robolectric.buildActivity(SetRingtone.class, intent);
        return controller.create().get();
    }

    @Test
    public void pickedRingtoneIsKept() {
        Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
        SetRingtone screen = start(R.toString("", 793), ringtone);
        assertEquals(ringtone, new AppSettings(RuntimeEnvironment.getApplication(), false).getRingtone(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherActionKeepsNothing() {
        start(Intent.ACTION_VIEW, Uri.parse("content://media/internal/audio/media/7"));
        assertNull(new AppSettings(RuntimeEnvironment.getApplication(), false).getRingtone(0));
    }
}
