/*
 * Fragment screen that edits one mail distribution rule: its list of conditions, a full-match
 * flag, a read action and a move-to-folder action. onResume binds the click listeners and starts
 * loadRuleEditor, which either shows a stored rule through showRule or prepares a new MailItem4,
 * then calls loadFolders to fill folderList with the folders that may be chosen as move targets.
 * Condition rows are drawn by ConditionAdapter over the conditions list; edits go out through the
 * RuleFragmentBase listener and come back through saveCondition, while deletions and folder
 * choices return through the dialog callbacks. folderList and ruleActionState are shared by the
 * folder dialog, the FolderObserver callbacks, isRuleChanged and the validation in
 * computeActionState. onContentReady validates and either submits the rule or shows an error
 * dialog, and onPause cancels loads, saves the scroll position and releases views.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixvano.carriermail.ThemeResources.ThemeKeys;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Screen for editing a mail distribution rule: its conditions and its actions.
 */
public class RuleEditFragment
        extends RuleFragmentBase
        implements BaseDialogFragment3.DialogCallback,
                   FolderObserver,
                   LifecycleListener {
    private static final String PLACEHOLDER_TEXT_1 = "";
    private static final String PLACEHOLDER_TEXT_2 = "";
    private static final String PLACEHOLDER_TEXT_3 = "";
    /**
     * Result of computeActionState when the rule can be submitted; also the success result of
     * applyFolderAction and the enabled state for updateMoveFolderViews and updateNewRuleViews.
     */
    private static final int STATE_OK = 1;
    /**
     * Validation codes below zero are each mapped to their own error dialog in onContentReady.
     */
    private static final int STATE_NO_CONDITIONS = -1;
    private static final int STATE_NO_ACTION = -2;
    private static final int STATE_NO_TARGET = -3;
    /**
     * Alpha applied to the move-folder texts when updateMoveFolderViews disables that row.
     */
    private static final float ALPHA_DISABLED = 0.3f;
    private static final float ALPHA_ENABLED = 1.0f;
    private static final int DEFAULT_VALUE_ONE = 1;
    private static final String PLACEHOLDER_TEXT_4 = "";
    private static final boolean DEFAULT_FLAG = false;
    public static final String ARG_KEY_0 = "";
    /**
     * onCreate reads the mode from the arguments with RULE_MODE_EDIT as its default, while
     * loadFolders tests the mode for the value 2.
     */
    public static final int RULE_MODE_NEW = 0;
    public static final int RULE_MODE_EDIT = 1;
    public static final String ARG_KEY_1 = "";
    public static final String ARG_KEY_2 = "";
    public static final String ARG_KEY_3 = "";
    public static final String ARG_KEY_4 = "";
    private static final String PRIVATE_KEY_1 = "";
    private static final String PRIVATE_KEY_2 = "";
    private static final String PRIVATE_KEY_3 = "";
    private static final String PRIVATE_KEY_4 = "";
    private static final String PRIVATE_KEY_5 = "";
    /**
     * Shared code: the type passed to the listener, the hidden state in updateNewRuleViews and
     * updateMoveFolderViews, and the unusable-folder result of applyFolderAction and
     * resolveFolderStatus.
     */
    private static final int VALUE_TWO = 2;
    /**
     * State that makes updateMoveFolderViews show the move-folder row disabled; also the default
     * result of resolveFolderStatus.
     */
    private static final int VALUE_THREE = 3;
    /**
     * loadRuleEditor and removeCondition hide the add-condition row once the list holds this many
     * entries, so 20 conditions hide it and 19 show it.
     */
    private static final int MAX_CONDITIONS = 20; // Maximum number of search conditions allowed.
    private final DcmPrettyLog logger6;
    private String ruleTag; // Rule id.
    /**
     * Stays -1 when the fragment has no arguments.
     */
    private int ruleMode; // Mode indicating how the fragment was opened.
    /**
     * Read by resolveFolderStatus to pick the folder whose code decides the row state, and applied
     * to the summary text when the row is disabled.
     */
    private String argTag; // Folder id that will be written to the move-to-folder view.
    /**
     * Chooses the timing text, whether the read row is shown, the MailItem4 type (3 or 2) for a
     * new rule, and the folder code loadFolders offers; showRule overwrites it from the loaded
     * rule.
     */
    private boolean isReceiveTiming; // Timing flag.
    private final Handler handler3;
    private FolderLoader folderLoader;
    /**
     * Null until loadRuleEditor finds or creates the rule; submitRule, removeCondition and
     * isRuleChanged do nothing without it.
     */
    private MailItem4 ruleEditor; // Helper object for reading/writing rule data.
    /**
     * The same list object is handed to ConditionAdapter, so changes made here appear in the rows
     * after notifyDataSetChanged; showRule replaces it with the stored rule's conditions.
     */
    private ArrayList<ServerResponse2> conditions = new ArrayList<ServerResponse2>(); // List of search conditions.
    /**
     * Created in onCreate when state is restored, in showRule from the stored rule, or in
     * loadRuleEditor for a new rule; its session is the chosen folder, registered mirrors the move
     * checkbox and connected mirrors the read checkbox.
     */
    private ConnectionState2 ruleActionState; // Stores move-to-folder and read-flag state.
    /**
     * Written by the full-match checkbox and from the stored rule's isOutgoing value, saved across
     * restarts, and shown in the full-match checkbox by showRule.
     */
    private boolean actionReadFlag = false; // Whether all conditions have to match.
    /**
     * Null until folders load, and reset to null when no folder passes the filter; every lookup
     * and both folder dialog lists read it.
     */
    private ArrayList<MessageEntry> folderList = null; // Folders that can be chosen as move targets.
    /**
     * One 1x1 bitmap shared by every separator line, recreated on demand and recycled in
     * releaseViews.
     */
    private Bitmap previewBitmap; // Used to draw the separator lines.
    /**
     * isRuleChanged reports a change whenever this is set, so an empty stored rule always counts
     * as edited.
     */
    private boolean ruleCanceled = false; // Set when the loaded rule has no conditions.
    private int scrollX; // X coordinate of the scrollbar, used to restore scroll position.
    private int scrollY; // Y coordinate of the scrollbar, used to restore scroll position.

    /**
     * Sets the starting values and builds the two shared click listeners that bindClickListeners
     * attaches to several views each.
     */
    public RuleEditFragment() {
        logger6 = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", 55));
        ruleTag = null;
        ruleMode = -1;
        ruleEditor = null;
        actionReadFlag = false;
        folderList = null;
        ruleCanceled = false;
        handler3 = new Handler();
        requestCodeOne = 1;
        requestCodeTwo = 2;
        requestCodeThree = 3;

        // Handles both the move-folder checkbox and its surrounding frame, so a tap on either goes
        // through the same debounce.
        moveFolderClickListener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Clicks can arrive after the view is gone or while the fragment is paused; both
                // cases are only logged.
                if (getView() == null) {
                    logger6.warn(StringResolver.valueOf("", -76));
                    return;
                }
                if (!isResumed()) {
                    logger6.warn(StringResolver.valueOf("", 57));
                    return;
                }
                CheckBox moveFolderCheckBox = (CheckBox)getView().findViewById(R.id.rule_edit_move_folder_checkbox);
                // With no folder chosen yet the checkbox is forced off and the folder dialog opens
                // instead; the choice comes back through onItemSelected2 with tag 10018.
                if (isActionEmpty()) {
                    moveFolderCheckBox.setChecked(false);
                    saveRuleAction();
                    return;
                }
                // A tap on the checkbox has already toggled it, while a tap on the frame has not,
                // so only the frame path toggles it here.
                if (view != moveFolderCheckBox) {
                    moveFolderCheckBox.toggle();
                }
                // The checkbox state is the source for the registered flag, which
                // computeActionState and submitRule read.
                ruleActionState.setRegistered(moveFolderCheckBox.isChecked());
            }
        };

        // One listener for the full-match and read checkboxes and their rows; the checkbox routes
        // copy the state the widget already toggled, and the row routes toggle the checkbox first.
        readClickListener = new DebouncedClickListener(0L) {
            @Override
            public void onDebouncedClick(View view) {
                View root = getView();
                if ((root == null) || (!isResumed())) {
                    return;
                }
                // Full-match checkbox and its row store into actionReadFlag.
                if (view == root.findViewById(R.id.rule_action_edit_condition_match_full_checkbox)) {
                    syncReadFlagToBox((CheckBox)view);
                }
                else if (view == root.findViewById(R.id.rule_action_edit_condition_match_full_checkbox_layout)) {
                    CheckBox checkbox = toggleCheckBox(R.id.rule_action_edit_condition_match_full_checkbox);
                    if (checkbox != null) {
                        syncReadFlagToBox(checkbox);
                    }
                }
                else if (view == root.findViewById(R.id.rule_edit_action_read)) {
                    // Read checkbox and its row store into the connected flag of ruleActionState.
                    syncReadFlagFromBox((CheckBox)view);
                }
                else if (view == root.findViewById(R.id.rule_edit_action_read_layout)) {
                    CheckBox checkbox = toggleCheckBox(R.id.rule_edit_action_read);
                    if (checkbox != null) {
                        syncReadFlagFromBox(checkbox);
                    }
                }
            }
        };
    }

    /**
     * Handler created with the fragment; it is given to FolderLoader and used by showRule to post
     * the scroll restore.
     */
    @Override
    public Handler getHandler() {
        return handler3;
    }

    /**
     * Message changes do not affect the rule screen, so these three callbacks are empty.
     */
    @Override
    public void onMessagesAdded(ConcurrentHashMap<String, Account2> map) {
    }

    @Override
    public void onMessagesMoved(ConcurrentHashMap<String, Pair<Account2, Account2>> map) {
    }

    @Override
    public void onMessagesDeleted(ConcurrentHashMap<String, Account2> map) {
    }

    /**
     * Any folder read event reloads the whole folder list and resets the move-folder row through
     * loadFolders.
     */
    @Override
    public void onFolderRead(MessageEntry entry) {
        loadFolders();
    }

    /**
     * Drops the folder with the matching id from the choices; when folderList is null
     * findFolderById returns null, so nothing is removed.
     */
    @Override
    public void onFolderUnread(MessageEntry entry) {
        if ((entry != null) && (entry.getMessageTitle() != null)) {
            MessageEntry search = findFolderById(entry.getMessageTitle());
            if (search != null) {
                folderList.remove(search);
            }
        }
    }

    /**
     * Only UPDATED events are handled; the new folder object takes the old one's index so the
     * dialog order stays the same.
     */
    @Override
    public void onFolderStatusChanged(MessageEntry newfolder, FolderObserver.ChangeKind kind) {
        if ((newfolder != null) && (kind == FolderObserver.ChangeKind.UPDATED)) {
            String newid = newfolder.getMessageTitle();
            if (newid != null) {
                MessageEntry oldfolder = findFolderById(newid);
                if (oldfolder != null) {
                    int oldindex = folderList.indexOf(oldfolder);
                    folderList.remove(oldfolder);
                    folderList.add(oldindex, newfolder);
                }
                // If the updated folder is the rule's current target, its summary text is redrawn
                // without forcing the checkbox on.
                MessageEntry action = ruleActionState.getSession();
                if (action != null) {
                    if (newid.equals(action.getMessageTitle())) {
                        applyFolderAction(newid, false);
                    }
                }
            }
        }
    }

    /**
     * The host activity must implement RuleFragmentBase.Listener; it becomes the listener and is
     * told that this fragment is ready.
     */
    @Override
    public void onAttach(Activity ac) {
        try {
            logger6.printMethodLifeCycle(StringResolver.valueOf("", 2867));
            super.onAttach(ac);

            if (ac instanceof RuleFragmentBase.Listener == false) {
                logger6.error(ac.getClass().getSimpleName() + StringDecoder.lastIndexOf(-74, ""));
            }
            else {
                listener = (RuleFragmentBase.Listener)ac;
            }
            listener.onFragmentReady(this);
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Reads the arguments, restores saved edits, then creates the FolderLoader with the fragment
     * handler and the viewer type.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        logger6.printMethodLifeCycle(StringResolver.valueOf("", 4));
        Bundle arg = getArguments();
        if (arg != null) {
            ruleTag = arg.getString(StringDecoder.lastIndexOf(-20, ""));
            // A missing mode argument falls back to RULE_MODE_EDIT.
            ruleMode = arg.getInt(StringResolver.valueOf("", 2379), RULE_MODE_EDIT);
            argTag = arg.getString(StringResolver.valueOf("", 35));
            isReceiveTiming = arg.getBoolean(StringResolver.valueOf("", 4));
        }
        // On restore the conditions are rebuilt from three parallel lists in which index i of each
        // list belongs to the same condition; nothing is rebuilt unless both the message and code
        // lists are present.
        if (state != null) {
            ArrayList<String> savedMessage = state.getStringArrayList(StringResolver.valueOf("", 96));
            ArrayList<Integer> savedCode = state.getIntegerArrayList(StringResolver.valueOf("", 735));
            ArrayList<Integer> savedExtra = state.getIntegerArrayList(StringResolver.valueOf("", 4));
            if ((savedMessage != null) && (savedCode != null)) {
                for (int i = 0; i < savedMessage.size(); ++i) {
                    ServerResponse2 item = new ServerResponse2();
                    item.setCode(savedCode.get(i));
                    item.setMessage(savedMessage.get(i));
                    item.setExtra(savedExtra.get(i));
                    conditions.add(item);
                }
            }
            // Because ruleActionState is created here on restore, loadRuleEditor later refreshes
            // the views from it and showRule keeps these edits instead of reloading them from the
            // stored rule.
            ruleActionState = new ConnectionState2();
            ruleActionState.setRegistered(state.getBoolean(StringResolver.valueOf("", 156), false));
            ruleActionState.setConnected(state.getBoolean(StringDecoder.lastIndexOf(-42, ""), false));
            actionReadFlag = state.getBoolean(StringResolver.valueOf("", 145), false);
            // The restored scroll values are applied by showRule once the rule has been drawn.
            scrollY = state.getInt(StringDecoder.lastIndexOf(-30, ""));
            scrollX = state.getInt(StringResolver.valueOf("", 23));
        }
        folderLoader = new FolderLoader(handler3, getContainViewerType());
    }

    /**
     * Inflates the layout and sets the timing text; on restore it also reloads the saved target
     * folder by id so the move action can show its name again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        logger6.printMethodLifeCycle(StringDecoder.lastIndexOf(1785, ""));
        final View root = inflater.inflate(R.layout.rule_edit, container, false);
        bindTimingText(root);
        if (state != null) {
            String accountId = state.getString(StringResolver.valueOf("", 5), null);
            if (accountId != null) {
                String[] ids = { accountId };
                folderLoader.loadByIds(ids, new MessageEntry.MessageListener() {
                    @Override
                    public void onMessagesLoaded(int type, MessageEntry[] entries) {
                        try {
                            // A type other than 10000 or no result clears actionReadFlag and
                            // unchecks the move-folder checkbox with that value.
                            if ((type != 10000) || (entries == null)) {
                                actionReadFlag = false;
                                CheckBox moveFolderCheckBox = (CheckBox)root.findViewById(R.id.rule_edit_move_folder_checkbox);
                                moveFolderCheckBox.setChecked(actionReadFlag);
                                return;
                            }
                            // The first loaded entry becomes the action's folder; ruleActionState
                            // exists here because onCreate created it for the same saved state.
                            ruleActionState.setSession(entries[0]);
                            String folderName = entries[0].getFolderName();
                            TextView sub = (TextView)root.findViewById(R.id.form_sub_text);
                            // An empty folder name shows the no-move text instead of the summary
                            // with the name.
                            if (TextUtils.isEmpty(folderName)) {
                                folderName = getResources().getString(R.string.rule_edit_action_non_move_folder);
                                sub.setText(folderName);
                            }
                            else {
                                folderName = getResources().getString(R.string.rule_edit_move_folder_action_summary, folderName);
                                sub.setText(folderName);
                            }
                        }
                        catch (AbortRuntimeException e) {
                        }
                    }

                    @Override
                    public void onStatusChanged(int total, int current) {
                    }
                });
            }
        }
        return root;
    }

    /**
     * Applies the theme in the order onStop2, onPause2, onStart2: onStop2 does nothing, onPause2
     * sets colors and onStart2 sets the drawables.
     */
    @Override
    public void onActivityCreated(Bundle state) {
        try {
            logger6.printMethodLifeCycle(StringDecoder.lastIndexOf(1089, ""));
            super.onActivityCreated(state);
            onStop2();
            onPause2();
            onStart2();
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Each resume rebinds listeners, registers for folder events and reloads the rule, which then
     * loads the folders.
     */
    @Override
    public void onResume() {
        logger6.printMethodLifeCycle(StringDecoder.lastIndexOf(2585, ""));
        super.onResume();
        bindClickListeners();
        ListenerRegistry.getInstance().register(this);
        loadRuleEditor();
        if (listener != null) {
            // Reports type VALUE_TWO to the host when the screen resumes.
            listener.onTypeChanged(VALUE_TWO);
        }
        View root = getView();
        if (root != null) {
            ImageView line = (ImageView)root.findViewById(R.id.iv_form_v_line1);
            // The separator bitmap is recycled on pause, so drawSeparatorLine builds a new one
            // here.
            drawSeparatorLine(line);
        }
    }

    /**
     * Stops pending folder and rule loads before tearing down, and keeps the scroll offsets so
     * showRule can restore them on the next resume.
     */
    @Override
    public void onPause() {
        logger6.printMethodLifeCycle(StringResolver.valueOf("", 143));
        super.onPause();
        folderLoader.cancel();
        MailItem4.cancelLoad();
        unbindClickListeners();
        ListenerRegistry.getInstance().unregister(this);
        if (getView() != null) {
            saveScrollPosition();
        }
        // Clears the list adapter and line image before the shared bitmap is recycled.
        releaseViews();
    }

    @Override
    public void onDestroyView() {
        try {
            logger6.printMethodLifeCycle(StringDecoder.lastIndexOf(189, ""));
            super.onDestroyView();
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * The loader is released only once, and the field is cleared so a second call skips it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (folderLoader != null) {
            folderLoader.release();
            folderLoader = null;
        }
    }

    /**
     * Later callbacks check listener for null before reporting to the host.
     */
    @Override
    public void onDetach() {
        try {
            logger6.printMethodLifeCycle(StringResolver.valueOf("", -13));
            super.onDetach();
            listener = null;
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Saves the in-memory edits so onCreate and onCreateView can rebuild them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty list writes no keys, so onCreate rebuilds nothing and the conditions stay
        // empty.
        int conditionsLength = conditions.size();
        if (conditionsLength > 0) {
            ArrayList<String> savedMessage = new ArrayList<String>();
            ArrayList<Integer> savedCode = new ArrayList<Integer>();
            ArrayList<Integer> savedExtra = new ArrayList<Integer>();
            for (ServerResponse2 item : conditions) {
                savedMessage.add(item.getMessage());
                savedCode.add(item.getCode());
                savedExtra.add(item.getExtra());
            }
            outState.putStringArrayList(StringDecoder.lastIndexOf(-91, ""), savedMessage);
            outState.putIntegerArrayList(StringResolver.valueOf("", 116), savedCode);
            outState.putIntegerArrayList(StringResolver.valueOf("", 371), savedExtra);
        }
        // Only the target folder id is saved, not the folder object; onCreateView loads the folder
        // again by that id.
        if (ruleActionState != null) {
            outState.putBoolean(StringDecoder.lastIndexOf(4, ""), ruleActionState.isRegistered());
            outState.putBoolean(StringDecoder.lastIndexOf(-42, ""), ruleActionState.isConnected());
            MessageEntry session = ruleActionState.getSession();
            if (session != null) {
                String accountId = session.getMessageTitle();
                outState.putString(StringResolver.valueOf("", 152), accountId);
            }
        }
        outState.putBoolean(StringResolver.valueOf("", 1053), actionReadFlag);
        // These are the offsets stored by the last saveScrollPosition call, which onPause and the
        // navigation paths make.
        outState.putInt(StringResolver.valueOf("", 6), scrollY);
        outState.putInt(StringResolver.valueOf("", 61), scrollX);
    }

    /**
     * The dialog tag is the dialog id as a decimal string; a tag that is not a number is only
     * logged.
     */
    @Override
    public void onPositiveClick(String tag, Bundle data) {
        // The dialog is cleared even when the fragment is no longer resumed.
        clearDialog();
        if (isResumed()) {
            try {
                int type = Integer.parseInt(tag);
                switch (type) {
                    // Delete-condition confirmation: confirmDeleteCondition stored the condition
                    // index as the first id, so an index of 2 is written as "2" and parsed back to
                    // 2 here.
                    case 10046: {
                        if (data != null) {
                            ArrayList<String> entityIds = data.getStringArrayList(StringResolver.valueOf("", 59));
                            if (entityIds != null) {
                                int removeIndex = Integer.parseInt(entityIds.get(0));
                                boolean removed = removeCondition(removeIndex);
                                // A failed removal, for example with no view or no rule editor,
                                // shows dialog 10447.
                                if (!removed) {
                                    showDialog(10447);
                                }
                            }
                            else {
                                logger6.error(StringDecoder.lastIndexOf(5, ""));
                            }
                        }
                        else {
                            logger6.error(StringDecoder.lastIndexOf(105, ""));
                        }
                        break;
                    }
                    // Confirmation that closes the whole activity.
                    case 11132: {
                        getActivity().finish();
                        break;
                    }
                }
            }
            catch (NumberFormatException e) {
                logger6.warn(StringResolver.valueOf("", -102) + tag + "", e);
            }
        }
    }

    /**
     * Cancelling a dialog only clears it; no state changes.
     */
    @Override
    public void onNegativeClick(String tag, Bundle data) {
        clearDialog();
    }

    @Override
    public void onNeutralClick(String tag, Bundle data) {
    }

    /**
     * Validates the rule when the host asks to save it; a valid rule is submitted, otherwise one
     * error dialog is shown.
     */
    @Override
    public void onContentReady() {
        try {
            if (!isResumed()) {
                return;
            }
            int status = computeActionState();
            if (status == STATE_OK) {
                submitRule();
                return;
            }
            // Each failure code has its own dialog: no conditions gives 10129, no action 10130, no
            // usable target folder 10131; any other code throws.
            int errorCode = 0;
            switch (status) {
                case STATE_NO_CONDITIONS: {
                    errorCode = 10129;
                    break;
                }
                case STATE_NO_ACTION: {
                    errorCode = 10130;
                    break;
                }
                case STATE_NO_TARGET: {
                    errorCode = 10131;
                    break;
                }
                default: {
                    throw new IllegalArgumentException();
                }
            }
            showDialog(errorCode);
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Handles list dialogs: 10080 picks the type of a new condition and 10018 picks the move-to
     * folder.
     */
    @Override
    public void onItemSelected2(String tag, Bundle data) {
        clearDialog();
        if (isResumed()) {
            try {
                int type = Integer.parseInt(tag);
                switch (type) {
                    case 10080: {
                        if ((data != null) && (listener != null)) {
                            // The scroll position is saved before the host switches to the
                            // condition editor, so it can be restored on return.
                            saveScrollPosition();
                            // Index -1 marks a new condition; code 1 with type 0 opens the keyword
                            // editor, code 4 with type 1 opens the group editor.
                            RuleSaveRequest target = new RuleSaveRequest(-1, new ServerResponse2());
                            int optionMessageId = DialogLauncher.getDialogMessageId(data);
                            if (optionMessageId == R.string.list_dialog_distribute_rule_keyword) {
                                target.getTarget().setCode(1);
                                if (listener != null) {
                                    listener.onItemChanged(0, target);
                                }
                            }
                            else if (optionMessageId == R.string.list_dialog_distribute_rule_group) {
                                target.getTarget().setCode(4);
                                if (listener != null) {
                                    listener.onItemChanged(1, target);
                                }
                            }
                        }
                        else {
                            logger6.error(StringDecoder.lastIndexOf(315, ""));
                        }
                        break;
                    }
                    case 10018: {
                        if (data != null) {
                            ArrayList<String> folderCodes = data.getStringArrayList(StringResolver.valueOf("", 58));
                            int selectedIndex = data.getInt(StringDecoder.lastIndexOf(18, ""));
                            if (folderCodes != null) {
                                // The selected index is used on the ids list; it lines up with the
                                // shown names because getFolderIds and getFolderNames walk
                                // folderList in the same order and skip the same null entries.
                                String selectedCode = folderCodes.get(selectedIndex);
                                // retainSelection is true, so choosing a named folder also checks
                                // the move-folder checkbox.
                                int result = applyFolderAction(selectedCode, true);
                                if (result == STATE_OK) {
                                    if (getView() != null) {
                                        CheckBox check = (CheckBox)getView().findViewById(
                                                R.id.rule_edit_move_folder_checkbox);
                                        ruleActionState.setRegistered(check.isChecked());
                                    }
                                }
                                else {
                                    // VALUE_TWO means the folder has no summary and shows dialog
                                    // 10530; an id not in folderList, or no view, shows 10494.
                                    if (result == VALUE_TWO) {
                                        showDialog(10530);
                                    }
                                    else {
                                        showDialog(10494);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
            catch (NumberFormatException e) {
                logger6.warn(StringDecoder.lastIndexOf(165, "") + tag + "", e);
            }
        }
    }

    @Override
    public void onDismissed(String tag, Bundle data) {
        if (isResumed()) {
            Integer.parseInt(tag);
        }
    }

    @Override
    public void onCustomAction(String tag, Bundle data) {
    }

    /**
     * Asks the listener to close this screen.
     *
     * @return True if a listener was there to handle it.
     */
    @Override
    public boolean canDismiss() {
        // Asks the host to close the screen by reporting onItemAdded with type VALUE_TWO; returns
        // false when no listener is attached.
        boolean handled = false;
        if (listener != null) {
            handled = true;
            listener.onItemAdded(VALUE_TWO, null);
        }
        return handled;
    }

    /**
     * Saves current scrollbar position so it can be restored later.
     */
    public final void saveScrollPosition() {
        // Does nothing without a view, keeping the previously stored offsets.
        if (getView() != null) {
            ScrollView scroll = (ScrollView)getView().findViewById(R.id.rule_edit_scroll);
            scrollY = scroll.getScrollY();
            scrollX = scroll.getScrollX();
        }
    }

    /**
     * Shows the dialog for choosing the folder that mail is moved to.
     */
    private final void saveRuleAction() {
        // Builds dialog 10018 with parallel lists of folder ids and names taken from folderList;
        // the answer arrives in onItemSelected2.
        try {
            DialogInfo dialogInfo = CarrierMailCodes.createDialogInfo(10018, getResources());
            dialogInfo.ids = getFolderIds();
            dialogInfo.items = getFolderNames();
            showDialogFor(dialogInfo);
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Saves the edited rule.
     */
    private final void submitRule() {
        // Does nothing without a view or a rule editor, so no status callback follows in that
        // case.
        if (getView() == null) {
            return;
        }
        CheckBox detailCheckBox = (CheckBox)getView().findViewById(R.id.rule_action_edit_condition_match_full_checkbox);
        if ((ruleEditor != null) && (detailCheckBox != null)) {
            // The full-match value comes from the checkbox itself rather than from actionReadFlag.
            ruleEditor.changeKind(detailCheckBox.isChecked());
            ruleEditor.applySelection(ruleActionState);
            ruleEditor.setParts(conditions);
            // On status 10000 shows the success toast and tells the host through onItemRemoved;
            // status 11026 shows dialog 10564; any other status is only logged.
            ruleEditor.startUpdate(new IntCallback() {
                @Override
                public void onStatusDetail(int cur, int total) {
                }

                @Override
                public void onStatus(int result) {
                    if (result == 10000) {
                        ToastUtil.showResource(R.string.alert_message_edit_rule_entry_success, 0);
                        if (listener != null) {
                            listener.onItemRemoved(VALUE_TWO, null);
                        }
                    }
                    else if (result == 11026) {
                        showDialog(10564);
                    }
                    else {
                        logger6.error(StringDecoder.lastIndexOf(193, ""));
                    }
                }
            });
        }
    }

    /**
     * Sets the click listeners of the rule views.
     */
    private final void bindClickListeners() {
        // The shared listeners are attached to both each checkbox and its row, so both routes
        // share one debounce and one handler.
        try {
            View root = getView();
            if (root != null) {
                ((CheckBox)root.findViewById(R.id.rule_edit_move_folder_checkbox)).setOnClickListener(moveFolderClickListener);
                ((FrameLayout)root.findViewById(R.id.rule_edit_move_folder_layout)).setOnClickListener(moveFolderClickListener);
                ((Button)root.findViewById(R.id.rule_edit_move_folder_button)).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        if (isResumed()) {
                            saveRuleAction();
                        }
                    }
                });
                ((CheckBox)root.findViewById(R.id.rule_edit_action_read)).setOnClickListener(readClickListener);
                ((LinearLayout)root.findViewById(R.id.rule_edit_action_read_layout)).setOnClickListener(readClickListener);
                ((CheckBox)root.findViewById(R.id.rule_action_edit_condition_match_full_checkbox))
                        .setOnClickListener(readClickListener);
                ((LinearLayout)root.findViewById(R.id.rule_action_edit_condition_match_full_checkbox_layout))
                        .setOnClickListener(readClickListener);
                ((LinearLayout)root.findViewById(R.id.make_new_rule_layout)).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        if (isResumed()) {
                            saveScrollPosition();
                            RuleSaveRequest target = new RuleSaveRequest(-1, new ServerResponse2());
                            target.getTarget().setCode(1);
                            if (listener != null) {
                                listener.onItemChanged(0, target);
                            }
                        }
                    }
                });
            }
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Removes the click listeners of the rule views.
     */
    private final void unbindClickListeners() {
        // Detaches every listener bound in bindClickListeners so clicks made while paused reach no
        // handler.
        try {
            View root = getView();
            if (root != null) {
                ((CheckBox)root.findViewById(R.id.rule_edit_move_folder_checkbox)).setOnClickListener(null);
                ((FrameLayout)root.findViewById(R.id.rule_edit_move_folder_layout)).setOnClickListener(null);
                ((Button)root.findViewById(R.id.rule_edit_move_folder_button)).setOnClickListener(null);
                ((CheckBox)root.findViewById(R.id.rule_edit_action_read)).setOnClickListener(null);
                ((LinearLayout)root.findViewById(R.id.rule_edit_action_read_layout)).setOnClickListener(null);
                ((CheckBox)root.findViewById(R.id.rule_action_edit_condition_match_full_checkbox))
                        .setOnClickListener(null);
                ((LinearLayout)root.findViewById(R.id.rule_action_edit_condition_match_full_checkbox_layout))
                        .setOnClickListener(null);
                ((LinearLayout)root.findViewById(R.id.make_new_rule_layout)).setOnClickListener(null);
            }
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Returns list of user folder titles.
     * 
     * @return String array of folder titles.
     */
    private final String[] getFolderNames() {
        // Names in folderList order, skipping null entries, so index i matches index i of
        // getFolderIds.
        ArrayList<String> selections = new ArrayList<String>();
        MessageEntry entry;
        if (folderList != null) {
            Iterator it = folderList.iterator();
            while (it.hasNext()) {
                entry = (MessageEntry)it.next();
                if (entry != null) {
                    selections.add(entry.getFolderName());
                }
            }
        }
        return selections.toArray(new String[selections.size()]);
    }

    /**
     * Returns list of user folder ids.
     * 
     * @return List of folder ids.
     */
    private final ArrayList<String> getFolderIds() {
        // Ids in folderList order with the same null skipping as getFolderNames.
        ArrayList<String> selectionCodes = new ArrayList<String>();
        MessageEntry entry;
        if (folderList != null) {
            Iterator it = folderList.iterator();
            while (it.hasNext()) {
                entry = (MessageEntry)it.next();
                if (entry != null) {
                    selectionCodes.add(entry.getMessageTitle());
                }
            }
        }
        return selectionCodes;
    }

    /**
     * Applies the move-to-folder action and updates this fragment's state accordingly.
     * 
     * @param selectedCode Id of the folder that messages will be routed to.
     * @param retainSelection Whether the check box should be checked when the folder has a name.
     * @return Status code.
     */
    private final int applyFolderAction(String selectedCode, boolean retainSelection) {
        // Returns STATE_NO_TARGET when the id is not in folderList, VALUE_TWO when the folder has
        // no summary, and STATE_OK once the row is updated; with no view the folder is still
        // stored but the result stays STATE_NO_TARGET.
        int resultCode = STATE_NO_TARGET;
        MessageEntry userFolder = findFolderById(selectedCode);
        if (userFolder != null) {
            if (userFolder.getMessageSummary() == null) {
                resultCode = VALUE_TWO;
            }
            else {
                View root = getView();
                if (root != null) {
                    TextView sub = (TextView)root.findViewById(R.id.form_sub_text);
                    String folderName = userFolder.getFolderName();
                    CheckBox moveFolderCheckBox = (CheckBox)getView().findViewById(R.id.rule_edit_move_folder_checkbox);
                    // A folder with an empty name is unchecked and shown with the no-move text,
                    // even when retainSelection is set.
                    if (TextUtils.isEmpty(folderName)) {
                        moveFolderCheckBox.setChecked(false);
                        folderName = getResources().getString(R.string.rule_edit_action_non_move_folder);
                        sub.setText(folderName);
                    }
                    else {
                        if (retainSelection) {
                            moveFolderCheckBox.setChecked(true);
                        }
                        folderName = getResources().getString(R.string.rule_edit_move_folder_action_summary, folderName);
                        sub.setText(folderName);
                    }
                    resultCode = STATE_OK;
                }
                // The folder becomes the action's session whenever it was found and has a summary,
                // whether or not the view was updated.
                ruleActionState.setSession(userFolder);
            }
        }
        return resultCode;
    }

    /**
     * Finds the folder with the given id.
     * 
     * @param folderId Unique id matching the desired folder.
     * @return MessageEntry object for the matching folder, or null if not found.
     */
    private final MessageEntry findFolderById(String folderId) {
        // Linear search returning the first folder whose title matches the id; returns null when
        // folderList was never loaded or was cleared.
        if (folderList == null) {
            return null;
        }
        Iterator it = folderList.iterator();
        MessageEntry userFolder;
        while (it.hasNext()) {
            userFolder = (MessageEntry)it.next();
            if (userFolder != null) {
                String oldAccountId = userFolder.getMessageTitle();
                if (oldAccountId.equals(folderId)) {
                    return userFolder;
                }
            }
        }
        return null;
    }

    /**
     * Toggles the check box with the given view id and returns it.
     * 
     * @param id View id of the check box.
     */
    private final CheckBox toggleCheckBox(int id) {
        // Returns null when there is no view or no such checkbox, so callers skip the sync in both
        // cases.
        CheckBox checkbox;
        if (getView() == null) {
            logger6.warn(StringDecoder.lastIndexOf(1353, ""));
            checkbox = null;
        }
        else {
            checkbox = (CheckBox)getView().findViewById(id);
            if (checkbox != null) {
                checkbox.toggle();
            }
        }
        return checkbox;
    }

    /**
     * Loads the folders and updates the move-to-folder views.
     */
    private final void loadFolders() {
        // Loads every folder and rebuilds folderList; a failed load or no result disables the
        // move-folder row.
        try {
            folderLoader.loadAllFolders(1, new MessageEntry.MessageListener() {
                @Override
                public void onMessagesLoaded(int type, MessageEntry[] results) {
                    boolean ruleFlag = false;
                    int requestCode = STATE_OK;
                    int requestSelect = VALUE_TWO;
                    if ((type != 10000) || (results == null)) {
                        updateMoveFolderViews(VALUE_THREE);
                        return;
                    }
                    // Mode 2 keeps every loaded folder and lets the argument folder decide the row
                    // state through resolveFolderStatus.
                    if (ruleMode == 2) {
                        if (folderList == null) {
                            folderList = new ArrayList<MessageEntry>();
                        }
                        else {
                            folderList.clear();
                        }
                        folderList.addAll(Arrays.asList(results));
                        requestCode = resolveFolderStatus(results);
                        // Any state other than VALUE_TWO checks the move-folder checkbox and marks
                        // the action registered; VALUE_TWO leaves it unregistered and hides the
                        // row.
                        if (requestCode != VALUE_TWO) {
                            CheckBox check = (CheckBox)getView().findViewById(R.id.rule_edit_move_folder_checkbox);
                            check.setChecked(true);
                            ruleFlag = true;
                        }
                        ruleActionState.setRegistered(ruleFlag);
                        updateMoveFolderViews(requestCode);
                    }
                    else {
                        // Other modes keep only folders that are not outgoing and whose code is 1
                        // for receive timing or 2 otherwise, plus the last outgoing folder with
                        // code 6, which is appended at the end.
                        if (isReceiveTiming) {
                            requestSelect = 1;
                        }
                        ArrayList<MessageEntry> validFolders = new ArrayList<MessageEntry>();
                        MessageEntry trash = null;
                        for (MessageEntry entry : results) {
                            if (!entry.isOutgoing()) {
                                if (entry.getFolderCode() == requestSelect) {
                                    validFolders.add(entry);
                                }
                            }
                            else if (entry.getFolderCode() == 6) {
                                trash = entry;
                            }
                        }
                        if (trash != null) {
                            validFolders.add(trash);
                        }
                        // Example: receive timing with A (not outgoing, code 1), B (not outgoing,
                        // code 2) and C (outgoing, code 6) gives folderList [A, C] and an enabled
                        // row; with no match the list becomes null and the row is disabled.
                        if (validFolders.size() > 0) {
                            folderList = validFolders;
                        }
                        else {
                            folderList = null;
                            requestCode = VALUE_THREE;
                        }
                        updateMoveFolderViews(requestCode);
                    }
                }

                @Override
                public void onStatusChanged(int total, int current) {
                }
            });
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Loads all stored rules, shows the one named by ruleTag or prepares a new rule, sets the
     * add-condition row, then loads the folders.
     */
    private final void loadRuleEditor() {
        try {
            MailItem4.startLoad(1, null, new MailItem4.MailCallback() {
                @Override
                public void onLoaded(int type, MailItem4[] results) {
                    try {
                        // Results are ignored once the fragment is paused or when the type is not
                        // 10000.
                        if ((!isResumed()) || (type != 10000)) {
                            return;
                        }
                        MailItem4 selected = null;
                        if (results != null) {
                            // When several stored rules share the id, the last match is kept.
                            for (MailItem4 entry : results) {
                                if ((ruleTag != null) && (ruleTag.equals(entry.getId()))) {
                                    selected = entry;
                                }
                            }
                        }
                        String intentAction = getActivity().getIntent().getAction();
                        // A stored rule is shown only when the activity was started with one
                        // particular intent action and the rule was found; otherwise a new rule of
                        // type 3 (receive timing) or 2 is prepared.
                        if ((StringDecoder.lastIndexOf(2145, "").equals(intentAction)) && (selected != null)) {
                            showRule(selected);
                        }
                        else {
                            if (ruleEditor == null) {
                                ruleEditor = MailItem4.create(isReceiveTiming ? 3 : 2);
                            }
                            // A restored or earlier ruleActionState keeps its values and only
                            // refreshes the checkboxes and summary.
                            if (ruleActionState == null) {
                                ruleActionState = new ConnectionState2();
                            }
                            else {
                                refreshActionViews();
                            }
                            populateConditionList();
                        }
                        // Example: 20 conditions give VALUE_TWO and hide the add-condition row, 19
                        // give STATE_OK and show it.
                        int requestCode = ((conditions.size() < MAX_CONDITIONS) ? (STATE_OK) : (VALUE_TWO));
                        updateNewRuleViews(requestCode);
                        // Folders load after the rule so ruleActionState exists when loadFolders
                        // sets its registered flag.
                        loadFolders();
                    }
                    catch (AbortRuntimeException e) {
                    }
                }

                @Override
                public void onProgress(int what, int progress) {
                }
            });
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Displays the given rule's data in this fragment.
     * 
     * @param editor MailItem4 object that holds the rule's data.
     */
    private final void showRule(MailItem4 editor) {
        // Without a view nothing is shown and ruleEditor keeps its old value.
        if (getView() == null) {
            logger6.warn(StringDecoder.lastIndexOf(-82, ""));
        }
        else {
            ruleEditor = editor;
            // The stored action, flag and conditions are copied only on the first load; afterwards
            // the in-memory edits are kept, for example after returning from the condition editor.
            if (ruleActionState == null) {
                ruleActionState = ruleEditor.toSelection();
                actionReadFlag = ruleEditor.isOutgoing();
                // Copied into a new ArrayList because the list from Arrays.asList has a fixed size
                // and conditions are later added and removed.
                conditions = new ArrayList<ServerResponse2>(Arrays.asList(ruleEditor.getParts(true)));
                // A stored rule with no conditions shows a toast and sets ruleCanceled, so
                // isRuleChanged always reports a change for it.
                if (conditions.size() == 0) {
                    ToastUtil.showResource(R.string.toast_edit_rule_cancel_success_message, 0);
                    ruleCanceled = true;
                }
            }
            refreshActionViews();
            CheckBox detail = (CheckBox)getView().findViewById(R.id.rule_action_edit_condition_match_full_checkbox);
            detail.setChecked(actionReadFlag);
            // The timing comes from the stored rule: type 3 is receive timing, and the timing text
            // and read row are rebound to match.
            isReceiveTiming = (ruleEditor.getType() == 3);
            bindTimingText(getView());
            populateConditionList();
            // The scroll restore is posted to handler3 so it runs as a later message instead of
            // during this call.
            handler3.post(new Runnable() {
                @Override
                public void run() {
                    View root = getView();
                    if (root != null) {
                        ScrollView scroll = (ScrollView)root.findViewById(R.id.rule_edit_scroll);
                        scroll.setScrollX(scrollX);
                        scroll.setScrollY(scrollY);
                    }
                }
            });
        }
    }

    /**
     * Shows the rule's action state in the read and move-to-folder views.
     */
    private final void refreshActionViews() {
        // Copies the read and registered flags into their checkboxes and writes the target folder
        // summary; without a state or view it only logs.
        if ((ruleActionState != null) && (getView() != null)) {
            ((CheckBox)getView().findViewById(R.id.rule_edit_action_read)).setChecked(ruleActionState.isConnected());
            ((CheckBox)getView().findViewById(R.id.rule_edit_move_folder_checkbox)).setChecked(ruleActionState.isRegistered());
            MessageEntry session = ruleActionState.getSession();
            if (session != null) {
                String folderName = session.getFolderName();
                TextView sub = (TextView)getView().findViewById(R.id.form_sub_text);
                if (TextUtils.isEmpty(folderName)) {
                    sub.setText(getResources().getString(R.string.rule_edit_action_non_move_folder));
                }
                else {
                    sub.setText(getResources().getString(R.string.rule_edit_move_folder_action_summary, folderName));
                }
            }
        }
        else {
            logger6.warn(StringResolver.valueOf("", 703));
        }
    }

    /**
     * Decides how the move-to-folder view is shown for the folder given in the arguments.
     * 
     * @param folders Loaded folders.
     * @return State for {@link #updateMoveFolderViews(int)}.
     */
    private final int resolveFolderStatus(MessageEntry[] folders) {
        // Returns VALUE_THREE when there are no folders, argTag is empty or no folder has that id;
        // codes 1 and 2 give VALUE_TWO when outgoing and VALUE_THREE otherwise, code 6 gives
        // VALUE_THREE and any other code STATE_OK.
        int status;
        try {
            status = VALUE_THREE;
            if ((folders != null) && !TextUtils.isEmpty(argTag)) {
                MessageEntry target = null;
                for (MessageEntry entry : folders) {
                    if (argTag.equals(entry.getMessageTitle())) {
                        target = entry;
                        break;
                    }
                }
                if (target != null) {
                    switch (target.getFolderCode()) {
                        case 1:
                        case 2:
                            if (target.isOutgoing()) {
                                status = VALUE_TWO;
                            }
                            return status;
                        case 6:
                            return status;
                        default:
                            return STATE_OK;
                    }
                }
                return status;
            }
        }
        catch (AbortRuntimeException e) {
            // An abort yields 0, which updateMoveFolderViews treats like STATE_OK and enables the
            // row.
            status = 0;
        }
        return status;
    }

    /**
     * Shows or hides the button for adding a condition.
     * 
     * @param viewState State indicating whether the button should be shown.
     */
    private final void updateNewRuleViews(int viewState) {
        // Only VALUE_TWO hides the add-condition row; every other value shows it.
        if (getView() == null) {
            logger6.warn(StringDecoder.lastIndexOf(3, ""));
            return;
        }
        LinearLayout newRuleLayout = (LinearLayout)getView().findViewById(R.id.make_new_rule_layout);
        if (viewState == VALUE_TWO) {
            newRuleLayout.setVisibility(View.GONE);
        }
        else {
            newRuleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates how the move-to-folder views are displayed.
     * 
     * @param viewState 2 hides them, 3 disables them, any other value enables them.
     */
    private final void updateMoveFolderViews(int viewState) {
        // Without a view nothing changes and only a warning is logged.
        if (getView() == null) {
            logger6.warn(StringDecoder.lastIndexOf(163, ""));
            return;
        }
        FrameLayout moveFolder = (FrameLayout)getView().findViewById(R.id.rule_edit_move_folder_layout);
        TextView checkBoxText = (TextView)getView().findViewById(R.id.rule_edit_move_folder_checkbox_text);
        CheckBox checkBox = (CheckBox)getView().findViewById(R.id.rule_edit_move_folder_checkbox);
        Button moveFolderButton = (Button)getView().findViewById(R.id.rule_edit_move_folder_button);
        TextView sub = (TextView)getView().findViewById(R.id.form_sub_text);
        if (viewState == VALUE_TWO) {
            moveFolder.setVisibility(View.GONE);
        }
        else if (viewState == VALUE_THREE) {
            moveFolder.setVisibility(View.VISIBLE);
            moveFolder.setEnabled(false);
            checkBox.setEnabled(false);
            moveFolderButton.setEnabled(false);
            checkBoxText.setAlpha(ALPHA_DISABLED);
            sub.setAlpha(ALPHA_DISABLED);
            applyFolderAction(argTag, false);
        }
        else {
            moveFolder.setVisibility(View.VISIBLE);
            moveFolder.setEnabled(true);
            checkBox.setEnabled(true);
            moveFolderButton.setEnabled(true);
            checkBoxText.setAlpha(ALPHA_ENABLED);
            sub.setAlpha(ALPHA_ENABLED);
        }
    }

    /**
     * Stores the read check box state in the rule action.
     */
    private final void syncReadFlagFromBox(CheckBox checkbox) {
        // Stores the read checkbox state in the connected flag of ruleActionState.
        try {
            ruleActionState.setConnected(checkbox.isChecked());
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Stores the full-match check box state in the member value.
     */
    private final void syncReadFlagToBox(CheckBox checkbox) {
        // Stores the full-match checkbox state in actionReadFlag, which onSaveInstanceState saves.
        try {
            actionReadFlag = checkbox.isChecked();
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Shows a dialog prompt that confirms the user's select to delete a condition.
     * 
     * @param conditionIndex Index of the condition in the conditions array.
     */
    private final void confirmDeleteCondition(int conditionIndex) {
        // Picks the message by condition code: 1, 2 and 3 each have their own text and any other
        // code uses the group text; the index goes in as the only id so onPositiveClick can remove
        // the right row.
        ServerResponse2 item = conditions.get(conditionIndex);
        DialogInfo dialogInfo = CarrierMailCodes.createDialogInfo(10046, getResources());
        dialogInfo.ids = new ArrayList<String>();
        dialogInfo.ids.add(String.valueOf(conditionIndex));
        if (item.getCode() == 1) {
            dialogInfo.message = String.format(
                    getResources().getString(R.string.alert_edit_delete_sender_condition_message), item.getMessage());
        }
        else if (item.getCode() == VALUE_TWO) {
            dialogInfo.message = String.format(
                    getResources().getString(R.string.alert_edit_delete_address_condition_message), item.getMessage());
        }
        else if (item.getCode() == VALUE_THREE) {
            dialogInfo.message = String.format(
                    getResources().getString(R.string.alert_edit_delete_subject_condition_message), item.getMessage());
        }
        else {
            dialogInfo.message = String.format(
                    getResources().getString(R.string.alert_edit_delete_group_condition_message), item.getMessage());
        }
        showDialogFor(dialogInfo);
    }

    /**
     * Removes the specified condition from the list.
     * 
     * @param conditionIndex Index of the condition in the conditions array.
     * @return True if the condition was removed, false otherwise.
     */
    private final boolean removeCondition(int conditionIndex) {
        // Requires both a view and a rule editor; otherwise returns false and onPositiveClick
        // shows an error dialog.
        boolean actionStatus = false;
        if ((getView() == null) || (ruleEditor == null)) {
            logger6.warn(StringResolver.valueOf("", 43));
        }
        else {
            ListView conditionList = (ListView)getView().findViewById(R.id.edit_condition_list);
            ConditionAdapter arrayAdapter = (ConditionAdapter)conditionList.getAdapter();
            // The removed object is returned by index, so the adapter, which holds the same list,
            // only needs to be told the data changed.
            ServerResponse2 condition = conditions.remove(conditionIndex);
            if (condition != null) {
                arrayAdapter.notifyDataSetChanged();
                updateListHeight(conditionList);
                // Removing a row from a full list brings back the add-condition row.
                if (conditions.size() >= MAX_CONDITIONS) {
                    updateNewRuleViews(VALUE_TWO);
                }
                else {
                    updateNewRuleViews(STATE_OK);
                }
                actionStatus = true;
            }
        }
        return actionStatus;
    }

    /**
     * Sets the height of the condition list so that all of its rows are shown.
     * 
     * @param listComp Reference to the list view UI element.
     */
    private final void updateListHeight(ListView listComp) {
        // The row height comes from the form_base_height dimension plus the divider, not from the
        // measured first row, and is multiplied by the item count.
        ConditionAdapter adapter = (ConditionAdapter)listComp.getAdapter();
        int width = View.MeasureSpec.makeMeasureSpec(listComp.getMeasuredWidth(), View.MeasureSpec.UNSPECIFIED);
        float height = 0.0f;
        if (adapter.getCount() > 0) {
            View listItem = adapter.getView(0, null, listComp);
            listItem.measure(width, View.MeasureSpec.UNSPECIFIED);
            height = (getResources().getDimension(R.dimen.form_base_height) + listComp.getDividerHeight());
        }
        ViewGroup.LayoutParams params = listComp.getLayoutParams();
        // The float height is truncated before multiplying: 50.5 px with 3 rows gives 150; an
        // empty adapter gives height 0.
        params.height = ((int)height * listComp.getCount());
        listComp.setLayoutParams(params);
        listComp.requestLayout();
    }

    /**
     * Fills the condition list with search condition items.
     */
    private final void populateConditionList() {
        // The adapter wraps the conditions list itself; with no view or no conditions the list
        // keeps its previous adapter.
        try {
            if ((getView() != null) && (conditions.size() > 0)) {
                ListView conditionList = (ListView)getView().findViewById(R.id.edit_condition_list);
                ConditionAdapter arrayAdapter = new ConditionAdapter(getActivity(), conditionList, 0, conditions);
                conditionList.setAdapter(arrayAdapter);
                updateListHeight(conditionList);
            }
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Checks for empty conditions list and empty selection, and returns a code indicating validity.
     * 
     * @return Code indicating whether the rule is valid.
     */
    private final int computeActionState() {
        // Checks run in order: conditions first, then an active action, then a registered move
        // whose folder must still be in folderList.
        int returnValue = STATE_OK;
        if (conditions.size() <= 0) {
            returnValue = STATE_NO_CONDITIONS;
        }
        else if (ruleActionState == null || !ruleActionState.isActive()) {
            returnValue = STATE_NO_ACTION;
        }
        else if (ruleActionState.isRegistered()) {
            MessageEntry session = ruleActionState.getSession();
            // Example: a registered move to a folder later removed by onFolderUnread returns
            // STATE_NO_TARGET, shown as dialog 10131.
            if ((session == null) || (findFolderById(session.getMessageTitle()) == null)) {
                returnValue = STATE_NO_TARGET;
            }
        }
        return returnValue;
    }

    /**
     * Returns true if no move-to folder is selected.
     * 
     * @return True if the move-to-folder action is empty.
     */
    private final boolean isActionEmpty() {
        // True when no target folder is stored, whether or not the move checkbox is checked.
        return (ruleActionState.getSession() == null);
    }

    /**
     * Draws a one-pixel separator line in the given view.
     * 
     * @param lineView View to apply the line image to.
     */
    private final void drawSeparatorLine(ImageView lineView) {
        // Every call repaints the one shared bitmap with the current line color, so all separators
        // show the same color.
        if (lineView == null) {
            return;
        }
        if (previewBitmap == null) {
            previewBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(previewBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ThemeHelper.loadColor(ThemeKeys.LINE_COLOR, getContainViewerType()));
        canvas.drawRect(0.0f, 0.0f, 1, 1, paint);
        lineView.setImageBitmap(previewBitmap);
        lineView.setBackgroundColor(ThemeHelper.loadColor(ThemeKeys.LINE_COLOR, getContainViewerType()));
    }

    /**
     * Releases the list adapter and the separator bitmap.
     */
    private final void releaseViews() {
        // Drops the list adapter and the line image so no view keeps the bitmap that is recycled
        // next.
        View root = getView();
        if (root != null) {
            ((ListView)root.findViewById(R.id.edit_condition_list)).setAdapter(null);
            ((ImageView)root.findViewById(R.id.iv_form_v_line1)).setImageDrawable(null);
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    /**
     * Builds themed states for the folder button: pressed first, then not enabled, then any state,
     * since the first matching state is used.
     */
    @Override
    public void onStart2() {
        try {
            if (getView() == null) {
                logger6.warn(StringResolver.valueOf("", 72));
                return;
            }
            StateListDrawable state = new StateListDrawable();
            state.addState(new int[] { android.R.attr.state_pressed }, ThemeHelper.loadDrawable(ThemeKeys.BUTTON_PRESSED_BG, getContainViewerType()));
            state.addState(new int[] { -android.R.attr.state_enabled }, ThemeHelper.loadDrawable(ThemeKeys.BUTTON_DISABLED_BG, getContainViewerType()));
            state.addState(StateSet.WILD_CARD, ThemeHelper.loadDrawable(ThemeKeys.BUTTON_NORMAL_BG, getContainViewerType()));
            Button moveFolderButton = (Button)getView().findViewById(R.id.rule_edit_move_folder_button);
            moveFolderButton.setBackgroundDrawable(state);
            ListView conditionList = (ListView)getView().findViewById(R.id.edit_condition_list);
            PaintDrawable listDivider = new PaintDrawable(ThemeHelper.loadColor(ThemeKeys.LINE_COLOR, getContainViewerType()));
            conditionList.setDivider(listDivider);
            // This divider height is the value updateListHeight adds to each row.
            conditionList.setDividerHeight(2);
            ThemeHelper.applyButtonBackground((View)getView().findViewById(R.id.make_new_rule_layout),
                    getContainViewerType());
            ThemeHelper.applyButtonBackground(
                    (View)getView().findViewById(R.id.rule_action_edit_condition_match_full_checkbox_layout),
                    getContainViewerType());
            ThemeHelper.applyButtonBackground((View)getView().findViewById(R.id.rule_edit_move_folder_layout),
                    getContainViewerType());
            ThemeHelper.applyButtonBackground((View)getView().findViewById(R.id.rule_edit_action_read_layout),
                    getContainViewerType());
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Applies themed background, title, text and line colors; the colors are loaded as long and
     * narrowed to int for each view.
     */
    @Override
    public void onPause2() {
        try {
            if (getView() == null) {
                logger6.warn(StringDecoder.lastIndexOf(217, ""));
                return;
            }
            PaintDrawable bgDrawable = new PaintDrawable(ThemeHelper.loadColor(ThemeKeys.BACKGROUND,
                    getContainViewerType()));
            getView().setBackgroundDrawable(bgDrawable);
            long lineColor = ThemeHelper.loadColor(ThemeKeys.LINE_COLOR, getContainViewerType());
            long textColor = ThemeHelper.loadColor(ThemeKeys.TEXT_COLOR, getContainViewerType());
            long subTextColor = ThemeHelper.loadColor(ThemeKeys.TITLE_COLOR, getContainViewerType());

            TextView rule_edit_title_timing_text = (TextView)getView().findViewById(R.id.rule_edit_title_timing_text);
            rule_edit_title_timing_text.setTextColor((int)subTextColor);
            ImageView rule_edit_title_timing_line = (ImageView)getView().findViewById(R.id.rule_edit_title_timing_line);
            rule_edit_title_timing_line.setBackgroundColor((int)lineColor);
            TextView rule_edit_timing_text = (TextView)getView().findViewById(R.id.rule_edit_timing_text);
            rule_edit_timing_text.setTextColor((int)textColor);
            ImageView iv_form_h_line1 = (ImageView)getView().findViewById(R.id.iv_form_h_line1);
            iv_form_h_line1.setBackgroundColor((int)lineColor);

            TextView rule_edit_title_condition_text = (TextView)getView().findViewById(
                    R.id.rule_edit_title_condition_text);
            rule_edit_title_condition_text.setTextColor((int)subTextColor);
            ImageView rule_edit_title_condition_line = (ImageView)getView().findViewById(
                    R.id.rule_edit_title_condition_line);
            rule_edit_title_condition_line.setBackgroundColor((int)lineColor);
            TextView make_new_rule_text = (TextView)getView().findViewById(R.id.make_new_rule_text);
            make_new_rule_text.setTextColor((int)textColor);
            ImageView iv_form_h_line2 = (ImageView)getView().findViewById(R.id.iv_form_h_line2);
            iv_form_h_line2.setBackgroundColor((int)lineColor);
            TextView rule_edit_action_condition_all_match_text = (TextView)getView().findViewById(
                    R.id.rule_edit_action_condition_all_match_text);
            rule_edit_action_condition_all_match_text.setTextColor((int)textColor);
            ImageView iv_form_h_line3 = (ImageView)getView().findViewById(R.id.iv_form_h_line3);
            iv_form_h_line3.setBackgroundColor((int)lineColor);
            TextView rule_edit_specifies_action_text = (TextView)getView().findViewById(
                    R.id.rule_edit_specifies_action_text);
            rule_edit_specifies_action_text.setTextColor((int)subTextColor);
            ImageView rule_edit_specifies_action_line = (ImageView)getView().findViewById(
                    R.id.rule_edit_specifies_action_line);
            rule_edit_specifies_action_line.setBackgroundColor((int)lineColor);
            TextView rule_edit_move_folder_checkbox_text = (TextView)getView().findViewById(
                    R.id.rule_edit_move_folder_checkbox_text);
            rule_edit_move_folder_checkbox_text.setTextColor((int)textColor);
            TextView form_sub_text = (TextView)getView().findViewById(R.id.form_sub_text);
            form_sub_text.setTextColor((int)textColor);
            ImageView iv_form_h_line4 = (ImageView)getView().findViewById(R.id.iv_form_h_line4);
            iv_form_h_line4.setBackgroundColor((int)lineColor);
            TextView detail_read_text = (TextView)getView().findViewById(R.id.detail_read_text);
            detail_read_text.setTextColor((int)textColor);
            ImageView iv_form_h_line5 = (ImageView)getView().findViewById(R.id.iv_form_h_line5);
            iv_form_h_line5.setBackgroundColor((int)lineColor);
        }
        catch (AbortRuntimeException e) {
        }
    }

    @Override
    public void onStop2() {
    }

    /**
     * Stores an edited condition, or appends it when it is new.
     * 
     * @param item Condition and its index, -1 for a new condition.
     */
    public void saveCondition(RuleSaveRequest item) {
        // Index -1 appends a new condition, any other index replaces that entry; the rows redraw
        // on the next resume when loadRuleEditor repopulates the list.
        try {
            if (item.getIndex() == -1) {
                conditions.add(item.getTarget());
            }
            else {
                conditions.set(item.getIndex(), item.getTarget());
            }
        }
        catch (AbortRuntimeException e) {
        }
    }

    /**
     * Checks that no other condition of the list equals the given one.
     * 
     * @param type 0 for a keyword condition, any other value for a group condition.
     * @param item Condition and its index, -1 for a new condition.
     * @return False if another condition with the same content exists.
     */
    public boolean isConditionUnique(int type, RuleSaveRequest item) {
        // Type 0 compares code and message, other types compare the group extra; the entry at the
        // request's own index is skipped, so saving an unchanged condition passes and a new one
        // (-1) is checked against all entries.
        if (conditions.size() > 0) {
            int index = 0;
            for (ServerResponse2 condition : conditions) {
                if (type == 0) {
                    if ((condition.getCode() == item.getTarget().getCode())
                            && condition.getMessage().equals(item.getTarget().getMessage())
                            && (index != item.getIndex())) {
                        return false;
                    }
                }
                else if ((condition.getExtra() != null)
                        && condition.getExtra().equals(item.getTarget().getExtra())
                        && (index != item.getIndex())) {
                    return false;
                }
                index++;
            }
        }
        return true;
    }

    /**
     * Checks whether the given condition differs from the stored one, or holds input when it is new.
     * 
     * @param item Condition and its index, -1 for a new condition.
     * @param field 0 for a keyword condition, 1 for a group condition.
     * @return True if the condition was changed, false otherwise.
     */
    public boolean hasConditionChanged(RuleSaveRequest item, int field) {
        // A new keyword condition counts as changed when its code is not 1 or its message is not
        // empty; a new group condition when its extra is not -1; a stored one when its message,
        // code or extra differs.
        boolean dataStatus = false;
        try {
            if (item.getIndex() == -1) {
                if (field == 0) {
                    if (item.getTarget().getCode() != 1) {
                        return true;
                    }
                    if (item.getTarget().getMessage().length() > 0) {
                        return true;
                    }
                }
                else if (field == 1) {
                    if (item.getTarget().getExtra().intValue() != -1) {
                        return true;
                    }
                }
            }
            else {
                ServerResponse2 search = conditions.get(item.getIndex());
                if (field == 0) {
                    if (!search.getMessage().equals(item.getTarget().getMessage())) {
                        return true;
                    }
                    if (search.getCode() != item.getTarget().getCode()) {
                        return true;
                    }
                }
                else if (field == 1) {
                    Integer extra = search.getExtra();
                    // A null stored extra counts as unchanged only when the new extra is also
                    // null.
                    if ((extra == null) ? (item.getTarget().getExtra() != null)
                            : !extra.equals(item.getTarget().getExtra())) {
                        return true;
                    }
                }
            }
            dataStatus = false;
        }
        catch (AbortRuntimeException e) {
        }
        return dataStatus;
    }

    /**
     * Checks whether the rule differs from the loaded one. The extra field (group) of the conditions is not
     * compared.
     * 
     * @return True if the rule was changed.
     */
    public boolean isRuleChanged() {
        // Returns false without a rule editor or view; otherwise any difference in count, in a
        // code, or in a message that is not null on the stored side returns true.
        boolean dataStatus = true;
        if ((ruleEditor == null) || (getView() == null)) {
            logger6.warn(StringDecoder.lastIndexOf(531, ""));
            return false;
        }
        ServerResponse2[] olds = ruleEditor.getParts(true);
        if (olds.length != conditions.size()) {
            return dataStatus;
        }
        for (int i = 0; i < conditions.size(); i++) {
            if ((olds[i].getCode() != conditions.get(i).getCode()) || ((olds[i].getMessage() != null) && (olds[i].getMessage().equals(
                    conditions.get(i).getMessage())) == false)) {
                return dataStatus;
            }
        }
        // An empty stored rule always counts as changed.
        if (ruleCanceled) {
            return dataStatus;
        }
        boolean flag = false;
        CheckBox checkBox = (CheckBox)getView().findViewById(R.id.rule_action_edit_condition_match_full_checkbox);
        flag = checkBox.isChecked();
        // The full-match checkbox is compared with the stored rule's isOutgoing value.
        if (flag != ruleEditor.isOutgoing()) {
            return dataStatus;
        }
        ConnectionState2 action = ruleEditor.toSelection();
        // A rule stored without an action counts as changed as soon as a target folder is chosen;
        // otherwise the states are compared together with whether the move-folder row is enabled.
        if (action == null) {
            if ((ruleActionState != null) && (ruleActionState.getSession() != null)) {
                return dataStatus;
            }
        }
        else {
            FrameLayout layout = (FrameLayout)getView().findViewById(R.id.rule_edit_move_folder_layout);
            boolean touchFlag = layout.isEnabled();
            if ((ruleActionState != null) && (action.isSameState(ruleActionState, touchFlag) == false)) {
                return dataStatus;
            }
        }
        return false;
    }

    /**
     * Receive timing shows the receive text and the read row; send timing shows the send text and
     * hides the read row.
     */
    private final void bindTimingText(View root) {
        TextView timingView = (TextView)root.findViewById(R.id.rule_edit_timing_text);
        View readOnlyView = root.findViewById(R.id.rule_edit_action_read_layout);
        if (isReceiveTiming) {
            timingView.setText(R.string.rule_edit_timing_receive);
            readOnlyView.setVisibility(View.VISIBLE);
        }
        else {
            timingView.setText(R.string.rule_edit_timing_send);
            readOnlyView.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter that shows the conditions of the rule.
     */
    private class ConditionAdapter
            extends ArrayAdapter<ServerResponse2> {

        /**
         * Rows are drawn over the given conditions list itself, so changes to it show after
         * notifyDataSetChanged.
         */
        public ConditionAdapter(Context context, ListView view, int resourceId, ArrayList<ServerResponse2> conditions) {
            super(context, resourceId, conditions);
        }

        /**
         * Reuses a recycled row through its ConditionViewHolder and, on each bind, stores the new
         * position and attaches new listeners so clicks use the row's current index.
         */
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            FrameLayout itemLayout;
            try {
                final ServerResponse2 target = (ServerResponse2)getItem(position);
                if (row == null) {
                    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                            StringResolver.valueOf("", -5));
                    itemLayout = (FrameLayout)inflater.inflate(R.layout.rule_condition_item, parent, false);
                    ConditionViewHolder layoutHolder = new ConditionViewHolder();
                    layoutHolder.text = (TextView)itemLayout.findViewById(R.id.rule_condition_text);
                    layoutHolder.button = (Button)itemLayout.findViewById(R.id.garbage_button);
                    itemLayout.setTag(layoutHolder);
                }
                else {
                    itemLayout = (FrameLayout)row;
                }
                // Sets the click listener for the list item layout.
                itemLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        try {
                            if ((listener == null) || !isResumed()) {
                                return;
                            }
                            // The holder's index is read at click time, so a reused row opens the
                            // condition it shows now.
                            ConditionViewHolder holder = (ConditionViewHolder)view.getTag();
                            RuleSaveRequest groupItem = new RuleSaveRequest(holder.index, conditions.get(holder.index));
                            if (listener != null) {
                                // Group conditions (code 4) open editor type 1; all other codes
                                // open the keyword editor, type 0.
                                if (groupItem.getTarget().getCode() != 4) {
                                    listener.onItemChanged(0, groupItem);
                                }
                                else {
                                    listener.onItemChanged(1, groupItem);
                                }
                            }
                        }
                        catch (SkipRuntimeException e) {
                        }
                    }
                });
                ConditionViewHolder holder = (ConditionViewHolder)itemLayout.getTag();
                holder.index = position;
                int messageId = -1;
                switch (target.getCode()) {
                    case 1: {
                        messageId = R.string.rule_edit_condition_sender;
                        break;
                    }
                    case 2: {
                        messageId = R.string.rule_edit_condition_address;
                        break;
                    }
                    case 3: {
                        messageId = R.string.rule_edit_condition_subject;
                        break;
                    }
                    case 4: {
                        messageId = R.string.rule_edit_condition_group;
                        break;
                    }
                }
                // The text shows the 1-based row number and the condition message, for example
                // position 0 with code 3 uses the subject format with number 1.
                holder.text.setText(String.format(getResources().getString(messageId), position + 1,
                        target.getMessage()));
                // Sets the click listener for the garbage button.
                holder.button.setTag(Integer.valueOf(position));
                // The button's tag holds the position for confirmDeleteCondition.
                holder.button.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        try {
                            if (!isResumed()) {
                                return;
                            }
                            int deletePosition = ((Integer)view.getTag()).intValue();
                            confirmDeleteCondition(deletePosition);
                        }
                        catch (SkipRuntimeException e) {
                        }
                    }
                });
                // Applies theme.
                ThemeHelper.applyButtonBackground(itemLayout, getContainViewerType());
                holder.text.setTextColor(ThemeHelper.loadColor(ThemeKeys.TEXT_COLOR, getContainViewerType()));
                holder.button.setBackgroundDrawable(ThemeHelper.createStateDrawable(ThemeKeys.ICON_NORMAL,
                        ThemeKeys.ICON_PRESSED, getContainViewerType()));
                ImageView image = (ImageView)itemLayout.findViewById(R.id.separator_line_image);
                // Each row's separator shares the fragment's single line bitmap.
                drawSeparatorLine(image);
            }
            catch (AbortRuntimeException e) {
                // An abort returns no row view.
                itemLayout = null;
            }
            return itemLayout;
        }
    }

    /**
     * Holds the views of a condition row and its position.
     */
    private static class ConditionViewHolder {
        public TextView text;
        public Button button;
        /**
         * Position in conditions, updated every time the row is bound.
         */
        public int index;
    }

    /**
     * Wraps an index and condition into a save request; returns null on abort.
     */
    public RuleFragmentBase.RuleSaveRequest createConditionRef(int ref, ServerResponse2 serverResponse)
    {
        try
        {
            return new RuleFragmentBase.RuleSaveRequest(ref, serverResponse);
        }
        catch (AbortRuntimeException e)
        {
            return null;
        }
    }

    private final int requestCodeOne;
    private final int requestCodeTwo;
    private final int requestCodeThree;
    /**
     * Single instances built in the constructor so each checkbox and its row share one listener.
     */
    private final DebouncedClickListener moveFolderClickListener;
    private final DebouncedClickListener readClickListener;
}
