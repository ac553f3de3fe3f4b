package jp.co.ixvano.carriermail;

/**
 * Runtime exception caught internally by {@link MailNames}.
 */
public class StringException2 extends RuntimeException {

}
