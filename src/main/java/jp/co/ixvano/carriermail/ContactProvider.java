/*
 * Answers lookups by querying the Android contacts Data table through the ContentResolver and
 * turning the matched rows into id strings, entry arrays, flat string lists, grouped maps or
 * counts. Each query method builds a projection and a selection from resolved string fragments
 * joined with MailNames helpers. It then builds an argument array whose shape depends on
 * MailNames.isDefaultPair or ContactSettings.isSimpleQuery, walks the cursor, and drops repeated
 * keys while keeping first-seen order. The methods share no mutable state beyond a logger set once
 * in the constructor, so they can be called in any order. Failures are printed, and the method
 * returns its partial or default result instead of throwing.
 */
package jp.co.ixvano.carriermail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements MailStore6 over ContactsContract.Data.CONTENT_URI. Each query opens its own cursor
 * and closes it before returning, so one instance can serve repeated calls from any caller that
 * passes a Context.
 */
public class ContactProvider implements MailStore6 {

    /**
     * Assigned once in each constructor and afterwards only read, by the debug lines in
     * listContactRows and countMatching.
     */
    private Logger logger;
    /**
     * These three constants replace null cells in the flat lists built by listContactTriples and
     * listContactRows, and emptyTextA also fills the default array of findContactNameParts. The
     * three are separate names, so each slot's replacement can be changed on its own.
     */
    private static final String emptyTextA = "";
    private static final String emptyTextB = "";
    private static final String emptyTextC = "";
    /**
     * Private, so only code inside this class can create an instance this way; it only sets up the
     * logger.
     */
    private ContactProvider() {
        logger = LogFactory.getLogger(StringResolver.valueOf("", 2115));
    }
    
    /**
     * Only sets up the logger; the context argument is not kept, because every query method
     * receives its own Context.
     */
    public ContactProvider( Context context) {
        logger = LogFactory.getLogger(StringDecoder.lastIndexOf(767, ""));
        
        HashMap<String, String> serviceMappings = new HashMap<>();
    }
    
    /**
     * Returns distinct values of one projected column for rows matching the address and recipient
     * pair, in the provider's default order, because the sort order is null. LinkedList.contains
     * makes each duplicate check a linear scan, so n rows cost up to n squared comparisons; rows
     * A, B, A yield [A, B]. A null cell is kept once as well, since contains handles null. An
     * empty array comes back when the cursor is null or empty or the query throws.
     */
    @Override
    public String[] queryIds(Context context, String addressHeader, String recipientHeader) {
        Cursor cursor = null;
        LinkedList<String> results = new LinkedList<String>();
        
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] { StringDecoder.lastIndexOf(9, "") };
        // MailNames.normalize and normalizeKey fold the two headers into the selection text
        // itself, so the WHERE clause can differ from one pair to the next, while the values to
        // compare travel separately in selectionArgs.
        String selection = MailNames.withExtension(StringDecoder.lastIndexOf(127, "")) + StringResolver.valueOf("", 325)
                + MailNames.withSuffix(StringResolver.valueOf("", 495)) + StringResolver.valueOf("", -33)
                + MailNames.normalize(addressHeader) + StringResolver.valueOf("", 17) + MailNames.normalizeKey(recipientHeader);
        String[] selectionArgs;
        // The argument array must match the ? placeholders in the assembled selection in number
        // and order. The default pair binds one fixed value, and any other pair binds that fixed
        // value followed by addressHeader and recipientHeader.
        if (MailNames.isDefaultPair(addressHeader, recipientHeader)) {
            selectionArgs = new String[] { StringResolver.valueOf("", 9) };
        } else {
            selectionArgs = new String[] {
                StringDecoder.lastIndexOf(72, ""),
                addressHeader, recipientHeader
            };
        }
        
        try {
             ContentResolver contentResoler = context.getContentResolver();
             // A null sort order leaves row order to the provider, so which duplicate counts as
             // first is not controlled here.
             cursor = contentResoler.query(uri, projection, selection, selectionArgs, null);
             
             // ContentResolver.query can return null, for example when no provider answers the
             // URI; that case simply yields an empty result.
             if ( cursor != null) {
                 // If the resolved column name is absent from the cursor, getColumnIndex returns
                 // -1 and the first getString throws. The catch below then returns whatever has
                 // been collected, which here is nothing.
                 int contactIdKey = cursor.getColumnIndex(StringResolver.valueOf("", 3));
                 
                 while ( cursor.moveToNext()) {
                     String value = cursor.getString(contactIdKey);
                     
                     if ( false == results.contains(value)) {
                         results.add(value);
                     }
                 }
                 
                 // Closing here and clearing the reference keeps the finally block from closing
                 // the same cursor a second time. The finally branch does the closing only when an
                 // exception left the loop early.
                 cursor.close();
                 cursor = null;
             }
        } catch ( Exception exception) {
            // Errors are printed, not rethrown, so a caller cannot tell a failed query from one
            // with no matches.
            exception.printStackTrace();
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }

