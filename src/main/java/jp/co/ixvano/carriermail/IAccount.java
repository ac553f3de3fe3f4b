package jp.co.ixvano.carriermail;

/**
 * セッションの中のアカウント: そのメールを読み出すクライアントを持つ.
 */
public interface IAccount {

    IClient getClient();
}
