/*
 * Holds the mail view's configuration: default charsets, enabled media type prefixes, size and
 * image limits, link focus masks, quotation style, IME extras and undo depth. One shared instance
 * is built when the class loads and is returned by getCommonSetting; copy builds a separate
 * instance by reading each getter of a source and passing the value to the matching setter, so
 * every value goes through the same clamping as a direct call. Setters replace null or
 * out-of-range input with fixed defaults. dispose nulls the reference fields, after which reads of
 * them yield null, except getImageSizeLimitations, which rebuilds its default array.
 */
package jp.belsabex.android.mua.view;

import android.os.Bundle;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.view.dependent.DependencyFactory;
import jp.belsabex.android.mua.view.dependent.Dependent;

/**
  共通設定クラス.
 */
public class MailSetting {

	private static final String TAG = "MailSetting";

    /**
     * Upper bound enforced by setMaxUndoSteps and also the starting value of maxUndoSteps.
     */
    public static final int SIZE_MAX_UNDO_STEPS    = 10;   // 最大undo可能履歴数

	/**
	 * Default charset.
	 */
	private String textCharset = "iso-8859-1";
	
	/**
	 * Both charsets start as iso-8859-1, the same name that setDefaultCharset and
	 * getDefaultCharset(int) fall back to.
	 */
	private String decorationCharset = "iso-8859-1";


	/**
	 * Default content transfer.
	 */
	private String plainTransfer       = "7bit"; 
	private String htmlTransfer        = "quoted-printable";
	private String attachmentTransfer  = "Base64";

	
	/**
	 * HTML版デフォルト表示.
	 */
	private String fallbackString = "";

	/**
	 * 表示可能装飾Content-Type.
	 */
	private String[] enabledImageTypes  = {"image/"};
	/**
	 * Entries are prefixes compared against media types; setEnableMediaType lower-cases them and
	 * restores these one-entry defaults when handed null.
	 */
	private String[] enabledAudioTypes  = {"audio/"};
	private String[] enabledObjectTypes = {""};

	/**
	 * 添付可能背景画像指定.
	 */
	private boolean allowedBGImage  = true;
	/**
	 * The icon flags are stored independently of the media flags, all four by setEnableBGMedia.
	 */
	private boolean allowedBGImageIcon = true;

	/**
	 * 添付可能背景音声指定.
	 */
	private	boolean allowedBGSound  = true;
	/**
	 * Same pairing for sound: whether sound is allowed and whether its icon is shown are separate
	 * values.
	 */
	private boolean allowedBGSoundIcon = true;

	/**
	 * 閾値 bytes.
	 */		
	private int binaryDataThreshold = 100000;

	
	/**
	 * 制限サイズ値: HTML, 内部Data, inline画像, SWF, 全体.
	 */
	private int[] sizeLimitations        = {10000, 2097152, 20, 2, -1};
	/**
	 * Written by setSizeLimitations together with the limits, even when the limits argument is
	 * null.
	 */
	private boolean checkWithFullDataSize = false;


	/**
	 * inline画像拡大率.
	 */
	private int       defaultExpandRate             = 100; 	
	/**
	 * setDefaultExpandRateOfInlineImage writes this flag and defaultExpandRate together; a
	 * negative rate is stored as 100.
	 */
	private boolean   inlineImageFitWidthScreenWidth = true;


	/**
	 * 格納可能Inline画像サイズ.
	 */
	private int[] imageSizeLimitations = {1024, 1024, -1};


	/**
	 * 添付署名配置位置.
	 */
	private int signaturePosition = SIGNATURE_BOTTOM;


	/**
	 * リンク定義ONかOFF.
	 */
	private int schemeFocus = SCHEME_MAIL | SCHEME_URL | SCHEME_PHONE;

	/**
	 * リンク定義ONかOFF.
	 */
	private int tagFocus = (TAG_A | TAG_IMG |  TAG_OBJECT | TAG_JUMP);

	/**
	 * 引用設定.
	 */
	private String quotationString     = ">";
	/**
	 * Opaque ARGB colour ints; setQuotationProperty restores this three-entry array when given
	 * null colours.
	 */
	private int[]  quotationColors     = {0xFF008000, 0xFF0000A0, 0xFFC00000}; 
	/**
	 * Toggled only through enableQuotation, independently of the quotation string and colours.
	 */
	private boolean quotationEnabled   = true;


