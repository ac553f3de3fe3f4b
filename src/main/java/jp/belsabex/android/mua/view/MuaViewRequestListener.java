/*
 * Callback contract through which the view asks the application for decisions or data, such as
 * inline attachments. Request events carry the 0x02000000 category value. The REQ_INLINE_DATA_TYPE
 * values are single bits from 0x01 to 0x20, so a request can name several content kinds in one
 * OR-combined value.
 */
package jp.belsabex.android.mua.view;

/**
  アプリケーションに対する各種判定要求を通知する機能を提供.
 
  パラメータより情報取得処理を行う.
 */
public interface MuaViewRequestListener {

	/**
	  * 大分類EventID
	 */	
	public static final int EVENTID_CATEGORY_REQUEST              = 0x02000000;

	/**
	 * Data添付要求.
	 */
	public static final int EVENTID_REQUEST_INLINE_ATTACHMENT     = 0x02000000;

	// Content要求種別.
	public static final int REQ_INLINE_DATA_TYPE_BGIMAGE      = 0x01; 
	/**
	 * Each requested content kind doubles the previous bit, so no two kinds overlap.
	 */
	public static final int REQ_INLINE_DATA_TYPE_BGSOUND      = 0x02; 
	public static final int REQ_INLINE_DATA_TYPE_IMAGE        = 0x04; 
	public static final int REQ_INLINE_DATA_TYPE_GIF_EMOJI    = 0x08;
	public static final int REQ_INLINE_DATA_TYPE_SWF          = 0x10; 
	public static final int REQ_INLINE_DATA_TYPE_TEMPLATE     = 0x20; 


	//-------------------------------------------------------------

	/**********************************************************************
	 * 各種状況判定を行うイベント処理.
	  * @param event event識別ID.
	  * @param intData 処理結果.
	  * @param bitField オプション値.
	  * @param option Other parameter.
	 *********************************************************************/
	void  notifyRequestEvent(int event, int[] intData, int bitField, Object[] objectData, int option);

}
