package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.ixvano.carriermail.activity.PropertyDetailFragment;
import jp.co.ixvano.carriermail.activity.PropertyIncomingFragment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PropertyTopActivityTest {

    /** Opens the settings screen on the page (with its arguments, or null), as the settings' own links do. */
    static <T extends android.app.Fragment> T openSettingsPage(Class<T> type, Bundle arguments) {
        Intent intent = new Intent(StringTable.lookup("", -5))
                .setClass(RuntimeEnvironment.getApplication(), PropertyTopActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, type.getName())
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, arguments);
        PropertyTopActivity settings = Robolectric.buildActivity(PropertyTopActivity.class, intent).setup().get();
        settings.getFragmentManager().executePendingTransactions();
        T page = null;
        for (android.app.Fragment f : settings.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) page = type.cast(f);
        }
        assertNotNull(page);
        return page;
    }

    private static PropertyDetailFragment openDetailPage() {
        AppContext.init(RuntimeEnvironment.getApplication());
        return openSettingsPage(PropertyDetailFragment.class, null);
    }

    /** The settings screen opens none but its own pages: an intent naming another fragment is refused. */
    @Test
    public void settingsRefuseAFragmentThatIsNoneOfTheirPages() {
        AppContext.init(RuntimeEnvironment.getApplication());
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> openSettingsPage(ListFragment.class, null));
        assertTrue(refused.getMessage().contains(ListFragment.class.getName()));
    }

    /** Settings, detail page: the save location picked in the explorer is the one the app keeps. */
    @Test
    public void pickedSaveLocationIsKept() {
        PropertyDetailFragment page = openDetailPage();
        PropertyTopActivity settings = (PropertyTopActivity) page.getActivity();

        Preference location = page.findPreference(StringDecoder.lastIndexOf(1209, ""));
        page.onPreferenceTreeClick(page.getPreferenceScreen(), location);
        ShadowActivity.IntentForResult explorer = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ExplorerActivity.class.getName(), explorer.intent.getComponent().getClassName());

        String folder = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        shadowOf(settings).receiveResult(explorer.intent, Activity.RESULT_OK,
                new Intent().putExtra(StringTable.lookup("", -2), folder));
        assertEquals(folder, new DeviceInfo2().getSavedPath());
    }

    /** Saving on an SD card offers only the cards there are: with no secondary card, the shared storage alone. */
    @Test
    public void sdCardChoiceListsOnlyMountedCards() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PropertyDetailFragment page = openDetailPage();
        Bundle picked = new Bundle();
        picked.putInt(StringResolver.valueOf("", -32), 1);
        page.onItemSelected2("10107", picked);
        page.getFragmentManager().executePendingTransactions();
        android.app.Fragment choice = page.getFragmentManager().findFragmentByTag("10201");
        assertNotNull(choice);
        assertEquals(1, choice.getArguments().getStringArray(BaseDialogFragment3.ARG_ITEMS).length);
    }

    /** The account check's progress dialog answers under the check's id, which the settings screen's callback reads. */
    @Test
    public void accountCheckDialogAnswersUnderItsActionId() {
        PropertyTopActivity settings = (PropertyTopActivity) openDetailPage().getActivity();
        settings.showFallbackDialog(null);
        settings.getFragmentManager().executePendingTransactions();
        assertNotNull(settings.getFragmentManager().findFragmentByTag("100001"));
    }

    /** The receiving page offers no entry that no line reads (its content is not in the tree). */
    @Test
    public void receivingPageOffersNoUnreadEntry() {
        AppContext.init(RuntimeEnvironment.getApplication());
        assertEquals(0, openSettingsPage(PropertyIncomingFragment.class, null).getPreferenceScreen().getPreferenceCount());
    }
}
