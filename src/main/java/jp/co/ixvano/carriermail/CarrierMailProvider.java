/*
 * Wraps an AccountStore3 built for an account and a key that are read from the query parameters of
 * a URI with one accepted scheme. The constructor creates the store, but callers must call open()
 * before reading. Each read method checks the open flag and then hands the context and its
 * arguments to the store. close() clears the flag and releases the store. A failed check throws
 * out to the caller, while a ProviderAccessException on the store path makes the method return
 * null or zero.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

/**
 * A mail provider opened from a {@link Uri} carrying an account and a key,
 * reading its messages from an {@link AccountStore3}.
 */
public class CarrierMailProvider extends AbstractMailProvider implements
        MailCapabilities {

    public static final String EMPTY_PRIMARY = "";
    public static final String EMPTY_SECONDARY = "";
    public static final String EMPTY_TERTIARY = "";

    private Logger logger;
    private String account;
    private String key;
    private String label;

    private Context context;
    private AccountStore3 store;

    /**
     * Sets only the logger. Every other field keeps its default, so the open flag is false and
     * context, store, account and key are null.
     */
    private CarrierMailProvider() {
        logger = LogFactory.getLogger(StringDecoder.lastIndexOf(1595, ""));
    }

    /**
     * Failures here throw out of the constructor. A null context or URI, or a missing account or
     * key, raises IllegalArgumentException through the checks. A null or different scheme raises
     * one directly. The new instance is not opened.
     */
    public CarrierMailProvider(Context context, Uri uri) {
        logger = LogFactory.getLogger(StringDecoder.lastIndexOf(46, ""));

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uri);

        this.context = context;

        logger.debug(StringResolver.valueOf("", 255) + uri);

        String scheme = uri.getScheme();
        if (scheme == null || !scheme.equals(StringDecoder.lastIndexOf(3, ""))) {
            throw new IllegalArgumentException();
        }

        // getQueryParameter returns null for an absent parameter, and the non-empty checks below
        // turn that into an exception.
        account = uri.getQueryParameter(StringDecoder.lastIndexOf(3087, ""));
        key = uri.getQueryParameter(StringResolver.valueOf("", -61));

        logger.debug(StringDecoder.lastIndexOf(1763, "") + account);
        logger.debug(StringDecoder.lastIndexOf(1, "") + key);

        Preconditions.checkNotEmpty(account);
        Preconditions.checkNotEmpty(key);

        // The store is created eagerly, before open(), and only close() releases it.
        store = new AccountStore3(context, account, key);
        Preconditions.checkNotNull(store);

        // If the (account, key) pair corresponds to the default account and its
        // key, set the account's label to the default string.
        if (MailNames.isDefaultPair(account, key)) {
            // Account and key are non-empty at this point, so the label is set only when the
            // account equals its default or the key equals its default, ignoring case. Otherwise
            // the label stays null.
            label = context.getString(DefaultValues.getInstance().getLabelResourceId());
        }

        // A new random identifier is made for each instance, so two providers built from the same
        // URI still differ by uuid.
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * This flag and the other status flags below return fixed values whether or not the provider
     * is open.
     */
    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isFailed() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isSyncing() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public int getMode() {
        return Flags.NONE;
    }

    @Override
    public boolean open() {
        // On an already open provider, checkFalse throws an exception that the
        // ProviderAccessException handler does not catch. The caller gets that exception rather
        // than false.
        try {
            Preconditions.checkFalse(opened);
            opened = true;
            return true;
        } catch (ProviderAccessException pae) {

        }
        return false;
    }

    @Override
    public void close() {
        try {
            // On a closed provider, checkTrue throws to the caller. The flag is cleared before the
            // store is closed, and the store reference is dropped only after closing succeeds.
            Preconditions.checkTrue(opened);
            opened = false;
            Preconditions.checkNotNull(store);
            store.close();
            store = null;
        } catch (ProviderAccessException pae) {

        }
    }

    /**
     * There is no open check here, so this works on a closed provider as well.
     */
    @Override
    public String getDisplayName() {
        try {
            // Prefer the default account's label; otherwise use the key
            return (label != null && label.length() > 0) ? label : key;
        } catch (ProviderAccessException pae) {

        }

        return null;
    }

    @Override
    public String[] getIdentifiers() {
        try {
            Preconditions.checkTrue(opened);
            // Returns a new two-element array holding the account first and the key second.
            return new String[] {
                    account,
                    key
            };
        } catch (ProviderAccessException pae) {

        }
        return null;
    }

    @Override
    public MailMessage3 getMessage(String uuid) {
        try {
            Preconditions.checkTrue(opened);
            // A null or empty uuid throws to the caller before the store is queried.
            Preconditions.checkNotEmpty(uuid);

            return store.getItem(context, uuid);
        } catch (ProviderAccessException pae) {

        }
        return null;
    }

    @Override
    public MailMessage3[] getMessagesSince(String emailFrom, Calendar timestamp) {
        try {
            // Delegates to getMessages, so the open check and the sender argument carry over
            // unchanged, and a null result is passed on as null.
            MailMessage3[] messages = getMessages(emailFrom);
            if (messages == null) {
                return null;
            }

            ArrayList<MailMessage3> since = new ArrayList<MailMessage3>();
            for (MailMessage3 message : messages) {
                // The bound is inclusive. With the calendar at 1000 ms, messages stamped 999, 1000
                // and 1500 yield the last two, in their original order.
                if (message.getTimestamp() >= timestamp.getTimeInMillis()) {
                    since.add(message);
                }
            }
            // When nothing matches, the result is a zero-length array, not null.
            return since.toArray(new MailMessage3[0]);
        } catch (ProviderAccessException pae) {

        }
        return null;
    }

    @Override
    public MailMessage3[] getMessages(String emailFrom) {
        try {
            Preconditions.checkTrue(opened);

            return store.getItems(context, emailFrom);
        } catch (ProviderAccessException pae) {

        }
        return null;
    }

    @Override
    public MailMessage3[] purgeMessages(String emailFrom) {
        try {
            Preconditions.checkTrue(opened);
            Preconditions.checkNotEmpty(emailFrom);
        } catch (ProviderAccessException pae) {

        }
        return null;
    }

    @Override
    public int countMessages(String emailFrom) {
        try {
            Preconditions.checkTrue(opened);

            // Returns 0 only when the store raises ProviderAccessException. Other failures,
            // including a closed provider, propagate to the caller.
            return store.getCount(context, emailFrom);
        } catch (ProviderAccessException pae) {

        }
        return 0;
    }

    @Override
    public ContactEntry[] getThreads(String emailFrom) {
        try {
            Preconditions.checkTrue(opened);
            Preconditions.checkNotEmpty(emailFrom);

            // Threads come from the store's getAttachments query for the sender. An empty sender
            // is rejected before the query.
            return store.getAttachments(context, emailFrom);
        } catch (ProviderAccessException pae) {

        }
        return null;
    }

    @Override
    public HashMap<String, ArrayList<MailMessage3>> getMessagesGrouped(ArrayList<String> addresses, String[] body) {
        try {
            Preconditions.checkTrue(opened);
            Preconditions.checkNotNull(addresses);
            Preconditions.checkNotNull(body);

            // A null address list or a null body array throws to the caller. Otherwise both are
            // handed to the store as given.
            return store.queryMessagesMap(context, addresses, body);
        } catch (ProviderAccessException pae) {

        }

        return null;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    /**
     * Retrieves the size of the specified message from the store.
     *
     * @param uuid A valid message identifier
     * @return The size of the message
     */
    public long getMessageSize(String uuid) {
        try {
            Preconditions.checkTrue(opened);
            // Only a null uuid is rejected here. An empty uuid still reaches the store, unlike in
            // getMessage.
            Preconditions.checkNotNull(uuid);

            return store.getSize(context, uuid);
        } catch (ProviderAccessException pae) {

        }

        return 0;
    }

    /**
     * Builds a {@link android.net.Uri} suitable for this provider using the
     * supplied account identifier and key.
     *
     * @param account An account to open
     * @param key The key for the account
     * @return A new URI for the specified provider arguments
     */
    public static Uri buildUri(Context context, String account, String key) {
        // The scheme and the two parameter names written here must match the ones the constructor
        // checks and reads. If they differ, building a provider from this URI throws during
        // construction.
        try {
            return new Uri.Builder()
                    .scheme(StringResolver.valueOf("", 29))
                    .appendEncodedPath(EMPTY_PRIMARY)
                    .appendQueryParameter(StringDecoder.lastIndexOf(-17, ""), account)
                    .appendQueryParameter(StringDecoder.lastIndexOf(86, ""), key)
                    .build();
        } catch (ProviderAccessException e) {

        }
        return null;
    }
}
