package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.Account2;
import jp.co.ixvano.carriermail.CarrierMailHelper;
import jp.co.ixvano.carriermail.DialogLauncher;
import jp.co.ixvano.carriermail.DownloadRequest;
import jp.co.ixvano.carriermail.FolderLoader;
import jp.co.ixvano.carriermail.FragmentHost;
import jp.co.ixvano.carriermail.MailSearchCriteria;
import jp.co.ixvano.carriermail.MailStore4;
import jp.co.ixvano.carriermail.MessageEntry;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.TextDecoder;
import jp.co.ixvano.carriermail.VMessageExportWorker;

/**
 * The search results: runs the search conditions over the mails of the folders they name and lists the mails that
 * meet them. A tap opens a mail; a long tap switches to picking several mails (for the detail pager and the export).
 */
public class SearchListFragment extends ListFragment {

    /** How taps act on the list. */
    public enum Mode {
        NORMAL, MULTI_SELECT
    }

    /** The two-pane search screen. */
    public interface Callback {
        void onMailSelected(String keyword, int position, int index);
        void onMailSelectedWithCheck(String keyword, int position, boolean isCheck);
        void onSelectionChanged(ArrayList<String> keywords);
        boolean isSelected(String keyword);
        void onViewerStateChanged(int state, int count);
        void setActionBarSubtitle(String subtitle);
        String getDisplayTitle();
        void closeScreen();
        void onDetailClosed();
    }

    /** The one-pane search screen. */
    public interface OnSearchListener {
        void openMailDetail(String messageId, int from, int position);
        void updateAutoUpdateState(int state, int limit);
        void onSearchUpdated(String firstPositionId, int cursorId, boolean isUpdateDetail);
        void onSearchCleared();
        void setSubtitle(String message);
        void openVMessageExtension();
        void onFinishRequested();
        void onMailIdsUpdated(ArrayList<String> mailIds);
        void openSearchWith(String from);
        void handleActionSelected(String tag);
    }

    /** The mails the detail pages through: the picked ones, else every result. */
    public static class Selection implements Serializable {
        private static final long serialVersionUID = 1L;
        private final ArrayList<String> ids;

        Selection(final ArrayList<String> ids) {
            this.ids = ids;
        }

        public ArrayList<String> getIds() {
            return ids;
        }
    }

    /** The state handed to the screens: the results are shown. */
    public static final int STATE_SHOWN = 0;
    /** The mode MailDetailActivity opens a mail in by default. */
    private static final int DETAIL_MODE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> resultIds = new ArrayList<String>();
    private final ArrayList<String> resultTitles = new ArrayList<String>();
    private final ArrayList<String> picked = new ArrayList<String>();
    private Callback callback;
    private OnSearchListener searchListener;
    private MailSearchCriteria criteria = new MailSearchCriteria();
    private Mode mode = Mode.NORMAL;
    private String currentKeyword;
    private int currentPosition = -1;
    private int searchGeneration;
    private ArrayAdapter<String> adapter;

    public void setListener(final Callback callback) {
        this.callback = callback;
    }

