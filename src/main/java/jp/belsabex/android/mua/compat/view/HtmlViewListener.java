package jp.belsabex.android.mua.compat.view;

import android.content.Context;

/**
 * HTMLのロード、表示に関するイベント通知を受け取るためのリスナー定義です。
 */
public interface HtmlViewListener {
	/**
	 * 制限を超えたことを知らせるイベントIDです。
	 * 超えた制限は{@link #EVENTPARAM_LIMIT_OVER_TEXT_1}などのパラメータで渡されます。
	 */
	public static final int EVENTID_LIMIT_OVER = 0x00001000;

	/**
	 * 処理が中断されたことを知らせるイベントIDです。
	 */
	public static final int EVENTID_ABORT = 0x00000800;

	/**
	 * フォーカスが移動したことを知らせるイベントIDです。
	 */
	public static final int EVENTID_FOCUS_CHANGE = 0x00000004;

	/**
	 * フォーカスがなくなったことを知らせるイベントIDです。
	 */
	public static final int EVENTID_FOCUS_OUT = 0x00000008;

	/**
	 * フォーカスされた領域が操作されたことを知らせるイベントIDです。
	 * 操作の種類は{@link #EVENTPARAM_FOCUS_CLICK_ACTION_TAP}などで渡されます。
	 */
	public static final int EVENTID_FOCUS_CLICKED = 0x00000010;

	/**
	 * リソースを解決できなかったことを知らせるイベントIDです。
	 */
	public static final int EVENTID_UNRESOLVE_RESOURCE = 0x00000020;

	/**
	 * HTMLのロードが開始されたことを知らせるイベントIDです。
	 */
	public static final int EVENTID_STARTED = 0x00000001;

	/**
	 * HTMLのロードが完了したことを知らせるイベントIDです。
	 */
	public static final int EVENTID_COMPLETED = 0x00000002;

	/**
	 * インライン添付のサイズを通知するイベントIDです。
	 */
	public static final int EVENTID_INLINE_ATTACH_SIZE_NOTIFY = 0x00000100;

	/**
	 * サイズを通知するイベントIDです。
	 */
	public static final int EVENTID_SIZE_NOTIFY = 0x00010000;

	/**
	 * 選択動作の開始を知らせるイベントIDです。
	 */
	public static final int EVENTID_START_SELECT_ACTION = 0x00002000;

	/**
	 * 選択動作の終了を知らせるイベントIDです。
	 */
	public static final int EVENTID_END_SELECT_ACTION = 0x00004000;

	/**
	 * ロングタッチを知らせるイベントIDです。
	 */
	public static final int EVENTID_TOUCH_HOLD = 0x00008000;

	/**
	 * コピーを知らせるイベントIDです。
	 */
	public static final int EVENTID_COPY = 0x00800000;

	/**
	 * 描画の開始を知らせるイベントIDです。
	 */
	public static final int EVENTID_START_DRAWING = 0x00400000;

	/**
	 * 内部でメモリ不足を検出したことを知らせるイベントIDです。
	 */
	public static final int EVENTID_DETECT_INTERNAL_LOW_MEMORY = 0x20000000;

	/**
	 * 内部で例外が発生したことを知らせるイベントIDです。
	 * 例外は{@link MailViewException}で渡されます。
	 */
	public static final int EVENTID_EXCEPTION = 0x00009999;

	/**
	 * タグのネストが多すぎることを知らせるイベントIDです。
	 */
	public static final int EVENTID_PARSE_TAG_NEST_LEVEL_OVER = 0x10000000;

	/**
	 * No Parameters.
	 */
	public static final int EVENTPARAM_NONE = 0x00000000;

	/**
	 * {@link #EVENTID_LIMIT_OVER}のイベントで使われるパラメータIDです。
	 */
	public static final int EVENTPARAM_LIMIT_OVER_TEXT_1 = 0x00000001;

	/**
	 * {@link #EVENTID_LIMIT_OVER}のイベントで使われるパラメータIDです。
	 */
	public static final int EVENTPARAM_LIMIT_OVER_TEXT_2 = 0x00000002;

	/**
	 * {@link #EVENTID_LIMIT_OVER}のイベントで使われるパラメータIDです。
	 * インラインデータのサイズが上限を超えたことを表します。
	 */
	public static final int EVENTPARAM_LIMIT_OVER_INLINE_DATA_SIZE = 0x00000004;

	/**
	 * {@link #EVENTID_LIMIT_OVER}のイベントで使われるパラメータIDです。
	 * インラインデータの数が上限を超えたことを表します。
	 */
	public static final int EVENTPARAM_LIMIT_OVER_INLINE_DATA_NUM = 0x00000008;

	/**
	 * {@link #EVENTID_LIMIT_OVER}のイベントで使われるパラメータIDです。
	 * インラインflashの数が上限を超えたことを表します。
	 */
	public static final int EVENTPARAM_LIMIT_OVER_INLINE_FLASH_NUM = 0x00000010;

	/**
	 * フォーカスの対象がmailtoであることを表すパラメータIDです。
	 */
	public static final int EVENTPARAM_FOCUS_TYPE_MAILTO = 0x00000080;

	/**
	 * フォーカスの対象が電話番号であることを表すパラメータIDです。
	 */
	public static final int EVENTPARAM_FOCUS_TYPE_PHONETO = 0x00000040;

	/**
	 * フォーカスの対象がWebのアドレスであることを表すパラメータIDです。
	 */
	public static final int EVENTPARAM_FOCUS_TYPE_WEBTO = 0x00000020;

	/**
	 * フォーカスの対象がHTMLタグであることを表すパラメータIDです。
	 */
	public static final int EVENTPARAM_FOCUS_TYPE_HTMLTAG = 0x00000008;

	/**
	 * {@link #EVENTID_FOCUS_CLICKED}のイベントで使われるパラメータIDです。
	 * タップを表します。
	 */
	public static final int EVENTPARAM_FOCUS_CLICK_ACTION_TAP = 0x00000001;

	/**
	 * {@link #EVENTID_FOCUS_CLICKED}のイベントで使われるパラメータIDです。
	 * スライドを表します。
	 */
	public static final int EVENTPARAM_FOCUS_CLICK_ACTION_SLIDE = 0x00000002;

	/**
	 * {@link #EVENTID_FOCUS_CLICKED}のイベントで使われるパラメータIDです。
	 * ロングタッチを表します。
	 */
	public static final int EVENTPARAM_FOCUS_CLICK_ACTION_LONG_PRESS = 0x00000003;

	/**
	 * イベントを受け取ります。
	 * @param c コンテキストです。
	 * @param i イベントIDです。
	 * @param event イベントに付随するパラメータです。
	 * @param paramId イベントに付随するパラメータです。
	 * @param detail イベントに付随するオブジェクトです。
	 */
	void procHtmlViewEvent(Context c, final int i, final int event, final int paramId, final Object detail);
}