	/**
	 * Exif Orientationタグ動作設定.
	 */
	private boolean exifOrientationTagEnabled   = true;  // 有効


	/**
	 * 外部入力文字入力フィルタ.
	 */
	private Bundle  imeExtras      = null;
	/**
	 * Stored and returned as given, with no validation.
	 */
	private String  imeEmojiProperty = null;

	
	/**
	 * 格納上限数.
	 */
	private int maxUndoSteps = SIZE_MAX_UNDO_STEPS;  //default.

	
	/***********************
	 * Members for dependent data
	 ***********************/
	private   Dependent     dependent    = null;


	/**
	 * Created during class initialisation, so the private constructor runs once before any caller
	 * reaches getCommonSetting.
	 */
	private static MailSetting instance = new MailSetting();

	//==========================================================
	// Enumerators.
	//==========================================================

	public static final String AUTO_DETECT = "auto_detect";

	/**
	 * 署名配置位置.
	 */
	public static final int SIGNATURE_BOTTOM = 0x00;
	/**
	 * SIGNATURE_MIDDLE is the only value setSignaturePosition keeps; every other value becomes
	 * SIGNATURE_BOTTOM.
	 */
	public static final int SIGNATURE_MIDDLE = 0x10;

	/** 
	 * コンテント配置偏重指定.
	 */
	public  static final	int CONTENT_DECORATION = 0x0000;
	/**
	 * These two select the charset in getDefaultCharset(int): CONTENT_TEXT (1) gives textCharset,
	 * CONTENT_DECORATION (0) gives decorationCharset.
	 */
	public  static final	int CONTENT_TEXT       = 0x0001;

	/** 
	 * 装飾Attribute.
	 */
	public static final int DECORATION_ATTR_NONE             = 0x00000000;
	/**
	 * Apart from DECORATION_ATTR_NONE, which is zero, each attribute is a distinct single bit, so
	 * several can be combined with OR in one int.
	 */
	public static final int DECORATION_ATTR_FONTSIZE         = 0x00000001;
	public static final int DECORATION_ATTR_FONTSIZE_LARGE   = 0x00000002;
	public static final int DECORATION_ATTR_FONTSIZE_MEDIUM  = 0x00000004;
	public static final int DECORATION_ATTR_FONTSIZE_SMALL   = 0x00000008;
	public static final int DECORATION_ATTR_FONTCOLOR        = 0x00000010;
	public static final int DECORATION_ATTR_FONTSTYLE_BOLD   = 0x00000020;
	public static final int DECORATION_ATTR_FONTSTYLE_ITALIC = 0x00000040;
	public static final int DECORATION_ATTR_ALIGNLEFT        = 0x00000100;
	public static final int DECORATION_ATTR_ALIGNCENTER      = 0x00000200;
	public static final int DECORATION_ATTR_ALIGNRIGHT       = 0x00000400;
	public static final int DECORATION_ATTR_SWING            = 0x00002000;
	public static final int DECORATION_ATTR_BLINK            = 0x00001000;
	public static final int DECORATION_ATTR_TELOP            = 0x00004000;
	public static final int DECORATION_ATTR_TELOP_LTR        = 0x00008000;
	public static final int DECORATION_ATTR_IMAGE            = 0x00010000;
	public static final int DECORATION_ATTR_OBJECT           = 0x00020000;
	public static final int DECORATION_ATTR_MULTIPLE         = 0x01000000;


	
	/** 
	 * focus-scheme number.
	 */
	public static final int SCHEME_MAIL  = 0x00000001; 
	/**
	 * The OR of all three scheme bits is the mask enableSchemeFocus applies, so any other bit
	 * passed to it is dropped.
	 */
	public static final int SCHEME_URL   = 0x00000002; 
	public static final int SCHEME_PHONE = 0x00000004; 

	/** 
	 * タグ Resolve Option.
	 */
	public static final int TAG_A         = 0x00000001;
	/**
	 * The OR of these four tag bits is the mask enableTagFocus applies; other bits are dropped.
	 */
	public static final int TAG_IMG       = 0x00000002;
	public static final int TAG_OBJECT    = 0x00000004;
	public static final int TAG_JUMP      = 0x00000008;


	/**
	 * コンテントサイズ、制限値指定.
	 */
	public  static final	int SIZE_DONT_CARE     = -1;


