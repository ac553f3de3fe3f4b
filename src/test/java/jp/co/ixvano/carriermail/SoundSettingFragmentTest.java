package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.ixvano.carriermail.activity.PropertyRingMenuFragment;
import jp.co.ixvano.carriermail.activity.item.ExtendedEditTextPreference;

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

    /** Sounds by address: the entry the user edits (checks, picks another address) shows its new address. */
    @Test
    public void editedRingListEntryShowsItsNewAddress() {
        AppContext.init(RuntimeEnvironment.getApplication());
        CacheItem kept = new CacheItem();
        kept.setIlluminationTimeId(PropertyRingMenuFragment.RingMenuItem.ADDRESS.getId());
        kept.setRingtoneTitle("taro@example.com");
        new ConnectionMonitor().applyCacheItem(kept);
        RingHost host = Robolectric.buildActivity(RingHost.class).setup().get();
        RingListFragment list = new RingListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(StringCache.listOf("", 33), PropertyRingMenuFragment.RingMenuItem.ADDRESS.getId());
        list.setArguments(arguments);
        host.getFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();

        list.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL); // as the list's reload sets it
        list.getListView().setItemChecked(0, true);
        list.updateSelected("hanako@example.com");

        assertEquals("hanako@example.com", list.getListView().getAdapter().getItem(0));
    }

    private static final String RINGTONE_TIME = StringDecoder.lastIndexOf(2907, "");
    private static final String VIBRATION_TIME = StringResolver.valueOf("", -8);

    /** Enters the text in the page's ringtone or vibration time dialog, as the user taps the row, types and presses OK. */
    private static ExtendedEditTextPreference enterTime(SoundSettingFragment page, String key, String text) {
        ExtendedEditTextPreference time = (ExtendedEditTextPreference) page.findPreference(key);
        ListView rows = (ListView) page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) == time) rows.performItemClick(null, i, i);
        }
        time.getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return time;
    }

    /** Settings, sounds: an entered ringtone time is kept without a complaint; an empty one gets the no-input notice. */
    @Test
    public void ringtoneTimeNoticeOnlyForNoInput() {
        AppContext.init(RuntimeEnvironment.getApplication());
        SoundSettingFragment page = openSoundPage(PropertyRingMenuFragment.RingMenuItem.NORMAL, 0);

        assertEquals("30", enterTime(page, RINGTONE_TIME, "30").getText());
        assertNull(page.getFragmentManager().findFragmentByTag("1369"));

        enterTime(page, RINGTONE_TIME, "");
        assertNotNull(page.getFragmentManager().findFragmentByTag("1369"));
    }

    /** Settings, sounds: the entered ringtone and vibration times are the page's when it is opened again. */
    @Test
    public void enteredTimesAreKeptForThePage() {
        AppContext.init(RuntimeEnvironment.getApplication());
        SoundSettingFragment page = openSoundPage(PropertyRingMenuFragment.RingMenuItem.MESSAGE_S, 0);
        enterTime(page, RINGTONE_TIME, "30");
        enterTime(page, VIBRATION_TIME, "5");

        CacheItem reopened = openSoundPage(PropertyRingMenuFragment.RingMenuItem.MESSAGE_S, 0).getSelection();
        assertEquals(30000, reopened.getIlluminationOnMs());
        assertEquals(5000, reopened.getIlluminationOffMs());
    }
}
