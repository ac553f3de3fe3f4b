package jp.co.ixvano.carriermail;

public class MigrationAbortException extends RuntimeException {
    public MigrationAbortException() { super(); }
}
