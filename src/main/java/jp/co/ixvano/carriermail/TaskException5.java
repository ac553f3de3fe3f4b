package jp.co.ixvano.carriermail;

/**
 * 実行時例外
 */
public class TaskException5 extends RuntimeException {

}
