/*
 * Defines the shared vocabulary between an HTML compose engine and the code that handles its
 * events: bit-flag constants for insertable inline data types, decoration attributes, event ids
 * and event parameters, plus one callback. An implementer receives each event through
 * procHtmlComposeEvent, branches on eventId, then reads eventParam against the parameter group for
 * that event. Most groups give each value its own bit so values can be OR-ed together. Several
 * event ids are multi-bit values, though, so event ids must be matched by equality rather than by
 * mask tests.
 */
package jp.belsabex.android.mua.compat.view;

import android.content.Context;

public interface HtmlComposeListener {
	//--------------------------------------------
	// インラインデータ種別
	//--------------------------------------------
	public static final int REQ_INLINE_DATA_TYPE_IMAGE      = 1 << 0; //!< イメージとしてアタッチ可能にする
	/**
	 * Each inline data type has its own bit (1, 2, 4 up to 32), so a mask such as IMAGE |
	 * GIF_EMOJI = 0x11 allows both types at once.
	 */
	public static final int REQ_INLINE_DATA_TYPE_SWF        = 1 << 1; //!< フラッシュとしてアタッチ可能にする
	public static final int REQ_INLINE_DATA_TYPE_BGIMAGE    = 1 << 2; //!< 背景イメージとしてセット可能にする
	public static final int REQ_INLINE_DATA_TYPE_BGSOUND    = 1 << 3; //!< 背景sndとしてセット可能にする
	public static final int REQ_INLINE_DATA_TYPE_GIF_EMOJI  = 1 << 4; //!< GIF絵文字としてセット可能にする
	public static final int REQ_INLINE_DATA_TYPE_TEMPLATE   = 1 << 5; //!< テンプレートによる入力欄リセット

	//--------------------------------------------
	// モジュールデコレーション
	//--------------------------------------------
	public static final int DECORATION_ATTR_NONE         = 0x00;
	/**
	 * Decoration attributes are distinct bits from 0x01 to 0x1000 and can be OR-ed; NONE is 0, so
	 * testing for it needs equality, not a mask. The three alignment bits and the three FONTSIZE_
	 * size bits are independent values, not a packed field.
	 */
	public static final int DECORATION_ATTR_FONTSIZE     = 0x01;
	public static final int DECORATION_ATTR_FONTCOLOR    = 0x02;
	public static final int DECORATION_ATTR_TELOP        = 0x04;
	public static final int DECORATION_ATTR_SWING        = 0x08;
	public static final int DECORATION_ATTR_ALIGNLEFT    = 0x10;
	public static final int DECORATION_ATTR_ALIGNCENTER  = 0x20;
	public static final int DECORATION_ATTR_ALIGNRIGHT   = 0x40;
	public static final int DECORATION_ATTR_BLINK        = 0x80;
	public static final int DECORATION_ATTR_IMAGE        = 0x100;
	public static final int DECORATION_ATTR_OBJECT       = 0x200;
	public static final int DECORATION_ATTR_FONTSIZE_LARGE  = 0x400;
	public static final int DECORATION_ATTR_FONTSIZE_MEDIUM = 0x800;
	public static final int DECORATION_ATTR_FONTSIZE_SMALL  = 0x1000;

