package jp.co.ixvano.carriermail;

import android.content.ContentResolver;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * What the address book knows of a mail address: the contacts accounts and the groups it stands in, and which of a
 * list of addresses are still in the contacts. One is shared; the application may hold its own.
 */
public class AddressRepository {

    private static final AddressRepository shared = new AddressRepository();

    private ContentResolver cr;

    public static AddressRepository getInstance() {
        return shared;
    }

    public void setCr(ContentResolver cr) {
        this.cr = cr;
    }

    /** The names of the accounts whose contacts hold the address. */
    public Set<String> getAccountNameSetFromEmailAddress(String address) {
        Set<String> names = new HashSet<String>();
        for (String rawContactId : rawContactIds(address)) {
            addAll(names, ContactGroups.queryColumn(cr, ContactsContract.RawContacts.CONTENT_URI,
                    ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts._ID + "=?",
                    new String[] {rawContactId}));
        }
        return names;
    }

    /** The ids of the groups whose contacts hold the address. */
    public Set<String> getGroupIdSetFromEmailAddress(String address) {
        Set<String> ids = new HashSet<String>();
        for (String rawContactId : rawContactIds(address)) {
            addAll(ids, ContactGroups.queryColumn(cr, ContactsContract.Data.CONTENT_URI, GroupMembership.GROUP_ROW_ID,
                    GroupMembership.MIMETYPE + "=? AND " + GroupMembership.RAW_CONTACT_ID + "=?",
                    new String[] {GroupMembership.CONTENT_ITEM_TYPE, rawContactId}));
        }
        return ids;
    }

    /** Those of the addresses that some contact holds. */
    public ArrayList<String> existAddresses(String[] addresses) {
        if (addresses.length == 0) {
            return new ArrayList<String>();
        }
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < addresses.length; i++) {
            marks.append(",?");
        }
        return ContactGroups.queryColumn(cr, Email.CONTENT_URI, Email.ADDRESS, Email.ADDRESS + " IN (" + marks + ")",
                addresses);
    }

    private ArrayList<String> rawContactIds(String address) {
        ArrayList<String> ids = ContactGroups.queryColumn(cr, Email.CONTENT_URI, Email.RAW_CONTACT_ID,
                Email.ADDRESS + "=?", new String[] {address});
        return ids == null ? new ArrayList<String>() : ids;
    }

    private static void addAll(Set<String> into, ArrayList<String> values) {
        if (values != null) {
            into.addAll(values);
        }
    }
}