        return results.toArray(new String[0]);
    }

    /**
     * Builds one entry per distinct non-empty token, using the token as both the builder key and
     * its address. The LinkedHashMap keeps the first occurrence of each token in the order set by
     * the fixed sort order, so tokens x, empty, x, y produce entries for x then y.
     */
    @Override
    public ContactEntry[] queryThreads(Context context, String threadHeader, String addressHeader, String recipientHeader) {
        Cursor cursor = null;
        LinkedHashMap<String, ContactEntry> threadMappings = new LinkedHashMap<String, ContactEntry>();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] { StringResolver.valueOf("", 6) };
        String selection = MailNames.withSuffix(StringDecoder.lastIndexOf(-9, "")) + StringResolver.valueOf("", 697)
                + MailNames.withSuffix(StringDecoder.lastIndexOf(5, "")) + StringDecoder.lastIndexOf(4, "") + MailNames.normalize(threadHeader)
                + StringResolver.valueOf("", 13) + MailNames.normalizeKey(addressHeader);
        String[] selectionArgs;
        // With the default pair two values are bound, the fixed value and recipientHeader.
        // Otherwise four are bound, with threadHeader and addressHeader after those two, and they
        // must line up with the placeholders the selection contains.
        if (MailNames.isDefaultPair(threadHeader, addressHeader)) {
            selectionArgs = new String[] { StringResolver.valueOf("", 68), recipientHeader };
        } else {
            selectionArgs = new String[] {
                StringResolver.valueOf("", 1947),
                recipientHeader, threadHeader, addressHeader
            };
        }
        // The ordering here is a fixed resolved value, not the one ContactSettings supplies to the
        // list methods below.
        String sortOrder = StringDecoder.lastIndexOf(2583, "");
        
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            
            if ( cursor != null) {
                int columnIndex = cursor.getColumnIndex(StringResolver.valueOf("", 6));
                
                while ( cursor.moveToNext()) {
                    String token = cursor.getString(columnIndex);
                    
                    // Null or empty tokens are dropped before the map is touched, so no entry is
                    // ever built for an empty key.
                    if (token != null && token.length() != 0) {
                        if ( false == threadMappings.containsKey(token)) {
                            ContactEntry contactEntry = new ContactEntry.ContactEntryBuilder(token)
                                    .withAddress(token)
                                    .build();
                            threadMappings.put(token, contactEntry);
                        }
                    }
                }
                
                cursor.close();
                cursor = null;
            }
       } catch ( Exception exception) {
           exception.printStackTrace();
       } finally {
           if ( cursor != null) {
               cursor.close();
           }
       }

       // values() iterates in insertion order, so the array follows the order in which each token
       // first appeared in the cursor.
       return threadMappings.values().toArray(new ContactEntry[0]);
    }

    /**
     * Returns the number of rows the provider matched, counting duplicates, unlike the
     * distinct-value methods. The selection is built the same way as in queryThreads, binding two
     * or four values. The result is 0 when the cursor is null or empty or the query fails.
     */
    @Override
    public int countMessages(Context context, String threadHeader, String addressHeader, String recipientHeader) {
        Cursor cursor = null;
        int limit = 0;
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] { StringDecoder.lastIndexOf(24, "") };
        String selection = MailNames.withSuffix(StringDecoder.lastIndexOf(5, "")) + StringResolver.valueOf("", 5)
                + MailNames.withSuffix(StringDecoder.lastIndexOf(30, "")) + StringResolver.valueOf("", 4) + MailNames.normalize(threadHeader)
                + StringDecoder.lastIndexOf(-33, "") + MailNames.normalizeKey(addressHeader);
        String[] selectionArgs;
        if (MailNames.isDefaultPair(threadHeader, addressHeader)) {
            selectionArgs = new String[] { StringResolver.valueOf("", 6), recipientHeader };
        } else {
            selectionArgs = new String[] {
                StringResolver.valueOf("", 228),
                recipientHeader,
                threadHeader, addressHeader
            };
        }
                
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // getCount is read only after moveToFirst succeeds, so an empty cursor leaves limit at
            // its initial 0 instead of reading a count.
            if (cursor != null  && cursor.moveToFirst()) {
                limit = cursor.getCount();
            }
        } catch ( Exception exception) {
            exception.printStackTrace();
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }
        
        return limit;
    }

    /**
     * Nothing is cached between calls, so there is nothing to reset.
     */
    @Override
    public void clear() {
    }
    
    /**
     * No resource outlives a single call, because every cursor is closed in the finally block of
     * the method that opened it.
     */
    @Override
    public void release() {
    }

    /**
     * Looks up rows whose key equals text and turns only the first one into a MailMessage3. text
     * serves as both subject and uuid, the text field gets the first non-empty of three columns,
     * and null recipient or sender cells fall back to DefaultValues. It returns null when nothing
     * matches, when the cursor is null, or when a query or read fails.
     */
    @Override
    public MailMessage3 findMessage(Context context, String text) {
        MailMessage3 mailMessage = null;
        Cursor cursor = null;
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] {
            StringResolver.valueOf("", 84),
            StringResolver.valueOf("", 6),
            StringResolver.valueOf("", 15),
            StringDecoder.lastIndexOf(-67, ""),
            StringDecoder.lastIndexOf(1829, "")};
        String selection = MailNames.withSuffix(StringResolver.valueOf("", 1271)) + StringResolver.valueOf("", 67)
                + MailNames.withSuffix(StringResolver.valueOf("", 75));
        // Here text is bound first and the fixed value second, the reverse of the order the list
        // methods use, so the two placeholders in this selection must appear in that order.
        String[] selectionArgs = new String[] { text, StringResolver.valueOf("", 3)};
        
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            
            if ( cursor != null) {
                int columnIndex1 = cursor.getColumnIndex(StringDecoder.lastIndexOf(8, ""));
                int columnIndex2 = cursor.getColumnIndex(StringDecoder.lastIndexOf(12, ""));
                int columnIndex3 = cursor.getColumnIndex(StringResolver.valueOf("", 3));
                int columnIndex4 = cursor.getColumnIndex(StringResolver.valueOf("", 46));
                int columnIndex5 = cursor.getColumnIndex(StringDecoder.lastIndexOf(164, ""));
                
                // Only the first matching row is read; any further rows are ignored.
                if ( cursor.moveToFirst()) {
                    String rawContactId = cursor.getString(columnIndex1);
                    String data = cursor.getString(columnIndex2);
                    String lookupKey = cursor.getString(columnIndex3);
                    String recipient = cursor.getString(columnIndex4);
                    String sender = cursor.getString(columnIndex5);
                    
                    String thread;

                    // Falls back to the next non-empty column
                    if (rawContactId == null || rawContactId.length() == 0) {
                        if (data != null && data.length() != 0) {
                            thread = data;
                        } else {
                            if (lookupKey != null && lookupKey.length() != 0) {
                                thread = lookupKey;
                            } else {
                                thread = StringResolver.valueOf("", 3);
                            }
                        }
                    } else {
                        thread = rawContactId;
                    }
                    
                    MailMessage3.Builder messageBuilder = new MailMessage3.Builder();
                    mailMessage = messageBuilder.withSubject(text)
                                               .withUuid(text)
                                               .withText(thread)
                                               .withRecipient(recipient != null ? recipient : DefaultValues.DEFAULT_RECIPIENT)
                                               .withSender( sender != null ? sender : DefaultValues.DEFAULT_SENDER)
                                               .build();
                }
            }
        } catch ( Exception exception) {
            exception.printStackTrace();
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }
        
        return mailMessage;
    }

    /**
     * Has the same shape as queryIds but orders rows by the sort order from ContactSettings, so
     * which duplicate is kept first depends on that setting. It returns distinct values, possibly
     * including one null. It returns an empty array when the cursor is null or empty or the query
     * fails.
     */
    @Override
    public String[] queryAddresses(Context context, String addressHeader, String recipientHeader) {
        Cursor cursor = null;
        LinkedList<String> results = new LinkedList<String>();

        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] {
            StringResolver.valueOf("", 101) };
        String selection = MailNames.withSuffix(StringDecoder.lastIndexOf(5, "")) + StringDecoder.lastIndexOf(-20, "")
                 + MailNames.normalize(addressHeader) + StringResolver.valueOf("", -41) + MailNames.normalizeKey(recipientHeader);
        String[] selectionArgs;
        if (MailNames.isDefaultPair(addressHeader, recipientHeader)) {
            selectionArgs = new String[] { StringDecoder.lastIndexOf(5, "")};
        } else {
            selectionArgs = new String[] {
                StringResolver.valueOf("", 4),
                addressHeader,
                recipientHeader
            };
        }
        // The sort order is read on every call, so a changed setting takes effect on the next
        // query without creating a new provider.
        String sortOrder = ContactSettings.getInstance().getSortOrder();

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            if ( cursor != null) {
                int columnIndex = cursor.getColumnIndex(StringDecoder.lastIndexOf(899, ""));
                while ( cursor.moveToNext()) {
                    String token = cursor.getString(columnIndex);

                    if ( false == results.contains(token)) {
                        results.add(token);
                    }
                }
                
                cursor.close();
                cursor = null;
            }
        } catch ( Exception exception) {
            exception.printStackTrace();
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }

        return results.toArray(new String[0]);
    }

    /**
     * Returns a flat list in which each accepted row contributes three consecutive strings, from
     * the first, second and third read columns, so callers must read it in strides of three. Two
     * accepted rows give a list of size 6. Null second or third cells become the placeholder
     * constants, while a null first cell is stored as it is.
     */
    public List<String> listContactTriples(Context context, String addressHeader, String recipientHeader) {
        Cursor cursor = null;
        LinkedList<String> results = new LinkedList<String>();

        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] { 
            StringDecoder.lastIndexOf(3087, ""),
            StringDecoder.lastIndexOf(6, ""),
            StringResolver.valueOf("", 116) };
        String selection = MailNames.withSuffix(StringDecoder.lastIndexOf(611, ""))  + StringDecoder.lastIndexOf(2079, "") + MailNames.normalize(addressHeader) + StringDecoder.lastIndexOf(-23, "") + MailNames.normalizeKey(recipientHeader);
        String[] selectionArgs;
        if (MailNames.isDefaultPair(addressHeader, recipientHeader)) {
            selectionArgs = new String[] {
                    StringDecoder.lastIndexOf(81, "") };
        } else {
            selectionArgs = new String[] {
                 StringDecoder.lastIndexOf(1, ""),
                 addressHeader, recipientHeader
        };
        }
        String sortOrder = ContactSettings.getInstance().getSortOrder();

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            
            if ( cursor != null) {
                int columnIndex1 = cursor.getColumnIndex(StringResolver.valueOf("", 4));
                int columnIndex2 = cursor.getColumnIndex(StringResolver.valueOf("", 1617));
                int columnIndex3 = cursor.getColumnIndex(StringResolver.valueOf("", 65));
                while ( cursor.moveToNext()) {
                    String data = cursor.getString(columnIndex1);
                    String displayName = cursor.getString(columnIndex2);
                    String familyName = cursor.getString(columnIndex3);

                    // contains scans every element of the flat list, second and third slots
                    // included. A first-column value equal to any earlier string, not only to an
                    // earlier first-column value, therefore causes its row to be skipped.
                    if ( false == results.contains(data)) {
                        results.add(data);
                        results.add(displayName != null ? displayName : emptyTextA);
                        results.add(familyName != null ? familyName : emptyTextB);
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch ( Exception exception) {
            exception.printStackTrace();
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }

        return results;
    }
    
    /**
     * Returns distinct values of one column for the address and recipient pair, ordered by the
     * ContactSettings sort order. The argument array holds one or three values, as in
     * queryAddresses. An empty array comes back when the cursor is null or empty or the query
     * fails.
     */
    @Override
    public String[] queryKeys(Context context, String addressHeader, String recipientHeader) {
        Cursor cursor = null;
        LinkedList<String> results = new LinkedList<String>();

        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] {
              StringResolver.valueOf("", 6) };
        String selection = MailNames.withSuffix(StringResolver.valueOf("", 2115))
               + StringDecoder.lastIndexOf(11, "") + MailNames.normalize(addressHeader)
               + StringDecoder.lastIndexOf(1325, "") + MailNames.normalizeKey(recipientHeader);
        String[] selectionArgs;
        if (MailNames.isDefaultPair(addressHeader, recipientHeader)) {
            selectionArgs = new String[] {
                    StringDecoder.lastIndexOf(26, "") };
        } else {
            selectionArgs = new String[] {
                StringResolver.valueOf("", 2013),
                addressHeader, recipientHeader
            };
        }
        String sortOrder = ContactSettings.getInstance().getSortOrder();

        try {
             ContentResolver contentResoler = context.getContentResolver();
             cursor = contentResoler.query(uri, projection, selection, selectionArgs, sortOrder);

             if ( cursor != null) {
                 // A missing column makes getColumnIndex return -1; the read then throws inside
                 // the try, and the method returns the values gathered up to that point.
                 int columnIndex = cursor.getColumnIndex(StringDecoder.lastIndexOf(5, ""));

                 while ( cursor.moveToNext()) {
                     String token = cursor.getString(columnIndex);

                     if ( false == results.contains(token)) {
                         results.add(token);
                     }
                 }
                 cursor.close();
                 cursor = null;
             }
        } catch ( Exception exception) {
            exception.printStackTrace();
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }

        return results.toArray(new String[0]);
    }
    
    /**
     * Like listContactTriples, returns three consecutive strings per distinct first-column value.
     * Here a null second cell takes emptyTextB and a null third cell takes emptyTextC. The list
     * size is logged after each accepted row, so three accepted rows log 3, 6 and 9.
     */
    public List<String> listContactRows(Context context, String addressHeader, String recipientHeader) {
        Cursor cursor = null;
        LinkedList<String> results = new LinkedList<String>();

        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] {
                StringDecoder.lastIndexOf(99, ""),
                StringResolver.valueOf("", 7),
                StringDecoder.lastIndexOf(-98, "") };
        String selection = MailNames.withSuffix(StringDecoder.lastIndexOf(63, "")) + StringResolver.valueOf("", 6)
                + MailNames.normalize(addressHeader) + StringDecoder.lastIndexOf(121, "")
                + MailNames.normalizeKey(recipientHeader);
        String[] selectionArgs;
        if (MailNames.isDefaultPair(addressHeader, recipientHeader)) {
            selectionArgs = new String[] {
                    StringResolver.valueOf("", 4) };
        } else {
            selectionArgs = new String[] {
                StringResolver.valueOf("", -28),
                addressHeader, recipientHeader
            };
        }
        String sortOrder = ContactSettings.getInstance().getSortOrder();

        try {
             ContentResolver contentResoler = context.getContentResolver();
             cursor = contentResoler.query(uri, projection, selection, selectionArgs, sortOrder);

             if ( cursor != null) {
                 int columnIndex1 = cursor.getColumnIndex(StringDecoder.lastIndexOf(1995, ""));
                 int columnIndex2 = cursor.getColumnIndex(StringResolver.valueOf("", 495));
                 int columnIndex3 = cursor.getColumnIndex(StringDecoder.lastIndexOf(59, ""));
                 while ( cursor.moveToNext()) {
                     String displayName = cursor.getString(columnIndex1);
                     String meilText = cursor.getString(columnIndex2);
                     String toNumber = cursor.getString(columnIndex3);

                     // Uses the same whole-list membership test as listContactTriples, so a match
                     // against any earlier slot skips the row.
                     if ( false == results.contains(displayName)) {
                         results.add(displayName);
                         results.add(meilText != null ? meilText : emptyTextB);
                         results.add(toNumber != null ? toNumber : emptyTextC);
                         
                         logger.debug(StringResolver.valueOf("", -104) + results.size());
                     }
                 }
                 cursor.close();
                 cursor = null;
             }
        } catch ( Exception exception) {
            exception.printStackTrace();
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }

        return results;
     }

    /**
     * Matches rows against threadHeader and builds one MailMessage3 per distinct non-null value of
     * the first read column. addressHeader is carried unchanged as the sender and recipientHeader
     * as the recipient. The second column becomes the text, with a fixed value when it is null or
     * empty. The LinkedHashMap keeps first appearances in the ContactSettings sort order.
     */
    public MailMessage3[] findContactsByNumber(Context context, String addressHeader, String recipientHeader, String threadHeader) {
        Cursor cursor = null;
        LinkedHashMap<String, MailMessage3> mailMessages = new LinkedHashMap<String, MailMessage3>();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] {
                 StringResolver.valueOf("", 132),
                 StringResolver.valueOf("", 3) };
        String selection;
        String[] selectionArgs;
        // When AddressNormalizer.isEmail accepts the header, the bound value is upper-cased. The
        // email branches then wrap the compared column with MailNames.wrapPrimary or wrapSecondary
        // instead of a plain withSuffix fragment. toUpperCase without a Locale follows the device
        // default locale.
        boolean hasText = AddressNormalizer.isEmail(threadHeader);
        
        if (hasText) {
            threadHeader = threadHeader.toUpperCase();
        }
        
        // Simple mode joins two fragments and binds two values. The full mode adds a third
        // fragment and binds threadHeader twice, three values in all, and that count must match
        // the placeholders in either selection form.
        if (ContactSettings.getInstance().isSimpleQuery()) {
            if (hasText) {
                selection = MailNames.withSuffix(StringDecoder.lastIndexOf(741, ""))
                        + StringDecoder.lastIndexOf(4, "")
                        + MailNames.wrapPrimary(StringDecoder.lastIndexOf(39, ""));
            } else {
                selection = MailNames.withSuffix(StringDecoder.lastIndexOf(-2, ""))
                        + StringDecoder.lastIndexOf(3, "")
                        + MailNames.withSuffix(StringDecoder.lastIndexOf(6, ""));
            }
            selectionArgs = new String[] { StringResolver.valueOf("", 2835), threadHeader };
        } else {
            if (hasText) {
                selection = MailNames.withSuffix(StringDecoder.lastIndexOf(5, ""))
                        + StringResolver.valueOf("", 3)
                        + MailNames.wrapPrimary(StringDecoder.lastIndexOf(6, ""))
                        + StringDecoder.lastIndexOf(275, "")
                        + MailNames.wrapSecondary(StringDecoder.lastIndexOf(4, ""));
            } else {
                selection = MailNames.withSuffix(StringResolver.valueOf("", 89))
                        + StringDecoder.lastIndexOf(6, "")
                        + MailNames.withSuffix(StringDecoder.lastIndexOf(40, ""))
                        + StringDecoder.lastIndexOf(961, "")
                        + MailNames.withTrailer(StringResolver.valueOf("", 51));
            }
            selectionArgs = new String[] { StringResolver.valueOf("", 89), threadHeader, threadHeader };
        }
        String sortOrder = ContactSettings.getInstance().getSortOrder();

        try {
             cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

             if ( cursor != null) {
                 int columnIndex1 = cursor.getColumnIndex(StringResolver.valueOf("", 59));
                 int columnIndex2 = cursor.getColumnIndex(StringResolver.valueOf("", 110));
                 // Rewinds to before the first row so the moveToNext loop starts at row 0. A
                 // freshly returned cursor already sits at -1, so this only matters if the cursor
                 // was moved earlier.
                 cursor.moveToPosition(-1);
                 while ( cursor.moveToNext()) {
                     String displayName = cursor.getString(columnIndex1);
                     // containsKey is checked before the number is read, so a repeated name costs
                     // one column read. A null key never matches, because the put below runs only
                     // for non-null names.
                     if ( false == mailMessages.containsKey(displayName)) {
                         String number = cursor.getString(columnIndex2);
                         if (number == null || number.length() == 0) { 
                              number = StringResolver.valueOf("", 17);
                         }
                         
                         if (displayName != null) {
                             MailMessage3.Builder messageBuilder = new MailMessage3.Builder();
                             MailMessage3 mailMessage = messageBuilder.withText(number)
                                                                      .withSubject(displayName)
                                                                      .withUuid(displayName)
                                                                      .withSender(addressHeader)
                                                                      .withRecipient(recipientHeader)
                                                                      .build();
                              
                             if (mailMessage != null) {
                                 mailMessages.put(displayName, mailMessage);
                             }
                         }
                    }
                 }
                 cursor.close();
                 cursor = null;
             }
        } catch ( Exception exception) {
             exception.printStackTrace();
        } finally {
             if ( cursor != null) {
                 cursor.close();
             }
        }

        return mailMessages.values().toArray(new MailMessage3[0]);
    }
    
    /**
     * Builds one MailMessage3 per distinct non-null value of the first read column, using that
     * value as subject and uuid. The text is the second column, or a fixed fallback when it is
     * null or empty. The third and fourth columns give recipient and sender, each replaced by
     * DefaultValues when null. The result follows first appearance in the ContactSettings sort
     * order.
     */
    @Override
    public MailMessage3[] findMessages(Context context, String text) {
        Cursor cursor = null;
        LinkedHashMap<String, MailMessage3> mailMessages = new LinkedHashMap<String, MailMessage3>();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] {
              StringResolver.valueOf("", 153),
              StringResolver.valueOf("", -9),
              StringResolver.valueOf("", -24),
              StringResolver.valueOf("", 6)};

        boolean hasText = AddressNormalizer.isEmail(text);
        if (hasText) {
            text = text.toUpperCase();
        }
        
        String selection;
        String[] selectionArgs;
        // Simple mode uses the same selection whether or not text looks like an email, although an
        // email text has still been upper-cased above. The full mode switches fragments on hasText
        // and binds text twice.
        if (ContactSettings.getInstance().isSimpleQuery()) {
            selection = MailNames.withSuffix(StringResolver.valueOf("", 215))
                    + StringResolver.valueOf("", 3)
                    + MailNames.withSuffix(StringDecoder.lastIndexOf(85, ""));
            selectionArgs = new String[] { StringDecoder.lastIndexOf(49, ""), text };
        } else {
            if (hasText) {
                selection = MailNames.withSuffix(StringResolver.valueOf("", 49))
                        + StringResolver.valueOf("", 91)
                        + MailNames.wrapPrimary(StringDecoder.lastIndexOf(495, ""))
                        + StringResolver.valueOf("", 4)
                        + MailNames.wrapSecondary(StringResolver.valueOf("", -48));
            } else {
                selection = MailNames.withSuffix(StringDecoder.lastIndexOf(5, ""))
                        + StringResolver.valueOf("", -3)
                        + MailNames.withSuffix(StringResolver.valueOf("", 29))
                        + StringResolver.valueOf("", 39)
                        + MailNames.withTrailer(StringResolver.valueOf("", 48));
            }
            selectionArgs = new String[] { StringDecoder.lastIndexOf(125, ""), text, text };
        }
        String sortOrder = ContactSettings.getInstance().getSortOrder();

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

            if ( cursor != null) {
                int columnIndex1 = cursor.getColumnIndex(StringDecoder.lastIndexOf(27, ""));
                int columnIndex2 = cursor.getColumnIndex(StringResolver.valueOf("", 99));
                int columnIndex3 = cursor.getColumnIndex(StringResolver.valueOf("", 89));
                int columnIndex4 = cursor.getColumnIndex(StringDecoder.lastIndexOf(1311, ""));

                while ( cursor.moveToNext()) {
                    String lookupKey = cursor.getString(columnIndex1);
                    MailMessage3 mailMessage;

                    // The key is checked before the other columns are read, so rows that repeat a
                    // key cost one read, and a null key falls through to the check below without
                    // being stored.
                    if ( false == mailMessages.containsKey(lookupKey)) {
                        String displayName = cursor.getString(columnIndex2);
                        String familyName;
                        // An empty second column is treated like a null one; both take the fixed
                        // fallback.
                        displayName = displayName != null && displayName.length() != 0 ? displayName : StringResolver.valueOf("", 423);
                        
                        if (lookupKey != null) {
                            familyName = cursor.getString(columnIndex3);
                            String emailAddress = cursor.getString(columnIndex4);
                            MailMessage3.Builder messageBuilder3 = new MailMessage3.Builder();
                            mailMessage = messageBuilder3.withText(displayName)
                                                         .withSubject(lookupKey)
                                                         .withUuid(lookupKey)
                                                         .withRecipient(familyName != null ? familyName : DefaultValues.DEFAULT_RECIPIENT)
                                                         .withSender(emailAddress != null ? emailAddress : DefaultValues.DEFAULT_SENDER) 
                                                         .build();
                            if (mailMessage != null) {
                                mailMessages.put(lookupKey, mailMessage);
                            }
                        }
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch ( Exception exception) {
            exception.printStackTrace();
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }

        // The array is empty when nothing matched, the cursor was null, or the query failed.
        return (MailMessage3[]) mailMessages.values().toArray(new MailMessage3[0]);
    }
    
    /**
     * Runs one query covering all masks and groups the matched rows into lists keyed by the third
     * read column, so one key can map to several messages. Rows whose key is null or empty are
     * left out. The HashMap gives no order among keys, while each list keeps the ContactSettings
     * sort order of its rows.
     */
    public HashMap<String, ArrayList<MailMessage3>> groupContactsByKey(Context context, ArrayList<String> masks, String[] basicInfo) {

        Cursor cursor = null;
        HashMap<String, ArrayList<MailMessage3>> results = new HashMap<String, ArrayList<MailMessage3>>();
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] {
               StringResolver.valueOf("", 231),
               StringDecoder.lastIndexOf(-23, ""),
               StringResolver.valueOf("", 4),
               StringResolver.valueOf("", -112),
               StringDecoder.lastIndexOf(-11, ""),
               StringDecoder.lastIndexOf(-7, "")};

        ArrayList<String> sortValues = new ArrayList<String>();
        // sortString holds the selection passed to query despite its name, and sortValues holds
        // the arguments in placeholder order. The first fixed argument pairs with the leading
        // condition, and each term then adds one fragment and one argument.
        StringBuilder sortString = new StringBuilder(MailNames.withSuffix(StringResolver.valueOf("", 6)));
        sortValues.add(StringDecoder.lastIndexOf(777, ""));
        sortString.append(StringDecoder.lastIndexOf(189, ""));
        int textCount = 0;
        // One condition and one argument per search term
        for (String queryTerm : masks) {
            boolean hasText = AddressNormalizer.isEmail(queryTerm);

            if (hasText) {
                queryTerm = queryTerm.toUpperCase();
            }

            if (hasText) {
                sortString.append(MailNames.wrapPrimary(StringDecoder.lastIndexOf(735, "")));
            } else {
                sortString.append(MailNames.withSuffix(StringResolver.valueOf("", 703)));
            }
            sortValues.add(queryTerm);
            // A separator goes only between terms. For masks x and y, the counter reaches 1 after
            // x and 1 < 2 appends a separator; after y it reaches 2 and 2 < 2 stops. With no masks
            // the loop adds nothing, and only the fixed argument is bound.
            if (++textCount < masks.size()) {
                sortString.append(StringResolver.valueOf("", -65));
            }
        }

        sortString.append(')');
        String[] selectionArgs = sortValues.toArray(new String[0]);
        String sortOrder = ContactSettings.getInstance().getSortOrder();

        try {
            cursor = context.getContentResolver().query(uri, projection, sortString.toString(), selectionArgs, sortOrder);

            if ( cursor != null) {
                int columnIndex1 = cursor.getColumnIndex(StringResolver.valueOf("", 1715));
                int columnIndex2 = cursor.getColumnIndex(StringResolver.valueOf("", 2457));
                int columnIndex3 = cursor.getColumnIndex(StringDecoder.lastIndexOf(2145, ""));
                int columnIndex4 = cursor.getColumnIndex(StringResolver.valueOf("", 159));
                int columnIndex5 = cursor.getColumnIndex(StringDecoder.lastIndexOf(945, ""));

                while ( cursor.moveToNext()) {
                    String displayName = cursor.getString(columnIndex1);
                    String miailText = cursor.getString(columnIndex2);
                    String toNumber = cursor.getString(columnIndex3);
                    String fromEmail = cursor.getString(columnIndex4);
                    String itemType = cursor.getString(columnIndex5);

                    // The first row for a key creates its list; later rows with the same key
                    // append to it in cursor order.
                    if (toNumber != null && toNumber.length() > 0) {
                        ArrayList<MailMessage3> entries = results.get(toNumber);
                        if (entries == null) {
                            entries = new ArrayList<MailMessage3>();
                            results.put(toNumber, entries);
                        }
                        
                        // A null or empty text cell takes a fixed value. Subject and uuid both
                        // come from the first column, and sender and recipient come from the
                        // fourth and fifth columns without replacement, even when null.
                        final MailMessage3 mailMessage = new MailMessage3.Builder().withText(
                                 miailText != null && miailText.length() != 0 ? miailText : StringResolver.valueOf("", -17))
                                                                                        .withSubject(displayName)
                                                                                        .withUuid(displayName)
                                                                                        .withSender(fromEmail)
                                                                                        .withRecipient(itemType).build();
                        
                        if (mailMessage != null) {
                            entries.add(mailMessage);
                        }
                    }
                }
                cursor.close();
                cursor = null;
            }
        } catch ( Exception exception) {
            exception.printStackTrace();
        } finally {
            if ( cursor != null) {
                cursor.close();
            }
        }

        return results;
     }
     
     /**
      * Returns a three-element array for the first row matching text. When no row matches, the
      * cursor is null, or a read fails, the default array of emptyTextA values is returned.
      * AppContextHelper.isSupported picks between two projections and selections. The supported
      * form reads three columns, and the other reads one column into the first two slots plus a
      * second column into the third. Values read from the cursor may be null.
      */
     public String[] findContactNameParts(Context context, String text) {
          Cursor cursor = null;
          String[] list = {emptyTextA, emptyTextA, emptyTextA};
           
          Uri uri = ContactsContract.Data.CONTENT_URI;
          // isSupported is evaluated separately for the projection, the selection and the reading
          // branch, so all three must give the same answer for the reads to find their columns.
          String[] projection = AppContextHelper.isSupported() ?
              new String[] { StringResolver.valueOf("", 40), StringDecoder.lastIndexOf(66, ""), StringResolver.valueOf("", 6)}
              : new String[] { StringDecoder.lastIndexOf(-4, ""), StringResolver.valueOf("", 76)};
           String selection = AppContextHelper.isSupported() ? 
               MailNames.withSuffix(StringDecoder.lastIndexOf(38, ""))
              + StringDecoder.lastIndexOf(190, "")
              + MailNames.withSuffix(StringResolver.valueOf("", 31))
              : MailNames.withSuffix(StringDecoder.lastIndexOf(4, ""))
              + StringResolver.valueOf("", 10)
              + MailNames.withSuffix(StringResolver.valueOf("", 105));
           // The fixed value is bound first and text second, in both selection forms.
           String[] selectionArgs = new String[] { StringResolver.valueOf("", 6), text};
           
           try {
               cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
               
               if ( cursor != null) {
                   if ( cursor.moveToFirst()) {
                       if (AppContextHelper.isSupported()) {
                           // The new array is assigned only after all three reads succeed, so an
                           // exception in any read leaves the default array in place.
                           list = new String[] {
                                   cursor.getString(cursor.getColumnIndex(StringDecoder.lastIndexOf(-29, ""))),
                                   cursor.getString(cursor.getColumnIndex(StringDecoder.lastIndexOf(68, ""))),
                                   cursor.getString(cursor.getColumnIndex(StringResolver.valueOf("", 171)))};
                           } else {
                               String value = cursor.getString(cursor.getColumnIndex(StringResolver.valueOf("", 180)));
                               list = new String[] { 
                                   value,
                                   value,
                                   cursor.getString(cursor.getColumnIndex(StringDecoder.lastIndexOf(-41, "")))};
                           }
                       }
                   }
               } catch ( Exception exception) {
                   exception.printStackTrace();
               } finally {
                   if ( cursor != null) {
                       cursor.close();
                   }
               }
               
               return list;
        }

     /**
      * Counts distinct non-null values of the first read column among rows matching textC, with
      * the textA and textB pair folded into the selection through normalize and normalizeKey. It
      * builds a full MailMessage3 per distinct value and then returns only the map's size. The
      * count is 0 when there is no match, the cursor is null, or the query fails.
      */
     @Override
     public int countMatching(Context context, String textA, String textB, String textC) {
         Cursor cursor = null;
         LinkedHashMap<String, MailMessage3> mailMessages = new LinkedHashMap<String, MailMessage3>();
         Uri uri = ContactsContract.Data.CONTENT_URI;
         String[] projection = new String[] {
            StringDecoder.lastIndexOf(38, ""),
            StringResolver.valueOf("", 4)
         };

         String selection;
         String[] selectionArgs;
         
         boolean hasText = AddressNormalizer.isEmail(textC);
         if (hasText) {
             textC = textC.toUpperCase();
         }
          
         if (ContactSettings.getInstance().isSimpleQuery()) {
             if (hasText) {
                 selection = MailNames.withSuffix(StringResolver.valueOf("", 567))
                         + StringDecoder.lastIndexOf(3, "")
                         + MailNames.wrapPrimary(StringResolver.valueOf("", 6))
                         + StringResolver.valueOf("", 3021)
                         + MailNames.normalize(textA) + StringResolver.valueOf("", 6)
                         + MailNames.normalizeKey(textB);            
             } else {
                 selection = MailNames.withSuffix(StringDecoder.lastIndexOf(329, ""))
                         + StringDecoder.lastIndexOf(103, "")
                         + MailNames.withSuffix(StringDecoder.lastIndexOf(935, ""))
                         + StringResolver.valueOf("", 131)
                         + MailNames.normalize(textA) + StringDecoder.lastIndexOf(2419, "")
                         + MailNames.normalizeKey(textB);
             }
             
             // Argument counts follow both choices. Simple mode binds two values for the default
             // pair and four otherwise. The full mode binds textC twice, giving three or five, and
             // each count must match the placeholders of the chosen selection.
             selectionArgs = MailNames.isDefaultPair(textA, textB) ?
                     new String[] { StringDecoder.lastIndexOf(343, ""), textC} :
                     new String[] { StringDecoder.lastIndexOf(611, ""),
                             textC, textA, textB
                     };
         } else {
             if (hasText) {
                 selection = MailNames.withSuffix(StringResolver.valueOf("", 3717))
                     + StringDecoder.lastIndexOf(90, "")
                     + MailNames.wrapPrimary(StringResolver.valueOf("", 220))
                     + StringDecoder.lastIndexOf(243, "")
                     + MailNames.wrapSecondary(StringResolver.valueOf("", 3))
                     + StringResolver.valueOf("", 9)
                     + MailNames.normalize(textA) + StringDecoder.lastIndexOf(2703, "")
                     + MailNames.normalizeKey(textB);
             } else {
                 selection = MailNames.withSuffix(StringResolver.valueOf("", 305))
                         + StringDecoder.lastIndexOf(3, "")
                         + MailNames.withSuffix(StringResolver.valueOf("", 189))
                         + StringDecoder.lastIndexOf(-63, "")
                         + MailNames.withTrailer(StringResolver.valueOf("", 4))
                         + StringResolver.valueOf("", -1)
                         + MailNames.normalize(textA) + StringResolver.valueOf("", -44)
                         + MailNames.normalizeKey(textB);
             }
             
             selectionArgs = MailNames.isDefaultPair(textA, textB) ?
                     new String[] { StringDecoder.lastIndexOf(539, ""), textC, textC} :
                     new String[] { StringDecoder.lastIndexOf(5, ""),
                                    textC, textC, textA, textB
                     };
         }

         try {
              cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
              
              if ( cursor != null) {
                  int columnIndex1 = cursor.getColumnIndex(StringResolver.valueOf("", 18));
                  int columnIndex2 = cursor.getColumnIndex(StringResolver.valueOf("", 112));
                  
                  while ( cursor.moveToNext()) {
                      String data1 = cursor.getString(columnIndex1);
                      if ( false == mailMessages.containsKey(data1)) {
                           String phone = cursor.getString(columnIndex2);
                           
                           // A null or empty second column takes a fixed value before it is logged
                           // and stored.
                           if (phone == null || phone.length() == 0) {
                               phone = StringDecoder.lastIndexOf(189, "");
                           }
                           
                           // Logged once per distinct key and before the null check, so a row with
                           // a null key is logged every time such a row appears, because null is
                           // never stored in the map.
                           logger.debug(StringResolver.valueOf("", -11) + data1 + StringResolver.valueOf("", 153)
                                   + phone);
                         
                           if (data1 != null) {
                               MailMessage3.Builder messageBuilder = new MailMessage3.Builder();
                               MailMessage3 mailMessage = messageBuilder.withText(phone)
                                                                        .withSubject(data1)
                                                                        .withUuid(data1)
                                                                        .withRecipient(textA)
                                                                        .withSender(textB)
                                                                        .build();
                               if (mailMessage != null) {
                                    mailMessages.put(data1, mailMessage);
                               }
                          }
                      }
                  }
                  cursor.close();
                  cursor = null;
              }
           } catch ( Exception exception) {
              exception.printStackTrace();
           } finally {
              if ( cursor != null) {
                   cursor.close();
              }
           }

           return mailMessages.size();
      }
      
     /**
      * Returns the long from the first row whose key equals uuid. It returns -1 when no row
      * matches, the cursor is null, or the query or read fails. Because -1 marks not found, a
      * stored value of -1 looks the same to callers.
      */
     @Override
     public long getMessageSize(Context context, String uuid) {
          Cursor cursor = null;
          long size = -1;
          Uri uri = ContactsContract.Data.CONTENT_URI;
          String[] projection = new String[] {
              StringResolver.valueOf("", 481) };
          String selection = MailNames.withSuffix(StringResolver.valueOf("", 20));
          String[] selectionArgs = new String[] { uuid };
          
          try {
               cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
               
               if ( cursor != null) {
                   int columnIndex = cursor.getColumnIndex(StringResolver.valueOf("", 120));
                   
                   // From the initial position moveToNext lands on the first row, so it acts like
                   // moveToFirst here; any further rows are ignored.
                   if ( cursor.moveToNext()) {
                       size = cursor.getLong(columnIndex);
                   }
               }
            } catch ( Exception exception) {
               exception.printStackTrace();
            } finally {
               if ( cursor != null) {
                   cursor.close();
               }
            }
            
            return size;
       }
}
