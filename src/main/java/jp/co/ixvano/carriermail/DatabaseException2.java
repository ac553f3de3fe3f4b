package jp.co.ixvano.carriermail;

public class DatabaseException2 extends Exception {
    public DatabaseException2() { super(); }
}
