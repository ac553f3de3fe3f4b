package jp.co.ixvano.carriermail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * The address book's view of Android's contacts: the groups of each account, the contacts of an account or a group,
 * and a contact's mail addresses and name. The address tabs read the mail addresses through one cursor
 * ({@link #getCur()}), which the screens close when they stop.
 */
public class ContactGroups {

    /** The groups of one contacts account. */
    public static final class AccountGroups {
        public String accountId;
        public String label;
        public final ArrayList<String> groupNames = new ArrayList<String>();
        public final ArrayList<String> groupIds = new ArrayList<String>();
    }

    private final ContentResolver resolver;
    private Cursor cur;

    public ContactGroups(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** Every mail address of the contacts (contact id, name, address, starred), made on first use. */
    public Cursor getCur() {
        if (cur == null || cur.isClosed()) {
            cur = resolver.query(Email.CONTENT_URI, new String[] {Email.CONTACT_ID, Email.DISPLAY_NAME, Email.ADDRESS,
                    Email.STARRED}, null, null, Email.DISPLAY_NAME);
        }
        return cur;
    }

    /** The cursor of {@link #getCur()} if it has been made, else null. */
    public Cursor getCurWithoutCreate() {
        return cur;
    }

    /** The groups of every contacts account, by account; the account type of the caller's tab selects none. */
    public ArrayList<AccountGroups> getGroupNameList(int accountType) {
        Cursor c = resolver.query(ContactsContract.Groups.CONTENT_URI, new String[] {ContactsContract.Groups._ID,
                ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME,
                ContactsContract.Groups.ACCOUNT_TYPE}, ContactsContract.Groups.DELETED + "=?", new String[] {"0"}, null);
        if (c == null) {
            return null;
        }
        LinkedHashMap<String, AccountGroups> accounts = new LinkedHashMap<String, AccountGroups>();
        try {
            while (c.moveToNext()) {
                AccountGroups groups = accounts.get(c.getString(2));
                if (groups == null) {
                    groups = new AccountGroups();
                    groups.accountId = c.getString(2);
                    groups.label = c.getString(3);
                    accounts.put(groups.accountId, groups);
                }
                groups.groupIds.add(c.getString(0));
                groups.groupNames.add(c.getString(1));
            }
        } finally {
            c.close();
        }
        return new ArrayList<AccountGroups>(accounts.values());
    }

    /** A group's name as the screen shows it (the system groups in the app's words). */
    public String getDisplayName(Context context, String groupTitle) {
        return ContactGroupHelper.localizeGroupName(context, groupTitle);
    }

    /** The ids of the contacts of one account. */
    public ArrayList<String> getAccountContactIDList(String accountName) {
        return queryColumn(resolver, ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.RawContacts.ACCOUNT_NAME + "=?", new String[] {accountName});
    }

    /** The ids of the contacts in one group. */
    public ArrayList<String> getMemberContactIDListFromGroup(String groupId) {
        return queryColumn(resolver, ContactsContract.Data.CONTENT_URI, GroupMembership.CONTACT_ID,
                GroupMembership.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=?",
                new String[] {GroupMembership.CONTENT_ITEM_TYPE, groupId});
    }

    /** The mail addresses of one contact. */
    public ArrayList<String> getIdAddressList(String contactId) {
        return queryColumn(resolver, Email.CONTENT_URI, Email.ADDRESS, Email.CONTACT_ID + "=?", new String[] {contactId});
    }

    public HashSet<String> getIdAddressSet(String contactId) {
        ArrayList<String> addresses = getIdAddressList(contactId);
        return addresses == null ? null : new HashSet<String>(addresses);
    }

    /** The name of one contact, or null. */
    public String getNameFromId(String contactId) {
        ArrayList<String> names = queryColumn(resolver, ContactsContract.Contacts.CONTENT_URI,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID + "=?", new String[] {contactId});
        return names == null || names.isEmpty() ? null : names.get(0);
    }

    /** The distinct values of one column, in the order found; null when the provider answers nothing. */
    static ArrayList<String> queryColumn(ContentResolver resolver, Uri uri, String column, String selection,
            String[] args) {
        Cursor c = resolver.query(uri, new String[] {column}, selection, args, null);
        if (c == null) {
            return null;
        }
        ArrayList<String> values = new ArrayList<String>();
        try {
            while (c.moveToNext()) {
                String value = c.getString(0);
                if (value != null && !values.contains(value)) {
                    values.add(value);
                }
            }
        } finally {
            c.close();
        }
        return values;
    }
}
