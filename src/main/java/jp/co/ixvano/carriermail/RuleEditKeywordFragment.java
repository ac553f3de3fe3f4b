/*
 * Edits one rule in two modes. Mode 0 holds a typed keyword plus one of three targets: sender,
 * address or subject, stored as index 1 to 3. Mode 1 holds group text supplied through
 * handleErrorCode. onActivityCreated fills ruleDraft from arguments and saved state, and the views
 * hold the working copy while editing. onContentReady or canDismiss copy the views back into
 * ruleDraft and hand a RuleSaveRequest to the RuleFragmentHost listener. Switching modes while the
 * other mode holds text goes through a confirm dialog, and lastClickedViewId lets the dialog
 * handlers replay or undo the tap.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.ThemeResources.ThemeKeys;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Handles taps for every interactive row and button, answers dialogs keyed by numeric tags, and
 * uses the onStart2, onPause2 and onStop2 hooks to apply theme colors and backgrounds.
 */
public class RuleEditKeywordFragment extends RuleFragmentBase implements View.OnClickListener,
        BaseDialogFragment3.DialogCallback, LifecycleListener {
    private static final boolean DEBUG = false;
    /**
     * Handed, with a pool string, to ByteLengthInputFilter as the keyword field's length limit.
     */
    private static final int MAX_KEYWORD_LENGTH = 256;
    /**
     * Default for the message argument when its key is absent from the arguments bundle.
     */
    public static final String EMPTY = "";

    private final DcmPrettyLog log = (DcmPrettyLog) LoggerFactory.getLogger(
            StringPool.lastIndexOf(117, ""));

    /**
     * Static, so one flag is shared by every instance of this fragment. onResume sets it, and
     * onPause and deactivate clear it. onClick, onContentReady, canDismiss, onPositiveClick and
     * tryConfirmTargetChange do nothing while it is false.
     */
    private static boolean active = false;
    /**
     * Created in onCreateView for the keyword field; getActionMode reads the current action mode
     * through it.
     */
    private SelectionActionModeCallback keywordCallback;

    /**
     * The three target radios in sender, address, subject order. They are kept mutually exclusive
     * by hand through uncheckOtherTargetRadios.
     */
    private ArrayList<RadioButton> targetRadios = new ArrayList<RadioButton>();
    /**
     * The keyword-mode and group-mode radios, kept exclusive by hand through
     * uncheckOtherGroupRadios.
     */
    private ArrayList<RadioButton> groupRadios = new ArrayList<RadioButton>();

    /**
     * Draft sent to the host. The message is the keyword or group text, and the code is a target
     * index from 1 to 3, or 4 for a group. The extra holds the value given to handleErrorCode, or
     * -1 after the group text is cleared.
     */
    private ServerResponse2 ruleDraft;
    /**
     * Stays -1 unless a rule id arrives through the arguments or saved state. It is passed
     * unchanged into every RuleSaveRequest and into onIndexChanged.
     */
    private int ruleId = -1;
    /**
     * 0 for keyword mode and 1 for group mode. It is read on restore and recomputed from the
     * keyword radio in onSaveInstanceState.
     */
    private int selectedMode = 0;

    /**
     * View id of the last tap, or of the keyword field when it gains focus. The 10659 dialog
     * handlers use it to replay or undo the action that raised the dialog.
     */
    private int lastClickedViewId = -1;
    /**
     * Last confirmed target radio. The 10659 negative handler checks it again to undo a direct
     * radio tap that the dialog interrupted.
     */
    private int selectedTargetViewId = R.id.radiobutton_target_sender;
    /**
     * True while the 10659 dialog is open, and reset by both of its handlers. Meanwhile the
     * keyword field's focus listener skips confirmation, so focus changes do not raise the dialog
     * a second time.
     */
    private boolean awaitingDialog = false;

    /**
     * 1x1 bitmap shared by both vertical divider images. drawDividerLine creates it lazily and
     * onPause recycles it.
     */
    private Bitmap dividerBitmap;
    /**
     * Theme colors loaded in onPause2 and applied, cast to int, to texts and horizontal lines.
     */
    public long lineColor = 0;
    public long textColor = 0;
    public long titleColor = 0;


    /**
     * Casts the activity to RuleFragmentHost, so a host of another type fails with
     * ClassCastException. It then registers this fragment with the host, and onDetach later
     * unregisters it by passing null.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            log.printMethodLifeCycle(StringTable.valueOf("", 231));
            super.onAttach(activity);
            listener = (RuleFragmentHost) activity;
            this.listener.onFragmentReady(this);
        } catch (FragmentException e) {
        }
    }

    /**
     * {@inheritDoc Fragment}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
            // Only logs and defers to the base class; all view work happens in onCreateView and
            // onActivityCreated.
            try {
                super.onCreate(savedInstanceState);
                log.printMethodLifeCycle(StringPool.lastIndexOf(2491, ""));
            } catch (FragmentException e) {
            }
    };

    /**
     * {@inheritDoc Fragment}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.printMethodLifeCycle(StringTable.valueOf("", 118));

        // Passes attachToRoot false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.rule_edit_keyword, container, false);

        int[] targetViewIds = new int[] {
                R.id.radiobutton_target_sender,
                R.id.radiobutton_target_address,
                R.id.radiobutton_target_subject,
        };
        // Rebuilt on each view creation so the list never keeps radios from a destroyed view.
        targetRadios = new ArrayList<RadioButton>();
        for (int viewId : targetViewIds) {
            RadioButton target = (RadioButton)v.findViewById(viewId);
            target.setOnClickListener(this);
            targetRadios.add(target);
        }

        ((LinearLayout)v.findViewById(R.id.radiobutton_target_address_layout))
                .setOnClickListener(this);
        ((LinearLayout)v.findViewById(R.id.radiobutton_target_sender_layout))
                .setOnClickListener(this);
        ((LinearLayout)v.findViewById(R.id.radiobutton_target_subject_layout))
                .setOnClickListener(this);

        ((Button)v.findViewById(R.id.rule_edit_addressbook_button)).setOnClickListener(this);

        EditText keywordEditText = (EditText)v.findViewById(R.id.rule_edit_keyword_edittext);
        // Sets a boolean extra for the input method under a pool key. Calling getInputExtras(true)
        // creates the extras bundle if it is absent.
        keywordEditText.getInputExtras(/* create= */true).putBoolean(
                StringTable.valueOf("", 107), true);

        // Gives the keyword field a custom selection action mode built with the current viewer
        // type.
        keywordCallback = new SelectionActionModeCallback(
                getContainViewerType(), keywordEditText);

        keywordEditText.setCustomSelectionActionModeCallback(keywordCallback);
        keywordEditText.setImeOptions(1 << 28 /* IME_FLAG_NO_EXTRACT_UI */);
        // Filters run in array order: the length filter first, then the control-character cut.
        keywordEditText.setFilters(new InputFilter[] {
                new ByteLengthInputFilter(
                        MAX_KEYWORD_LENGTH,
                        StringPool.lastIndexOf(6, "")
                ),
                new InputFilter() {
                    // Cuts the input off at the first control character
                    @Override
                    public CharSequence filter(CharSequence source, int start,
                            int end, Spanned dest, int dstart, int dend) {
                        // Returning null keeps the inserted text as typed, while returning a
                        // prefix replaces it. For example, pasting "ab", a tab (code 9, below
                        // space), then "cd" inserts only "ab"; DEL (0x7F) is cut the same way.
                        CharSequence sub = null;
                        for (int i = 0; i < source.length(); i++) {
                            char c = source.charAt(i);
                            if (c < ' ' || c == 0x7F /* DELETE */) {
                                sub = source.subSequence(0, i);
                                break;
                            }
                        }
                        return sub;
                    }
                }
        });
        keywordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    // Focusing the field counts as choosing keyword mode. The field is recorded as
                    // the last clicked view so a confirmed dialog only shows the keyboard. The
                    // check is skipped while a dialog is already pending.
                    if (hasFocus && !awaitingDialog) {
                        lastClickedViewId = R.id.rule_edit_keyword_edittext;
                        tryConfirmTargetChange();
                    }
                } catch (FragmentException e) {
                }
            }
        });

        int[] groupViewIds = new int[] {
                R.id.radiobutton_target_keyword,
                R.id.radiobutton_target_group,
        };
        groupRadios = new ArrayList<RadioButton>();
        for (int viewId : groupViewIds) {
            RadioButton target = (RadioButton)v.findViewById(viewId);
            target.setOnClickListener(this);
            groupRadios.add(target);
        }

        ((LinearLayout)v.findViewById(R.id.radiobutton_target_keyword_layout))
        .setOnClickListener(this);
        ((LinearLayout)v.findViewById(R.id.radiobutton_target_group_layout))
        .setOnClickListener(this);

        ((Button)v.findViewById(R.id.radiobutton_target_keyword))
        .setOnClickListener(this);
        ((Button)v.findViewById(R.id.radiobutton_target_group))
        .setOnClickListener(this);

        ((Button)v.findViewById(R.id.rule_select_addressbook_button))
        .setOnClickListener(this);

        ((TextView)v.findViewById(R.id.rule_select_group_edittext))
        .setOnClickListener(this);

        return v;
    }

    /**
     * {@inheritDoc Fragment}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        log.printMethodLifeCycle(StringPool.lastIndexOf(3, ""));
        super.onActivityCreated(savedInstanceState);
        // A fresh draft on every call. Arguments fill it first, and saved state then overrides
        // them.
        ruleDraft = new ServerResponse2();

        Bundle bundle = getArguments();
        if (bundle != null) {
            ruleDraft.setMessage(bundle.getString(StringTable.valueOf("", 675), EMPTY));
            ruleDraft.setCode(bundle.getInt(StringTable.valueOf("", 66), 0));
            ruleId = bundle.getInt(StringTable.valueOf("", 40), -1);
            ruleDraft.setExtra(bundle.getInt(
                    StringPool.lastIndexOf(55, ""), 0));
            selectedMode = bundle.getInt(StringPool.lastIndexOf(100, ""), 0);
        }

        // Saved values win over arguments. Message, code and rule id fall back to what the
        // arguments gave, but extra and mode fall back to 0.
        if (savedInstanceState != null) {
            ruleDraft.setMessage(savedInstanceState.getString(
                    StringTable.valueOf("", 5), ruleDraft.getMessage()));
            ruleDraft.setCode(savedInstanceState.getInt(
                    StringTable.valueOf("", -1), ruleDraft.getCode()));
            ruleId = savedInstanceState.getInt(
                    StringPool.lastIndexOf(5, ""), ruleId);
            ruleDraft.setExtra(savedInstanceState.getInt(
                    StringPool.lastIndexOf(-81, ""), 0));
            selectedMode = savedInstanceState.getInt(StringTable.valueOf("", 6), 0);
        }

        // Equivalent to ruleId != -1 || savedInstanceState != null. The views are filled when
        // editing an existing rule or when restoring, while a new rule keeps the layout defaults.
        if (ruleId != -1 ||
                (ruleId == -1 && savedInstanceState != null)) {
            // Keyword mode sets the text, checks the radio for the stored index and remembers it
            // as confirmed. For example, code 3 checks subject, while 0 or any unknown code falls
            // back to sender.
            if (selectedMode == 0) {
                setKeywordText(ruleDraft.getMessage());
                selectTargetByIndex(ruleDraft.getCode());
                selectedTargetViewId = targetIndexToViewId(ruleDraft.getCode());
            } else {
                // Group mode shows the group text, checks the group radio and moves focus to the
                // group row. requestFocusFromTouch is the fallback when the row cannot take focus
                // in the current touch mode.
                setGroupText(ruleDraft.getMessage());
                selectGroupTarget();
                LinearLayout layout =
                        (LinearLayout)getView().findViewById(R.id.radiobutton_target_group_layout);
                if (!layout.requestFocus()) {
                    layout.requestFocusFromTouch();
                }
            }
        }
        // Theme hooks run once the view exists. onPause2 colors the background, texts and
        // horizontal lines, and onStop2 styles the buttons and target rows. onStart2 is empty.
        onStart2();
        onPause2();
        onStop2();
    }

    @Override
    public void onResume() {
        try {
            log.printMethodLifeCycle(StringPool.lastIndexOf(561, ""));
            super.onResume();
            // Tells the host which type of screen is showing, always passing 0 from here.
            if (listener != null) {
                listener.onTypeChanged(0);
            }
            // Divider bitmaps are drawn here and freed in onPause, so they exist only while the
            // fragment is resumed.
            View view = getView();
            if (view != null) {
                drawDividerLine((ImageView) view.findViewById(R.id.iv_form_v_line1));
                drawDividerLine((ImageView) view.findViewById(R.id.iv_form_v_line2));
            }
            // Set last, so clicks are accepted only after the dividers are drawn and the host is
            // notified.
            active = true;
        } catch (FragmentException e) {
        }
    }

    @Override
    public void onPause() {
            try {
                log.printMethodLifeCycle(StringTable.valueOf("", 3));
                // Cleared before super.onPause so taps arriving during the pause are dropped.
                active = false;
                super.onPause();
                clearDividerImages();
            } catch (FragmentException e) {
            }
    }

    @Override
    public void onDestroyView() {
            try {
                log.printMethodLifeCycle(StringPool.lastIndexOf(119, ""));
                super.onDestroyView();
            } catch (FragmentException e) {
            }
    }

    @Override
    public void onDetach() {
            try {
                log.printMethodLifeCycle(StringPool.lastIndexOf(1071, ""));
                // The host is unregistered while listener is still set; only then is the reference
                // cleared.
                this.listener.onFragmentReady(null);
                super.onDetach();
                listener = null;
            } catch (FragmentException e) {
            }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the current views rather than ruleDraft, so unsaved edits survive recreation.
        // Mode 1 is stored whenever the keyword radio is unchecked, and only then is the group
        // text written. A live view is required.
        super.onSaveInstanceState(outState);
        outState.putString(StringPool.lastIndexOf(109, ""), getKeywordText());
        outState.putInt(StringPool.lastIndexOf(6, ""), getSelectedTargetIndex());
        outState.putInt(StringTable.valueOf("", 13), ruleId);
        outState.putInt(StringPool.lastIndexOf(253, ""), ruleDraft.getExtra());
        boolean checked =
                ((RadioButton)getView().findViewById(R.id.radiobutton_target_keyword)).isChecked();
        if (checked) {
            selectedMode = 0;
        } else {
            selectedMode = 1;
        }
        outState.putInt(StringTable.valueOf("", 44), selectedMode);
        if (selectedMode == 1) {
            outState.putString(StringPool.lastIndexOf(5, ""), getGroupText());
        }
    }

    @Override
    public void onClick(final View view) {
        // Taps while paused or deactivated are ignored and leave lastClickedViewId unchanged.
        if (!isActive()) {
            return;
        }
        // Recorded before the switch so a dialog opened below can later replay this tap.
        lastClickedViewId = view.getId();
        switch (lastClickedViewId) {
            case R.id.radiobutton_target_keyword_layout:
            case R.id.radiobutton_target_keyword:
                // tryConfirmTargetChange returns true when group text exists and the 10659 dialog
                // was shown; the rest of the action then waits for the answer. When it returns
                // false, it has already switched to keyword mode.
                if (tryConfirmTargetChange()) {
                    break;
                }
                EditText keywordEditText =
                        (EditText)getView().findViewById(R.id.rule_edit_keyword_edittext);
                // Hiding then showing with SHOW_IMPLICIT brings up the keyboard for the newly
                // focused keyword field.
                keywordEditText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity()
                        .getSystemService(StringTable.valueOf("", 3));
                inputMethodManager.hideSoftInputFromWindow(
                        keywordEditText.getWindowToken(),
                        /* flag= */InputMethodManager.HIDE_NOT_ALWAYS);
                inputMethodManager.showSoftInput(keywordEditText, 1 /* SHOW_IMPLICIT */);
                break;

            // Hides the keyboard and hands control to the host through onCancel2, after the same
            // mode confirmation as the other keyword controls.
            case R.id.rule_edit_addressbook_button:
                if(tryConfirmTargetChange()) {
                    break;
                }
                hideKeyboard();
                if (listener != null) {
                    listener.onCancel2();
                }
                break;

            // Row taps check the row's radio themselves; toggle on an unchecked RadioButton checks
            // it. onTargetRadioChecked then clears the other two targets.
            case R.id.radiobutton_target_sender_layout:
                if (tryConfirmTargetChange()) {
                    break;
                }
                RadioButton senderTarget =
                        (RadioButton)getView().findViewById(R.id.radiobutton_target_sender);
                senderTarget.toggle();
                onTargetRadioChecked(senderTarget);
                break;
            // A direct radio tap has already checked the radio, so only the other targets need
            // clearing.
            case R.id.radiobutton_target_sender:
            case R.id.radiobutton_target_address:
            case R.id.radiobutton_target_subject:
                if (tryConfirmTargetChange()) {
                    break;
                }
                onTargetRadioChecked((RadioButton)view);
                break;
            case R.id.radiobutton_target_address_layout:
                if (tryConfirmTargetChange()) {
                    break;
                }
                RadioButton addressTarget =
                        (RadioButton)getView().findViewById(R.id.radiobutton_target_address);
                addressTarget.toggle();
                onTargetRadioChecked(addressTarget);
                break;
            case R.id.radiobutton_target_subject_layout:
                if (tryConfirmTargetChange()) {
                    break;
                }
                RadioButton subjectTarget =
                        (RadioButton) getView().findViewById(R.id.radiobutton_target_subject);
                subjectTarget.toggle();
                onTargetRadioChecked(subjectTarget);
                break;

            // Every group-mode control leads here. If keyword text exists, the 10621 dialog
            // decides. Otherwise group mode is selected at once, focus moves to the group row, and
            // the host is told through onIndexChanged with the rule id.
            case R.id.radiobutton_target_group_layout:
            case R.id.radiobutton_target_group:
            case R.id.rule_select_group_edittext:
            case R.id.rule_select_addressbook_button:
                hideKeyboard();
                if (hasKeywordText()) {
                    showDialog(10621);
                } else {
                    RadioButton groupTarget =
                            (RadioButton)getView().findViewById(R.id.radiobutton_target_group);
                    groupTarget.toggle();
                    onGroupRadioChecked(groupTarget);
                    LinearLayout layout =
                            (LinearLayout)getView().findViewById(
                                    R.id.radiobutton_target_group_layout);
                    if (!layout.requestFocus()) {
                        layout.requestFocusFromTouch();
                    }
                    if (listener != null) {
                        listener.onIndexChanged(ruleId);
                    }
                }
                break;
            default:
                // Only ids registered in onCreateView reach onClick; any other id stops with
                // IllegalArgumentException.
                throw new IllegalArgumentException();
        }
    }

    /**
     * Unchecks every target radio except exclude. The comparison is by reference, so exclude must
     * be the same object held in targetRadios.
     */
    private final void uncheckOtherTargetRadios(View exclude) {
        try {
            for (RadioButton target : targetRadios) {
                if (exclude != target) {
                    target.setChecked(false);
                }
            }
        } catch (FragmentException e) {
        }
    }

    private final void uncheckOtherGroupRadios(View exclude) {
        for (RadioButton group : groupRadios) {
            if (exclude != group) {
                group.setChecked(false);
            }
        }

    }

    /**
     * Saves through onItemRemoved. Nothing happens while inactive or while a dialog is pending.
     * With a listener and text in either field, ruleDraft is refreshed from the views and sent
     * with flag 0 for keyword or 1 for group. Otherwise the 10078 dialog is shown.
     */
    @Override
    public void onContentReady() {
        try {
            if (!isActive() || hasDialog()) {
                return;
            }
            hideKeyboard();
            if (listener != null && (hasKeywordText() || hasGroupText())) {
                boolean checked =
                        ((RadioButton)getView().findViewById(R.id.radiobutton_target_keyword))
                                .isChecked();
                if (checked) {
                    ruleDraft.setCode(getSelectedTargetIndex());
                    ruleDraft.setMessage(getKeywordText());
                    RuleSaveRequest request = new RuleSaveRequest(ruleId, ruleDraft);
                    listener.onItemRemoved(0, request);
                } else {
                    // Group save: the message is the group text, and the code ends as 4 for any
                    // group rule because the last setCode call wins.
                    ruleDraft.setMessage(getGroupText());
                    ruleDraft.setCode(ruleDraft.getExtra());
                    ruleDraft.setCode(4);
                    RuleSaveRequest request = new RuleSaveRequest(ruleId, ruleDraft);
                    listener.onItemRemoved(1, request);
                }
            } else {
                showDialog(10078);
            }
        } catch (FragmentException e) {
        }
    }

    /**
     * Returns false while inactive or when there is no listener. A pending dialog allows dismissal
     * without sending anything. Otherwise the draft is refreshed from the views, sent through
     * onItemAdded without any empty-text check, and true is returned.
     */
    @Override
    public boolean canDismiss() {
        boolean canDismiss = false;
        if (!isActive()) {
            return canDismiss;
        }
        // The do-while(false) block can be left early by break, with canDismiss still false or
        // already true.
        do {
            if (hasDialog()) {
                // ダイアログの処理が優先
                canDismiss = true;
                break;
            }
            if (listener == null) {
                log.error(StringTable.valueOf("", 989));
                break;
            }
            boolean checked =
                    ((RadioButton)getView().findViewById(R.id.radiobutton_target_keyword))
                            .isChecked();
            if (checked) {
                ruleDraft.setCode(getSelectedTargetIndex());
                ruleDraft.setMessage(getKeywordText());
                RuleSaveRequest request = new RuleSaveRequest(ruleId, ruleDraft);
                listener.onItemAdded(0, request);
            } else {
                ruleDraft.setMessage(getGroupText());
                ruleDraft.setCode(ruleDraft.getExtra());
                ruleDraft.setCode(4);
                RuleSaveRequest request = new RuleSaveRequest(ruleId, ruleDraft);
                listener.onItemAdded(1, request);
            }
            canDismiss = true;
        } while (false);
        return canDismiss;
    }

    /**
     * Counts characters of the current text; requires the fragment's view to exist.
     */
    private final boolean hasKeywordText() {
        return ((EditText)getView().findViewById(R.id.rule_edit_keyword_edittext)).length() > 0;
    }

    private final boolean hasGroupText() {
        return ((TextView)getView().findViewById(R.id.rule_select_group_edittext)).length() > 0;
    }

    /**
     * Checks the radio for an index and clears the rest. An unknown index checks sender through
     * the fallback in targetIndexToViewId.
     */
    private final void selectTargetByIndex(int targetIndex) {
        try {
            int viewId = targetIndexToViewId(targetIndex);
            RadioButton target = (RadioButton)getView().findViewById(viewId);
            target.setChecked(true);
            uncheckOtherTargetRadios(target);
        } catch (FragmentException e) {
        }
    }

    /**
     * Scans in sender, address, subject order and takes the first checked radio. With none
     * checked, the sender default gives 1.
     */
    private final int getSelectedTargetIndex() {
        int targetViewId = R.id.radiobutton_target_sender;
        try {
            for (RadioButton target : targetRadios) {
                if (target.isChecked()) {
                    targetViewId = target.getId();
                    break;
                }
            }

            int targetIndex = viewIdToTargetIndex(targetViewId);
            return targetIndex;
        } catch (FragmentException e) {
            return 0;
        }
    }

    /**
     * Maps 1 to sender, 2 to address and 3 to subject. Any other value, including 0 and 4, logs a
     * warning and maps to sender.
     */
    private final int targetIndexToViewId(int targetIndex) {
        try {
            switch (targetIndex) {
                case 1:
                    return R.id.radiobutton_target_sender;
                case 2:
                    return R.id.radiobutton_target_address;
                case 3:
                    return R.id.radiobutton_target_subject;
                default:
                    log.warn(StringTable.valueOf("", -35) + targetIndex + "");
                    return R.id.radiobutton_target_sender;
            }
        } catch (FragmentException e) {
            return 0;
        }
    }

    /**
     * Inverse of targetIndexToViewId; unknown ids log a warning and map to 1.
     */
    private final int viewIdToTargetIndex(int viewId) {
        try{
            switch (viewId) {
                case R.id.radiobutton_target_sender:
                    return 1;
                case R.id.radiobutton_target_address:
                    return 2;
                case R.id.radiobutton_target_subject:
                    return 3;
                default:
                    log.warn(StringPool.lastIndexOf(51, "") + viewId + "");
                    return 1;
            }
        } catch (FragmentException e) {
            return 0;
        }
    }

    /**
     * Returns the field's current text, which may be empty; null comes back only if a
     * FragmentException is raised.
     */
    private final String getKeywordText() {
        try {
            EditText edit = ((EditText)getView().findViewById(R.id.rule_edit_keyword_edittext));
            return edit.getText().toString();
        } catch (FragmentException e) {
        }
        return null;
    }

    private final String getGroupText() {
        try {
            TextView edit = ((TextView)getView().findViewById(R.id.rule_select_group_edittext));
            return edit.getText().toString();
        } catch (FragmentException e) {
        }
        return null;
    };

    /**
     * Uses the keyword field's window token, so it hides the keyboard for the fragment's window
     * whichever view owns input. HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
     */
    private final void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)getActivity()
                    .getSystemService(StringPool.lastIndexOf(97, ""));
            inputMethodManager.hideSoftInputFromWindow(
                    ((EditText)getView().findViewById(R.id.rule_edit_keyword_edittext))
                            .getWindowToken(),
                    /* flag= */InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (FragmentException e) {
        }
    }

    private final void setKeywordText(String text) {
        try {
            ((EditText)getView().findViewById(R.id.rule_edit_keyword_edittext)).setText(text);
        } catch (FragmentException e) {
        }
    }

    private final void setGroupText(String text) {
        try {
            ((TextView)getView().findViewById(R.id.rule_select_group_edittext)).setText(text);
        } catch (FragmentException e) {
        }
    }

    /**
     * Puts the given message into the keyword field, replacing its contents.
     */
    @Override
    public void handleError(String message) {
        try {
            ((EditText)getView().findViewById(R.id.rule_edit_keyword_edittext)).setText(message);
        } catch (FragmentException e) {
        }
    }

    /**
     * Puts the message into the group field and keeps code as the draft's extra. The code is
     * unboxed, so it must not be null.
     */
    @Override
    public void handleErrorCode(String message, Integer code) {
        try {
            ((TextView)getView().findViewById(R.id.rule_select_group_edittext)).setText(message);
            ruleDraft.setExtra(code);
        } catch (FragmentException e) {
        }
    }

    /**
     * Dialog tags are numeric strings. clearDialog runs first, so the dialog is released even when
     * the fragment is inactive and the answer is ignored. A tag that does not parse is logged and
     * has no other effect.
     */
    @Override
    public void onPositiveClick(String tag, Bundle arguments) {
        clearDialog();
        if (!isActive()) {
            return;
        }
        try {
            switch (Integer.parseInt(tag)) {
                case 12132:
                    // Deactivates before popping, so no tap reaches the fragment while it leaves
                    // the back stack.
                    deactivate();
                    getFragmentManager().popBackStack();
                    break;
                case 10621:
                    if (listener == null) {
                        break;
                    }
                    // Confirmed switch to group mode. The keyword is discarded, the target resets
                    // to sender, and the host is asked for a group as in the direct path in
                    // onClick.
                    setKeywordText("");
                    RadioButton groupTarget =
                            (RadioButton)getView().findViewById(R.id.radiobutton_target_group);
                    groupTarget.toggle();
                    onGroupRadioChecked(groupTarget);
                    LinearLayout layout =
                            (LinearLayout)getView()
                            .findViewById(R.id.radiobutton_target_group_layout);
                    if (!layout.requestFocus()) {
                        layout.requestFocusFromTouch();
                    }
                    selectTargetByIndex(1);
                    selectedTargetViewId = targetIndexToViewId(1);
                    listener.onIndexChanged(ruleId);
                    break;
                case 10659:
                    // Confirmed switch to keyword mode. The group text is dropped and the extra
                    // set to -1, then the tap held in lastClickedViewId is carried out as onClick
                    // would have done.
                    setGroupText("");
                    ruleDraft.setExtra(-1);
                    selectKeywordTarget();
                    switch (lastClickedViewId) {
                        case R.id.radiobutton_target_keyword_layout:
                        case R.id.radiobutton_target_keyword:
                            EditText keywordEditText =
                                    (EditText)getView().findViewById(R.id.rule_edit_keyword_edittext);
                            InputMethodManager inputMethodManager =
                                (InputMethodManager)getActivity()
                                    .getSystemService(StringPool.lastIndexOf(6, ""));
                            inputMethodManager.hideSoftInputFromWindow(
                                    keywordEditText.getWindowToken(),
                                    /* flag= */InputMethodManager.HIDE_NOT_ALWAYS);
                            // toggleSoftInput shows the keyboard because it was just hidden; focus
                            // is requested afterwards.
                            inputMethodManager.toggleSoftInput(
                                    /* showFlags= */InputMethodManager.SHOW_IMPLICIT,
                                    /* hideFlags= */0);
                            keywordEditText.requestFocus();
                            break;
                        case R.id.rule_edit_keyword_edittext:
                            EditText keywordEditText2 =
                                    (EditText) getView()
                                    .findViewById(R.id.rule_edit_keyword_edittext);
                            InputMethodManager inputMethodManager2 =
                                (InputMethodManager)getActivity()
                                    .getSystemService(StringPool.lastIndexOf(2565, ""));
                            // Focus already sits in the field that raised the dialog, so only the
                            // keyboard is needed.
                            inputMethodManager2.showSoftInput(keywordEditText2, 1 /* SHOW_IMPLICIT */);
                            break;
                        case R.id.rule_edit_addressbook_button:
                            hideKeyboard();
                            if (listener != null) {
                                listener.onCancel2();
                            }
                            break;
                        case R.id.radiobutton_target_sender_layout:
                            RadioButton senderTarget =
                                    (RadioButton) getView().findViewById(R.id.radiobutton_target_sender);
                            senderTarget.toggle();
                            onTargetRadioChecked(senderTarget);
                            break;
                        case R.id.radiobutton_target_sender:
                        case R.id.radiobutton_target_address:
                        case R.id.radiobutton_target_subject:
                            // The tapped radio already checked itself, so it is found by the saved
                            // id and the other targets are cleared.
                            onTargetRadioChecked((RadioButton)getView().findViewById(lastClickedViewId));
                            break;
                        case R.id.radiobutton_target_address_layout:
                            RadioButton addressTarget =
                                    (RadioButton)getView().findViewById(R.id.radiobutton_target_address);
                            addressTarget.toggle();
                            onTargetRadioChecked(addressTarget);
                            break;
                        case R.id.radiobutton_target_subject_layout:
                            RadioButton subjectTarget =
                                    (RadioButton)getView().findViewById(R.id.radiobutton_target_subject);
                            subjectTarget.toggle();
                            onTargetRadioChecked(subjectTarget);
                            break;
                    }
                    // Lets the focus listener raise the dialog again on a later focus.
                    awaitingDialog = false;
                    break;
            }
        } catch (NumberFormatException e) {
            log.warn(StringTable.valueOf("", 231) + tag + "", e);
        }
    }

    /**
     * Declines are handled even while inactive, and each one restores the mode shown before the
     * tap.
     */
    @Override
    public void onNegativeClick(String tag, Bundle arguments) {
        clearDialog();
        try {
            switch (Integer.parseInt(tag)) {
                case 10659:
                    // Keeps group mode. A direct radio tap had checked a new target, so the
                    // confirmed one in selectedTargetViewId is made the only checked target again.
                    // Row taps changed nothing and need no undo.
                    selectGroupTarget();
                    switch (lastClickedViewId) {
                        case R.id.radiobutton_target_sender:
                        case R.id.radiobutton_target_address:
                        case R.id.radiobutton_target_subject:
                            onTargetRadioChecked((RadioButton)getView().findViewById(selectedTargetViewId));
                            break;
                    }
                    LinearLayout layout =
                            (LinearLayout)getView()
                            .findViewById(R.id.radiobutton_target_group_layout);
                    if (!layout.requestFocus()) {
                        layout.requestFocusFromTouch();
                    }
                    awaitingDialog = false;
                    break;
                case 10621:
                    // Keeps keyword mode. A direct tap on the group radio may have checked it, so
                    // keyword is checked again and group cleared.
                    selectKeywordTarget();
                    break;
            }
        } catch (NumberFormatException e) {
            log.warn(StringPool.lastIndexOf(-22, "") + tag + "", e);
        }
    }

    @Override
    public void onItemSelected2(String tag, Bundle arguments) {
        // Only releases the dialog; no selection needs handling on this screen.
        clearDialog();
    }

    @Override
    public void onDismissed(String tag, Bundle arguments) {
        // NOP
    }

    @Override
    public void onNeutralClick(String tag, Bundle arguments) {
        // NOP
    }

    @Override
    public void onCustomAction(String tag, Bundle arguments) {
        // NOP
    }

    /**
     * Records the target as confirmed and makes it the only checked target. If it is unchecked,
     * toggle checks it first.
     */
    private final void onTargetRadioChecked(RadioButton target) {
        selectedTargetViewId = target.getId();
        if (target.isChecked()) {
            uncheckOtherTargetRadios(target);
        } else {
            target.toggle();
        }
        hideKeyboard();
    }

    /**
     * Same exclusivity for the mode radios; it leaves selectedTargetViewId untouched.
     */
    private final void onGroupRadioChecked(RadioButton target) {
        if (target.isChecked()) {
            uncheckOtherGroupRadios(target);
        } else {
            target.toggle();
        }
        hideKeyboard();
    }

    /**
     * Toggle checks the keyword radio when unchecked; onGroupRadioChecked then clears the group
     * radio.
     */
    private final void selectKeywordTarget() {
        try {
            RadioButton keywordTarget = (RadioButton)getView().findViewById(R.id.radiobutton_target_keyword);
            keywordTarget.toggle();
            onGroupRadioChecked(keywordTarget);
        } catch (FragmentException e) {
        }
    }

    private final void selectGroupTarget() {
        try {
            RadioButton groupTarget =
                    (RadioButton)getView().findViewById(R.id.radiobutton_target_group);
            groupTarget.toggle();
            onGroupRadioChecked(groupTarget);
        } catch (FragmentException e) {
        }
    }

    /**
     * Runs before every keyword-mode action. It returns true only when group text exists and the
     * 10659 dialog opens; awaitingDialog is then set and the caller stops. Without group text it
     * switches to keyword mode at once and returns false. While inactive it does nothing and
     * returns false.
     */
    private final boolean tryConfirmTargetChange() {
        boolean showDialog = false;
        try {
            if (!isActive()) {
                return showDialog;
            }
            if (hasGroupText()) {
                awaitingDialog = true;
                showDialog(10659);
                showDialog = true;
            } else {
                selectKeywordTarget();
            }
        } catch (FragmentException e) {
        }
        return showDialog;
    }

    @Override
    public void onStart2() {
    }

    /**
     * State drawables for both addressbook buttons are built only when both theme colors are set.
     * The three target rows are themed either way.
     */
    @Override
    public void onStop2() {
        if (ThemeKeys.BUTTON_NORMAL_BG != null && ThemeKeys.BUTTON_PRESSED_BG != null) {
            // addressbookBtn
            getView().findViewById(R.id.rule_edit_addressbook_button).setBackgroundDrawable(ThemeHelper.createStateDrawable(ThemeKeys.BUTTON_NORMAL_BG,
            		ThemeKeys.BUTTON_PRESSED_BG, getContainViewerType()));

            // addressbookBtn
            getView().findViewById(R.id.rule_select_addressbook_button).setBackgroundDrawable(ThemeHelper.createStateDrawable(ThemeKeys.BUTTON_NORMAL_BG,
            		ThemeKeys.BUTTON_PRESSED_BG, getContainViewerType()));
        }

        ThemeHelper.applyButtonBackground((View)getView().findViewById(R.id.radiobutton_target_sender_layout), getContainViewerType());
        ThemeHelper.applyButtonBackground((View)getView().findViewById(R.id.radiobutton_target_address_layout), getContainViewerType());
        ThemeHelper.applyButtonBackground((View)getView().findViewById(R.id.radiobutton_target_subject_layout), getContainViewerType());
    }

    /**
     * Loads each theme color once into the public fields, then casts it back to int for the views.
     */
    @Override
    public void onPause2() {
        try {
            PaintDrawable drawable = new PaintDrawable(ThemeHelper.loadColor(
                    ThemeKeys.BACKGROUND, getContainViewerType()));
            getView().setBackgroundDrawable(drawable);

            // ColorHelper テーマ適用
            lineColor = ThemeHelper.loadColor(ThemeKeys.LINE_COLOR, getContainViewerType());
            textColor = ThemeHelper.loadColor(ThemeKeys.TEXT_COLOR, getContainViewerType());
            titleColor = ThemeHelper.loadColor(ThemeKeys.TITLE_COLOR, getContainViewerType());

            ((EditText)getView().findViewById(R.id.rule_edit_keyword_edittext)).setTextColor((int) textColor);
            ((TextView)getView().findViewById(R.id.target_title_text)).setTextColor((int) titleColor);
            ((ImageView)getView().findViewById(R.id.iv_form_h_line1)).setBackgroundColor((int) lineColor);

            ((TextView)getView().findViewById(R.id.target_sender_text)).setTextColor((int) textColor);
            ((TextView)getView().findViewById(R.id.target_address_text)).setTextColor((int) textColor);
            ((TextView)getView().findViewById(R.id.target_subject_text)).setTextColor((int) textColor);
            ((ImageView)getView().findViewById(R.id.iv_form_h_line2)).setBackgroundColor((int) lineColor);
        } catch (FragmentException e) {
        }
    }

    /**
     * Fills the shared 1x1 bitmap with the theme line color and shows it in the given image. The
     * view also gets that color as its background.
     */
    private final void drawDividerLine(ImageView imageView) {
        if (imageView != null) {
            if (dividerBitmap == null) {
                dividerBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(dividerBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ThemeHelper.loadColor(ThemeKeys.LINE_COLOR, getContainViewerType()));
            canvas.drawRect(/* left= */0, /* top= */0,/* right= */1 ,/* bottom= */1, paint);
            imageView.setImageBitmap(dividerBitmap);
            imageView.setBackgroundColor(ThemeHelper.loadColor(ThemeKeys.LINE_COLOR, getContainViewerType()));
        }
    }

    /**
     * Images are detached before recycle so neither view draws a recycled bitmap. A null view
     * skips the detach, but the bitmap is still freed.
     */
    private final void clearDividerImages() {
        View v = getView();
        if (v != null) {
            ((ImageView) v.findViewById(R.id.iv_form_v_line1)).setImageDrawable(null);
            ((ImageView) v.findViewById(R.id.iv_form_v_line2)).setImageDrawable(null);
        }
        if (dividerBitmap != null) {
            dividerBitmap.recycle();
            dividerBitmap = null;
        }
    }

    /**
     * フラグメントが有効かどうかを返す
     *
     * @return 有効な場合 true, 無効な場合（一時停止された場合）false
     */
    private final boolean isActive() {
        return active;
    }

    /**
     * フラグメントを無効化して以降の入力を抑制します。
     */
    public void deactivate() {
        // Clears the static flag for every instance until the next onResume sets it again.
        active = false;
    }

    @Override
    public ActionMode getActionMode() {
        // Null if the callback raises FragmentException.
        ActionMode result = null; 
        try {
            result = keywordCallback.getActionMode();
        } catch (FragmentException e) {
        }
        return result;
    }

}
