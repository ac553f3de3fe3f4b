package jp.co.ixvano.carriermail;

/** Sync Exception Class */
public class MailSyncException4 extends RuntimeException{
}
