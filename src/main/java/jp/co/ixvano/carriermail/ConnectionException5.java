package jp.co.ixvano.carriermail;

public class ConnectionException5 extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConnectionException5() {
    }

    public ConnectionException5(Throwable cause) {
        super(cause);
    }
}
