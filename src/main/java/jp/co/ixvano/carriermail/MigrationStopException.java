package jp.co.ixvano.carriermail;

public class MigrationStopException extends RuntimeException {
    public MigrationStopException() { super(); }
    public MigrationStopException(String message) { super(message); }
}
