package jp.co.ixvano.carriermail;

/** Protocol Exception Class */
public class MailProtocolException2 extends RuntimeException{
}
