/*
 * A checked exception that wraps failures of the native conversion call, so that the worker thread
 * can catch them and report ERROR_UNKNOWN.
 */
package jp.co.brinenia.android.hanclibrary;

/**
 * EMLデータに関する例外時の処理を行うクラスです。
 */
public class HancLibraryException extends Exception
{
	//	----------------------------------------------------------------------------------------------------
	//	コンストラクタ
	//	----------------------------------------------------------------------------------------------------
	/**
	 * コンストラクタ
	 */
	public HancLibraryException() {
		super();
	}
	
	/**
	 * コンストラクタ
	 */
	public HancLibraryException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * コンストラクタ
	 */
	public HancLibraryException(Throwable throwable) {
		super(throwable);
	}
}
