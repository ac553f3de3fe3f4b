/*
 * Turns a mail message's header, body and footer sources into one HTML page, saves it in a
 * per-loader file cache and reports it to a MailTemplate listener. The source setters each build a
 * MailMessage2 and, unless suspended, call renderPage. renderPage decodes and truncates each part,
 * then parses HTML parts or escapes plain ones, and assembles the page that deliverResult saves.
 * HTML parts go through the inner SAX TagHandler, which rewrites tags, clamps widths, fetches
 * inline images and stores title, group, author and date values back into the loader through
 * static accessors. The destroyed and stopRequested flags are checked between steps; destroy and
 * finalize end in releaseState, and while suspended, source changes go to pendingQueue.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.content.Context;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PageLoader {
	private static final String EMPTY_STRING_A = "";
	public static final int MODE_ONE = 1;
	public static final int MODE_TWO = 2;
	public static final int MODE_THREE = 3;
	private static final String EMPTY_STRING_B = "";
	private static final String EMPTY_STRING_C = "";
	private static final float DEFAULT_ZOOM = 1.0F;
	private static final String EMPTY_STRING_D = "";
	private static final String EMPTY_STRING_E = "";
	private static final int DEFAULT_LIMIT = 100;
	private static final String EMPTY_STRING_F = "";
	private static final String EMPTY_STRING_G = "";
	private static final String EMPTY_STRING_H = "";
	private static final String EMPTY_STRING_I = "";
	private static final String EMPTY_STRING_J = "";
	private static final int DEFAULT_MAX_WIDTH = 100;
	private static final String EMPTY_STRING_K = "";
	private static final String EMPTY_STRING_L = "";
	private static final String EMPTY_STRING_M = "";
	private static final int FLAG_NONE = 0;
	private static final int FLAG_ONE = 1;
	private static final int FLAG_TWO = 2;
	private static final String EMPTY_STRING_N = "";
	private static final String EMPTY_STRING_O = "";
	/**
	 * Tag names resolved once by the static block and compared case-insensitively by
	 * TagHandler.isBlacklisted; in HTML mode a matching element keeps its attributes except one
	 * treated as a width, which is clamped.
	 */
	private static String[] tagBlacklist;
	/**
	 * Per-loader cache created in initialize and keyed by this loader's hashCode; releaseState
	 * releases it at most once, guarded by cacheReleased, and then sets the field to null.
	 */
	private FileCache2 cacheManager;
	private MailSettings4 settings;
	private Attachment2 pageSource;
	private String pageCharset;
	private MailMessage2 mainDocument;
	/**
	 * Body HTML from an earlier renderPage; while non-null, re-renders reuse it instead of
	 * decoding and parsing again. applySource, setDisplayMode, setCharset, startSuspend,
	 * stopLoading and releaseState clear it.
	 */
	private String renderedBody;
	private Context context;
	/**
	 * Passed to every MailMessage2 the loader builds; buildSection stores sizes and truncation in
	 * it, and TagHandler records blocked tags and the title tag there.
	 */
	public CounterProgress renderer;
	private Attachment2 headerSource;
	private String headerCharset;
	private MailMessage2 headerDocument;
	private String renderedHeader;
	private Attachment2 footerSource;
	private String footerCharset;
	private MailMessage2 footerDocument;
	/**
	 * Created by startSuspend; while suspended is true, the source setters enqueue their arguments
	 * under operation code 1, 5 or 6 instead of applying them.
	 */
	public UpdateQueue pendingQueue;
	private String titleText;
	private String subtitleText;
	private boolean imageStyleWritten;
	private String authorText;
	private String groupText;
	private boolean audioStyleWritten;
	private ArrayList<String> linkList;
	private String dateText;
	private ArrayList<String> unknownTags;
	/**
	 * Set by destroy and setStopped and cleared by setPageSource; renderPage, the escaper's
	 * canceller and the SAX callbacks poll it, and the SAX callbacks throw to abort a parse.
	 */
	private boolean stopRequested;
	/**
	 * With value 2 and nested true, countTag reports references of the second kind as 0.
	 */
	private int linkPolicy = 2;
	public MailTemplate resultListener = null;
	/**
	 * Passed back to the listener in onPageReady; -1 until a constructor sets it.
	 */
	private int pageId = -1;
	private boolean scrollable = false;
	/**
	 * Value 1 (MODE_ONE) selects the single-column layout tested by isSingleColumn; the value is
	 * also passed to every MailMessage2.
	 */
	private int displayMode = 0;
	/**
	 * Set when renderPage takes the HTML body path. It makes setCharset fall back to default index
	 * 0 instead of 1, and it is passed to ImageFetcher.fetch.
	 */
	private boolean hasAttachment = false;
	/**
	 * When true, plain bodies are escaped with mode 0 instead of the configured escape mode.
	 */
	private boolean noScale = false;
	/**
	 * While true, source and mode changes only update state; no render is started.
	 */
	public boolean suspended = false;
	private boolean nested = false;
	/**
	 * Follows containsMarker on the final body; adds a trailing block in the multi-column layout
	 * and is passed to onPageReady.
	 */
	private boolean showAttachmentNotice = false;
	/**
	 * Percent that TagHandler uses as its image scale; seeded from settings.getRetryCount() and
	 * reset to 100 by releaseState.
	 */
	private int fontPercent = 100;
	private boolean imageEnabled = true;
	private boolean destroyed = false;
	/**
	 * Separate monitor for setStopped and stopLoading, distinct from the synchronized methods and
	 * blocks that lock on this.
	 */
	private Object lock = new Object();
	/**
	 * Set by finalize before it calls destroy, so releaseState drops context, settings and
	 * renderer instead of preparing them for reuse.
	 */
	private boolean finalized = false;
	private boolean cacheReleased = false;

	static {
		try {
			// Resolved once when the class loads; every TagHandler shares this array through
			// getTagBlacklist.
			tagBlacklist = new String[] {StringDecoder.lastIndexOf(-29, ""), StringDecoder.lastIndexOf(3, ""), StringDecoder.lastIndexOf(56, ""),
					StringDecoder.lastIndexOf(95, ""), StringResolver.valueOf("", 55), StringDecoder.lastIndexOf(189, ""),
					StringResolver.valueOf("", 1365), StringResolver.valueOf("", 36), StringResolver.valueOf("", 1085), "",
					StringDecoder.lastIndexOf(5, ""), StringResolver.valueOf("", 135), StringResolver.valueOf("", 37), StringDecoder.lastIndexOf(2, ""),
					StringDecoder.lastIndexOf(135, ""), StringDecoder.lastIndexOf(1209, "")};
		} catch(MailException7 e) {
		}
	}

	/**
	 * Both constructors build the settings copy, the cache and a renderer at once through
	 * initialize.
	 */
	public PageLoader(Context context, int pageId) {
		this.initialize(context, true, pageId);
	}

	public PageLoader(Context context, AttributeSet set, int pageId) {
		this.initialize(context, true, pageId);
	}

	public static String[] getTagBlacklist() {
		return PageLoader.tagBlacklist;
	}

	/**
	 * Static accessors like this one give the inner TagHandler and the anonymous classes access to
	 * a given loader's private fields.
	 */
	public static Context getContext(PageLoader loader) {
		return loader.context;
	}

	public static FileCache2 getCacheManager(PageLoader loader) {
		return loader.cacheManager;
	}

	public static boolean isScrollable(PageLoader loader) {
		return loader.scrollable;
	}

	public static boolean hasAttachment(PageLoader loader) {
		return loader.hasAttachment;
	}

	public static MailSettings4 getSettings(PageLoader loader) {
		return loader.settings;
	}

	public static MailMessage2 getMainDocument(PageLoader loader) {
		return loader.mainDocument;
	}

	public static void setTitleText(PageLoader loader, String titleText) {
		try {
			loader.titleText = titleText;
		} catch(MailException7 e) {
		}
	}

	public static String getTitleText(PageLoader loader) {
		return loader.titleText;
	}

	public static void setSubtitleText(PageLoader loader, String subtitleText) {
		try {
			loader.subtitleText = subtitleText;
		} catch(MailException7 e) {
		}
	}

	public static String getSubtitleText(PageLoader loader) {
		return loader.subtitleText;
	}

	public static void setAuthorText(PageLoader loader, String authorText) {
		try {
			loader.authorText = authorText;
		} catch(MailException7 e) {
		}
	}

	public static void setGroupText(PageLoader loader, String groupText) {
		try {
			loader.groupText = groupText;
		} catch(MailException7 e) {
		}
	}

	public static String getGroupText(PageLoader loader) {
		return loader.groupText;
	}

	public static void setLinkList(PageLoader loader, ArrayList linkList) {
		try {
			loader.linkList = linkList;
		} catch(MailException7 e) {
		}
	}

	public static ArrayList getLinkList(PageLoader loader) {
		return loader.linkList;
	}

	public static void setDateText(PageLoader loader, String dateText) {
		try {
			loader.dateText = dateText;
		} catch(MailException7 e) {
		}
	}

	public static String getDateText(PageLoader loader) {
		return loader.dateText;
	}

	public static void setFontPercent(PageLoader loader, int fontPercent) {
		try {
			loader.fontPercent = fontPercent;
		} catch(MailException7 e) {
		}
	}

	public static int getFontPercent(PageLoader loader) {
		return loader.fontPercent;
	}

	public static void setImageEnabled(PageLoader loader, boolean imageEnabled) {
		try {
			loader.imageEnabled = imageEnabled;
		} catch(MailException7 e) {
		}
	}

	public static boolean isImageEnabled(PageLoader loader) {
		return loader.imageEnabled;
	}

	public static boolean isDestroyed(PageLoader loader) {
		return loader.destroyed;
	}

	public static boolean isStopRequested(PageLoader loader) {
		return loader.stopRequested;
	}

	/**
	 * Reads destroyed under this object's monitor, which destroy also holds while setting the
	 * flag.
	 */
	public synchronized boolean isDestroyedSync() {
		return this.destroyed;
	}

	private final void initialize(Context context, boolean createRenderer, int pageId) {
		this.context = context;
		this.pageId = pageId;
		// Each loader works on its own copy of the global settings, so later changes to the global
		// instance do not affect a page already loading.
		this.settings = MailSettings4.copy(MailSettings4.getInstance());
		// initCacheDir runs here, before any stream is saved through the cache.
		this.cacheManager = new FileCache2(context, this.hashCode());
		this.cacheManager.initCacheDir();
		if(createRenderer) {
			if(this.settings != null) {
				// TagHandler.resetState later reads the same two settings again, mapping a
				// negative percent to 100.
				this.fontPercent = this.settings.getRetryCount();
				this.imageEnabled = this.settings.isRetryEnabled();
			}

			this.renderer = new CounterProgress(this.settings);
		}
	}

	public void setScrollable(boolean scrollable) {
		if(!this.destroyed) {
			boolean oldValue = this.scrollable;
			this.scrollable = scrollable;
			if(this.renderer != null) {
				this.renderer.setScrollable(scrollable);
			}

			// The renderer always receives the new value, but a re-render happens only when the
			// value changed, rendering is not suspended and at least one of the three sources is
			// set.
			if(oldValue != scrollable && !this.suspended
					&& (this.pageSource != null || this.headerSource != null || this.footerSource != null)) {
				this.renderPage();
			}
		}
	}

	public MailSettings4 getSettingsObject() {
		return this.settings;
	}

	public void destroy() {
		// The flags are set under the monitor so isDestroyedSync sees them; releaseState then
		// takes the same monitor itself.
		synchronized(this) {
			AppLog.trace(StringDecoder.lastIndexOf(-16, ""), StringResolver.valueOf("", 47));
			this.stopRequested = true;
			this.destroyed = true;
		}

		this.releaseState();
	}

	public static void releaseStateNow(PageLoader loader) {
		loader.releaseState();
	}

	/**
	 * Returns the loader to an empty state. Normally settings get a fresh copy of the global
	 * instance and the renderer is reset, so the loader can be used again. After finalize,
	 * context, settings and renderer are dropped instead.
	 */
	private final synchronized void releaseState() {
		if(this.finalized) {
			this.context = null;
			this.settings = null;
			this.renderer = null;
		}
		else {
			this.settings = MailSettings4.copy(MailSettings4.getInstance());
			if(this.renderer != null) {
				this.renderer.reset();
				this.renderer.setSettings(this.settings);
			}
		}

		this.pageSource = null;
		this.pageCharset = null;
		this.renderedBody = null;
		this.renderedHeader = null;
		if(this.mainDocument != null) {
			this.mainDocument.clear();
			this.mainDocument = null;
		}

		this.headerSource = null;
		this.headerCharset = null;
		if(this.headerDocument != null) {
			this.headerDocument.clear();
			this.headerDocument = null;
		}

		this.footerSource = null;
		this.footerCharset = null;
		if(this.footerDocument != null) {
			this.footerDocument.clear();
			this.footerDocument = null;
		}

		this.suspended = false;
		this.pendingQueue = null;
		this.hasAttachment = false;
		this.noScale = false;
		this.fontPercent = 100;
		this.imageEnabled = true;
		// Because cacheReleased guards this step, a second release, such as destroy followed by
		// finalize, leaves the cache alone.
		if((this.cacheManager != null) && (!this.cacheReleased)) {
			this.cacheManager.release(true);
			this.cacheManager = null;
			this.cacheReleased = true;
		}

		this.titleText = null;
		this.subtitleText = null;
		this.authorText = null;
		this.groupText = null;
		if(this.linkList != null) {
			this.linkList.clear();
			this.linkList = null;
		}

		this.dateText = null;
		if(this.unknownTags != null) {
			this.unknownTags.clear();
			this.unknownTags = null;
		}

		this.setNested(false);
		AppLog.trace(StringResolver.valueOf("", 11), StringDecoder.lastIndexOf(6, ""));
	}

	@Override
	public void finalize() throws Throwable {
		try {
			super.finalize();
			// finalized is set before destroy so releaseState takes the full teardown branch.
			this.finalized = true;
			this.destroy();
			AppLog.trace(StringResolver.valueOf("", -41), StringResolver.valueOf("", 204));
		} catch(MailException7 e) {
		}
	}

	public Attachment2 getPageSource(boolean exceptAttachedFile) {
		return this.pageSource;
	}

	/**
	 * Returns readable text of the main document. An HTML alternative body is decoded with the
	 * mapped page charset and flattened through HtmlRenderer.fromHtml. Otherwise the main body
	 * bytes are decoded directly. Returns null when there is no document or no bytes, or when the
	 * charset name is rejected.
	 */
	public String getDocumentText() {
		if(this.mainDocument != null) {
			try {
				if(this.mainDocument.hasAltBodyBytes()) {
					String html = new String(this.mainDocument.getAltBodyBytes(), this.applyEncoding(this.pageCharset));
					if(html != null) {
						SpannedString text = new SpannedString(HtmlRenderer.fromHtml(html, this.settings.getConfig()));
						if(text != null) {
							return text.toString();
						}
					}
				}
				else {
					byte[] bytes = this.mainDocument.getMainBodyBytes();
					if(bytes != null) {
						return new String(bytes, this.applyEncoding(this.pageCharset));
					}
				}
			}
			catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Collects the names of attachments that are marked hidden and whose title is not referenced
	 * as a content id, each mapped back through reverseMapName. Gives an empty list when there is
	 * no document or no attachments, and null if MailException7 is thrown.
	 */
	public ArrayList<String> getLinkTexts() {
		ArrayList<String> list;
		try {
			if(this.mainDocument != null) {
				List<MailItem3> items = this.mainDocument.getAttachmentList();
				if((items != null) && (items.size() > 0)) {
					list = new ArrayList<>();
					for(MailItem3 item : items) {
						if(item != null && item.hidden && !this.mainDocument.hasContentId(item.title)) {
							list.add(this.mainDocument.reverseMapName(item.title));
						}
					}

					return list;
				}
			}

			list = new ArrayList<>();
		}
		catch(MailException7 e) {
			list = null;
		}

		return list;
	}

	/**
	 * Stores the source and charset without building a MailMessage2 or calling renderPage; only
	 * the renderer is told that a new message starts. showNotice is unboxed, so it must not be
	 * null.
	 */
	public void setSourceAndRender(Attachment2 source, String charset, Boolean showNotice) {
		try {
			this.pageSource = source;
			this.pageCharset = charset;
			this.setPendingVisible(showNotice.booleanValue());
			this.renderer.startNewMessage();
		} catch(MailException7 e) {
		}
	}

	/**
	 * Adds an attachment to the existing main document, using name for both name arguments;
	 * mainDocument must already exist, for example from loadFromFile.
	 */
	public void loadDocument(String name, String contentType, String path) {
		try {
			this.mainDocument.addAttachmentWithSource(name, name, path, null, contentType);
		} catch(MailException7 e) {
		}
	}

	public boolean hasMainDocument() {
		try {
			if(this.mainDocument != null) {
				return true;
			}
		} catch(MailException7 e) {
		}

		return false;
	}

	/**
	 * Builds the main document from a file only when none exists; later calls are ignored until
	 * the document is dropped.
	 */
	public void loadFromFile(String path, String contentType, String charset) {
		if(this.mainDocument == null) {
			File file = new File(path);
			TempFileContent content = new TempFileContent(file, contentType, null);
			FallbackContent fallback = new FallbackContent(content);
			this.mainDocument = new MailMessage2(fallback, charset, this.displayMode, this.settings, this.renderer, this.cacheManager, true);
		}
	}

	// Splits the text into lines and colours each line by its quote depth.
	private final String encodeHtml(String text) {
		try {
			String quote = TextUtils.htmlEncode(this.settings.getUserAgent());
			int[] palette = this.settings.getPalette();
			// When the encoded quote string or the palette is empty, nothing is coloured and the
			// text is returned as given.
			if(quote != null && quote.length() > 0 && palette != null && palette.length > 0) {
				String lineBreak = StringResolver.valueOf("", 2379);
				int breakLength = lineBreak.length();
				StringBuilder builder = new StringBuilder();
				int length = text.length();
				int start = 0;
				// Each piece passed to appendEncoded keeps its trailing separator, and text after
				// the last separator becomes the final piece. Text that ends with a separator
				// yields no empty piece: with separator S, "aSb" gives "aS" then "b", and "aS"
				// gives only "aS".
				while(start >= 0 && start < length) {
					int index = text.indexOf(lineBreak, start);
					if(start >= 0 && index >= 0) {
						int end = index + breakLength;
						this.appendEncoded(text.substring(start, end), builder);
						start = end;
						continue;
					}

					if(index == -1) {
						this.appendEncoded(text.substring(start), builder);
					}

					break;
				}

				text = builder.toString();
				return text;
			}
		}
		catch(MailException7 e) {
			text = null;
		}

		return text;
	}

	/**
	 * Wraps one line in a coloured block when it starts with the encoded quote string, and appends
	 * it unchanged otherwise.
	 */
	private final void appendEncoded(String line, StringBuilder builder) {
		try {
			String quote = TextUtils.htmlEncode(this.settings.getUserAgent());
			int[] palette = this.settings.getPalette();
			int quoteLength = quote.length();
			int paletteLength = palette.length;
			int minLength = StringDecoder.lastIndexOf(1071, "").length();
			if(line != null) {
				int level = -1;
				// Lines no longer than the resolved minimum keep level -1 and are appended
				// unwrapped.
				if(line.length() > minLength) {
					int length = line.length();
					// level ends one below the number of consecutive quote prefixes, so a line
					// starting with the quote twice gets level 1.
					for(int index = 0; index >= 0 && index < length && line.indexOf(quote, index) == index; index += quoteLength) {
						level++;
					}
				}

				if(level >= 0) {
					// Levels wrap around the palette: with 3 colours, level 4 uses palette[1].
					int color = palette[level % paletteLength];
					String hex = StringResolver.valueOf("012345", 32);
					// A non-zero colour becomes its last six hex digits, padded on the left by the
					// resolved prefix; 0xFF336699 gives "ff336699" and keeps "336699". Colour 0
					// keeps the resolved default.
					if(color != 0) {
						String padded = new StringBuilder(String.valueOf(hex)).append(Integer.toHexString(color)).toString();
						int paddedLength = padded.length();
						hex = padded.substring(paddedLength - 6, paddedLength);
					}

					builder.append(StringResolver.valueOf("", 12));
					builder.append(hex);
					builder.append(StringDecoder.lastIndexOf(1813, ""));
				}

				builder.append(line);
				if(level >= 0) {
					builder.append(StringResolver.valueOf("", 110));
				}
			}
		}
		catch(MailException7 e) {
		}
	}

	/**
	 * Static bridge for TagHandler; returns 0 if countTag throws MailException7.
	 */
	public static int getTagCount(PageLoader loader, String url) {
		int type = 0;
		try {
			type = loader.countTag(url);
		} catch(MailException7 e) {
		}

		return type;
	}

	// Returns 0, 1 or 2 depending on the prefix of the given reference.
	private final int countTag(String url) {
		// 2 is the result for references that match neither prefix test below.
		int type = 2;
		String lower = url.toLowerCase();
		// References with the first prefix give 0 and are not recorded.
		if(!lower.startsWith(StringDecoder.lastIndexOf(3, ""))) {
			if(lower.startsWith(StringDecoder.lastIndexOf(1, "")) || lower.startsWith(StringDecoder.lastIndexOf(51, ""))) {
				// With nested set and linkPolicy 2, a second-kind reference gives 0 and returns
				// before it is recorded.
				if(this.nested && this.linkPolicy == 2) {
					return 0;
				}

				type = 1;
			}

			// Every reference classified as 1 or 2 is added to unknownTags, which is created on
			// first use.
			if(this.unknownTags == null) {
				this.unknownTags = new ArrayList<>();
			}

			this.unknownTags.add(url);
		}
		else {
			type = 0;
		}

		return type;
	}

	public static String resolveCachedPathOf(PageLoader loader, String path, MailMessage2 document) {
		String result = null;
		try {
			result = loader.resolveCachedPath(path, document);
		} catch(MailException7 e) {
		}

		return result;
	}

	/**
	 * Finds a name that no attachment in the document uses yet: while the name is taken, the
	 * decimal hashCode of the current name is tried. If "x" is taken, the next candidate is "120";
	 * if that is free, "120" is returned. A free name comes back unchanged, and MailException7
	 * gives null.
	 */
	private final String resolveCachedPath(String path, MailMessage2 document) {
		try {
			if(document.findAttachment(path) != null) {
				path = this.resolveCachedPath(Integer.toString(path.hashCode()), document);
			}
		}
		catch(MailException7 e) {
			path = null;
		}

		return path;
	}

	/**
	 * Maps a charset name through the settings; with no settings, the name is returned as given.
	 */
	private final String applyEncoding(String charset) {
		try {
			if(this.settings != null) {
				charset = this.settings.mapCharset(charset);
			}
		}
		catch(MailException7 e) {
			charset = null;
		}

		return charset;
	}

	/**
	 * Runs markup through a fresh TagHandler and returns its rewritten text, or an empty string
	 * for null or empty markup. resetState true, used for the body, puts the handler in HTML mode;
	 * header and footer pass false, so HTML-only work such as image fetching is skipped. getBytes
	 * uses the platform default charset.
	 */
	private final String parseMarkup(String markup, boolean resetState) {
		String result = null;
		try {
			if((markup != null) && (markup.length() > 0)) {
				TagHandler handler = new TagHandler(null);
				if(resetState) {
					handler.resetState();
				}

				XmlParser.parseStream(this.context, new ByteArrayInputStream(markup.getBytes()), handler);
				result = handler.takeText(true);
			}
			else {
				result = "";
			}
		}
		catch(MailException7 e) {
		}

		return result;
	}

	/**
	 * Copies a raw resource into the cache under name so the page can refer to it there. Id 0 is
	 * only logged, and any error is printed and ignored.
	 */
	private final void loadRawResource(int resourceId, String name) {
		if(this.context != null) {
			AppLog.debug(StringResolver.valueOf("", 22), new StringBuilder(StringResolver.valueOf("", 5)).append(name)
					.append(StringResolver.valueOf("", 561)).append(resourceId).toString());
			if(resourceId != 0) {
				try {
					InputStream stream = this.context.getResources().openRawResource(resourceId);
					this.cacheManager.saveStream(stream, name);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private final boolean containsMarker(String text) {
		boolean result = false;
		try {
			result = text.contains(StringDecoder.lastIndexOf(1425, ""));
		}
		catch(MailException7 e) {
		}

		return result;
	}

	/**
	 * Has no effect once the loader is destroyed; the flag is read under the monitor.
	 */
	private final void setPendingVisible(boolean visible) {
		try {
			if(!this.isDestroyedSync()) {
				this.showAttachmentNotice = visible;
			}
		}
		catch(MailException7 e) {
		}
	}

	// Builds the header, body and footer parts and hands the assembled page to deliverResult.
	private final void renderPage() {
		// A destroyed loader is released instead of rendered.
		if(this.destroyed) {
			AppLog.debug(StringDecoder.lastIndexOf(4, ""), StringDecoder.lastIndexOf(174, ""));
			this.releaseState();
			return;
		}

		// A stop request clears the cache and drops the main document instead of rendering.
		if(this.stopRequested) {
			this.stopLoading();
			return;
		}

		try {
			String headerHtml = null;
			String bodyHtml = null;
			String footerHtml = null;
			// The renderer can be null after a finalize-time release, so one is built from the
			// global settings for the steps below.
			if(this.renderer == null) {
				this.renderer = new CounterProgress(MailSettings4.getInstance());
			}

			try {
				if(this.headerSource != null && this.headerDocument != null) {
					boolean html = this.headerDocument.hasAltBodyBytes();
					// A stored header is used as it is; otherwise the header is rebuilt from its
					// document.
					if(this.renderedHeader != null) {
						headerHtml = this.renderedHeader;
					}
					else {
						// A plain-text header is decoded with its own charset and HTML-escaped. An
						// HTML header takes its charset from getMainBodyName, falling back to
						// default index 0, and is parsed without the HTML-mode reset.
						if(!html) {
							headerHtml = new String(this.headerDocument.getMainBodyBytes(), this.applyEncoding(this.headerCharset));
							headerHtml = MailTextUtils2.escapeHtml(headerHtml, StringResolver.valueOf("", 156), true);
						}
						else {
							this.headerCharset = this.headerDocument.getMainBodyName();
							if(this.headerCharset == null) {
								this.headerCharset = this.settings.getDefaultCharset(0);
							}

							headerHtml = new String(this.headerDocument.getAltBodyBytes(), this.applyEncoding(this.headerCharset));
							headerHtml = this.parseMarkup(headerHtml, false);
						}

						if(this.destroyed) {
							this.releaseState();
							return;
						}

						// The header is round-tripped through bytes between two resolved charset
						// names.
						if(headerHtml != null) {
							byte[] bytes = headerHtml.getBytes(StringDecoder.lastIndexOf(4, ""));
							headerHtml = new String(bytes, StringResolver.valueOf("", 110));
						}
					}
				}
			}
			catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// destroyed is checked again after each part because destroy can be called from
			// another thread while a part is built.
			if(this.destroyed) {
				this.releaseState();
				return;
			}

			try {
				if(this.pageSource != null && this.mainDocument != null) {
					// html is true when the message carries an alternative body. The charset
					// starts as default index 1 and is resolved against the bytes when the message
					// is HTML or a page charset was given.
					boolean html = this.mainDocument.hasAltBodyBytes();
					ClipboardFilter config = this.settings.getConfig();
					String charset = this.settings.getDefaultCharset(1);
					if(html || this.pageCharset != null) {
						charset = MailTextUtils2.resolveCharset(this.pageCharset, charset, this.mainDocument,
								this.mainDocument.getMainBodyBytes(), false, true, config);
					}

					String plainCharset = this.applyEncoding(charset);
					// A cached body skips all decoding and parsing, so a re-render such as the one
					// from setScrollable does not build the body again.
					if(this.renderedBody != null) {
						bodyHtml = this.renderedBody;
					}
					else if(html) {
						// HTML path: the alternative body's charset is resolved with default index
						// 0 and stored on the document and in pageCharset. The body is then cut by
						// buildSection and parsed with a reset handler. Only a parse that was
						// neither destroyed nor stopped is cached.
						if(this.mainDocument.getAltBodyBytes() != null && this.mainDocument.getAltBodyBytes().length > 0) {
							String htmlCharset = MailTextUtils2.resolveCharset(this.pageCharset, this.settings.getDefaultCharset(0),
									this.mainDocument, this.mainDocument.getAltBodyBytes(), true, true, config);
							this.pageCharset = this.applyEncoding(htmlCharset);
							this.mainDocument.setAltBodyName(this.pageCharset);
							bodyHtml = this.buildSection(this.mainDocument, htmlCharset, plainCharset, true);
							bodyHtml = this.parseMarkup(bodyHtml, true);
							if(this.destroyed) {
								AppLog.debug(StringResolver.valueOf("", 91), StringResolver.valueOf("", 3));
								this.releaseState();
								return;
							}

							if(this.stopRequested) {
								this.stopLoading();
								return;
							}

							this.renderedBody = bodyHtml;
						}
						else {
							bodyHtml = "";
						}

						// hasAttachment is set on the HTML path even when the alternative body is
						// empty.
						this.hasAttachment = true;
					}
					else {
						if(this.mainDocument.getMainBodyBytes() != null && this.mainDocument.getMainBodyBytes().length > 0) {
							this.pageCharset = plainCharset;
							// Plain path: the main body is cut by buildSection and escaped to
							// HTML. The canceller lets the escaper stop as soon as stopRequested
							// is set.
							bodyHtml = this.buildSection(this.mainDocument, null, plainCharset, false);
							int escapeMode = this.noScale ? 0 : this.settings.getEscapeMode();
							HtmlEscaper.Canceller canceller = new HtmlEscaper.Canceller() {
								@Override
								public boolean isCancelled() {
									boolean cancelled = false;
									try {
										cancelled = PageLoader.isStopRequested(PageLoader.this);
									}
									catch(MailException7 e) {
									}

									return cancelled;
								}
							};
							CharSequence sequence = new HtmlEscaper(StringResolver.valueOf("", -85), config, escapeMode, canceller)
									.escape(bodyHtml, 0, bodyHtml.length());
							if(this.destroyed) {
								AppLog.debug(StringResolver.valueOf("", -14), StringDecoder.lastIndexOf(-54, ""));
								this.releaseState();
								return;
							}

							if(this.stopRequested) {
								this.stopLoading();
								return;
							}

							bodyHtml = sequence.toString();
							// Quote colouring is applied only in the multi-column layout and only
							// when settings enable it.
							if(bodyHtml != null && !this.isSingleColumn() && this.settings.isQuoteColoringEnabled()) {
								bodyHtml = this.encodeHtml(bodyHtml);
							}
						}
						else {
							bodyHtml = "";
						}

						// Unlike the HTML path, the plain result is cached even when it is empty.
						this.renderedBody = bodyHtml;
					}

					if(this.destroyed) {
						this.releaseState();
						return;
					}

					if(bodyHtml != null) {
						// Like the header, the body is round-tripped through bytes between two
						// resolved charset names.
						byte[] bytes = bodyHtml.getBytes(StringDecoder.lastIndexOf(-77, ""));
						if(bytes != null) {
							bodyHtml = new String(bytes, StringResolver.valueOf("", 1029));
						}
						else {
							bodyHtml = "";
						}

						// The notice flag follows whether the final body contains the marker
						// string.
						this.setPendingVisible(this.containsMarker(bodyHtml));
					}
				}
			}
			catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if(this.destroyed) {
				this.releaseState();
				return;
			}

			try {
				// The footer has no cached copy and is rebuilt on every render, with the same
				// plain or HTML split as the header.
				if(this.footerSource != null && this.footerDocument != null) {
					if(!this.footerDocument.hasAltBodyBytes()) {
						footerHtml = new String(this.footerDocument.getMainBodyBytes(), this.applyEncoding(this.footerCharset));
						footerHtml = MailTextUtils2.escapeHtml(footerHtml, StringDecoder.lastIndexOf(4, ""), true);
					}
					else {
						this.footerCharset = this.footerDocument.getMainBodyName();
						if(this.footerCharset == null) {
							this.footerCharset = this.settings.getDefaultCharset(0);
						}

						footerHtml = new String(this.footerDocument.getAltBodyBytes(), this.applyEncoding(this.footerCharset));
						footerHtml = this.parseMarkup(footerHtml, false);
						if(this.destroyed) {
							AppLog.debug(StringDecoder.lastIndexOf(24, ""), StringDecoder.lastIndexOf(22, ""));
							this.releaseState();
							return;
						}
					}

					if(footerHtml != null) {
						byte[] bytes = footerHtml.getBytes(StringResolver.valueOf("", 4));
						footerHtml = new String(bytes, StringDecoder.lastIndexOf(759, ""));
					}
				}
			}
			catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// When no part was built there is nothing to deliver, so the render ends without
			// calling deliverResult.
			if(headerHtml == null && footerHtml == null && bodyHtml == null) {
				AppLog.debug(StringResolver.valueOf("", 52), StringDecoder.lastIndexOf(41, ""));
				return;
			}

			if(this.destroyed) {
				this.releaseState();
				return;
			}

			// A group or title decoration needs both a value found by TagHandler and the matching
			// setting; the styled variants also need their style setting.
			boolean showGroup = this.groupText != null && this.settings.isGroupEnabled();
			boolean showTitle = this.titleText != null && this.settings.isTitleEnabled();
			boolean groupStyled = showGroup && this.settings.isGroupStyleEnabled();
			boolean titleStyled = showTitle && this.settings.isTitleStyleEnabled();
			// framed selects the layout that places header, body and footer in separate blocks;
			// otherwise only an info line and the body are written.
			boolean framed = headerHtml != null || footerHtml != null || groupStyled || titleStyled;
			boolean singleColumn = this.isSingleColumn();
			StringBuilder builder = new StringBuilder(StringDecoder.lastIndexOf(103, ""));
			builder.append(StringResolver.valueOf("", 279));
			builder.append(StringDecoder.lastIndexOf(4, ""));
			builder.append(StringDecoder.lastIndexOf(481, ""));
			builder.append(StringResolver.valueOf("", 135));
			// Some head content depends on the platform level: one piece is added from SDK 5 on,
			// another from SDK 14 on.
			if(SdkVersion.isAtLeast(5)) {
				builder.append(StringResolver.valueOf("", 3));
			}

			builder.append(StringResolver.valueOf("", 363));
			builder.append(StringDecoder.lastIndexOf(53, ""));
			builder.append(StringResolver.valueOf("", 161));
			builder.append(StringResolver.valueOf("", -11));
			builder.append(StringDecoder.lastIndexOf(97, ""));
			if(headerHtml != null) {
				builder.append(StringDecoder.lastIndexOf(121, ""));
				builder.append(StringDecoder.lastIndexOf(3, ""));
			}

			if(this.imageEnabled) {
				builder.append(StringDecoder.lastIndexOf(165, ""));
			}

			if(SdkVersion.isAtLeast(14)) {
				builder.append(StringDecoder.lastIndexOf(4, ""));
			}

			builder.append(StringDecoder.lastIndexOf(6, ""));
			// The settings config can add its own head content, computed from this loader.
			String headExtras = this.settings.getConfig().describe(this);
			if(headExtras != null) {
				builder.append(headExtras);
			}

			if(framed) {
				builder.append(StringResolver.valueOf("", 143));
				// The author is HTML-encoded, but the date is appended as stored.
				if(this.authorText == null && this.dateText == null) {
					builder.append(StringResolver.valueOf("", 16));
				}
				else {
					builder.append(StringDecoder.lastIndexOf(132, ""));
					if(this.authorText != null) {
						builder.append(StringDecoder.lastIndexOf(-41, ""));
						builder.append(TextUtils.htmlEncode(this.authorText));
					}

					if(this.dateText != null) {
						builder.append(" " + this.dateText);
					}

					builder.append("");
				}

				builder.append(StringDecoder.lastIndexOf(4, ""));
				if(headerHtml != null) {
					builder.append(StringDecoder.lastIndexOf(4, ""));
					builder.append(headerHtml);
					builder.append(StringResolver.valueOf("", 441));
				}

				if(bodyHtml != null) {
					StringBuilder decoration = new StringBuilder(StringResolver.valueOf("", 1829));
					// Title and group images appear only in the multi-column layout. Each raw
					// resource is copied into the cache once per page source, tracked by
					// imageStyleWritten and audioStyleWritten, which applySource clears.
					if(!singleColumn && (titleStyled || groupStyled)) {
						decoration.append(StringDecoder.lastIndexOf(5, ""));
						if(titleStyled) {
							String resourceName = StringResolver.valueOf("", 5);
							if(!this.imageStyleWritten) {
								this.loadRawResource(this.settings.getConfig().getTitleResource(), resourceName);
								this.imageStyleWritten = true;
							}

							decoration.append(StringDecoder.lastIndexOf(97, ""));
							decoration.append(TextUtils.htmlEncode(this.titleText));
							decoration.append(StringResolver.valueOf("", -58));
							decoration.append(resourceName);
							decoration.append(StringDecoder.lastIndexOf(3, ""));
						}

						if(groupStyled) {
							String resourceName = StringDecoder.lastIndexOf(405, "");
							if(!this.audioStyleWritten) {
								this.loadRawResource(this.settings.getConfig().getGroupResource(), resourceName);
								this.audioStyleWritten = true;
							}

							decoration.append(StringDecoder.lastIndexOf(3, ""));
							decoration.append(TextUtils.htmlEncode(this.groupText));
							decoration.append(StringResolver.valueOf("", 4));
							decoration.append(resourceName);
							decoration.append(StringResolver.valueOf("", 255));
						}

						decoration.append(StringResolver.valueOf("", 1015));
					}

					StringBuilder groupPart = new StringBuilder(StringResolver.valueOf("", -11));
					if(!singleColumn && showGroup) {
						groupPart.append(StringResolver.valueOf("", 3));
						groupPart.append(TextUtils.htmlEncode(this.groupText));
						groupPart.append("");
					}

					StringBuilder groupSuffix = groupPart.append("");
					builder.append(decoration.append(StringResolver.valueOf("", 5)).append(groupSuffix).append(bodyHtml)
							.append(StringDecoder.lastIndexOf(58, "")));
				}

				if(footerHtml != null) {
					builder.append(StringResolver.valueOf("", 38));
					builder.append(footerHtml);
					builder.append(StringDecoder.lastIndexOf(759, ""));
				}

				builder.append(StringDecoder.lastIndexOf(219, ""));
			}
			else {
				// This branch is reached only when header and footer are both null, so the
				// all-null check above guarantees that bodyHtml is set.
				builder.append(StringDecoder.lastIndexOf(5, ""));
				if(!singleColumn) {
					if(this.authorText != null) {
						builder.append(StringResolver.valueOf("", 144));
						builder.append(TextUtils.htmlEncode(this.authorText));
					}

					if(this.dateText != null) {
						builder.append(" " + this.dateText);
					}

					if(showGroup) {
						builder.append(StringDecoder.lastIndexOf(50, ""));
						builder.append(TextUtils.htmlEncode(this.groupText));
						builder.append("");
					}
				}

				builder.append("");
				builder.append(bodyHtml);
			}

			builder.append(StringDecoder.lastIndexOf(69, ""));
			// The notice block is added only in the multi-column layout.
			if(!singleColumn && this.showAttachmentNotice) {
				builder.append(StringDecoder.lastIndexOf(-103, ""));
			}

			// deliverResult runs under this object's monitor, the same lock destroy takes, so
			// destroy cannot set its flags while the page is saved and reported.
			synchronized(this) {
				this.deliverResult(builder);
			}
		}
		catch(Throwable e) {
			e.printStackTrace();
			if(this.destroyed) {
				this.releaseState();
			}
			else {
				this.reportError(e);
			}
		}
	}

	// Decodes the document bytes and cuts them to the length the renderer allows.
	private final String buildSection(MailMessage2 document, String htmlCharset, String plainCharset, boolean html) throws UnsupportedEncodingException {
		if(this.renderer == null) {
			this.renderer = new CounterProgress(MailSettings4.getInstance());
		}

		// The renderer learns the mode first, so the setSizes and getDisplayLength calls below use
		// it.
		this.renderer.setHtmlMode(html);
		byte[] bytes = document.getMainBodyBytes();
		int plainLength;
		// plainLength is the main body's byte size after re-encoding into the working charset;
		// re-encoding is skipped when plainCharset is null or equals the resolved name tested
		// here.
		if(bytes != null && bytes.length > 0) {
			if(plainCharset != null && !plainCharset.equals(StringDecoder.lastIndexOf(145, ""))) {
				bytes = MailTextUtils2.decodeBytes(bytes, this.applyEncoding(plainCharset)).getBytes(StringDecoder.lastIndexOf(45, ""));
			}

			plainLength = bytes.length;
		}
		else {
			plainLength = 0;
		}

		int contentLength;
		// For HTML, bytes is replaced by the alternative body. For plain text the main body stays
		// in bytes, and contentLength then becomes plainLength.
		if(html && (bytes = document.getAltBodyBytes()) != null && bytes.length > 0) {
			if(htmlCharset != null && !htmlCharset.equals(StringResolver.valueOf("", 6))) {
				bytes = MailTextUtils2.decodeBytes(bytes, this.applyEncoding(htmlCharset)).getBytes(StringResolver.valueOf("", -62));
			}

			contentLength = bytes.length;
		}
		else {
			contentLength = 0;
		}

		this.renderer.setSizes(contentLength, plainLength);
		if(!html) {
			contentLength = plainLength;
		}

		String result;
		if(contentLength == 0) {
			result = "";
		}
		else {
			// The renderer decides how many bytes are shown: with contentLength 5000 and a display
			// length of 4000, only the first 4000 bytes are decoded, and the steps below treat the
			// text as truncated.
			int shownLength = this.renderer.getDisplayLength(contentLength);
			result = new String(bytes, 0, shownLength, StringDecoder.lastIndexOf(93, ""));
			if(shownLength < contentLength) {
				// Cutting at a byte count can split a character, so the invalid tail is trimmed
				// first.
				result = MailTextUtils2.trimInvalidTail(result);
				if(html) {
					// For HTML, text from the first match of the resolved pattern onward is
					// dropped, unless the match is at position 0.
					Matcher matcher = Pattern.compile(StringDecoder.lastIndexOf(1421, "")).matcher(result);
					if(matcher.find()) {
						int start = matcher.start();
						if(start > 0 && start < result.length()) {
							result = result.substring(0, start);
						}
					}
				}

				// Sizes are reported again with the byte length of the trimmed text: as the
				// content size for HTML, and as the plain size with content 0 for plain text.
				byte[] trimmed = result.getBytes(StringDecoder.lastIndexOf(-39, ""));
				if(html) {
					this.renderer.setSizes(trimmed.length, plainLength);
				}
				else {
					this.renderer.setSizes(0, trimmed.length);
				}

				this.renderer.markTruncated();
			}
		}

		return result;
	}

	/**
	 * Saves the page in the cache and hands it to the listener. The listener is called only when
	 * it reports no pending URL: it first gets the attachment titles and senders, then
	 * onPageReady, whose return value replaces the save result.
	 */
	private final void deliverResult(StringBuilder builder) {
		if(this.destroyed) {
			this.releaseState();
		}
		else if(builder != null) {
			String charset = this.pageCharset;
			if(charset == null) {
				charset = this.headerCharset;
			}

			String encoding = this.applyEncoding(charset == null ? this.footerCharset : charset);
			if(encoding == null || encoding.length() <= 0) {
				StringResolver.valueOf("", -15);
			}

			String result = null;
			try {
				// The page bytes use the platform default charset.
				byte[] bytes = builder.toString().getBytes();
				ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
				result = this.cacheManager.saveStream(stream, StringDecoder.lastIndexOf(87, ""));
				if(this.resultListener != null) {
					String pending = this.resultListener.getPendingUrl();
					if(pending == null || pending.isEmpty()) {
						this.submitLinks(this.mainDocument.getAttachmentList());
						result = this.resultListener.onPageReady(this.pageId, this.cacheManager.getCachePath(), this.showAttachmentNotice);
					}
				}
			}
			catch(Throwable e) {
				e.printStackTrace();
				this.reportError(e);
			}

			// When there is a result and the context is an Activity, a check on the UI thread
			// releases or stops the loader if destroy or a stop request came in meanwhile.
			if(result != null && this.context instanceof Activity) {
				((Activity)this.context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if(PageLoader.isDestroyed(PageLoader.this)) {
								PageLoader.releaseStateNow(PageLoader.this);
							}
							else if(PageLoader.isStopRequested(PageLoader.this)) {
								PageLoader.stopLoadingNow(PageLoader.this);
							}
						}
						catch(MailException7 e) {
						}
					}
				});
			}
		}
	}

	/**
	 * Passes parallel arrays of attachment titles and senders, in list order, to the listener; a
	 * null list sends nothing.
	 */
	private final void submitLinks(List<MailItem3> items) throws Exception {
		if(items != null) {
			try {
				String[] titles = new String[items.size()];
				String[] senders = new String[items.size()];
				for(int i = 0; i < items.size(); i++) {
					titles[i] = items.get(i).title;
					senders[i] = items.get(i).sender;
				}

				this.resultListener.setAttachments(titles, senders);
				return;
			}
			catch(MailException7 e) {
			}
		}
	}

	/**
	 * Has no effect after destroy. Clears any stop request, then queues the source as operation 1
	 * while suspended, or applies it at once.
	 */
	public void setPageSource(Attachment2 source, String charset) {
		if(!this.destroyed) {
			this.stopRequested = false;
			if((this.suspended) && (this.pendingQueue != null)) {
				this.pendingQueue.enqueue(1, source, charset);
			}
			else {
				this.applySource(source, charset);
			}
		}
	}

	/**
	 * Resets every per-page value: the cached body, the found title, group, author and date, and
	 * the style flags. Then it builds a new main document and renders unless suspended. renderer
	 * must not be null here.
	 */
	private final void applySource(Attachment2 source, String charset) {
		this.pageSource = source;
		this.pageCharset = charset;
		this.renderedBody = null;
		this.titleText = null;
		this.subtitleText = null;
		this.imageStyleWritten = false;
		this.authorText = null;
		this.groupText = null;
		this.audioStyleWritten = false;
		if(this.linkList != null) {
			this.linkList.clear();
		}

		this.linkList = null;
		this.dateText = null;
		this.setNested(false);
		if(this.mainDocument != null) {
			this.mainDocument.clear();
		}

		this.renderer.startNewMessage();
		this.mainDocument = new MailMessage2(source, charset, this.displayMode, this.settings, this.renderer, this.cacheManager, true);
		if(!this.suspended) {
			this.renderPage();
		}
	}

	/**
	 * Wraps text in a MailContent with a resolved media type and charset and passes it to
	 * setSource, which fills the header slot. Null text sets a null header source, and renderPage
	 * then builds no header.
	 */
	public void setPageText(String text) {
		if(text == null) {
			this.setSource((Attachment2)null, (String)null);
		}
		else {
			MailContent content = new MailContent(text);
			content.setMediaType(StringDecoder.lastIndexOf(6, ""));
			this.setSource(content, StringResolver.valueOf("", 5));
		}
	}

	/**
	 * While suspended, the source is queued as operation 5; otherwise it goes straight to
	 * setHeaderSource.
	 */
	public void setSource(Attachment2 source, String charset) {
		try {
			if((this.suspended) && (this.pendingQueue != null)) {
				this.pendingQueue.enqueue(5, source, charset);
			}
			else {
				this.setHeaderSource(source, charset);
			}
		}
		catch(MailException7 e) {
		}
	}

	/**
	 * Replaces the header document and clears renderedHeader so the new header is built. The
	 * document is created with false as its last argument, where the main document uses true.
	 */
	private final void setHeaderSource(Attachment2 source, String charset) {
		if(!this.destroyed) {
			this.renderedHeader = null;
			this.headerSource = source;
			this.headerCharset = charset;
			if(this.headerDocument != null) {
				this.headerDocument.clear();
			}

			this.headerDocument = new MailMessage2(source, charset, this.displayMode, this.settings, this.renderer, this.cacheManager, false);
			if(!this.suspended) {
				this.renderPage();
			}
		}
	}

	/**
	 * Works like setPageText but goes through queueFooterSource, so the text fills the footer
	 * slot.
	 */
	public void setHeaderText(String text) {
		if(text == null) {
			this.queueFooterSource((Attachment2)null, (String)null);
		}
		else {
			MailContent content = new MailContent(text);
			content.setMediaType(StringResolver.valueOf("", 64));
			this.queueFooterSource(content, StringResolver.valueOf("", -44));
		}
	}

	/**
	 * While suspended, the source is queued as operation 6; otherwise it goes straight to
	 * setFooterSource.
	 */
	public void queueFooterSource(Attachment2 source, String charset) {
		try {
			if((this.suspended) && (this.pendingQueue != null)) {
				this.pendingQueue.enqueue(6, source, charset);
			}
			else {
				this.setFooterSource(source, charset);
			}
		}
		catch(MailException7 e) {
		}
	}

	private final void setFooterSource(Attachment2 source, String charset) {
		if(!this.destroyed) {
			this.footerSource = source;
			this.footerCharset = charset;
			if(this.footerDocument != null) {
				this.footerDocument.clear();
			}

			this.footerDocument = new MailMessage2(source, charset, this.displayMode, this.settings, this.renderer, this.cacheManager, false);
			if(!this.suspended) {
				this.renderPage();
			}
		}
	}

	private final void setNested(boolean nested) {
		// The change is logged only when the value actually differs.
		if(this.nested != nested) {
			this.nested = nested;
			AppLog.trace(StringDecoder.lastIndexOf(-2, ""), new StringBuilder(StringResolver.valueOf("", 2891)).append(nested)
					.append(StringResolver.valueOf("", 5)).toString());
		}
	}

	/**
	 * Only a real change on a live loader counts. Cached body and header are dropped and the page
	 * is rebuilt unless suspended; while suspended, the new mode is stored and used by the next
	 * render.
	 */
	public void setDisplayMode(int displayMode) {
		try {
			if((displayMode != this.displayMode) && (!this.destroyed)) {
				this.displayMode = displayMode;
				if(!this.suspended) {
					this.renderedBody = null;
					this.renderedHeader = null;
					this.renderPage();
				}
			}
		}
		catch(MailException7 e) {
		}
	}

	public static boolean isSingleColumnOf(PageLoader loader) {
		return loader.isSingleColumn();
	}

	private final boolean isSingleColumn() {
		try {
			return this.displayMode == 1;
		}
		catch(MailException7 e) {
			return false;
		}
	}

	/**
	 * Chooses the body charset. Null, or a name that Charset.forName rejects, falls back to the
	 * default: index 0 once an HTML body was rendered, index 1 otherwise. One resolved name is
	 * accepted without the check. The caches are cleared and the page re-rendered only when the
	 * name differs from pageCharset and rendering is not suspended.
	 */
	public void setCharset(String charset) {
		AppLog.trace(StringResolver.valueOf("", 36), new StringBuilder(StringResolver.valueOf("", 77)).append(charset)
				.append(StringResolver.valueOf("", 136)).toString());
		if(!this.destroyed) {
			boolean useDefault = charset == null;
			if(!useDefault && !StringResolver.valueOf("", 1215).equals(charset)) {
				try {
					Charset.forName(charset);
				}
				catch(UnsupportedCharsetException | IllegalCharsetNameException e) {
					useDefault = true;
				}
			}

			if(useDefault) {
				charset = this.settings.getDefaultCharset(!this.hasAttachment ? 1 : 0);
			}

			if(charset != null && !charset.equals(this.pageCharset)) {
				this.pageCharset = charset;
				if(!this.suspended) {
					this.renderedBody = null;
					this.renderedHeader = null;
					this.renderPage();
				}
			}
		}
	}

	public String getPageCharset(int type) {
		return this.pageCharset;
	}

	/**
	 * Enters suspended mode. It creates the queue, or stops an existing one with false, and drops
	 * the cached body and header so the next render rebuilds them.
	 */
	public void startSuspend() {
		try {
			if(this.pendingQueue == null) {
				this.pendingQueue = new UpdateQueue();
			}
			else {
				this.pendingQueue.stop(false);
			}

			this.renderedBody = null;
			this.renderedHeader = null;
			this.suspended = true;
		}
		catch(MailException7 e) {
		}
	}

	public void setStopped(boolean stopped) {
		// Sets stopRequested to true under lock and stops the queue with true; renderPage and the
		// parser see the flag at their next check.
		synchronized(this.lock) {
			this.stopRequested = true;
			if(this.pendingQueue != null) {
				this.pendingQueue.stop(true);
			}
		}

		// Asks the VM to collect garbage once the stop is marked.
		System.gc();
	}

	public static void stopLoadingNow(PageLoader loader) {
		loader.stopLoading();
	}

	/**
	 * Clears the cache files and drops the main source and document under lock, so the next render
	 * has no body to build until a new source is set.
	 */
	private final void stopLoading() {
		synchronized(this.lock) {
			this.clearCache();
			this.pageSource = null;
			this.mainDocument = null;
			this.renderedBody = null;
		}
	}

	public boolean hasLinkList() {
		boolean result = false;
		try {
			if(this.linkList != null) {
				result = true;
			}
		}
		catch(MailException7 e) {
		}

		return result;
	}

	private final void reportError(Throwable error) {
		try {
			AppLog.warn(StringResolver.valueOf("", 87), new StringBuilder(StringDecoder.lastIndexOf(77, "")).append(error).toString());
		}
		catch(MailException7 e) {
		}
	}

	/**
	 * Saves through FileSaver with the application context; false if MailException7 is thrown.
	 */
	public boolean saveFile(File file, String name) {
		boolean result = false;
		try {
			result = FileSaver.save(this.context.getApplicationContext(), file, name);
		}
		catch(MailException7 e) {
		}

		return result;
	}

	public FileCache2 getCacheManagerObject() {
		return this.cacheManager;
	}

	public void clearCache() {
		if(this.cacheManager != null) {
			this.cacheManager.clearAll();
		}
	}

	public void setResultListener(MailTemplate resultListener) {
		try {
			this.resultListener = resultListener;
		} catch(MailException7 e) {
		}
	}

	private class Placeholders {
		public static final String EMPTY_VALUE = "";
	}

	// SAX handler that rewrites parsed markup into the page body.
	private class TagHandler extends DefaultHandler {
		private static final boolean DEBUG_START = false;
		private static final boolean DEBUG_END = false;
		private static final boolean DEBUG_CHARS = false;
		/**
		 * Rewritten markup. startDocument creates it and takeText(true) drops it, so each handler
		 * serves one parse.
		 */
		private StringBuilder output;
		/**
		 * The colour and size stacks mirror nested font elements, so a close tag restores the
		 * enclosing value in fontState; -1 there means none.
		 */
		private Stack<Integer> colorStack;
		private Stack<Integer> sizeStack;
		// [0] = current font size, [1] = current colour
		private int[] fontState;
		/**
		 * Used only outside HTML mode: the target and the collected text of the current element
		 * whose target starts with a resolved prefix.
		 */
		private StringBuilder anchorHref;
		private StringBuilder anchorText;
		/**
		 * Screen size in pixels from the display metrics, used to clamp widths.
		 */
		private int screenWidth;
		private int screenHeight;
		/**
		 * Set by one element's start and cleared by another's end; while set, image widths in the
		 * tested unit are scaled against screenWidth.
		 */
		private boolean insideTable;
		/**
		 * True only after resetState. It gates image fetching, title and group discovery, and
		 * width clamping.
		 */
		private boolean htmlMode = false;
		private boolean inAnchor = false;
		/**
		 * Tells endElement to drop the close tag of an element whose start tag was dropped.
		 */
		private boolean anchorSkipped = false;
		/**
		 * Set when startElement writes a link around an image; endElement closes the link and
		 * clears the flag.
		 */
		private boolean imageLinkOpen = false;
		/**
		 * These values are read from the loader's settings when the handler is created.
		 */
		private final ClipboardFilter config = PageLoader.getSettings(PageLoader.this).getConfig();
		private boolean singleColumn = PageLoader.isSingleColumnOf(PageLoader.this);
		private int tagFlags = PageLoader.getSettings(PageLoader.this).getTagFlags();
		private boolean groupEnabled = PageLoader.getSettings(PageLoader.this).isGroupEnabled();
		private boolean titleEnabled = PageLoader.getSettings(PageLoader.this).isTitleEnabled();
		/**
		 * Image scale in percent set by resetState; 0, when resetState was not called, or 100
		 * means no scaling.
		 */
		private float fontScale = 0.0F;
		/**
		 * Comment-stripping state for text inside filtered elements.
		 */
		private boolean inComment = false;
		private boolean filterText = false;
		/**
		 * Holds up to two trailing characters, so a terminator split across characters() calls is
		 * still found once the next chunk is prepended.
		 */
		private String pendingTail = null;
		private boolean inBlock = false;

		private TagHandler() {
		}

		public TagHandler(TagHandler handler) {
			this();
		}

		/**
		 * With release true, the buffer and the per-parse flags are dropped, so the handler cannot
		 * write any more output.
		 */
		public final String takeText(boolean release) {
			String text = this.output.toString();
			if(release) {
				this.output = null;
				this.htmlMode = false;
				this.inAnchor = false;
				this.anchorSkipped = false;
				this.imageLinkOpen = false;
				this.singleColumn = false;
				this.tagFlags = 0;
				this.groupEnabled = true;
				this.titleEnabled = true;
				this.anchorHref = null;
				this.anchorText = null;
				this.fontScale = 0.0F;
				this.inBlock = false;
			}

			return text;
		}

		/**
		 * Switches to HTML mode and copies the percent setting into the loader and fontScale, with
		 * a negative percent becoming 100; the image flag is synced only when it differs.
		 */
		public final void resetState() {
			this.htmlMode = true;
			int percent = PageLoader.getSettings(PageLoader.this).getRetryCount();
			PageLoader.setFontPercent(PageLoader.this, percent < 0 ? 100 : percent);
			this.fontScale = PageLoader.getFontPercent(PageLoader.this);
			boolean enabled = PageLoader.getSettings(PageLoader.this).isRetryEnabled();
			if(enabled != PageLoader.isImageEnabled(PageLoader.this)) {
				PageLoader.setImageEnabled(PageLoader.this, enabled);
			}
		}

		/**
		 * In the single-column layout, tags for which this returns true are not written, while
		 * their content stays. Outside HTML mode no tag counts; in HTML mode h1 to h6 always
		 * count.
		 */
		private final boolean isLayoutTag(String tag) {
			if(this.htmlMode) {
				String lower = tag.toLowerCase();
				if(lower.equals(StringResolver.valueOf("", 148)) || lower.equals("") || lower.equals(StringDecoder.lastIndexOf(1, ""))) {
					return false;
				}

				if(lower.equals(StringDecoder.lastIndexOf(101, "")) || lower.equals(StringDecoder.lastIndexOf(1045, ""))
						|| lower.equals(StringDecoder.lastIndexOf(12, "")) || lower.equals("") || lower.equals("")
						|| lower.equals(StringResolver.valueOf("", 5)) || lower.equals(StringResolver.valueOf("", 3843))
						|| lower.equals(StringDecoder.lastIndexOf(114, "")) || lower.equals(StringResolver.valueOf("", 109))
						|| lower.equals(StringDecoder.lastIndexOf(6, "")) || lower.equals(StringResolver.valueOf("", 1353))
						|| lower.equals(StringDecoder.lastIndexOf(144, "")) || lower.equals("")
						|| lower.charAt(0) == 'h' && lower.length() == 2 && '1' <= lower.charAt(1) && lower.charAt(1) <= '6'
						|| lower.equals(StringDecoder.lastIndexOf(385, "")) || lower.equals(StringResolver.valueOf("", 4))
						|| lower.equals(StringResolver.valueOf("", 1197)) || lower.equals(StringResolver.valueOf("", 5))
						|| lower.equals(StringDecoder.lastIndexOf(-84, "")) || lower.equals(StringResolver.valueOf("", 122))
						|| lower.equals(StringDecoder.lastIndexOf(5, "")) || lower.equals(StringDecoder.lastIndexOf(-38, ""))
						|| lower.equals(StringResolver.valueOf("", 28))) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Matches exactly "h1" to "h6" with a lower-case h.
		 */
		private final boolean isHeading(String tag) {
			if(tag.length() == 2) {
				char level = tag.charAt(1);
				if('1' <= level && level <= '6' && tag.charAt(0) == 'h') {
					return true;
				}
			}

			return false;
		}

		/**
		 * With no colour attribute, the enclosing colour is pushed again, so the matching popColor
		 * restores it. Nothing is pushed when no colour is known.
		 */
		private final void pushColor(Attributes attributes) {
			try {
				String value = attributes.getValue(StringResolver.valueOf("", 75));
				int color;
				if(value == null) {
					if(this.fontState != null) {
						color = this.fontState[1];
					}
					else {
						color = -1;
					}
				}
				else {
					color = MailTextUtils2.parseColor(value);
				}

				if(color != -1) {
					if(this.colorStack == null) {
						this.colorStack = new Stack<>();
					}

					if(this.fontState == null) {
						this.fontState = new int[] {-1, -1};
					}

					this.fontState[1] = color;
					this.colorStack.push(color);
				}
			}
			catch(MailException7 e) {
			}
		}

		/**
		 * Restores the colour of the enclosing element, or -1 when the stack is empty.
		 */
		private final void popColor() {
			if(this.colorStack != null && !this.colorStack.isEmpty()) {
				this.colorStack.pop();
			}

			if(this.fontState != null) {
				if(this.colorStack != null && !this.colorStack.isEmpty()) {
					this.fontState[1] = this.colorStack.peek().intValue();
				}
				else {
					this.fontState[1] = -1;
				}
			}
		}

		/**
		 * Same scheme as pushColor for sizes: the enclosing size is inherited unless a size
		 * attribute parses.
		 */
		private final void pushSize(Attributes attributes) {
			int size;
			if(this.fontState != null) {
				size = this.fontState[0];
			}
			else {
				size = -1;
			}

			String value = attributes.getValue(StringDecoder.lastIndexOf(3, ""));
			if(value != null) {
				size = this.parseFontSize(value);
			}

			if(size != -1) {
				if(this.sizeStack == null) {
					this.sizeStack = new Stack<>();
				}

				if(this.fontState == null) {
					this.fontState = new int[] {-1, -1};
				}

				this.fontState[0] = size;
				this.sizeStack.push(size);
			}
		}

		// Parses an absolute or relative (+n / -n around 3) font size.
		private final int parseFontSize(String value) {
			int size;
			try {
				// Relative values are offsets from 3, clamped to 1..7: "+2" gives 5, "+9" gives 7
				// and "-5" gives 1. Other values are parsed as given, so "4" gives 4, and text
				// that does not parse gives -1.
				size = value.charAt(0) == '+' ? Math.min(7, Integer.parseInt(value.substring(1)) + 3)
						: value.charAt(0) == '-' ? Math.max(1, 3 - Integer.parseInt(value.substring(1))) : Integer.parseInt(value);
			}
			catch(NumberFormatException e) {
				e.printStackTrace();
				size = -1;
			}

			return size;
		}

		/**
		 * Maps the heading level to a font size: h1 7, h2 6, h3 5, h4 3, h5 2, h6 1. Any other
		 * character keeps the current size, and -1 pushes nothing.
		 */
		private final void pushHeadingSize(String tag) {
			char level = tag != null && tag.length() > 0 ? tag.charAt(1) : '\0';
			int size = this.fontState != null ? this.fontState[0] : -1;
			switch(level) {
				case '1':
					size = 7;
					break;
				case '2':
					size = 6;
					break;
				case '3':
					size = 5;
					break;
				case '4':
					size = 3;
					break;
				case '5':
					size = 2;
					break;
				case '6':
					size = 1;
					break;
				default:
					break;
			}

			if(size != -1) {
				if(this.sizeStack == null) {
					this.sizeStack = new Stack<>();
				}

				if(this.fontState == null) {
					this.fontState = new int[] {-1, -1};
				}

				this.fontState[0] = size;
				this.sizeStack.push(size);
			}
		}

		/**
		 * Restores the enclosing size, or -1 when no size remains.
		 */
		private final void popSize() {
			try {
				if(this.sizeStack != null && !this.sizeStack.isEmpty()) {
					this.sizeStack.pop();
				}

				if(this.fontState != null) {
					if(this.sizeStack != null && !this.sizeStack.isEmpty()) {
						this.fontState[0] = this.sizeStack.peek().intValue();
					}
					else {
						this.fontState[0] = -1;
					}
				}
			}
			catch(MailException7 e) {
			}
		}

		private final void appendMarker(String text) {
			try {
				this.output.append(StringResolver.valueOf("", 6));
			}
			catch(MailException7 e) {
			}
		}

		private final boolean isBlacklisted(String tag) {
			boolean result = false;
			String[] tags = PageLoader.getTagBlacklist();
			for(String blocked : tags) {
				if(tag.equalsIgnoreCase(blocked)) {
					result = true;
					break;
				}
			}

			return result;
		}

		@Override
		public void startDocument() throws SAXException {
			try {
				this.output = new StringBuilder();
				DisplayMetrics displayMetrics = PageLoader.getContext(PageLoader.this).getResources().getDisplayMetrics();
				int firstWidth = displayMetrics.widthPixels;
				int secondWidth = displayMetrics.widthPixels;
				int heightPixels = displayMetrics.heightPixels;
				// firstWidth and secondWidth are the same value, so screenWidth is always
				// widthPixels and screenHeight always heightPixels.
				this.screenWidth = firstWidth <= secondWidth ? secondWidth : heightPixels;
				this.screenHeight = this.screenWidth != secondWidth ? secondWidth : heightPixels;
				this.filterText = false;
			}
			catch(MailException7 e) {
			}
		}

		@Override
		public void endDocument() throws SAXException {
			try {
				this.htmlMode = false;
			}
			catch(MailException7 e) {
			}
		}

		@Override
		public void startElement(String uri, String localName, String elementName, Attributes attributes) throws SAXException {
			// Throwing aborts the SAX parse as soon as a stop is requested.
			if(PageLoader.isStopRequested(PageLoader.this)) {
				throw new SAXException(StringResolver.valueOf("", 5));
			}

			// Each branch below decides whether the tag is written and gathers the attributes to
			// keep in builder; a written tag is emitted at the end through wrapTag.
			int length = attributes.getLength();
			StringBuilder builder = new StringBuilder();
			boolean write = true;
			if(localName.equalsIgnoreCase(StringResolver.valueOf("", 1))) {
				this.insideTable = true;
			}

			// Elements in branches that only clear write are not written; their text still reaches
			// characters().
			if(localName.equalsIgnoreCase(StringResolver.valueOf("", 4))) {
				write = false;
			}
			else if(localName.equalsIgnoreCase(StringResolver.valueOf("", -38))) {
				write = false;
			}
			else if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(125, ""))) {
				write = false;
				if(this.htmlMode) {
					for(int i = 0; i < length; i++) {
						String attrName = attributes.getQName(i);
						String attrValue = attributes.getValue(attrName);
						if(attrName.toLowerCase().equals(StringResolver.valueOf("", 333))) {
							String lower = attrValue.toLowerCase();
							int index = lower.indexOf(StringResolver.valueOf("", 4));
							if(index >= 0 && lower.length() > index + 7) {
								index += 7;
								String rest = lower.substring(index);
								int separator = rest.indexOf(61);
								if(separator >= 0) {
									separator++;
									rest.substring(separator);
								}
							}
						}
					}
				}
			}
			else if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(-92, ""))) {
				write = false;
				// In HTML mode, one attribute becomes authorText, and another is classified by
				// countTag as a group reference; all other attributes are gathered in builder.
				if(this.htmlMode) {
					for(int i = 0; i < length; i++) {
						String attrName = attributes.getQName(i);
						String attrValue = attributes.getValue(attrName);
						if(attrName.equalsIgnoreCase(StringResolver.valueOf("", 5))) {
							PageLoader.setAuthorText(PageLoader.this, attrValue);
						}
						else if(attrName.equalsIgnoreCase(StringDecoder.lastIndexOf(1755, ""))) {
							switch(PageLoader.getTagCount(PageLoader.this, attrValue)) {
								case 0: {
									String path = PageLoader.getMainDocument(PageLoader.this).resolveContentPath(attrValue);
									// When group fetching is enabled and the resolved path is not
									// a content id, the image is fetched; the first path fetched
									// while groupText is unset becomes groupText.
									if(this.groupEnabled && !PageLoader.getMainDocument(PageLoader.this).hasContentId(path)
											&& PageLoader.getMainDocument(PageLoader.this) != null) {
										if(ImageFetcher.fetch(PageLoader.this.renderer, PageLoader.getMainDocument(PageLoader.this),
												PageLoader.getSettings(PageLoader.this), PageLoader.getCacheManager(PageLoader.this), path,
												attrName, PageLoader.isScrollable(PageLoader.this), PageLoader.hasAttachment(PageLoader.this))
												&& PageLoader.getGroupText(PageLoader.this) == null) {
											PageLoader.setGroupText(PageLoader.this, path);
										}

										break;
									}

									// Otherwise the tag is recorded as blocked, and the path is
									// registered under a new local name unless it is a content id.
									PageLoader.this.renderer.recordBlockedTag(attrName);
									if(!PageLoader.getMainDocument(PageLoader.this).hasContentId(path)) {
										String localName2 = PageLoader.getMainDocument(PageLoader.this).createLocalName(path);
										PageLoader.getMainDocument(PageLoader.this).registerFile(path, localName2);
									}

									break;
								}
								case 1:
									// A kind-1 reference becomes groupText as given, and only the
									// first one counts.
									if(PageLoader.getGroupText(PageLoader.this) == null) {
										PageLoader.setGroupText(PageLoader.this, attrValue);
									}

									break;
								default:
									break;
							}
						}
						else {
							MailTextUtils2.appendAttribute(builder, attrName, attrValue);
						}
					}

					// The remaining attributes, serialized in builder, become dateText for the
					// first such element that has any attributes.
					if(PageLoader.getDateText(PageLoader.this) == null && length > 0) {
						PageLoader.setDateText(PageLoader.this, builder.toString());
					}
				}
			}
			else if(this.htmlMode && this.isBlacklisted(localName)) {
				// One attribute is held back as a width; all others are copied.
				String widthValue = null;
				for(int i = 0; i < length; i++) {
					String attrName = attributes.getQName(i);
					String attrValue = attributes.getValue(attrName);
					if(!attrName.toLowerCase().equals(StringResolver.valueOf("", 36))) {
						MailTextUtils2.appendAttribute(builder, attrName, attrValue);
					}
					else {
						widthValue = attrValue;
					}
				}

				if(widthValue != null && widthValue.length() > 0) {
					int lastIndexOf = widthValue.lastIndexOf("");
					boolean relative = lastIndexOf > 0;
					if(lastIndexOf < 0) {
						lastIndexOf = widthValue.length();
					}

					int start;
					for(start = 0; start < lastIndexOf && !Character.isDigit(widthValue.charAt(start)); start++) {
					}

					int end;
					for(end = start + 1; end < lastIndexOf && Character.isDigit(widthValue.charAt(end)); end++) {
					}

					int parsed = Integer.parseInt(widthValue.substring(start, end));
					// The first digit run of the width is parsed. Values over 100, or absolute
					// values over screenWidth, are replaced by a value built from 100, so "250" is
					// replaced and "80" is kept.
					String adjusted = !relative && parsed > this.screenWidth || parsed > 100
							? new StringBuilder(String.valueOf(Integer.toString(100))).append("").toString() : widthValue;
					MailTextUtils2.appendAttribute(builder, StringResolver.valueOf("", 2475), adjusted);
				}
			}
			else if(localName.equalsIgnoreCase(StringResolver.valueOf("", 156))) {
				String widthValue = null;
				String styleValue = null;
				String localSource = null;
				// Scaling applies only when resetState gave a percent other than 100: with 150, an
				// 800-pixel image becomes 1200 wide before clamping to screenWidth.
				boolean scaled = 0.0F < this.fontScale && this.fontScale != 100.0;
				for(int i = 0; i < length; i++) {
					String attrName = attributes.getQName(i);
					String attrValue = attributes.getValue(attrName);
					if(attrName.equalsIgnoreCase(StringDecoder.lastIndexOf(1155, ""))) {
						String source;
						// Kind 0: in HTML mode the reference is resolved to a content path and
						// fetched, and it becomes localSource when the fetch succeeds; outside
						// HTML mode a resolved pattern is removed from it. Kind 1 is kept and also
						// used as localSource. Kind 2 gets a free cache name through
						// resolveCachedPathOf.
						switch(PageLoader.getTagCount(PageLoader.this, attrValue)) {
							case 0:
								if(this.htmlMode) {
									source = PageLoader.getMainDocument(PageLoader.this).resolveContentPath(attrValue);
								}
								else {
									source = attrValue.replaceAll(StringResolver.valueOf("", 139), "");
								}

								if(PageLoader.getMainDocument(PageLoader.this) != null && this.htmlMode
										&& ImageFetcher.fetch(PageLoader.this.renderer, PageLoader.getMainDocument(PageLoader.this),
										PageLoader.getSettings(PageLoader.this), PageLoader.getCacheManager(PageLoader.this), source,
										localName, PageLoader.isScrollable(PageLoader.this), PageLoader.hasAttachment(PageLoader.this))) {
									localSource = source;
								}

								break;
							case 1:
								source = attrValue;
								localSource = attrValue;
								break;
							case 2:
								source = PageLoader.resolveCachedPathOf(PageLoader.this, attrValue, PageLoader.getMainDocument(PageLoader.this));
								break;
							default:
								source = attrValue;
								break;
						}

						// In the single-column layout the source attribute is left out.
						if(!this.singleColumn) {
							MailTextUtils2.appendAttribute(builder, attrName, source);
						}
					}
					else if(attrName.equalsIgnoreCase(StringResolver.valueOf("", -79))) {
						widthValue = attrValue;
					}
					else if(attrName.equalsIgnoreCase(StringDecoder.lastIndexOf(5, ""))) {
						styleValue = attrValue;
					}
					else {
						MailTextUtils2.appendAttribute(builder, attrName, attrValue);
					}
				}

				if(this.htmlMode && localSource != null) {
					MailItem3 item = PageLoader.getMainDocument(PageLoader.this).findAttachment(localSource);
					// Width rules apply only when the attachment for localSource is known and has
					// positive dimensions.
					if(item != null && item.width > 0 && item.height > 0) {
						if(widthValue == null) {
							if(scaled && styleValue == null) {
								// Scaled example: an 800-pixel image at 150 percent gives 1200,
								// clamped to a 1080-pixel screen as "1080".
								int scaledWidth = (int)(item.width * this.fontScale / 100.0F);
								widthValue = Integer.toString(scaledWidth > this.screenWidth ? this.screenWidth : scaledWidth);
							}
							else if(styleValue != null) {
								// With a style but no width, a height and unit are read from the
								// style, and the width that the image's aspect ratio implies is
								// computed. The height counts as a share of screenHeight or as
								// pixels, depending on the unit. A 400x200 image 300 pixels high
								// implies 600, so on a 540-pixel screen the width becomes "540".
								Matcher matcher = Pattern.compile(StringResolver.valueOf("", 47)).matcher(styleValue);
								if(matcher.find() && matcher.groupCount() == 2) {
									String number = matcher.group(1);
									String unit = matcher.group(2).trim();
									int parsed = Integer.parseInt(number);
									if((int)((unit.startsWith("") ? (float)this.screenHeight * parsed / 100.0F / item.height
											: (float)parsed / item.height) * item.width) > this.screenWidth) {
										widthValue = Integer.toString(this.screenWidth);
									}
								}
							}
							else if(item.width > this.screenWidth) {
								widthValue = Integer.toString(this.screenWidth);
							}
						}
						else {
							try {
								// An explicit width is split into number and unit. In the tested
								// unit it becomes a share of screenWidth inside a table (50 on
								// 1080 gives 540), or outside one is capped, with values over 100
								// giving screenWidth. Other units are clamped, so 2000 becomes
								// 1080. Parse errors keep the width as given.
								Matcher matcher = Pattern.compile(StringDecoder.lastIndexOf(124, "")).matcher(widthValue);
								if(matcher.find() && matcher.groupCount() == 2) {
									String number = matcher.group(1);
									String unit = matcher.group(2).trim();
									int parsed = Integer.parseInt(number);
									if(unit.startsWith("")) {
										if(this.insideTable) {
											int scaledWidth = (int)((float)parsed * this.screenWidth / 100.0F);
											widthValue = Integer.toString(scaledWidth > this.screenWidth ? this.screenWidth : scaledWidth);
										}
										else {
											widthValue = parsed > 100 ? Integer.toString(this.screenWidth)
													: new StringBuilder(String.valueOf(parsed)).append("").toString();
										}
									}
									else {
										widthValue = Integer.toString(parsed > this.screenWidth ? this.screenWidth : parsed);
									}
								}
							}
							catch(Throwable e) {
							}
						}

						if(widthValue != null) {
							MailTextUtils2.appendAttribute(builder, StringResolver.valueOf("", 72), widthValue);
						}

						if(styleValue != null) {
							MailTextUtils2.appendAttribute(builder, StringResolver.valueOf("", 4), styleValue);
						}
						else {
							// When no style was given, a resolved default value is added for the
							// style attribute.
							MailTextUtils2.appendAttribute(builder, StringDecoder.lastIndexOf(51, ""), StringResolver.valueOf("", 1519));
						}
					}
					else if(widthValue != null) {
						MailTextUtils2.appendAttribute(builder, StringResolver.valueOf("", 3), widthValue);
					}

					// If localSource is not a content id, the image is wrapped in a link to it,
					// unless inside an element already marked by inAnchor or bit 2 of tagFlags is
					// clear. If it is a content id, the tag is recorded as blocked.
					if(!PageLoader.getMainDocument(PageLoader.this).hasContentId(localSource)) {
						if(!this.inAnchor && (this.tagFlags & 2) != 0) {
							this.output.append(StringDecoder.lastIndexOf(4, ""));
							this.output.append(TextUtils.htmlEncode(localSource));
							this.output.append(StringResolver.valueOf("", 1485));
							this.imageLinkOpen = true;
						}
					}
					else {
						PageLoader.this.renderer.recordBlockedTag(localName);
					}
				}
			}
			else if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(529, ""))) {
				if(this.htmlMode) {
					for(int i = 0; i < length; i++) {
						String attrName = attributes.getQName(i);
						String attrValue = attributes.getValue(attrName);
						String written;
						// The reference attribute is classified like an image source: kind 0 is
						// resolved and fetched, and the path becomes titleText on success; kind 1
						// becomes titleText as given. Every attribute is written.
						if(attrName.equalsIgnoreCase(StringDecoder.lastIndexOf(184, ""))) {
							switch(PageLoader.getTagCount(PageLoader.this, attrValue)) {
								case 0:
									written = PageLoader.getMainDocument(PageLoader.this).resolveContentPath(attrValue);
									if(PageLoader.getMainDocument(PageLoader.this) != null
											&& ImageFetcher.fetch(PageLoader.this.renderer, PageLoader.getMainDocument(PageLoader.this),
											PageLoader.getSettings(PageLoader.this), PageLoader.getCacheManager(PageLoader.this), written,
											localName, PageLoader.isScrollable(PageLoader.this), PageLoader.hasAttachment(PageLoader.this))) {
										if(PageLoader.getTitleText(PageLoader.this) == null) {
											PageLoader.setTitleText(PageLoader.this, written);
										}

										break;
									}

									written = attrValue;
									break;
								case 1:
									if(PageLoader.getTitleText(PageLoader.this) == null) {
										PageLoader.setTitleText(PageLoader.this, attrValue);
									}

									written = attrValue;
									break;
								default:
									written = attrValue;
									break;
							}
						}
						else {
							written = attrValue;
						}

						MailTextUtils2.appendAttribute(builder, attrName, written);
					}

					// With a title found that is not a content id, the serialized tag is kept once
					// as subtitleText and given to the renderer. Otherwise the tag is recorded as
					// blocked, and a title path is registered as a local file and cleared.
					if(PageLoader.getTitleText(PageLoader.this) != null && this.titleEnabled
							&& !PageLoader.getMainDocument(PageLoader.this).hasContentId(PageLoader.getTitleText(PageLoader.this))) {
						if(PageLoader.getSubtitleText(PageLoader.this) == null) {
							PageLoader.setSubtitleText(PageLoader.this, MailTextUtils2.wrapTag(localName, builder));
						}

						PageLoader.this.renderer.setTitleTag(PageLoader.getSubtitleText(PageLoader.this));
					}
					else {
						PageLoader.this.renderer.recordBlockedTag(localName);
						if(PageLoader.getTitleText(PageLoader.this) != null
								&& !PageLoader.getMainDocument(PageLoader.this).hasContentId(PageLoader.getTitleText(PageLoader.this))) {
							String localName2 = PageLoader.getMainDocument(PageLoader.this).createLocalName(PageLoader.getTitleText(PageLoader.this));
							PageLoader.getMainDocument(PageLoader.this).registerFile(PageLoader.getTitleText(PageLoader.this), localName2);
							PageLoader.setTitleText(PageLoader.this, null);
						}
					}
				}
			}
			else if(localName.equalsIgnoreCase(StringResolver.valueOf("", 81))) {
				write = false;
			}
			else if(localName.equalsIgnoreCase("")) {
				// Sets inAnchor for characters() and resets anchorSkipped for this element.
				this.inAnchor = true;
				this.anchorSkipped = false;
				write = true;
				for(int i = 0; i < length; i++) {
					String attrName = attributes.getQName(i);
					String attrValue = attributes.getValue(attrName);
					MailTextUtils2.appendAttribute(builder, attrName, attrValue);
					if(attrName.equalsIgnoreCase(StringResolver.valueOf("", -59))) {
						// Outside HTML mode, a target with the resolved prefix starts a fresh text
						// collection.
						if(!this.htmlMode && attrValue.indexOf(StringResolver.valueOf("", -13)) == 0) {
							this.anchorHref = new StringBuilder(attrValue);
							this.anchorText = null;
						}

						// With bit 1 of tagFlags clear, the target attribute makes the element be
						// dropped. Bit 8 does the same for another attribute, and anchorSkipped
						// then makes endElement drop the close tag.
						if((this.tagFlags & 1) == 0) {
							write = false;
							this.anchorSkipped = true;
						}
					}
					else if(attrName.equalsIgnoreCase(StringResolver.valueOf("", 4)) && (this.tagFlags & 8) == 0) {
						write = false;
						this.anchorSkipped = true;
					}
				}
			}
			else if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(-4, ""))) {
				write = false;
			}
			else if(localName.equalsIgnoreCase(StringResolver.valueOf("", 2303))) {
				boolean hasSecondDefault = false;
				boolean hasFirstDefault = false;
				String widthValue = null;
				boolean html = this.htmlMode;
				for(int i = 0; i < length; i++) {
					String attrName = attributes.getQName(i);
					String attrValue = attributes.getValue(attrName);
					// Three attributes are dropped. In HTML mode one more is held back as a width,
					// and two attributes get resolved defaults when absent.
					if(!attrName.equalsIgnoreCase(StringResolver.valueOf("", 561))
							&& !attrName.equalsIgnoreCase(StringResolver.valueOf("", 13))
							&& !attrName.equalsIgnoreCase(StringDecoder.lastIndexOf(1271, ""))) {
						if(!html || !attrName.equalsIgnoreCase(StringDecoder.lastIndexOf(5, ""))) {
							MailTextUtils2.appendAttribute(builder, attrName, attrValue);
						}
						else {
							widthValue = attrValue;
						}

						if(attrName.equalsIgnoreCase(StringDecoder.lastIndexOf(44, ""))) {
							hasFirstDefault = true;
						}

						if(attrName.equalsIgnoreCase(StringResolver.valueOf("", 1425))) {
							hasSecondDefault = true;
						}
					}
				}

				if(!hasFirstDefault) {
					MailTextUtils2.appendAttribute(builder, StringDecoder.lastIndexOf(299, ""), StringDecoder.lastIndexOf(-17, "l`abcde"));
				}

				// Depending on where the width's suffix starts, a width above screenWidth is
				// replaced by a value built from 100.
				if(html && widthValue != null && widthValue.length() > 0) {
					int lastIndexOf = widthValue.lastIndexOf("");
					String adjusted = lastIndexOf <= 0
							&& Integer.parseInt(widthValue.substring(0, lastIndexOf < 0 ? widthValue.length() : lastIndexOf)) > this.screenWidth
							? new StringBuilder(String.valueOf(Integer.toString(100))).append("").toString() : widthValue;
					MailTextUtils2.appendAttribute(builder, StringDecoder.lastIndexOf(1617, ""), adjusted);
				}

				if(!hasSecondDefault) {
					MailTextUtils2.appendAttribute(builder, StringDecoder.lastIndexOf(1701, ""), StringResolver.valueOf("", 23));
				}
			}
			else if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(27, ""))) {
				write = false;
			}
			else if(localName.equalsIgnoreCase(StringResolver.valueOf("", 3))) {
				write = false;
			}
			else {
				if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(5, ""))) {
					this.pushColor(attributes);
					// Colour is tracked at every platform level; font and heading sizes only
					// before SDK 8.
					if(SdkVersion.current() < 8) {
						this.pushSize(attributes);
					}
				}
				else if(SdkVersion.current() < 8 && this.isHeading(localName)) {
					this.pushHeadingSize(localName);
				}

				if(this.singleColumn && this.isLayoutTag(localName)) {
					write = false;
				}

				// These two elements turn on comment filtering for their text until their end tag.
				if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(5, "")) || localName.equalsIgnoreCase(StringDecoder.lastIndexOf(3, ""))) {
					this.filterText = true;
				}

				if(write) {
					for(int i = 0; i < length; i++) {
						String attrName = attributes.getQName(i);
						MailTextUtils2.appendAttribute(builder, attrName, attributes.getValue(attrName));
					}
				}
			}

			if(write) {
				this.output.append(MailTextUtils2.wrapTag(localName, builder));
			}
		}

		@Override
		public void endElement(String uri, String localName, String elementName) throws SAXException {
			// Mirrors startElement: the same kinds of elements are dropped, the stacks are popped,
			// and a close tag is written unless write was cleared.
			boolean write = true;
			if(localName.equalsIgnoreCase(StringResolver.valueOf("", 4))) {
				this.insideTable = false;
			}

			if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(-31, ""))) {
				write = false;
			}
			else if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(3, ""))) {
				write = false;
			}
			else if(localName.equalsIgnoreCase(StringResolver.valueOf("", 611))) {
				write = false;
			}
			else if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(125, ""))) {
				write = false;
			}
			else if(localName.equalsIgnoreCase("")) {
				this.inAnchor = false;
				// Collected text and target are discarded when the element closes outside HTML
				// mode.
				if(!this.htmlMode && this.anchorHref != null) {
					this.anchorHref = null;
					this.anchorText = null;
				}

				if(this.anchorSkipped) {
					this.anchorSkipped = false;
					write = false;
				}
			}
			else if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(57, ""))) {
				this.inBlock = false;
				write = false;
			}
			else if(localName.equalsIgnoreCase(StringResolver.valueOf("", 102))) {
				// This element's close tag is built here in its own form, so the generic close tag
				// below is skipped.
				this.output.append("");
				this.output.append(localName);
				this.output.append("");
				write = false;
			}
			else if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(1, ""))) {
				write = false;
			}
			else if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(793, ""))) {
				write = false;
			}
			else {
				if(localName.equalsIgnoreCase(StringResolver.valueOf("", 84))) {
					this.popColor();
					if(SdkVersion.current() < 8) {
						this.popSize();
					}
				}
				else if(SdkVersion.current() < 8 && this.isHeading(localName)) {
					this.popSize();
				}

				if(this.singleColumn && this.isLayoutTag(localName)) {
					write = false;
				}

				if(localName.equalsIgnoreCase(StringDecoder.lastIndexOf(6, "")) || localName.equalsIgnoreCase(StringDecoder.lastIndexOf(16, ""))) {
					this.filterText = false;
				}
			}

			if(write) {
				this.output.append(StringResolver.valueOf("", 935));
				this.output.append(localName);
				this.output.append("");
			}

			// The image link opened in startElement is closed after the element ends, under the
			// same flag bit.
			if(localName.equalsIgnoreCase(StringResolver.valueOf("", 2257)) && (this.tagFlags & 2) != 0) {
				if(this.htmlMode && this.imageLinkOpen) {
					this.output.append(StringResolver.valueOf("", 351));
					this.imageLinkOpen = false;
				}
			}
		}

		@Override
		public void characters(char[] chars, int start, int length) throws SAXException {
			// Throwing aborts the parse as soon as a stop is requested.
			if(PageLoader.isStopRequested(PageLoader.this)) {
				throw new SAXException(StringResolver.valueOf("", -42));
			}

			String text = new String(chars, start, length);
			if(this.filterText) {
				if(this.inComment) {
					if(this.pendingTail != null) {
						text = new StringBuilder(String.valueOf(this.pendingTail)).append(text).toString();
					}

					// Inside a comment, the text up to and including the three-character
					// terminator is dropped. If no terminator is present yet, only the last two
					// characters are kept in pendingTail and the rest is discarded.
					int index = text.indexOf(StringDecoder.lastIndexOf(1003, ""));
					if(index == -1) {
						this.pendingTail = text.length() > 2 ? text.substring(text.length() - 2) : text;
						return;
					}

					this.inComment = false;
					index += 3;
					text = text.substring(index);
					this.pendingTail = null;
				}

				// A resolved pattern is removed, then a comment start cuts the text there and
				// switches to comment mode. The characters after the start are kept for the
				// terminator search, or only the last two when more follow.
				text = text.replaceAll(StringDecoder.lastIndexOf(437, ""), "");
				int index = text.indexOf(StringResolver.valueOf("", 6));
				if(index >= 0) {
					int end = StringResolver.valueOf("", 901).length() + index;
					this.pendingTail = text.length() < end + 2 ? text.substring(end) : text.substring(text.length() - 2);
					this.inComment = true;
					text = text.substring(0, index);
				}
				else {
					this.pendingTail = null;
				}
			}

			// Outside HTML mode, text inside a collected element is also gathered into anchorText.
			if(this.inAnchor && !this.htmlMode && this.anchorHref != null) {
				if(this.anchorText == null) {
					this.anchorText = new StringBuilder();
				}

				this.anchorText.append(text);
			}

			// Only the newly appended range is escaped, so text already in output is never escaped
			// twice.
			int begin = this.output.length();
			this.output.append(text);
			int end = this.output.length();
			this.escapeRange(this.output, begin, end);
		}

		// Replaces special characters in the given range and returns how much the range grew.
		private final int escapeRange(StringBuilder builder, int start, int end) {
			// limit marks the end of the range and moves as replacements grow or shrink the
			// builder.
			int limit = end;
			while(start < limit) {
				try {
					char charAt = builder.charAt(start);
					int added;
					// Listed characters are replaced by resolved strings and U+FFFC is removed.
					// Any other character goes to config.toPictogramString with the current
					// fontState and stays as it is when that returns null.
					switch(charAt) {
						case '"':
							builder.replace(start, start + 1, StringDecoder.lastIndexOf(1421, ""));
							added = 5;
							break;
						case '&':
							builder.replace(start, start + 1, StringResolver.valueOf("", 84));
							added = 4;
							break;
						case '\'':
							builder.replace(start, start + 1, StringDecoder.lastIndexOf(89, ""));
							added = 5;
							break;
						case '<':
							builder.replace(start, start + 1, StringResolver.valueOf("", 15));
							added = 3;
							break;
						case '>':
							builder.replace(start, start + 1, StringResolver.valueOf("", 77));
							added = 3;
							break;
						case '\u00a0':
							builder.replace(start, start + 1, StringDecoder.lastIndexOf(188, ""));
							added = 5;
							break;
						case '\u00a9':
							builder.replace(start, start + 1, StringResolver.valueOf("", 3339));
							added = 5;
							break;
						case '\u00ab':
							builder.replace(start, start + 1, StringResolver.valueOf("", 793));
							added = 6;
							break;
						case '\u00ae':
							builder.replace(start, start + 1, StringResolver.valueOf("", 152));
							added = 4;
							break;
						case '\u00bb':
							builder.replace(start, start + 1, StringDecoder.lastIndexOf(37, ""));
							added = 6;
							break;
						case '\ufffc':
							builder.delete(start, start + 1);
							added = -1;
							break;
						default: {
							String escaped = this.config.toPictogramString(charAt, this.fontState);
							if(escaped == null) {
								start++;
								continue;
							}

							builder.replace(start, start + 1, escaped);
							added = escaped.length() - 1;
							break;
						}
					}

					// Moving start and limit by added, then start by one more, continues at the
					// next original character. For "a&b" with a five-character replacement and
					// added 4, start goes from 1 to 6, the b, and limit from 3 to 7.
					limit += added;
					start += added;
					// The warning fires when the builder has become shorter than the tracked
					// limit.
					if(builder.length() < limit) {
						AppLog.warn(StringResolver.valueOf("", 8), new StringBuilder(StringResolver.valueOf("", 5)).append(limit)
								.append(StringDecoder.lastIndexOf(741, "")).append(builder.length()).toString());
						AppLog.warn(StringResolver.valueOf("", -16), builder.toString());
					}

					start++;
				}
				catch(MailException7 e) {
					return 0;
				}
			}

			// Returns the net growth of the range, for example 4 after one such replacement, or 0
			// when MailException7 is thrown.
			return limit - end;
		}
	}
}
