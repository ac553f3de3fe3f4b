package jp.co.ixvano.carriermail;

/**
 * メールポリシー例外。
 */
public class MailPolicyException extends RuntimeException {

}
