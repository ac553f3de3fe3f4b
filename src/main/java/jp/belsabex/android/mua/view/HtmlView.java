/*
 * Renders mail content as HTML in a WebView. Callers set a message body and an optional header and
 * footer. Each is wrapped in a ContentPart; refreshDisplay turns HTML parts into markup through a
 * SAX handler, which resolves cid: references, records external URLs and pulls out background,
 * sound and object tags, and turns plain text into markup through a linkifier and quote colouring.
 * The pieces are assembled into one page, written to a temporary body.html and loaded on the UI
 * thread. In batch mode the setters queue into a BatchUpdater instead of rendering. The aborted
 * and disposed flags are shared with the callbacks and the posted runnables; FocusNotifier turns
 * taps and key moves into operation events, and ClipboardWatcher polls the clipboard.
 */
package jp.belsabex.android.mua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvidex.richtextview.util.Html;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.mime.MimeBodyPart;
import jp.belsabex.android.mua.mime.MimeMultipart;
import jp.belsabex.android.mua.mime.TextContent;
import jp.belsabex.android.mua.view.dependent.Dependent;
import jp.belsabex.android.mua.view.sound.BgSoundPlayer;
import jp.belsabex.android.mua.view.util.ActionHandler;
import jp.belsabex.android.mua.view.util.ApiLevel;
import jp.belsabex.android.mua.view.util.BatchUpdater;
import jp.belsabex.android.mua.view.util.CharsetUtil;
import jp.belsabex.android.mua.view.util.ContentPart;
import jp.belsabex.android.mua.view.util.ContentPreprocessor;
import jp.belsabex.android.mua.view.util.FileCache;
import jp.belsabex.android.mua.view.util.HtmlParser;
import jp.belsabex.android.mua.view.util.ImageResourceLoader;
import jp.belsabex.android.mua.view.util.LoadBudget;
import jp.belsabex.android.mua.view.util.ResourceEntry;
import jp.belsabex.android.mua.view.util.TextLinkifier;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * メールコンテンツを HTML として表示する WebView です。
 */
public class HtmlView extends WebView {
	/**
	 * Values for urlPolicy. Only EXTIMAGE_BLOCK_ASK is compared anywhere, in classifyUrl and
	 * onPageFinished, so the other two behave the same as each other here.
	 */
	public static final int EXTIMAGE_BLOCK_ALWAYS = 1;

	public static final int EXTIMAGE_BLOCK_ASK = 2;

	public static final int EXTIMAGE_BLOCK_NON = 3;

	/** ページの上部に表示するヘッダコンテンツ */
	private Content headerContent;

	/**
	 * Starts as the charset passed to setHeaderContent. When the header part is HTML,
	 * refreshDisplay replaces it with the part's own HTML charset, or the default charset of kind
	 * 0 if the part has none.
	 */
	private String headerCharset;
	/**
	 * Built from headerContent in setHeaderInternal with the body flag false, so its HTML is
	 * parsed outside body mode. It is released before it is replaced and in dispose.
	 */
	private ContentPart headerPart;

	/** ページの下部に表示するフッタコンテンツ */
	private Content footerContent;
	/**
	 * Charset for the footer, handled the same way as headerCharset.
	 */
	private String footerCharset;
	/**
	 * Footer counterpart of headerPart, rebuilt in setFooterInternal and released in dispose.
	 */
	private ContentPart footerPart;

	/** bgsound タグのソースとなる URL */
	private String bgSoundUrl;

	/** bgsound のタグ文字列 */
	private String bgSoundTag;
	/**
	 * Set once the bgsound icon has been copied into the temp store, so later refreshes only
	 * reference the file instead of writing it again. setMessageInternal clears it along with
	 * bgSoundUrl.
	 */
	private boolean bgSoundIconAdded;

	/** body タグの bgcolor の値 */
	private String bgColor;

	/** body タグの background のソースとなる URL */
	private String bgImageUrl;
	/**
	 * Same write-once guard for the background-image icon.
	 */
	private boolean bgImageIconAdded;

	/**
	 * object タグの data 属性値のリストです
	 */
	private ArrayList<String> objectSources;
	/**
	 * Holds one rebuilt tag string for each object element seen inside the body. An entry is added
	 * even when the element has no data attribute, so its size can differ from objectSources.
	 */
	private ArrayList<String> objectHtml;

	/** body タグのその他の属性 */
	private String bodyAttributes;

	/**
	 * Every URL that classifyUrl does not treat as content-internal is appended here in document
	 * order, duplicates included. onPageFinished hands this list to the report listener while
	 * network loads are blocked.
	 */
	private ArrayList<String> unresolvedUrls;

	/**
	 * Set by abort and cleared by setMessage. The SAX callbacks throw when they see it, and
	 * refreshDisplay, postDisplayToUi and loadHtmlFromFile check it between steps and call
	 * clearContent instead of showing anything.
	 */
	private boolean aborted;

	/**
	 * ヘッダ内の mua: リンクに対応するテキストを保持します。
	 */
	private class MailHeaderLinks {
		/**
		 * These four slots hold the link text of mua: anchors in the header. They are filled when
		 * each anchor closes and read when such a link is selected.
		 */
		public String fromAddress;

		public String toAddress;

		public String ccAddress;

		public String subjectText;

		/**
		 * Called by setHeaderInternal so that text captured from a previous header cannot answer
		 * for the new one.
		 */
		public void clear() {
			fromAddress = null;
			toAddress = null;
			ccAddress = null;
			subjectText = null;
		}

		/**
		 * Matches the anchor by substring, testing from, to, cc and subject in that order, and
		 * returns the first slot that matches. For example, "mua:mail_cc" returns ccAddress, and
		 * any anchor containing none of the four keys returns null.
		 */
		public String get(String anchor) {
			if (anchor.contains("mail_from")) {
				return fromAddress;
			} else if (anchor.contains("mail_to")) {
				return toAddress;
			} else if (anchor.contains("mail_cc")) {
				return ccAddress;
			} else if (anchor.contains("mail_subject")) {
				return subjectText;
			}
			return null;
		}

		/**
		 * Uses the same substring order as get. An anchor that matches no key is dropped without
		 * error, and a null address clears the slot.
		 */
		public void put(String anchor, String address) {
			if (anchor.contains("mail_from")) {
				fromAddress = address;
			} else if (anchor.contains("mail_to")) {
				toAddress = address;
			} else if (anchor.contains("mail_cc")) {
				ccAddress = address;
			} else if (anchor.contains("mail_subject")) {
				subjectText = address;
			}
		}
	}

	/**
	 * Created lazily, either by setHeaderInternal or by endElement when the first header mua:
	 * anchor closes. notifyFocusSelected2 reads it to replace a mua: URL with the captured text.
	 */
	private MailHeaderLinks mailHeaderLinks;

	/** バッチ更新のためのマネージャ */
	BatchUpdater batchUpdater;

	/** コンテンツの読み込み量を管理するマネージャ */
	LoadBudget contentTracker;

	/** フォーカス通知のためのトリガー */
	FocusNotifier focusNotifier;

	/**
	 * コンテキストオブジェクトです。
	 */
	private Context context;

	/**
	 * 一時ファイル保存先です。
	 */
	private FileCache tempFileStore;

	/**
	 * メッセージ本文となるコンテンツ
	 */
	private Content messageContent;

	/**
	 * コンテンツの文字セットエンコーディング
	 */
	private String charset;

	/**
	 * メッセージ本文のコンテンツとなるオブジェクト
	 */
	private ContentPart messagePart;

	/**
	 * 解析済みの本文 HTML テキスト
	 */
	private String displayHtml;

	/**
	 * meta タグで指定された文字セットエンコーディング
	 */
	private String detectedCharset;

	/**
	 * コンテンツが使用している外部 URL の個数
	 */
	private int externalUrlCount;

	/**
	 * ネットワーク上のリソースの読み込みを許可している場合 true
	 */
	private boolean networkAllowed;

	/**
	 * 外部画像の扱い (EXTIMAGE_BLOCK_*)
	 */
	private int urlPolicy = EXTIMAGE_BLOCK_ASK;

	/**
	 * 変更フラグ
	 */
	private boolean changed;

	/**
	 * 自動カットが有効な場合 true
	 */
	private boolean autoCut;

	/**
	 * 表示モード (1: ナロー)
	 */
	private int viewMode;

	private int tagFocusFlags;

	/**
	 * True once an HTML body has been rendered; a plain-text body never sets it. It decides
	 * whether the displayHtml cache is dropped on view-mode, charset and batch changes, chooses
	 * the default charset kind in setCharset, and is passed to ImageResourceLoader.load.
	 */
	private boolean contentLoaded;

	/** プレビュー表示の場合 true */
	private boolean previewMode;

	/**
	 * The preview source. setPreviewContents asks it to build fresh content each time it is
	 * called.
	 */
	private transient HtmlCompose composer;

	private View anchorView;

	private MuaViewUpdateListener updateListener;

	private MuaViewOperationListener operationListener;

	private MuaViewReportListener reportListener;

	/**
	 * True from startBatchUpdate until dispose. While it is true, the setters queue into
	 * batchUpdater (keys 1, 5 and 6) and do not call refreshDisplay.
	 */
	boolean batchMode;

	/** UI スレッドで表示する HTML です。 */
	String pendingHtml;

	/**
	 * Scale for inline images, in percent. Each body parse resets it from the setting, with a
	 * negative setting read as 100.
	 */
	private int expandRate = 100;

	/**
	 * Mirrors the JavaScript flag written to WebSettings. refreshDisplay turns it off whenever it
	 * renders a body, and the blink script is appended to the page only while it is true.
	 */
	private boolean scriptEnabled;

	/**
	 * Tracks the layout algorithm in effect: true matches SINGLE_COLUMN and false matches
	 * NARROW_COLUMNS. enableBodyMode compares against it to avoid writing an unchanged setting.
	 */
	private boolean fitWidthToScreen = true;

	/**
	 * Written under synchronized(this) in dispose and read under the same monitor by the WebView
	 * callbacks and the posted runnables, so events that arrive after disposal return without
	 * touching released state.
	 */
	boolean disposed;

	/**
	 * A separate monitor from the view itself. abort and clearContent take it, so an abort from
	 * another thread does not wait for a refreshDisplay that holds the view monitor.
	 */
	private Object abortLock = new Object();

	/**
	 * Handed to batchUpdater in applySetting before the queued setting is applied.
	 */
	ActionHandler selectionHandler = new HtmlViewActionHandler(this);

	/**
	 * Set only by finalize. It makes dispose drop its references instead of installing a fresh
	 * copy of the common setting for reuse.
	 */
	private boolean finalizing = false;

	/**
	 * Ensures the temp store is released at most once, for example when dispose is called
	 * explicitly and then again from finalize.
	 */
	private boolean tempFilesCleared = false;

	/**
	 * The most recently started watcher. startSelect replaces it, and endSelect only asks it to
	 * stop.
	 */
	private ClipboardWatcher clipboardWatcher = null;

	/**
	 * The view's own copy of the common setting. SaxHandler reads it in its field initializers, so
	 * it must be non-null before any parse starts.
	 */
	private MailSetting mailSetting;

	/**
	 * 表示用に HTML を再構成する SAX ハンドラです。
	 */
	private class SaxHandler extends DefaultHandler {
		/**
		 * Created in startDocument. All rewritten tags and escaped text are appended here, and
		 * getResult(true) hands the text back and nulls it.
		 */
		private StringBuilder output;

		/**
		 * True only for the message body, after enableBodyMode. Meta, body, bgsound and object
		 * handling and cid resource loading happen only inside the body; capture of mua: link text
		 * happens only outside it, that is, in the header and footer.
		 */
		private boolean insideBody = false;

		/**
		 * Set between an a start tag and its end tag. It is a single flag, not a depth, and it
		 * stops an image inside a link from being wrapped in a second link.
		 */
		private boolean insideAnchor = false;

		/**
		 * Set when an anchor's start tag was dropped because of tagFocus, so that endElement drops
		 * the matching end tag and the output stays balanced.
		 */
		private boolean anchorHidden = false;

		/**
		 * Set when startElement wrapped an image in its own link, so that the img end event writes
		 * the closing </a>.
		 */
		private boolean imageLinkOpen = false;

		private boolean headerSkipped = false;

		/**
		 * Field initializers run when parseHtmlText creates the handler, so the setting values
		 * below are snapshots taken for one parse.
		 */
		private final Dependent dependency = mailSetting
				.getDependencyAccesor();

		/**
		 * Narrow mode strips formatting tags and image sources but keeps the text inside them.
		 */
		private boolean narrowMode = isNarrowMode();

		/**
		 * Bit flags from the setting. Bit 1 keeps anchors that have href, bit 2 wraps body images
		 * in a link to their source, and bit 8 keeps anchors that have name. For example, a value
		 * of 3 keeps href links and wraps images, but drops name-only anchors.
		 */
		private int tagFocus = mailSetting.getEnabledTagFocus();

		private boolean allowBgImage = mailSetting.isAllowedBGImage();

		private boolean allowBgSound = mailSetting.isAllowedBGSound();

		/**
		 * Zero means no resizing. enableBodyMode sets it to expandRate, and images are resized
		 * only when it is neither 0 nor 100.
		 */
		private float expandScale = 0;

		private Stack<Integer> fontColorStack;

		private Stack<Integer> fontSizeStack;

		/**
		 * Index 0 holds the current font size and index 1 the current colour, with -1 meaning
		 * none. It is created on the first push and passed to the dependency's custom character
		 * conversion in escapeRange.
		 */
		private int[] fontState;

		/** リンク要素の href 属性を一時蓄積するバッファ */
		private StringBuilder linkHref;

		/** リンク要素のテキストを一時蓄積するバッファ */
		private StringBuilder linkText;

		/**
		 * With clean true, the flags and buffers are reset so the handler holds no stale state
		 * after a parse. parseHtmlText always passes true and never reuses a handler. The font
		 * stacks and fontState are not reset.
		 */
		String getResult(boolean clean) {
			String text = output.toString();
			if (clean) {
				output = null;
				insideBody = false;
				insideAnchor = false;
				anchorHidden = false;
				imageLinkOpen = false;
				headerSkipped = false;
				narrowMode = false;
				tagFocus = 0;
				allowBgImage = true;
				allowBgSound = true;
				linkHref = null;
				linkText = null;
				expandScale = 0;
			}
			return text;
		}

