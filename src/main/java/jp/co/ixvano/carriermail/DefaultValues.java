package jp.co.ixvano.carriermail;

/**
 * The values that stand for the phone's own contacts account, which has no account name or type (the contacts
 * store keeps NULL for both: MailNames turns these values into "IS NULL" conditions), and the texts a contact
 * without a recipient or sender name gets.
 */
public final class DefaultValues {
    public static final String DEFAULT_RECIPIENT = "";
    public static final String DEFAULT_SENDER = "";
    public static final String DEFAULT_ACCOUNT = "";
    public static final String DEFAULT_KEY = "";
    public static jp.co.ixvano.carriermail.DefaultValues getInstance() { return null; }
    public int getLabelResourceId() { return 0; }
    public String[] getDefaults() { return null; }
}