	/**
	 * 状態値.
	 */
	public static final int STATE_INIT         = 0x00;
	/**
	 * Apart from STATE_INIT, which is zero, each state is a separate bit and can be combined with
	 * the others.
	 */
	public static final int STATE_SET_MESSAGE  = 0x01;
	public static final int STATE_CHANGED      = 0x02;
	public static final int STATE_UPDATING     = 0x04;
	public static final int STATE_RANGE_SELECT = 0x10;


	/**
	 * 表示モード.
	 */
	public static final int VIEWMODE_NORMAL  = 0;
	/**
	 * Sequential values rather than bit flags.
	 */
	public static final int VIEWMODE_SUMMARY = 1;


	//-------------------------------------------------------------
	// Content Decoration Info.
	//-------------------------------------------------------------

	// Wallpaper function.
	public static final int DECORATION_BG_CLEAR      = 0;
	/**
	 * Sequential codes, unlike the bit flags above.
	 */
	public static final int DECORATION_BG_PLAIN_COLOR= 1;
	public static final int DECORATION_BG_FROM_SDCARD= 2;


	//==========================================================
	// Constructor.
	//==========================================================

	private MailSetting() {
		// The constructor is private, so instances come only from the static field and from copy.
		super();
		
		// Logs each construction, which also records the shared instance created at class load.
		Log.v(TAG, "MailSetting(): " + this);
	}

	//==========================================================
	// Disposing.
	//==========================================================

	@Override
	protected void finalize() throws Throwable {
		// The parent finalizer runs first, then dispose clears this object's references.
		super.finalize();
		dispose();
	}
	
	/**
	 * Only reference fields are cleared; primitive settings such as limits, flags and masks keep
	 * their values. Repeated calls are harmless because each step only assigns null.
	 */
	public void dispose() {
		dependent    = null;
		textCharset       = null;
		decorationCharset = null;
		plainTransfer       = null; 
		htmlTransfer        = null;
		attachmentTransfer  = null;
		fallbackString      = null;

		enabledImageTypes  = null;
		enabledAudioTypes  = null;
		enabledObjectTypes = null;
		
		sizeLimitations    = null;
		imageSizeLimitations   = null;
		quotationString    = null;
		quotationColors    = null;

		imeExtras = null;
		imeEmojiProperty = null;

		
		Log.v(TAG, "dispose(): " + this);
	}

	
	//==========================================================
	// Utilities.
	//==========================================================

	/**
	 * コピー.
	 */
	static MailSetting copy(MailSetting src) {
		// Starts from field defaults, so a null src yields an instance holding only the defaults.
		MailSetting newInstance = new MailSetting();

		if (src != null) {
			// The Dependent object is shared between source and copy, not duplicated.
			newInstance.setDependency(src.getDependencyAccesor());

			String[] charsets = src.getDefaultCharset();
			// getDefaultCharset() always returns two entries, and setDefaultCharset re-checks
			// them, so a null entry (after dispose) becomes iso-8859-1 in the copy.
			newInstance.setDefaultCharset(charsets[0], charsets[1]);
			// setEnableMediaType copies entries into the new instance's own arrays, so the copy
			// never shares these arrays with src.
			newInstance.setEnableMediaType(src.getEnabledImageTypes(), src.getEnabledAudioTypes(), src.getEnabledObjectTypes());
			newInstance.setEnableBGMedia(
				src.isAllowedBGImage(),  src.isAllowedShowingBGImageIcon(), 
				src.isAllowedBGSound(),  src.isAllowedShowingBGSoundIcon() );

			// Copied element by element into the new instance's array; null limits from a disposed
			// source turn into the defaults.
			newInstance.setSizeLimitations(src.getSizeLimitations(), src.shouldCheckWithFullDataSize() );
			newInstance.setBinaryDataThreshold(src.getBinaryDataThreshold());
			newInstance.setImageSizeLimitations(src.getImageSizeLimitations());
			newInstance.setDefaultExpandRateOfInlineImage(
				src.getDefaultExpandRateOfInlineImage(), 
				src.isInlineImageFitWidhScreenWidth());
			newInstance.enableExifOrientationTag(src.isExifOrientationTagEnabled());
			newInstance.setSignaturePosition(src.getSignaturePosition());
			// Passing true replaces the whole default mask, so the copy's mask equals the source's
			// instead of adding to it.
			newInstance.enableSchemeFocus(src.getEnabledSchemeFocus(), true);
			newInstance.enableTagFocus(src.getEnabledTagFocus(), true);
			newInstance.setQuotationProperty(src.getQuotationString(), src.getQuotationColors());
			newInstance.enableQuotation(src.isQuotationEnabled());
			// The Bundle reference itself is shared between source and copy.
			newInstance.setImeExtras(src.getImeExtras());
			newInstance.setImeEmojiProperty(src.getImeEmojiProperty());
			// Goes through the same clamp as any other call, so the copy's value is always between
			// -1 and SIZE_MAX_UNDO_STEPS.
			newInstance.setMaxUndoSteps(src.getMaxUndoSteps());
		}

		return newInstance;
	}
	
	
	/**
	 * Get common instance.
	 */
	public static MailSetting getCommonSetting() {
		// Every caller gets this same object, so a change made through one caller is seen by all.
		return instance;
	}


