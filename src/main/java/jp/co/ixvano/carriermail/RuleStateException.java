package jp.co.ixvano.carriermail;

/**
 * ルール操作中に捕捉される実行時例外
 * 
 * @see Rule
 * @see RuleSet
 */
public class RuleStateException extends RuntimeException {
}
