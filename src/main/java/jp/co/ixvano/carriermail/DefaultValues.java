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
    private static DefaultValues instance;
    public static jp.co.ixvano.carriermail.DefaultValues getInstance() { if (instance == null) instance = new DefaultValues(); return instance; }
    public int getLabelResourceId() { return 0; }
    /** The phone's own account as {account, key}: the pair MailManager opens at start and MailNames.isDefaultPair knows. */
    public String[] getDefaults() { return new String[] { DEFAULT_ACCOUNT, DEFAULT_KEY }; }
}
