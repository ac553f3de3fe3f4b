package jp.co.ixvano.carriermail;

/**
 * Receives the view events of the deco-mail body editor: a code, integer arguments and object arguments (with how many of each are used).
 */
public interface MailListener4 extends MailHandler {
    void handleMessage(int what, int[] hints, int widthBytes, Object[] params, int num);
}
