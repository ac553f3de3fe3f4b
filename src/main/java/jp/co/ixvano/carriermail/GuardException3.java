package jp.co.ixvano.carriermail;

/**
 * ガード節用例外.
 */
public class GuardException3 extends RuntimeException {
}
