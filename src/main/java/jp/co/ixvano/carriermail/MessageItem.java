package jp.co.ixvano.carriermail;

/** A stored item of the mail store: the folder as the migration store (AddressTypes) and the cache (MailFolder) see it. */
public class MessageItem extends AddressTypes {
    public void setValue(Object a0, int a1) {}
    public static enum Field {
        COUNTER;
    }
}
