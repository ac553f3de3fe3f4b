package jp.co.ixvano.carriermail;

/**
 * アドレスの解析・整形に失敗したことを表す例外
 */
public class AddressParseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AddressParseException() {
        super();
    }

    public AddressParseException(String message) {
        super(message);
    }
}
