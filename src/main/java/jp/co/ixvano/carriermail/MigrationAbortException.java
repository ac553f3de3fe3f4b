package jp.co.ixvano.carriermail;

public class MigrationAbortException extends Exception {
    public MigrationAbortException() { super(); }
}
