/*
 * Callback contract the view uses to report problems and results to the UI. Event IDs carry the
 * 0x04000000 category bit, while the EVENTPARAM values are single-bit flags meant to be
 * OR-combined in the bitField argument. The flags fall into groups (clipboard, delete, format
 * change, limit exceeded) that sit in mostly separate bit ranges, but a few limit bits reuse the
 * clipboard values, so the event ID is needed to read a bit field correctly.
 */
package jp.belsabex.android.mua.view;

/**
  不正な表示動作に基づく各種処理を通知する機能を提供するインタフェース.
 
  UIにExceptionを通知する.
 */
public interface MuaViewReportListener {

	/**
	  操作報告大分類ID.
	 */
	public static final int EVENTID_CATEGORY_REPORT            = 0x04000000;

	/**
	  内部状態更新値.
	 */
	public static final int EVENTID_SIZE_NOTIFY                = 0x04000001;

	/**
	  内部メモリ不足を検知した場合.
	 */
	public static final int EVENTID_DETECT_INTERNAL_LOW_MEMORY = 0x04000040;

	/**
	  Resolve resource error.
	 */
	public static final int EVENTID_UNRESOLVE_RESOURCE         = 0x04000020;

	/**
	  Clipboard操作.
	  copy, cut.
	*/
	public static final int EVENTID_CLIPBOARD                  = 0x04000100;

	/**
	  不正な表示動作に基づく各種処理を通知する機能.
	 */
	public static final int EVENTID_EXCEPTION                  = 0x94000000;

	//-----------------------------------------------------------
	// EVENTPARAM_ Definitions.
	//-----------------------------------------------------------

	/**
	 * コピー完了指定.
	 */
	public static final int EVENTPARAM_COPIED                 = 0x01; 
	/**
	 * Clipboard result bits share the low byte with the limit bits defined further down.
	 */
	public static final int EVENTPARAM_CUT                    = 0x02; 
	/**
	 * 0x20 appears only here in the low byte, so a cancel flag cannot be confused with a limit
	 * bit.
	 */
	public static final int EVENTPARAM_CANCEL                 = 0x20; 

	/**
	 * Both auto-cut bits sit above the clipboard bits and can be combined with them.
	 */
	public static final int EVENTPARAM_AUTOCUT                = 0x40; 
	/**
	 * Distinct from EVENTPARAM_AUTOCUT, so the two auto-cut cases are told apart by separate bits.
	 */
	public static final int EVENTPARAM_OUTGOING_AUTOCUT       = 0x80; 

	//  Delete to reduce.
	public static final int EVENTPARAM_DELETE                 = 0x2000000; 

	//  Delete to reduce(review).
	public static final int EVENTPARAM_DELETE_BGIMAGE                = 0x0100;
	/**
	 * The delete detail bits occupy 0x0100 to 0x1000, clear of the clipboard bits and the general
	 * EVENTPARAM_DELETE bit.
	 */
	public static final int EVENTPARAM_DELETE_BGSOUND                = 0x0200;
	
	/**
	 * Each deleted content kind has its own bit, so several deletions can be reported together.
	 */
	public static final int EVENTPARAM_DELETE_FLASH_DATA             = 0x0400; 
	/**
	 * Together with the bits around it, this forms the run 0x0100, 0x0200, 0x0400, 0x0800, 0x1000.
	 */
	public static final int EVENTPARAM_DELETE_INLINE_IMG             = 0x0800;
	/**
	 * The top bit of the delete detail range.
	 */
	public static final int EVENTPARAM_DELETE_UNSUPPORT_TAG  = 0x1000; 



	// Format Change Info.
	public static final int EVENTPARAM_PASTE                       = 0x10000000; 
	/**
	 * Paste, remove decoration and format change use separate high bits, so one report can set
	 * several of them.
	 */
	public static final int EVENTPARAM_REMOVE_DECORATION           = 0x8000000; 
	/**
	 * Sits next to EVENTPARAM_DELETE (0x2000000) without overlapping it.
	 */
	public static final int EVENTPARAM_FORMAT_CHANGE               = 0x4000000; 
	/**
	 * The format type bits 0x010000 and 0x020000 lie between the delete details and the image
	 * limit bits.
	 */
	public static final int EVENTPARAM_FORMAT_TYPE_HTML            = 0x010000; 
	/**
	 * Separate from the HTML bit, so both types could be set in one value.
	 */
	public static final int EVENTPARAM_FORMAT_TYPE_TEXT            = 0x020000; 

	/**
	 * The highest EVENTPARAM bit in this interface.
	 */
	public  static final int EVENTPARAM_UNDO_INVALID            = 0x20000000; 


	// Limitation over Info.
	public static final int EVENTPARAM_LIMIT_OVER                      = 0x1000000; 
	/**
	 * Shares the value 0x0001 with EVENTPARAM_COPIED, so the bit field alone does not tell the two
	 * apart without the event ID.
	 */
	public static final int EVENTPARAM_LIMIT_OVER_TEXT_1               = 0x0001; 
	/**
	 * 0x0010 is not used by the clipboard bits.
	 */
	public static final int EVENTPARAM_LIMIT_OVER_HTML                 = 0x0010; 

	/**
	 * The image limit bits run from 0x100000 to 0x400000 and can be combined to report several
	 * image limits at once.
	 */
	public static final int EVENTPARAM_LIMIT_OVER_IMAGE_SIZE           = 0x100000; 
	public static final int EVENTPARAM_LIMIT_OVER_IMAGE_WIDTH          = 0x200000; 
	public static final int EVENTPARAM_LIMIT_OVER_IMAGE_HEIGHT         = 0x400000; 

	/**
	 * Shares 0x0002 with EVENTPARAM_CUT; like TEXT_1, it is read together with the event ID.
	 */
	public static final int EVENTPARAM_LIMIT_OVER_INLINE_DATA_NUM      = 0x0002; 
	/**
	 * Together with the bits beside it, this fills 0x0001 to 0x0010 without gaps.
	 */
	public static final int EVENTPARAM_LIMIT_OVER_INLINE_DATA_SIZE     = 0x0004; 
	/**
	 * 0x0008 has no clipboard counterpart.
	 */
	public static final int EVENTPARAM_LIMIT_OVER_INLINE_FLASH_NUM     = 0x0008; 


	
	/**********************************************************************
	 * 各種報告系イベント通知.
	 * @param event event識別ID.
	 * @param intData 処理結果.
	 * @param bitField オプション値. (Operation固有のデータ値)
	 *********************************************************************/
	void  notifyReportEvent(int event, int[] intData, int bitField, Object[] objectData, int option);

}
