/*
 * Declares the native conversion entry point and loads the hancnative library when the class is
 * initialized.
 */
package jp.co.brinenia.android.hanclibrary;

/**
 * EML変換を行うネイティブメソッドを持つクラスです。
 */
public class HancLibraryNativeApiWrapper
{
	public native int MakeContentsStart( final HancLibraryData eml );

	static
	{
		System.loadLibrary("hancnative");
	}
}
