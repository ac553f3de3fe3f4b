package jp.co.ixvano.carriermail;

public class ObfuscatedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ObfuscatedException() {
    }

    public ObfuscatedException(Throwable cause) {
        super(cause);
    }
}
