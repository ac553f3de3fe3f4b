package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.CarrierMailCodes;
import jp.co.ixvano.carriermail.ConnectionMonitor;
import jp.co.ixvano.carriermail.DialogLauncher;
import jp.co.ixvano.carriermail.DialogParams;
import jp.co.ixvano.carriermail.FragmentHost;
import jp.co.ixvano.carriermail.MailCursorLoader;
import jp.co.ixvano.carriermail.MailListAdapter2;
import jp.co.ixvano.carriermail.MailStore5;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.VMessageExportWorker;
import jp.co.ixvano.carriermail.activity.layout.MailListView;

/**
 * The mail list of the folder that the host screen shows (mail_list_activity.xml's fragment). The folder's mails come
 * from the store through {@link MailCursorLoader} (the folder key and the store that MailDetailFragment2 reads a folder
 * through) and are shown by {@link MailListAdapter2} in a {@link MailListView}. The host ({@link Callback}) opens a
 * clicked mail and hears when a load starts and ends and how many mails the folder holds. A long click starts the
 * selection of mails (check boxes) and its action mode (move, flag, delete: the host dims its other pane while it
 * shows) until {@link #cancelSelection()} or the mode's end.
 */
public class MailListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<MailCursorLoader.LoadResult>, MailListAdapter2.ItemListener {

    /** What the list is doing: showing the folder, selecting mails, or hidden behind the search. */
    public enum DisplayMode {
        NORMAL, SELECT, SEARCH
    }

    /** The screen that holds the list. */
    public interface Callback {
        void onSearchClosed();

        void onMailsRemoved(ArrayList<String> mailIds);

        void onMailRemoved(String mailId);

        void onMailClick(String uid, int position);

        void onUrlClick(String url);

        void onSpamReport(String uid);

        void onImportVMessage();

        void onLoadStarted();

        void onLoadFinished();

        void onMailCountChanged(int total);

        void onListUpdated();

        void onPageChanged(int position);
    }

    private static final int LOADER_MAILS = 1;

    private DisplayMode displayMode = DisplayMode.NORMAL;
    private Callback callback;
    private MailListView listView;
    private MailListAdapter2 adapter;
    private String selectedMailKey;
    private ActionMode actionMode;

