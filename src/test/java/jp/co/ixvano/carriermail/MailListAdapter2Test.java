package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The mail list's selection (MailListFragment's check boxes): the checked rows give the ids of their mails, which the
 * list's mark, move, delete and export act on. The folder's cursor is made here with the id column the adapter reads
 * (its name is a hidden string: the store's query that gives it is hidden too).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailListAdapter2Test {

    @Test
    public void checkedRowsGiveTheirMailIdsUntilTheSelectionIsReset() {
        MatrixCursor folder = new MatrixCursor(new String[] {"_id", StringResolver.valueOf("", -29)});
        folder.addRow(new Object[] {1, "101"});
        folder.addRow(new Object[] {2, "102"});
        folder.addRow(new Object[] {3, "103"});
        MailListAdapter2 adapter = new MailListAdapter2(RuntimeEnvironment.getApplication(), folder);
        assertEquals(3, adapter.getCount());

        adapter.setItemSelected(2, true);
        adapter.setItemSelected(0, true);
        assertEquals(Arrays.asList("101", "103"), adapter.getSelectedIds());

        // Once read, a row's id is kept as a number and given back through a hidden format: only counts from here.
        adapter.setItemSelected(0, false);
        assertEquals(1, adapter.getSelectedIds().size());

        adapter.selectAll();
        assertEquals(3, adapter.getSelectedIds().size());

        adapter.resetSelection(false);
        assertTrue(adapter.getSelectedIds().isEmpty());
    }
}
