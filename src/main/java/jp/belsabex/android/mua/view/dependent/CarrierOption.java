/*
 * Sets fixed per-carrier options for HTML conversion and composition on top of the defaults in
 * CarrierOptionBase. The nested tag-support interface redeclares every flag of its base interface,
 * so a name read through CarrierOption.HtmlComposeTagSupport gets the value here, which hides the
 * base value.
 */
package jp.belsabex.android.mua.view.dependent;

/**
 * キャリア毎に決まっているオプション
 */
public interface CarrierOption extends CarrierOptionBase {

	/** HTMLコンバート時に使用する対象キャリアバージョン */
	final String CARRIER_VERSION = "docomo/0";

	/** Uppercase タグ名利用可否判定 */
	final boolean USE_UPPERCASE_TAGNAME = true;

	/** 読み込み時にmeta charsetを参照する可否判定 */
	final boolean READ_META_CHARSET = false;

	/** 絵文字のフォントファミリを置換するか */
	final boolean REPLACE_EMOJI_FONT_FAMILY = true;

	/** テーブルの強制シングルカラム表示 */
	final boolean ALWAYS_SINGLE_COLUMN = true;

	/** HTMLコンバート時、object要素を空白に置き換える */
	final boolean OBJECT_REPLACE_BY_SPACE = true;

	/** HTMLコンバート時にalign/scroll設定時に改行を挿入 */
	final boolean INSERT_NEWLINE_ON_SET_ALIGNSCROLL = true;

	/** HTML編集時に使用される各種タグのサポート有無 */
	interface HtmlComposeTagSupport extends HtmlComposeTagSupportBase {
		/**
		 * Compared with the base, bold, italic, font face, body background and marquee direction
		 * are turned off here; hr width, size and align stay false.
		 */
		final boolean TAG_BOLD = false;
		final boolean TAG_ITALIC = false;
		final boolean ATTR_FONT_FACE = false;
		final boolean ATTR_BODY_BACKGROUND = false;
		final boolean ATTR_HR_WIDTH = false;
		final boolean ATTR_HR_SIZE = false;
		final boolean ATTR_MARQUEE_DIRECTION = false;
		final boolean ATTR_HR_ALIGN = false;
	}
}
