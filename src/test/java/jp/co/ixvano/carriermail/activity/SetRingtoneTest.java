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

import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.ConnectionMonitor;
import jp.co.ixvano.carriermail.R;

/** A ringtone picked for the app is the sound settings' normal ringtone, and the screen closes itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SetRingtoneTest {

    private static SetRingtone start(String action, Uri ringtone) {
        AppContext.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(action, ringtone);
        ActivityController<SetRingtone> controller = Robolectric.buildActivity(SetRingtone.class, intent);
        return controller.create().get();
    }

    @Test
    public void pickedRingtoneIsKept() {
        Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
        SetRingtone screen = start(R.toString("", 793), ringtone);
        assertEquals(ringtone, normalRingtone());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherActionKeepsNothing() {
        start(Intent.ACTION_VIEW, Uri.parse("content://media/internal/audio/media/7"));
        assertNull(normalRingtone());
    }

    /** The ringtone the sound page of the ring menu's first item (NORMAL, 1) reads. */
    private static Uri normalRingtone() {
        return new ConnectionMonitor().buildItems(PropertyRingMenuFragment.RingMenuItem.NORMAL.getId())[0].getRingtoneUri();
    }
}
