package jp.co.ixvano.carriermail;

/**
 * アカウントのメールを読み出すクライアント.
 */
public interface IClient {

    /** メールIDのメール */
    MailItem getMessage(String mailId);
}
