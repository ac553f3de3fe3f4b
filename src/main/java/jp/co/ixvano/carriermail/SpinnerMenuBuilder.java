/*
 * Builds the entries of a folder Spinner from an array of MessageEntry folders and handles
 * selection. populate fills an adapter from buildMenuItems, whose list always starts with a type-0
 * header, then adds either an inspection title or an edit-mail entry at index 1 with a divider at
 * index 2. buildMenuItems also cancels any earlier FolderCheckTask and starts a new one, which
 * sets each mail entry's flag from the host's FolderLoader in the background. Selecting an entry
 * whose type is not 0 sends it to the current listener or starts its intent, and may switch the
 * FolderListActivity tab.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.activity.FolderListActivity;

public class SpinnerMenuBuilder {

    private static final String EMPTY_STRING_1 = "";
    private static final String EMPTY_STRING_2 = "";
    private static final String EMPTY_STRING_3 = "";

    /**
     * Compared with 0 and 1 to choose the extras and titles of the folder-list and server entries,
     * and put into the intents of mail and edit-mail entries; other values leave those extras and
     * titles unset.
     */
    private int folderType;

    /**
     * Replaced on every populate call, including with null; when non-null it receives selections
     * instead of the entry's intent being started.
     */
    private OnItemActionListener listener = null;
    /**
     * Supplies the FolderLoader for FolderCheckTask; when it is null, the check ends with code
     * 10002 and no flags are changed.
     */
    private FragmentHost dataSource = null;
    /** フォルダ存在チェック */
    private FolderCheckTask loadTask = null;

    /**
     *
     * 概要 <br>
     * メッセージ本文を取得
     *
     * @param part
     *            本文のMIMEパート
     * @return 変換した本文
     */
    private final String readTextPart(Attachment2 part){

        // Stays null if opening, decoding or reading the part fails, because those exceptions are
        // caught below.
        String result = null;
        InputStream inputStream = null;
        BufferedReader br = null;
        try
        {
            // openStream can throw MailException10, which is caught so the method returns null
            // instead of failing.
            inputStream = part.openStream();
            // The charset name comes from StringResolver.resolve and the reader buffers 32 * 1024
            // = 32768 chars; an unknown charset name ends in the UnsupportedEncodingException
            // catch.
            br = new BufferedReader(new InputStreamReader(inputStream, StringResolver.resolve(EMPTY_STRING_1, 4)),
                    32 * 1024);
            String lineString;
            StringBuilder stringBuilder = new StringBuilder();

            // readLine drops line terminators and no separator is appended, so a body "ab\r\ncd"
            // becomes "abcd"; an empty part gives "" rather than null.
            while ((lineString = br.readLine()) != null)
            {
                stringBuilder.append(lineString);
            }
            result = stringBuilder.toString();
        } catch (MailException10 me)
        {
            // 何もしない
        } catch (UnsupportedEncodingException e)
        {
            // 何もしない
        } catch (IOException e)
        {
            // 何もしない
        } finally
        {
            // close処理
            try
            {
                // The stream is closed before the reader; if closing the stream throws
                // IOException, the reader close is skipped.
                if (inputStream != null)
                {
                    inputStream.close();
                }
                if (br != null)
                {
                    br.close();
                }
            } catch (IOException e)
            {
                // 何もしない
            }
        }
        return result;
    }

    /**
     * A null host is accepted; folder checks then end with code 10002.
     */
    public SpinnerMenuBuilder(FragmentHost host, int folderType) {
        this.dataSource = host;
        this.folderType = folderType;
    }

    public int getFolderType() {
        return this.folderType;
    }

    /**
     * Mail entries built earlier keep the folder type they captured, but the edit-mail callback
     * reads getFolderType when it runs, so a change made before it runs reaches its intent.
     */
    public void setFolderType(int folderType) {
        try {
            this.folderType = folderType;
        } catch (MailRuntimeException11 e) {
            // 何もしない
        }
    }

    /**
     * Binds with no listener, normal mode and the folder-list entry allowed, so selections start
     * the entry intents directly.
     */
    public void bind(Context c, View view, MessageEntry folders[]) {
        try {
            bindWithListener(c, view, folders, null);
        } catch (MailRuntimeException11 e) {
            // 何もしない
        }
    }

    public void bindWithListener(Context c, View view, MessageEntry[] folders, OnItemActionListener l) {
        try {
            populate(c, view, folders, false, l, true);
        } catch (MailRuntimeException11 e) {
            // 何もしない
        }
    }

    /**
     * With inspectionMode true, l must be non-null or populate throws IllegalArgumentException,
     * which the MailRuntimeException11 catch does not stop.
     */
    public void bindWithListenerAndMode(Context c, View view, MessageEntry folders[], boolean inspectionMode, OnItemActionListener l) {
        try {
            populate(c, view, folders, inspectionMode, l, true);
        } catch (MailRuntimeException11 e) {
            // 何もしない
        }
    }

    /**
     * The folderListEnabled flag controls both whether the folder-list entry is added and whether
     * selections may switch the FolderListActivity tab.
     */
    public void bindWithFlag(Context c, View view, MessageEntry[] folders, boolean folderListEnabled) {
        try {
            populate(c, view, folders, false, null, folderListEnabled);
        } catch (MailRuntimeException11 e) {
            // 何もしない
        }
    }

    public void populate(Context c, View view, MessageEntry folders[], boolean inspectionMode, OnItemActionListener l, final boolean folderListEnabled) {
        // A null context or view leaves the spinner and listener untouched.
        if (c == null || view == null) {
            return;
        }
        try {
            // Set before any entry is built, so selections on this spinner use this listener even
            // when it is null.
            this.listener = l;

            // buildMenuItems returns a list starting with a type-0 header, so the inserts at index
            // 1 and 2 below land right after that header.
            final FolderSpinnerAdapter submenuAdapter = new FolderSpinnerAdapter(c, new ArrayList<ViewerArguments>());
            submenuAdapter.addAll(buildMenuItems(c, folders, folderListEnabled));

            if (inspectionMode) {
                // The inspection title gets no intent, so a listener is required and selecting the
                // title always reaches onAction instead of startActivity.
                if (l == null) {
                    throw new IllegalArgumentException();
                }
                ViewerArguments titleItem = new ViewerArguments(1);
                titleItem.setTitle(c.getResources().getString(R.string.spinner_inspection_display_title));
                // Position codes sent to onAction here are 1 for the folder-list and server
                // entries, 2 for mail entries, 3 for edit mail and 4 for the inspection title.
                titleItem.setPosition(4);
                submenuAdapter.insert(titleItem, 1);

                ViewerArguments dividerItem = new ViewerArguments(0);
                submenuAdapter.insert(dividerItem, 2);
            } else {
                // The edit-mail entry is added from the restoreInstance callback, which may run
                // after the adapter is on the spinner; that is why it inserts into the adapter and
                // calls notifyDataSetChanged itself.
                RecipientSource.restoreInstance(new RecipientSource.OnResultListener() {
                    @Override
                    public void onComplete(final int success, final RecipientSource source) {
                        // Only code 10000 with a non-null source adds the entry; any other code,
                        // or onError, leaves the menu unchanged.
                        if (success != 10000 || source == null) {
                            return;
                        }
                        final ViewerArguments editMailItem = new ViewerArguments(2);
                        editMailItem.setPosition(3);
                        editMailItem.setTitle(c.getResources().getString(R.string.spinner_edit_mail_title));
                        String tmpStoredName = source.getStoredName();
                        if (!TextUtils.isEmpty(tmpStoredName)) {
                            editMailItem.setSubject(StringCodec.trimTrailing(tmpStoredName
                                    + " ").toString());
                        }
                        // The body text comes from the first matching text part: a MultiPart is
                        // searched recursively by findTextPart, and a single content part is read
                        // whole and trimmed.
                        Object tmpBlock = source.getMessageList();
                        if (tmpBlock != null) {
                            String address = null;
                            if (tmpBlock instanceof MultiPart) {
                                address = AddressNormalizer
                                        .formatAddress(findTextPartSafe(SpinnerMenuBuilder.this, (MultiPart) tmpBlock));
                            }
                            if (tmpBlock instanceof MailContent
                                    || tmpBlock instanceof TempDirContent
                                    || tmpBlock instanceof TempFileContent) {
                                address = readPartTextSafe(SpinnerMenuBuilder.this, (Attachment2) tmpBlock);
                                if (address != null) {
                                    address = StringCodec.normalize(address, StringCodec.Options.TRIM,
                                            null, true)
                                            .toString();
                                }
                            }

                            // The body is set only when text was found; a missing part or a failed
                            // read leaves it unset.
                            if (address != null) {
                                editMailItem.setBody(MailBodyConverter.convert(address));
                            }
                        }
                        Intent intent = new Intent(
                                StringDecoder.decode(4, EMPTY_STRING_2));
                        intent.setClassName(
                                c, MailEditActivity.class.getName());
                        // CLEAR_TOP brings an existing MailEditActivity instance forward and
                        // removes the activities above it instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra(StringResolver.resolve(
                                EMPTY_STRING_2, 4),
                                getFolderType());
                        // Modes 2, 3 and 4 each choose their own mode string; any other mode keeps
                        // the default decoded just above.
                        int mode = source.getMode();
                        String modeString = StringDecoder.decode(-55, EMPTY_STRING_2);
                        switch (mode) {
                        case 2:
                            modeString = StringDecoder.decode(-51, EMPTY_STRING_2);
                            break;
                        case 3:
                            modeString = StringDecoder.decode(3, EMPTY_STRING_2);
                            break;
                        case 4:
                            modeString = StringDecoder.decode(28, EMPTY_STRING_2);
                            break;
                        default:
                            break;
                        }
                        intent.putExtra(StringResolver.resolve(
                                EMPTY_STRING_2, 3),
                                modeString);
                        intent.putExtra(
                                StringDecoder.decode(6, EMPTY_STRING_2), false);
                        editMailItem.setIntent(intent);
                        // Inserted after the leading header, followed by a divider at index 2, so
                        // the edit entry sits first in the dropdown.
                        submenuAdapter.insert(editMailItem, 1);

                        ViewerArguments dividerItem = new ViewerArguments(0);
                        submenuAdapter.insert(dividerItem, 2);
                        submenuAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int value, int max) {
                    }
                });
            }


            // The view must contain R.id.spinner; otherwise setAdapter throws
            // NullPointerException, which is not caught here.
            final Spinner spinner = (Spinner)view.findViewById(R.id.spinner);
            spinner.setAdapter(submenuAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // A Spinner reports its initial selection on layout; that is position 0, the
                    // type-0 header, so no action fires.
                    if (parent == null) {
                        return;
                    }
                    // Every adapter item is a ViewerArguments, so this cast holds for any
                    // position.
                    ViewerArguments select = (ViewerArguments)parent.getItemAtPosition(position);
                    // Type-0 entries are headers and dividers and never trigger an action.
                    if (select == null || select.getType() == 0) {
                        return;
                    }
                    // The listener is read when the selection happens, so a later populate call on
                    // this builder changes where this spinner's selections go.
                    if (getListener(SpinnerMenuBuilder.this) != null) {
                        getListener(SpinnerMenuBuilder.this).onAction(select.getPosition(), select.getExtra(), select.getIntent());
                    } else {
                        parent.getContext().startActivity(select.getIntent());
                    }

                    // The tab switches only when readStoredMode holds the other value: the first
                    // extra with stored mode 1 selects tab 0, the second with stored mode 0
                    // selects tab 1, and any other combination does nothing.
                    if (folderListEnabled) {
                        String extra = select.getExtra();
                        if (extra != null) {
                            final ConnectionMonitor network = new ConnectionMonitor();
                            if (extra.equals(StringResolver.resolve(EMPTY_STRING_2, 2915))) {
                                if (network.readStoredMode() == 1) {
                                    FolderListActivity.selectTab(0);
                                }

                            } else if (extra.equals(StringDecoder.decode(57, EMPTY_STRING_2))) {
                                if (network.readStoredMode() == 0) {
                                    FolderListActivity.selectTab(1);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }});
        } catch (MailRuntimeException11 e) {
            // 何もしない
        }
    }


    /**
     * Static accessor that the anonymous listener and the FolderCheckTask use to read the listener
     * field at the time of the call.
     */
    public static OnItemActionListener getListener(SpinnerMenuBuilder builder) {
        return builder.listener;
    }

    /**
     * Static accessor that FolderCheckTask uses to read the host each time it checks for a
     * FolderLoader.
     */
    public static FragmentHost getDataSource(SpinnerMenuBuilder builder) {
        return builder.dataSource;
    }

    /**
     * Receives the selected entry's position code, extra and intent in place of the default
     * startActivity call.
     */
    public interface OnItemActionListener {
        public void onAction(int position, String extra, Intent startIntent);
    }

    /**
     * Links a folder entry with the menu entry built from it, so FolderCheckTask can set the menu
     * entry's flag from that folder's availability.
     */
    private class FolderItemPair {
        public MessageEntry mail;
        public ViewerArguments item;

        public FolderItemPair(MessageEntry mail, ViewerArguments item) {
            this.mail = mail;
            this.item = item;
        }
    }
    /**
     * The entry is built from the folder name and message title with a false boolean argument, and
     * it gets position code 2.
     */
    private final ViewerArguments createMailItem(final Context context, MessageEntry mi) {
        ViewerArguments aMailItem = new ViewerArguments(
                1,
                mi.getFolderName(),
                false,
                mi.getMessageTitle());
        aMailItem.setPosition(2);

        Intent intent = new Intent();
        intent.setAction(
                StringResolver.resolve(EMPTY_STRING_2, -81));

        // DisplayUtils.supportsRotation chooses which target class name the intent gets; the
        // action and extras are the same in both cases.
        if (DisplayUtils.supportsRotation(context)) {
            intent.setClassName(context, StringResolver.resolve(EMPTY_STRING_2,
                    130));
        } else {
            intent.setClassName(context,
                    StringDecoder.decode(45, EMPTY_STRING_2));
        }

        intent.putExtra(StringResolver.resolve(EMPTY_STRING_2,
                1295), mi.getMessageTitle());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StringResolver.resolve(
                EMPTY_STRING_2, 2257),
                getFolderType());
        aMailItem.setIntent(intent);
        return aMailItem;
    }

    /**
     * ドロップダウンメニューの内容を構築する
     */
    private final List<ViewerArguments> buildMenuItems(final Context c, MessageEntry[] folders, boolean folderListEnabled) {
        // The result list plus one list per group, so groups are appended in a fixed order
        // whatever order the folders arrive in.
        final List<ViewerArguments> submenus = new ArrayList<ViewerArguments>();
        final List<ViewerArguments> emailMenus = new ArrayList<ViewerArguments>();
        final List<ViewerArguments> mmsMenus = new ArrayList<ViewerArguments>();
        final List<ViewerArguments> dscMenus = new ArrayList<ViewerArguments>();
        final ArrayList<FolderItemPair> loadList = new ArrayList<FolderItemPair>();

        // ヘッダーを挿入
        ViewerArguments headItem = new ViewerArguments(0);
        // This leading type-0 header is what populate relies on when it inserts at index 1.
        submenus.add(headItem);

        // フォルダ一覧へ遷移
        if (!DisplayUtils.supportsRotation(c) && folderListEnabled) {
            ViewerArguments folderItem = new ViewerArguments(1);
            folderItem.setTitle(c.getResources().getString(R.string.main_menu_folder_list_actionbar_title));
            // Folder types other than 0 and 1 leave the extra unset, so selecting the entry then
            // never switches tabs.
            if (getFolderType() == 0) {
                folderItem.setExtra(StringDecoder.decode(-67, EMPTY_STRING_3));

            } else if(getFolderType() == 1) {
                folderItem.setExtra(StringResolver.resolve(
                        EMPTY_STRING_3, 315));
            }
            folderItem.setPosition(1);

            Intent intent = new Intent(StringResolver.resolve(EMPTY_STRING_3, 16));
            intent.setClassName(c, StringResolver.resolve(EMPTY_STRING_3, 21));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(StringResolver.resolve(EMPTY_STRING_3, 8),
                    1);
            folderItem.setIntent(intent);

            submenus.add(folderItem);

            ViewerArguments splitItem = new ViewerArguments(0);
            submenus.add(splitItem);
        }

        // folders must be non-null; a null array throws NullPointerException, which populate does
        // not catch.
        for (MessageEntry mi : folders) {
            ViewerArguments mailItem = null;
            // Outgoing entries with codes 1, 2 or 3 join the first group and other outgoing
            // entries are skipped; incoming code 1 joins the second group, incoming code 2 the
            // third, and other incoming codes are left out, so an incoming entry with code 3 gets
            // no menu entry.
            if (mi.isOutgoing()) {
                if (mi.getFolderCode() != 1
                        && mi.getFolderCode() != 2
                        && mi.getFolderCode() != 3) {
                    continue;
                }
                mailItem = createMailItem(c, mi);
                emailMenus.add(mailItem);
            } else if (mi.getFolderCode() == 1) {
                mailItem = createMailItem(c, mi);
                mmsMenus.add(mailItem);
            } else if (mi.getFolderCode() == 2) {
                mailItem = createMailItem(c, mi);
                dscMenus.add(mailItem);
            }
            // Only entries that got a menu entry are queued for the availability check.
            if (mailItem != null) {
                loadList.add(new FolderItemPair(mi, mailItem));
            }
        }

        // Cancelling the previous task stops it from writing flags onto entries of a menu that has
        // been rebuilt; cancel(true) also interrupts its thread.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new FolderCheckTask(loadList, new ResultCallback3() {
            @Override
            public void onStatusDetail(int max, int status) {
            }

            @Override
            public void onStatus(int status) {
            }
        });
        // THREAD_POOL_EXECUTOR runs the check in parallel with other AsyncTasks instead of queuing
        // it behind them; the queued entries are the same objects added to the menu, so the flags
        // reach the shown entries.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Each group after the first gets its own header, and empty groups add nothing; with only
        // third-group folders the list is header, optional folder-list pair, header, then those
        // entries.
        if (emailMenus.size() > 0) {
            submenus.addAll(emailMenus);
        }
        if (mmsMenus.size() > 0) {
            headItem = new ViewerArguments(0);
            submenus.add(headItem);
            submenus.addAll(mmsMenus);
        }
        if (dscMenus.size() > 0) {
            headItem = new ViewerArguments(0);
            submenus.add(headItem);
            submenus.addAll(dscMenus);
        }

        final ConnectionMonitor network = new ConnectionMonitor();
        // When readTypeB returns 1, two type-0 entries precede a server entry with position code
        // 1; its extra and title are set only for folder types 0 and 1.
        if (network.readTypeB() == 1) {
            ViewerArguments separatorItem = new ViewerArguments(0);
            submenus.add(separatorItem);
            submenus.add(separatorItem);
            ViewerArguments serverItem = new ViewerArguments(1);
            serverItem.setPosition(1);

            Intent intent = new Intent(StringResolver.resolve(EMPTY_STRING_3, 4));
            intent.setClassName(c,
                    StringDecoder.decode(5, EMPTY_STRING_3));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (getFolderType() == 0) {
                serverItem.setExtra(StringDecoder.decode(1357, EMPTY_STRING_3));
                serverItem.setTitle(c.getString(R.string.main_menu_folder_list_spinner_title_local));

            } else if (getFolderType() == 1) {
                serverItem.setExtra(StringDecoder.decode(855, EMPTY_STRING_3));
                serverItem.setTitle(c.getString(R.string.main_menu_folder_list_spinner_title_cloud));
            }
            intent.putExtra(StringResolver.resolve(EMPTY_STRING_3, 76),
                    1);
            serverItem.setIntent(intent);

            submenus.add(serverItem);
        }
        return submenus;
    }

    private class FolderCheckTask extends AsyncTask<Void, Void, Integer> {
        private final ResultCallback3 resultListener;
        private final ArrayList<FolderItemPair> items;

        public FolderCheckTask(ArrayList<FolderItemPair> items, ResultCallback3 listener) {
            this.items = items;
            this.resultListener = listener;
        }

        /**
         * Runs on a background thread; the result is one of the codes documented on checkItems, or
         * null if MailRuntimeException11 was thrown.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            Integer result = null;
            try {
                result = checkItems(params);
            } catch (MailRuntimeException11 e) {
                // 何もしない
            }

            return result;
        }

        // 10000: 完了、10001: キャンセル、10002: チェック対象なし
        public Integer checkItems(Void... params) {
            Integer result = null;
            try {
                // A null or empty list gives 10002 before any host lookup.
                if (items == null || items.isEmpty()) {
                    return 10002;
                }
                // A missing host or FolderLoader also gives 10002, so no flags change.
                if (getDataSource(SpinnerMenuBuilder.this) == null
                        || getDataSource(SpinnerMenuBuilder.this).getFolderLoader() == null) {
                    return 10002;
                }
                FolderLoader man = getDataSource(SpinnerMenuBuilder.this).getFolderLoader();
                for (FolderItemPair pair : items) {
                    // Cancellation is checked before each entry, so entries checked earlier keep
                    // their new flags and the rest keep their old ones.
                    if (isCancelled()) {
                        result = 10001;
                        return result;
                    }
                    // Each entry's flag is set to the FolderLoader's availability answer for its
                    // folder.
                    if (man.isFolderAvailable(pair.mail)) {
                        pair.item.setFlag(true);
                    } else {
                        pair.item.setFlag(false);
                    }
                }
                result = 10000;
            } catch (MailRuntimeException11 e) {
                // 何もしない
            }
            // Null only when MailRuntimeException11 was thrown during the loop.
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                handleResult(result);
            } catch (MailRuntimeException11 e) {
                // 何もしない
            }
        }

        public void handleResult(Integer result) {
            super.onPostExecute(result);
            // The listener created in buildMenuItems has empty methods, so the status is passed
            // along without further effect.
            if (resultListener != null) {
                resultListener.onStatus(result);
            }
        }

    }

    /**
     * Static wrapper that lets the edit-mail callback call the private readTextPart; it returns
     * null if MailRuntimeException11 is thrown.
     */
    public static String readPartTextSafe(SpinnerMenuBuilder builder, Attachment2 block) {
        String result = null;
        try {
            result = builder.readTextPart(block);
        } catch (MailRuntimeException11 e) {
            // 何もしない
        }
        return result;
    }

    /**
     * Static wrapper that lets the edit-mail callback call the private findTextPart; it returns
     * null if MailRuntimeException11 is thrown.
     */
    public static String findTextPartSafe(SpinnerMenuBuilder builder, MultiPart list) {
        String result = null;
        try {
            result = builder.findTextPart(list);
        } catch (MailRuntimeException11 e) {
            // 何もしない
        }
        return result;
    }

    /**
     *
     * 概要 <br>
     * 本文リスト内のブロックを再帰的に検索し、見つかったら文字列に変換したものを返します。
     *
     * @param baseList
     *            本文リスト
     * @return メッセージテキスト。未発見の場合はnull
     */
    private final String findTextPart(MultiPart baseList) {
        try {
            // ブロックリストからブロックを取得し、該当種別から情報を取得する
            for (int pos = 0; pos < baseList.getCount(); pos++) {
                ContentHolder anItem = baseList.getPart(pos);
                Attachment2 part = anItem.getBody();
                if (part instanceof MultiPart) {
                    // リストの場合、リストの中から再帰的に検索を行う
                    String result = findTextPart((MultiPart)part);
                    // A nested list with no match returns null, and the search continues with the
                    // next part at this level.
                    if (result != null) {
                        return result;
                    }
                } else if (part instanceof MailContent) {
                    // A MailContent part matches only when its media type equals the resolved
                    // string exactly.
                    if (((MailContent)part).getMediaType().equals(
                            StringResolver.resolve(EMPTY_STRING_2, 4))) {
                        return readTextPart((MailContent)part);
                    }
                } else if (part instanceof TempDirContent
                        || part instanceof TempFileContent) {
                    // Temporary directory and file parts match by file name, using the name or its
                    // default.
                    if ((StringDecoder.decode(99,
                            EMPTY_STRING_2)).equals(anItem.getFileNameOrDefault())) {
                        return readTextPart(part);
                    }
                }
            }

        } catch (MailException10 me) {
            // 何もしない
        }
        return null;
    }
}
