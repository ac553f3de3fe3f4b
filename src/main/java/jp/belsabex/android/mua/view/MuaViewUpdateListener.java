package jp.belsabex.android.mua.view;

/**
  更新系の処理イベントを通知する機能を提供するインタフェース.
 
  MUAにより実行開始, 終了通知を受け取る.
 */
public interface MuaViewUpdateListener {

	/**
	  * 大分類EventID
	 */	
	public static final int EVENTID_CATEGORY_UPDATE      = 0x00000000;

	/**
	 * View処理開始通知.
	 */
	public static final int EVENTID_STARTED      = 0x00000001;

	/**
	 * 開始ではなく実際の描画実施動作通知.
	 */
	public static final int EVENTID_START_DRAWING      = 0x00000002;

	/**
	 * View処理完了通知.
	 */
	public static final int EVENTID_COMPLETED    = 0x00000004;

	/**
	 * View処理 Abort通知.
	 * (明示的に View操作処理を停止した場合に通知される.)
	 */
	public static final int EVENTID_ABORT        = 0x00000010;
	
	/**********************************************************************
	 * 更新系処理イベント通知.
	 * (一部のデータ検知系とUI通知系.)
	  * @param   event	event識別ID.
	 *********************************************************************/
	public void  notifyUpdateEvent(int event);

}
