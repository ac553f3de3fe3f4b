/*
 * Holds environment-dependent settings for outgoing mail and HTML display as public instance
 * fields that a subclass can reassign, plus abstract hooks that each subclass must implement for
 * HTML escaping, anchor finding, content IDs and scheme replacement. The concrete getters turn the
 * numeric transfer-encoding fields into MIME transfer-encoding tokens and choose the outgoing
 * charset, falling back to ISO-2022-JP when CharsetUtil rejects the configured one. The other
 * concrete methods are defaults that return null, -1 or their input unchanged.
 * DependencyFactory.createInstance is the declared source of instances.
 */
package jp.belsabex.android.mua.view.dependent;

import java.util.HashMap;
import java.util.HashSet;

import jp.belsabex.android.mua.view.util.CharsetUtil;

/**
 * 環境依存の値を保持する抽象クラス
 */
public abstract class Dependent {

	//最小
	public static final int OUTGOING_MAIL_TRANSFER_LINELENGTH_MIN = 64;

	//標準
	public static final int OUTGOING_MAIL_TRANSFER_LINELENGTH_DEFAULT = 990;

	//最大
	public static final int OUTGOING_MAIL_TRANSFER_LINELENGTH_MAX = 998;

	//折り返さない
	public static final int OUTGOING_MAIL_TRANSFER_LINELENGTH_IGNORE = 0;


	//自動カット用メッセージ
	public static String OUTGOING_AUTOCUT_NOTICE = "--" + "規定サイズ超過によりカット" + "--";

	/* 送信時の転送エンコード形式 */
	public final int TRANSFER_7BIT = 0;
	/**
	 * These are final instance fields with constant initializers, so they count as constant
	 * expressions and can serve as case labels in the transfer getters below.
	 */
	public final int TRANSFER_QP = 1;
	public final int TRANSFER_B64 = 2;

	/* マルチパートの種別 */
	public final String MULTIPART_MIXED = "mixed";
	public final String MULTIPART_RELATED = "related";

	/**
	 * Starts as null, and nothing in this class assigns it.
	 */
	public HashMap<String, String> CHAR_REFS_STR = null;

	/*
	 * Content-Typeと拡張子のMap
	 */
	private static final HashMap<String, String> CONTENT_TYPE_EXTENSIONS;
	static {
		// One static map is shared by every instance, and getExtensionMapForContentType returns
		// this same object, so a change made through it is seen by all instances.
		CONTENT_TYPE_EXTENSIONS = new ExtensionMap();
	};

	/* フラッシュのContent-Type */
	public String CONTENTTYPE_FLASH= "application/x-shockwave-flash";

	/* ルートマルチパートの種別 */
	public String ROOT_MULTIPART= MULTIPART_MIXED;

	/* 送信時のCharset */
	public String OUTGOING_CHARSET= "ISO-2022-JP";

	/* 送信時の転送エンコード */
	public int OUTGOING_PLAIN_MAIL_TRANSFER_ENCODE = TRANSFER_7BIT;
	public int OUTGOING_HTML_MAIL_TRANSFER_ENCODE = TRANSFER_7BIT;
	/**
	 * Attachments default to base64, while plain and HTML bodies default to 7bit.
	 */
	public int OUTGOING_ATTACHMENT_TRANSFER_ENCODE = TRANSFER_B64;

	/* 送信時の行長 */
	public int OUTGOING_PLAIN_MAIL_TRANSFER_LINELENGTH = Dependent.OUTGOING_MAIL_TRANSFER_LINELENGTH_DEFAULT;
	/**
	 * Both default to 990. MimeLineLimitter replaces any value outside 64 to 998 with 990, except
	 * 0, which turns folding off.
	 */
	public int OUTGOING_HTML_MAIL_TRANSFER_LINELENGTH = Dependent.OUTGOING_MAIL_TRANSFER_LINELENGTH_DEFAULT;

	/* フォントサイズ比率(%) */
	public int FONTSIZE_RATE_SMALL = 75;
	public int FONTSIZE_RATE_MEDIUM = 100;
	public int FONTSIZE_RATE_LARGE = 130;
	public int FONTSIZE_RATE_H6 = 50;
	public int FONTSIZE_RATE_H2 = 160;
	public int FONTSIZE_RATE_H1 = 200;

	/* 水平線オブジェクトサイズ */
	public int HORIZON_OBJECT_UPPER_SPACE = 3;
	public int HORIZON_OBJECT_LINE_HEIGHT = 2;
	public int HORIZON_OBJECT_LOWER_SPACE = 3;
	/**
	 * This is computed once during field initialization as 3 + 2 + 3 = 8, so reassigning the three
	 * parts later, for example in a subclass constructor, does not update it.
	 */
	public int HORIZON_OBJECT_HEIGHT =
					HORIZON_OBJECT_UPPER_SPACE +
					HORIZON_OBJECT_LINE_HEIGHT +
					HORIZON_OBJECT_LOWER_SPACE;

	/* アンカー自動変換の為のprefix */
	public String HTML_AUTO_ANCHOR_WEB_TO = "";
	public String HTML_AUTO_ANCHOR_PHONE_TO = "tel:";
	public String HTML_AUTO_ANCHOR_MAIL_TO = "mailto:";