	//=====================================================
	// Dependency Info Accessor.
	//=====================================================
	
	public void setDependencyViewData(DependencyFactory data) {
		// data must not be null; any earlier Dependent is replaced by the new one.
		dependent = data.createInstance();
	}

	/**
	 * Package-private; stores the reference as given, and copy uses it to share the source's
	 * Dependent.
	 */
	void setDependency(Dependent dep) {
		dependent = dep;
	}
	
	public Dependent getDependencyAccesor() {
		return  dependent;
	}


	//=====================================================
	// Charset Info Accessor.
	//=====================================================
		
	/**********************************************************************
	 * IllegalCharsetException発生にも対応して利用可否判定を行う.
	 *********************************************************************/
	private static boolean isCharsetSupported(String cs) {
		// Charset.isSupported throws IllegalCharsetNameException for a malformed name; that case
		// is reported as unsupported instead of propagating.
		boolean ret = true;
		try {
			ret = Charset.isSupported(cs);
		} catch (IllegalCharsetNameException e) {
			Log.v(TAG, "illegal charset name: " + cs);
			ret = false;
		}
		return ret;
	}

	
	/**********************************************************************
	 * Text系CharSet指定. 
	  * Decoration : Decoration系CharSet指定.
	 *********************************************************************/
	public void setDefaultCharset(String text, String decoration) {
		// Each argument is judged on its own. For example, ("UTF-8", "bad name!") keeps UTF-8 for
		// text and falls back to iso-8859-1 for decoration, because the space makes the second
		// name illegal.
		if (text != null && isCharsetSupported(text)) {
			textCharset = text;
		} else {
			textCharset = "iso-8859-1";
		}
		
		if (decoration != null && isCharsetSupported(decoration)) {
			decorationCharset = decoration;
		} else {
			decorationCharset = "iso-8859-1";
		}
	}

	/**********************************************************************
	 * Text系CharSet指定.
	 *********************************************************************/
	public String[] getDefaultCharset() {
		// A fresh array on each call, so callers may change it without touching the stored values.
		return new String[] {textCharset, decorationCharset};
	}


	/**********************************************************************
	 * CharSet値取得.
	  *
	 * @param type CONTENT_TEXT or CONTENT_DECORATION.
	 * @return CharSet名称.
	 *********************************************************************/
	public String getDefaultCharset(int type) {
		String ret = null;

		// For example, 1 returns textCharset, 0 returns decorationCharset, and 2 or any other
		// value returns iso-8859-1.
		switch(type) { 
		case CONTENT_TEXT:
			ret = textCharset;
			break;
		
		case CONTENT_DECORATION:
			ret = decorationCharset;
			break;

		default:
			ret = "iso-8859-1";
		}
		
		return ret;
	}

	
	//=====================================================
	// Transfer Encoding Accessor.
	//=====================================================
	
	/**********************************************************************
	 * Transfer Encoding値取得(Array).
	  *
	  * @return [0]:text, [1]:html, [2]:attachment.
	  *
	  * Deprecated; use Dependent#getOutgoingPlainMailTransfer(), getOutgoingHtmlMailTransfer() and getOutgoingAttachmentTransfer().
	 *********************************************************************/
	public String[] getDefaultTransferEncoding() {

		// Logs on every call. The values come from the Dependent, not from the transfer fields of
		// this class.
		Log.v(TAG, "getDefaultTransferEncoding() has been deprecated. Use Dependent#getOutgoingPlainMailTransfer(), getOutgoingHtmlMailTransfer() and getOutgoingAttachmentTransfer().");
		
		String result[] = new String[3];
		
		// Without a Dependent all three entries stay null.
		if (dependent != null) {
			result[0] = dependent.getOutgoingPlainMailTransfer();
			result[1] = dependent.getOutgoingHtmlMailTransfer();
			result[2] = dependent.getOutgoingAttachmentTransfer();
		}
		
		return result;
	}


