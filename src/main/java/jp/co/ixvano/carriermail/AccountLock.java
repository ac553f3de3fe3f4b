package jp.co.ixvano.carriermail;

public class AccountLock {
    public static jp.co.ixvano.carriermail.AccountLock getInstance() { return null; }
    public void acquire(String a0) {}
}
