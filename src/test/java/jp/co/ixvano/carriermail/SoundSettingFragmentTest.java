package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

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

    /** Opens the sound page of the menu item at the index, as the settings screen does. */
    private static SoundSettingFragment openSoundPage(PropertyRingMenuFragment.RingMenuItem item, int index) {
        Bundle arguments = item.getArguments();
        arguments.putInt(StringDecoder.lastIndexOf(-19, ""), index);
        return PropertyTopActivityTest.openSettingsPage(SoundSettingFragment.class, arguments);
    }

    /** Settings, sounds: the sound page of a menu shows the setting kept for that menu. */
    @Test
    public void soundPageShowsKeptSetting() {
        AppContext.init(RuntimeEnvironment.getApplication());
        CacheItem kept = new CacheItem();
        kept.setIlluminationTimeId(PropertyRingMenuFragment.RingMenuItem.MESSAGE_R.getId());
        kept.setRingtoneTitle("Bell");
        new ConnectionMonitor().applyItemAt(0, kept);

        assertEquals("Bell", openSoundPage(PropertyRingMenuFragment.RingMenuItem.MESSAGE_R, 0).getSelection().getRingtoneTitle());
    }

    public static class RingHost extends Activity
            implements RingListFragment.RingListListener, ConnectionMonitor.ViewerTypeProvider {
        int chosen = -1;

        @Override
        public void onItemAction(int actionId) {
        }

        @Override
        public void onItemChosen(int position, String label) {
            chosen = position;
        }

        @Override
        public void setAddEnabled(boolean enabled) {
        }

        @Override
        public int getContainViewerType() {
            return 0;
        }
    }

    /** Sounds by address: an address added to the ring list has its own sound page, at its place in the list. */
    @Test
    public void addressAddedToRingListHasItsSoundPage() {
        AppContext.init(RuntimeEnvironment.getApplication());
        RingHost host = Robolectric.buildActivity(RingHost.class).setup().get();
        RingListFragment list = new RingListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(StringCache.listOf("", 33), PropertyRingMenuFragment.RingMenuItem.ADDRESS.getId());
        list.setArguments(arguments);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();

        list.addItem("taro@example.com");
        assertEquals(0, host.chosen);
        assertEquals("taro@example.com",
                openSoundPage(PropertyRingMenuFragment.RingMenuItem.ADDRESS, host.chosen).getSelection().getRingtoneTitle());
    }
}