	/**********************************************************************
	 * Transfer Encoding値取得.
	  *
	 * @param type 1:Text, 0:html, -1:attachment.
	 * @return Transfer Encoding値.
	 * Deprecated; use Dependent#getOutgoingPlainMailTransfer(), getOutgoingHtmlMailTransfer() and getOutgoingAttachmentTransfer().
	 *********************************************************************/
	public String getDefaultTransferEncoding(int type) {

		Log.v(TAG, "getDefaultTransferEncoding() has been deprecated. Use Dependent#getOutgoingPlainMailTransfer(), getOutgoingHtmlMailTransfer() and getOutgoingAttachmentTransfer().");
		
		// "Base64" is the answer when no Dependent is set and for any type other than -1, 0 or 1.
		String ret = "Base64";
		if (dependent == null) {
			return ret;
		}

		// For example, type 5 matches no case and returns "Base64", while type 0 asks the
		// Dependent for the HTML transfer.
		switch(type) {
		case -1:
			ret = dependent.getOutgoingAttachmentTransfer();
			break;

		case 0:
			ret = dependent.getOutgoingHtmlMailTransfer();
			break;

		case 1:
			ret = dependent.getOutgoingPlainMailTransfer();
			break;
		}

		return ret;
	}


	//=====================================================
	// Charset resolving.
	//=====================================================
	
	String resolveAlternativeCharset(String origCs) {
		// Without a Dependent, or for a null name, origCs comes back unchanged; otherwise the
		// Dependent's answer is returned, which may be null.
		String newCs = origCs;
		
		try {
			// dependentに伺いを立てる.
			if (dependent != null && origCs != null) {
				newCs = dependent.getAlternativeCharset(origCs);
				if (newCs != null) {
					newCs.equalsIgnoreCase(origCs);
				}
			}
		} catch (Exception e) {
			// If getAlternativeCharset throws, newCs still holds origCs, so the original name is
			// returned.
			e.printStackTrace();
		}
		
		return newCs;
	}

	
	//=====================================================
	// CharSetOption.
	//=====================================================
	
	/**
	 * CharsetOption指定.
	 */
	public void setCharsetOption(String option) {}

	/*
	 * CharsetOption取得.
	 */
	public String  getCharsetOption() {
		// Always null; setCharsetOption above ignores its argument.
		return null;
	}


	//=====================================================
	// MediaInfo Accessor.
	//=====================================================

	/**********************************************************************
	 * Media Type可否指定.<br>
	 * String[]に対応するprefixが設定されていればBrowserにより描画する.<br>
	 * Play関連は別途指定.
	 * @param image    enableの場合、String[0] => prefix文字列(image/).
	 * @param audio    enableの場合、String[0] => prefix文字列(audio/).
	 * @param object   enableの場合、String[0] => prefix文字列().
	 *********************************************************************/
	public void setEnableMediaType(String[] image, String[] audio, String[] object) {
		// The three lists follow the same steps: null restores the default, otherwise each entry
		// is copied lower-cased.
		int i, cnt;

		if (image == null) {
			enabledImageTypes = new String[]{"image/"};
		} else {
			cnt = image.length;
			// The current array is reused when the lengths match and replaced otherwise; in both
			// cases the caller's array is not kept. For example, {"IMAGE/JPEG"} becomes
			// {"image/jpeg"}. A null element throws NullPointerException.
			if (enabledImageTypes == null || enabledImageTypes.length != cnt) {
				enabledImageTypes = new String[cnt];
			}
			for (i = 0;  i < cnt;  i++) {  enabledImageTypes[i] = new String(image[i]).toLowerCase(); }
		}

		if (audio == null) {
			enabledAudioTypes = new String[]{"audio/"};
		} else {
			cnt = audio.length;
			if (enabledAudioTypes == null || enabledAudioTypes.length != cnt) {
				enabledAudioTypes = new String[cnt];
			}
			for (i = 0;  i < cnt;  i++) {  enabledAudioTypes[i] = audio[i].toLowerCase(); }
		}

		if (object == null) {
			enabledObjectTypes = new String[]{""};
		} else {
			cnt = object.length;
			if (enabledObjectTypes == null || enabledObjectTypes.length != cnt) {
				enabledObjectTypes = new String[cnt];
			}
			for (i = 0;  i < cnt;  i++) {  enabledObjectTypes[i] = object[i].toLowerCase(); }
		}


	}

