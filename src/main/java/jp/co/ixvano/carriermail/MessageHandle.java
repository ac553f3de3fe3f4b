package jp.co.ixvano.carriermail;

/**
 * 読み出したメール1件: フラグとフォルダを持ち、使い終えたら解放する.
 */
public interface MessageHandle {

    boolean hasFlag(MailFlag flag);

    /** メールの入っているフォルダ */
    Account2 getAccount();

    void release();
}
