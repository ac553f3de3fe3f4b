package jp.co.ixvano.carriermail;

/**
 * An exception related to the format of a message.
 */
public class MessageFormatException extends RuntimeException {
    
    public MessageFormatException(String msg) {
        super(msg);
    }
}