	/**********************************************************************
	 * ロケール判定に引っかかったやつも含めて全Type情報を返す.
	 * 表示処理系で利用.(対応しているのかどうかの確認用途)
	 * @return  prefixに形式で返す. image/type形式.
	 *********************************************************************/
	public String[] getEnabledImageTypes() {
		// Returns the stored array itself, so writing into it changes these settings directly.
		return  enabledImageTypes;
	}

	public String[] getEnabledAudioTypes() {
		return  enabledAudioTypes;
	}

	public String[] getEnabledObjectTypes() {
		return  enabledObjectTypes;
	}

	/**********************************************************************
	 * BG Image設定可否指定.
	 * 背景設定可否と背景設定すべきかどうかは別のデータとして設定する.
	 * @param bgImage   背景イメージとしての有効可否.
	 * @param showingBGImageIcon 背景指定Iconの有効可否.
	 * @param bgSound   背景音としての有効可否.
	 * @param showingBGSoundIcon 背景指定Iconの有効可否.
	 *********************************************************************/
	public void setEnableBGMedia(boolean bgImage, boolean showingBGImageIcon, 
								 boolean bgSound, boolean showingBGSoundIcon) {
		// Each flag is stored exactly as given; no flag depends on another.
		allowedBGImage  = bgImage;
		allowedBGImageIcon = showingBGImageIcon;
		allowedBGSound  = bgSound;
		allowedBGSoundIcon = showingBGSoundIcon;
	}

	public boolean isAllowedBGImage() {  return allowedBGImage; }
	public boolean isAllowedShowingBGImageIcon() {  return allowedBGImageIcon; }
	public boolean isAllowedBGSound() {  return allowedBGSound;}
	public boolean isAllowedShowingBGSoundIcon() {  return allowedBGSoundIcon;}
	
	
	//=====================================================
	// Threshold Size Info Accessor.
	//=====================================================

	/**********************************************************************
	 * BinaryBody閾値Host分離指定.
	  * @param threshold  バイナリ分離を行う閾値(byte). <=0 : デフォルト値(100000).
	 *********************************************************************/
	public void setBinaryDataThreshold(int threshold) {
		// Zero and negative values become 100000. For example, 0 or -5 gives 100000, while 2048 is
		// kept.
		binaryDataThreshold = threshold <= 0 ? 100000 : threshold;
	}

	public int getBinaryDataThreshold() {
		return binaryDataThreshold;
	}


	//=====================================================
	// Single Content Size Accessor.
	//=====================================================

	/**********************************************************************
	 * 許容最大サイズ指定.
	 * @param sizeLimitations MUABYTE単位でのAttachmentサイズ制限値[MainHTML, ImageContent, InlineData, SWF, All].
	 * @param withFullDataSize true: FullDataにより有効範囲の指定をおこなう.
	 *********************************************************************/
	public void setSizeLimitations(int[] sizeLimitations, boolean withFullDataSize) {
		// A null argument restores all five defaults, the last being SIZE_DONT_CARE.
		if (sizeLimitations == null) {
			this.sizeLimitations = new int[]{10000, 2097152, 20, 2, -1};
		} else {
			// Keeps the stored array at exactly five entries whatever the caller's length.
			if (this.sizeLimitations == null || this.sizeLimitations.length != 5) {
				this.sizeLimitations = new int[5];
			}
			
			for (int index = 0;  index < 5;  index ++) {
				// A shorter argument overwrites only its own entries, and later slots keep their
				// previous values; entries past the fifth are ignored. For example, {500} changes
				// only slot 0.
				if (index >= sizeLimitations.length) {
					break;
				}
				
				// Values below -1 are raised to SIZE_DONT_CARE, and this also writes into the
				// caller's array. For example, -7 becomes -1.
				if (sizeLimitations[index] < SIZE_DONT_CARE) {
					sizeLimitations[index] = SIZE_DONT_CARE;
				}
				
				this.sizeLimitations[index] = sizeLimitations[index];
			}

		}// Check nullity.

		// Set following full data limitation flag.
		checkWithFullDataSize = withFullDataSize;
	}


