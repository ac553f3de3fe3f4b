/*
 * Hosts a five-tab address picker whose tab contents are child activities, and collects the
 * addresses the user picks into one map shared by the whole screen. The map is keyed by address
 * and capped at a limit read from the launching intent; addAddress and removeAddress change it,
 * and pruneMissingAddresses drops picked addresses that neither the repository nor the contact
 * store still holds. An OK/Cancel operation panel slides up while the map has entries and slides
 * down when it empties; its views are looked up in whichever activity is passed in. OK returns the
 * picked addresses and their names as the activity result. The current tab index is saved in
 * onDestroy and restored in the next onCreate.
 */
package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.ActivityException;
import jp.co.ixvano.carriermail.AddressRepository;
import jp.co.ixvano.carriermail.AppConfig;
import jp.co.ixvano.carriermail.AppSettings;
import jp.co.ixvano.carriermail.CarrierMailApp;
import jp.co.ixvano.carriermail.ContactStore;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringTable;

public class AddressBookActivity extends BaseTabActivity {
    private static String CLASS_NAME;
    public static final String EMPTY_A = "";
    public static final String EMPTY_B = "";
    public static final String EMPTY_C = "";
    /**
     * Upper bound on picked addresses: read in onCreate with a default of 100, checked by
     * addAddress, and used by getRemainingSlots.
     */
    private int maxAddresses;
    /**
     * Picked addresses keyed by the address string. Each value holds the display name and the
     * account-name and group-id sets that the repository returned for that address.
     */
    private HashMap<String, AddressEntry> addressMap;
    /**
     * Chosen in onCreate and given the content resolver there, before addAddress or
     * pruneMissingAddresses can use it.
     */
    private AddressRepository addressRepository;

    static {
        try {
            CLASS_NAME = AddressBookActivity.class.getName();
        } catch(ActivityException ae) {
        }
    }

    public AddressBookActivity() {
        super();
    }

