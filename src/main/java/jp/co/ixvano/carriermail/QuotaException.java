package jp.co.ixvano.carriermail;

/**
 * An exception related to a quota.
 */
public class QuotaException extends RuntimeException {

}
