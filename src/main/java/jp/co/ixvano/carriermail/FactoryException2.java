package jp.co.ixvano.carriermail;

/**
 * Runtime exception caught internally by {@link MailFactory}.
 */
public class FactoryException2 extends RuntimeException {

}
