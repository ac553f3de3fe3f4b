package jp.co.ixvano.carriermail;

public class AccountLock {
    private static AccountLock instance;
    public static jp.co.ixvano.carriermail.AccountLock getInstance() { if (instance == null) instance = new AccountLock(); return instance; }
    public void acquire(String a0) {}
}
