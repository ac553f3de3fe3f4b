/*
 * Callback contract for operation events from editable items. Event IDs carry the 0x01000000
 * category bit plus a distinct low bit. The click parameters use two separate bit groups: action
 * bits 0x01 to 0x04 and focus type bits 0x10 to 0x80, so one action and one type can be combined
 * with OR in a single value.
 */
package jp.belsabex.android.mua.view;

/**********************************************************************
 * 操作に基づく各種処理イベントを通知する機能を提供するインタフェース.
 * 各種Editable項目上での操作に基づく通知を受け取る.<br>
 *********************************************************************/
public interface MuaViewOperationListener {

	/**
	 * 操作によるフォーカス変化を検知した場合.
	 */
	int   EVENTID_CATEGORY_OPERATION = 0x01000000; 
	/**
	 * Equals the category value plus bit 0x01; the events below each add a different bit.
	 */
	int   EVENTID_FOCUS_CHANGE       = 0x01000001; 

	/**
	 * MailSettingに基づいたリンク化したテキストをクリック又はキー操作した場合.
	 * @see MailSetting#enableSchemeFocus(int, boolean)
	 */
	int EVENTID_FOCUS_CLICKED        = 0x01000002; 
	/**
	 * フォーカス外し操作を検知した場合(wheel or spaceKey).
	 */
	int EVENTID_FOCUS_OUT            = 0x01000004; 

	/**
	 * 操作に基づくカーソル移動を検知した場合.
	 */
	int EVENTID_CURSOR_MOVE          = 0x01000020; 

	/**
	 * タッチホールドを検知した場合
	 */
	int EVENTID_TOUCH_HOLD = 0x01000010;

	/**********************************************************************
	 * 選択準備開始/終了, 選択文字列変更が実施された場合.
	 *********************************************************************/
	int EVENTID_SELECTION_CHANGED = 0x01000040;

	
	// Action Parameter.
	int EVENTPARAM_FOCUS_CLICK_ACTION_TAP           = 0x01; 
	/**
	 * Action bits occupy the low nibble, clear of the focus type bits below.
	 */
	int EVENTPARAM_FOCUS_CLICK_ACTION_SLIDE         = 0x02; 
	int EVENTPARAM_FOCUS_CLICK_ACTION_LONG_PRESS    = 0x04; 

	// Focus Type Parameter.
	int EVENTPARAM_FOCUS_TYPE_MAILTO                = 0x10; 
	/**
	 * Focus type bits start at 0x10, so OR-ing one with an action bit loses nothing.
	 */
	int EVENTPARAM_FOCUS_TYPE_PHONETO               = 0x20; 
	int EVENTPARAM_FOCUS_TYPE_WEBTO                 = 0x40; 

	/**
	 * The highest focus type bit, still inside the low byte shared with the action bits.
	 */
	int EVENTPARAM_FOCUS_TYPE_DATA                  = 0x80; 

	/***********************************************************************
	 * 操作系エイベント通知.
	 * @param event event識別ID.
	 * @param intData 処理結果.
	 * @param bitField オプション値.
	 **********************************************************************/
	void  notifyOperationEvent(int event, int[] intData, int bitField, Object[] objectData, int option);

}
