package jp.co.ixvano.carriermail;

public class DatabaseException2 extends RuntimeException {
    public DatabaseException2() { super(); }
}