	/**
	 * サイズ制限値.
	 * @return [0]:Text, [1]:Data, [2]:Image, [3]: SWE, [4]: All.
	 */
	public int[] getSizeLimitations() {
		// Returns the stored array itself, not a copy.
		return  sizeLimitations;
	}

	public boolean shouldCheckWithFullDataSize() {
		return checkWithFullDataSize;
	}

	
	//=====================================================
	// Image Expand & Cut Properties.
	//=====================================================

	
	/**********************************************************************
	 * デフォルトInline画像拡大率指定[%].
	 * @param rateValue: 拡大率(%). 負の値: 100.
	 * @param fitWidthScreenWidth true: 画像幅の最大値を画面幅に合わせる.
	 *********************************************************************/
	public void setDefaultExpandRateOfInlineImage(int rateValue, boolean fitWidthScreenWidth) {
		
		// Only negative rates are replaced; 0 is stored as is. For example, -20 gives 100 and 150
		// gives 150.
		defaultExpandRate = rateValue < 0 ? 100 : rateValue;
		inlineImageFitWidthScreenWidth = fitWidthScreenWidth;

		return;
	}
	

	/**
	 * @return Inline画像拡大率 (%).
	 */
	public int   getDefaultExpandRateOfInlineImage() {
		return  defaultExpandRate; 	
	}


	/**
	 * Inline画像表示サイズ制限指定が画面幅に合わせるか否か.
	 * @return 画像表示サイズ制限が画面幅に合わせるタイプか否か.
	 */
	public boolean isInlineImageFitWidhScreenWidth() {
		return  inlineImageFitWidthScreenWidth;
	}

	
	/**********************************************************************
	 * Attach可能画像サイズ指定.
	 * Content格納が可能な画像の上限サイズ.
	 * @param sizeLimitations : pixel/px.[Width, Depth, FileSize(Kbyte)]
	 *********************************************************************/
	public void setImageSizeLimitations(int[] sizeLimitations) {
		
		// A non-null argument must have exactly three entries; anything else is rejected before
		// any field changes.
		if (sizeLimitations != null && sizeLimitations.length != 3) {
			throw new IllegalArgumentException();
		}

		if (sizeLimitations == null) {
			this.imageSizeLimitations = new int[]{1024, 1024, -1}; 
		} else {

			if (this.imageSizeLimitations == null || this.imageSizeLimitations.length != 3) {
				this.imageSizeLimitations = new int[3];
			}

			for (int index = 0;  index < 3;  index ++) {
				if (index >= sizeLimitations.length) {
					break;
				}
				// Any negative value becomes -1, and this is written back into the caller's array
				// as well as stored.
				if (sizeLimitations[index] < 0) {
					sizeLimitations[index] = -1;
				}
				this.imageSizeLimitations[index] = sizeLimitations[index];
			}
		}
	}


	public int[] getImageSizeLimitations() {
		// Rebuilds the default after dispose, so this getter never returns null.
		if (imageSizeLimitations == null) {
			imageSizeLimitations = new int[]{1024, 1024, -1}; 
		}
		return  imageSizeLimitations;
	}

	

	//=====================================================
	// Additional Operation.
	//=====================================================

	
	/**
	 * 署名配置位置指定. SIGNATURE_MIDDLE 以外は SIGNATURE_BOTTOM.
	 */
	public void setSignaturePosition(int position) {
		// For example, 0x10 is kept, while 5 or 0x00 is stored as SIGNATURE_BOTTOM.
		if (position == SIGNATURE_MIDDLE) {
			signaturePosition = position;
		} else {
			signaturePosition = SIGNATURE_BOTTOM;
		}
	}

	/**
	 * @see #setSignaturePosition(int)
	 */
	public int getSignaturePosition() {
		return signaturePosition;
	}
	

	/**
	 * 書式Bodypartpostfix指定(Inline添付用Body). 処理なし.
	 */
	public void  setInlineCidFormat(String prefix, boolean disableMimeInlinePart) {
		// Ignores both arguments and changes nothing.
		return;
	}


	//=====================================================
	// Features
	//=====================================================

