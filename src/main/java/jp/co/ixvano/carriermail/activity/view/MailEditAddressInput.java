/*
 * Builds the mail editor's address field. It has a title, an AddressEdit text field, an
 * address-book button, and a container of wrapping lines, each holding MailEditAddressButton chips
 * and an add button. commitEditText splits the typed text into addresses and offers each one to
 * the InputEventListener. Addresses the listener rejects are kept in addressMap under 1-based
 * string keys around selectedIndex, so they can be shown back in the field one at a time. Chips
 * are placed by measuring the width left on the last line, and a new line opens when a chip does
 * not fit. Text of two or more characters starts a background contact lookup whose matches appear
 * in the field's popup.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.DebouncedClickListener;
import jp.co.ixvano.carriermail.MailAddressUtils;
import jp.co.ixvano.carriermail.activity.MailEditAbstractFragment;
import jp.co.ixvano.carriermail.ThemeHelper;
import jp.co.ixvano.carriermail.InputException;
import jp.co.ixvano.carriermail.SizeAwareView;
import jp.co.ixvano.carriermail.MailListAdapter;
import jp.co.ixvano.carriermail.MailItem2;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.SelectionActionModeCallback;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;
import jp.co.ixvano.carriermail.ContactLookup;
import jp.co.ixvano.carriermail.Attachment3;

public class MailEditAddressInput extends LinearLayout implements TextWatcher, SizeAwareView.SizeListener {
    public final DcmPrettyLog log;
    private AddressEdit addressEdit = null;
    private InputEventListener eventListener;
    private EditorActionListener editorActionListener;
    /**
     * Maps decimal strings of 1-based positions, such as "1" and "2", to addresses that could not
     * be committed as chips. The entry under selectedIndex is the one currently shown in the
     * field.
     */
    private HashMap<String, String> addressMap = new HashMap<String, String>();
    private Button addressBookButton = null;
    /**
     * Sticky flag. Once markModified sets it, isModified returns true without looking at the field
     * text again.
     */
    private boolean modified = false;
    /**
     * Set after a suggestion has been picked, so that the next suggestion list first dismisses the
     * old popup. showSuggestionList clears it again.
     */
    private boolean pendingChange = false;
    /**
     * The last field text handled by onTextChanged. Text equal to it does not start a new lookup,
     * so presetting it before a programmatic setText suppresses the search.
     */
    private String lastText = null;
    /**
     * Zero means no stored address is selected. Otherwise it is the addressMap key of the address
     * shown in the field.
     */
    private int selectedIndex;
    private Drawable buttonBackground = null;
    private LinearLayout lineContainer = null;
    /**
     * Tracks chips in insertion order, so getButtonAt and getSelectedButtonIndex can count
     * positions. Adding a chip that is already present changes nothing.
     */
    private LinkedHashSet<MailEditAddressButton> buttons = new LinkedHashSet<MailEditAddressButton>();
    /**
     * Size of the last suggestion adapter. When a new list has a different size, the popup is
     * dismissed before the adapter is swapped.
     */
    private int suggestionCount;
    private SuggestionTask suggestionTask = null;
    private MailEditContainerLayout containerLayout = null;
    /**
     * Mirrors the last visibility given to an add button, so the body click handler can check it
     * without finding the view.
     */
    private int addButtonVisibility = View.GONE;
    private ActionMode actionMode;

    public static final String REQUEST_START_ADDRESS_BOOK = "request_start_addressBook";

    public static final String ADDRESS_LENGTH_OVER = "address_length_over";
    public static final String CHECK_ADDRESS_COUNT = "check_address_count";
    public static final String CHECK_ADDRESS_COUNT_NOT_CONFIRMED_ADDRESS = "check_address_count_not_confirmed_address";
    public static final String ADDRESS_MAX_OVER = "address_max_over";
    public static final String ADDRESS_MAX_OVER_AND_DELETE = "address_max_over_and_delete";
    public static final String ADDRESS_ADD_CHANGE_VISIBILITY = "address_add_change_visiblity";
    public static final String CLEAR_ADDRESS_EDIT_FOCUS = "clear_address_edit_focus";


    public static final String FOCUS_CHANGE = "focus_change";

    public static final String EDIT_CLICK = "edit_click";
    public static final String ADDRESS_BUTTON_ADD_REQUEST = "address_bottun_add_request";

    public static final String INVALID_ADDRESS_ADD = "invalid_address_add";

    public static final String INVALID_ADDRESS_REMOVE = "invalid_address_remove";
    public static final String INVALID_ADDRESS_FROM_POPUP = "invalid_address_from_popup";


    private static final boolean DEBUG = false;

    /**
     * Must run once from each constructor. It inflates the layout into this view and wires the
     * field, body and address-book listeners that route user actions to the InputEventListener.
     */
    private void initViews(AttributeSet attrs) {
        View.inflate(getContext(), R.layout.mail_edit_address_edit, this);



        lineContainer = (LinearLayout) findViewById(R.id.mailedit_address_edit_address_base);
        addressEdit = (AddressEdit) findViewById(R.id.mailedit_address_edit_edittext);
        // Uses the editor-wide text size from the fragment, in dip units, so the field matches the
        // title set in updateTextSizes.
        addressEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MailEditAbstractFragment.getTextSizeSp());
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Leaving or entering the field with text that differs from the stored selected
                // address counts as a modification. Text equal to that address does not.
                if (getEditText(MailEditAddressInput.this) != null) {
                    final String edittext = getEditText(MailEditAddressInput.this).getText().toString();

                    if (edittext != null && edittext.length() > 0) {
                        if (!isSelectedAddress(MailEditAddressInput.this, edittext)) {
                            markModified();
                        }
                    }
                }

                // The first listener answer decides whether the focus styling changes at all. The
                // second answer, passed as focusState, decides whether the add button reappears
                // when focus is lost.
                if (getEventListener(MailEditAddressInput.this).onInputEvent(MailEditAddressInput.this, StringDecoder.lastIndexOf(28, ""), hasFocus)) {
                    updateFocusState(MailEditAddressInput.this, hasFocus, getEventListener(MailEditAddressInput.this).onInputEvent(MailEditAddressInput.this, StringResolver.valueOf("", 2793), new Object()));
                }
            }
        });
        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent event) {
                // If forwarding fails, false is returned so the field falls back to its default
                // editor-action handling.
                try {
                    return getEditorActionListener(MailEditAddressInput.this).onEditorAction2(MailEditAddressInput.this, i, event);
                } catch (InputException e) {
                }

                return false;
            }
        });
        addressEdit.setOnClickListener(new DebouncedClickListener(0L) {
            @Override
            public void onDebouncedClick(View v) {
                try {
                    getEventListener(MailEditAddressInput.this).onInputEvent(MailEditAddressInput.this, StringResolver.valueOf("", 74), new Object());
                } catch (InputException e) {
                }
            }
        });
        addressEdit.addTextChangedListener(this);

        final LinearLayout editBody = (LinearLayout) findViewById(R.id.meiledit_address_edit_body);
        // Clicking the body only does something while the add button is showing. When the listener
        // allows it the field gets focus; otherwise a second event is sent instead.
        if (editBody != null) {
            editBody.setOnClickListener(new DebouncedClickListener(0L) {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        if (getEventListener(MailEditAddressInput.this) != null) {
                            if (View.VISIBLE == getAddButtonVisibility(MailEditAddressInput.this)) {
                                if (getEventListener(MailEditAddressInput.this).onInputEvent(MailEditAddressInput.this, StringResolver.valueOf("", 1701), new Object())) {
                                    requestEditFocus();
                                } else {
                                    getEventListener(MailEditAddressInput.this).onInputEvent(MailEditAddressInput.this, StringResolver.valueOf("", 6), new Object());
                                }
                            }
                        }
                    } catch (InputException e) {
                    }
                }
            });
        }
        // The callback stores the ActionMode it creates, so onConfigurationChanged can finish it
        // before the layout changes.
        final ActionModeCallback callback = new ActionModeCallback(0, addressEdit);

        addressEdit.setCustomSelectionActionModeCallback(callback);

        addressBookButton = (Button) findViewById(R.id.mailedit_address_edit_addressbook_button);
        // Address-book clicks do nothing here except forward an event. The listener decides what
        // to open.
        addressBookButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                try {
                    getEventListener(MailEditAddressInput.this).onInputEvent(MailEditAddressInput.this, StringResolver.valueOf("", 3), new Object());
                } catch (InputException e) {
                }
            }
        });

        updateTextSizes();
    }


    /**
     * Each event is identified by a type string plus free arguments. The boolean result acts as a
     * yes/no answer at call sites such as focus handling, commit pre-checks and add-button clicks.
     */
    public static interface InputEventListener {
        public boolean onInputEvent(View v, String eventType, Object... args);
    }

    public class ActionModeCallback extends SelectionActionModeCallback {
        public ActionModeCallback(int selectionMode, TextView textView) {
            super(selectionMode, textView);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            try {

                // Stored before calling super, so the mode is known even if the parent's setup
                // then fails.
                actionMode = mode;
                return super.onCreateActionMode(mode, menu);
            } catch (InputException e) {
            }

            return false;
        }
    }

    public static interface EditorActionListener {
        public boolean onEditorAction2(MailEditAddressInput v, int actionId, KeyEvent event);
    }

    /**
     * cancel(true) may interrupt a lookup in progress. Nulling the field also stops onViewSized
     * from re-running the text check.
     */
    public void cancelSuggestions() {
        if (suggestionTask != null) {
            suggestionTask.cancel(true);
            suggestionTask = null;
        }
    }

    /**
     * When focused, the field and address-book button show and the add button hides. When
     * unfocused, both hide, and the add button shows only if focusState is true.
     */
    private void updateFocusState(boolean hasFocus, boolean focusState) {
        if (hasFocus) {
            setBackgroundResource(R.drawable.textfield_multiline_activated_holo_light);
            setAddButtonVisibility(View.GONE);
            addressEdit.setVisibility(View.VISIBLE);
            addressBookButton.setVisibility(View.VISIBLE);

        } else {
            setBackgroundResource(R.drawable.textfield_multiline_default_holo_light);
            if (focusState) {
                setAddButtonVisibility(View.VISIBLE);
            }
            addressEdit.setVisibility(View.GONE);
            addressBookButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when there is no field or the listener declines the pre-check. Otherwise
     * returns false exactly when a rejected address was put back into the field. Example: text
     * "a@x, b@y" with selectedIndex 0, both rejected. The first gives selectedIndex 1 and map
     * {1:a@x}. The second (copied, failed 2) goes under key 2. showSelectedAddress then shows a@x,
     * so the result is false.
     */
    public boolean commitEditText() {
        try {
            if (addressEdit != null) {
                if (eventListener.onInputEvent(this, StringDecoder.lastIndexOf(130, ""), new Object())) {
                    final String input = addressEdit.getText().toString();
                    final String[] addresses = MailAddressUtils.splitList(input);
                    String address = null;
                    String subject2 = null;
                    String subject = null;
                    boolean copied = false;
                    int failed = 0;
                    int index = 0;
                    boolean hasNext = true;
                    int i;
                    int j;

                    // The loop index is 1-based, so i == 1 marks the first entry. After an early
                    // break, i still names the entry that stopped the loop.
                    for (i = 1; i <= addresses.length; ++i) {
                        address = addresses[i - 1];
                        if (TextUtils.isEmpty(address)) {
                            // An empty first entry means the stored address shown in the field was
                            // cleared. It is dropped, and the selection moves on to the next key,
                            // or resets to 0 once the map is empty.
                            if (selectedIndex > 0 && !copied && i == 1) {
                                addressMap.remove(Integer.toString(this.selectedIndex));
                                if (addressMap.size() > 0) {
                                    selectedIndex++;
                                } else {
                                    selectedIndex = 0;
                                }
                                eventListener.onInputEvent(this, StringResolver.valueOf("", 3), new Object());
                            }
                        } else {
                            // Splits an angle-bracket form into a display part (index 0) and an
                            // address (index 1). The name parsed from the address decides
                            // validity.
                            final String[] e = MailAddressUtils.splitAngleAddress(address);
                            address = e[1];
                            subject2 = Attachment3.parseName(address);
                            subject = e[0];

                            final boolean valid = !TextUtils.isEmpty(subject2);


                            if (valid == false) {
                                // Without a parsed name, the chip title falls back to the display
                                // part, or to the raw address when that is empty too.
                                subject2 = TextUtils.isEmpty(subject) ? address : subject;
                            }


                            if (!commitAddress(subject2, subject, address, valid)) {
                                failed++;
                                // Nothing was stored before, so this first rejection starts the
                                // list at key 1. Later rejections in the same pass then use
                                // consecutive keys.
                                if (selectedIndex == 0) {
                                    selectedIndex = 1;
                                    index = selectedIndex;
                                    copied = true;
                                    markModified();

                                } else if (copied) {
                                    // Continues the run begun in this pass. For example, with
                                    // selectedIndex 1 the third rejection (failed 3) lands under
                                    // key 3.
                                    index = selectedIndex + (failed - 1);
                                } else if (i == 1) {
                                    // A rejected first entry replaces the selected stored address
                                    // in place. It counts as a modification only if the text
                                    // differs from what was stored.
                                    index = selectedIndex;
                                    if (!isCurrentAddress(address)) {
                                        markModified();
                                    }
                                } else {
                                    // A later rejection is inserted after the selected entry.
                                    // Example: selectedIndex 2 and map {2:p, 3:q}. The second
                                    // failure has j = 3, q moves to key 4, and the new address
                                    // takes key 3.
                                    final int offset = failed - 1;
                                    j = selectedIndex + offset;
                                    shiftAddressesDown(j);
                                    markModified();
                                    index = j;
                                }

                                addressMap.put(Integer.toString(index), address);

                                eventListener.onInputEvent(this, StringResolver.valueOf("", 12), new Object());
                            } else {
                                // The first entry was accepted as a chip, so the stored address it
                                // came from is consumed the same way as an empty first entry.
                                if (selectedIndex > 0 && !copied && i == 1) {
                                    addressMap.remove(Integer.toString(this.selectedIndex));
                                    if (addressMap.size() > 0) {
                                        selectedIndex++;
                                    } else {
                                        selectedIndex = 0;
                                    }
                                    eventListener.onInputEvent(this, StringResolver.valueOf("", 3), new Object());
                                }

                            }
                            // After every non-empty entry the listener decides whether processing
                            // continues. A false answer stops the loop and triggers the cleanup
                            // below.
                            boolean next = eventListener.onInputEvent(this, StringDecoder.lastIndexOf(62, ""), new Object());
                            if (!next) {
                                hasNext = next;
                                break;
                            }
                        }
                    }

                    if (!hasNext) {
                        // Stored addresses are thrown away when entries were left unprocessed or
                        // the map still holds anything. The field then loses focus and a final
                        // event is sent.
                        if (i < addresses.length || addressMap.size() > 0) {
                            addressMap.clear();
                            eventListener.onInputEvent(this, StringDecoder.lastIndexOf(-57, ""), new Object());
                        }
                        addressEdit.clearFocus();
                        eventListener.onInputEvent(this, StringDecoder.lastIndexOf(609, ""), new Object());
                    }
                    return !showSelectedAddress();
                }
            }
            return true;
        } catch (InputException e) {
        }

        return false;
    }

    /**
     * Opens a gap at startIndex by moving each consecutive entry from there one key up. The run is
     * counted first, then copied from the highest key downward, so no entry is overwritten before
     * it moves. Example: startIndex 3 and map {3:q, 4:r}. The run size is 2, 5 gets r, then 4 gets
     * q. Key 3 is left for the caller to overwrite.
     */
    private void shiftAddressesDown(int startIndex) {
        try {
            int size = 0;
            for (int i = 0; i < addressMap.size(); ++i) {
                String exist = addressMap.get(Integer.toString(startIndex + i));
                if (exist == null) {
                    break;
                }
                size++;
            }
            int index = startIndex + (size - 1);
            for (int i = 0; i < size; ++i) {
                String exist = addressMap.get(Integer.toString(index - i));
                if (exist == null) {
                    break;
                }

                addressMap.put(Integer.toString(index - i + 1), exist);
            }
        } catch (InputException e) {
        }
    }

    public boolean hasAddresses() {
        try {
            return addressMap.size() > 0;
        } catch (InputException e) {
        }
        return false;
    }

    /**
     * Puts the stored address for selectedIndex into the field, first promoting 0 to 1 when
     * entries exist. Returns false when the key is missing. An empty map resets selectedIndex to
     * 0. The setText call also runs onTextChanged, which can start a lookup.
     */
    public boolean showSelectedAddress() {
        if (addressMap.size() > 0) {
            if (selectedIndex == 0) {
                selectedIndex = 1;
            }

            String address = addressMap.get(Integer.toString(selectedIndex));
            if (address != null) {

                addressEdit.setText(address);
                return true;
            }
        } else {
            selectedIndex = 0;
        }
        return false;
    }

    /**
     * Keeps the caller's map object itself, so later changes through either reference are shared.
     * With a first address, the field shows it, key 1 becomes selected and the field takes focus.
     * With null, only the selection is reset and the field text stays as it was.
     */
    public synchronized boolean setAddresses(String firstAddress, HashMap<String, String> addresses) {
        try {
            if (firstAddress != null) {
                addressEdit.setText(firstAddress);
                selectedIndex = 1;
                setFocusState(true);
                addressEdit.requestFocus();
            } else {
                selectedIndex = 0;
            }

            addressMap = addresses;
            return true;
        } catch (InputException e) {
        }

        return false;
    }

    /**
     * Places the chip and records it in the tracked set. Use this for new chips; relayouts go
     * through addButtonToLayout without recording.
     */
    public boolean addButton(MailEditAddressButton button) {
        try {
            return addButtonToLayout(button, true);
        } catch (InputException e) {
        }

        return false;
    }

    /**
     * Appends the chip to the last line if the width left there exceeds the chip's measured width;
     * otherwise it opens a new line. Example: 460 available, last line holds a 200-wide chip with
     * 10 of margin, so 250 is left. A 150-wide chip joins that line, while a 300-wide chip opens a
     * new one. With changed false, the tracked set is left alone, which clearAll needs while
     * iterating over it.
     */
    private synchronized boolean addButtonToLayout(MailEditAddressButton button, boolean changed) {

        try {
            if (lineContainer == null) {
                return false;
            } else {

                final int availableWidth = computeAvailableWidth();

                int remainingWidth = measureRemainingWidth(availableWidth);

                measureView(button);

                final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lParams.setMargins(0, 0, 0, 0);

                LinearLayout line = null;
                if (lineContainer.getChildCount() > 0) {
                    if (remainingWidth > button.getMeasuredWidth()) {

                        int lastLineIndex = lineContainer.getChildCount() - 1;
                        line = (LinearLayout) ((LinearLayout) lineContainer.getChildAt(lastLineIndex)).findViewById(R.id.mailedit_edit_line_button_base);
                        if (line.getChildCount() > 0) {
                            // A chip placed after another on the same line gets the configured
                            // left gap. The first chip on a line stays flush.
                            lParams.setMargins(getResources().getDimensionPixelSize(R.dimen.address_layout_margin), 0, 0, 0);

                        }
                    } else {
                        line = (LinearLayout) createLine().findViewById(R.id.mailedit_edit_line_button_base);
                    }
                } else {
                    line = (LinearLayout) createLine().findViewById(R.id.mailedit_edit_line_button_base);
                }

                // A chip wider than the whole usable width caps its line at that width, with no
                // margin, so the line cannot push past the field.
                if ((remainingWidth < button.getMeasuredWidth()) && (availableWidth < button.getMeasuredWidth())) {
                    line.setLayoutParams(new LinearLayout.LayoutParams(availableWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lParams.setMargins(0, 0, 0, 0);
                }

                if (line != null) {
                    line.addView(button, lParams);
                    if (changed) {
                        buttons.add(button);
                    }
                }
                // Every placement hides all add buttons and tells the listener. The listener is
                // then responsible for showing one again.
                updateAddButtons();

                return true;
            }
        } catch (InputException e) {
        }


        return false;
    }

    /**
     * An empty address counts as success without asking anyone. Otherwise the listener gets the
     * title (address falling back to check), subject, address and validity flag. If it accepts,
     * the field is emptied; if it refuses, false is returned and the text stays.
     */
    private boolean commitAddress(String address, String subject, String check, boolean nadress) {

        try {
            if (!TextUtils.isEmpty(check)) {
                String title = TextUtils.isEmpty(address) ? check : address;

                if (eventListener.onInputEvent(this, StringResolver.valueOf("", 23), title, subject, check, nadress)) {
                    addressEdit.setText("");
                } else {
                    return false;
                }
            }

            return true;
        } catch (InputException e) {
        }
        return false;
    }

    /**
     * Does nothing for chips not in the tracked set. The scan over all lines stops at the first
     * match within a line.
     */
    public synchronized void removeButton(MailEditAddressButton button) {
        if (lineContainer != null && buttons.contains(button)) {
            for (int i = 0; i < lineContainer.getChildCount(); i++) {
                final LinearLayout line = (LinearLayout) ((LinearLayout) lineContainer.getChildAt(i)).findViewById(R.id.mailedit_edit_line_button_base);
                for (int j = 0; j < line.getChildCount(); j++) {
                    MailEditAddressButton child = (MailEditAddressButton) line.getChildAt(j);

                    if (child != button) {
                        continue;
                    }

                    line.removeViewAt(j);

                    // A line left empty is removed unless it is the only line, because the last
                    // line hosts the add button.
                    if (line.getChildCount() == 0) {
                        if (1 < lineContainer.getChildCount()) {
                            lineContainer.removeViewAt(i);
                        }
                    } else {
                        // When the first chip was removed, the new first chip loses its left
                        // margin so the line starts flush.
                        if (j == 0) {
                            child = (MailEditAddressButton) line.getChildAt(j);
                            ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                            params.leftMargin = 0;
                            child.setLayoutParams(params);
                        }
                    }

                    // Resets the line to wrap_content, undoing any width cap applied when an
                    // oversized chip was placed.
                    line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    buttons.remove(button);
                    break;
                }
            }
            updateAddButtons();
        }
    }

    private boolean validateAddress(String check) {
        try {
            if (!MailAddressUtils.isValidAddress(check)) {
                eventListener.onInputEvent(this, StringResolver.valueOf("", 6), new Object());
            } else {
                return true;
            }
        } catch (InputException e) {
        }

        return false;
    }

    /**
     * Removes the first chip in insertion order that reports itself selectable, if any.
     */
    public void removeSelectedButton() {
        MailEditAddressButton selected = getSelectedButton();
        if (selected != null) {
            removeButton(selected);
        }
    }

    public synchronized boolean containsButton(MailEditAddressButton button) {
        try {
            return buttons.contains(button);
        } catch (InputException e) {
        }
        return false;
    }

    /**
     * First commits the pending field text. Only if that leaves the field empty does the chip's
     * subject move into the field, with the cursor at its end, and the chip get removed. lastText
     * is set beforehand so the setText does not start a lookup.
     */
    public synchronized void editSelectedButton() {
        MailEditAddressButton selected = getSelectedButton();
        if (selected != null) {
            commitEditText();
            final String edittext = addressEdit.getText().toString();
            if (TextUtils.isEmpty(edittext)) {
                String subject = selected.getSubject();
                if (subject != null) {
                    lastText = subject;
                    addressEdit.setText(subject);
                    addressEdit.setSelection(subject.length());
                }
                removeButton(selected);
            }
        }
    }

    /**
     * If the field was hidden, the stored selected address is put back into it before it is shown
     * and focused.
     */
    public void requestEditFocus() {
        try {
            if (addressEdit != null) {
                if (View.GONE == addressEdit.getVisibility()) {
                    showSelectedAddress();
                    addressEdit.setVisibility(View.VISIBLE);
                }
                addressEdit.requestFocus();
            }
        } catch (InputException e) {
        }
    }

    public void clearEditFocus() {
        try {
            if (addressEdit != null) {
                addressEdit.clearFocus();
            }
        } catch (InputException e) {
        }
    }

    public boolean hasEditFocus() {
        try {
            return addressEdit != null && addressEdit.isFocused();
        } catch (InputException e) {
        }
        return false;
    }

    public void markModified() {
        try {
            modified = true;
        } catch (InputException e) {
        }
    }


    /**
     * True if the sticky flag is set. Otherwise true only for non-empty field text that differs
     * from the stored selected address, so re-showing a stored address alone does not count.
     */
    public boolean isModified() {
        try {
            if (modified || addressEdit == null) {
                return modified;
            }
            final String s = addressEdit.getText().toString();
            return (s != null && s.length() > 0 && !isCurrentAddress(s));
        } catch (InputException e) {
        }
        return false;
    }

    /**
     * Compares against the entry under selectedIndex. False when nothing is stored, nothing is
     * selected, or the key is missing.
     */
    private boolean isCurrentAddress(String address) {
        try {
            boolean result = false;
            if (addressMap.size() > 0 && selectedIndex > 0) {
                String exist = addressMap.get(Integer.toString(selectedIndex));
                if (exist != null) {
                    result = exist.equals(address);
                }
            }
            return (result);

        } catch (InputException e) {
        }
        return false;
    }

    /**
     * Only the last line's add button is changed. With no lines yet, one is created, because
     * createLine also adds it to the container.
     */
    public void setAddButtonVisibility(int visibility) {
        if (lineContainer != null) {
            int lastLineIndex = lineContainer.getChildCount() - 1;
            LinearLayout lastLine = null;
            if (lastLineIndex >= 0) {
                lastLine = (LinearLayout) lineContainer.getChildAt(lastLineIndex);
            } else {
                lastLine = (LinearLayout) createLine();
            }
            final Button addButton = (Button) lastLine.findViewById(R.id.mailedit_edit_line_address_add);
            addButton.setVisibility(visibility);
            addButtonVisibility = visibility;
        }
    }

    /**
     * Hides the add button on every line and resets the mirror field. The listener is then told,
     * so it can decide whether one should show again.
     */
    private void updateAddButtons() {
        try {
            if (lineContainer != null) {
                for (int i = 0; i < lineContainer.getChildCount(); i++) {
                    final LinearLayout currentLine = (LinearLayout) lineContainer.getChildAt(i);
                    Button b = (Button) currentLine.findViewById(R.id.mailedit_edit_line_address_add);
                    b.setVisibility(View.GONE);
                }
                addButtonVisibility = View.GONE;
                if (eventListener != null) {
                    eventListener.onInputEvent(this, StringDecoder.lastIndexOf(413, ""), new Object());
                }
            }
        } catch (InputException e) {
        }

    }

    /**
     * Returns the first chip, in insertion order, whose isSelectable is true. Returns null when
     * none is, or when the view has no line container.
     */
    public synchronized MailEditAddressButton getSelectedButton() {
        try {
            if (lineContainer != null) {

                for (MailEditAddressButton button : buttons) {
                    if (button.isSelectable()) {
                        return button;
                    }
                }
            }
        } catch (InputException e) {
        }
        return null;
    }

    /**
     * Position in insertion order of the first selectable chip, or -1 when there is none.
     */
    public synchronized int getSelectedButtonIndex() {
        if (lineContainer != null && buttons != null) {
            int index = 0;
            for (MailEditAddressButton button : buttons) {
                if (button != null && button.isSelectable()) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Walks the insertion order to the given position. Returns null for negative or too-large
     * indexes.
     */
    public synchronized MailEditAddressButton getButtonAt(int index) {
        if (buttons != null) {
            int i = 0;

            for (MailEditAddressButton button : buttons) {
                if (index == i) {
                    return button;
                }
                i++;
            }
        }
        return null;
    }

    /**
     * Returns a new list, so callers can iterate or change it without affecting the tracked set.
     */
    public synchronized ArrayList<MailEditAddressButton> getButtons() {
        try {
            ArrayList<MailEditAddressButton> buttonList = new ArrayList<>(buttons);
            return buttonList;
        } catch (InputException e) {
        }
        return null;
    }

    /**
     * Collects consecutive keys starting at the selected key, or at 1 when nothing is selected. At
     * most as many keys are read as the map holds, and missing keys are skipped. Example:
     * selectedIndex 2 and map {1:z, 2:a, 3:b} read keys 2 to 4 and give [a, b]; key 1 is not
     * included.
     */
    public synchronized ArrayList<String> getAddresses() {
        try {
            ArrayList<String> addressList = new ArrayList<>();
            int i = selectedIndex == 0 ? 1 : selectedIndex;

            for (int index = 0; index < addressMap.size(); ++index) {

                String address = addressMap.get(Integer.toString(i + index));
                if (address != null) {
                    addressList.add(address);
                }
            }

            return addressList;
        } catch (InputException e) {
        }

        return null;
    }

    public synchronized int getButtonCount() {
        try {
            int size = buttons.size();
            return size;
        } catch (InputException e) {
        }

        return 0;
    }

    public void deselectSelectedButton() {
        final MailEditAddressButton selected = getSelectedButton();
        if (selected != null) {
            selected.setSelectable(false);
        }
    }

    /**
     * Inflates one line and appends it to the container. Its add button either focuses the field
     * when the listener agrees or sends another event. The button starts hidden while the field
     * has focus. Returns null if setup fails.
     */
    private LinearLayout createLine() {

        try {
            LayoutInflater inflater = ((LayoutInflater) getContext().getApplicationContext().getSystemService(StringDecoder.lastIndexOf(71, "")));
            LinearLayout line = (LinearLayout) inflater.inflate(R.layout.mail_edit_address_edit_line, null);

            final Button addButton = (Button) line.findViewById(R.id.mailedit_edit_line_address_add);
            // Uses the background given to setButtonBackground, so only lines created after that
            // call pick it up.
            if (buttonBackground != null) {
                addButton.setBackgroundDrawable(buttonBackground);
            }
            addButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        if (getEventListener(MailEditAddressInput.this).onInputEvent(MailEditAddressInput.this, StringResolver.valueOf("", -5), new Object())) {
                            requestEditFocus();
                        } else {
                            getEventListener(MailEditAddressInput.this).onInputEvent(MailEditAddressInput.this, StringResolver.valueOf("", 6), new Object());
                        }
                    } catch (InputException e) {
                    }
                }
            });

            if (hasEditFocus()) {
                addButton.setVisibility(View.GONE);
            }

            lineContainer.addView(line);
            return line;
        } catch (InputException e) {
        }
        return null;
    }

    /**
     * Subtracts padding, the title and its margins, the address-book button and a freshly inflated
     * add button from this view's width. Example: width 720, padding 16+16, title 100 with margins
     * 8+8, both buttons 48 wide with margins 4+4, gives 720 - 32 - 116 - 56 - 56 = 460. Before
     * layout, getWidth() is 0 and the result is negative.
     */
    private int computeAvailableWidth() {
        try {
            int widthMeasureSpec = 0;
            int totalWidth = getWidth();
            int availableWidth = totalWidth - getPaddingLeft() - getPaddingRight();

            TextView title = (TextView) findViewById(R.id.mailedit_address_edit_title);
            final LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) title.getLayoutParams();
            availableWidth -= lp1.leftMargin + title.getWidth();

            availableWidth -= lp1.rightMargin;

            final Button addressBook = (Button) findViewById(R.id.mailedit_address_edit_addressbook_button);
            final LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) addressBook.getLayoutParams();
            availableWidth -= lp2.width + lp2.leftMargin + lp2.rightMargin;

            LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(StringResolver.valueOf("", 52));
            LinearLayout line = (LinearLayout) inflater.inflate(R.layout.mail_edit_address_edit_line, null);
            Button add = (Button) line.findViewById(R.id.mailedit_edit_line_address_add);
            final LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) add.getLayoutParams();
            widthMeasureSpec = (availableWidth - lp3.width) - lp3.leftMargin - lp3.rightMargin;
            return widthMeasureSpec;
        } catch (InputException e) {

        }

        return 0;

    }

    /**
     * Measures each chip on the last line and subtracts its width and horizontal margins from the
     * given width. With no lines, getChildAt returns null and the width comes back unchanged.
     */
    private int measureRemainingWidth(int remainingWidth) {
        int lastLineIndex = lineContainer.getChildCount() - 1;
        final LinearLayout line = (LinearLayout) lineContainer.getChildAt(lastLineIndex);
        if (line != null) {
            final LinearLayout buttonContainer = (LinearLayout) line.findViewById(R.id.mailedit_edit_line_button_base);
            int childCount = buttonContainer.getChildCount();

            for (int i = 0; i < childCount; i++) {
                final View view = buttonContainer.getChildAt(i);
                measureView(view);

                remainingWidth -= view.getMeasuredWidth();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                remainingWidth = remainingWidth - lp.leftMargin - lp.rightMargin;
            }
        }
        return remainingWidth;
    }

    public void setAddressBookButtonBackground(Drawable background) {
        try {
            Button addressBook = (Button) findViewById(R.id.mailedit_address_edit_addressbook_button);
            addressBook.setBackgroundDrawable(background);
        } catch (InputException e) {
        }
    }

    public void setButtonBackground(Drawable background) {
        try {
            buttonBackground = background;
        } catch (InputException e) {
        }
    }

    public void setEditText(String text) {
        try {
            ThemeHelper.setTextColor2((EditText) findViewById(R.id.mailedit_address_edit_edittext), text, 0);
        } catch (InputException e) {
        }
    }

    /**
     * The title's minimum width is scaled by screen density so titles line up across address
     * fields.
     */
    public void setTitle(int resid) {
        try {
            TextView view = (TextView) findViewById(R.id.mailedit_address_edit_title);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MailEditAbstractFragment.getTextSizeSp());
            view.setMinWidth(MailEditAbstractFragment.minWidthFor(getResources().getDisplayMetrics().density));
            view.setText(resid);
        } catch (InputException e) {
        }
    }

    private void updateTextSizes() {
        try {
            TextView view = (TextView) findViewById(R.id.mailedit_address_edit_title);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MailEditAbstractFragment.getTextSizeSp());
        } catch (InputException e) {
        }
    }

    public void refreshTextSize() {
        try {
            addressEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, MailEditAbstractFragment.getTextSizeSp());
        } catch (InputException e) {
        }
    }

    /**
     * Passing true lets the add button reappear when focus is off.
     */
    private void setFocusState(boolean hasFocus) {
        try {
            updateFocusState(hasFocus, true);
        } catch (InputException e) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The callback arguments are ignored; the field text is read directly. Empty text resets
     * lastText and dismisses the popup. New text of two or more characters cancels any running
     * lookup and starts another; a single character dismisses the popup. Example: typing "t"
     * dismisses, "ta" searches, and setting "ta" again does nothing.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (addressEdit != null) {

            final String input = addressEdit.getText().toString();

            if (input != null) {
                if (TextUtils.isEmpty(input.toString())) {

                    lastText = null;
                    clearText();
                } else {
                    if (!input.toString().equals(lastText)) {
                        if (input.length() >= 2) {
                            if (suggestionTask != null) {
                                suggestionTask.cancel(true);
                            }
                            suggestionTask = new SuggestionTask();
                            // Runs on the shared thread pool, so a new lookup does not queue
                            // behind a cancelled one.
                            suggestionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{input});
                        } else {
                            clearText();
                        }
                    }
                    lastText = input.toString();
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Looks up contacts in the background and shows them on the UI thread. onTextChanged always
     * replaces the task, so only the newest instance is kept.
     */
    private class SuggestionTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            try {
                return searchAddresses((String[]) params);
            } catch (InputException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                showSuggestions((ArrayList) result);
            } catch (InputException e) {
            }
        }

        public ArrayList<ContactLookup.ContactEntry> searchAddresses(String... inputs) {
            try {
                return ContactLookup.getInstance(getContext().getApplicationContext()).findContacts(inputs[0]);
            } catch (InputException e) {

            }

            return null;
        }

        public void showSuggestions(ArrayList<ContactLookup.ContactEntry> matches) {
            try {
                handleSuggestions(matches);
            } catch (InputException e) {
            }
        }


        /**
         * The popup shows only if there are matches and the field still holds at least two
         * characters when the results arrive. Otherwise it is dismissed.
         */
        private void handleSuggestions(ArrayList<ContactLookup.ContactEntry> matches) {
            if (matches.size() > 0) {
                if (getEditText(MailEditAddressInput.this).getText().length() > 1) {
                    showSuggestionList(matches);
                    return;
                }
            }
            clearText();
        }

        /**
         * Each contact becomes a row titled and subtitled with its name. Picking a row tries to
         * commit it as a chip; if that is refused, the address goes into the field without
         * starting a lookup. The listener then decides whether focus stays, and pendingChange
         * makes the next list start from a dismissed popup.
         */
        private void showSuggestionList(ArrayList<ContactLookup.ContactEntry> matches) {

            List<MailItem2> data = new ArrayList<MailItem2>();

            if (isPendingChange(MailEditAddressInput.this)) {
                clearText();
            }

            for (ContactLookup.ContactEntry e : matches) {
                MailItem2 item = new MailItem2();
                item.setSubtitle(e.name);
                item.setTitle(e.name);
                item.setAddress(e.address);
                data.add(item);

            }

            MailListAdapter adapter = new MailListAdapter(getContext(), R.layout.mail_edit_mail_address_list_row, data);
            adapter.setActionListener(new MailListAdapter.ActionListener() {
                @Override
                public void onAction(String title, String address) {

                    markModified();

                    if (!commitAddressOf(MailEditAddressInput.this, title, null, address, true)) {
                        setLastText(MailEditAddressInput.this, address);
                        getEditText(MailEditAddressInput.this).setText(address);
                        getEditText(MailEditAddressInput.this).setSelection(address.length());
                        getEventListener(MailEditAddressInput.this).onInputEvent(MailEditAddressInput.this, StringResolver.valueOf("", -80), new Object());
                    }

                    boolean focusState = getEventListener(MailEditAddressInput.this).onInputEvent(MailEditAddressInput.this, StringResolver.valueOf("", 71), new Object());

                    if (!focusState) {
                        getEditText(MailEditAddressInput.this).clearFocus();
                    }
                    clearText();
                    setPendingChange(MailEditAddressInput.this, true);
                }
            });

            if (getEditText(MailEditAddressInput.this) != null) {
                // A result set of a different size dismisses the current popup before the new
                // adapter replaces it.
                if (getSuggestionCount(MailEditAddressInput.this) != adapter.getCount()) {
                    clearText();
                    setSuggestionCount(MailEditAddressInput.this, adapter.getCount());
                }

                getEditText(MailEditAddressInput.this).setPopupAdapter(adapter);
                getEditText(MailEditAddressInput.this).showPopup();
            }

            if (isPendingChange(MailEditAddressInput.this)) {
                setPendingChange(MailEditAddressInput.this, false);
            }
        }
    }


    /**
     * Static bridges like this one let the inner classes and callers reach private members and
     * state. Each forwards directly to the matching member or field.
     */
    public static boolean commitAddressOf(MailEditAddressInput addressInput, String title, String subject, String e, boolean focusState) {
        try {
            return addressInput.commitAddress(title, subject, e, focusState);
        } catch (InputException ex) {
        }
        return false;
    }

    public static void updateFocusState(MailEditAddressInput edit, boolean hasFocus, boolean throwEvents) {

        try {
            edit.updateFocusState(hasFocus, throwEvents);
        } catch (InputException ex) {
        }

    }

    public static boolean isSelectedAddress(MailEditAddressInput addressInput, String address) {
        try {
            return addressInput.isCurrentAddress(address);
        } catch (InputException ex) {
        }

        return false;
    }

    public static boolean setPendingChange(MailEditAddressInput addressInput, boolean pendingChange) {
        try {
            return addressInput.pendingChange = pendingChange;

        } catch (InputException ex) {
        }
        return false;
    }

    public static String setLastText(MailEditAddressInput addressInput, String lastText) {
        try {
            return addressInput.lastText = lastText;

        } catch (InputException ex) {
        }
        return null;
    }


    public static ActionMode setActionMode(MailEditAddressInput addressInput, ActionMode actionMode) {
        try {
            return addressInput.actionMode = actionMode;
        } catch (InputException ex) {
        }
        return null;
    }

    public static int setSuggestionCount(MailEditAddressInput addressInput, int suggestionCount) {

        try {
            return addressInput.suggestionCount = suggestionCount;
        } catch (InputException ex) {
        }
        return 0;
    }

    public void clearText() {
        if (addressEdit != null) {
            addressEdit.dismissPopup();
        }
    }

    public void setEventListener(InputEventListener listener) {
        try {
            this.eventListener = listener;
        } catch (InputException e) {
        }
    }

    public void setEditorActionListener(EditorActionListener listener) {
        try {
            this.editorActionListener = listener;
        } catch (InputException e) {
        }
    }

    private void measureView(View view) {
        try {
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthMeasureSpec, heightMeasureSpec);
        } catch (InputException e) {
        }
    }

    public void setEditEnabled(boolean enabled) {
        try {
            addressEdit.setFocusable(enabled);
            addressEdit.setFocusableInTouchMode(enabled);
            addressEdit.setEnabled(enabled);
        } catch (InputException e) {
        }
    }

    public void setContainerLayout(MailEditContainerLayout containerLayout) {
        if (containerLayout != null) {
            this.containerLayout = containerLayout;
        }
    }

    public MailEditAddressInput(Context context) {
        super(context);
        log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(5, ""));
        initViews(null);
    }

    public MailEditAddressInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(17, ""));
        initViews(attrs);
    }

    /**
     * Re-runs the text check with the field's current text when a lookup task exists. The
     * arguments passed are ignored by onTextChanged.
     */
    @Override
    public void onViewSized(int w, int h, int oldw, int oldh) {
        if (suggestionTask != null) {
            onTextChanged(null, 0, 0, 0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // An open selection action mode is finished before the configuration change is applied.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onConfigurationChanged(newConfig);
    }


    public String getText3() {
        try {

            String input = null;
            if (addressEdit != null) {
                input = addressEdit.getText().toString();
            }
            return input;
        } catch (InputException e) {
        }

        return null;
    }

    public boolean hasTextSelection() {
        return this.addressEdit != null ? this.addressEdit.hasSelection() : false;
    }

    /**
     * Counts entries in the field plus stored ones. The selected stored address is already in the
     * field, so it is subtracted once. Example: field "a, b", 3 stored entries and selectedIndex 1
     * give 2 + 2 = 4. An empty field gives 0 regardless of the map.
     */
    public int getAddressCount() {
        int count = 0;
        if (addressEdit != null && !TextUtils.isEmpty(addressEdit.getText())) {
            String input = addressEdit.getText().toString();
            count = MailAddressUtils.splitList(input).length;
            int size = addressMap.size();
            count += size > 0 && selectedIndex > 0 ? size - 1 : size;
        }

        return count;
    }

    /**
     * Empties every line and removes all lines, then re-places each tracked chip without
     * re-recording it, so the chips wrap again to the current width. The popup is dismissed at the
     * end.
     */
    public void clearAll() {
        if (lineContainer != null) {
            for (int i = 0; i < lineContainer.getChildCount(); i++) {
                final LinearLayout line = (LinearLayout) ((LinearLayout) lineContainer.getChildAt(i)).findViewById(R.id.mailedit_edit_line_button_base);
                line.removeAllViews();
            }

            lineContainer.removeAllViews();
        }
        for (MailEditAddressButton b : buttons) {
            addButtonToLayout(b, false);
        }
        clearText();
    }

    public static int getSuggestionCount(MailEditAddressInput editInput) {
        return editInput.suggestionCount;
    }

    public static InputEventListener getEventListener(MailEditAddressInput editInput) {
        return editInput.eventListener;
    }

    public static EditorActionListener getEditorActionListener(MailEditAddressInput editInput) {
        return editInput.editorActionListener;
    }

    public static int getAddButtonVisibility(MailEditAddressInput editInput) {
        return editInput.addButtonVisibility;
    }

    public static boolean isPendingChange(MailEditAddressInput editInput) {
        return editInput.pendingChange;
    }

    public static AddressEdit getEditText(MailEditAddressInput editInput) {
        return editInput.addressEdit;
    }

}
