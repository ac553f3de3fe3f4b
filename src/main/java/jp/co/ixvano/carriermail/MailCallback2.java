package jp.co.ixvano.carriermail;

/**
 * Receives the events of the deco-mail body editor (selection, styles, limits): a code, integer arguments and object arguments (with how many of each are used).
 */
public interface MailCallback2 extends MailHandler {
    void handleMessage(int what, int[] hints, int widthBytes, Object[] params, int num);
}
