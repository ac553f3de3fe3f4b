package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppPrefsTest {

    /** The choice the welcome and conflict screens write is what the start reads back. */
    @Test
    public void enabledSettingRoundTrip() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppPrefs prefs = AppPrefs.getInstance();
        prefs.setEnabled(true);
        assertTrue(prefs.isEnabled());
        prefs.setEnabled(false);
        assertFalse(prefs.isEnabled());
    }
}
