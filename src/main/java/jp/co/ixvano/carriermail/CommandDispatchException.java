package jp.co.ixvano.carriermail;

/**
 * Unchecked and without a message. The AbstractMailCommandSender callbacks catch and drop it.
 */
public class CommandDispatchException extends RuntimeException {
    public CommandDispatchException() {
        super();
    }
}