    /**
     * Lets the anonymous OK listener reach the private map; it returns the live map, not a copy.
     */
    public static HashMap getAddressMap(AddressBookActivity p1) {
        return p1.addressMap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            AppConfig.applyTheme(this);
            super.onCreate(savedInstanceState);
            CarrierMailApp app = ((CarrierMailApp)this.getApplication());
            // When useSharedRepository is false the application's own repository is used;
            // otherwise the singleton is used.
            if(false == AccountUtils.useSharedRepository) {
                this.addressRepository = app.getAddressRepository();
            } else {
                this.addressRepository = AddressRepository.getInstance();
            }
            this.addressRepository.setCr(this.getContentResolver());
            // If the extra is absent the limit is 100. The map's initial capacity is set to the
            // same value. A limit of 0 makes every addAddress call refuse and show the toast.
            this.maxAddresses = this.getIntent().getIntExtra(StringTable.replace(-53, ""), 100);
            this.addressMap = new HashMap<>(this.maxAddresses);
            TabHost tabHost = this.getTabHost();

            // Each tab launches its own child activity through setContent. The first and third
            // tabs both use ExtAddressLister and differ only by the extra on the third.
            tabHost.addTab(tabHost.newTabSpec(StringTable.replace(48, "")).setIndicator(this.getString(R.string.cm_str_address_book_tab_all), this.getResources().getDrawable(R.drawable.cm_draw_icon_addressbook_tab_all)).setContent(new Intent(this, ExtAddressLister.class)));
            tabHost.addTab(tabHost.newTabSpec(StringTable.replace(5, "")).setIndicator(this.getString(R.string.cm_str_address_book_tab_group), this.getResources().getDrawable(R.drawable.cm_draw_icon_addressbook_tab_group)).setContent(new Intent(this, GroupLister.class).putExtra(R.toString("", 143), 1).putExtra(R.toString("", 113), 1)));
            tabHost.addTab(tabHost.newTabSpec(StringTable.replace(119, "")).setIndicator(this.getString(R.string.cm_str_address_book_tab_favorite), this.getResources().getDrawable(R.drawable.cm_draw_icon_addressbook_tab_star)).setContent(new Intent(this, ExtAddressLister.class).putExtra(R.toString("", 185), 1)));
            tabHost.addTab(tabHost.newTabSpec(R.toString("", 2499)).setIndicator(this.getString(R.string.cm_str_address_book_tab_send_history), this.getResources().getDrawable(R.drawable.cm_draw_icon_addressbook_tab_sent_log)).setContent(new Intent(this, History.class).putExtra(StringTable.replace(99, ""), 2).putExtra(R.toString("", -44), true)));
            tabHost.addTab(tabHost.newTabSpec(StringTable.replace(62, "")).setIndicator(this.getString(R.string.cm_str_address_book_tab_receive_history), this.getResources().getDrawable(R.drawable.cm_draw_icon_addressbook_tab_received_log)).setContent(new Intent(this, History.class).putExtra(StringTable.replace(2183, ""), 1).putExtra(R.toString("", 4), true)));
            // Reopens the tab that onDestroy saved last time.
            tabHost.setCurrentTab(new AppSettings(this.getApplicationContext(), false).getAddressBookTab());
        } catch(ActivityException ae) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        TabHost tabHost = this.getTabHost();
        if(tabHost != null) {
            // Saves the current tab so the next onCreate can select it again.
            new AppSettings(this.getApplicationContext(), true).setAddressBookTab(tabHost.getCurrentTab());
        }
        super.onDestroy();
    }

    /**
     * Returns false for a null or empty address and for an empty map; otherwise the result is a
     * plain key lookup.
     */
    public final boolean containsAddress(String address) {
        boolean result = false;
        if(address != null && !address.equals("")) {
            if(!this.addressMap.isEmpty()) {
                result = this.addressMap.containsKey(address);
            }
        }
        return result;
    }

    public final boolean isAddressMapEmpty() {
        // Stays false if the lookup throws, so a failure reads as "not empty".
        boolean result = false;
        try {
            result = this.addressMap.isEmpty();
        } catch(ActivityException ae) {
        }
        return result;
    }

    public final int getMaxAddresses() {
        return this.maxAddresses;
    }

    /**
     * Example: with a limit of 100 and 3 picked addresses this returns 97.
     */
    public final int getRemainingSlots() {
        int remaining = 0;
        try {
            remaining = this.maxAddresses - this.addressMap.size();
        } catch(ActivityException ae) {
        }
        return remaining;
    }

    /**
     * Returns false without a toast for a null or empty address. The size check always counts one
     * more entry, even when the address is already a key. With a limit of 100 and 100 entries, 101
     * > 100 refuses the call, even for re-adding a present address. Below the limit, re-adding
     * replaces the entry: it refreshes the name and sets, returns true and does not grow the map.
     */
    public final boolean addAddress(String address, String name) {
        boolean added = false;
        try {
            if(address != null && !address.equals("")) {
                if(this.addressMap.size() + 1 > this.maxAddresses) {
                    Toast.makeText(this, R.string.cm_str_addressbook_toast_over_address_num, Toast.LENGTH_SHORT).show();
                } else {
                    // Looks up both sets in the repository at add time, so they reflect the
                    // repository as it was when the address was picked.
                    this.addressMap.put(address, new AddressEntry(name, this.addressRepository.getAccountNameSetFromEmailAddress(address), this.addressRepository.getGroupIdSetFromEmailAddress(address)));
                    added = true;
                }
            }
        } catch(ActivityException ae) {
        }
        return added;
    }

    /**
     * Returns true whenever the address is non-empty and the map has entries, even if the address
     * was not a key.
     */
    public final boolean removeAddress(String address) {
        boolean removed = false;
        try {
            if(address != null && !address.equals("")) {
                if(this.addressMap.isEmpty() != true) {
                    this.addressMap.remove(address);
                    removed = true;
                }
            }
        } catch(ActivityException ae) {
        }
        return removed;
    }

    /**
     * Returns the map's live values view, so later adds and removes show through it.
     */
    public final Collection<AddressEntry> getAddressEntries() {
        Collection<AddressEntry> entries = null;
        try {
            entries = this.addressMap.values();
        } catch(ActivityException ae) {
        }
        return entries;
    }

    // Drops selected addresses that are found neither in the repository nor in the contact cursor
    public final void pruneMissingAddresses() {
        if(this.isAddressMapEmpty() == false) {
            // Starts with a copy holding every picked address. Addresses confirmed by the
            // repository are removed from the copy, then any found in the contact cursor. What is
            // left is removed from the real map. The copy is shallow, but only its keys are used.
            HashMap missingAddresses = (HashMap)this.addressMap.clone();
            try {
                Set<String> addressKeys = this.addressMap.keySet();
                ArrayList<String> existingAddresses = this.addressRepository.existAddresses(addressKeys.toArray(new String[addressKeys.size()]));
                if(existingAddresses != null) {
                    for(String existingAddress : existingAddresses) {
                        missingAddresses.remove(existingAddress);
                    }
                }
            } catch(Throwable e) {
            }
            // The contact query runs only when some address is still unconfirmed. Each row removes
            // the exact string in its address column.
            if(missingAddresses.size() > 0) {
                Cursor cursor = ContactStore.queryAddresses(this.getApplicationContext());
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        int addressColumn = cursor.getColumnIndex(StringTable.replace(-21, ""));
                        do {
                            missingAddresses.remove(cursor.getString(addressColumn));
                        } while(cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            // Iterates the copy's keys while removing from addressMap. The two maps are distinct,
            // so removal does not disturb this iteration.
            for(Object addressToRemove : missingAddresses.keySet()) {
                this.addressMap.remove(addressToRemove);
            }
        }
    }

    /**
     * Hides the panel at once, without animation, and disables both buttons. Because the panel is
     * now GONE, updateOperationPanel slides it up again if the map has entries. The button
     * listeners are bound afterwards, and the buttons are re-enabled only when that slide-up ends.
     */
    public final void resetOperationPanel(Activity activity) {
        View panel = activity.findViewById(R.id.addressbook_operation_panel);
        if(panel != null) {
            panel.setVisibility(View.GONE);
            this.setOperationButtonsEnabled(activity, false);
            this.updateOperationPanel(activity);
            this.bindOperationButtons(activity);
        }
    }

    private final void bindOperationButtons(Activity activity) {
        Button okButton = (Button)activity.findViewById(R.id.addressbook_op_ok_btn);
        if(okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Intent resultIntent = new Intent();
                    // Both lists come from the same unmodified HashMap, whose key and value views
                    // walk the entries in the same order. So name i in the second list belongs to
                    // address i in the first.
                    resultIntent.putStringArrayListExtra(R.toString("", -52), new ArrayList(AddressBookActivity.getAddressMap(AddressBookActivity.this).keySet()));
                    Collection addressEntries = AddressBookActivity.getAddressMap(AddressBookActivity.this).values();
                    ArrayList<String> nicknames = new ArrayList<>();
                    for(Object entry : addressEntries) {
                        nicknames.add(((AddressEntry)entry).name);
                    }
                    resultIntent.putStringArrayListExtra(StringTable.replace(9, ""), nicknames);
                    AddressBookActivity.this.setResult(Activity.RESULT_OK, resultIntent);
                    AddressBookActivity.this.finish();
                }
            });
        }
        Button cancelButton = (Button)activity.findViewById(R.id.addressbook_op_cancel_btn);
        if(cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    try {
                        AddressBookActivity.this.finish();
                    } catch(ActivityException ae) {
                    }
                }
            });
        }
    }

    /**
     * Enables or disables both buttons together; a button missing from the given activity is
     * skipped.
     */
    public final void setOperationButtonsEnabled(Activity activity, boolean enabled) {
        View okButton = activity.findViewById(R.id.addressbook_op_ok_btn);
        if(okButton != null) {
            okButton.setEnabled(enabled);
        }
        View cancelButton = activity.findViewById(R.id.addressbook_op_cancel_btn);
        if(cancelButton != null) {
            cancelButton.setEnabled(enabled);
        }
    }

    /**
     * Picks the panel state from emptiness alone. Each target method does nothing when the panel
     * is already in that state.
     */
    public final void updateOperationPanel(Activity activity) {
        try {
            if(true == this.isAddressMapEmpty()) {
                this.hideOperationPanel(activity);
            } else {
                this.showOperationPanel(activity);
            }
        } catch(ActivityException ae) {
        }
    }

    public final void showOperationPanel(Activity activity) {
        if(activity != null) {
            View panel = activity.findViewById(R.id.addressbook_operation_panel);
            // Runs only from GONE. The panel stays GONE during the slide-up, and
            // PanelAnimationListener makes it VISIBLE when the animation ends.
            if(panel != null && panel.getVisibility() == View.GONE) {
                Animation slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
                slideUpAnimation.setAnimationListener(new PanelAnimationListener(activity));
                panel.startAnimation(slideUpAnimation);
            }
        }
    }

    public final void hideOperationPanel(Activity activity) {
        if(activity != null) {
            try {
                View panel = activity.findViewById(R.id.addressbook_operation_panel);
                // Runs only from VISIBLE. The buttons are disabled first so they cannot be tapped
                // while the panel leaves; the slide-down is attached and the panel is set GONE
                // straight away.
                if(panel != null && panel.getVisibility() == View.VISIBLE) {
                    this.setOperationButtonsEnabled(activity, false);
                    Animation slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
                    panel.setAnimation(slideDownAnimation);
                    panel.setVisibility(View.GONE);
                }
            } catch(ActivityException ae) {
            }
        }
    }

    /**
     * Value stored per picked address. Of its fields, only name is read in this class, by the OK
     * button.
     */
    class AddressEntry {
        public String name;
        public Set<String> accountNames;
        public Set<String> groupIds;

        public AddressEntry(String name, Set<String> accountNames, Set<String> groupIds) {
            super();
            this.name = name;
            this.accountNames = accountNames;
            this.groupIds = groupIds;
        }
    }

    /**
     * Disables the buttons when the slide-up starts. At the end it enables them, makes the panel
     * VISIBLE and checks the map again. If the map emptied during the slide-up, the earlier
     * hideOperationPanel call found the panel still GONE and did nothing, so the panel is hidden
     * here instead.
     */
    private class PanelAnimationListener implements Animation.AnimationListener {
        private Activity activity = null;
        private View panel = null;

        public PanelAnimationListener(Activity activity) {
            super();
            this.activity = activity;

            // Looked up once, when the listener is built; onAnimationEnd uses it without a null
            // check.
            this.panel = this.activity.findViewById(R.id.addressbook_operation_panel);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            try {
                AddressBookActivity.this.setOperationButtonsEnabled(this.activity, false);
            } catch(ActivityException e) {
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            AddressBookActivity.this.setOperationButtonsEnabled(this.activity, true);
            this.panel.setVisibility(View.VISIBLE);
            if(true == AddressBookActivity.this.isAddressMapEmpty()) {
                AddressBookActivity.this.hideOperationPanel(this.activity);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
