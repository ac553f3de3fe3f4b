package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.CarrierMailApp;
import jp.co.ixvano.carriermail.ContactGroups;
import jp.co.ixvano.carriermail.R;

/**
 * A tab of the address book: the contacts' mail addresses (all, the starred ones, a group's or an account's), with a
 * search box; tapping an address adds it to the address book's choice or takes it out again.
 */
public class ExtAddressLister extends Activity implements View.OnTouchListener {

    /** What {@link #getAllAddresses()} lists: every address, the starred contacts', a group's, an account's. */
    public static final int LIST_ALL = 0;
    public static final int LIST_STARRED = 1;
    public static final int LIST_GROUP = 2;
    public static final int LIST_ACCOUNT = 3;

    /** One address of a contact. */
    public static final class AddressRow {
        public final String contactId;
        public final String name;
        public final String address;

        AddressRow(String contactId, String name, String address) {
            this.contactId = contactId;
            this.name = name;
            this.address = address;
        }
    }

    protected AddressBookActivity addressBook;
    protected ContactGroups contactDb;
    protected EditText searchBox;
    protected ListView addressList;
    protected int listMode;
    /** The group id ({@link #LIST_GROUP}) or account name ({@link #LIST_ACCOUNT}) listed. */
    protected String groupKey;
    /** The application's address stamp when the list was loaded. */
    protected long loadedStamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParent() instanceof AddressBookActivity) {
            addressBook = (AddressBookActivity) getParent();
        }
        contactDb = new ContactGroups(getContentResolver());
        listMode = getIntent().getIntExtra(R.toString("", 185), 0) == 1 ? LIST_STARRED : LIST_ALL;
        setContentView(R.layout.cm_layout_group_lister);
        setupViews();
        findViewById(R.id.cm_id_group_list_view).setVisibility(View.GONE);
        findViewById(R.id.cm_id_group_title_container).setVisibility(View.GONE);
        findViewById(R.id.address_lister_container).setVisibility(View.VISIBLE);
        searchBox.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                showSearchResults(s.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A group's or an account's list is refreshed by the group tab that chose it.
        if (listMode == LIST_ALL || listMode == LIST_STARRED) {
            showSearchResults(searchBox.getText().toString());
            if (addressBook != null) {
                addressBook.resetOperationPanel(this);
            }
        }
    }

    @Override
    public void onStop() {
        if (contactDb != null && !AccountUtils.keepCursor && contactDb.getCurWithoutCreate() != null) {
            contactDb.getCurWithoutCreate().close();
        }
        super.onStop();
    }

    /** Binds the search box and puts the address list into the layout's lister container. */
    protected void setupViews() {
        searchBox = (EditText) findViewById(R.id.cm_group_lister_address_search_box);
        addressList = new ListView(this);
        addressList.setOnTouchListener(this);
        ((ViewGroup) findViewById(R.id.address_lister_container)).addView(addressList,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The addresses of the current list. */
    protected ArrayList<AddressRow> getAllAddresses() {
        ArrayList<AddressRow> rows = new ArrayList<AddressRow>();
        HashSet<String> members = null;
        if (listMode == LIST_GROUP) {
            members = toSet(contactDb.getMemberContactIDListFromGroup(groupKey));
        } else if (listMode == LIST_ACCOUNT) {
            members = toSet(contactDb.getAccountContactIDList(groupKey));
        }
        Cursor cursor = contactDb.getCur();
        if (cursor == null || !cursor.moveToFirst()) {
            return rows;
        }
        do {
            String contactId = cursor.getString(0);
            if ((members == null || members.contains(contactId)) && (listMode != LIST_STARRED || cursor.getInt(3) != 0)) {
                rows.add(new AddressRow(contactId, cursor.getString(1), cursor.getString(2)));
            }
        } while (cursor.moveToNext());
        return rows;
    }

    /** The addresses of the current list whose name or address holds the text. */
    protected ArrayList<AddressRow> filterAddresses(String text) {
        ArrayList<AddressRow> rows = new ArrayList<AddressRow>();
        String key = text.toLowerCase();
        for (AddressRow row : getAllAddresses()) {
            if ((row.name != null && row.name.toLowerCase().contains(key))
                    || (row.address != null && row.address.toLowerCase().contains(key))) {
                rows.add(row);
            }
        }
        return rows;
    }

    protected void updateSearchResults(ArrayList<AddressRow> rows) {
        loadedStamp = ((CarrierMailApp) getApplication()).getUpdateStamp();
        AddressAdapter adapter = new AddressAdapter(this, rows);
        addressList.setAdapter(adapter);
        addressList.setOnItemClickListener(adapter);
    }

    protected void showSearchResults(String text) {
        updateSearchResults(text == null || text.length() == 0 ? getAllAddresses() : filterAddresses(text));
    }

    /** Brings the address book's OK/Cancel panel into this tab's layout, shown while addresses are chosen. */
    protected void showOperationPanelPlaceholder() {
        if (addressBook != null) {
            addressBook.resetOperationPanel(this);
        }
    }

    /** Touching the list puts the keyboard away. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && searchBox != null) {
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
        return false;
    }

    private static HashSet<String> toSet(ArrayList<String> ids) {
        return ids == null ? new HashSet<String>() : new HashSet<String>(ids);
    }

    private final class AddressAdapter extends ArrayAdapter<AddressRow> implements AdapterView.OnItemClickListener {

        AddressAdapter(Context context, ArrayList<AddressRow> rows) {
            super(context, R.layout.cm_layout_chkbox_text_icon_list_item, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.cm_layout_chkbox_text_icon_list_item, parent, false);
            AddressRow row = getItem(position);
            CheckBox check = (CheckBox) v.findViewById(R.id.cm_id_item_checkbox);
            check.setClickable(false);
            check.setChecked(addressBook != null && addressBook.containsAddress(row.address));
            v.findViewById(R.id.cm_id_item_imageview).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.cm_id_item_textview)).setText(
                    row.name == null || row.name.equals(row.address) ? row.address : row.name + "\n" + row.address);
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (addressBook == null) {
                return;
            }
            AddressRow row = getItem(position);
            if (addressBook.containsAddress(row.address)) {
                addressBook.removeAddress(row.address);
            } else {
                addressBook.addAddress(row.address, row.name);
            }
            notifyDataSetChanged();
            addressBook.updateOperationPanel(ExtAddressLister.this);
        }
    }
}
