package jp.co.ixvano.carriermail;

public class MailStoreTypes {
    public static enum StoreType {
        KEY_ONE, KEY_TWO, KEY_THREE;
    }
}
