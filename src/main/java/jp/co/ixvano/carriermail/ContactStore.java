package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;

/** Android's contacts as the address book reads them whole. */
public final class ContactStore {

    private ContactStore() {
    }

    /** Every mail address row of the contacts (the caller closes it), or null. */
    public static Cursor queryAddresses(Context context) {
        return context.getContentResolver().query(Email.CONTENT_URI, null, null, null, null);
    }
}
