package jp.co.ixvano.carriermail;

public class AccountSession {
    public Object getAccount(int a0) { return null; }
}
