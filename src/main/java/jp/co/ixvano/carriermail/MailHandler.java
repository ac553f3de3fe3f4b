package jp.co.ixvano.carriermail;

/**
 * Receives the editor's and the players' events: a code, integer arguments and object arguments (with how many of each are used).
 */
public interface MailHandler {
    void handleMessage(int what, int[] hints, int widthBytes, Object[] params, int num);
}