    /** The checked mails' action mode; the actions on them have no handler in the tree (README). */
    private final ActionMode.Callback selectionMode = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_mail_list_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            cancelSelection();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callback = activity instanceof Callback ? (Callback) activity : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new MailListView(getActivity());
        adapter = new MailListAdapter2(getActivity(), null);
        adapter.setItemListener(this);
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentHost) {
            adapter.setFragmentHost((FragmentHost) getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_MAILS, null, this);
    }

    @Override
    public void onDestroyView() {
        adapter.releaseAll();
        super.onDestroyView();
    }

    /** The folder the host shows: its title extra (the key MailListActivity reads it by). */
    private String getFolderKey() {
        Intent intent = getActivity().getIntent();
        return intent != null ? intent.getStringExtra(StringDecoder.lastIndexOf(3339, "")) : null;
    }

    private int getViewerType() {
        Activity activity = getActivity();
        return activity instanceof ConnectionMonitor.ViewerTypeProvider
                ? ((ConnectionMonitor.ViewerTypeProvider) activity).getContainViewerType() : 0;
    }

    @Override
    public Loader<MailCursorLoader.LoadResult> onCreateLoader(int id, Bundle args) {
        if (callback != null) {
            callback.onLoadStarted();
        }
        return new MailCursorLoader(getActivity(), MailStore5.getInstance(StringResolver.valueOf("", 60)),
                getFolderKey(), MailCursorLoader.MODE_BY_FOLDER, false, getViewerType());
    }

    @Override
    public void onLoadFinished(Loader<MailCursorLoader.LoadResult> loader, MailCursorLoader.LoadResult result) {
        adapter.changeCursor(result != null && result.getStatus() == 10000 ? result.getCursor() : null);
        if (callback != null) {
            callback.onMailCountChanged(adapter.getCount());
            callback.onLoadFinished();
            callback.onListUpdated();
        }
    }

    @Override
    public void onLoaderReset(Loader<MailCursorLoader.LoadResult> loader) {
        adapter.changeCursor(null);
    }

    // MailListAdapter2.ItemListener: a mail's view has the mail's id as its view id.

    @Override
    public void onItemClick(View view) {
        String uid = String.valueOf(view.getId());
        if (callback != null && displayMode == DisplayMode.NORMAL) {
            callback.onMailClick(uid, adapter.findPosition(uid));
        }
    }

    @Override
    public boolean onItemLongClick(View view) {
        if (displayMode != DisplayMode.NORMAL) {
            return false;
        }
        displayMode = DisplayMode.SELECT;
        adapter.setSelectionMode(true);
        adapter.notifyDataSetChanged();
        actionMode = getActivity().startActionMode(selectionMode);
        return true;
    }

    @Override
    public void onCheckClick(CheckBox checkBox) {
        adapter.setItemSelected((Integer) checkBox.getTag(), checkBox.isChecked());
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /** Ends the selection of mails: no mail stays checked. */
    public void cancelSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (displayMode == DisplayMode.SELECT) {
            displayMode = DisplayMode.NORMAL;
        }
        adapter.resetSelection(true);
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
    }

    /** The folder menu took the user elsewhere: the selection ends. */
    public void onSpinnerAction(int action, String param, Intent data) {
        cancelSelection();
    }

    /** The V-Message file chooser closed; with a file chosen, the folder is read again. */
    public void onVMessageSelected(int resultCode, String mailId) {
        if (resultCode == Activity.RESULT_OK && mailId != null) {
            reloadList();
        }
    }

    /** Reads the folder's mails again. */
    public void reloadList() {
        getLoaderManager().restartLoader(LOADER_MAILS, null, this);
    }

    /** The key of the mail at a position of the list. */
    public String getMailKeyAt(int position) {
        return adapter.getItemKey(position);
    }

    /** The position of a mail in the list, or -1. */
    public int indexOf(String mailKey) {
        return adapter.findPosition(mailKey);
    }

    /** Marks the mail that the screen shows beside the list. */
    public void setSelectedMail(String mailKey) {
        selectedMailKey = mailKey;
        int position = mailKey != null ? adapter.findPosition(mailKey) : -1;
        if (listView != null && position >= 0) {
            listView.setItemChecked(position, true);
        }
    }

    public String getSelectedMailKey() {
        return selectedMailKey;
    }

    public void scrollTo(int position) {
        if (listView != null) {
            listView.setSelection(position);
        }
    }

    /** Shows the list, or hides it while the search covers it. */
    public void setListVisible(boolean visible) {
        if (listView != null) {
            listView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (visible) {
            if (displayMode == DisplayMode.SEARCH) {
                displayMode = DisplayMode.NORMAL;
            }
        } else {
            displayMode = DisplayMode.SEARCH;
        }
    }

    /**
     * The export folder was chosen (the list's export menu, TrustedActivityTwo): the checked mails are written there as
     * V-Message files under the export progress 10163, as the detail pager exports its mail; the selection ends.
     */
    public void onExportResult(int resultCode, String folderPath) {
        if (resultCode != Activity.RESULT_OK || folderPath == null) {
            return;
        }
        ArrayList<String> ids = adapter.getSelectedIds();
        if (ids == null || ids.isEmpty()) {
            return;
        }
        DialogParams params = CarrierMailCodes.createDialogInfo(10163, getResources());
        params.targetId = folderPath;
        params.items = ids.toArray(new String[0]);
        DialogLauncher.showExportProgress(this, params, new VMessageExportWorker(folderPath, ids, false, getViewerType()));
        cancelSelection();
    }
}
