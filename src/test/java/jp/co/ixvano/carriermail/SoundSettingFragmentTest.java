package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.activity.PropertyRingMenuFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoundSettingFragmentTest {

    /** Settings, sounds: the sound page of a menu shows the setting kept for that menu. */
    @Test
    public void soundPageShowsKeptSetting() {
        AppContext.init(RuntimeEnvironment.getApplication());
        CacheItem kept = new CacheItem();
        kept.setIlluminationTimeId(PropertyRingMenuFragment.RingMenuItem.MESSAGE_R.getId());
        kept.setRingtoneTitle("Bell");
        new ConnectionMonitor().applyItemAt(0, kept);

        Intent intent = new Intent(StringTable.lookup("", -5))
                .setClass(RuntimeEnvironment.getApplication(), PropertyTopActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SoundSettingFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS,
                        PropertyRingMenuFragment.RingMenuItem.MESSAGE_R.getArguments());
        PropertyTopActivity settings = Robolectric.buildActivity(PropertyTopActivity.class, intent).setup().get();
        settings.getFragmentManager().executePendingTransactions();
        SoundSettingFragment page = null;
        for (android.app.Fragment f : settings.getFragmentManager().getFragments()) {
            if (f instanceof SoundSettingFragment) page = (SoundSettingFragment) f;
        }
        assertNotNull(page);
        assertEquals("Bell", page.getSelection().getRingtoneTitle());
    }
}