    public void setListener(final OnSearchListener listener) {
        this.searchListener = listener;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1,
                resultTitles);
        setListAdapter(adapter);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                mode = mode == Mode.MULTI_SELECT ? Mode.NORMAL : Mode.MULTI_SELECT;
                getListView().setChoiceMode(mode == Mode.MULTI_SELECT ? ListView.CHOICE_MODE_MULTIPLE
                        : ListView.CHOICE_MODE_SINGLE);
                picked.clear();
                return true;
            }
        });
        takeSearchBarWords(getActivity().getIntent());
        refresh();
    }

    /**
     * The words typed in the search bar that opened the screen, and the folder to search, under the keys that
     * MailListActivity and TrustedActivityTwo put them.
     */
    private void takeSearchBarWords(final Intent intent) {
        final String[][] keys = {{StringDecoder.lastIndexOf(1595, ""), StringDecoder.lastIndexOf(3, "")},
                {TextDecoder.valueOf("", 112), StringDecoder.lastIndexOf(3339, "")}};
        for (String[] key : keys) {
            final String words = intent.getStringExtra(key[0]);
            final ArrayList<String> folders = intent.getStringArrayListExtra(key[1]);
            if (words != null && folders != null) {
                criteria.setKeywords(new String[] {words, ""});
                criteria.setRecipients(folders);
            }
        }
    }

    @Override
    public void onDestroyView() {
        cancelAutoUpdate();
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(final ListView list, final View view, final int position, final long id) {
        final String mailId = keywordAt(position);
        if (mode == Mode.MULTI_SELECT) {
            final boolean check = !picked.contains(mailId);
            if (check) {
                picked.add(mailId);
            } else {
                picked.remove(mailId);
            }
            if (callback != null) {
                callback.onMailSelectedWithCheck(mailId, position, check);
                callback.onSelectionChanged(new ArrayList<String>(picked));
            }
            return;
        }
        currentKeyword = mailId;
        currentPosition = position;
        if (callback != null) {
            callback.onMailSelected(mailId, position, position);
        }
        if (searchListener != null) {
            searchListener.openMailDetail(mailId, DETAIL_MODE, position);
        }
    }

    public Mode getMode() {
        return mode;
    }

    public MailSearchCriteria getCriteria() {
        return criteria;
    }

    /** Runs the search with new conditions. */
    public void setCriteria(final MailSearchCriteria criteria) {
        this.criteria = criteria != null ? criteria : new MailSearchCriteria();
        refresh();
    }

    public Selection getSelection() {
        return new Selection(new ArrayList<String>(picked.isEmpty() ? resultIds : picked));
    }

    /** The mail id at a position of the results, or null. */
    public String keywordAt(final int position) {
        return position >= 0 && position < resultIds.size() ? resultIds.get(position) : null;
    }

    public int indexOfKeyword(final String keyword) {
        return resultIds.indexOf(keyword);
    }

    /** Marks a mail of the results as the one shown. */
    public void selectKeyword(final String keyword) {
        final int position = indexOfKeyword(keyword);
        if (position < 0) {
            return;
        }
        currentKeyword = keyword;
        currentPosition = position;
        if (getView() != null) {
            getListView().setItemChecked(position, true);
        }
    }

    public String getCurrentKeyword() {
        return currentKeyword;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Drops the result of a search that is still running. */
    public void cancelAutoUpdate() {
        searchGeneration++;
    }

    /** Runs the search again on a worker thread and shows its results. */
    public void refresh() {
        final Activity activity = getActivity();
        if (!(activity instanceof FragmentHost) || ((FragmentHost) activity).getFolderLoader() == null) {
            return;
        }
        final FolderLoader loader = ((FragmentHost) activity).getFolderLoader();
        final MailSearchCriteria conditions = criteria;
        final int viewerType = loader.getThemeMode();
        final int generation = ++searchGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<DownloadRequest> found = search(loader, viewerType, conditions);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == searchGeneration) {
                            showResults(found);
                        }
                    }
                });
            }
        }).start();
    }

    /** The mails of the folders the conditions name (the screen's ticked folders) that meet the conditions. */
    private static List<DownloadRequest> search(final FolderLoader loader, final int viewerType,
            final MailSearchCriteria conditions) {
        final List<DownloadRequest> found = new ArrayList<DownloadRequest>();
        final MailStore4 store = CarrierMailHelper.getStore(viewerType);
        final MessageEntry[] folders = loader.loadMessages(MessageEntry.ORDER_ASC);
        if (store == null || folders == null) {
            return found;
        }
        for (MessageEntry folder : folders) {
            final Account2 account = folder.getMessage();
            if (account == null || !conditions.getRecipients().contains(folder.getMessageTitle())) {
                continue;
            }
            final int count = store.getMailCount(account.getAccountId());
            final List<String> ids = count > 0 ? account.getMailIds(0, count - 1) : null;
            if (ids == null) {
                continue;
            }
            for (String id : ids) {
                final DownloadRequest mail = loader.findMail(id);
                if (mail == null) {
                    continue;
                }
                // The attributes as the search screen asks for them: 1 flagged, 2 protected, 4 unread.
                final int attributes = (mail.isFlagged() ? 1 : 0) | (mail.isLocked() ? 2 : 0)
                        | (mail.isUnread() ? 4 : 0);
                if (conditions.matches(attributes, mail.getAttachmentType() != DownloadRequest.AttachmentType.NONE,
                        mail.getDate(), mail.getSubject(), mail.getText(), mail.getDisplayName())) {
                    found.add(mail);
                }
            }
        }
        return found;
    }

    private void showResults(final List<DownloadRequest> found) {
        resultIds.clear();
        resultTitles.clear();
        picked.clear();
        for (DownloadRequest mail : found) {
            resultIds.add(mail.getId());
            resultTitles.add(mail.getSubject() != null ? mail.getSubject() : "");
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        final String count = getString(R.string.search_list_count, resultIds.size());
        if (callback != null) {
            callback.onViewerStateChanged(STATE_SHOWN, resultIds.size());
            callback.setActionBarSubtitle(count);
        }
        if (searchListener != null) {
            if (resultIds.isEmpty()) {
                searchListener.onSearchCleared();
            } else {
                searchListener.onSearchUpdated(resultIds.get(0), resultIds.size(), false);
            }
            searchListener.onMailIdsUpdated(new ArrayList<String>(resultIds));
            searchListener.updateAutoUpdateState(STATE_SHOWN, resultIds.size());
            searchListener.setSubtitle(count);
        }
    }

    /** The explorer gave a folder to export the picked mails (or all results) to. */
    public void applyResult(final int resultCode, final String path) {
        if (resultCode != Activity.RESULT_OK || path == null || resultIds.isEmpty()) {
            return;
        }
        DialogLauncher.show(this, 10163,
                new VMessageExportWorker(path, getSelection().getIds(), false, getFolderViewerType()));
    }

    public void applyVMessageResult(final int resultCode, final String path) {
        applyResult(resultCode, path);
    }

    private int getFolderViewerType() {
        final Activity activity = getActivity();
        if (activity instanceof FragmentHost && ((FragmentHost) activity).getFolderLoader() != null) {
            return ((FragmentHost) activity).getFolderLoader().getThemeMode();
        }
        return 0;
    }
}
