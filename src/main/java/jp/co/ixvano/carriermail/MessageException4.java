package jp.co.ixvano.carriermail;

/**
 * Runtime exception caught internally by {@link MailMessage3}.
 */
public class MessageException4 extends RuntimeException {

}