		/**
		 * Reads the inline-image rate into both the view field and expandScale, so body images
		 * scale by it. The layout algorithm is rewritten only when the fit setting differs from
		 * the current state; for example, a fit setting of false while fitWidthToScreen is true
		 * switches to NARROW_COLUMNS.
		 */
		void enableBodyMode() {
			insideBody = true;
			if (insideBody) {
				int mailSettingRate = mailSetting
						.getDefaultExpandRateOfInlineImage();
				expandRate = (mailSettingRate < 0) ? 100 : mailSettingRate;
				expandScale = expandRate;
				boolean mailSettingFit = mailSetting
						.isInlineImageFitWidhScreenWidth();
				if (mailSettingFit != fitWidthToScreen) {
					fitWidthToScreen = mailSettingFit;
					WebSettings settings = getSettings();
					if (fitWidthToScreen) {
						settings
								.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					} else {
						settings
								.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
					}
				}
			}
		}

		/**
		 * Used only in narrow mode, and true only inside the body, for font, phrase, heading (h1
		 * to h6) and table tags. div, p and br are kept so line structure survives when these tags
		 * are dropped.
		 */
		private boolean isStyleTag(String name) {
			if (insideBody) {
				name = name.toLowerCase();
				if (name.equals("div") || name.equals("p")) {
					return false;
				} else if (name.equals("br")) {
					return false;
				}
				if (name.equals("font") || name.equals("style")
						|| name.equals("em") || name.equals("i")
						|| name.equals("b") || name.equals("strong")
						|| name.equals("blockquote") || name.equals("cite")
						|| name.equals("dfn") || name.equals("big")
						|| name.equals("small") || name.equals("tt")
						|| name.equals("u")
						|| (name.charAt(0) == 'h' && name.length() == 2
								&& '1' <= name.charAt(1) && name.charAt(1) <= '6')
						|| name.equals("sup") || name.equals("sub")
						|| name.equals("table") || name.equals("tbody")
						|| name.equals("thead") || name.equals("tfoot")
						|| name.equals("tr") || name.equals("td")
						|| name.equals("th")) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Case-sensitive check for a two-character heading name: "h3" matches, while "H3" and "h7"
		 * do not.
		 */
		private boolean isHeading(String name) {
			if (name.length() == 2) {
				char secondChar = name.charAt(1);
				if (('1' <= secondChar && secondChar <= '6')
						&& name.charAt(0) == 'h') {
					return true;
				}
			}
			return false;
		}

		/**
		 * A font tag without a color attribute pushes the current colour again, taken from
		 * fontState. If parseColor returns -1, or there is no current colour, nothing is pushed.
		 */
		private void pushFontColor(Attributes attrs) {
			String value = attrs.getValue("color");
			int color = -1;
			if (value == null) {
				if (fontState != null) {
					color = fontState[1];
				} else {
					color = -1;
				}
			} else {
				color = CharsetUtil.parseColor(value);
			}
			// The stack and fontState are created lazily, on the first font tag that yields a real
			// colour.
			if (color != -1) {
				if (fontColorStack == null) {
					fontColorStack = new Stack<Integer>();
				}
				if (fontState == null) {
					fontState = new int[2];
					fontState[0] = -1;
					fontState[1] = -1;
				}
				fontState[1] = color;
				fontColorStack.push(color);
			}
		}

		/**
		 * After popping, the colour in effect becomes the new top of the stack, or -1 when the
		 * stack is empty; for example, red then blue then </font> leaves red current.
		 */
		private void popFontColor() {
			if (fontColorStack != null && !fontColorStack.isEmpty()) {
				fontColorStack.pop();
			}
			if (fontState != null) {
				if (fontColorStack != null && !fontColorStack.isEmpty()) {
					fontState[1] = fontColorStack.peek();
				} else {
					fontState[1] = -1;
				}
			}
		}

		/**
		 * Starts from the size in effect and lets a size attribute override it. For example,
		 * size="+2" gives 5 through parseFontSize, and that value is pushed and becomes current.
		 */
		private void pushFontSize(Attributes attrs) {
			int fontSize = -1;
			if (fontState != null) {
				fontSize = fontState[0];
			}
			String value = attrs.getValue("size");
			if (value != null) {
				fontSize = parseFontSize(value);
			}
			if (fontSize != -1) {
				if (fontSizeStack == null) {
					fontSizeStack = new Stack<Integer>();
				}
				if (fontState == null) {
					fontState = new int[2];
					fontState[0] = -1;
					fontState[1] = -1;
				}
				fontState[0] = fontSize;
				fontSizeStack.push(fontSize);
			}
		}

		/**
		 * Relative sizes are measured from 3 and clamped to 1..7: "+5" gives 7, "-1" gives 2, and
		 * "4" stays 4. A non-numeric value logs the exception and returns -1, which means nothing
		 * is pushed.
		 */
		private int parseFontSize(String fontSize) {
			int size = -1;
			try {
				if (fontSize.charAt(0) == '+') {
					size = Math.min(7, Integer.parseInt(fontSize.substring(1)) + 3);
				} else if (fontSize.charAt(0) == '-') {
					size = Math.max(1, 3 - Integer.parseInt(fontSize.substring(1)));
				} else {
					size = Integer.parseInt(fontSize);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return size;
		}

		/**
		 * Maps headings onto the font size scale: h1 is 7, h2 6, h3 5, h4 3, h5 2 and h6 1. Any
		 * other name keeps the size already in effect.
		 */
		private void pushHeadingSize(String name) {
			int fontSize = -1;
			char figure = (name == null || name.length() <= 0) ? 0 : name
					.charAt(1);
			if (fontState != null) {
				fontSize = fontState[0];
			}
			// This expects at least two characters. isHeading has already checked that before the
			// only call.
			switch (figure) {
			case '1':
				fontSize = 7;
				break;
			case '2':
				fontSize = 6;
				break;
			case '3':
				fontSize = 5;
				break;
			case '4':
				fontSize = 3;
				break;
			case '5':
				fontSize = 2;
				break;
			case '6':
				fontSize = 1;
				break;
			default:
				break;
			}
			if (fontSize != -1) {
				if (fontSizeStack == null) {
					fontSizeStack = new Stack<Integer>();
				}
				if (fontState == null) {
					fontState = new int[2];
					fontState[0] = -1;
					fontState[1] = -1;
				}
				fontState[0] = fontSize;
				fontSizeStack.push(fontSize);
			}
		}

		/**
		 * Mirrors popFontColor for the size slot, index 0 of fontState.
		 */
		private void popFontSize() {
			if (fontSizeStack != null && !fontSizeStack.isEmpty()) {
				fontSizeStack.pop();
			}
			if (fontState != null) {
				if (fontSizeStack != null && !fontSizeStack.isEmpty()) {
					fontState[0] = fontSizeStack.peek();
				} else {
					fontState[0] = -1;
				}
			}
		}

		/**
		 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
		 */
		@Override
		public void startDocument() throws SAXException {
			// Each parse gets a new buffer, so text from an earlier document cannot leak into this
			// result.
			output = new StringBuilder();
		}

		/**
		 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
		 */
		@Override
		public void endDocument() throws SAXException {
			// Clears the body flag once parsing ends.
			insideBody = false;
		}

		/**
		 * コンテンツの開始タグが見える度にコールされます。<br/>
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(String, String,
		 *      String, Attributes)
		 */
		@Override
		public void startElement(String nsUri, String localName,
				String qualifiedName, Attributes attrs) throws SAXException {
			// Throwing here stops the SAX callbacks for this parse. refreshDisplay then checks
			// aborted after parseHtmlText returns.
			if (aborted) {
				throw new SAXException("Aborted!!");
			}
			int attrCtr = attrs.getLength();
			// contained decides whether the start tag is written to output. sb gathers the
			// attributes that go into it.
			boolean contained = true;
			StringBuilder sb = new StringBuilder();
			// html and head tags are dropped because refreshDisplay writes its own page skeleton
			// around the fragment.
			if (localName.equalsIgnoreCase("html")) {
				// Nothing to do;
				contained = false;
			} else if (localName.equalsIgnoreCase("head")) {
				// Nothing to do;
				contained = false;
			} else if (localName.equalsIgnoreCase("meta")) {
				// Inside the body, the charset is taken from a meta content attribute. For
				// example, "text/html; charset=ISO-8859-1" is lowercased, cut after "charset" and
				// then after "=", which stores "iso-8859-1" in detectedCharset. The meta tag
				// itself is never written.
				contained = false;
				if (insideBody) {
					for (int i = 0; i < attrCtr; ++i) {
						String attrName = attrs.getQName(i);
						String attrValue = attrs.getValue(attrName);
						if (attrName.toLowerCase().equals("content")) {
							String lower = attrValue.toLowerCase();
							int pos = lower.indexOf("charset");
							if (pos >= 0 && lower.length() > pos + 7) {
								lower = lower.substring(pos + 7);
								pos = lower.indexOf('=');
								if (pos >= 0) {
									lower = lower.substring(pos + 1);
								}
								detectedCharset = lower;
							}
						}
					}
				}
			} else if (localName.equalsIgnoreCase("body")) {
				// The body tag is never written. Its bgcolor and background are kept apart, and
				// the other attributes become bodyAttributes, which refreshDisplay puts on the
				// page's own BODY tag.
				contained = false;
				if (insideBody) {
					for (int i = 0; i < attrCtr; ++i) {
						String attrName = attrs.getQName(i);
						String attrValue = attrs.getValue(attrName);
						if (attrName.equalsIgnoreCase("bgcolor")) {
							bgColor = attrValue;
						} else if (attrName.equalsIgnoreCase("background")) {
							// classifyUrl returns 0 for cid: (or for http while network loads are
							// allowed under ASK), 1 for external http(s), and 2 for anything else.
							// Results 1 and 2 also count the URL as external.
							switch (classifyUrl(attrValue)) {
							case 0: {
								// The cid reference is resolved to the part's resource name first.
								// The resource is loaded into the temp store only when background
								// images are allowed and the resource is not omitted, and
								// bgImageUrl keeps the first name that loads.
								attrValue = messagePart.resolveCid(attrValue);
								if (allowBgImage
										&& !messagePart.isOmitted(attrValue)&&messagePart!=null) {
									boolean contents = ImageResourceLoader.load(
											contentTracker, messagePart,
											mailSetting, tempFileStore,
											attrValue, attrName, autoCut,
											contentLoaded);
									if (contents) {
										if (bgImageUrl == null) {
											bgImageUrl = attrValue;
										}
									}
								} else {
									// A refused or omitted background is counted as cut. Unless it
									// was omitted, the part renames the resource to an alternative
									// name and records the replacement.
									contentTracker.addCutTag(attrName);
									if (!messagePart.isOmitted(attrValue)) {
										String oldUrl = attrValue;
										attrValue = messagePart
												.getAlternativeName(oldUrl);
										messagePart.replaceUrl(oldUrl, attrValue);
									}
								}
								break;
							}
							// An external background URL is kept as-is. The first background seen
							// wins.
							case 1:
								if (bgImageUrl == null)
									bgImageUrl = attrValue;
								break;
							default:
								break;
							}
						} else {
							// Attributes other than bgcolor and background are rebuilt into sb for
							// bodyAttributes.
							CharsetUtil.appendAttribute(sb, attrName, attrValue);
						}
					}
					// Only the first body tag that has attributes is recorded; later body tags
					// cannot overwrite it.
					if (bodyAttributes == null && attrCtr > 0) {
						bodyAttributes = sb.toString();
					}
				}
			} else if (localName.equalsIgnoreCase("img")) {
				// These flags record whether the author set explicit dimensions, so that scaling
				// never overrides them.
				boolean use_width = false;
				boolean use_height = false;
				String src = null;
				for (int i = 0; i < attrCtr; ++i) {
					String attrName = attrs.getQName(i);
					String attrValue = attrs.getValue(attrName);
					if (attrName.equalsIgnoreCase("src")) {
						// Only case 0 inside the body, with a part present, loads the resource,
						// and src is set only when the load succeeds. The src value decides
						// whether the image is scaled and wrapped in a link.
						switch (classifyUrl(attrValue)) {
						case 0:
							if (insideBody) {
								attrValue = messagePart.resolveCid(attrValue);
							} else {
								// Outside the body there is no resolution: the literal "cid:" text
								// is removed, case-sensitively, wherever it occurs.
								attrValue = attrValue.replaceAll("cid:", "");
							}
							if (messagePart!=null&&insideBody) {
								boolean contents = ImageResourceLoader.load(
										contentTracker, messagePart,
										mailSetting, tempFileStore, attrValue,
										localName, autoCut, contentLoaded);
								if (contents) {
									src = attrValue;
								}
							}
							break;
						// External images keep their URL as src, so they can be wrapped in a link,
						// but they are not scaled, because the part has no entry for them.
						case 1:
							src = attrValue;
							break;
						// Other schemes are renamed only if the name collides with a resource
						// entry. src stays null, so the image is neither scaled nor linked.
						case 2:
							attrValue = uniqueResourceName(attrValue, messagePart);
							break;
						default:
							break;
						}
						// In narrow mode the src attribute is left out, so the image shows
						// nothing, while its other attributes are still written.
						if (narrowMode) {
							// Nothing to do
						} else {
							CharsetUtil.appendAttribute(sb, attrName, attrValue);
						}
					} else {
						if (attrName.equalsIgnoreCase("width")) {
							use_width = true;
						} else if (attrName.equalsIgnoreCase("height")) {
							use_height = true;
						}
						CharsetUtil.appendAttribute(sb, attrName, attrValue);
					}
				}
				// Example: with expandScale 150 and an entry of 200×100 with no width or height
				// attributes, the tag gains width="300" height="150". Entries with unknown (zero)
				// dimensions are left alone.
				if (insideBody && src != null) {
					if (expandScale > 0 && expandScale != 100.0) {
						ResourceEntry entry = messagePart.getEntry(src);
						if (entry != null) {
							if (entry.width > 0 && entry.height > 0) {
								if (!(use_width || use_height)) {
									int resizeWidth = (int) ((float) entry.width
											* expandScale / 100);
									int resizeHeight = (int) ((float) entry.height
											* expandScale / 100);
									CharsetUtil.appendAttribute(sb, "width", Integer
											.toString(resizeWidth));
									CharsetUtil.appendAttribute(sb, "height", Integer
											.toString(resizeHeight));
								}
							}
						}
					}
					// A kept image is wrapped in a link to its own source when bit 2 of tagFocus
					// is set and it is not already inside an anchor. An omitted image is only
					// counted as cut.
					if (!messagePart.isOmitted(src)) {
						if (!insideAnchor && (tagFocus & 2) != 0) {
							output.append("<a href=\"");
							output.append(TextUtils.htmlEncode(src));
							output.append("\">");
							imageLinkOpen = true;
						}
					} else {
						contentTracker.addCutTag(localName);
					}
				}
			} else if (localName.equalsIgnoreCase("bgsound")) {
				// bgsound is handled only in the body. Its start tag is still written inline,
				// because contained stays true.
				if (insideBody) {
					for (int i = 0; i < attrCtr; ++i) {
						String attrName = attrs.getQName(i);
						String attrValue = attrs.getValue(attrName);
						if (attrName.equalsIgnoreCase("src")) {
							// For cid:, the resolved name replaces the attribute only if the
							// resource loaded. The first loaded or external URL becomes
							// bgSoundUrl.
							switch (classifyUrl(attrValue)) {
							case 0: {
								String resolved = messagePart.resolveCid(attrValue);
								if (messagePart!=null) {
									boolean contents = ImageResourceLoader
											.load(contentTracker, messagePart,
													mailSetting, tempFileStore,
													resolved, localName,
													autoCut, contentLoaded);
									if (contents) {
										if (bgSoundUrl == null) {
											bgSoundUrl = resolved;
										}
										attrValue = resolved;
									}
								}
								break;
							}
							case 1:
								if (bgSoundUrl == null) {
									bgSoundUrl = attrValue;
								}
								break;
							default:
								break;
							}
						}
						// Every attribute, src included, goes into sb, so bgSoundTag carries the
						// resolved name when it was loaded.
						CharsetUtil.appendAttribute(sb, attrName, attrValue);
					}
					// When sound is allowed and the resource is not omitted, the first built tag
					// is kept and reported to the tracker. Otherwise the tag is counted as cut,
					// and a non-omitted URL is renamed and then cleared, so isBGSoundExists
					// returns false.
					if (bgSoundUrl != null && allowBgSound
							&& !messagePart.isOmitted(bgSoundUrl)) {
						if (bgSoundTag == null) {
							bgSoundTag = CharsetUtil.buildTag(localName, sb);
						}
						contentTracker.addBgSoundTag(bgSoundTag);
					} else {
						contentTracker.addCutTag(localName);
						if (bgSoundUrl != null && !messagePart.isOmitted(bgSoundUrl)) {
							String oldUrl = bgSoundUrl;
							bgSoundUrl = messagePart.getAlternativeName(oldUrl);
							messagePart.replaceUrl(oldUrl, bgSoundUrl);
							bgSoundUrl = null;
						}
					}
				}
			} else if (localName.equalsIgnoreCase("object")) {
				// bodyThumbnail holds the loaded data resource; it is used only to count a cut
				// when that resource is omitted.
				String bodyThumbnail = null;
				if (insideBody) {
					for (int i = 0; i < attrCtr; ++i) {
						String attrName = attrs.getQName(i);
						String attrValue = attrs.getValue(attrName);
						String resolved;
						if (attrName.equalsIgnoreCase("data")) {
							// For cases 0 and 1, attrValue is set to null so that objectSources
							// records the resolved name. In case 2 it stays non-null, so the list
							// keeps the original value while the tag carries the renamed one.
							// classifyUrl returns only 0 to 2.
							switch (classifyUrl(attrValue)) {
							case 0:
								resolved = messagePart.resolveCid(attrValue);
								if (messagePart!=null) {
									boolean contents = ImageResourceLoader
											.load(contentTracker, messagePart,
													mailSetting, tempFileStore,
													resolved, localName,
													autoCut, contentLoaded);
									if (contents) {
										bodyThumbnail = resolved;
									}
								}
								attrValue = null;
								break;
							// External object data is kept as the original URL.
							case 1:
								resolved = attrValue;
								attrValue = null;
								break;
							// uniqueResourceName keeps the name unless it collides with a resource
							// entry; for a collision it switches to a hash-based name.
							case 2:
								resolved = uniqueResourceName(attrValue, messagePart);
								break;
							default:
								resolved = attrValue;
								attrValue = null;
								break;
							}
							// The list is created on the first data attribute. isObjectTagExists
							// and playBGSound use its presence as a flag.
							if (objectSources == null) {
								objectSources = new ArrayList<String>();
							}
							if (attrValue == null) {
								objectSources.add(resolved);
							} else {
								objectSources.add(attrValue);
							}
							// In narrow mode, an object that has data is not written as a start
							// tag. endElement drops every object end tag in narrow mode.
							if (narrowMode) {
								contained = false;
							}
						} else {
							resolved = attrValue;
						}
						CharsetUtil.appendAttribute(sb, attrName, resolved);
					}
					if (objectHtml == null) {
						objectHtml = new ArrayList<String>();
					}
					// The rebuilt object tag is stored whether or not it is written to output.
					objectHtml.add(CharsetUtil.buildTag(localName, sb));
					// The thumbnail affects only counting: an omitted resource in standard mode is
					// recorded as a cut tag.
					if (bodyThumbnail != null) {
						if (!narrowMode) {
							if (!messagePart.isOmitted(bodyThumbnail)) {
								// Nothing to do;
							} else {
								contentTracker.addCutTag(localName);
							}
						} else {
							// Nothing to do
						}
					}
				} else {
					// Nothing to do
				}
			} else if (localName.equalsIgnoreCase("a")) {
				// Each a tag resets anchorHidden; the flag is set again if the tag is to be
				// dropped.
				insideAnchor = true;
				anchorHidden = false;
				for (int i = 0; i < attrCtr; ++i) {
					String attrName = attrs.getQName(i);
					String attrValue = attrs.getValue(attrName);
					CharsetUtil.appendAttribute(sb, attrName, attrValue);
					// Outside the body, an href starting with "mua:" begins capture of the link
					// text for mailHeaderLinks. If bit 1 of tagFocus is clear, the anchor's start
					// and end tags are dropped while its text stays.
					if (attrName.equalsIgnoreCase("href")) {
						if (!insideBody) {
							if (attrValue.indexOf("mua:") == 0) {
								linkHref = new StringBuilder(attrValue);
								linkText = null;
							}
						}
						if ((tagFocus & 1) == 0) {
							contained = false;
							anchorHidden = true;
						}
					} else if (attrName.equalsIgnoreCase("name")) {
						// A named anchor is hidden unless bit 8 of tagFocus is set. An a tag with
						// both href and name is hidden if either bit is missing.
						if ((tagFocus & 8) == 0) {
							contained = false;
							anchorHidden = true;
						}
					}
				}
			} else if (localName.equalsIgnoreCase("br")) {
				// Nothing to do;
				contained = false;
			} else if (localName.equalsIgnoreCase("hr")) {
				// Size, width and align are removed from hr, so the rule draws at its default
				// appearance. Other attributes pass through.
				for (int i = 0; i < attrCtr; ++i) {
					String attrName = attrs.getQName(i);
					String attrValue = attrs.getValue(attrName);
					if (attrName.equalsIgnoreCase("size")) {
						// Nothing to do;
					} else if (attrName.equalsIgnoreCase("width")) {
						// Nothing to do;
					} else if (attrName.equalsIgnoreCase("align")) {
						// Nothing to do;
					} else {
						CharsetUtil.appendAttribute(sb, attrName, attrValue);
					}
				}
			} else {
				// Font tags always push a colour. Font sizes and heading sizes are tracked only
				// below API level 8, where the dependency may need fontState to convert
				// characters.
				if (localName.equalsIgnoreCase("font")) {
					pushFontColor(attrs);
					if (ApiLevel.get() < 8) {
						pushFontSize(attrs);
					}
				} else if (ApiLevel.get() < 8) {
					if (isHeading(localName)) {
						pushHeadingSize(localName);
					}
				}
				// In narrow mode, formatting and table tags lose their start tag, and their
				// content is emitted as plain flow.
				if (narrowMode) {
					if (isStyleTag(localName)) {
						contained = false;
					}
				}
				if (contained) {
					for (int i = 0; i < attrCtr; ++i) {
						String attrName = attrs.getQName(i);
						String attrValue = attrs.getValue(attrName);
						CharsetUtil.appendAttribute(sb, attrName, attrValue);
					}
				}
			}
			// Only tags still marked contained are written, rebuilt from the name and the
			// attributes gathered in sb.
			if (contained) {
				output.append(CharsetUtil.buildTag(localName, sb));
			}
		}

		/**
		 * コンテンツの終了タグが見える度にコールされます。<br/>
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(String, String,
		 *      String)
		 */
		@Override
		public void endElement(String nsUri, String localName, String qualifiedName)
				throws SAXException {
			// End tags mirror the start-tag rules, so dropped start tags do not leave dangling end
			// tags.
			boolean contained = true;
			if (localName.equalsIgnoreCase("html")) {
				// Nothing to do;
				contained = false;
			} else if (localName.equalsIgnoreCase("head")) {
				// Nothing to do;
				contained = false;
			} else if (localName.equalsIgnoreCase("meta")) {
				// Nothing to do;
				contained = false;
			} else if (localName.equalsIgnoreCase("body")) {
				// Nothing to do;
				contained = false;
			} else if (localName.equalsIgnoreCase("a")) {
				// When a header mua: anchor closes, its captured text is stored under its href; a
				// link with no text stores null. The buffers are then cleared for the next anchor.
				insideAnchor = false;
				if (!insideBody && linkHref != null) {
					if (mailHeaderLinks == null)
						mailHeaderLinks = new MailHeaderLinks();
					mailHeaderLinks.put(linkHref.toString(),
							(linkText != null) ? linkText.toString() : null);
					linkHref = null;
					linkText = null;
				}
				if (anchorHidden) {
					anchorHidden = false;
					contained = false;
				}
			} else if (localName.equalsIgnoreCase("object")) {
				// In narrow mode every object end tag is dropped, whether or not its start tag
				// was.
				contained = narrowMode ? false : true;
			} else if (localName.equalsIgnoreCase("br")) {
				// Nothing to do;
				contained = false;
				// br start tags are dropped and each br end event writes a single "<br>", so every
				// line break appears exactly once in output.
				output.append("<");
				output.append(localName);
				output.append(">");
			} else if (localName.equalsIgnoreCase("font")) {
				// Font colours, and below API level 8 font sizes, are popped so that fontState
				// reflects the enclosing font.
				popFontColor();
				if (ApiLevel.get() < 8) {
					popFontSize();
				}
			} else {
				if (ApiLevel.get() < 8) {
					if (isHeading(localName)) {
						popFontSize();
					}
				}
			}
			if (narrowMode) {
				if (isStyleTag(localName)) {
					contained = false;
				}
			}

			if (contained) {
				output.append("</");
				output.append(localName);
				output.append(">");
			}
			// Closes the link wrapper that startElement opened around an image when bit 2 of
			// tagFocus is set.
			if (localName.equalsIgnoreCase("img") && (tagFocus & 2) != 0) {
				if (insideBody && imageLinkOpen) {
					output.append("</a>");
					imageLinkOpen = false;
				}
			} else if (localName.equalsIgnoreCase("object") && (tagFocus & 4) != 0) {
			}
		}

		/** 前回のチャンクがコメントの途中で終わっているかどうか */
		private boolean inComment = false;

		/**
		 * ドキュメント内のテキストを表示する必要がある度にコールされます。<br/>
		 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// Text callbacks also stop the parse once an abort is requested.
			if (aborted) {
				throw new SAXException("Aborted!!");
			}
			String text = new String(ch, start, length);
			// Comments may span text chunks. For example, "a<!-- x" writes "a" and sets inComment;
			// the next chunk "y -->b" then skips through "-->" and writes only "b". A chunk with
			// no "-->" while inComment is dropped whole.
			if (inComment) {
				int pos = text.indexOf("-->");
				if (pos == -1) {
					return;
				}
				inComment = false;
				text = text.substring(pos + 3);
			}
			// Complete comments inside one chunk are removed with a non-greedy, dot-all match, so
			// two comments with text between them keep that text.
			text = text.replaceAll("(?s)<!--.*?-->", "");
			int found = text.indexOf("<!--");
			if (found != -1) {
				inComment = true;
				text = text.substring(0, found);
			}
			// Link text is captured raw, before escaping, for header mua: anchors only.
			if (insideAnchor) {
				if (!insideBody && linkHref != null) {
					if (linkText == null) {
						linkText = new StringBuilder();
					}
					linkText.append(text);
				}
			}

			// Only the newly appended range is escaped, so markup already in the buffer is never
			// escaped twice.
			int start0 = output.length();
			output.append(text);
			int end0 = output.length();
			escapeRange(output, start0, end0);
		}

		/**
		 * 指定範囲内の特殊文字を HTML エスケープ処理します。
		 * @param buf エスケープ対象のバッファ
		 * @param start0 開始位置
		 * @param end0 終了位置（この位置の文字は含めない）
		 * @return 変換による終了位置の増分
		 */
		private int escapeRange(StringBuilder buf, int start0, int end0) {
			// Walks the range, replacing characters with entities. step is the replacement length
			// minus one; it skips over the inserted text and extends end. For example, "<" becomes
			// "&lt;", so step is 3 and end grows by 3.
			int end = end0;
			for (int offset = start0; offset < end; ++offset) {
				char ch = buf.charAt(offset);
				int step = 0;
				switch (ch) {
				// U+00A0, U+00A9, U+00AB, U+00AE and U+00BB become their named entities, so the
				// page text is ASCII-safe for those characters.
				case 0xA0: {
					buf.replace(offset, offset + 1, "&nbsp;");
					step = 5;
					break;
				}
				case 0xA9: {
					buf.replace(offset, offset + 1, "&copy;");
					step = 5;
					break;
				}
				case 0xAB: {
					buf.replace(offset, offset + 1, "&laquo;");
					step = 6;
					break;
				}
				case 0xAE: {
					buf.replace(offset, offset + 1, "&reg;");
					step = 4;
					break;
				}
				case 0xBB: {
					buf.replace(offset, offset + 1, "&raquo;");
					step = 6;
					break;
				}
				case '<': {
					buf.replace(offset, offset + 1, "&lt;");
					step = 3;
					break;
				}
				case '>': {
					buf.replace(offset, offset + 1, "&gt;");
					step = 3;
					break;
				}
				case '&': {
					buf.replace(offset, offset + 1, "&amp;");
					step = 4;
					break;
				}
				case '"': {
					buf.replace(offset, offset + 1, "&quot;");
					step = 5;
					break;
				}
				case '\'':
					buf.replace(offset, offset + 1, "&apos;");
					step = 5;
					break;

				// For any other character, the dependency may return a replacement, chosen with
				// the current font state. A null replacement leaves the character unchanged, and
				// continue skips the end and offset update.
				default: {
					String text = dependency.convertCustomCharInHtmlView(
							ch, fontState);
					if (text != null) {
						buf.replace(offset, offset + 1, text);
						step = text.length() - 1;
						break;
					}
					continue;
				}
				// U+FFFC is deleted. step -1 makes the loop's increment revisit the same index,
				// which now holds the next character.
				case 0xfffc: {
					buf.delete(offset, offset + 1);
					step = -1;
					break;
				}
				}
				// end and offset move together, so the loop stops exactly after the last original
				// character whatever the replacements added.
				end += step;
				offset += step;
				if (buf.length() < end) {
					Log.w("HtmlView", "toHtmlizeText() invalid end=" + end
							+ "/len=" + buf.length());
					Log.w("HtmlView", buf.toString());
				}
			}
			// Returns the net growth of the range; for example, "a<b" becomes "a&lt;b", giving 3.
			return end - end0;
		}

	}

	/**
	 * フォーカスの状態を管理し、操作リスナに通知します。
	 */
	private class FocusNotifier {
		/**
		 * Logging switch for this class only.
		 */
		boolean debugLog = true;

		//フォーカスのあるアドレス
		public String focusedUrl = null;

		//上記のフォーカスのタイプ
		public int focusType = -1;

		/**
		 * -1 and null mean nothing is focused, so the next notifyFocusLeft2 returns true without
		 * sending an event.
		 */
		public void clearFocus() {
			focusType = -1;
			focusedUrl = null;
		}

		public void setFocus(int focusType, String url) {
			this.focusType = focusType;
			this.focusedUrl = url;
		}

		/**
		 * 前のフォーカスが外れたことを通知します。
		 * @param url 新しくフォーカスされるアドレス
		 * @return フォーカスレフトイベントの通知が発生した場合 true
		 */
		public boolean notifyFocusLeft2(String url) {
			// Returns true when nothing was focused, or when the focus moves to a different URL
			// (compared ignoring case); only the second case sends event 16777220. With no
			// listener, or the same URL, it returns false.
			boolean ret = false;
			if (operationListener != null) {
				if (debugLog) {
					Log.d("HtmlView", "notifyFocusLeft( " + url + " ):");
				}
				if (focusedUrl != null) {
					if (!(focusedUrl.equalsIgnoreCase(url))) {
						int[] types = {};
						Object[] args = {};
						operationListener.notifyOperationEvent(
								16777220, types,
								types.length, args, args.length);
						ret = true;
					}
				} else {
					ret = true;
				}
			}
			return ret;
		}

		/**
		 * 指定されたアドレスの選択を通知します。
		 * @param selected リンクが選択された場合 true
		 * @param url 対象のアドレス
		 * @param y 通知に付加する値
		 * @return 通知を行った場合 true
		 */
		public boolean notifyFocusSelected2(boolean selected, String url, int y) {
			// Classifies the URL into a focus type, records it, sends event 16777217 when the
			// focus changed, and sends event 16777218 with y when selected is true. Empty URLs and
			// a missing listener return false.
			boolean ret = false;
			int focus = -1;
			if (operationListener != null) {
				if (debugLog) {
					Log.d("HtmlView", "notifyFocusSelected( " + selected
							+ ", " + url + ", " + y + " ):");
				}
				// Phone and SMS schemes share type 32, mailto is 16, http(s) is 64, and fragments
				// and mua: links keep -1.
				if (url != null && url.length() > 0) {
					boolean dis = notifyFocusLeft2(url);
					String check = url.toLowerCase();
					if (check.startsWith("phoneto:") || check.startsWith("tel:")) {
						focus = 32;
					} else if (check.startsWith("smsto:")
							|| check.startsWith("sms:")) {
						focus = 32;
					} else if (check.startsWith("mailto:")) {
						focus = 16;
					} else if (check.startsWith("http://")
							|| check.startsWith("https://")) {
						focus = 64;
					}else if(check.startsWith("mua:")) {
						if(mailHeaderLinks != null) {
							url = mailHeaderLinks.get(check);
						}
					} else if (check.charAt(0) == '#') {
						focus = -1;
					} else {
						focus = 128;
						String tempDir = tempFileStore.getDirPath() + "/";
						int idx = url.indexOf(tempDir);
						if (idx >= 0) {
							url = url.substring(tempDir.length() + idx);
						}
						if (messagePart != null)
							url = messagePart.getOriginalName(url);
						if (check.startsWith("file:")) {
							url = "cid:" + url;
						}
					}
					// Focus is recorded before the events are sent, so a listener that queries it
					// sees the new target.
					setFocus(focus, url);
					int[] focuses = { focus };
					Object[] args = { url };
					// dis comes from notifyFocusLeft2 and is true when nothing was focused before
					// or the URL changed.
					if (dis) {
						operationListener.notifyOperationEvent(
								16777217, focuses,
								focuses.length, args, args.length);
					}
					// The selected event carries two ints, the focus type and y. Callers pass y as
					// 1 for a link tap, 4 for a long click, and 0 for a key move.
					if (selected) {
						focuses = new int[] { focus, y };
						operationListener.notifyOperationEvent(
								16777218,
								focuses, focuses.length, args, args.length);
					}
					ret = true;
				}
			}
			return ret;
		}

		/**
		 * Reads the WebView hit test. If the extra has no ":", a scheme is added by hit type, and
		 * the result goes to notifyFocusSelected2 with longClick as the selected flag. Hits with
		 * no extra report nothing.
		 */
		public boolean notifyFocusMoved2(boolean longClick) {
			boolean ret = false;
			if (operationListener != null) {
				HitTestResult result = getHitTestResult();
				if (result != null) {
					String resultExtra = result.getExtra();
					if (resultExtra != null) {
						StringBuilder url = new StringBuilder(resultExtra);
						if (debugLog) {
							String[] types = { "UNKNOWN_TYPE", "ANCHOR_TYPE",
									"PHONE_TYPE", "GEO_TYPE", "EMAIL_TYPE",
									"IMAGE_TYPE", "IMAGE_ANCHOR_TYPE",
									"SRC_ANCHOR_TYPE", "SRC_IMAGE_ANCHOR_TYPE",
									"EDIT_TEXT_TYPE" };
							try {
								Log
										.d("HtmlView", "notifyFocusMoved(): "
												+ types[result.getType()]
												+ ": " + resultExtra);
							} catch (ArrayIndexOutOfBoundsException e) {
								Log.e("HtmlView", "notifyFocusMoved(): " + e);
							}
						}
						if (url != null) {
							if (url.indexOf(":") < 0) {
								switch (result.getType()) {
								case WebView.HitTestResult.PHONE_TYPE: {
									url.insert(0, "tel:");
									break;
								}
								case WebView.HitTestResult.GEO_TYPE: {
									url.insert(0, "geo:0,0?q=");
									break;
								}
								case WebView.HitTestResult.EMAIL_TYPE: {
									url.insert(0, "mailto:");
									break;
								}
								// Image hits are mapped back from temp-store paths to the part's
								// original names and reported as cid: URLs, matching the form
								// notifyFocusSelected2 produces for file: links.
								case WebView.HitTestResult.IMAGE_TYPE: {
									String fname = url.toString();
									String tempDir = tempFileStore.getDirPath() + "/";
									int idx = url.indexOf(tempDir);
									if (idx >= 0) {
										fname = url.substring(tempDir.length()
												+ idx);
									}
									if (messagePart != null)
										fname = messagePart.getOriginalName(fname);
									url = new StringBuilder("cid:" + fname);
									break;
								}
								case WebView.HitTestResult.ANCHOR_TYPE:
								case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
								case WebView.HitTestResult.SRC_ANCHOR_TYPE:
								case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: {
									url.insert(0, "http://");
									break;
								}
								default:
									break;
								}
							}
							// A long click counts as a selection with y 4; a key move only changes
							// focus, with y 0.
							int y = longClick ? 4 : 0;
							ret = notifyFocusSelected2(longClick, url
									.toString(), y);
						}
					}
				}
			}
			return ret;
		}
	}

	/**
	 * クリップボードの変化を監視するスレッドです。
	 */
	private class ClipboardWatcher extends Thread {
		/**
		 * Bound to the thread that called startSelect; the change notification is posted back
		 * through it.
		 */
		private Handler handler = null;

		/**
		 * Polled by run every 300 ms; volatile because requestStop sets it from another thread.
		 */
		volatile boolean stopped = false;

		/**
		 * Obtained when the watcher object is constructed, through the outer view's context.
		 */
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);

		public ClipboardWatcher(Handler handler) {
			super("MyClipboardWatcher");
			this.handler = handler;
		}

		/**
		 * The loop sees the flag within one polling interval and exits without posting a
		 * notification.
		 */
		public void requestStop() {
			stopped = true;
		}

		/**
		 * クリップボードにセットされた時に、レポートを出力します。
		 */
		public void notifyReport() {
			// Reports event 67109120 with state {1, 0, text length}, or {1, 0, 0} when the
			// clipboard has no text, and passes the clipboard manager as the single argument.
			if (reportListener != null) {
				int[] state = new int[3];
				state[0] = 1;
				if (context != null) {
					ClipboardManager clip = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clip != null) {
						CharSequence text = clip.getText();
						if (text != null) {
							state[1] = 0;
							state[2] = text.length();
						}
						Object[] args = new Object[] { clip };
						Log.d("HtmlViewMyClipboardWatcher", "notifyReport(): clip: "
								+ clip + ", len: " + state[2]);
						reportListener.notifyReportEvent(
								67109120, state,
								state.length, args, args.length);
					}
				}
			}
		}

		/**
		 * クリップボードの内容が変化するまで監視します。
		 */
		@Override
		public void run() {
			// Returns at once if the view was disposed before the thread got to run.
			synchronized (HtmlView.this) {
				if (disposed) {
					return;
				}
			}
			try {
				if (clipboard != null) {
					// The initial clipboard text is the baseline; a change is reported only
					// relative to it.
					int prevSize = 0;
					CharSequence prevTest = null;
					if (clipboard.hasText()) {
						prevTest = clipboard.getText();
						if (prevTest != null) {
							prevSize = prevTest.length();
						}
					}
					boolean ret = true;
					// A change is a different length or different content when the baseline had
					// text, or any non-empty text when it had none. For example, "abc" to "abd"
					// triggers; becoming null does not.
					while (true) {
						if (stopped) {
							ret = false;
							break;
						}
						CharSequence nextText = clipboard.getText();
						if (nextText != null) {
							int nextSize = nextText.length();
							// This branch reads prevTest only when prevSize is above zero, which
							// also means prevTest is non-null.
							if (prevSize > 0) {
								if (nextSize != prevSize
										|| !nextText.toString().equals(
												prevTest.toString())) {
									ret = true;
									break;
								}
							} else if (nextSize > 0) {
								ret = true;
								break;
							}
						}
						sleep(300);
					}
					// The notification runs on the handler's thread and rechecks disposed there.
					// Exceptions, including an interrupt during sleep, end the thread silently.
					if (ret && handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								synchronized (HtmlView.this) {
									if (disposed)
										return;
								}
								clipboardWatcher.notifyReport();
							}
						});
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * ビューを生成します。<br/>
	 * @param context アプリケーションのコンテキスト
	 */
	public HtmlView(Context context) {
		super(context);
		initView(context, true);
	}

	/**
	 * コンストラクタです。<br/>
	 * @param context コンテキスト
	 * @param attrs 属性セット
	 */
	public HtmlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, true);
	}

	/**
	 * 作成中のメールのプレビュー用に生成します。
	 * @param context コンテキスト
	 * @param composer プレビュー元
	 */
	public HtmlView(Context context, HtmlCompose composer) {
		// A non-null composer makes origin false, so initView skips creating contentTracker and
		// focusNotifier, and setPreviewContents then builds its own tracker; focusNotifier stays
		// null, so taps and long clicks send no focus events. A null composer yields an ordinary
		// empty view.
		super(context);
		previewMode = true;
		// instanceof is false only for null, so origin here is simply composer == null.
		boolean origin = !(composer instanceof HtmlCompose);
		initView(context, origin);
		if (!origin) {
			if (composer != null) {
				this.composer = composer;
				mailSetting = MailSetting.copy(composer
						.getMailSetting());
				if (mailSetting != null) {
					expandRate = mailSetting
							.getDefaultExpandRateOfInlineImage();
					fitWidthToScreen = mailSetting
							.isInlineImageFitWidhScreenWidth();
					if (!fitWidthToScreen) {
						getSettings()
								.setLayoutAlgorithm(
										WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
					}
				}
			}
			setPreviewContents();
		}
	}

	/**
	 * With a non-null source, the new view takes the source's state through restoreSavedInstance
	 * instead of creating its own tracker and notifier.
	 */
	public HtmlView(Context context, HtmlView htmlView) {
		super(context);
		boolean origin = !(htmlView instanceof HtmlView);
		initView(context, origin);
		if (!origin) {
			restoreSavedInstance(htmlView);
		}
	}

	/**
	 * コンストラクタで呼び出す共通の初期化処理です。
	 */
	private void initView(Context context, boolean origin) {
		// Shared setup for every constructor: a fresh copy of the common setting, the client
		// callbacks, zoom and layout settings, network blocking, long-click handling, and a temp
		// store.
		this.context = context;
		mailSetting = MailSetting.copy(
				MailSetting.getCommonSetting());
		WebSettings ws = getSettings();
		ws.setSavePassword(false);
		ws.setSaveFormData(false);
		setWebChromeClient(new ChromeClient());
		setWebViewClient(new ViewClient());
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Network loads start off. Because setNetworkResourcesAllowed acts only on a change, these
		// direct writes are what bring WebSettings in line with the field at startup. Blocking all
		// network loads exists only from API level 8.
		networkAllowed = false;
		ws.setBlockNetworkImage(!networkAllowed);
		if (ApiLevel.isAtLeast(8)) {
			ws.setBlockNetworkLoads(!networkAllowed);
		}
		ws.setLoadWithOverviewMode(false);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		setOnLongClickListener(new LongClickListener());
		// The temp store is keyed by this view's hashCode, so each view writes its page and
		// resources into its own area.
		tempFileStore = new FileCache(getContext(), hashCode());
		tempFileStore.prepare();
		// Only origin views create their tracker and notifier here. The preview and copy
		// constructors supply them in other ways.
		if (origin) {
			if (mailSetting != null) {
				expandRate = mailSetting.getDefaultExpandRateOfInlineImage();
				fitWidthToScreen = mailSetting.isInlineImageFitWidhScreenWidth();
				if (!fitWidthToScreen) {
					ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				}
			}
			contentTracker = new LoadBudget(mailSetting);
			focusNotifier = new FocusNotifier();
		}
	}

	/**
	 * プレビュー元からコンテンツを作成し直して表示します。<br/>
	 */
	public void setPreviewContents() {
		// Rebuilds the preview from the composer with a fresh tracker. The header and footer
		// references are cleared, but their parts are not released here.
		if (composer != null && previewMode) {
			contentTracker = new LoadBudget(mailSetting);
			changed = false;
			autoCut = false;
			tempFileStore.prepare();
			headerContent = null;
			footerContent = null;
			// The charset follows the kind of content built: the outgoing plain-text charset for
			// TextContent, otherwise the outgoing HTML charset, each mapped through the setting.
			// Without a dependency it stays null.
			Content content = composer.buildContent(false, false, true);
			String encodingName = null;
			Dependent dependency = mailSetting.getDependencyAccesor();
			if (dependency != null) {
				encodingName = (content instanceof TextContent) ? mapCharset(dependency
						.getOutgoingPlainMailCharset())
						: mapCharset(dependency.getOutgoingHtmlMailCharset());
			}
			if (content != null) {
				setMessageInternal(content, encodingName);
			}
		}
	}

	/**
	 * バッチ更新中の場合に設定を反映します。<br/>
	 * @param mailSetting0 反映する設定
	 */
	void applySetting(MailSetting mailSetting0) {
		// Does nothing unless batching with an updater. The new setting replaces the view's copy
		// and the tracker's before the updater applies it.
		if (batchMode && batchUpdater != null) {
			mailSetting = mailSetting0;
			contentTracker.setMailSetting(this.mailSetting);
			batchUpdater.setHandler(selectionHandler);
			batchUpdater.apply(mailSetting0);
		}
	}

	/**
	 * 現在のインスタンスをバックアップします。
	 * @return バックアップされたインスタンスです。
	 */
	public HtmlView backupCurrentInstance() {
		// The copy constructor hands this view's state to the new view, including the shared temp
		// store, parts and listeners.
		HtmlView htmlView = new HtmlView(context, this);
		return htmlView;
	}

	/**
	 * 保存されたインスタンスから状態を復元します。<br/>
	 */
	public void restoreSavedInstance(HtmlView htmlView) {
		// Copies the source view's fields. Parsed parts are reused when this view has none yet and
		// both views share a context; otherwise the content is queued in a new batch and rebuilt.
		// The queue is then applied through update.
		if (htmlView != null) {
			mailSetting = MailSetting.copy(htmlView.getMailSetting());
			updateListener = htmlView.updateListener;
			operationListener = htmlView.operationListener;
			reportListener = htmlView.reportListener;
			changed = htmlView.changed;
			autoCut = htmlView.autoCut;
			tagFocusFlags = htmlView.tagFocusFlags;
			contentLoaded = htmlView.contentLoaded;
			previewMode = htmlView.previewMode;
			composer = htmlView.composer;
			expandRate = htmlView.expandRate;
			fitWidthToScreen = htmlView.fitWidthToScreen;
			anchorView = htmlView.anchorView;
			messageContent = htmlView.messageContent;
			charset =  htmlView.charset;
			displayHtml = htmlView.displayHtml;
			// Computed on this view's own parts, which a freshly constructed view does not have
			// yet, so a restore into a new view reuses the source's parsed parts.
			boolean updated = messagePart == null;
			detectedCharset = htmlView.detectedCharset;
			headerContent = htmlView.headerContent;
			headerCharset = htmlView.headerCharset;
			boolean headerUpdated = headerPart == null;
			footerContent = htmlView.footerContent;
			footerCharset = htmlView.footerCharset;
			boolean footerUpdated = footerPart == null;
			externalUrlCount = htmlView.externalUrlCount;
			unresolvedUrls = htmlView.unresolvedUrls;
			// The field is set to the opposite of the source value first, so the setter below
			// always sees a change and writes the source's value into WebSettings.
			networkAllowed = !htmlView.networkAllowed;
			setNetworkResourcesAllowed(htmlView.networkAllowed);
			viewMode = htmlView.viewMode;
			boolean narrowMode = (viewMode == 1);
			getSettings().setLoadWithOverviewMode(narrowMode);
			contentTracker = htmlView.contentTracker;
			focusNotifier = htmlView.focusNotifier;
			// This view's own temp store is released before it adopts the source's, so one store
			// is not left orphaned. Both views then refer to the same store.
			if (tempFileStore != null && tempFileStore != htmlView.tempFileStore) {
				tempFileStore.release(true);
			}
			tempFileStore = htmlView.tempFileStore;
			// Batch mode must be on before the puts below, or they would fail on a null
			// batchUpdater.
			startBatchUpdate();
			// A different context forces every part to be rebuilt through the batch queue instead
			// of being shared.
			if (context != htmlView.context) {
				updated = false;
				headerUpdated = false;
				footerUpdated = false;
			}
			if (updated) {
				messagePart = htmlView.messagePart;
				bgSoundUrl = htmlView.bgSoundUrl;
				bgSoundTag = htmlView.bgSoundTag;
				bgColor = htmlView.bgColor;
				bgImageUrl = htmlView.bgImageUrl;
				objectSources = htmlView.objectSources;
				objectHtml = htmlView.objectHtml;
				bodyAttributes = htmlView.bodyAttributes;
				bgSoundIconAdded = htmlView.bgSoundIconAdded;
				bgImageIconAdded = htmlView.bgImageIconAdded;
				scriptEnabled = htmlView.scriptEnabled;
				setScriptEnabled(scriptEnabled);
			} else {
				batchUpdater.put(1, messageContent,
						charset);
			}
			if (headerUpdated) {
				headerPart = htmlView.headerPart;
				mailHeaderLinks = htmlView.mailHeaderLinks;
			} else {
				batchUpdater.put(5, headerContent, headerCharset);
			}
			if (footerUpdated) {
				footerPart = htmlView.footerPart;
			} else {
				setFooterContent(footerContent, footerCharset);
				batchUpdater.put(6, footerContent, footerCharset);
			}
			// Applies the queued work with a fresh copy of the common setting.
			update();
		}
	}

	public int getState() {
		return 0;
	}

	/**
	 * 自動カットの有効・無効を設定します。<br/>
	 * @param flag 自動カットを有効にする場合には true
	 */
	public void enableAutoCut(boolean flag) {
		// The tracker always gets the new flag, but the display is rebuilt only when the value
		// changes outside batch mode and some content is set.
		boolean prev = autoCut;
		autoCut = flag;
		if (contentTracker != null) {
			contentTracker.setAutoCut(autoCut);
		}
		if (prev != autoCut && !batchMode) {
			if (messageContent != null || headerContent != null
					|| footerContent != null) {
				refreshDisplay();
			}
		}
	}

	/**
	 * 表示の更新に関するリスナを設定します。<br/>
	 * @param lsnr 更新イベントを受け取るリスナ
	 */
	public void setUpdateListener(MuaViewUpdateListener lsnr) {
		updateListener = lsnr;
	}

	public void setOperationListener(MuaViewOperationListener lsnr) {
		operationListener = lsnr;
	}

	public void setRequestListener(MuaViewRequestListener lsnr) {
	}

	public void setReportListener(MuaViewReportListener lsnr) {
		reportListener = lsnr;
	}

	/**
	 * @return 本クラスに設定したオプション設定のインスタンス
	 */
	public MailSetting getMailSetting() {
		return mailSetting;
	}

	/**
	 * コンテナを破棄する場合にコールします。<br/>
	 */
	public void dispose() {
		// Marks the view disposed under its monitor so pending callbacks stop, stops any clipboard
		// watcher, then releases parts and temp files and resets every field. Outside
		// finalization, the view is left ready for new content with a fresh setting.
		synchronized (this) {
			disposed = true;
		}
		endSelect();
		// During finalization, references are simply dropped; otherwise the tracker and notifier
		// are reset and kept for reuse.
		if (finalizing) {
			context = null;
			mailSetting = null;
			contentTracker = null;
			focusNotifier = null;
		} else {
			mailSetting = MailSetting.copy(
					MailSetting.getCommonSetting());
			if (contentTracker != null) {
				contentTracker.clear();
				contentTracker.setMailSetting(mailSetting);
			}
			if (focusNotifier != null) {
				focusNotifier.clearFocus();
			}
		}
		updateListener = null;
		operationListener = null;
		reportListener = null;
		anchorView = null;
		messageContent = null;
		charset = null;
		displayHtml = null;
		if (messagePart != null) {
			messagePart.release();
			messagePart = null;
		}
		detectedCharset = null;
		headerContent = null;
		headerCharset = null;
		if (headerPart != null) {
			headerPart.release();
			headerPart = null;
		}
		footerContent = null;
		footerCharset = null;
		if (footerPart != null) {
			footerPart.release();
			footerPart = null;
		}
		batchMode = false;
		batchUpdater = null;
		changed = false;
		tagFocusFlags = 0;
		contentLoaded = false;
		previewMode = false;
		composer = null;
		expandRate = 100;
		fitWidthToScreen = true;
		// After release the store is nulled and flagged, so a second dispose, for example from
		// finalize, does not release it again.
		if (tempFileStore != null && !tempFilesCleared) {
			tempFileStore.release(true);
			tempFileStore = null;
			tempFilesCleared = true;
		}
		bgSoundUrl = null;
		bgSoundTag = null;
		bgColor = null;
		bgImageUrl = null;
		if (objectSources != null) {
			objectSources.clear();
			objectSources = null;
		}
		if (objectHtml != null) {
			objectHtml.clear();
			objectHtml = null;
		}
		bodyAttributes = null;
		if (unresolvedUrls != null) {
			unresolvedUrls.clear();
			unresolvedUrls = null;
			externalUrlCount = 0;
		}
		// Turns network loading back off and updates WebSettings if it was on.
		setNetworkResourcesAllowed(false);
		mailHeaderLinks = null;
		Log.v("HtmlView", "dispose():");
	}

	/**
	 * コンテナのファイナライズ処理です。<br/>
	 * dispose() と同様の処理を行います。<br/>
	 */
	@Override
	protected void finalize() throws Throwable {
		// finalize marks itself first so that dispose takes the reference-dropping path.
		super.finalize();
		finalizing = true;
		dispose();
		Log.v("HtmlView", "MEMORY FINALIZE: ");
	}

	/**
	 * 設定されたメッセージコンテンツを返します。
	 * @return メッセージコンテンツ
	 */
	public Content getContent(boolean valid) {
		return messageContent;
	}

	/**
	 * テキストだけにコンバートされたメッセージ文字列を返します。<br/>
	 * @return メッセージのテキスト
	 */
	public String getPlainText() {
		// For an HTML part, the HTML bytes are decoded with the mapped charset and the markup is
		// stripped by the imported Html helper. For text, the text bytes are decoded directly.
		// With no part, or an unsupported charset, it returns null.
		if (messagePart != null) {
			try {
				if (messagePart.isHtml()) {
					String htmlText = new String(messagePart.getHtmlBytes(),
					mapCharset(charset));
					if (htmlText != null) {
						
						SpannedString text = new SpannedString(Html.fromHtml(htmlText,mailSetting.getDependencyAccesor()));
						if (text != null) {
							return text.toString();
						}
					}
				} else {
					byte[] bytes = messagePart.getTextBytes();
					if (bytes != null) {
						return new String(bytes,
								mapCharset(charset));
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Lists the original names of attachment entries that are not omitted. A new list is returned
	 * on every call, and it is empty when there is no part or no entries.
	 */
	public ArrayList<String> getResourceNameList(boolean cid) {
		if (messagePart != null) {
			List<ResourceEntry> entryList = messagePart.getResourceEntries();
			if (entryList != null && entryList.size() > 0) {
				ArrayList<String> nameList = new ArrayList<String>();
				for (ResourceEntry entry : entryList) {
					if (entry != null && entry.attachment) {
						if (!messagePart.isOmitted(entry.cid)) {
							nameList.add(messagePart.getOriginalName(entry.cid));
						}
					}
				}
				return nameList;
			}
		}
		return new ArrayList<String>();
	}

	/**
	 * 引用行をカラーリングします。
	 * @param plainText &lt;br&gt; で区切られたテキスト
	 * @return カラーリングされたテキスト
	 */
	private String colorQuotedText(String plainText) {
		// Colours quoted lines in text already converted to HTML. The quote string is
		// HTML-encoded, so ">" is matched as "&gt;". Without a quote string or colours, the text
		// is returned unchanged.
		String quote = TextUtils.htmlEncode(mailSetting.getQuotationString());
		int[] cols = mailSetting.getQuotationColors();
		if (quote != null && quote.length() > 0 && cols != null
				&& cols.length > 0) {
			String node = "<br>";
			int nodelen = node.length();
			StringBuilder output = new StringBuilder();
			int offset = 0, count = plainText.length();
			int index0 = 0, index1 = 0;
			// Splits on "<br>" and keeps the delimiter with its line. For example, "a<br>&gt; b"
			// gives "a<br>" and then "&gt; b", the last piece taken as the remainder.
			for (; (index0 = offset) >= 0 && index0 < count; offset = index1) {
				index1 = plainText.indexOf(node, offset);
				if (index0 >= 0 && index1 >= 0) {
					index1 += nodelen;
					appendQuoteLine(plainText.substring(index0, index1), output);
				} else {
					if (index1 == -1) {
						appendQuoteLine(plainText.substring(index0), output);
					}
					break;
				}
			}
			return output.toString();
		}
		return plainText;
	}

	/**
	 * 文字列をフォントタグで再構成します。<br/>
	 * @param str 処理対象のセクション
	 * @param out 編集中の文字列
	 */
	private void appendQuoteLine(String str, StringBuilder out) {
		// Counts consecutive quote strings at the start of the line, giving level 0 for one. For
		// example, with quote "&gt;", the line "&gt;&gt; hi<br>" has level 1 and is wrapped in the
		// colour cols[1].
		String quote = TextUtils.htmlEncode(mailSetting.getQuotationString());
		int[] cols = mailSetting.getQuotationColors();
		int quotelen = quote.length();
		int collen = cols.length;
		String node = "<br>";
		int nodelen = node.length();
		if (str != null) {
			int level = -1;
			// Lines no longer than "<br>" itself are never coloured; a bare "<br>" gets level -1.
			if (str.length() > nodelen) {
				int index = 0;
				int count = str.length();
				while (index >= 0 && index < count) {
					int idx = str.indexOf(quote, index);
					if (idx != index) {
						break;
					}
					level++;
					index += quotelen;
				}
			}
			if (level >= 0) {
				String color = "000000";
				// Levels cycle through the colours. Colour 0 means black; any other value is
				// written as its last six hex digits, so 0xFF gives "0000ff" and 0xFF00FF00 gives
				// "00ff00".
				int col = cols[level % collen];
				if (col != 0) {
					color = "000000" + Integer.toHexString(col);
					int len = color.length();
					color = color.substring(len - 6, len);
				}
				out.append("<font color=\"#").append(color).append("\">");
			}
			out.append(str);
			if (level >= 0) {
				out.append("</font>");
			}
		}
	}

	/**
	 * URL の種類を返します。外部 URL は記録されます。
	 * @return 0: コンテンツ内リソース、1: http の外部リソース、2: その他
	 */
	private int classifyUrl(String str) {
		// cid: returns 0 and is not recorded. http(s) returns 0 only while network loads are
		// allowed under the ASK policy, so it is loaded like an internal resource; otherwise it
		// returns 1. Anything else returns 2. Results 1 and 2 increment externalUrlCount and are
		// appended to unresolvedUrls.
		int ret = 2;
		String lower = str.toLowerCase();
		if (lower.startsWith("cid:")) {
			ret = 0;
			return ret;
		} else if (lower.startsWith("http://") || lower.startsWith("https://")) {
			if (networkAllowed && urlPolicy == HtmlView.EXTIMAGE_BLOCK_ASK) {
				ret = 0;
				return ret;
			}
			ret = 1;
		}
		externalUrlCount++;
		if (unresolvedUrls == null) {
			unresolvedUrls = new ArrayList<String>();
		}
		unresolvedUrls.add(str);
		return ret;
	}

	/**
	 * When the name collides with an existing resource entry, it is replaced by the decimal
	 * hashCode of the name and checked again, until a free name is found. A null part keeps the
	 * name unchanged.
	 */
	private String uniqueResourceName(String fname0, ContentPart html) {
		String fname = fname0;
		ResourceEntry entry = (html != null) ? html.getEntry(fname) : null;
		if (entry != null) {
			fname = Integer.toString(fname0.hashCode());
			return uniqueResourceName(fname, html);
		}
		return fname;
	}


	/**
	 * Falls back to the given name when the setting has been dropped, for example after a
	 * finalizing dispose.
	 */
	private String mapCharset(String charsetName) {
		return (mailSetting != null) ? mailSetting
				.resolveAlternativeCharset(charsetName) : charsetName;
	}

	/**
	 * HTML 文字列の解析と HTML フォーマットの生成を行います。
	 * @param source 処理対象のテキスト
	 * @param bodyPart 本文の場合は true、ヘッダ・フッターコンテンツの場合は false
	 * @return 表示のためのドキュメント文字列
	 */
	private String parseHtmlText(String source, boolean bodyPart) {
		// A new handler is used for each call, so no flags carry over between header, body and
		// footer. Null or empty input returns "" without parsing.
		String doc = "";
		if (source != null && source.length() > 0) {
			SaxHandler handler = new SaxHandler();
			if (bodyPart) {
				handler.enableBodyMode();
			}
			// The string is encoded with the platform default charset before the parser reads the
			// bytes.
			HtmlParser.parse(context, new ByteArrayInputStream(source
					.getBytes()), handler);
			doc = handler.getResult(true);
		}
		return doc;
	}

	/**
	 * リソースの画像を一時ディレクトリに保存します。
	 */
	private void setResourceImage(int resId, String fname0) {
		// Copies a raw resource into the temp store under the given name, so the page can
		// reference it by that relative name. An id of 0 is skipped, and failures are logged and
		// ignored.
		if (context != null) {
			Log.d("HtmlView", "setResourceImage2TempDir(): name: " + fname0
					+ ", resourceId: " + resId);
			if (resId != 0) {
				try {
					InputStream in = context.getResources().openRawResource(
							resId);
					tempFileStore.save(in, fname0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private boolean containsBlink(String str) {
		return str.contains("<blink");
	}

	// ++++++++ WebView をチューニングする処理
	private void setScriptEnabled(boolean flag) {
		// Keeps the field and WebSettings in step so the page builder knows whether the blink
		// script can run.
		WebSettings ws = getSettings();
		ws.setJavaScriptEnabled(flag);
		scriptEnabled = flag;
	}

	/**
	 * 表示コンテンツの再構成をします
	 */
	final void refreshDisplay() {
		// Rebuilds the whole page under the view monitor: header, body and footer markup, then the
		// page skeleton, and finally a post to the UI thread. An abort seen at the start or after
		// a parse clears the content instead.
		String headerHtml = null;
		String bodyHtml = null;
		String footerHtml = null;
		synchronized (this) {
			if (aborted) {
				clearContent();
				return;
			}
			if (contentTracker == null) {
				contentTracker = new LoadBudget(MailSetting
						.getCommonSetting());
			}
			try {
				// A header is rendered only when both the content and its part exist. HTML is
				// parsed outside body mode; text becomes markup with "<br>" line breaks.
				if (headerContent != null && headerPart != null) {
					if (headerPart.isHtml()) {
						headerCharset = headerPart.getHtmlCharset();
						if (headerCharset == null)
							headerCharset = mailSetting
									.getDefaultCharset(0);
						headerHtml = new String(headerPart.getHtmlBytes(),
								mapCharset(headerCharset));
						headerHtml = parseHtmlText(headerHtml, false);
					} else {
						String headerText = new String(headerPart.getTextBytes(),
								mapCharset(headerCharset));
						headerHtml = CharsetUtil.textToHtml(headerText,
								"<br>", true);
					}
					// The markup is passed through UTF-8 bytes and back, like the body and footer
					// below.
					byte[] bytes = headerHtml.getBytes("UTF-8");
					headerHtml = new String(bytes, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				// The text charset is detected for every body, kind 1 by default, because an HTML
				// part's parse also uses its text bytes.
				if (messageContent != null && messagePart != null) {
					boolean htmlFound = messagePart.isHtml();
					String textCharset = CharsetUtil.detectCharset(charset, mailSetting
							.getDefaultCharset(1),
							messagePart, messagePart.getTextBytes(), false, true);
					// HTML output is cached in displayHtml and reused until something clears it,
					// such as a view-mode or charset change, setMessageInternal or
					// startBatchUpdate. A cache miss detects the HTML charset, stores it in the
					// part, trims to the load budget and runs the SAX rewrite.
					if (htmlFound) {
						if (displayHtml == null) {
							if (messagePart.getHtmlBytes() != null
									&& messagePart.getHtmlBytes().length > 0) {
								charset = CharsetUtil
								.detectCharset(
										charset,
										mailSetting
										.getDefaultCharset(0),
										messagePart,
										messagePart.getHtmlBytes(), true, true);
								messagePart.setCharset(charset);
								bodyHtml = parseHtmlText2(messagePart,
										charset, textCharset, true);
								bodyHtml = parseHtmlText(bodyHtml, true);
								if (aborted) {
									clearContent();
									return;
								}
								displayHtml = bodyHtml;
							} else {
								bodyHtml = "";
							}
						} else {
							bodyHtml = displayHtml;
						}
						contentLoaded = true;
					} else {
						// Text bodies are decoded under the budget, linkified and optionally
						// quote-coloured, and never cached: displayHtml is cleared so a later
						// switch to HTML parses again.
						if (messagePart.getTextBytes() != null
								&& messagePart.getTextBytes().length > 0) {
							charset = textCharset;
							bodyHtml = parseHtmlText2(messagePart, null, textCharset,
									false);
							Dependent dep = mailSetting.getDependencyAccesor();
							// Preview mode disables scheme links entirely by passing 0.
							int tagFocus = previewMode ? 0 : mailSetting
									.getEnabledSchemeFocus();
							TextLinkifier.AbortCheck abortCheck = new TextLinkifier.AbortCheck() {
								@Override
								public boolean isAborted() {
									return aborted;
								}
							};
							TextLinkifier options = new TextLinkifier("<br>",dep,tagFocus,abortCheck);
							CharSequence plainText =  options.linkify(bodyHtml,0,bodyHtml.length());
							if (aborted) {
								clearContent();
								return;
							}
							bodyHtml = plainText.toString();
							// Quote colouring is skipped in narrow mode.
							if (!isNarrowMode()) {
								if (mailSetting.isQuotationEnabled()) {
									bodyHtml = colorQuotedText(bodyHtml);
								}
							}
						} else {
							bodyHtml = "";
						}
						displayHtml = null;
					}
					byte[] bytes = bodyHtml.getBytes("UTF-8");
					if (bytes != null) {
						bodyHtml = new String(bytes, "UTF-8");
					} else {
						bodyHtml = "";
					}
					// Rendering any body turns JavaScript off, so the blink script is not appended
					// afterwards.
					setScriptEnabled(false);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				// The footer follows the same rules as the header.
				if (footerContent != null && footerPart != null) {
					if (footerPart.isHtml()) {
						footerCharset = footerPart.getHtmlCharset();
						if (footerCharset == null)
							footerCharset = mailSetting
									.getDefaultCharset(0);
						footerHtml = new String(footerPart.getHtmlBytes(),
								mapCharset(footerCharset));
						footerHtml = parseHtmlText(footerHtml, false);

					} else {
						String footerText = new String(footerPart.getTextBytes(),
								mapCharset(footerCharset));
						footerHtml = CharsetUtil.textToHtml(footerText,
								"<br>", true);
					}
					byte[] bytes = footerHtml.getBytes("UTF-8");
					footerHtml = new String(bytes, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// With nothing set, only a log line is written and the WebView keeps its current page.
			if (headerHtml == null && footerHtml == null && bodyHtml == null) {
				Log.d("HtmlView", "combineDisplayContent(): No Content has been set yet.");
			} else {
				// The background image and sound apply only when a URL exists and the setting
				// allows them; their icons also need the icon settings. For example, an allowed
				// background with icons disallowed gives a page background but no icon row.
				boolean backgroundOnPage = bgImageUrl != null
				&& mailSetting.isAllowedBGImage();
				boolean bgsoundOnPage = bgSoundUrl != null
				&& mailSetting.isAllowedBGSound();
				boolean bgImage = backgroundOnPage
				&& mailSetting.isAllowedShowingBGImageIcon();
				boolean bgSound = bgsoundOnPage
				&& mailSetting.isAllowedShowingBGSoundIcon();
				// A table layout is used when there is a header, a footer or an icon row;
				// otherwise the body is written straight into BODY.
				boolean table = (headerHtml != null || footerHtml != null
						|| bgImage || bgSound);
				boolean hasIcon = (bgSound || bgImage);
				StringBuilder sb = new StringBuilder();
				boolean narrowMode = isNarrowMode();
				// The head declares its charset, disables format detection, and adds the base and
				// custom styles.
				sb.append("<HTML><HEAD>");
				{
					sb.append("<META http-equiv=Content-Type content");
					sb.append("=\"text/html");
					{
						String charset1;
						// メールコンテンツから取得された文字セットエンコーディング
						if (charset == null) {
							charset1 = headerCharset;
						} else {
							charset1 = charset;
						}
						// The declared charset is always UTF-8, whatever charset or headerCharset
						// hold.
						charset1 = "UTF-8";
						{
							sb.append("; charset=");
							sb.append(charset1);
						}
					}
					sb.append("\">");
				}
				// The format-detection meta asks the renderer not to turn phone numbers, addresses
				// and emails into links on its own.
				sb.append("<META name=\"format-detection\" content");
				sb.append("=\"telephone=no,address=no,email=no\">");
				sb.append("<style type=\"text/css\">\n<!--");
				// word-break keeps long unbroken strings inside the view width. The thead rules
				// force readable colours for the header over any body colours.
				sb.append("body {word-break:break-all;}");
				if (headerHtml != null) {
					sb.append(" body>table>thead {color:black; background-color:white;}");
					sb.append(" body>table>thead a:link{color:blue}");
				}
				sb.append("--></style>\n");
				{
					// Styles from the dependency go after the base style block so they can
					// override it.
					String css = mailSetting.getDependencyAccesor()
							.getHtmlViewCustomStyles(this);
					if (css != null) {
						sb.append(css);
					}
				}
				// In the table layout, bgcolor and body attributes go on BODY even in narrow mode,
				// and the header and footer sit in thead and tfoot around the body cell.
				if (table) {
					sb.append("</HEAD>");
					if (bgColor == null && bodyAttributes == null) {
						sb.append("<BODY>");
					} else {
						sb.append("<BODY");
						if (bgColor != null) {
							sb.append(" bgcolor=\"");
							sb.append(TextUtils.htmlEncode(bgColor));
							sb.append("\"");
						}
						if (bodyAttributes != null) {
							sb.append(" " + bodyAttributes);
						}
						sb.append(">");
					}
					sb.append("<table width=\"100%\" border=\"0\">");
					if (headerHtml != null) {
						sb.append("<thead><tr><td width=\"100%\">");
						sb.append(headerHtml);
						sb.append("</td></tr>");
						sb.append("</thead>");
					}
					if (bodyHtml != null) {
						StringBuilder sb2 = new StringBuilder();
						sb2.append("<tbody>");
						// The icon row is shown only outside narrow mode. Each icon links to its
						// sound or image URL, and its image file is written to the temp store only
						// the first time.
						if (!narrowMode) {
							if (hasIcon) {
								sb2.append("<tr><td width=\"100%\">");
								if (bgSound) {
									// The icon file name is fixed, so later refreshes reuse the
									// file already written.
									if (!bgSoundIconAdded) {
										int resId = mailSetting
												.getDependencyAccesor()
												.getBGSoundIconResourceId();
										String imgName = ("apx_mua_bgsound");
										setResourceImage(resId, imgName);
										bgSoundIconAdded = true;
									}
									sb2.append("&nbsp;&nbsp;<a href=\"");
									sb2.append(TextUtils.htmlEncode(bgSoundUrl));
									sb2.append("\"><img src=\"");
									sb2
											.append("apx_mua_bgsound");
									sb2.append("\"></a>");
								}
								if (bgImage) {
									if (!bgImageIconAdded) {
										int resId = mailSetting
												.getDependencyAccesor()
												.getBGImageIconResourceId();
										String imgName = ("apx_mua_bgimage");
										setResourceImage(resId, imgName);
										bgImageIconAdded = true;
									}
									sb2.append("&nbsp;&nbsp;<a href=\"");
									sb2.append(TextUtils.htmlEncode(bgImageUrl));
									sb2.append("\"><img src=\"");
									sb2
											.append("apx_mua_bgimage");
									sb2.append("\"></a>");
								}
								sb2.append("<hr></td></tr>");
							}
						}
						// The body cell carries the background image outside narrow mode, because
						// BODY itself only gets bgcolor and the other attributes in this layout.
						StringBuilder sb3 = new StringBuilder();
						sb3.append("<td width=\"100%\"");
						if (!narrowMode) {
							if (backgroundOnPage) {
								sb3.append(" background=\"");
								sb3.append(TextUtils.htmlEncode(bgImageUrl));
								sb3.append("\"");
							}
						}
						sb3.append(">");
						sb2.append("<tr>");
						sb2.append(sb3);
						sb2.append(bodyHtml);
						sb2.append("</td></tr>");
						sb2.append("</tbody>");
						sb.append(sb2);
					}
					if (footerHtml != null) {
						sb.append("<tfoot><tr><td width=\"100%\">");
						sb.append(footerHtml);
						sb.append("</td></tr>");
						sb.append("</tfoot>");
					}
					sb.append("</table>");
				} else {
					sb.append("</HEAD><BODY");
					if (!narrowMode) {
						if (bgColor != null) {
							sb.append(" bgcolor=\"");
							sb.append(TextUtils.htmlEncode(bgColor));
							sb.append("\"");
						}
						if (bodyAttributes != null) {
							sb.append(" " + bodyAttributes);
						}
						if (backgroundOnPage) {
							sb.append(" background=\"");
							sb.append(TextUtils.htmlEncode(bgImageUrl));
							sb.append("\"");
						}
					}
					sb.append(">");
					sb.append(bodyHtml);
				}
				sb.append("</BODY></HTML>");
				// The blink script is appended after the closing HTML tag, only outside narrow
				// mode and only while scripts are enabled.
				if (!narrowMode) {
					if (scriptEnabled) {
						sb
								.append("<script language=\"javascript\">na = document.all.tags(\"blink\");visible = 1;blink();function blink() { if (visible == 1) { status = \"visible\"; visible = 0; } else { status = \"hidden\"; visible = 1; } for (i = 0; i < na.length; i++) { na[i].style.visibility = status; } setTimeout(\"blink()\", 500);}</script>");
					}
				}
				// Re-entering the same monitor is allowed. pendingHtml is published before the
				// post so the runnable reads the newest page.
				synchronized (this) {
					pendingHtml = sb.toString();
					postDisplayToUi();
				}
			}

		}
	}

	/**
	 * 読み込み量の制限に従ってパートの内容を UTF-8 の文字列にします。
	 */
	private String parseHtmlText2(ContentPart part, String charsetA,
			String charsetB, boolean fullBody) throws UnsupportedEncodingException {
		// Converts the text bytes, and for a full body the HTML bytes too, to UTF-8 and gives the
		// tracker both lengths. It then keeps only the allowed prefix of the chosen one and
		// reports the length actually kept.
		byte[] bytes0 = null;
		byte[] bytes1 = null;
		if (contentTracker == null) {
			contentTracker = new LoadBudget(MailSetting
					.getCommonSetting());
		}
		String html;
		contentTracker.setHtml(fullBody);
		{
			bytes1 = part.getTextBytes();
			int postLen = 0, preLen = 0;
			if (bytes1 != null && bytes1.length > 0) {
				// Bytes already labelled "UTF-8" are used as they are; anything else is decoded
				// with the mapped charset and re-encoded as UTF-8.
				if (charsetB != null && !charsetB.equals("UTF-8")) {
					String text = CharsetUtil.decode(bytes1, mapCharset(charsetB));
					bytes1 = text.getBytes("UTF-8");
				}
				postLen = bytes1.length;
			}
			// Only a full body reads the HTML bytes; for text, preLen stays 0.
			if (fullBody) {
				bytes0 = part.getHtmlBytes();
				if (bytes0 != null && bytes0.length > 0) {
					if (charsetA != null && !charsetA.equals("UTF-8")) {
						String text = CharsetUtil.decode(bytes0, mapCharset(charsetA));
						bytes0 = text.getBytes("UTF-8");
					}
					preLen = bytes0.length;
				}
			}
			// Both lengths are reported before the budget check so the tracker can size its
			// allowance.
			contentTracker.setLength(preLen, postLen);
			int total = fullBody ? preLen : postLen;
			if (total == 0) {
				html = "";
			} else {
				// For example, with 10000 bytes and an allowance of 4096, the first 4096 bytes are
				// decoded, and trimIncomplete removes a multi-byte character cut at the boundary.
				int effectiveLen = contentTracker
						.getAllowedLength(total);
				html = new String(fullBody ? bytes0 : bytes1, 0, effectiveLen,
						"UTF-8");
				// For HTML, a trailing tag with no closing ">" is also cut, for example "...<img
				// sr" ends before "<". A "<" at position 0 is left in place.
				if (effectiveLen < total) {
					html = CharsetUtil.trimIncomplete(html);
					if (fullBody) {
						// 閉じられていない末尾のタグを消す
						Pattern pattern = Pattern.compile("<[^<>]*$");
						Matcher matcher = pattern.matcher(html);
						if (matcher.find()) {
							int pos = matcher.start();
							if (pos > 0 && pos < html.length()) {
								html = html.substring(0, pos);
							}
						}
					}
					// The byte count is measured again after trimming, for example 4090, and
					// reported so the tracker sees what was really shown.
					effectiveLen = html.getBytes("UTF-8").length;
					if (fullBody) {
						contentTracker.setLength(effectiveLen, postLen);
					} else {
						contentTracker.setLength(0, effectiveLen);
					}
				}
			}
		}
		return html;
	}

	/**
	 * Only an Activity context can run the load on the UI thread; any other context leaves the
	 * page unloaded.
	 */
	private void postDisplayToUi() {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// pendingHtml is read when the runnable runs, not when it was posted. If two
					// refreshes post before the first runs, the first shows the newer page and the
					// second finds null, which loadHtmlFromFile ignores.
					synchronized (HtmlView.this) {
						if (disposed)
							return;
						if (aborted) {
							clearContent();
						} else {
							loadHtmlFromFile(pendingHtml);
							pendingHtml = null;
						}
					}
				}
			});
		}
	}

	/**
	 * HTML を一時ファイルに書き出して読み込みます。
	 */
	private void loadHtmlFromFile(String html) {
		// Writes the page to body.html in the temp store and loads it by file URL. A failed write
		// sends update event 16; a successful load sends update event 2, unless aborted.
		if (html != null) {
			String charset1;
			// メールコンテンツから取得された文字セットエンコーディング
			if (charset == null) {
				charset1 = headerCharset;
			} else {
				charset1 = charset;
			}
			if (charset1 == null) {
				charset1 = footerCharset;
			}
			charset1 = mapCharset(charset1);
			String tmp = null;
			try {
				// The page is encoded with the platform default charset, while the meta tag
				// declares UTF-8.
				byte[] bytes = html.getBytes();
				InputStream in = new ByteArrayInputStream(bytes);
				tmp = tempFileStore.save(in, "/body.html");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// save reports failure as null; the returned path is joined with the file name for the
			// URL.
			if (tmp == null) {
				if (updateListener != null) {
					updateListener.notifyUpdateEvent(16);
				}
			} else {
				if (aborted) {
					clearContent();
				} else {
					loadUrl("file://" + tmp + "/body.html");
					if (updateListener != null) {
						updateListener
								.notifyUpdateEvent(2);
					}
				}
			}
		}
	}

	// ++++++++ 以下のルーチンは、設定のための属性変更
	public void setMessage(Content content, String charset0) {
		// Clearing aborted first lets new content render after an earlier abort. In batch mode the
		// content is queued under key 1.
		aborted = false;
		if (batchMode && batchUpdater != null) {
			batchUpdater.put(1, content, charset0);
		} else {
			setMessageInternal(content, charset0);
		}
	}

	/**
	 * Resets every per-message field derived from the last parse, turns network loading off,
	 * releases the previous part and builds a new one. The tracker must already exist, as it does
	 * after initView for origin views or setPreviewContents for previews.
	 */
	private void setMessageInternal(Content content, String charset0) {
		this.messageContent = content;
		this.charset = charset0;
		displayHtml = null;
		bgSoundUrl = null;
		bgSoundTag = null;
		bgSoundIconAdded = false;
		bgColor = null;
		bgImageUrl = null;
		bgImageIconAdded = false;
		if (objectSources != null) {
			objectSources.clear();
		}
		objectSources = null;
		if (objectHtml != null) {
			objectHtml.clear();
		}
		objectHtml = null;
		bodyAttributes = null;
		setNetworkResourcesAllowed(false);
		if (messagePart != null) {
			messagePart.release();
		}
		// The tracker is shared with the new part, so its counters start from zero for this
		// message.
		contentTracker.reset();
		// The preprocessor may return null, in which case the original content is used.
		Content content1 = ContentPreprocessor.process(content,
				mailSetting.getDependencyAccesor());
		if (content1 == null) {
			content1 = content;
		}
		// The last argument is true only for the body; header and footer parts pass false.
		messagePart = new ContentPart(content1, charset0, viewMode,
				mailSetting, contentTracker, tempFileStore, true);
		if (!batchMode) {
			refreshDisplay();
		}
	}

	/**
	 * A null string clears the header. Otherwise the HTML is wrapped as a single text/html part
	 * inside a multipart, and a MessagingException is logged while leaving the header unchanged.
	 */
	public void setHeaderHtml(String htmlText) {
		if (htmlText == null) {
			setHeaderContent(null, null);
		} else {
			try {
				TextContent tc = new TextContent(htmlText, "text/html");
				MimeMultipart mp = new MimeMultipart();
				MimeBodyPart bp = new MimeBodyPart();
				// The body part is labelled with the default charset, while the header charset
				// passed on is "UTF-8".
				String charset = mailSetting.getDefaultCharset(0);
				bp.setCharset(charset);
				bp.setMimeType("text/html");
				bp.setContent(tc);
				mp.addBodyPart(bp);
				setHeaderContent(mp, "UTF-8");
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
	}

	public void setHeaderContent(Content content, String charset) {
		if (batchMode && batchUpdater != null) {
			batchUpdater.put(5, content, charset);
		} else {
			setHeaderInternal(content, charset);
		}
	}

	/**
	 * Replaces the header content and part and rebuilds the display unless batching.
	 */
	final void setHeaderInternal(Content content, String charset) {
		this.headerContent = content;
		this.headerCharset = charset;
		// Captured header link text is reset before the new header is parsed.
		if (mailHeaderLinks == null) {
			mailHeaderLinks = new MailHeaderLinks();
		} else {
			mailHeaderLinks.clear();
		}
		if (headerPart != null) {
			headerPart.release();
		}
		headerPart = new ContentPart(content, charset, viewMode,
				mailSetting, contentTracker, tempFileStore, false);
		if (!batchMode) {
			refreshDisplay();
		}
	}

	public void setFooterHtml(String htmlText) {
		if (htmlText == null) {
			setFooterContent(null, null);
		} else {
			try {
				TextContent tc = new TextContent(htmlText, "text/html");
				MimeMultipart mp = new MimeMultipart();
				MimeBodyPart bp = new MimeBodyPart();
				String charset = mailSetting.getDefaultCharset(0);
				bp.setCharset(charset);
				bp.setMimeType("text/html");
				bp.setContent(tc);
				mp.addBodyPart(bp);
				setFooterContent(mp, "UTF-8");
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Queued under key 6 in batch mode, otherwise applied at once.
	 */
	public void setFooterContent(Content content, String charset) {
		if (batchMode && batchUpdater != null) {
			batchUpdater.put(6, content, charset);
		} else {
			setFooterInternal(content, charset);
		}
	}

	/**
	 * Footer counterpart of setHeaderInternal, without link capture.
	 */
	final void setFooterInternal(Content content, String charset) {
		this.footerContent = content;
		this.footerCharset = charset;
		if (footerPart != null) {
			footerPart.release();
		}
		footerPart = new ContentPart(content, charset, viewMode,
				mailSetting, contentTracker, tempFileStore, false);
		if (!batchMode) {
			refreshDisplay();
		}
	}

	/**
	 * Acts only on an actual change. Images are always controlled; all network loads only from API
	 * level 8.
	 */
	private void setNetworkResourcesAllowed(boolean flag) {
		if (networkAllowed != flag) {
			networkAllowed = flag;
			WebSettings ws = getSettings();
			ws.setBlockNetworkImage(!networkAllowed);
			// Below API level 8 only network images follow the flag.
			if (ApiLevel.isAtLeast(8)) {
				ws.setBlockNetworkLoads(!networkAllowed);
			}
			Log.v("HtmlView", "setAbilityResourcesOnNet( " + flag + " )");
		}
	}

	/**
	 * ネットワーク上のリソースの許可を設定して再読み込みします。<br/>
	 * @param flag ネットワーク上のリソースを許可する場合 true
	 */
	public void reload(boolean flag) {
		// Changes the network flag, then reloads the page already loaded through WebView; the page
		// is not rebuilt by refreshDisplay.
		setNetworkResourcesAllowed(flag);
		reload();
	}

	/**
	 * 表示モードを設定します。<br/>
	 * @param mode 0:STANDARD 1:NARROW
	 */
	public void setViewMode(int mode) {
		// Outside batch mode, a change rebuilds the display. The HTML cache is dropped only when
		// HTML was loaded, since text is never cached. Parts already built keep the view mode they
		// were created with.
		if (mode != viewMode) {
			this.viewMode = mode;
			if (!batchMode) {
				if (contentLoaded) {
					displayHtml = null;
				}
				refreshDisplay();
			}
		}
	}

	private boolean isNarrowMode() {
		return viewMode == 1;
	}

	/**
	 * 文字セットエンコーディングを明示的に指定します。<br/>
	 * @param charset0 文字セットエンコーディング
	 */
	public void setCharset(String charset0) {
		// A null charset, or a name Charset.forName rejects as unsupported, falls back to the
		// default for kind 0 after an HTML load or kind 1 otherwise. "auto_detect" is passed
		// through unchecked.
		Log.v("HtmlView", "setCharset( " + charset0 + " )");
		boolean wrong = charset0 == null;
		if (!wrong && !"auto_detect".equals(charset0)) {
			try {
				Charset.forName(charset0);
			} catch (UnsupportedCharsetException e) {
				wrong = true;
			}
		}
		// The display is rebuilt only when the effective charset actually changes.
		if (wrong) {
			int kind = (contentLoaded) ? 0 : 1;
			charset0 = mailSetting.getDefaultCharset(kind);
		}
		if (charset0 != null && !charset0.equals(this.charset)) {
			this.charset = charset0;
			if (!batchMode) {
				if (contentLoaded) {
					displayHtml = null;
				}
				refreshDisplay();
			}
		}
	}

	public String getCharset(int position) {
		return charset;
	}

	// ++++++++ 以下のルーチンはバッチ処理のための設定
	/**
	 * バッチ更新を開始します。
	 */
	public void startBatchUpdate() {
		// Reuses an existing updater after clearing its abort flag. The HTML cache is dropped so
		// the batch parses again when it is applied.
		if (batchUpdater == null) {
			batchUpdater = new BatchUpdater();
		} else {
			batchUpdater.setAborted(false);
		}
		if (contentLoaded) {
			displayHtml = null;
		}
		batchMode = true;
	}

	/**
	 * Applies a fresh copy of the common setting; outside batch mode this does nothing.
	 */
	public void update() {
		MailSetting mailSetting0 = MailSetting.copy(MailSetting
				.getCommonSetting());
		applySetting(mailSetting0);
	}

	/**
	 * 表示処理を中止します。
	 */
	public void abort(boolean sync) {
		// Under abortLock, marks the abort, forwards it to the updater, stops WebView loading,
		// clears the view and sends update event 16. A refreshDisplay in progress notices the flag
		// at its next check, and the SAX parse at its next callback.
		synchronized (abortLock) {
			aborted = true;
			if (batchUpdater != null) {
				batchUpdater.setAborted(true);
			}
			stopLoading();
			destroyDrawingCache();
			clearView();
			if (updateListener != null) {
				updateListener.notifyUpdateEvent(16);
			}
			System.gc();
		}
	}

	/**
	 * Copies the whole plain text of the message to the clipboard, or null when no part is set.
	 */
	public void selectAll() {
		ClipboardManager cl = (ClipboardManager) getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cl.setText(getPlainText());
	}

	public void copy() {
		ClipboardManager cl = (ClipboardManager) getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cl.setText(getPlainText());
	}

	public void copyAll() {
		ClipboardManager cl = (ClipboardManager) getContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cl.setText(getPlainText());
	}

	/**
	 * Stops any previous watcher before starting a new one. new Handler() binds to the calling
	 * thread's Looper, so this must run on a thread that has one, such as the UI thread.
	 */
	public void startSelect() {
		endSelect();
		clipboardWatcher = new ClipboardWatcher(new Handler());
		if (clipboardWatcher != null) {
			clipboardWatcher.start();
		}
	}

	/**
	 * Only requests the stop; the thread exits on its next poll.
	 */
	public void endSelect() {
		if (clipboardWatcher != null) {
			clipboardWatcher.requestStop();
		}
	}

	public boolean isSelecting() {
		return false;
	}

	// ++++++++ 以下のルーチンはクエリ
	/**
	 * HTML コンテンツに含まれる背景音の再生を試みます。<br/>
	 */
	public int playBGSound(int repeat, int volume) {
		// Returns 32 unless a sound is played, which returns 0. Playback is tried only when there
		// are no object tags and a bgsound URL exists; the resource entry is found by cid ignoring
		// case, and the temp file named by that cid is opened.
		int ret = 32;
		if (objectSources == null && bgSoundUrl != null) {
			if (messagePart != null) {
				List<ResourceEntry> al = messagePart.getResourceEntries();
				// The "cid:" prefix is removed so the value can be compared with the entries' bare
				// cid values.
				String cid = bgSoundUrl.replaceAll("cid:", "");
				if (al != null && cid != null) {
					ResourceEntry entry = null;
					for (ResourceEntry ep : al) {
						if (ep != null) {
							if (ep.cid.equalsIgnoreCase(cid)) {
								entry = ep;
								Log.d("HtmlView", "playBGSound(): cid: "
												+ entry.cid
												+ ", name: "
												+ entry.name);
								break;
							}
						}
					}
					// The file descriptor is passed to the player and the stream is closed in
					// finally whether or not playback started.
					if (entry != null && entry.cid != null) {
						String fpath = tempFileStore.getDirPath() + "/"
								+ entry.cid;
						FileInputStream fin = null;
						try {
							fin = new FileInputStream(fpath);
							BgSoundPlayer.play(context, fin.getFD(), repeat,
									volume, reportListener);
							ret = 0;
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (fin != null) {
								try {
									fin.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 背景音の再生を停止します。<br/>
	 */
	public void stopBGSound() {
		BgSoundPlayer.stop(context);
	}

	/**
	 * True for any recorded bgsound URL, external or loaded from the message.
	 */
	public boolean isBGSoundExists() {
		return bgSoundUrl != null;
	}

	/**
	 * object タグが存在するかどうかを調べます。
	 * @return object タグがある場合は true
	 */
	public boolean isObjectTagExists() {
		// True as soon as one object with a data attribute has been seen in the body.
		return objectSources != null;
	}

	public boolean isChanged() {
		return this.changed;
	}

	public int getPageHeight() {
		return super.getHeight();
	}

	public int getPageWidth() {
		return super.getWidth();
	}

	/**
	 * false scrolls one page; true, used by pageTop and pageBottom, jumps to the end.
	 */
	public void pageUp() {
		super.pageUp(false);
	}

	public void pageDown() {
		super.pageDown(false);
	}

	public void pageTop() {
		super.pageUp(true);
	}

	public void pageBottom() {
		super.pageDown(true);
	}

	/**
	 * リソースのファイル名リストを返します。<br/>
	 * @return リソースファイル名リスト
	 */
	public ArrayList<String> getResourceNameList() {
		Log.v("HtmlView",
				"getResourceNameList() has been deprecated. Use getResourceNameList(boolen).");
		return getResourceNameList(true);
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public int getCurrentScrollPositionX() {
		// The deprecated getters below log a notice and then delegate to the standard View method
		// named in their message.
		Log.v("HtmlView",
				"getCurrentScrollPositionX() has been deprecated. Use getScrollX().");
		return super.getScrollX();
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	public int getCurrentScrollPositionY() {
		Log.v("HtmlView",
				"getCurrentScrollPositionY() has been deprecated. Use getScrollY().");
		return super.getScrollY();
	}

	public boolean isSelect() {
		Log.v("HtmlView",
				"isSelect() has been deprecated. Use isSelecting().");
		return false;
	}

	public boolean requestFocusView() {
		Log.v("HtmlView",
				"requestFocusView() has been deprecated. Use super.requestFocus().");
		return super.requestFocus();
	}

	public boolean isFocusableView() {
		Log.v("HtmlView",
				"isFocusableView() has been deprecated. Use super.isFocusable().");
		return super.isFocusable();
	}

	public boolean isFocusableInTouchModeView() {
		Log
				.v(
						"HtmlView",
						"isFocusableInTouchModeView() has been deprecated. Use super.isFocusableInTouchMode().");
		return super.isFocusableInTouchMode();
	}

	/**
	 * 本クラスが作成した一時ファイル領域をクリアします。<br/>
	 */
	public void clearTempFiles() {
		// Clears the files but keeps the store itself, which dispose releases.
		if (tempFileStore != null) {
			tempFileStore.clear();
		}
	}

	/**
	 * 一時ファイルと本文のコンテンツをクリアします。
	 */
	private void clearContent() {
		// Drops the body references under abortLock so that an abort and a render do not touch
		// them at the same time; the part is not released here.
		synchronized (abortLock) {
			clearTempFiles();
			messageContent = null;
			messagePart = null;
			displayHtml = null;
		}
	}

	/**
	 * タップ＆ホールドをキャッチするクラスです。
	 */
	class LongClickListener implements OnLongClickListener {
		private boolean debugLog = true;

		/**
		 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
		 */
		@Override
		public boolean onLongClick(View v) {
			// Returns true, consuming the long click, only when a focus event was sent; after
			// dispose it returns false.
			boolean ret = false;
			if (debugLog) {
				Log.d("HtmlView#LongClickListener", "onLongClick(): view: " + v);
			}
			synchronized (HtmlView.this) {
				if (disposed) {
					return ret;
				}
			}
			if (focusNotifier != null) {
				ret = focusNotifier.notifyFocusMoved2(true);
			}
			return ret;
		}
	}

	/**
	 * WebView のページ読み込みなどのイベントを処理するクラスです。<br/>
	 */
	class ViewClient extends WebViewClient {
		private boolean debugLog = true;

		/**
		 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView,
		 *      java.lang.String)
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			// Reports update event 4 unless aborted. The report listener then receives either the
			// list of blocked external URLs or the tracker's own report.
			if (debugLog) {
				Log.d("HtmlView#ViewClient",
						"onPageFinished(): view: " + view + ", url: " + url);
			}
			synchronized (HtmlView.this) {
				if (disposed) {
					return;
				}
			}
			// aborted suppresses the finished event after a cancelled load.
			if (updateListener != null && !aborted) {
				updateListener
						.notifyUpdateEvent(4);
			}
			// Blocked external URLs are reported under event 67108896 only while network loads are
			// off, at least one external URL was counted, and the policy is ASK. Otherwise the
			// tracker reports its cut and size information.
			if (reportListener != null) {
				if (!networkAllowed && externalUrlCount > 0
						&& urlPolicy == EXTIMAGE_BLOCK_ASK) {
					if (unresolvedUrls != null) {
						int[] state = new int[0];
						Object[] args = new Object[] { unresolvedUrls };
						reportListener
								.notifyReportEvent(
										67108896,
										state, state.length, args, args.length);
					}
				} else {
					contentTracker.report(reportListener);
				}
			}
			super.onPageFinished(view, url);
		}

		/**
		 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView,
		 *      java.lang.String, android.graphics.Bitmap)
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (debugLog) {
				Log.d("HtmlView#ViewClient", "onPageStarted(): view: " + view
						+ ", favicon: " + favicon);
			}
			synchronized (HtmlView.this) {
				if (disposed) {
					return;
				}
			}
			// Every page load start sends update event 1.
			if (updateListener != null) {
				updateListener.notifyUpdateEvent(1);
			}
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView,
		 *      int, java.lang.String, java.lang.String)
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (debugLog) {
				Log.d("HtmlView#ViewClient", "onReceivedError(): view: "
						+ view + ", errorCode: " + errorCode
						+ ", description: " + description + ", failingUrl: "
						+ failingUrl);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * @see android.webkit.WebViewClient#onScaleChanged(android.webkit.WebView,
		 *      float, float)
		 */
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			if (debugLog) {
				Log.d("HtmlView#ViewClient", "onScaleChanged(): view: " + view
						+ ", oldScale: " + oldScale + ", newScale: " + newScale);
			}
			super.onScaleChanged(view, oldScale, newScale);
		}

		/**
		 * @see android.webkit.WebViewClient#onLoadResource(android.webkit.WebView,
		 *      java.lang.String)
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			if (debugLog) {
				Log.d("HtmlView#ViewClient", "onLoadResource(): view: " + view
						+ ", url: " + url);
			}
			synchronized (HtmlView.this) {
				if (disposed) {
					return;
				}
			}
			super.onLoadResource(view, url);
		}

		/**
		 * リンクの選択をフォーカス通知します。<br/>
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView,
		 *      java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from navigating; the link is instead reported as
			// selected with y 1. After dispose it returns false and the WebView handles the URL
			// itself.
			boolean ret = true;
			if (debugLog) {
				Log.d("HtmlView#ViewClient", "shouldOverrideUrlLoading(): view: "
								+ view + ", url: " + url);
			}
			// The disposed check must come before any focus state is touched.
			synchronized (HtmlView.this) {
				if (disposed) {
					return false;
				}
			}
			if (focusNotifier != null) {
				focusNotifier.notifyFocusSelected2(true, url, 1);
			}
			return ret;
		}

		/**
		 * キーアップ時にフォーカスの移動を通知します。<br/>
		 * @see android.webkit.WebViewClient#shouldOverrideKeyEvent(android.webkit.WebView,
		 *      android.view.KeyEvent)
		 */
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// Defers to the base handling for the return value. On key release, focus is re-read
			// from the hit test and reported as a move.
			boolean ret = false;
			if (debugLog) {
				Log.d("HtmlView#ViewClient", "shouldOverrideKeyEvent(): view: "
								+ view + ", event: " + event);
			}
			synchronized (HtmlView.this) {
				if (disposed) {
					return ret;
				}
			}
			ret = super.shouldOverrideKeyEvent(view, event);
			// Only ACTION_UP triggers the report, so a held key does not send repeated focus
			// events.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (focusNotifier != null) {
					focusNotifier.notifyFocusMoved2(false);
				}
			}
			return ret;
		}

		/**
		 * @see android.webkit.WebViewClient#onUnhandledKeyEvent(android.webkit.WebView,
		 *      android.view.KeyEvent)
		 */
		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			if (debugLog) {
				Log.d("HtmlView#ViewClient", "onUnhandledKeyEvent(): view: "
						+ view + ", event: " + event);
			}
			super.onUnhandledKeyEvent(view, event);
		}
	}

	/**
	 * WebChromeClient のイベントをログ出力するクラスです。<br/>
	 */
	class ChromeClient extends WebChromeClient {
		private boolean debugLog = true;

		/**
		 * @see android.webkit.WebChromeClient#onProgressChanged(android.webkit.WebView,
		 *      int)
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Each callback in ChromeClient only logs and then calls the base implementation.
			if (debugLog) {
				Log.d("HtmlView#ChromeClient",
						"onProgressChanged(): view: " + view
								+ ", newProgress: " + newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * @see android.webkit.WebChromeClient#onRequestFocus(android.webkit.WebView)
		 */
		@Override
		public void onRequestFocus(WebView view) {
			if (debugLog) {
				Log.d("HtmlView#ChromeClient", "onRequestFocus(): view: " + view);
			}
			super.onRequestFocus(view);
		}

		/**
		 * @see android.webkit.WebChromeClient#onReachedMaxAppCacheSize(long,
		 *      long, android.webkit.WebStorage.QuotaUpdater)
		 */
		@Override
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			if (debugLog) {
				Log.d("HtmlView#ChromeClient",
						"onReachedMaxAppCacheSize(): spaceNeeded: "
								+ spaceNeeded + ", totalUsedQuota: "
								+ totalUsedQuota + ", quotaUpdater: "
								+ quotaUpdater);
			}
			super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota,
					quotaUpdater);
		}
	}

}
