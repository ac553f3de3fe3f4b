package jp.co.ixvano.carriermail;

/** A JPEG, ZIP or image header that can't be read as its format says. */
public class DataParseException extends Exception {
    public DataParseException(String message) {
        super(message);
    }

    public DataParseException(Throwable cause) {
        super(cause);
    }
}
