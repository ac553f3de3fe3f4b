/*
 * Checked exception that carries an integer error code alongside the usual message or cause. The
 * constants define codes 0 to 5, and the constructors that take only a message or only a cause set
 * the code to ERROR_NONE.
 */
package jp.co.ixvano.carriermail;

public class MailException5 extends Exception {
    
    /**
     * SVUID
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * エラーCODE定数(定義なし)
     */
    public static final int ERROR_NONE = 0;
    /**
     * エラーCODE定数(IO)
     */
    public static final int ERROR_IO = 1;
    /**
     * エラーCODE定数(PARSE)
     */
    public static final int ERROR_PARSE = 2;
    /**
     * エラーCODE定数(STORAGE)
     */
    public static final int ERROR_STORAGE = 3;
    /**
     * エラーCODE定数(NETWORK)
     */
    public static final int ERROR_NETWORK = 4;
    /**
     * エラーCODE定数(不明)
     */
    public static final int ERROR_UNKNOWN = 5;
    
    /**
     * エラーコード
     */
    public int errorCode;
    /**
     * コンストラクタ
     * 
     * @param errorCode
     *            エラーコードを内部メンバ変数に保存
     */
    public MailException5(final int errorCode) {
        // Stored as given with no range check, so values outside the defined constants are kept;
        // the message and cause stay null.
        this.errorCode = errorCode;
    }
    /**
     * コンストラクタ
     * 
     * @param errorCode
     *            エラーコードを内部メンバ変数に保存
     * @param s
     *            メッセージ
     */
    public MailException5(final int errorCode, final String s) {
        super(s);
        this.errorCode = errorCode;
    }
    /**
     * コンストラクタ
     * 
     * @param s
     *            メッセージ
     */
    public MailException5(final String s) {
        super(s);
        errorCode = ERROR_NONE;
    }
    /**
     * コンストラクタ
     * 
     * @param cause
     *            エラー要因
     */
    public MailException5(final Throwable cause) {
        super(cause);
        errorCode = ERROR_NONE;
    }
    /**
     * エラーが発生したことをcodeで取得
     * 
     * @return エラーコード
     */
    public int getErrorCode() {
        // Returns the public field, which callers may also have reassigned after construction.
        return errorCode;
    }
}
