package jp.co.ixvano.carriermail;

/**
 * ルール操作中に捕捉される実行時例外
 * 
 * @see RuleSet
 */
public class RuleRuntimeException extends RuntimeException {
}
