package jp.co.brinenia.animeemoji.htemojic;

/**
 * {@link EmojiCompileException} は、絵文字のコンパイル中に例外を受け取った場合に
 * 通知されます。
 *
 */
public class EmojiCompileException extends Exception {
	
	/**
	 * Fixed so that serialized instances stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 例外を通知します。
	 */
	public EmojiCompileException() {
		super();
	}
	/**
	 * 例外とそのメッセージを通知します。
	 * @param string 例外のメッセージ
	 */
	public EmojiCompileException(String string) {
		super(string);
	}

}
