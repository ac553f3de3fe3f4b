package jp.co.ixvano.carriermail;

public class MigrationException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MigrationException() {
    }

    public MigrationException(Throwable cause) {
        super(cause);
    }
}
