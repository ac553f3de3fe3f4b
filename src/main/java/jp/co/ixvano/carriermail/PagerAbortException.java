package jp.co.ixvano.carriermail;

public class PagerAbortException extends RuntimeException {
}