	/* 空白文字の各表現 */
	public String WHITE_SPACE_TAB = "\t";
	public String WHITE_SPACE_CR = "\r";
	public String WHITE_SPACE_LF = "\n";
	public String WHITE_SPACE_32 = "&#32;";
	public String WHITE_SPACE_BLANK = " ";

	/* div終了タグの後に付加する文字列 */
	public String AFTER_DIV_END_TAG = "";

	/* fontタグサイズ */
	public int FONTTAG_SIZE_SMALL = 2;
	public int FONTTAG_SIZE_MEDIUM = 3;
	public int FONTTAG_SIZE_LARGE = 4;

	/* 文字参照の最大長 */
	public int MAX_CHARREF_LEN = 9;

	/* 環境毎独自実装インスタンス */
	public FKCustom fkCustom = null;

	public Dependent(){
	}

	public abstract String decodeHtmlSpecialWords(String str);
	public abstract String encodeHtmlSpecialWords(String str);
	public abstract int getObjectIconResourceId();
	public abstract int getLoadingImageResourceId();
	public abstract int getBrokenImageResourceId();
	/**
	 * hnd receives each anchor as start, length and text through setAnchor, and its isAborted
	 * result asks for the parse to stop.
	 */
	public abstract void findAnchors(final CharSequence str, final int start,
			final int len, final AnchorTextHandler hnd, final int searchIndex);
	public abstract int getBGSoundIconResourceId();
	public abstract int getBGImageIconResourceId();
	public abstract String cutWhiteSpaceWords(String index, boolean lastopt);
	public abstract String makeContentId(
			String base, HashSet<String> contentIdTable, int i,
			String[] ext, String[] result);
	public abstract String replaceSchemes(String str);
	public abstract String replaceSchemes(String str, int mode);

	/**
	 * 送信用Charsetが利用可能であればそのCharsetを、
	 * そうでなければISO-2022-JPを返す
	 */
	public String getOutgoingPlainMailCharset(){
		// Both charset getters return OUTGOING_CHARSET if CharsetUtil accepts it and otherwise
		// ISO-2022-JP, which is also that field's default.
		if(CharsetUtil.isSupportedCharset(OUTGOING_CHARSET)) return OUTGOING_CHARSET;
		else return "ISO-2022-JP";
	}
	public String getOutgoingHtmlMailCharset(){
		if(CharsetUtil.isSupportedCharset(OUTGOING_CHARSET)) return OUTGOING_CHARSET;
		else return "ISO-2022-JP";
	}


	/**
	 * 代替Charsetを返す（既定では指定されたCharsetをそのまま返す）
	 */
	public String getAlternativeCharset(String orig){
		// A null name stays null, and a subclass can override this to map a charset to a
		// substitute.
		if(orig == null) return null;
		return orig;
	}

	public String getOutgoingPlainMailTransfer(){
		String ret = "7bit";

		// A code other than the three constants keeps the initial 7bit, and the HTML getter below
		// follows the same rules.
		switch(OUTGOING_PLAIN_MAIL_TRANSFER_ENCODE){
			case TRANSFER_7BIT:
				ret = "7bit";
				break;
			case TRANSFER_QP:
				ret = "quoted-printable";
				break;
			case TRANSFER_B64:
				ret = "base64";
				break;
		}

		return ret;

	}



	public String getOutgoingHtmlMailTransfer(){
		String ret = "7bit";

		switch(OUTGOING_HTML_MAIL_TRANSFER_ENCODE){
			case TRANSFER_7BIT:
				ret = "7bit";
				break;
			case TRANSFER_QP:
				ret = "quoted-printable";
				break;
			case TRANSFER_B64:
				ret = "base64";
				break;
		}

		return ret;

	}



	public String getOutgoingAttachmentTransfer(){
		// Both the 7bit code and any unknown code give base64, so this getter never yields 7bit.
		String ret = "base64";

		switch(OUTGOING_ATTACHMENT_TRANSFER_ENCODE){
			case TRANSFER_7BIT:
				//添付は7bitでは送らずbase64とする
				ret = "base64";
				break;
			case TRANSFER_QP:
				ret = "quoted-printable";
				break;
			case TRANSFER_B64:
				ret = "base64";
				break;
		}

		return ret;
	}


	public HashMap getExtensionMapForContentType(){
		return CONTENT_TYPE_EXTENSIONS;
	}

	public void replaceHtmlHeadAndTail(String[] param){
	}

	public String getEmojiFontFamily(Object param){
		return null;
	}

	public String getHtmlViewCustomStyles(Object param){
		return null;
	}

	//絵文字のフォントファミリ名
	public String getEmojiFontFamily(){
		return null;
	}

	//HTML表示時の独自文字変換
	public String convertCustomCharInHtmlView(int code, int[] out){
		return null;
	}

	//絵文字の色（既定では指定なし）
	public int getEmojiColor(int code){
		return -1;
	}

	//Android形式の絵文字をキャリア形式に変換する
	public CharSequence toCarrierEmojiString(CharSequence str){
		return str;
	}

	//キャリア形式の絵文字をAndroid形式に変換する
	public CharSequence toAndroidEmojiString(CharSequence str){
		return str;
	}

}
