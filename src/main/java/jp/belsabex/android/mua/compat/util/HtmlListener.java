package jp.belsabex.android.mua.compat.util;

import java.io.Serializable;

/**
 * HTMLパース時の状態を通知するリスナー
 */
public interface HtmlListener extends Serializable {
	
	/** パース開始を表す値 */
	public static final int START_PARSE		= 1;
	
	/** プレパース終了を表す値 */
	public static final int COMPLETE_PREPARSE	= 2;

	/** パース終了を表す値 */
	public static final int COMPLETE_PARSE	= 4;

	/** パースが失敗した場合の通知値 */  
	public static final int FAIL_PARSE 	= 8;
	
	/** パースが途中で中断された場合の通知値 */
	public static final int ABORT_PARSE 	= 16;
	
	/** プレパース開始を表す値 */
	public static final int START_PREPARSE	= 32;

	/** ネストの深さ制限を越えた場合の値 */
	public static final int PARSE_OVER_TAG_NEST_LEVEL = 64;

	/** ネストの深さを越えた場合のパース失敗を表す値 */
	public static final int	FAIL_PARSE_OVER_TAG_NEST_LEVEL	= 128;
		
	/** パース通知処理 
	 * 
	 * @param type 通知種別
	 */
	public void processHtmlEvent(int type);
}
