package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.ixvano.carriermail.activity.MailListFragment;

/**
 * Read a mail: the detail pager shows one page per row of the folder's cursor, so the next and previous mails are the
 * neighbouring rows; when the folder changes, the detail finds its mail again in the new cursor. The cursor is made
 * here with the mail id and row id columns the detail reads (hidden names, like the store's query behind them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailDetailFragment2Test {

    private static MatrixCursor folder(Object[]... rows) {
        MatrixCursor cursor = new MatrixCursor(
                new String[] {StringDecoder.lastIndexOf(1643, ""), StringResolver.valueOf("", 93)});
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Test
    public void pagesFollowTheFolderAndTheShownMailIsFoundAgainAfterAChange() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MatrixCursor before = folder(new Object[] {"a", 40}, new Object[] {"b", 30}, new Object[] {"c", 20},
                new Object[] {"d", 10});
        MailPagerAdapter pager = new MailPagerAdapter(screen.getFragmentManager(), 1);
        pager.swapCursor(before);
        assertEquals(4, pager.getCount());
        int shown = MailDetailFragment2.findPosition(before, "c", -1, -1L);
        assertEquals(2, shown);
        assertEquals("b", pager.getMailIdAt(shown - 1));
        assertEquals("d", pager.getMailIdAt(shown + 1));
        assertEquals(null, pager.getMailIdAt(shown + 2));

        // "b" was deleted: "c" is no longer at its old position, its row id leads back to it.
        MatrixCursor after = folder(new Object[] {"a", 40}, new Object[] {"c", 20}, new Object[] {"d", 10});
        assertEquals(1, MailDetailFragment2.findPosition(after, "c", 2, 20L));
        assertEquals(2, MailDetailFragment2.findPosition(after, "d", 2, 10L));
        assertEquals(-1, MailDetailFragment2.findPosition(after, "b", 1, 30L));

        // An emptied folder: no page, and the mail is nowhere.
        pager.swapCursor(folder());
        assertEquals(0, pager.getCount());
        assertEquals(-1, MailDetailFragment2.findPosition(folder(), "c", 2, 20L));
    }

    @Test
    public void aDeletionReportedBeforeThePagerHasAPageIsTaken() throws Exception {
        // The pager is made with the view; its first page comes only once the folder is loaded.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MailDetailFragment2 detail = new MailDetailFragment2();
        Field pager = MailDetailFragment2.class.getDeclaredField("mPagerAdapter");
        pager.setAccessible(true);
        pager.set(detail, new MailPagerAdapter(screen.getFragmentManager(), 1));
        ConcurrentHashMap<String, Account2> deleted = new ConcurrentHashMap<String, Account2>();
        deleted.put("a", new Account2());
        detail.onMessagesDeleted(deleted);
    }

    @Test
    public void theDetailScreenTakesTheActionItIsOpenedWith() {
        // The action arrives as a copy (a parcelled intent): it is the same text, not the same object. With no mail
        // named, the screen stays and says the mail is not there (10402).
        AppContext.init(RuntimeEnvironment.getApplication());
        Intent open = new Intent(new String(StringPool.lastIndexOf(5, "")));
        open.setClass(RuntimeEnvironment.getApplication(), MailDetailActivity.class);
        MailDetailActivity screen = Robolectric.buildActivity(MailDetailActivity.class, open).create().get();
        screen.getFragmentManager().executePendingTransactions();
        assertFalse(screen.isFinishing());
        assertNotNull(screen.getFragmentManager().findFragmentByTag("10402"));
    }

    /** The two-pane screen as the list opens it, up to its list's store (below). */
    private static TrustedActivityTwo openTwoPaneScreen() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Intent open = new Intent(new String(StringDecoder.lastIndexOf(122, "")))
                .putExtra(StringDecoder.lastIndexOf(4, ""), "mail");
        open.setClass(RuntimeEnvironment.getApplication(), TrustedActivityTwo.class);
        ActivityController<TrustedActivityTwo> controller = Robolectric.buildActivity(TrustedActivityTwo.class, open);
        try {
            controller.create();
        } catch (NullPointerException stopsAtTheApplication) {
            assertEquals(MailStore5.class.getName(), stopsAtTheApplication.getStackTrace()[0].getClassName());
        }
        return controller.get();
    }

    @Test
    public void theTwoPaneScreenTakesTheActionItIsOpenedWith() {
        // As above, the action arrives as a copy. The screen goes on to build its list (whose loader the screen makes
        // on resume); the list's store needs the Application's instance (not started here), so it stops there.
        assertFalse(openTwoPaneScreen().isFinishing());
    }

    @Test
    public void theDetailTheScreenMadeIsFoundWhenAnEditReturns() {
        // The return from the editor (REQUEST_EDIT) looks the detail up under its class name to refresh the mail.
        TrustedActivityTwo screen = openTwoPaneScreen();
        assertNotNull(screen.getFragmentManager().findFragmentByTag(MailDetailFragment2.class.getName()));
    }

    @Test
    public void aLongPressOnTheListStartsItsActionModeAndDimsTheDetail() {
        // The list's action mode holds the move and flag items the screen looks for, so it dims the detail pane.
        TrustedActivityTwo screen = openTwoPaneScreen();
        MailListFragment list = (MailListFragment) screen.getFragmentManager().findFragmentById(R.id.mail_list_fragment);
        ViewGroup detail = (ViewGroup) screen.findViewById(R.id.mail_detail_fragment_container);
        list.onItemLongClick(null);
        assertEquals(1, detail.getChildCount());

        list.cancelSelection();
        assertEquals(0, detail.getChildCount());
        assertEquals(MailListFragment.DisplayMode.NORMAL, list.getDisplayMode());
    }
}