	//--------------------------------------------
	// イベント種別
	//--------------------------------------------
	public static final int EVENTID_STARTED                         = (1<<0);      // エンジン起動完了
	public static final int EVENTID_COMPLETED                       = (1<<1);      // エンジン終了完了
	public static final int EVENTID_UNRESOLVE_RESOURCE              = (1<<5);      // 解決不能リソース
	public static final int EVENTID_FORMAT_CHANGE                   = (1<<6);      // 編集フォーマット変化
	public static final int EVENTID_SIZE_NOTIFY                     = (1<<7);      // サイズ通知
	public static final int EVENTID_INLINE_ATTACH_SIZE_NOTIFY       = (1<<8);      // インラインアタッチ可能サイズ取得
	public static final int EVENTID_REQUEST_INLINE_ATTACHMENT       = (1<<9);      // アタッチ要求
	public static final int EVENTID_CURSOR_MOVE                     = (1<<10);     // カーソル移動
	public static final int EVENTID_ABORT                           = (1<<11);     // エンジン異常終了
	public static final int EVENTID_LIMIT_OVER                      = (1<<12);     // アタッチ後のサイズが上限を超えた場合
	public static final int EVENTID_START_SELECT_ACTION             = (1<<13);     // Select状態の開始
	public static final int EVENTID_END_SELECT_ACTION               = (1<<14);     // Select状態の終了
	public static final int EVENTID_SELECT_REMOVE_DECORATION        = (1<<15);     // Select状態からデコレーションが消えたことの通知
	public static final int EVENTID_UNDO_INVALID                    = (1<<16);     // ロールバック無効
	public static final int EVENTID_UNDO_VALID                      = (1<<17);     // ロールバック有効
	public static final int EVENTID_DELETE                          = (1<<18);     // Delete
	public static final int EVENTID_DECORATION_PANEL_CLOSED         = (1<<19);     // デコレーションパネルクローズ
	public static final int EVENTID_TOUCH_HOLD                      = (1<<20);     // 長押し
	public static final int EVENTID_IME_CLOSE                       = (1<<21);     // IMEクローズ
	public static final int EVENTID_COPY                            = (1<<22);     // コピー
	/**
	 * 3<<21 is 0x600000, the same bits as IME_CLOSE | COPY, so a test like (eventId &
	 * EVENTID_COPY) != 0 also matches a cut; compare with ==.
	 */
	public static final int EVENTID_CUT                             = (3<<21);     // カット
	public static final int EVENTID_PASTE                           = (1<<23);     // ペースト
	public static final int EVENTID_START_DRAWING                   = (1<<24);     // 描画開始
	public static final int EVENTID_DELETE_FLASH_DATA               = (1<<26);     // フラッシュで抜けていた所を削除
	public static final int EVENTID_DELETE_UNSUPORT_TAG             = (1<<25);     // サポート外のタグを削除
	public static final int EVENTID_DETECT_INTERNAL_LOW_MEMORY      = (1<<29);     // 内部ヒープ低下検出
	public static final int EVENTID_PARSE_TAG_NEST_LEVEL_OVER       = (1<<28);     // パース中のタグネストの深さ超過
	/**
	 * 5<<24 sets bits 24 and 26, 6<<24 sets bits 25 and 26, and 7<<24 sets bits 24 to 26, all
	 * overlapping START_DRAWING, DELETE_UNSUPORT_TAG and DELETE_FLASH_DATA, so each is recognised
	 * only by its exact value.
	 */
	public static final int EVENTID_DELETE_BGSOUND                  = (5<<24);     // BGSound削除
	public static final int EVENTID_DELETE_BGIMAGE                  = (6<<24);     // BGIMAGE削除
	/**
	 * 0x30<<24 sets bits 28 and 29, the same as PARSE_TAG_NEST_LEVEL_OVER |
	 * DETECT_INTERNAL_LOW_MEMORY.
	 */
	public static final int EVENTID_DELETE_INLINE_IMG               = (0x30<<24);  // インラインアタッチメント削除
	public static final int EVENTID_DISABLED_MEDIA                  = (7<<24);     // 機能制限で対応不能なメディアの検出
	/**
	 * 0x9999 is not a single bit and shares bits with STARTED, SIZE_NOTIFY and others, so it too
	 * must be matched by equality.
	 */
	public static final int EVENTID_EXCEPTION                       = 0x9999;

	//--------------------------------------------
	// イベントパラメータ
	//--------------------------------------------
	public static final int EVENTPARAM_NONE                         = 0x00;
	public static final int EVENTPARAM_FLASH_DELETE                 = 0x01;
	/**
	 * Same value 0 as EVENTPARAM_NONE, so a parameter of 0 alone does not say which was meant; the
	 * event id decides.
	 */
	public static final int EVENTPARAM_BGSOUND_DELETE               = 0x00; // BGSound削除時のパラメータ
	/**
	 * CANCEL (0x10) has the same value as LIMIT_OVER_INLINE_FLASH_NUM, so parameter values only
	 * mean something together with the eventId they arrive with.
	 */
	public static final int EVENTPARAM_CANCEL                       = 0x10;
	public static final int EVENTPARAM_CUT                          = 0x20;

	// EVENTID_LIMIT_OVER発生時のパラメータ
	public static final int EVENTPARAM_LIMIT_OVER_INLINE_DATA_SIZE  = 0x04;//!< インラインアタッチメント全データ制限超過
	/**
	 * Limit-over parameters are distinct bits from 0x01 to 0x10, so each one can be tested with a
	 * mask on eventParam.
	 */
	public static final int EVENTPARAM_LIMIT_OVER_INLINE_DATA_NUM   = 0x08;//!< インラインアタッチメント数制限超過
	public static final int EVENTPARAM_LIMIT_OVER_INLINE_FLASH_NUM  = 0x10;//!< インラインFLASH数制限超過
	public static final int EVENTPARAM_LIMIT_OVER_TEXT_1            = 0x01;//!< テキスト制限超過1(MIMEタグ除く)
	public static final int EVENTPARAM_LIMIT_OVER_TEXT_2            = 0x02;//!< テキスト制限超過2(MIMEタグ含む)

	// EVENTID_FORMAT_CHANGE発生時のパラメータ
	public static final int EVENTPARAM_FORMAT_TYPE_HTML             = 0x00;//!< HTML形式に変換された
	/**
	 * HTML is 0, the same number as EVENTPARAM_NONE.
	 */
	public static final int EVENTPARAM_FORMAT_TYPE_TEXT             = 0x01;//!< Text形式に変換された

	/**
	 * Single entry point for every engine event: eventId selects the event, eventParam holds a
	 * value from the matching group, and detail and data carry extra event-specific values whose
	 * types this signature leaves open.
	 */
	public void procHtmlComposeEvent(final Context context, int eventId, int eventParam, int detail, Object data);
}
