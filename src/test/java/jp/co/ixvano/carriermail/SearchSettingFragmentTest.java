package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.ixvano.carriermail.activity.SearchListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Search: the conditions screen reads the words and attributes that were set and checks them before it hands the
 * search on. Without a word or attribute it asks for one (10144); with one it goes on to the folders to search,
 * whose list comes from the mail store (empty here: the store's folders are the data part's), and asks for one (10147);
 * a period needs its start day first (10145). The search list opened from the mail list's search bar searches the
 * typed words in the folder shown. The search screen shows a mail it opens in its pane beside the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchSettingFragmentTest {

    public static class Screen extends Activity
            implements SearchSettingFragment.OnSearchListener, ConnectionMonitor.ViewerTypeProvider {
        Bundle requested;

        @Override
        public void onSearchRequested(Bundle data) {
            requested = data;
        }

        @Override
        public void onAddressBookRequested(int requestCode) {
        }

        @Override
        public int getContainViewerType() {
            return 0;
        }
    }

    @Test
    public void conditionsAreCheckedBeforeTheSearchIsHandedOn() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        SearchSettingFragment conditions = new SearchSettingFragment();
        conditions.setArguments(new Bundle());
        screen.getFragmentManager().beginTransaction().add(android.R.id.content, conditions).commitNow();
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        conditions.notifySearchChanged();
        screen.getFragmentManager().executePendingTransactions();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("10144"));

        // A typed word is dropped by the fields' byte-length filter, whose charset name is hidden: an attribute here.
        ((CheckBox) conditions.getView().findViewById(R.id.search_setting_checkbox_protect)).setChecked(true);
        conditions.notifySearchChanged();
        screen.getFragmentManager().executePendingTransactions();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("10147"));

        // A period from a start day needs the day (10145) before the folders are looked at.
        ((CheckBox) conditions.getView().findViewById(R.id.search_setting_checkbox_start)).setChecked(true);
        conditions.notifySearchChanged();
        screen.getFragmentManager().executePendingTransactions();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("10145"));
        assertNull(screen.requested);
    }

    @Test
    public void theSearchListSearchesTheWordsOfTheSearchBarInTheFolderShown() {
        // As MailListActivity's search bar opens it (the action's key is the search list's own).
        AppContext.init(RuntimeEnvironment.getApplication());
        Intent open = new Intent(StringDecoder.lastIndexOf(6, ""));
        open.setClass(RuntimeEnvironment.getApplication(), SearchListActivity2.class);
        open.putExtra(StringDecoder.lastIndexOf(3, ""), new ArrayList<String>(Arrays.asList("Inbox")));
        open.putExtra(StringDecoder.lastIndexOf(1595, ""), "lunch");
        SearchListActivity2 screen = Robolectric.buildActivity(SearchListActivity2.class, open).create().get();

        MailSearchCriteria criteria = ((SearchListFragment) screen.getFragmentManager()
                .findFragmentById(R.id.search_list_fragment)).getCriteria();
        assertEquals("lunch", criteria.getKeywords()[0]);
        assertEquals(Arrays.asList("Inbox"), criteria.getRecipients());
    }

    @Test
    public void theSearchScreenShowsTheMailItOpensBesideItsList() {
        // TrustedActivityTwo's search opens this screen (the action's key is the screen's own).
        AppContext.init(RuntimeEnvironment.getApplication());
        Intent open = new Intent(StringResolver.valueOf("", 5));
        open.setClass(RuntimeEnvironment.getApplication(), SearchListActivity.class);
        open.putStringArrayListExtra(StringDecoder.lastIndexOf(3339, ""), new ArrayList<String>(Arrays.asList("Inbox")));
        SearchListActivity screen = Robolectric.buildActivity(SearchListActivity.class, open).setup().get();
        screen.openMailDetail("mail");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.getFragmentManager().findFragmentByTag(MailViewFragment.class.getName()).getView().isShown());
        assertTrue(screen.findViewById(R.id.search_list_container).getRight()
                <= screen.findViewById(R.id.mail_detail_fragment).getLeft());
    }
}
