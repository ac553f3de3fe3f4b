package jp.co.ixvano.carriermail;

import android.app.Fragment;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * The selection mode of the attachment list: shows how many attachments are checked, hands the
 * mode's actions to the fragment and clears the checks when the mode ends.
 */
public class AttachmentMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    private final Fragment fragment;
    private final AbsListView listView;

    public AttachmentMultiChoiceListener(Fragment fragment, AbsListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        mode.setTitle(String.valueOf(listView.getCheckedItemCount()));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return fragment.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof AttachmentListAdapter) {
            ((AttachmentListAdapter) adapter).clearChecked();
        }
        listView.clearChoices();
    }
}