	/**
	 * Scheme Focus指定.
	 * @param schemes	Focus化Scheme指定.
	 * @param enable true: enable / false: disable.
	 */
    public void enableSchemeFocus(int schemes, boolean enable) {
		// Enabling replaces the whole mask with the given known bits and does not add to it. For
		// example, with a mask of 7, enableSchemeFocus(SCHEME_URL, true) leaves 2.
		if (enable) {
			schemeFocus  = schemes & (SCHEME_MAIL | SCHEME_URL | SCHEME_PHONE); 
		} else {
			// Disabling clears only the given bits. For example, a mask of 7 with SCHEME_URL
			// removed becomes 5.
			schemeFocus &= ~(schemes & (SCHEME_MAIL | SCHEME_URL | SCHEME_PHONE)); 
		}
		return;
	}

    public int getEnabledSchemeFocus() {
		return schemeFocus;
	}

    /**
	 * Tag Focus指定.
	 * @param tags Focus化Tag指定.
	 * @param enable true: enable / false: disable.
	 */
	public void enableTagFocus(int tags, boolean enable) {
		// Same rules as enableSchemeFocus: true replaces the mask with the known tag bits, and
		// false clears only the named ones.
		if (enable) {
			tagFocus  = tags & (TAG_A | TAG_IMG | TAG_OBJECT | TAG_JUMP); 
		} else {
			tagFocus &= ~(tags & (TAG_A | TAG_IMG | TAG_OBJECT | TAG_JUMP)); 
		}
		return;
	}

    public int getEnabledTagFocus() {
		return  tagFocus;
	}


	/**********************************************************************
	 * 引用情報設定.
	 * null可.
	 *********************************************************************/
	public void setQuotationProperty(String str, int[] colors) {
		// A null string restores ">"; any other string, including an empty one, is stored as
		// given.
		quotationString = (str == null) ? ">" : str;

		if (colors == null) {
			quotationColors = new int[]{0xFF008000, 0xFF0000A0, 0xFFC00000}; 
		} else {
			// The stored array takes the caller's length, so an empty colour array leaves no
			// colours; values are copied, not shared.
			int cnt = colors.length;
			if (quotationColors == null || quotationColors.length != cnt) {
				quotationColors = new int[cnt];
			}
			for (int i = 0;  (i < cnt && i < cnt);  i++) {
				quotationColors[i] = colors[i];
			}
		}
	}

	
	public String getQuotationString() {
		return quotationString;
	}

	
	public int[] getQuotationColors() {
		return quotationColors;
	}


	/**
	 * 引用表装有効/無効.
	 */
	public void enableQuotation(boolean enable) {
		quotationEnabled = enable;
	}

	public boolean isQuotationEnabled() {
		return quotationEnabled;
	}


	/**********************************************************************
	 * Exif Orientationタグ有効/無効設定.
	 *  画像の方向が一部消失する場合の対応処置(その場合無効にする).
	 *********************************************************************/
	public void enableExifOrientationTag(boolean oriantation) {
		exifOrientationTagEnabled = oriantation;
	}

	/**********************************************************************
	 * Exif Orientationタグ 有効/無効設定値 取得.
	 *********************************************************************/
	public boolean isExifOrientationTagEnabled() { return exifOrientationTagEnabled; }


	/**********************************************************************
	 * 外部入力Bundle.
	 *********************************************************************/
	public void addImeExtrasValue(String key, boolean value) {
		// The Bundle is created even when key is null, so after any call getImeExtras no longer
		// returns null.
		if (imeExtras == null) {
			imeExtras = new Bundle();
		}
		if (key != null) {
			imeExtras.putBoolean(key,  value);
		}
	}
	/**
	 * Package-private; returns the live Bundle, which copy shares with the new instance.
	 */
	Bundle getImeExtras() {
		return imeExtras;
	}
	void setImeExtras(Bundle bundle) { imeExtras = bundle; }


	/**********************************************************************
	 * Emoji仕様 文字リスト判定手法.
	 *********************************************************************/
	public void setImeEmojiProperty(String emojiType) { imeEmojiProperty = emojiType; }
	
	String getImeEmojiProperty() { return imeEmojiProperty; }


	public void setMaxUndoSteps(int steps) {

		// Clamped to -1 through SIZE_MAX_UNDO_STEPS. For example, -3 gives -1, 25 gives 10 and 4
		// stays 4.
		if(steps < 0) {
			maxUndoSteps = -1;   // Undo履歴無効.
		} else if(steps > SIZE_MAX_UNDO_STEPS) {
			maxUndoSteps = SIZE_MAX_UNDO_STEPS;   // Maximum valuee.
		} else {
			maxUndoSteps = steps;
		}
	}

	public int getMaxUndoSteps() {

		return maxUndoSteps;
	}
}
