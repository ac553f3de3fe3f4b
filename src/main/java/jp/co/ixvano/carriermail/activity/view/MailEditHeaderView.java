package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.ixvano.carriermail.MailAddressUtils;
import jp.co.ixvano.carriermail.R;

/**
 * The mail editor's header: the to, cc and bcc fields (cc and bcc shown on request) and the subject. Each recipient
 * is an address button in its field.
 */
public class MailEditHeaderView extends LinearLayout {

    public static final int KIND_TO = 0;
    public static final int KIND_CC = 1;
    public static final int KIND_BCC = 2;

    private final MailEditAddressInput[] inputs = new MailEditAddressInput[3];
    private final EditText subjectView;
    private boolean ccBccShown;
    private Runnable addressBookRequest;
    private Runnable changeListener;

    public MailEditHeaderView(Context context, float textSizeSp) {
        super(context);
        setOrientation(VERTICAL);
        int[] titles = {R.string.mail_edit_dialog_change_to, R.string.mail_edit_dialog_change_cc,
                R.string.mail_edit_dialog_change_bcc};
        for (int kind = KIND_TO; kind <= KIND_BCC; kind++) {
            final MailEditAddressInput input = new MailEditAddressInput(context);
            input.setTitle(titles[kind]);
            input.setVisibility(kind == KIND_TO ? View.VISIBLE : View.GONE);
            input.setEventListener(new MailEditAddressInput.InputEventListener() {
                @Override
                public boolean onInputEvent(View v, String eventType, Object... args) {
                    return onAddressEvent(input, eventType, args);
                }
            });
            inputs[kind] = input;
            addView(input);
        }
        subjectView = new EditText(context);
        subjectView.setSingleLine(true);
        subjectView.setTextSize(textSizeSp);
        android.text.TextWatcher watcher = new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                changed();
            }
        };
        subjectView.addTextChangedListener(watcher);
        for (MailEditAddressInput input : inputs) {
            MailEditAddressInput.getEditText(input).addTextChangedListener(watcher); // a typed recipient counts
        }
        addView(subjectView);
    }

    /**
     * Events of an address field, by the names the field declares: a typed address that is confirmed becomes a
     * button; the other known steps go on. An event under another name is not taken up.
     */
    private boolean onAddressEvent(MailEditAddressInput input, String eventType, Object... args) {
        if (MailEditAddressInput.ADDRESS_BUTTON_ADD_REQUEST.equals(eventType) && args.length >= 3) {
            String label = (String) args[0];
            String name = (String) args[1];
            String address = (String) args[2];
            boolean editable = args.length > 3 && Boolean.TRUE.equals(args[3]);
            changed();
            return input.addButton(createAddressButton(label, name, address, editable));
        }
        if (MailEditAddressInput.REQUEST_START_ADDRESS_BOOK.equals(eventType) && addressBookRequest != null) {
            addressBookRequest.run();
            return true;
        }
        return eventType != null && (eventType.equals(MailEditAddressInput.REQUEST_START_ADDRESS_BOOK)
                || eventType.equals(MailEditAddressInput.CHECK_ADDRESS_COUNT)
                || eventType.equals(MailEditAddressInput.CHECK_ADDRESS_COUNT_NOT_CONFIRMED_ADDRESS)
                || eventType.equals(MailEditAddressInput.ADDRESS_ADD_CHANGE_VISIBILITY)
                || eventType.equals(MailEditAddressInput.CLEAR_ADDRESS_EDIT_FOCUS)
                || eventType.equals(MailEditAddressInput.FOCUS_CHANGE)
                || eventType.equals(MailEditAddressInput.EDIT_CLICK)
                || eventType.equals(MailEditAddressInput.INVALID_ADDRESS_ADD)
                || eventType.equals(MailEditAddressInput.INVALID_ADDRESS_REMOVE));
    }

    /**
     * A button for one recipient: it shows {@code label} and holds {@code address}, which editing the button puts
     * back into the field.
     */
    public MailEditAddressButton createAddressButton(String label, String name, String address,
            boolean editable) {
        MailEditAddressButton button = new MailEditAddressButton(getContext(), null);
        button.setTo(label);
        button.setCc(name);
        button.setSubject(address);
        button.setSelectable(editable);
        TextView text = new TextView(getContext());
        text.setText(TextUtils.isEmpty(label) ? address : label);
        button.addView(text);
        return button;
    }

    /** The recipients of one kind: the buttons, the addresses kept back and what is still typed in the field. */
    public List<String> getRecipients(int kind) {
        MailEditAddressInput input = inputs[kind];
        ArrayList<String> recipients = new ArrayList<String>();
        for (MailEditAddressButton button : input.getButtons()) {
            if (button.getSubject() != null) {
                recipients.add(button.getSubject());
            }
        }
        ArrayList<String> kept = input.getAddresses();
        if (kept != null) {
            recipients.addAll(kept);
        }
        String typed = MailEditAddressInput.getEditText(input).getText().toString().trim();
        if (typed.length() > 0) {
            for (String address : Arrays.asList(MailAddressUtils.splitList(typed))) {
                if (!TextUtils.isEmpty(address)) {
                    recipients.add(address);
                }
            }
        }
        return recipients;
    }

    /** Told when a recipient or the subject changes. */
    public void setChangeListener(Runnable listener) {
        changeListener = listener;
    }

    private void changed() {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    /** What the fields' address-book button starts. */
    public void setAddressBookRequest(Runnable request) {
        addressBookRequest = request;
    }

    public MailEditAddressInput getInput(int kind) {
        return inputs[kind];
    }

    public boolean hasCcBcc() {
        return ccBccShown;
    }

    public void showCcBcc() {
        ccBccShown = true;
        inputs[KIND_CC].setVisibility(View.VISIBLE);
        inputs[KIND_BCC].setVisibility(View.VISIBLE);
    }

    public String getSubject() {
        return subjectView.getText().toString();
    }

    public void setSubject(String subject) {
        subjectView.setText(subject);
    }
}
