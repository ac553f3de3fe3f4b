package jp.co.ixvano.carriermail;

public class AccountConstants {
    public static enum AccountState {
        DEFAULT;
    }
}
