/*
 * An editable rich-text mail composer that holds a message body plus an optional preface and
 * signature, shows them as styled text and turns the edited text back into an outgoing Content.
 * The public setters (setMessage, setPreface, setSignature, setTemplate) either queue work in a
 * BatchUpdater while a batch is open, or store their input and call rebuildText. rebuildText
 * converts each part to styled text through HtmlSaxHandler and Html.fromHtml, joins the parts and
 * posts the result to the UI thread, where applyText installs it. Edits come back through
 * ComposingInputFilter and onTextChanged, which register inline objects in the ContentPart
 * resource store and the file cache, while HtmlComposer tracks size limits and rejections that are
 * reported to the listeners. buildContent reads the current text as HTML and plain text and hands
 * both to OutgoingContentBuilder. Shared state such as pendingText, the queued edit range and the
 * state flags is guarded by synchronizing on the view itself.
 */
package jp.belsabex.android.mua.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import com.fenvidex.richtextview.RichTextEditView;
import com.fenvidex.richtextview.core.FontSizeHelper;
import com.fenvidex.richtextview.core.RegionSpan;
import com.fenvidex.richtextview.core.RichTextBuilder;
import com.fenvidex.richtextview.core.RichTextNode;
import com.fenvidex.richtextview.core.history.HistoryAction;
import com.fenvidex.richtextview.core.span.FlashSpan;
import com.fenvidex.richtextview.core.span.InlineElement;
import com.fenvidex.richtextview.core.span.TypedImageSpan;
import com.fenvidex.richtextview.core.span.media.GifSpan;
import com.fenvidex.richtextview.core.span.media.MediaSpan;
import com.fenvidex.richtextview.core.tree.TextTree;
import com.fenvidex.richtextview.util.Html;
import com.fenvidex.richtextview.view.BodyBackground;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.Content;
import jp.belsabex.android.mua.MessagingException;
import jp.belsabex.android.mua.mime.TextContent;
import jp.belsabex.android.mua.view.dependent.Dependent;
import jp.belsabex.android.mua.view.util.ActionHandler;
import jp.belsabex.android.mua.view.util.BatchUpdater;
import jp.belsabex.android.mua.view.util.CharsetUtil;
import jp.belsabex.android.mua.view.util.ComposeFlags;
import jp.belsabex.android.mua.view.util.ContentPart;
import jp.belsabex.android.mua.view.util.FileCache;
import jp.belsabex.android.mua.view.util.HtmlComposer;
import jp.belsabex.android.mua.view.util.HtmlParser;
import jp.belsabex.android.mua.view.util.ImageResourceLoader;
import jp.belsabex.android.mua.view.util.OutgoingContentBuilder;
import jp.belsabex.android.mua.view.util.ResourceEntry;
import jp.belsabex.android.mua.view.util.TrimDigest;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extends RichTextEditView and uses fields not declared here, such as htmlMode, mailSetting,
 * documentTree and hasInlineContent, directly; the protected overrides further down
 * (checkLimitAfterSetText2, deleteLimitedText, hasPendingLimitCheck, checkInlineSizeLimit) adapt
 * the base editor's limit handling to the mail setting.
 */
public class HtmlCompose extends RichTextEditView {

	/**
	 * Signature placement values compared with MailSetting.getSignaturePosition() in rebuildText:
	 * BOTTOM appends the signature after the body on its own line, MIDDLE puts it between the
	 * preface and the body with a newline before it and a trailing newline after it.
	 */
	public static final int SIGNATURE_BOTTOM = 0;
	public static final int SIGNATURE_MIDDLE = 16;

	/**
	 * State values stored through the synchronized setStateFlags; each setter that replaces a part
	 * sets RANGE_SELECT, and applyText clears the flags back to INIT once the new text is shown.
	 * SET_MESSAGE and CHANGE are also sent to the update listener at the start and near the end of
	 * rebuildText.
	 */
	public static final int STATE_INIT = 0;
	
	public static final int STATE_COMPOSE_SET_MESSAGE = 1;
	public static final int STATE_COMPOSE_CHANGE = 2;
	public static final int STATE_COMPOSE_START_UPDATE = 4;
	public static final int STATE_COMPOSE_RANGE_SELECT = 16;
	public static final int STATE_COMPOSE_END_UPDATE = 256;

	public static final int TRACE_setMessage = 1;

	/**
	 * Tracing state shared by all instances: traceState is 0 when idle, 1 after reserveTrace has
	 * fixed tracePrefix, and 2 while a method trace runs; stopCurrentTrace adds each run's time to
	 * traceTotalElapsed.
	 */
	private static long traceTotalElapsed;
	private static String tracePrefix;
	private static int traceId;
	private static long traceStartTime;
	private static int traceState = 0;

	public boolean mTraceSetMessage = false;

	/**
	 * All four listeners are copied by restoreSavedInstance and set to null by dispose, after
	 * which no callbacks reach them.
	 */
	MuaViewUpdateListener updateListener = null;
	private MuaViewOperationListener operationListener = null;
	MuaViewReportListener reportListener = null;
	private MuaViewRequestListener requestListener = null;
	private Context context;

	/**
	 * Set by edits, inserts, templates and background changes; cleared only by clearChangedFlag
	 * and restoreFromView, so callers poll isChanged to learn about unsaved edits.
	 */
	private boolean changedFlag = false;
	/**
	 * When true, bodies are read up to 1.5 times the size limit and deleteLimitedText cuts
	 * overflowing text; enableAutoCut rebuilds when it is switched on again.
	 */
	private boolean autoCutEnabled = true;
	/**
	 * Keeps the quotation prefix to a single application: getTextFromContent2 sets it once a
	 * quoted body is produced, and only initialize resets it.
	 */
	private boolean quotationApplied;
	private int stateFlags = 0;

	private boolean editableFlag = true;
	private boolean insertingFlag = false;
	/**
	 * Set by startBatchUpdate; while true and a BatchUpdater exists, the public setters queue
	 * their work instead of rebuilding at once.
	 */
	boolean batching = false;
	/**
	 * Styled text built by rebuildText and consumed on the UI thread by the runnable from
	 * scheduleTextUpdate; reads and writes happen under the view's lock.
	 */
	SpannableStringBuilder pendingText = null;
	/**
	 * Head at index 0 and tail at index 1 of the outgoing HTML document, possibly replaced by the
	 * Dependent; their encoded byte length is cached in the next field.
	 */
	private String[] htmlHeadAndTail = new String[2];
	private int htmlHeadAndTailByteSize;
	private ArrayList<String> externalUrls;

	/**
	 * Per-view file cache for inline resources and its ContentPart registry: resourceStore
	 * describes the body currently shown and receives the preface and signature parts through
	 * merge in rebuildText.
	 */
	private FileCache fileCache;
	private ContentPart resourceStore;
	private String[] savedResourceNames;
	private ContentPart prefaceParts;
	private Content prefaceContent;

	/**
	 * Preface state: content and charset wait here until rebuildText turns them into prefaceText
	 * and nulls them; pending means the next rebuild must insert the preface, shown means
	 * prefaceText is current. The signature fields below follow the same scheme.
	 */
	private SpannableStringBuilder prefaceText;
	private boolean prefaceShown;
	private boolean prefacePending;
	private String prefaceCharset;
	private String[] prefaceResourceNames;

	private String savedCharset;
	private String pendingTransfer;

	/**
	 * Marks that the body came from setTemplate, which keeps the quotation off; applyText clears
	 * it.
	 */
	private boolean templateSet;
	/**
	 * Body used by rebuildText while contentSet is true; backupCurrentInstance also stores the
	 * edited text here.
	 */
	private Content savedContent;

	private Content signatureContent;
	private ContentPart signatureParts;
	private SpannableStringBuilder signatureText;
	private boolean signatureShown;
	private boolean signaturePending;
	private String signatureCharset;
	private String[] signatureResourceNames;

	/**
	 * True from setMessageInternal or restoreSavedInstance until applyText; it makes rebuildText
	 * read savedContent instead of snapshotting the text being edited, and lets an already
	 * converted preface and signature be inserted again.
	 */
	private boolean contentSet;

	BatchUpdater batchUpdater;

	HtmlComposer composer;

	/**
	 * Passed to the batch updater in changeMailSetting so queued work can act on this view.
	 */
	ActionHandler viewHelper = new ComposeActionHandler(this);
	
	/**
	 * Makes sure the file cache is cleared once even if dispose runs again through finalize.
	 */
	private boolean disposed = false;
	private boolean reservedFlag = false;

	/**
	 * Full initialization: builds its own MailSetting from the common one and shows an empty plain
	 * message.
	 */
	public HtmlCompose(Context context) {
		super(context);
		initialize(context, true );
	}

	public HtmlCompose(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, true );
	}

	/**
	 * A non-null orig makes create false, so initialize skips creating the setting and composer,
	 * and restoreSavedInstance copies them and all editing state from orig; a null orig gets the
	 * full initialization instead.
	 */
	public HtmlCompose(Context context, HtmlCompose orig) {
		super(context);
		boolean create = !(orig instanceof HtmlCompose);
		initialize(context, create);

		if(!create) {
			restoreSavedInstance(orig);
		}
	}

	/**
	 * Same pattern for a viewer: a non-null HtmlView skips the default setup and restoreFromView
	 * loads its setting and content; a null one gets the full initialization.
	 */
	public HtmlCompose(Context context, HtmlView orig) {
		super(context);
		boolean create = !(orig instanceof HtmlView);
		initialize(context, create);

		if(!create) {
			restoreFromView(orig);
		}
	}

	/**
	 * Byte length of the head and tail strings in the outgoing HTML charset, as computed by
	 * updateHtmlHeadAndTail; buildContent passes it to OutgoingContentBuilder.
	 */
	public int getHtmlHeadAndTailByteSize() {
		return htmlHeadAndTailByteSize;
	}

	/**
	 * Resets the preface, signature and template flags, makes the view focusable with a long-click
	 * listener and creates the file cache before anything needs its directory. With create true
	 * the composer must exist before applyMailSetting, which calls composer.setMailSetting, and
	 * before setMessageInternal, which resets it.
	 */
	private void initialize(Context context, boolean create) {
		this.context = context;
		quotationApplied = false;
		contentSet = false;
		prefaceShown = false;
		prefacePending = false;
		signatureShown = false;
		prefaceResourceNames = null;
		signaturePending = false;
		signatureResourceNames = null;
		templateSet = false;

		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		setOnLongClickListener(new LongClickHandler());

		// Keyed on this view's hash code; init runs before applyMailSetting hands getDirectory to
		// the base class.
		fileCache = new FileCache(getContext(), hashCode());
		fileCache.init();

		if(create) {
			// Works on MailSetting.copy of the common setting rather than the common setting
			// object, so changeMailSetting can later swap it for this view alone.
			mailSetting = MailSetting.copy(MailSetting.getCommonSetting());
			Dependent depend = mailSetting.getDependencyAccesor();
			composer = new HtmlComposer(mailSetting, this, getCharsetName(depend.getOutgoingPlainMailCharset()), getCharsetName(depend.getOutgoingHtmlMailCharset()));
			applyMailSetting();
			
			// Loads an empty UTF-8 plain message so resourceStore exists; buildContent returns
			// null while it is still null.
			setMessageInternal(new TextContent("", "text/plain"), "UTF-8");
			
			// Content type that insertInlineAttachment, addInlineObject and insertImageFromFile
			// treat as Flash and route to the object tag.
			flashContentType = depend.CONTENTTYPE_FLASH;
		}
	}

	/**
	 * Pushes mailSetting into the base class and composer: cache directory, font size rescaled by
	 * the Dependent's rates, HTML head and tail, and inline image zoom. The input filter is
	 * installed even without a setting so hasComposingFilter can always find it.
	 */
	private void applyMailSetting() {
		if(mailSetting != null) {
			super.setCacheDirectory(fileCache.getDirectory());
			composer.setMailSetting(mailSetting);
			Dependent depend = mailSetting.getDependencyAccesor();
			if(depend != null) {
				// Re-applies the current pixel size through the overridden setTextSize so
				// scaleFontSize uses this Dependent's medium rate.
				setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
				updateHtmlHeadAndTail(depend);
			}
			inlineImageExpandRate = mailSetting.getDefaultExpandRateOfInlineImage();
			// Recording the applied rate here keeps applyText from zooming again for the same
			// rate.
			appliedExpandRate = inlineImageExpandRate;
			inlineImageFitWidth = mailSetting.isInlineImageFitWidhScreenWidth();
		}
		setFilters(new InputFilter[] { new ComposingInputFilter() });
	}

	/**
	 * State flags are read and written under the view's lock, like the other shared state.
	 */
	protected synchronized void setStateFlags(int aState) {
		stateFlags = aState;
	}

	protected synchronized int getStateFlags() {
		return stateFlags;
	}

	protected synchronized void clearStateFlags() {
		stateFlags = STATE_INIT;
	}

	/**
	 * Rebuilds the default head with the HTML charset and the tail, lets the Dependent replace
	 * them in the array, then recomputes their byte size and the composer's header size.
	 */
	private void updateHtmlHeadAndTail(Dependent dep) {
		String charsetName = dep.getOutgoingHtmlMailCharset();

		String oldHead = htmlHeadAndTail[0];
		htmlHeadAndTail[0] = "<HTML><HEAD><META http-equiv=Content-Type content=\"text/html; charset=" + charsetName + "\"></HEAD>";

		String oldTail = htmlHeadAndTail[1];
		htmlHeadAndTail[1] = "</HTML>";
		dep.replaceHtmlHeadAndTail(htmlHeadAndTail);

		// identity comparison: only recompute when the Dependent replaced the strings
		if(oldHead != htmlHeadAndTail[0] || oldTail != htmlHeadAndTail[1]) {
			String charset = getCharsetName(charsetName);
			try {
				// Sizes are measured in the resolved charset; if it is unsupported the platform
				// default encoding is used so a size is still available.
				htmlHeadAndTailByteSize = htmlHeadAndTail[0].getBytes(charset).length
					+ htmlHeadAndTail[1].getBytes(charset).length;
			} catch (UnsupportedEncodingException e) {
				Log.w("HtmlCompose", "initTextView() : Dependent returned unsupported charset[" + charset + "]");
				e.printStackTrace();
				htmlHeadAndTailByteSize = htmlHeadAndTail[0].getBytes().length
					+ htmlHeadAndTail[1].getBytes().length;
			}
			if(composer != null) {
				composer.setHeaderSize(htmlHeadAndTailByteSize + 13);					
			}
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	/**
	 * Reports cut, copy and copy-URL to the report listener with the affected range and the
	 * clipboard; infos[0] is 3 for cut, because cut falls through into the copy case, and 1 for
	 * copy or copy URL.
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
		int[] infos = new int[3]; 
		switch(id) {
		case android.R.id.cut:
			infos[0] = 2;
		case android.R.id.copy:
		case android.R.id.copyUrl:
			infos[0] |= 1;
			break;
		case android.R.id.paste:
			// Paste resets the flag so onTextChanged decides, by scanning the pasted range for
			// object characters, whether inline objects need registering.
			ignoreTextChange = true;
			break;
		}
		
		// Paste and other actions leave infos[0] at 0 and take the plain base path, as does every
		// action when no report listener is set.
		if(reportListener == null || infos[0] == 0) {
			return super.onTextContextMenuItem(id);
		} else {
			infos[1] = getSelectionStart();
			infos[2] = getSelectionEnd();
			
			if(infos[1] < 0) {
				infos[1] = 0;
			}
			if(infos[2] < 0) {
				infos[2] = 0;
			}
			// An empty selection reports the whole text and a reversed one is swapped: a caret at
			// 5 in 20 characters gives 0..20, a selection from 7 back to 3 gives 3..7.
			if(infos[1] == infos[2]) {
				infos[1] = 0;
				infos[2] = super.length();
			} else if(infos[1] > infos[2]) {
				int temp = infos[1];
				infos[1] = infos[2];
				infos[2] = temp;
			}
			ClipboardManager clipBoard = null;
			if(context != null) {
				clipBoard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			}
			Object[] arguments = new Object[] { clipBoard };
			// The base action runs first so the clipboard already holds the cut or copied text
			// when the listener is notified.
			boolean result = super.onTextContextMenuItem(id);
			reportListener.notifyReportEvent(
					67109120,
					infos, infos.length,
					arguments, arguments.length);
			return result;
		}
	}

	/**
	 * Turns this view into a read-only copy of an HtmlView: uses its MailSetting object, builds a
	 * composer for its charsets and loads its content. Auto cut is turned off before
	 * setMessageInternal so the shown body is not trimmed to the size limits.
	 */
	void restoreFromView(HtmlView orig) {
		if(orig != null) {
			mailSetting = orig.getMailSetting();
			Dependent depend = mailSetting.getDependencyAccesor();
			composer = new HtmlComposer(
					mailSetting,
					this,
					getCharsetName(depend.getOutgoingPlainMailCharset()),
					getCharsetName(depend.getOutgoingHtmlMailCharset()));
			
			changedFlag = false;
			enableAutoCut(false);
			editableFlag = false;
	
			prefaceShown = false;
			prefaceResourceNames = null;
			signatureShown = false;
			signatureResourceNames = null;
			
			Content mailContent = orig.getContent(false);
			String charset = orig.getCharset(0);
			if(mailContent != null) {
				setMessageInternal(mailContent, charset);
			}
		}
	}

	/**
	 * Only acts while a batch is open: installs the new setting in the view and composer, then
	 * lets the batch updater replay the queued operations against it; outside a batch the call
	 * does nothing.
	 */
	void changeMailSetting(MailSetting newSetting) {
		if(batching && batchUpdater != null) {
			this.mailSetting = newSetting;
			composer.setMailSetting(newSetting);
			applyMailSetting();

			batchUpdater.setActionHandler(viewHelper);
			batchUpdater.execute(newSetting);
		}
	}

	/**
	 * Snapshots the edited text as content without attachments and the charset of the current
	 * mode, then constructs a new view through the copy constructor, which copies this view's
	 * state. Returns null when there is no Dependent, though savedContent is overwritten either
	 * way.
	 */
	public HtmlCompose backupCurrentInstance() {
		HtmlCompose ret = null;
		savedContent = buildContent(false, false, false);
		Dependent dep = null;
		if(mailSetting != null) {
			dep = mailSetting.getDependencyAccesor();
		}
		if(dep != null) {
			if(htmlMode) {
				savedCharset = dep.getOutgoingHtmlMailCharset();
			} else {
				savedCharset = dep.getOutgoingPlainMailCharset();
			}
			ret = new HtmlCompose(context, this);
		}
		return ret;
	}

	/**
	 * Takes over another view's state. restoring tells the next rebuildText not to insert preface
	 * and signature again, since savedContent already holds them, and the file cache object is
	 * shared with orig. The batch opens before the sound and colors are copied, and
	 * changeMailSetting at the end runs it, which works only because startBatchUpdate set
	 * batching.
	 */
	public void restoreSavedInstance(HtmlCompose orig) {
		if(orig != null) {
			restoring = true;

			mailSetting = MailSetting.copy(orig.getMailSetting());
			Dependent depend = mailSetting.getDependencyAccesor();
			composer = new HtmlComposer(
					mailSetting,
					this,
					getCharsetName(depend.getOutgoingPlainMailCharset()),
					getCharsetName(depend.getOutgoingHtmlMailCharset()));
			
			fileCache = orig.fileCache;

			applyMailSetting();

			updateListener = orig.updateListener;
			operationListener = orig.operationListener;
			reportListener = orig.reportListener;
			requestListener = orig.requestListener;

			changedFlag = orig.changedFlag;
			autoCutEnabled = orig.autoCutEnabled;
			stateFlags = orig.stateFlags;
			htmlMode = orig.htmlMode;
			inlineImageExpandRate = orig.inlineImageExpandRate;
			inlineImageFitWidth = orig.inlineImageFitWidth;
			editableFlag = orig.editableFlag;

			savedContent = orig.savedContent;
			savedCharset = orig.savedCharset;
			quotationApplied = orig.quotationApplied;
			pendingTransfer = orig.pendingTransfer;
			savedResourceNames = orig.savedResourceNames;
			prefaceContent = orig.prefaceContent;
			prefaceCharset = orig.prefaceCharset;
			prefaceParts = orig.prefaceParts;
			prefaceText = orig.prefaceText;
			prefaceShown = orig.prefaceShown;
			prefacePending = orig.prefacePending;
			prefaceResourceNames = orig.prefaceResourceNames;
			signatureContent = orig.signatureContent;
			signatureCharset = orig.signatureCharset;
			signatureParts = orig.signatureParts;
			signatureText = orig.signatureText;
			signatureShown = orig.signatureShown;
			signaturePending = orig.signaturePending;
			signatureResourceNames = orig.signatureResourceNames;
			templateSet = orig.templateSet;
			externalUrlCount = orig.externalUrlCount;
			externalUrls = orig.externalUrls;

			startBatchUpdate();
			setBgSoundCid(orig.bgSoundCid);
			bgSoundTag = orig.bgSoundTag;
			bodyColors = orig.bodyColors;
			backgroundPath = orig.backgroundPath;
			savedBodyTag = orig.savedBodyTag;
			bgSoundInline = orig.bgSoundInline;
			backgroundAdded = orig.backgroundAdded;

			contentSet = true;
			
			changeMailSetting(mailSetting);
		}
	}

	public int getState() {
		int mask = 0;
		return mask;
	}

	/**
	 * changed holds the previous value, so only a switch from off to on outside a batch rebuilds
	 * the text, letting bodies read uncut now be cut: false then true rebuilds, true then true
	 * does nothing.
	 */
	public void enableAutoCut(boolean boo) {
		boolean changed = autoCutEnabled;
		autoCutEnabled = boo;
		if(composer != null) {
			composer.setAutoCut(boo);
		}
		if(!changed && boo && !batching) {
			rebuildText();
		}
	}

	public void setUpdateListener(MuaViewUpdateListener listener) {
		this.updateListener = listener;
	}

	public void setOperationListener(MuaViewOperationListener listener) {
		this.operationListener = listener;
	}

	public void setReportListener(MuaViewReportListener listener) {
		this.reportListener = listener;
	}

	public void setRequestListener(MuaViewRequestListener listener) {
		this.requestListener = listener;
	}

	public MailSetting getMailSetting() {
		return mailSetting;
	}

	/**
	 * Does nothing once isDisposed reports true; otherwise aborts any batch, drops the listeners
	 * and clears the file cache once before the base releases its own resources.
	 */
	@Override
	public synchronized void dispose() {
		if(!isDisposed()) {
			if(batchUpdater != null) {
				batchUpdater.setAborted(true);
			}
			updateListener = null;
			operationListener = null;
			requestListener = null;
			reportListener = null;
			
			if(fileCache != null) {
				if(!disposed) {
					fileCache.clear(true);
					disposed = true;
				}
			}

			pendingText = null;

			super.dispose();
		}
	}

	/**
	 * Disposes on collection as a fallback; dispose skips its work when the view is already
	 * disposed.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		dispose();
	}

	/**
	 * Builds the outgoing content with attachments; reset is passed to the builder as its reload
	 * flag, which also allows a report to the listener.
	 */
	public Content getContent(boolean strict) {
		return buildContent(strict, true, false);
	}

	public Content getContent(boolean strict, boolean reset) {
		return buildContent(strict, true, reset);
	}

	/**
	 * Returns null when the Dependent, resource store, composer or file cache is missing, or when
	 * an outgoing charset name is unsupported. HTML text is produced only in HTML mode, plain text
	 * always, each round-tripped through its outgoing charset before the builder sees it. strict,
	 * includeAttachments and reloador go to OutgoingContentBuilder unchanged.
	 */
	Content buildContent(boolean strict, boolean includeAttachments , boolean reloador) {
		OutgoingContentBuilder builder = null;
		Content content = null;
		synchronized(this) {
			Dependent dep = mailSetting != null ? mailSetting.getDependencyAccesor() : null;
			if(dep == null || resourceStore == null || composer == null || fileCache == null) {
				return null;
			}
	
			String plainMailCharset = dep.getOutgoingPlainMailCharset();
			String htmlMailCharset = dep.getOutgoingHtmlMailCharset();
			String htmlText = null;
			if(htmlMode) {
				updateHtmlHeadAndTail(dep);
				StringBuilder body = new StringBuilder();
				toHtml(body);
				try {
					String charset = getCharsetName(htmlMailCharset);
					byte[] bytes = body.toString().getBytes(charset);
					htmlText = new String(bytes, charset);
				} catch (UnsupportedEncodingException e) {
					Log.i("HtmlCompose", "getContent(): html body couldn't be get.: " + e.toString());
					return null;
				}
			}
			String plainText = null;
			try {
				String charset = getCharsetName(plainMailCharset);
				byte[] bytes = getPlainText().getBytes(charset);
				plainText = new String(bytes, charset);
			} catch (UnsupportedEncodingException e) {
				Log.i("HtmlCompose", "getContent(): plain body couldn't be get.: " + e.toString());
				return null;
			}
	
			boolean notified = false;
			try {
				builder = new OutgoingContentBuilder(mailSetting, dep, resourceStore, fileCache, plainMailCharset, htmlMailCharset, strict, includeAttachments, reloador);
				content = builder.build(plainText, htmlText, htmlHeadAndTail, htmlHeadAndTailByteSize, getBodyOpeningTag2(), bgSoundTag);
				// A report is only prepared for a reload build that produced content, that the
				// builder asks for and that a listener can receive; exceptions from the builder
				// are logged and the content built so far is returned.
				if(content != null && reloador) {
					notified = builder.needsReport() && reportListener != null;
				}
			} catch (Exception e) {
				Log.i("HtmlCompose", "getContent(): failed to create outgoing Content.: " + e.toString());
				e.printStackTrace();
			}
	
			if(!notified) {
				return content;
			}
		}
		// report outside the lock
		builder.report(reportListener);
		return content;
	}

	public String getPlainText() {
		Spannable src = getText();
		return toPlainString(src);
	}

	/**
	 * Plain form of the text: object replacement characters standing for inline objects are
	 * removed, no-break spaces become spaces and line feeds become CRLF, so a, an object
	 * character, b and a line feed give ab followed by CRLF. A null source gives an empty string.
	 */
	private String toPlainString(Spannable src) {
		String ret;
		if(src == null) {
			ret = "";
		} else {
			ret = src.toString();
			ret = ret.replaceAll("\uFFFC", "");
			ret = ret.replace(((char)0xA0), ' ');
			ret = ret.replaceAll("\n", "\r\n");
		}
		return ret;
	}

	/**
	 * Names of resources the text uses that are not restricted, read under the entry list's lock;
	 * withoutUnused also drops entries marked replaced, which InlineImageGetter sets when it shows
	 * a loading placeholder. An empty or missing store gives an empty list.
	 */
	public ArrayList<String> getResourceNameList(boolean withoutUnused) {
		if(resourceStore != null) {
			List<ResourceEntry> list = resourceStore.getEntries();
			if(list == null || list.size() <= 0) {
				return new ArrayList<String>();
			}
			ArrayList<String> ret = new ArrayList<String>();
			synchronized(list) {
				for(ResourceEntry entry : list) {
					if(entry == null) {
						continue;
					}
					if(entry.used) {
						if(!withoutUnused || !entry.replaced) {
							if(!resourceStore.isRestricted(entry.name)) {
								ret.add(resourceStore.getResourceName(entry.name));
							}
						}
					}
				}
			}
			return ret;
		}
		return new ArrayList<String>();
	}

	/**
	 * HTML quotation: prepends the HTML-escaped quotation string in the first quotation color,
	 * then a line break. The color is padded to six hex digits and only the last six kept: 0xFF00
	 * gives ff00, then 00ff00, and the alpha of 0xFF123456 is dropped, leaving 123456. Without a
	 * string or colors the body comes back unchanged.
	 */
	private String applyQuotation(String body) {
		String quotationString = mailSetting.getQuotationString();

		quotationString = TextUtils.htmlEncode(quotationString);

		int[] quotationColors = mailSetting.getQuotationColors();
		if(quotationString != null &&
		   quotationString.length() > 0 &&
		   quotationColors != null) {

			StringBuilder builder = new StringBuilder();
			StringBuilder exString = new StringBuilder("000000");
			exString.append(Integer.toHexString(quotationColors[0]));
			exString = exString.delete(0, exString.length() - 6);
			exString.substring(exString.length() - 6);
			String temporaryString = "<font color=\"#" + exString + "\">";
			builder.append(temporaryString);
			builder.append(quotationString);
			builder.append("</font><br clear=\"none\"></br>");
			builder.append(body);
			body = builder.toString();
		}

		return body;
	}

	/**
	 * Plain quotation: prefixes each CRLF-terminated line and any trailing unterminated part with
	 * the quotation string. With '> ' the text a CRLF b becomes '> a' CRLF '> b'; a trailing CRLF
	 * adds no extra prefix and an empty source yields an empty string. A null quotation string
	 * returns the source as is.
	 */
	private String applyPlainTextQuotation(String source) {
		if(source == null) {
			return source;
		}
		String lineFeedCode = "\r\n";
		int lineFeedLength = lineFeedCode.length();
		String quotaString = mailSetting.getQuotationString();
		String convertedText = source;
		int startPoint = 0;
		int endPoint = 0;

		if(quotaString != null) {
			StringBuilder builer = new StringBuilder();
			int length = convertedText.length();
			while(startPoint >= 0 && startPoint < length) {
				endPoint = convertedText.indexOf(lineFeedCode, startPoint);
				if(startPoint >= 0 && endPoint >= 0) {
					String lineString = convertedText.substring(startPoint, (endPoint + lineFeedLength));
					outputAddedText(lineString, builer, quotaString);
					startPoint = endPoint + lineFeedLength;
				}
				else {
					if(endPoint == -1) {
						String lineString = convertedText.substring(startPoint);
						outputAddedText(lineString, builer, quotaString);
					}
					break;
				}
			}
			convertedText = builer.toString();
		}

		return convertedText;
	}

	private void outputAddedText(String source, StringBuilder builer, String quotaString) {
		if(source != null) {
			builer.append(quotaString);
			builer.append(source);
		}
	}

	/**
	 * Three color slots: 0 for the body (its bgcolor or a color the user sets), 1 for the
	 * signature, 2 for the preface; HtmlSaxHandler stores into the slot given by its parse mode.
	 * Other modes, such as the -1 of an unset handler, are ignored.
	 */
	private void setBodyColor(String value, int mode) {
		if(bodyColors == null) {
			bodyColors = new String[3];
		}
		if(mode >= 0 && mode <= 2) {
			bodyColors[mode] = value;
		}
	}

	/**
	 * Returns the first non-null slot in the order body, signature, preface, so a body color wins
	 * over the others; also allocates the array when missing.
	 */
	private String getBodyColor() {
		if(bodyColors != null) {
			for(int i = 0;i < 3;i++) {
				if(bodyColors[i] != null) {
					return bodyColors[i];
				}
			}
		} else {
			bodyColors = new String[3];
		}
		return null;
	}

	private String[] bodyColors;
	private String bgSoundCid;
	/**
	 * Also updates the inherited hasInlineContent, which makes checkLimitAfterSetText2 treat the
	 * text as rich whenever a background sound is set.
	 */
	private void setBgSoundCid(String cid) {
		bgSoundCid = cid;
		hasInlineContent = (cid != null && cid.length() > 0);
	}

	private String bgSoundTag;

	private boolean bgSoundInline;
	/**
	 * Counts and records references that do not start with cid: (in any case); rebuildText reports
	 * the list and callers drop such references. Returns true for them and false for cid:
	 * references. The counter starts at -1, so the first external reference brings it to 0.
	 */
	private int externalUrlCount = -1;
	private boolean addExternalUrl(String nameWithReference) {
		if(!nameWithReference.toLowerCase().startsWith("cid:")) {
			externalUrlCount++;
			if(externalUrls == null) {
				externalUrls = new ArrayList<String>();
			}
			externalUrls.add(nameWithReference);
			return true;
		}
		return false;
	}

	/**
	 * Adds the resource when the store lacks it, returning false if the store refuses; an existing
	 * entry is only marked used and counts as accepted.
	 */
	private boolean ensureResource(String name, String contentType, ContentPart store) {
		ResourceEntry resourceEntry = store.getEntry(name);
		boolean acceptable = true;
		if(resourceEntry == null) {
			acceptable = store.addResource(name, name, contentType);
		} else {
			resourceEntry.used = true;
		}
		return acceptable;
	}

	/**
	 * Maps a charset name through the setting's alternative table; without a setting the name is
	 * returned unchanged.
	 */
	private String getCharsetName(String charset) {
		return mailSetting != null ? mailSetting.resolveAlternativeCharset(charset) : charset;
	}

	/**
	 * Runs the HTML through HtmlSaxHandler, which writes a reduced tag set, registers resources
	 * from fromEntry and records body colors and the sound; null or empty input returns null. Mode
	 * 0, the body, also resets the inline zoom through setExpandRate. The string is turned back
	 * into bytes with the platform default encoding for the parser.
	 */
	private String parseHtml(ContentPart fromEntry, String html, int mode) {
		String ret = null;
		if(html != null && html.length() > 0) {
			int expandTo = 0;
			if(mode == 0) {
				Rect rect = new Rect();
				getWindowVisibleDisplayFrame(rect);
				expandTo = rect.right - rect.left;
			}

			HtmlSaxHandler handler = new HtmlSaxHandler();
			handler.setExpandRate(mode, expandTo);
			handler.setAttachments(fromEntry);

			InputStream content = new ByteArrayInputStream(html.getBytes());
			HtmlParser.parse(context, content, handler);

			ret = handler.drainText(true);
		}
		return ret;
	}

	private String backgroundPath;
	private String savedBodyTag;
	/**
	 * Opening BODY tag for outgoing HTML: a body color is written as bgcolor unless it parses to
	 * white (0xffffff), and a background image is only logged, never written. With no color the
	 * result is just the bare tag.
	 */
	private String getBodyOpeningTag2() {
		StringBuilder body = new StringBuilder("<BODY");
		String color = getBodyColor();
		if(color != null) {
			int rgb = CharsetUtil.parseColor(color);
			if(rgb != 0xffffff) {
				String newColor = "#" + CharsetUtil.toColorString(rgb);
				CharsetUtil.appendAttribute(body, "bgcolor", newColor);
			}
		}
		if(backgroundPath != null) {
			Log.e("HtmlCompose", "getBodyOpeningTag() discard background=\"" + backgroundPath + "\"");
		}
		return body.append(">").toString();
	}

	/**
	 * Zoom rate last applied by applyText or applyMailSetting; -1 before the first.
	 */
	private int appliedExpandRate = -1;

	/**
	 * Rebuilds the whole display from stored parts. Pending preface and signature contents are
	 * converted once and kept as styled text; the body comes from savedContent after setMessage,
	 * or from a snapshot of the current text otherwise. The parts are joined as preface, middle
	 * signature, body and bottom signature, handed to the UI thread through pendingText, and
	 * external URLs found while parsing are reported afterwards.
	 */
	final void rebuildText() {
		synchronized(this) {
			if(updateListener != null) {
				updateListener.notifyUpdateEvent(STATE_COMPOSE_SET_MESSAGE);
			}
			Dependent depend = mailSetting.getDependencyAccesor();
			// Charsets are refreshed first because the setting may have changed since the composer
			// was built.
			composer.setCharsets(getCharsetName(depend.getOutgoingPlainMailCharset()),
					getCharsetName(depend.getOutgoingHtmlMailCharset()));

			// Cleared so the final report lists only references found in this rebuild.
			if(externalUrls != null) {
				externalUrls.clear();
			}

			// A null preface content hides the preface; otherwise it is converted once, its
			// content released, and a newline added if missing so the body starts on its own line.
			// The RegionSpan marks the preface range until checkLimitAfterSetText2 strips these
			// spans, and keepSelection stops applyText from restoring an old caret.
			if(prefacePending) {
				if(prefaceContent != null) {
					prefaceParts = new ContentPart(prefaceContent, prefaceCharset, 0, mailSetting, composer, fileCache, true);
					prefaceText = buildStyledText(prefaceParts, 2);
					prefaceContent = null;
					prefaceCharset = null;
	
					if(prefaceText.length() > 0 && prefaceText.charAt(prefaceText.length() - 1) != '\n') {
						prefaceText.append("\n");
					}
					prefaceText.setSpan(new RegionSpan(), 0, prefaceText.length(), 0);
					prefaceResourceNames = prefaceParts.getResourceNames();
					prefaceShown = true;
					keepSelection = true;
				} else {
					prefaceResourceNames = null;
					prefaceShown = false;
				}
			}

			// Same conversion for the signature; the closing newline is needed only in the middle
			// position, where body text follows.
			if(signaturePending) {
				if(signatureContent != null) {
					signatureParts = new ContentPart(signatureContent, signatureCharset, 0, mailSetting, composer, fileCache, true);
					signatureText = buildStyledText(signatureParts, 1);
					signatureContent = null;
					signatureCharset = null;
					if(mailSetting.getSignaturePosition() == SIGNATURE_MIDDLE &&
							signatureText.length() > 0 && signatureText.charAt(signatureText.length() - 1) != '\n') {
						signatureText.append("\n");
					}
					signatureText.setSpan(new RegionSpan(), 0, signatureText.length(), 0);
					signatureResourceNames = signatureParts.getResourceNames();
					signatureShown = true;
					if(mailSetting.getSignaturePosition() == SIGNATURE_MIDDLE) {
						keepSelection = true;
					}
				} else {
					signatureResourceNames = null;
					signatureShown = false;
				}
			}
			
			ContentPart mailPart;
			// After setMessage the body is rebuilt from savedContent, defaulting to an empty UTF-8
			// plain text; savedResourceNames keeps its resource names for checkLimitAfterSetText2.
			if(contentSet) {
				if(savedContent == null) {
					savedContent = new TextContent("", "text/plain");
					savedCharset = "UTF-8";
				}
				mailPart = new ContentPart(savedContent, savedCharset, 0, mailSetting, composer, fileCache, true);
				savedResourceNames = mailPart.getResourceNames();
			} else {
				// rebuild from the text currently being edited
				ContentPart prev = resourceStore;
				// The snapshot goes into the existing resource store as UTF-8: HTML bytes when the
				// body, preface or signature is HTML, plain bytes always, and the selection is
				// saved so applyText can restore it after the text is replaced.
				prev.setHtmlCharset("UTF-8");
				prev.setPlainCharset("UTF-8");
				savedCharset = "UTF-8";
				boolean settingOldHtml = htmlMode || (prefaceShown && prefaceParts.isHtml());
				settingOldHtml = settingOldHtml || (signatureShown && signatureParts.isHtml());

				if(settingOldHtml) {
					String oldHtml = getTextFromContent3();
					prev.setHtmlBytes(oldHtml.getBytes());
				} else {
					prev.setHtmlBytes((byte[])null);
				}
				String plain = getPlainText();
				prev.setPlainBytes(plain.getBytes());
				savedSelectionStart = getSelectionStart();
				savedSelectionEnd = getSelectionEnd();
				mailPart = prev;
			}
			resourceStore = mailPart;
			SpannableStringBuilder body = buildStyledText(mailPart, 0);

			SpannableStringBuilder buf = new SpannableStringBuilder("");
			// Preface and signature are added only when shown and newly set or after setMessage; a
			// rebuild from edited text already contains them, and restoring skips them because
			// savedContent includes them. Their parts are merged into the body's store so their
			// resources stay registered.
			if(!restoring) {
				if(prefaceShown && (prefacePending || contentSet)) {
					buf.append(prefaceText);
					mailPart.merge(prefaceParts);
				}
				if(mailSetting.getSignaturePosition() == SIGNATURE_MIDDLE &&
						signatureShown && (signaturePending || contentSet)) {
					buf.append("\n");
					buf.append(signatureText);
					mailPart.merge(signatureParts);
				}
			}
			buf.append(body);
			// A bottom signature starts on a new line: body Hi plus a signature gives Hi, a line
			// feed, then the signature; an empty body still gets the line feed first.
			if(!restoring && mailSetting.getSignaturePosition() == SIGNATURE_BOTTOM &&
					signatureShown && (signaturePending || contentSet)) {
				if(body.length() == 0 || buf.charAt(buf.length() - 1) != '\n') {
					buf.append("\n");
				}
				buf.append(signatureText);
				mailPart.merge(signatureParts);
			}
			if(updateListener != null) {
				updateListener.notifyUpdateEvent(STATE_COMPOSE_CHANGE);
			}
			synchronized(this) {
				// Published under the lock so the UI runnable sees the whole buffer; if several
				// rebuilds happen before it runs, the latest buffer is the one shown.
				pendingText = buf;
				scheduleTextUpdate();
			}
			// The external references collected by the parser are sent in one event.
			if(reportListener != null && externalUrls != null && externalUrls.size() > 0) {
				reportListener.notifyReportEvent(
					67108896,
					new int[0], 0, 
					new Object[]{ externalUrls },
					1
				);
			}
		}
	}

	/**
	 * Converts a part to styled text: its text comes from getTextFromContent2, with mode choosing
	 * the charset and color slot (0 body, 1 signature, 2 preface). HTML parts go through
	 * Html.fromHtml with the inline image getter and tag handler; plain parts become text as is. A
	 * null part returns null, a null conversion an empty builder.
	 */
	private SpannableStringBuilder buildStyledText(ContentPart fromEntry, int mode) {
		SpannableStringBuilder buf;
		if(fromEntry == null) {
			buf = null;
		} else {
			String html = getTextFromContent2(fromEntry, mode);
			if(html == null) {
				html = "";
			}
			if(fromEntry.isHtml()) {
				Dependent dep = mailSetting.getDependencyAccesor();
				buf = (SpannableStringBuilder)Html.fromHtml(
						html, 
						new InlineImageGetter(), 
						new UnknownTagHandler(), 
						dep);
			} else {
				buf = new SpannableStringBuilder(html);
			}
			if(buf == null) {
				buf = new SpannableStringBuilder("");
			}
		}
		return buf;
	}

	/**
	 * Paints the body color as an opaque background, white when none is set; ORing with 0xFF000000
	 * forces full alpha. A background image is registered again with its stored content type,
	 * defaulting to image/png, before a redraw is requested.
	 */
	private void applyBackground() {
		String bgColor = getBodyColor();
		int rgb = 0x00FFFFFF;
		if(bgColor != null) {
			rgb = CharsetUtil.parseColor(bgColor);
		}
		rgb = 0xFF000000 | rgb;
		super.setBackgroundColor(rgb);
		if(backgroundPath != null && backgroundPath.length() > 0) {
			String contentType = null;
			if(resourceStore != null) {
				contentType = resourceStore.getContentType(backgroundPath);	
			}
			if(contentType == null) {
				contentType = "image/png";
			}
			setBackgroundFile2(backgroundPath, contentType, true);
		}
		uiHandler.sendEmptyMessage(DRAW_NOW);
	}

	/**
	 * Posts applyText to the UI thread only when the context is an Activity; otherwise pendingText
	 * stays set. The runnable reads pendingText when it runs, so a second runnable after the first
	 * finds null and applyText returns at once.
	 */
	private void scheduleTextUpdate() {
		if(context instanceof Activity) {
			((Activity)context).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					synchronized(HtmlCompose.this) {
						if(!isDisposed()) {
							applyText(pendingText);
							pendingText = null;
						}
					}
				}
			});
		}
	}

	/**
	 * Installs a rebuilt buffer on the UI thread: paints the background, applies a changed zoom in
	 * HTML mode, replaces the text with updating set so onTextChanged skips its object scan, then
	 * clears the pending flags rebuildText used. A null buffer does nothing.
	 */
	private void applyText(SpannableStringBuilder buf) {
		if(buf == null) {
			return;
		}
		applyBackground();

		if(htmlMode && appliedExpandRate != inlineImageExpandRate) {
			zoomTo(inlineImageExpandRate / 100.0f, true);
			appliedExpandRate = inlineImageExpandRate;
		}
		setUpdating(true);
		setText(buf);
		setUpdating(false);

		prefacePending = false;
		contentSet = false;
		signaturePending = false;
		templateSet = false;
		restoring = false;

		// The saved selection is clamped to the new length: 5..12 in an 8-character text becomes
		// 5..8. A 0..0 selection is left to setText's default, and keepSelection skips the restore
		// after a preface or middle signature was inserted.
		if(!keepSelection) {
			int selStart = savedSelectionStart;
			int selEnd = savedSelectionEnd;
			int textLength = getText().length();
			if(selStart != 0 || selEnd != 0) {
				setSelection(
						selStart > textLength ? textLength : selStart,
						selEnd <= textLength ? selEnd : textLength);
			}
		}
		keepSelection = false;
		savedSelectionStart = 0;
		savedSelectionEnd = 0;

		// waits until inline images are decoded, then asks the UI thread to check resources
		Thread decodeWatcher = new Thread("WAIT_FOR_DECODING_IMAGES") {
			@Override
			public void run() {
				// Polls up to 101 times at 100 ms, about ten seconds: any null element, one still
				// loading, or one whose content is a MediaSpan keeps it waiting, and any exception
				// ends the wait early.
				int countDown = 100;
				while(countDown >= 0) {
					try {
						synchronized(this) {
							if(isDisposed()) {
								return;
							}
						}
						List<InlineElement> resources = getInlineLoader().getElements(); 
						if(resources != null) {
							boolean unfinished = false;
							for(InlineElement element : resources) {
								if(element == null || element.isLoading() || element.getContent() instanceof MediaSpan) {
									unfinished = true;
									break;
								}
							}
							if(!unfinished) {
								break;
							}
						}
						Thread.sleep(100);
						countDown--;
					} catch (Throwable e) {
						break;
					}
				}
				synchronized(this) {
					if(isDisposed()) {
						return;
					}
				}
				// Sent even when the wait ran out, unless the view was disposed meanwhile.
				uiHandler.sendEmptyMessage(ENABLE_RESOURCE_CHECKER);
			}
		};
		decodeWatcher.start();

		clearStateFlags();
	}

	/**
	 * Set by restoreSavedInstance and cleared in applyText; while set, rebuildText leaves out
	 * preface and signature.
	 */
	private boolean restoring = false;

	/**
	 * Shows HTML directly, bypassing rebuildText: in HTML mode the source is parsed, and on
	 * failure or in plain mode it is shown as literal text. Parsing failures are only logged.
	 */
	public CharSequence setTextFromHtml(String source) {
		SpannableStringBuilder html = null;
		if(htmlMode) {
			try {
				html = (SpannableStringBuilder)Html.fromHtml(
						source, 
						new InlineImageGetter(), 
						new UnknownTagHandler(), 
						mailSetting.getDependencyAccesor());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(html == null) {
			html = new SpannableStringBuilder(source);
		}
		applyText(html);
		return getText();
	}

	/**
	 * Parses the HTML and appends the resulting spans at the end, whatever the current mode.
	 */
	public CharSequence appendHtml(String source) {
		Spanned html = Html.fromHtml(
				source,
				new InlineImageGetter(), 
				new UnknownTagHandler(),
				mailSetting.getDependencyAccesor());
		append(html, 0, html.length());
		return html;
	}

	/**
	 * Queues the body under code 1, the code setTemplate also uses, while batching, otherwise
	 * applies it now; setPreface uses 2 and setSignature 3.
	 */
	public void setMessage(Content part, String charset) {
		if(batching && batchUpdater != null) {
			batchUpdater.add(1, part, charset);
		} else {
			setMessageInternal(part, charset);
		}
	}
	
	/**
	 * Replaces the body: background sound, background, body colors, store entries, the base's
	 * content, the image cache and the composer's state from the previous message are all cleared
	 * so nothing carries over, then the text is rebuilt unless a batch is open.
	 */
	private void setMessageInternal(Content part, String charset) {
		setStateFlags(STATE_COMPOSE_RANGE_SELECT);
		contentSet = true;

		savedContent = part;
		savedCharset = charset;
		setBgSoundCid(null);
		bgSoundTag = null;
		bgSoundInline = false;
		clearBackground();
		savedBodyTag = null;
		if(resourceStore != null) {
			resourceStore.clear();
		}
		resetContent();
		getImageCache().clear();
		composer.reset();
		if(!batching) {
			rebuildText();
		}
	}

	public void setPreface(Content part, String charset) {
		if(batching && batchUpdater != null) {
			batchUpdater.add(2, part, charset);
		} else {
			setPrefaceInternal(part, charset);
		}
	}

	/**
	 * Clears the preface color slot and old parts, then stores the new content for the next
	 * rebuild; a null part makes that rebuild hide the preface.
	 */
	private void setPrefaceInternal(Content part, String charset) {
		setStateFlags(STATE_COMPOSE_RANGE_SELECT);
		setBodyColor(null, 2);
		prefacePending = true;
		prefaceContent = part;
		prefaceCharset = charset;
		prefaceText = null;
		if(prefaceParts != null) {
			prefaceParts.clear();
			prefaceParts = null;
		}
		if(!batching) {
			rebuildText();
		}
	}

	public void setSignature(Content part, String charset) {
		if(batching && batchUpdater != null) {
			batchUpdater.add(3, part, charset);
		} else {
			setSignatureInternal(part, charset);
		}
	}

	/**
	 * Same as setPrefaceInternal for the signature and its color slot 1; a null part hides the
	 * signature on the next rebuild.
	 */
	final void setSignatureInternal(Content part, String charset) {
		setStateFlags(STATE_COMPOSE_RANGE_SELECT);
		setBodyColor(null, 1);
		signaturePending = true;
		signatureContent = part;
		signatureCharset = charset;
		signatureText = null;
		if(signatureParts != null) {
			signatureParts.clear();
			signatureParts = null;
		}
		if(!batching) {
			rebuildText();
		}
	}

	/**
	 * Loads a template as the body. The preface and signature are dropped entirely with their
	 * colors, and templateSet keeps the quotation off. A null template throws. The view counts as
	 * changed even when the template is only queued.
	 */
	public void setTemplate(Content template, String charset) {
		if(template == null) {
			throw new NullPointerException();
		}

		prefaceText = null;
		if(prefaceParts != null) {
			prefaceParts.clear();
			prefaceParts = null;
		}
		prefaceShown = false;
		prefaceResourceNames = null;
		setBodyColor(null, 2);

		signatureText = null;
		signatureCharset = null;
		if(signatureParts != null) {
			signatureParts.clear();
			signatureParts = null;
		}
		signatureShown = false;
		signatureResourceNames = null;
		setBodyColor(null, 1);

		templateSet = true;

		if(batching && batchUpdater != null) {
			batchUpdater.add(1, template, charset);
		} else {
			setMessageInternal(template, charset);
		}
		changedFlag = true;
	}

	/**
	 * Only logs; outgoing charsets come from the Dependent.
	 */
	public void setCharset(String charset) {
		Log.v("HtmlCompose", "setCharset(String) has been deprecated. Implement Dependent#getOutgoingPlainMailCharset() and getOutgoingHtmlMailCharset().");
	}

	/**
	 * Returns the Dependent's outgoing charset for the current mode, or null without a Dependent;
	 * the argument is ignored.
	 */
	public String getCharset(int expectInvalid) {
		Log.v("HtmlCompose", "getCharset(int) has been deprecated. Use Dependent#getOutgoingPlainMailCharset() and getOutgoingHtmlMailCharset().");
		Dependent dep = mailSetting.getDependencyAccesor();
		return dep != null ? (htmlMode ? dep.getOutgoingHtmlMailCharset() : dep.getOutgoingPlainMailCharset()) : null;
	}
	
	/**
	 * Returns the Dependent's outgoing transfer encoding for the current mode, or null without a
	 * Dependent.
	 */
	public String getTransferEncoding() {
		Log.v("HtmlCompose", "getTransferEncoding() has been deprecated. Use Dependent#getOutgoingPlainMailTransfer(), getOutgoingHtmlMailTransfer() and getOutgoingAttachmentTransfer().");
		Dependent dep = mailSetting.getDependencyAccesor();
		return dep != null ? (htmlMode ? dep.getOutgoingHtmlMailTransfer() : dep.getOutgoingPlainMailTransfer()) : null;
	}
	
	/**
	 * Only logs; encodings come from the MailSetting.
	 */
	public void setEncoding(
			String plainCharset,
			String htmlCharset,
			String plainTE,
			String htmlTE,
			String attachmentTE) {
		Log.v("HtmlCompose", "setEncoding() has been deprecated. Use MailSetting#setDefaultCharset() and setDefaultTransferEncoding().");
	}

	/**
	 * Opens a batch: a new updater the first time, otherwise the existing one with its abort flag
	 * cleared.
	 */
	public void startBatchUpdate() {
		if(batchUpdater == null) {
			batchUpdater = new BatchUpdater();
		} else {
			batchUpdater.setAborted(false);
		}
		batching = true;
	}

	/**
	 * Runs the open batch with a fresh copy of the common setting; without an open batch nothing
	 * happens.
	 */
	public void update() {
		changeMailSetting(MailSetting.copy(MailSetting.getCommonSetting()));
	}
	
	/**
	 * Flags the batch updater as aborted, as dispose does.
	 */
	public void abort(boolean from) {
		if(batchUpdater != null) {
			batchUpdater.setAborted(true);
		}
	}

	public void removeDecorate() {
		removeDecoration();
	}

	/**
	 * Records undo data for removing decoration: a type 13 action, which onDoAction replays as
	 * resetAttachments, and, when a background sound exists, a type 14 action with its inline flag
	 * (0 inline, 1 otherwise), cid and tag for onUndoAction to restore. The attachments are reset
	 * only afterwards, so the history holds the old values.
	 */
	@Override
	public void afterRemoveDecoration() {

		HistoryAction action = new HistoryAction();
		action.type = 13;
		addActionToHistory(action, true);

		if(bgSoundCid != null) {
			action = new HistoryAction();
			action.type = 14;
			action.value = (bgSoundInline ? 0 : 1);
			action.data = bgSoundCid;
			action.text = bgSoundTag;
			addActionToHistory(action, true);
		}
		resetAttachments();
	}

	/**
	 * Drops the background sound through the removal path of insertInlineAttachment (type 2 with
	 * no data), clears all color slots and the background image, and resets the composer to plain
	 * mode with an added event before a redraw.
	 */
	private void resetAttachments() {
		if(bgSoundCid != null) {
			insertInlineAttachment(2, null, null, bgSoundCid);
			bgSoundInline = false;
		}
		if(backgroundPath != null || getBodyColor() != null) {
			setBodyColor(null, 0);
			setBodyColor(null, 2);
			setBodyColor(null, 1);
			setBackgroundFile2(null, null, false);
		}
		savedBodyTag = null;

		composer.reset();
		composer.addEvent(134217728);
		composer.setHtml(false);
		if(uiHandler != null) {
			uiHandler.sendEmptyMessage(DRAW_NOW);
		}
	}

	/**
	 * Older entry point: checks the arguments and maps the content type to type 16, the object
	 * path, when it equals the Dependent's Flash type, else to type 4, the img path. 32 is
	 * returned on invalid input, as everywhere in this class for failure; 0 means success.
	 */
	public int insertInlineAttachment(byte[] data, String contentType, String name) {
		Log.v("HtmlCompose", "insertInlineAttachment(byte[],String,String) has been deprecated. Use insertInlineAttachment(int,byte[],String,String).");
		int code = 32;
		if(resourceStore != null &&
				data != null && data.length > 0 &&
				contentType != null && contentType.length() > 0 &&
				name != null && name.length() > 0) {
			int resourceType = 4;
			Dependent dep = mailSetting.getDependencyAccesor();
			if(contentType.equalsIgnoreCase(dep.CONTENTTYPE_FLASH)) {
				resourceType = 16;
			}
			code = insertInlineAttachment(resourceType, data, contentType, name);
		}
		return code;
	}

	/**
	 * Adds an inline resource by type: 2 sets or removes the background sound, 4 and 8 insert an
	 * img, 16 inserts an object for the Flash type, and 1 or any other type returns 32 at once.
	 * The data is stored in the file cache under a reference from the store unless a non-empty
	 * file already exists for it.
	 */
	public int insertInlineAttachment(int resourceType, byte[] data, String contentType, String name) {
		int code = 0;
		int result = 32;
		String newReference = null;

		if(resourceType != 4 && resourceType != 8 && resourceType != 1 && resourceType != 2 && resourceType != 16) {
			return result;
		}
		if(resourceType == 1) {
			Log.d("HtmlCompose", "Not supports : <BODY background=...>");
			return result;
		}
		// a bgsound may be given without data to remove the current one
		if(!(resourceStore != null &&
				data != null && data.length > 0 &&
				contentType != null && contentType.length() > 0 &&
				name != null && name.length() > 0 ||
				resourceType == 1 || resourceType == 2)) {
			return result;
		}
		if(name != null && data != null && contentType != null) {
			newReference = resourceStore.makeReference(name);
			InputStream stream = null;
			try {
				if(fileCache.getSize(newReference) <= 0) {
					stream = new ByteArrayInputStream(data);
					if(stream == null) {
						return result;
					}
					fileCache.store(stream, newReference);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			} catch (MessagingException e) {
				e.printStackTrace();
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
		} else {
			newReference = null;
		}
		switch(resourceType) {
		case 1:
			code = setBackgroundFile2(newReference, contentType, true);
			break;
		case 2:
			if(data != null && contentType != null && name != null) {
				if(mailSetting.isAllowedBGSound()) {
					String[] allowedVoices = mailSetting.getEnabledAudioTypes();
					if(resourceStore.isTypeEnabled(allowedVoices, contentType) && !resourceStore.isRestricted(newReference)) {
						// Adding a sound where none exists first asks the composer, switched to
						// HTML for the check, whether the bgsound tag fits;
						// setBatchActive(batchBackup) then returns the composer to htmlMode.
						if(bgSoundTag == null) {
							boolean batchBackup = htmlMode;
							setBatchActive(true);
							boolean bgsound = composer.canAppend(ComposeFlags.BGSOUND_APPEND);
							setBatchActive(batchBackup);
							if(!bgsound) {
								code = 32;
								break;
							}
						}
						// Once accepted, the previous sound's resource is released before the new
						// cid and tag replace it.
						if(ensureResource(newReference, contentType, resourceStore)) {
							if(bgSoundCid != null) {
								ImageResourceLoader.removeResource(bgSoundCid, resourceStore, composer, fileCache, "bgsound");
							}
							setBgSoundCid(newReference);
							bgSoundTag = "<bgsound src=\"cid:" + newReference + "\">";
						} else {
							composer.rejectTag("bgsound");
							code = 32;
						}
					} else {
						code = 32;
					}
				} else {
					code = 32;
				}
			} else if(bgSoundCid != null) {
				// Called without data: the current sound is removed; with neither data nor a sound
				// the call fails with 32.
				ImageResourceLoader.removeResource(bgSoundCid, resourceStore, composer, fileCache, "bgsound");
				setBgSoundCid(null);
				bgSoundTag = null;
			} else {
				code = 32;
			}
			// The composer always gets the resulting tag, which is null after a removal.
			composer.setBgSoundTag(bgSoundTag);
			break;
		case 4:
		case 8:
			code = insertImageFile(newReference, contentType, "img");
			break;
		// A type 16 call with any other content type falls through to the default failure.
		case 16:
			if(flashContentType != null && flashContentType.equals(contentType)) {
				code = insertImageFile(newReference, contentType, "object");
				break;
			}
		default:
			code = 32;
			break;
		}
		
		// Success marks the text changed; a sound change also settles the batch state and redraws.
		// A failure the composer rejected is reported to the listener, or recorded through
		// applyRestriction when the listener does not take it, but not during IME composition or a
		// setText.
		if(code == 0) {
			changedFlag = true;
			if(resourceType == 2) {
				onBatchSettled();
				if(uiHandler != null) {
					uiHandler.sendEmptyMessage(DRAW_NOW);
				}
			}
		} else if(composer.hasRejected()) {
			Log.d("HtmlCompose", "insertInlineAttachment( " + resourceType + ", " + contentType + ", " + name + " ): canceled with limit over or disabled.");
			if(!hasComposingFilter() && !isInserting()) {
				if(!composer.report(reportListener, 32)) {
					applyRestriction(32);
				}
			}
		}
		result = code;
		return result;
	}

	/**
	 * Inserts at the cursor and returns 0, or 32 for null or empty text.
	 */
	public int insertText(CharSequence text) {
		if(text != null && text.length() > 0) {
			boolean selecting = isSelecting();
			insertAtCursor(text);
			changedFlag = true;
			return 0;
		}
		return 32;
	}

	public boolean isChanged() {
		return changedFlag;
	}

	public void clearChangedFlag() {
		changedFlag = false;
	}

	/**
	 * True only while the ComposingInputFilter tracks an IME composition; limit reports and cuts
	 * wait until it ends.
	 */
	final boolean hasComposingFilter() {
		InputFilter[] filters = getFilters();
		for(InputFilter filter : filters) {
			if(filter instanceof ComposingInputFilter) {
				return ((ComposingInputFilter)filter).isComposing();
			}
		}
		return false;
	}

	/**
	 * Range of newly arrived text awaiting inline object registration, widened over several
	 * changes until the posted runnable reads it; guarded by the view's lock.
	 */
	private boolean textChangeQueued;
	private CharSequence queuedText;
	private int queuedStart;
	private int queuedBefore;
	private int queuedEnd;
	/**
	 * Resource names that could not be loaded during the current scan, reported after it.
	 */
	private ArrayList<String> failedResourceNames;	
	/**
	 * keepSelection and the saved selection carry the caret from rebuildText into applyText.
	 */
	private boolean keepSelection;
	private int savedSelectionStart;
	private int savedSelectionEnd;
	/**
	 * Default true: a change only counts as arrival of inline objects when undo or redo cleared
	 * the flag or the inserted text holds an object character; onTextChanged sets it back to true
	 * after every change, and paste sets it true before pasting.
	 */
	private boolean ignoreTextChange = true;
	/**
	 * Handler on the main looper for DRAW_NOW and ENABLE_RESOURCE_CHECKER messages.
	 */
	Handler uiHandler = new ComposeMessageHandler(this, Looper.getMainLooper());

	/**
	 * Finds inline objects in new text and registers them later on the UI thread. A change counts
	 * as arrival when ignoreTextChange was cleared, or when text inserted outside applyText's
	 * update holds an object character; every other non-empty change only moves a pending range.
	 */
	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int lenBefore, final int lenAfter) {
		synchronized(this) {
			if(isDisposed()) {
				return;
			}
		}
		super.onTextChanged(text, start, lenBefore, lenAfter);
		if(ignoreTextChange && !isUpdating() && lenAfter != 0) {
			for(int i = start, end = start + lenAfter;i < end;i++) {
				if(text.charAt(i) == '\uFFFC') {
					ignoreTextChange = false;
					break;
				}
			}
		}
		boolean textArrival = !ignoreTextChange && text.length() > 0; 
		ignoreTextChange = true;
		if(textArrival) {
			synchronized(this) {
				// The first arrival records the range; later ones widen it until the runnable
				// runs. With 10..12 queued, inserting 3 characters at 11 gives 10..15 since the
				// insert lands inside; inserting 2 at 20 instead gives 10..22, covering the gap.
				if(!textChangeQueued) {
					textChangeQueued = true;
					queuedText = text;
					queuedStart = start;
					queuedBefore = lenBefore;
					queuedEnd = start + lenAfter;
					failedResourceNames = null;
				} else {
					int lastStart = queuedStart;
					int lastEnd = queuedEnd;
					queuedStart = Math.min(lastStart, start);
					if(start < lastEnd) {
						int endExtention = lenAfter - lenBefore;
						queuedEnd = lastEnd + endExtention;
					} else {
						queuedEnd = start + lenAfter;
					}
				}
			}
			// The runnable takes the range under the lock and clears the queued flag, then
			// registers each object character in it; names that failed to load are reported when
			// at least one object was seen.
			new Handler().post(new Runnable(){
				HtmlCompose instance = HtmlCompose.this;
				@Override
				public void run() {
					CharSequence textTmp;
					int preEnd;
					int start, end, inBefore;

					synchronized(instance) {
						if(isDisposed()) {
							return;
						}
						instance.textChangeQueued = false;
						textTmp = instance.queuedText;
						start = instance.queuedStart;
						inBefore = instance.queuedBefore;
						end = instance.queuedEnd;
						preEnd = end - start;
					}
					int count = 0;
					if(preEnd != 0) {
						for(int i = start;i < end;i++) {
							if(textTmp.charAt(i) == '\uFFFC') {
								addInlineObject(textTmp, i);
								count ++;
							}
						}
					}
					if(count > 0 && failedResourceNames != null && reportListener != null && failedResourceNames.size() > 0) {
						reportListener.notifyReportEvent(
								67108896,
							    new int[0], 0, 
								failedResourceNames.toArray(),
								failedResourceNames.size()
						);
					}
				}
			});
		} else {
			// Non-arrival edits move a pending range so it keeps pointing at the same text. Queued
			// 10..15 with two characters deleted at 3 becomes 8..13; an edit overlapping the start
			// moves the start past the new text; one reaching past the end empties the range if it
			// starts at or before it, or ends the range at the edit's start if it starts inside.
			synchronized(this) {
				if(textChangeQueued) {
					int lastStart = queuedStart;
					int lastEnd = queuedEnd;
					int preEnd = lenAfter - lenBefore;
					if(start + lenBefore < lastStart) {
						queuedStart = lastStart + preEnd;
						queuedEnd = lastEnd + preEnd;
					} else if(start + lenBefore < lastEnd) {
						if(start <= lastStart) {
							queuedStart = start + lenAfter;
							queuedEnd = lastEnd + preEnd;
						} else {
							queuedStart = lastStart;
							queuedEnd = lastEnd + preEnd;
						}
					} else {
						if(start <= lastStart) {
							queuedStart = 0;
							queuedEnd = 0;
						} else if(start < lastEnd) {
							queuedStart = lastStart;
							queuedEnd = start;
						}
					}
				}
			}
		}
		if(uiHandler != null) {
			uiHandler.sendEmptyMessage(DRAW_NOW);
		}
	}

	/**
	 * Registers the object at offset i: finds a span covering exactly that one character, takes
	 * its source and a content type, makes sure the file is in the cache and adds it to the
	 * resource store. Anything that cannot be loaded or registered is passed to onBatchSettled2
	 * with the offset.
	 */
	private void addInlineObject(CharSequence text, int i) {
		int end = i + 1;
		if(end > text.length() || !(text instanceof Spanned)) {
			return;
		}
		Spanned spanned = (Spanned)text;
		Object[] spans = spanned.getSpans(i, end, Object.class);
		String resourceName = null;
		String contentType = null;
		// The first exactly matching span decides. Image spans take a type from TypedImageSpan or
		// the Flash type, otherwise from the name's ending: photo.JPG gives image/jpeg, clip.swf
		// the Flash type and anything else image/png; media spans carry their own type and GIF
		// spans use image/gif.
		for(Object span : spans) {
			if(span instanceof ImageSpan) {
				if(isSpanAt(spanned, span, i, end)) {
					resourceName = ((ImageSpan)span).getSource();
					if(resourceName != null) {
						if(span instanceof TypedImageSpan) {
							contentType = ((TypedImageSpan)span).contentType;
						} else if(span instanceof FlashSpan) {
							contentType = flashContentType;
						}
						if(contentType == null) {
							String pathName = resourceName.toLowerCase();
							if(pathName.endsWith("jpeg") || pathName.endsWith("jpg")) {
								contentType = "image/jpeg";
							} else if(pathName.endsWith("swf")) {
								contentType = flashContentType;
							} else {
								contentType = "image/png";
							}
						}
					}
					break;
				}
			} else if(span instanceof MediaSpan) {
				if(isSpanAt(spanned, span, i, end)) {
					MediaSpan link = (MediaSpan)span;
					resourceName = link.getSource();
					contentType = link.contentType;
					break;
				}
			} else if(span instanceof GifSpan) {
				if(isSpanAt(spanned, span, i, end)) {
					resourceName = ((GifSpan)span).getSource();
					contentType = "image/gif";
					break;
				}
			}
		}
		// Nothing is done without both a name and a type, or without the store and cache.
		if(resourceName == null || contentType == null || resourceStore == null || fileCache == null) {
			return;
		}
		boolean loaded = false;
		int size;
		try {
			size = fileCache.getSize(resourceName);
		} catch (Exception e) {
			Log.d("HtmlCompose", "addedInlineObject(): no file: " + resourceName);
			size = 0;
		}
		if(size > 0) {
			loaded = true;
		}
	
		if(!loaded) {
			// builtin emoji names map to files below the system root, "res<id>" names to raw resources
			String readerPath = resourceName;
			// A name such as _media_image_emoji_a.png becomes /media/image/emoji/a.png appended to
			// the root directory path.
			int builtinIndex = readerPath.indexOf("_media_image_emoji_");
			if(builtinIndex == 0) {
				readerPath = readerPath.replaceAll("_", File.separator);
				File rootDir = Environment.getRootDirectory();
				readerPath = rootDir + readerPath;
			}		
			int resourceId = -1;
			if(builtinIndex < 0) {
				// Names such as "res123" name raw resource 123. They match the names
				// insertImageFromResource stores. A suffix that is not an integer leaves the name
				// to be read as a file path.
				if(readerPath.indexOf("res") == 0) {
					StringBuilder srcBuf = new StringBuilder(readerPath);
					String idstr = srcBuf.delete(0, "res".length()).toString();
					try {
						resourceId = Integer.parseInt(idstr);
					} catch (NumberFormatException e) {
						resourceId = -1;
					}
				}
			}
			try {
				InputStream stream = null;
				// Only ids above zero open a raw resource; other names are opened as files, and
				// any failure adds the name to failedResourceNames.
				if(resourceId > 0) {
					stream = context.getResources().openRawResource(resourceId);
				} else {
					File in = new File(readerPath);
					stream = new FileInputStream(in);
				}
				fileCache.store(stream, resourceName);
				loaded = true;
			} catch (Exception e) {
				Log.i("HtmlCompose", "addedInlineObject(): storing file: " + e.toString());
				if(this.failedResourceNames == null) {
					this.failedResourceNames = new ArrayList<String>();
				}
				this.failedResourceNames.add(resourceName);
			}
		}
	
		// A loaded file is registered only for enabled and unrestricted types; a store refusal
		// rejects the img or object tag and counts as not loaded.
		if(loaded) {
			String[] enabledImageTypes = mailSetting.getEnabledImageTypes();
			String[] enabledObjectTypes = mailSetting.getEnabledObjectTypes();
			if((resourceStore.isTypeEnabled(enabledImageTypes, contentType) || resourceStore.isTypeEnabled(enabledObjectTypes, contentType)) &&
					!resourceStore.isRestricted(resourceName)) {
				if(!ensureResource(resourceName, contentType, resourceStore)) {
					if(contentType.equalsIgnoreCase(flashContentType)) {
						composer.rejectTag("object");
					} else {
						composer.rejectTag("img");
					}
					loaded = false;
				}
			}
		}
		if(!loaded) {
			onBatchSettled2(i);
		} 
	}

	private static boolean isSpanAt(Spanned spanned, Object span, int startOffset, int endOffset) {
		int startIndex = spanned.getSpanStart(span);
		int endIndex = spanned.getSpanEnd(span);
		return (startIndex == startOffset && endIndex == endOffset);
	}

	/**
	 * Decodes a part's HTML or plain bytes into the text the editor shows, passing the charset of
	 * its mode (0 body, 2 preface, 1 signature) to CharsetUtil.detectCharset. HTML is cut, quoted
	 * once and run through parseHtml; plain bytes are always decoded but used only when the part
	 * is not HTML. Missing setting, Dependent or part gives an empty string.
	 */
	private String getTextFromContent2(ContentPart fromPart, int mode) {
		String textValue = "";
		if(mailSetting == null || fromPart == null ||
			mailSetting.getDependencyAccesor() == null) {
			return "";
		}

		boolean containsValidHtml = false;
		if(fromPart != null) {
			String charset = null;
			switch(mode) {
			case 0:
				charset = savedCharset;
				break;
			case 2:
				charset = prefaceCharset;
				break;
			case 1:
				charset = signatureCharset;
				break;
			}
			containsValidHtml = fromPart.isHtml();
			if(containsValidHtml) {
				byte[] bytes = fromPart.getHtmlBytes();
				if(bytes != null && bytes.length > 0) {
					String body = "";
					try {
						String charsetName = CharsetUtil.detectCharset(charset, mailSetting.getDefaultCharset(0), fromPart, bytes, containsValidHtml, mode == 0);
						fromPart.setHtmlCharset(charsetName);
						int[] limits = mailSetting.getSizeLimitations();
						int readingLength = bytes.length;
						if(autoCutEnabled) {
							// read a little more than the limit so that cutting happens on the styled text
							int ceiling = readingLength;
							if(limits[4] != -1 && ceiling > limits[4]) {
								ceiling = limits[4];
							}
							if(limits[0] != -1 && ceiling > limits[0]) {
								ceiling = limits[0];
							}
							ceiling = (int)(ceiling * 1.5);
							if(ceiling > readingLength) {
								ceiling = readingLength;
							}
							readingLength = ceiling;
						}
						String temporaryBody = new String(bytes, 0, readingLength, getCharsetName(charsetName));
						// Quotation applies only to the body of a message set with setMessage, not
						// to a template, and only once; an empty result leaves quotationApplied
						// false so a later read can still quote.
						if(mode == 0 && contentSet && !templateSet && !quotationApplied && mailSetting.isQuotationEnabled()) {
							temporaryBody = applyQuotation(temporaryBody);
							if(temporaryBody.length() > 0) {
								quotationApplied = true;
							}
						}
						body = temporaryBody;
					} catch(UnsupportedEncodingException uee) {
						Log.i("HtmlCompose", "getTextFromContent(): html body couldn't be get: " + uee.toString());
					}
					textValue = parseHtml(fromPart, body, mode);
				}
			}

			{
				byte[] bytes = fromPart.getPlainBytes();
				if(bytes != null && bytes.length > 0) {
					String body = "";
					try {
						String charsetName = CharsetUtil.detectCharset(charset, mailSetting.getDefaultCharset(1), fromPart, bytes, false, mode == 0);
						int[] limits = mailSetting.getSizeLimitations();
						int readingLength = bytes.length;
						// Plain text only uses limits[0]: 5000 bytes with a 2000 limit reads 3000,
						// while text within the limit is read whole.
						if(autoCutEnabled && limits[0] != -1 && readingLength > limits[0]) {
							readingLength = (int)(limits[0] * 1.5);
							if(readingLength > bytes.length) {
								readingLength = bytes.length;
							}
						}
						String temporaryBody = new String(bytes, 0, readingLength, getCharsetName(charsetName));
						if(mode == 0 && contentSet && !templateSet && !quotationApplied && mailSetting.isQuotationEnabled()) {
							temporaryBody = applyPlainTextQuotation(temporaryBody);
							if(temporaryBody.length() > 0) {
								quotationApplied = true;
							}
						}
						body = temporaryBody;
					} catch(UnsupportedEncodingException uee) {
						Log.i("HtmlCompose", "getTextFromContent(): text/plain body couldn't be get: " + uee.toString());
					}
					if(!containsValidHtml) {
						textValue = body;
					}
				}
			}
			// Plain text gets LF line ends for the editor; toPlainString turns them back into
			// CRLF.
			if(!containsValidHtml && !TextUtils.isEmpty(textValue)) {
				textValue = textValue.replaceAll("\r\n", "\n");
			}
		}
		// For ISO-2022-JP output the text is converted up front with CharsetUtil.convertForJis,
		// the same conversion the input filter applies while typing.
		if(!TextUtils.isEmpty(textValue) && isIso2022JpFor(containsValidHtml)) {
			textValue = CharsetUtil.convertForJis(textValue).toString();
		}
		return textValue;
	}

	/**
	 * Forwards selection changes to the base and the operation listener only until the view is
	 * disposed.
	 */
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		synchronized(this) {
			if(!isDisposed()) {
				super.onSelectionChanged(selStart, selEnd);
				notifySelectionChanged(selStart, selEnd);
			}
		}
	}

	/**
	 * With a caret, reports the current style as one int of the style values ORed with fixed bits,
	 * plus the text size in pixels and the color, then lets checkHtmlMode switch to HTML if the
	 * style needs it. With a selection, reports the ordered range and the selected text. Negative
	 * offsets and empty text report nothing.
	 */
	private void notifySelectionChanged(int selStart, int selEnd) {
		if(selStart < 0 || selEnd < 0) {
			Log.d("HtmlCompose", "onSelectionChanged(): unexpected Selection index.");
			return;
		}
		if(operationListener != null) {
			Editable buf = getText();
			if(buf != null && buf.length() > 0) {
				if(selStart == selEnd) {
					try {
						int color = getTextColor();
						int size = getCurrentTextSize();
						int style = getTextStyle();
						int torisetsu = getTextAlign();
						int char1 = getTextEffect();
						int kusagano = getTextBlink();
						int goukaku = 0;
						goukaku = size | style | torisetsu | char1 | kusagano | 0x10 | 1;
						int[] left1 = new int[]{ goukaku, (int)getTextSize(), color};
						operationListener.notifyOperationEvent(
							16777248,
							left1, 
							left1.length,
							new Object [0],
							0
						);
						checkHtmlMode((String)null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					int columbus = selStart;
					int textSize = selEnd;
					if(columbus > textSize) {
						columbus = selEnd;
						textSize = selStart;
					}
					int[] right = new int[]{ columbus, textSize };
					CharSequence selectText = buf.subSequence(columbus, textSize);
					Object[] right2 = new Object[]{ selectText };
					if(right2[0] == null) {
						right2[0] = "";
					}
					operationListener.notifyOperationEvent(
						16777280,
						right, right.length,
						right2, right2.length
					);
				}
			}
		}
	}

	/**
	 * Only ever switches plain mode to HTML, and only at a caret: a color with non-zero RGB (so
	 * black and -1 count as default), a size other than 0 or 4, an alignment other than 0 or 256,
	 * any style, effect or blink, or an object character in textValue counts as HTML. Returns the
	 * resulting mode.
	 */
	private boolean checkHtmlMode(String textValue) {
		int start = getSelectionStart();
		int end = getSelectionEnd();
		boolean isObsoletedHtml = htmlMode;
		if(start == end && !isObsoletedHtml) {
			int fontColor = getTextColor();
			if(fontColor != -1 && (fontColor & 0xFFFFFF) != 0) {
				isObsoletedHtml = true;
			} else {
				int fontSize = getCurrentTextSize();
				if(fontSize != 4 && fontSize != 0) {
					isObsoletedHtml = true;
				} else {
					int alignment = getTextAlign();
					if(alignment != 256 && alignment != 0) {
						isObsoletedHtml = true;
					} else if(getTextStyle() != 0 ||
							getTextEffect() != 0 ||
							getTextBlink() != 0) {
						isObsoletedHtml = true;
					}
				}
			}
			if(!isObsoletedHtml && textValue != null && textValue.length() > 0 && textValue.indexOf(0xFFFC) >= 0) {
				isObsoletedHtml = true;
			}
			if(isObsoletedHtml) {
				htmlMode = isObsoletedHtml;
			}
		}
		return isObsoletedHtml;
	}

	public boolean isEditable() {
		return editableFlag;
	}

	/**
	 * Undo and, below, redo clear ignoreTextChange so objects brought back by the history are
	 * registered again in onTextChanged.
	 */
	@Override
	public void undo() {
		if(canUndo()) {
			ignoreTextChange = false;
			super.undo();
		} else {
			Log.d("HtmlCompose", "undo: prohibited.");
		}
	}

	public boolean isUndo() {
		return canUndo();
	}

	@Override
	public void redo() {
		if(canRedo()) {
			ignoreTextChange = false;
			super.redo();
		} else {
			Log.d("HtmlCompose", "redo: prohibited.");
		}
	}

	@Override
	public void clearHistory() {
		super.clearHistory();
	}

	/**
	 * Moves the caret one screen up, keeping a quarter screen of overlap: with the visible top at
	 * 1000 and a height of 800 the caret goes to the line at 400. Does nothing at the top.
	 */
	public void pageUp() {
		Layout layout = getLayout();
		if(layout != null) {
			Rect visibleFrame = new Rect();
			getLocalVisibleRect(visibleFrame);
			int verticalShiftSize = Math.abs(visibleFrame.height());
			int lastY = visibleFrame.top;
			if(lastY > 0) {
				int top = (lastY - verticalShiftSize + (verticalShiftSize / 4));
				int pos = layout.getLineForVertical(top);
				int offset = layout.getOffsetForHorizontal(pos, 0);
				setSelection(offset);
			}
		}
	}

	/**
	 * Moves the caret to the line at the visible top plus 1.75 screens: a top of 0 and a height of
	 * 800 target y 1400. Does nothing once the bottom of the layout is visible.
	 */
	public void pageDown() {
		Layout layout = getLayout();
		if(layout != null) {
			Rect visibleFrame = new Rect();
			getLocalVisibleRect(visibleFrame);
			int totalBottom = layout.getHeight();
			int verticalShiftSize = Math.abs(visibleFrame.height());
			int lastBottom = visibleFrame.bottom;
			if(lastBottom < totalBottom) {
				int top = (visibleFrame.top + (verticalShiftSize * 2) - (verticalShiftSize / 4));
				int pos = layout.getLineForVertical(top);
				int offset = layout.getOffsetForHorizontal(pos, 0);
				setSelection(offset);
			}
		} 
	}

	public void pageTop() {
		setSelection(0);
	}

	public void pageBottom() {
		Editable text = getText();
		setSelection(text.length());
	}

	public boolean isSelecting() {
		return getSelectionStart() != getSelectionEnd();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * A layout is requested each time the view scrolls further down.
	 */
	@Override
	protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
		super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
		if(vert > 0 && vert > oldVert) {
			requestLayout();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Marks the replacement as inserting so ComposingInputFilter passes it untouched and
	 * rejections are not reported while it runs.
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		setInserting(true);
		super.setText(text, type);
		setInserting(false);
	}

	private String flashContentType;

	/**
	 * Counts every entry in the store, used or not.
	 */
	public int getInlineAttachNum() {
		if(resourceStore != null) {
			List<ResourceEntry> table = resourceStore.getEntries();
			if(table != null) {
				return table.size();
			}
		}
		return 0;
	}

	/**
	 * Converts the size to pixels, applies the Dependent's medium font rate and FontSizeHelper's
	 * adjustment, and always passes pixels to the base. For example 20 px with a medium rate of
	 * 125 becomes 25 px before the adjustment; fractions are dropped.
	 */
	@Override
	public void setTextSize(int unit, float size) {
		float scaledSize = scaleFontSize(unit, size);
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
	}

	private float scaleFontSize(int unit, float size) {
		Dependent dep = mailSetting.getDependencyAccesor();
		if(dep != null) {
			Context ctx = context;
			Resources r;
			if(ctx == null) {
				r = Resources.getSystem();
			} else {
				r = ctx.getResources();
			}
			int sizePx = (int)TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
			int[] sizesPx = {
					sizePx * dep.FONTSIZE_RATE_SMALL / 100,
					sizePx * dep.FONTSIZE_RATE_MEDIUM / 100,
					sizePx * dep.FONTSIZE_RATE_LARGE / 100
			};
			FontSizeHelper.adjust(ctx, sizesPx);
			size = sizesPx[1];
		}
		return size;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}

	@Override
	public int getTextColor() {
		return super.getTextColor();
	}

	@Override
	public void setTextSize(int size) {
		super.setTextSize(size);
	}

	@Override
	public int getCurrentTextSize() {
		return super.getCurrentTextSize();
	}

	@Override
	public void setTextStyle(int style) {
		// no style bits are accepted
		if((style & 0) != style) {
			Log.d("HtmlCompose", "setTextStyle(" + style + "): " +
				"ignored the bits " + Integer.toBinaryString(style & ~0));
		}
		super.setTextStyle(style & 0);
	}

	@Override
	public int getTextStyle() {
		return super.getTextStyle();
	}

	@Override
	public void setTextTypeface(String name) {
		Log.d("HtmlCompose", "setTextTypeface() : ignored.");
	}

	@Override
	public String getTextTypeface() {
		return super.getTextTypeface();
	}

	@Override
	public void setTextAlign(int align) {
		super.setTextAlign(align);
	}

	@Override
	public int getTextAlign() {
		return super.getTextAlign();
	}

	/**
	 * Maps effect 32768, which the log calls TELOP_LTR, to 16384 before storing it.
	 */
	@Override
	public void setTextEffect(int effect) {
		if(effect == 32768) {
			Log.d("HtmlCompose", "setTextEffect(TELOP_LTR) :interpreted to TELOP.");
			effect = 16384;
		}
		super.setTextEffect(effect);
	}

	@Override
	public int getTextEffect() {
		return super.getTextEffect();
	}

	@Override
	public void setTextBlink(int blink) {
		super.setTextBlink(blink);
	}

	@Override
	public int getTextBlink() {
		return super.getTextBlink();
	}

	/**
	 * Goes through the limit-checked setBackgroundColor.
	 */
	public void setBGColor(int color) {
		Log.v("HtmlCompose", "setBGColor() has been deprecated. Use setBackgroundColor(int).");
		setBackgroundColor(color);
	}
	
	public void setBackgroundFromResource(int resid) {
		Log.v("HtmlCompose", "setBackgroundFromResource() has been deprecated. Use setBackgroundResource(int).");
		setBackgroundResource(resid);
	}

	/**
	 * Goes through applyBackgroundColor so the body limit is checked before the color is painted.
	 */
	@Override
	public void setBackgroundColor(int color) {
		applyBackgroundColor(color, true);
	}

	/**
	 * Asks the composer, switched to HTML for the check, whether a body color fits in
	 * documentTree; afterwards it returns to htmlMode. A refusal marks the limit and reports it
	 * outside composition and setText; success stores the color in the body slot, paints it opaque
	 * when apply is set and marks the text changed. History actions pass apply false.
	 */
	private boolean applyBackgroundColor(int color, boolean apply) {
		boolean result = false;
		boolean obsolotedHtmlFlag = htmlMode;
		setBatchActive(true);
		boolean contained = composer.checkBody(documentTree, 1, color);
		setBatchActive(obsolotedHtmlFlag);
		if(!contained) {
			composer.markLimitOver();
			if(!hasComposingFilter() && !isInserting()) {
				if(!composer.report(reportListener, 32)) {
					applyRestriction(32);
				}
			}
		} else {
			setBodyColor("#" + CharsetUtil.toColorString(color), 0);
			if(apply) {
				super.setBackgroundColor(0xFF000000 | color);				
			}
			changedFlag = true;
			result = true;
		}
		return result;
	}

	/**
	 * Only logs; backgrounds from resources are refused.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		Log.d("HtmlCompose", "setBackgroundResource( " + resid + " ):");
		Log.d("HtmlCompose", "Not supports : <BODY background=....>");
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
	}

	/**
	 * Only logs; backgrounds from paths are refused.
	 */
	public void setBackgroundFromPath(String filepath, String contentType) {
		Log.d("HtmlCompose", "Not supports : <BODY background=....>");
	}

	/**
	 * Resets the base background, empties all three color slots and drops a background image
	 * before requesting a redraw.
	 */
	public void clearBackground() {
		super.resetBackground();
		String c = getBodyColor();
		if(c != null) {
			setBodyColor(null, 0);
			setBodyColor(null, 2);
			setBodyColor(null, 1);
		}
		if(backgroundPath != null) {
			setBackgroundFile2(null, null, false);
		}
		uiHandler.sendEmptyMessage(DRAW_NOW);
	}

	/**
	 * Sets or removes the body background image. A null uri or type, or a setting that disallows
	 * background images, removes the current one, also from the base view when removeOldThird is
	 * set. Otherwise the file is cached under a store reference, its type and restriction checked
	 * and the resource registered; removeOldThird then shows it from the cache directory. Returns
	 * 0 or 32.
	 */
	private int setBackgroundFile2(String uri, String contentType, boolean removeOldThird) {
		if(!mailSetting.isAllowedBGImage() || uri == null || contentType == null) {
			if(backgroundPath != null) {
				if(removeOldThird) {
					setBackgroundPathInternal((String)null);
				}
				ImageResourceLoader.removeFromText(getText(), backgroundPath, resourceStore, composer, fileCache, "background");
				backgroundAdded = false;
			}
		} else {
			// Only the first background needs room for the attribute in the body; replacing one
			// does not check it again.
			if(backgroundPath == null && !composer.checkBody(documentTree, 2, 0)) {
				composer.markLimitOver();
				return 32;
			}
			
			String web = null;
			if(resourceStore != null) {
				web = resourceStore.makeReference(uri);
			} else {
				web = uri;
			}
			int size = 0;
			try {
				if((size = fileCache.getSize(web)) <= 0) {
					FileInputStream in = new FileInputStream(uri);
					fileCache.store(in, web);
					size = fileCache.getSize(web);
				}
			} catch (Exception e) {
				Log.d("HtmlCompose", "setBackgroundFile( " + uri + ", " + contentType + " ): " + uri + " not found.");
				e.printStackTrace();
				return 32;
			}
			if(resourceStore != null) {
				String[] enabledImageTypes = mailSetting.getEnabledImageTypes();
				String[] enabledObjectTypes = mailSetting.getEnabledObjectTypes();
			
				if((!resourceStore.isTypeEnabled(enabledImageTypes, contentType) &&
				   !resourceStore.isTypeEnabled(enabledObjectTypes, contentType)) || 
					   resourceStore.isRestricted(web)) {
					Log.d("HtmlCompose", "setBackgroundFile( " + uri + ", " + contentType + " ): not allowed.");
					return 32;
				}
				// Replacing a different background checks only the growth in size: a 50000-byte
				// file replacing a 30000-byte one must leave room for 20000 more, and a smaller
				// one needs no check. The old file is then released from the text.
				if(backgroundPath != null && !backgroundPath.equals(web)) {
					try {
						int previousSize = size - fileCache.getSize(backgroundPath);
						if(previousSize > 0) {
							if(!composer.canAddSize(previousSize)) {
								Log.d("HtmlCompose", "setBackgroundFile( " + uri + ", " + contentType + " ): canceled with limit over.");
								return 32;
							}
						}
					} catch (Exception e) {
						Log.d("HtmlCompose", "could not check the size of previous background " + backgroundPath);
						e.printStackTrace();
					}
					ImageResourceLoader.removeFromText(getText(), backgroundPath, resourceStore, composer, fileCache, "background");
				}
				if(backgroundPath == null || !backgroundPath.equals(web)) {
					if(!ensureResource(web, contentType, resourceStore)) {
						composer.rejectTag("background");
						Log.d("HtmlCompose", "setBackgroundFile( " + uri + ", " + contentType + " ): canceled with limit over.");
						return 32;
					}
				}
				if(removeOldThird) {
					String fullPath = fileCache.getDirectory() + "/" + web;
					setBackgroundPathInternal(fullPath);
				}
				backgroundAdded = true;
			}
			uri = web;
		}
		backgroundPath = uri;
		return 0;
	}

	/**
	 * Undo of a background change: data 0 clears color and image; otherwise the action's color is
	 * applied again without painting and the image restored from its stored path and type. Returns
	 * false when either step is refused.
	 */
	private boolean applyBackgroundAction(HistoryAction action) {
		boolean result = false;
		String uri = null;
		String contentType = null;	
		if(((Integer)action.data).intValue() == 0) {
			String color = getBodyColor();
			if(color != null) {
				setBodyColor(null, 0);
				setBodyColor(null, 2);
				setBodyColor(null, 1);
			}
			if(backgroundPath != null) {
				setBackgroundFile2(null, null, false);
			}
			uiHandler.sendEmptyMessage(DRAW_NOW);
			result = true;
		} else {
			if(!applyBackgroundColor(action.color, false)) {
				return result;
			}
			if(action.text != null) {
				uri = FileCache.toFileName(action.text);
				contentType = resourceStore.getContentType(uri);
			}
			if(setBackgroundFile2(uri, contentType, false) != 0) {
				return result;
			}
			uiHandler.sendEmptyMessage(DRAW_NOW);
			result = true;
		}
		return result;
	}

	/**
	 * Caches the raw resource under res plus its id, res42 for id 42, and inserts it as image/gif;
	 * a rejection is reported as in insertInlineAttachment, and other failures are only logged.
	 */
	public void insertImageFromResource(int resid) {
		try {
			Resources rsr = context.getResources();
			InputStream in = rsr.openRawResource(resid);
			String resourceName = "res" + resid;
			fileCache.store(in, resourceName);
			if(insertImageFile(resourceName,
					"image/gif",
					"img") != 0 &&
					composer.hasRejected()) {
				if(!hasComposingFilter() && !isInserting()) {
					if(!composer.report(reportListener, 32)) {
						applyRestriction(32);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a file as an object for the Flash type or as an img otherwise; a rejection the
	 * composer recorded is reported unless the IME is composing or a setText runs.
	 */
	public int insertImageFromFile(String filepath, String contentType) {
		int errorCode = insertImageFile(
				filepath,
				contentType,
				((flashContentType != null && flashContentType.equals(contentType)) ? "object" : "img"));
		if(errorCode != 0 && composer.hasRejected()) {
			if(!hasComposingFilter() && !isInserting()) {
				if(!composer.report(reportListener, 32)) {
					applyRestriction(32);
				}
			}
		}
		return errorCode;
	}
	
	/**
	 * Copies the file into the cache under a store reference unless already cached, checks that
	 * its type is enabled and not restricted, registers it and inserts a Flash object or an image
	 * span. Returns 32 when arguments are missing, the file cannot be read, the type is refused or
	 * the store rejects it; in the last case the tag is rejected too.
	 */
	private int insertImageFile(String filepath, String contentType, String startTag) {
		int errorCode = 32;
		String web = null;
		if(filepath == null || contentType == null || resourceStore == null) {
			return errorCode;
		} else {
			web = resourceStore.makeReference(filepath);
		}
		try {
			if(fileCache.getSize(web) <= 0) {
				FileInputStream in = new FileInputStream(filepath);
				fileCache.store(in, web);
			}
		} catch (Exception e) {
			Log.d("HtmlCompose", "insertImageFromFile( " + filepath + ", " + contentType + ", " + startTag + " ): " + filepath + " not found.");
			e.printStackTrace();
			return errorCode;
		}
		String[] enabledImageTypes = mailSetting.getEnabledImageTypes();
		String[] enabledObjectTypes = mailSetting.getEnabledObjectTypes();
	
		if((resourceStore.isTypeEnabled(enabledImageTypes, contentType) ||
				resourceStore.isTypeEnabled(enabledObjectTypes, contentType)) &&
				!resourceStore.isRestricted(web)) {
			if(!ensureResource(web, contentType, resourceStore)) {
				composer.rejectTag(startTag);
				Log.d("HtmlCompose", "insertImageFromFile( " + filepath + ", " + contentType + ", " + startTag + " ): canceled with limit over.");
			} else {
				if(flashContentType != null && flashContentType.equals(contentType)) {
					insertFlash(web);
				} else {
					insertImageFromPath(web, contentType);
				}
				errorCode = 0;
			}
		}
		return errorCode;
	}

	@Override
	public void insertLine() {
		super.insertLine();
	}

	/**
	 * Links are refused with MailViewException.
	 */
	@Override
	public void setLink(boolean addLink, String urlText, String nodeText) {
		Log.i("HtmlCompose", "setLink() : not supported.");
		throw new MailViewException("not supported");
	}

	/**
	 * Batch mode also switches the composer to HTML, which is how callers run HTML checks while in
	 * plain mode; onBatchSettled returns the composer to htmlMode.
	 */
	@Override
	protected void setBatchActive(boolean batch) {
		super.setBatchActive(batch);
		composer.setHtml(batch);
	}

	@Override
	protected void onBatchSettled() {
		super.onBatchSettled();
		composer.setHtml(htmlMode);
	}

	/**
	 * Returns null once disposed. Otherwise adds a fixed IME option flag and merges the setting's
	 * IME extras, or the common setting's, into the input extras before the base creates the
	 * connection.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		synchronized(this) {
			if(isDisposed()) {
				return null;
			}
		}
		if(outAttrs != null) {
			setImeOptions(getImeOptions() | 0x10000000);
			Bundle attachBundle = 
				(mailSetting != null) ? 
						mailSetting.getImeExtras() : 
							MailSetting.getCommonSetting().getImeExtras(); 
			if(attachBundle != null) {
				Bundle filter = getInputExtras(true);
				if(filter != null) {
					filter.putAll(attachBundle);
				}
			}
		}
		return super.onCreateInputConnection(outAttrs);
	}

	/**
	 * Forwards the configured emoji action to the request listener with its data bundle; other
	 * actions are ignored and the method always returns false.
	 */
	@Override
	public boolean onPrivateIMECommand(String action, Bundle data) {
		synchronized(this) {
			if(isDisposed()) {
				return false;
			}
		}
		String emojiCategory = mailSetting.getImeEmojiProperty();
		if(emojiCategory != null && emojiCategory.equals(action)) {
			if(requestListener != null) {
				int[] code = new int[]{ 8 };
				Object[] arguments = new Object[]{ data };
				requestListener.notifyRequestEvent(
						33554432, 
						code, 
						code.length, 
						arguments, 
						arguments.length);
			}
		}
		return false;
	}

	@Override
	public void startAnimation() {
		super.startAnimation();
	}

	@Override
	public void stopAnimation() {
		super.stopAnimation();
	}

	public int insertText(String text) {
		Log.v("HtmlCompose", "insertText(String) has been deprecated. Use insertText(CharSequence).");
		insertText((CharSequence)text);
		return 0;
	}

	public void setSizeLimitation(int total,
			int plainPor,
			int htmlPor,
			int bodyGibi,
			int attachGiBi,
			int extra) {
		Log.v("HtmlCompose", "setSizeLimitation() has been deprecated. Use MailSetting#setSizeLimitations().");
	}

	public void setMessage(Content plain, Content html, Content oldTypeAttaches,
			int plainSize, int htmlSize, String plainCharset, String htmlCharset, String TE) {
		Log.v("HtmlCompose", "setMessage(Content,Content,Content,int,int,String,String,String) has been deprecated. Use setMessage(Content,String).");
	}

	public void update(boolean forUndoInsertion)
			throws MailViewException {
		Log.v("HtmlCompose", "update(boolean) has been deprecated. Use startBatchUpdate() and update().");
	}

	@Deprecated
	public boolean isSelect() {
		Log.v("HtmlCompose", "isSelect() has been deprecated. Use super.isSelected().");
		return super.isSelected();
	}

	private void setInserting(boolean inserting) {
		insertingFlag = inserting;
	}

	private boolean isInserting() {
		return insertingFlag;
	}

	/**
	 * Redo of history actions with view-side effects: type 6 applies a background color again
	 * without painting, type 8 the background image from its path, type 13 resets attachments; for
	 * 6 and 8 the base step runs only when the view-side step succeeded. A redraw follows every
	 * action.
	 */
	@Override
	public void onDoAction(HistoryAction action) {
		switch(action.type) {
		case 2:
			super.onDoAction(action);
			break;
		case 6:
			if(applyBackgroundColor(action.value, false)) {
				super.onDoAction(action);
			}
			break;
		case 8:
			String uri = null;
			String contentType = null;
			if(action.path != null) {
				uri = FileCache.toFileName(action.path);
				contentType = resourceStore.getContentType(uri);
			}
			if(setBackgroundFile2(uri, contentType, false) == 0) {
				super.onDoAction(action);
			}
			break;
		case 13:
			resetAttachments();
			super.onDoAction(action);
			break;
		case 14:
			super.onDoAction(action);
			break;
		default:
			super.onDoAction(action);
		}
		if(uiHandler != null) {
			uiHandler.sendEmptyMessage(DRAW_NOW);
		}
	}

	/**
	 * Undo: types 6 and 8 restore the background through applyBackgroundAction; type 14 restores
	 * the background sound's inline flag, cid and tag and registers its resource again when sounds
	 * are allowed and its type enabled, before settling the batch.
	 */
	@Override
	public void onUndoAction(HistoryAction action) {
		switch(action.type) {
		case 2:
			super.onUndoAction(action);
			break;
		case 6:
			if(applyBackgroundAction(action)) {
				super.onUndoAction(action);
			}
			break;
		case 8:
			if(applyBackgroundAction(action)) {
				super.onUndoAction(action);
			}
			break;
		case 13:
			super.onUndoAction(action);
			break;
		case 14:
			bgSoundInline = (action.value == 0);
			setBgSoundCid((String)action.data);
			bgSoundTag = action.text;
			composer.setBgSoundTag(bgSoundTag);
			if(mailSetting.isAllowedBGSound() && bgSoundCid != null) {
				String[] allowedSounds = mailSetting.getEnabledAudioTypes();
				String ct = resourceStore.getContentType(bgSoundCid);
				if(resourceStore.isTypeEnabled(allowedSounds, ct) && !resourceStore.isRestricted(bgSoundCid)) {
					resourceStore.addResource(bgSoundCid, bgSoundCid, ct);
				}
			}
			onBatchSettled();
			super.onUndoAction(action);
			break;
		default:
			super.onUndoAction(action);
		}
		if(uiHandler != null) {
			uiHandler.sendEmptyMessage(DRAW_NOW);
		}
	}

	private boolean updatingFlag;

	private boolean isUpdating() {
		return updatingFlag;
	}

	private void setUpdating(boolean updating) {
		updatingFlag = updating;
	}
	
	/**
	 * When the view is hidden while HTML goes out as ISO-2022-JP, text that needs it is converted
	 * for JIS and set again through setText.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if(visibility == View.INVISIBLE && mailSetting != null && isIso2022Html()) {
			Editable text = getText();
			String plain = text.toString();
			if(CharsetUtil.needsJisConversion(plain)) {
				setText(CharsetUtil.convertForJis(plain));
			}
		}
	}
	
	/**
	 * Any change of inline resources triggers a redraw.
	 */
	@Override
	protected void onInlineChanged(String name, int removed, int added) {
		if(uiHandler != null) {
			uiHandler.sendEmptyMessage(DRAW_NOW);
		}
	}
	
	private boolean backgroundAdded;
	
	/**
	 * Reports pending limit work only outside IME composition, with auto cut on and limits
	 * exceeded, and marks the limit as over.
	 */
	@Override
	protected boolean hasPendingLimitCheck() {
		if(!hasComposingFilter() && composer.getExceededLimits() != null && autoCutEnabled) {
			composer.markLimitOver();
			return true;
		}
		return false;
	}
	
	/**
	 * Cuts characters from the end of the range start..start+removable until it fits the exceeded
	 * limit, returning how many were removed. HTML uses limits[4], or half of limits[0] rounded up
	 * when limits[4] is not positive; plain text uses limits[0]. Nothing is cut during
	 * composition, with auto cut off or for a range outside the text.
	 */
	@Override
	protected int deleteLimitedText(Editable buf, int start, int removable) {
		int removed = 0;
		if(!hasComposingFilter() && buf != null && buf.length() != 0 && start >= 0 && removable > 0 && start + removable <= buf.length()) {
			try {
				do {
					int[] limits = composer.getExceededLimits();
					if(!autoCutEnabled || limits == null) {
						return removed;
					}
					Dependent depend = mailSetting.getDependencyAccesor();
					int overflow;
					if(htmlMode) {
						String charsetName = getCharsetName(depend.getOutgoingHtmlMailCharset());
						int swap;
						if(limits[4] > 0) {
							swap = limits[4];
						} else {
							if(limits[0] <= 0) {
								return removed;
							}
							swap = (limits[0] + 1) / 2;
						}
						overflow = ImageResourceLoader.countOverflow(buf, start, removable, charsetName, swap);
					} else {
						if(limits[0] <= 0) {
							return removed;
						}
						String charsetName = getCharsetName(depend.getOutgoingPlainMailCharset());
						overflow = ImageResourceLoader.countOverflow(buf, start, removable, charsetName, limits[0]);
					}
					if(overflow > 0) {
						composer.markLimitOver();
						// The overflow is removed from the tail of the range: start 100, removable
						// 50 and overflow 20 remove 130..150, leaving 30 removable for the next
						// pass.
						int renderPoint = start + removable - overflow;
						removeText(renderPoint, overflow);
						updateLayout();
					} else {
						return removed;
					}
					removable -= overflow;
					removed += overflow;
				} while(removable > 0);
			} catch(Exception e) {
				// If counting fails, the rest of the range, at most removable characters, is
				// removed at once and reported as fully removed.
				int trim = buf.length() - start;
				if(trim > removable) {
					trim = removable;
				}
				composer.markLimitOver();
				removeText(start, trim);
				updateLayout();
				removed = removable;
			}
		}
		return removed;
	}
	
	/**
	 * Checks newly set text against the limits and applies resources. match picks the rich or
	 * plain path: a background sound, a BodyBackground mode other than 0 (or mode 1 without a
	 * color), or any styled or non-type-1 node makes it rich. When a preface or signature was just
	 * added to edited text, overflowing parts are cut first and the tree rebuilt. Returns null on
	 * any exception.
	 */
	@Override
	protected TextTree checkLimitAfterSetText2(Editable resultBuf, TextTree root) {
		try {
			boolean match = false;
			BodyBackground imgViewer = new BodyBackground();
			String body = getBodyColor();
			int color = -1;
			if(body != null) {
				color = CharsetUtil.parseColor(body);
			}
			imgViewer.setColor(color);
			if(backgroundPath != null && backgroundPath.length() > 0) {
				imgViewer.setImage(getContext(), backgroundPath);
			}
	
			if(hasInlineContent) {
				match = true;
			} else if(imgViewer == null || imgViewer.getMode() == 0 || imgViewer.getMode() == 1 && color != -1) {
				for(RichTextNode node = root.next();node != null;node = node.next()) {
					if(node.hasStyle() || node.type != 1) {
						match = true;
						break;
					}
				}
			} else {
				match = true;
			}
			if(!contentSet && (prefacePending || signaturePending)) {
				// cut preface and signature when they overflow the limits
				TrimDigest trimGeneral = new TrimDigest();
				int trimSignature = composer.checkTrim(resultBuf, root, imgViewer, trimGeneral, match);
				if(!autoCutEnabled || trimSignature == 0) {
					return root;
				}
				TrimDigest.Entry[] trims = trimGeneral.entries;
				// The trim entries at index 2 and then 0 are deleted in that order, each releasing
				// its resources first; the region names are dropped so the later resource pass
				// does not look for them.
				for(int focusId : new int[]{ 2, 0 }) {
					if(trims[focusId].node != null) {
						int start = trims[focusId].node.start; 
						int length = trims[focusId].length;
						ImageResourceLoader.releaseRange(resultBuf, start, start + length, resourceStore, composer, fileCache, backgroundPath);
						resultBuf.delete(start, start + length);
					}
				}
				prefaceResourceNames = null;
				signatureResourceNames = null;
				composer.markLimitOver();
				root = RichTextBuilder.build(this, resultBuf, 0, resultBuf.length(), false);
			}
	
			TextTree newTree;
			// The rich path applies resources twice: once without region names, then with the
			// preface, body and signature names. The RegionSpans that marked those regions are
			// removed only once a tree exists.
			if(match) {
				TextTree firstTree = ImageResourceLoader.applyResources(resultBuf, root, resourceStore, (String[][])null, composer, imgViewer, fileCache, this, false);
				if(firstTree != null) {
					newTree = ImageResourceLoader.applyResources(resultBuf, firstTree, resourceStore, new String[][]{ prefaceResourceNames, savedResourceNames, signatureResourceNames }, composer, imgViewer, fileCache, this, true);
				} else {
					newTree = firstTree;
				}
			} else {
				newTree = ImageResourceLoader.applyPlainText(resultBuf, root, composer, this);
			}
			if(newTree != null) {
				Object[] spans = resultBuf.getSpans(0, resultBuf.length(), Object.class);
				if(spans != null) {
					for(int i = 0;i < spans.length;i++) {
						if(spans[i] instanceof RegionSpan) {
							resultBuf.removeSpan(spans[i]);
						}
					}
				}
				newTree.finish();
			}
			return newTree;
		} catch(Exception e) {
			Log.d("HtmlCompose", "checkLimitAfterSetText(): " + e);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Registers each distinct reference once, with the type of its first occurrence, and stops at
	 * the first one the store refuses.
	 */
	@Override
	protected void checkInlineSizeLimit(List<InlineElement> nodes) {
		if(nodes == null || nodes.isEmpty()) {
			return;
		}
		List<String> referrers = new LinkedList<String>();
		LinkedList<String> contentTypes = new LinkedList<String>();
		for(InlineElement node : nodes) {
			String reference = node.reference;
			if(!referrers.contains(reference)) {
				referrers.add(reference);
				contentTypes.add(node.contentType);
			}
		}
		if(referrers.isEmpty() && contentTypes.isEmpty()) {
			return;
		}
	
		for(String reference : referrers) {
			String contentType = contentTypes.remove();
			if(!resourceStore.addResource(reference, reference, contentType)) {
				Log.w("HtmlCompose", "Reached InlineSize Limitation : " + reference);
				break;
			}
		}
	}
	
	private boolean isIso2022Html() {
		return isIso2022JpFor(htmlMode);
	}

	/**
	 * True when the outgoing charset for HTML or plain text, as chosen by the argument, is
	 * ISO-2022-JP in any letter case.
	 */
	private boolean isIso2022JpFor(boolean containsValidHtml) {
		Dependent depend = mailSetting.getDependencyAccesor();
		String charsetName = containsValidHtml ? depend.getOutgoingHtmlMailCharset() : depend.getOutgoingPlainMailCharset();
		return charsetName != null ? charsetName.equalsIgnoreCase("ISO-2022-JP") : false;
	}

	@Override
	public boolean isAnimationStopped() {
		return super.isAnimationStopped();
	}

	/**
	 * A non-positive size or count resets both to zero; returns -1 without a composer.
	 */
	public int setAdditionalSizeCount(int size, int count) {
		if(size <= 0 || count <= 0) {
			count = 0;
			size = 0;
		}
		return composer != null ? composer.setAdditionalSizeCount(size, count) : -1;
	}

	public int getAdditionalSize() {
		return composer.getAdditionalSize();
	}

	public int getAdditionalCount() {
		return composer.getAdditionalCount();
	}

	/**
	 * Adds a non-zero code to the composer's events and redraws.
	 */
	private void applyRestriction(int code) {
		if(code != 0) {
			composer.addEvent(code);
		}
		if(uiHandler != null) {
			uiHandler.sendEmptyMessage(DRAW_NOW);
		}
	}

	/**
	 * Always refuses and returns false.
	 */
	public boolean setTrace(String name, int id) {
		Log.w("TRACER", "Can't accept:setTrace(" + name + "," + id + ")");
		return false;
	}

	/**
	 * Reserves tracing when idle and fixes the file prefix as prefix plus month, day, hour, minute
	 * and second; Date.getMonth counts from 0, so January shows as 00. Returns false while another
	 * trace is reserved or running.
	 */
	public synchronized boolean reserveTrace(String prefix) {
		boolean reserved = false;
		if(traceState == 0) {
			Date date = new Date();
			tracePrefix = prefix + String.format("%02d%02d_%02d%02d%02d-", Integer.valueOf(date.getMonth()),
					Integer.valueOf(date.getDate()), Integer.valueOf(date.getHours()),
					Integer.valueOf(date.getMinutes()), Integer.valueOf(date.getSeconds()));
			traceTotalElapsed = 0L;
			traceState = 1;
			reserved = true;
		}
		return reserved;
	}

	/**
	 * Stops a running trace first so its time is counted, then starts method tracing into prefix
	 * plus id plus .trace.
	 */
	public static void startTrace(int id) {
		if(traceState == 2) {
			stopCurrentTrace();
		}
		traceState = 2;
		traceId = id;
		String traceName = tracePrefix + id + ".trace";
		Log.i("TRACER", "[" + id + "]start:" + traceName);
		traceStartTime = System.currentTimeMillis();
		Debug.startMethodTracing(traceName);
	}

	/**
	 * Stops the current trace, returns to idle and logs the total time.
	 */
	public static void stopTrace() {
		stopCurrentTrace();
		traceState = 0;
		Log.i("TRACER", " total elapsed:" + traceTotalElapsed + ":for " + tracePrefix);
	}

	private static void stopCurrentTrace() {
		if(traceState == 2) {
			Debug.stopMethodTracing();
			long elapsed = System.currentTimeMillis() - traceStartTime;
			int id = traceId;
			String traceName = tracePrefix + id + ".trace";
			Log.i("TRACER", "[" + id + "]stop :" + traceName);
			Log.i("TRACER", "[" + id + "]elapsed:" + elapsed);
			traceState = 1;
			traceTotalElapsed = elapsed + traceTotalElapsed;
		}
	}

	/**
	 * Message codes handled by the ComposeMessageHandler behind uiHandler.
	 */
	private static final int DRAW_NOW = 4242;
	private static final int ENABLE_RESOURCE_CHECKER = 4243;
	/**
	 * Inline image zoom as a percentage, 100 meaning unscaled; applyText zooms to it divided by
	 * 100.
	 */
	private int inlineImageExpandRate = 100;
	private boolean inlineImageFitWidth = false;

	/**
	 * Input filter that follows IME composition and converts typed text: it records the composing
	 * range, re-inserts committed text, releases resources of deleted HTML content and converts
	 * text for ISO-2022-JP and carrier emoji. Returning null keeps the change as given, per the
	 * InputFilter contract.
	 */
	public class ComposingInputFilter implements InputFilter {

		private int rangeStart;
		private int rangeEnd;
		private Spannable rangeText;
		private int rangeDestStart;
		private int rangeDestEnd;
		private Spanned rangeSpanned;
		private boolean composing;

		private void clearComposition() {
			rangeStart = 0;
			rangeEnd = 0;
			rangeText = null;
			rangeDestStart = 0;
			rangeDestEnd = 0;
			rangeSpanned = null;
			composing = false;
		}

		/**
		 * Returns null after dispose, and during setText everything passes through unchanged.
		 * Non-empty input goes through filterComposition and then the Dependent's carrier emoji
		 * conversion; a deletion only runs filterComposition.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			synchronized(HtmlCompose.this) {
				if(isDisposed()) {
					return null;
				}
			}
			CharSequence ret = source;
			if(!isInserting()) {
				if(start < end) {
					CharSequence composing = filterComposition(source, start, end, dest, dstart, dend);
					if(composing == null) {
						composing = source.subSequence(start, end);
					}
					ret = mailSetting.getDependencyAccesor().toCarrierEmojiString(composing);
				} else {
					ret = filterComposition(source, start, end, dest, dstart, dend);
				}
			}
			return ret;
		}

		private CharSequence filterComposition(CharSequence source, int start, int end,
				Spanned dest,
				int dstart,
				int dend) {
			// Clamps the ends to the real lengths and measures the inserted and replaced lengths;
			// every call marks the text as changed.
			int sourceTotal = 0;
			if(source != null) {
				int realEnd = source.length();
				if(end > realEnd) {
					end = realEnd;
				}
				if(start >= 0 && end >= start) {
					CharSequence selected = source.subSequence(start, end);
					if(selected != null) {
						sourceTotal = selected.length();
					}
				}
			}
			int redundantTotal = 0;
			if(dest != null) {
				int realDend = dest.length();
				if(dend > realDend) {
					dend = realDend;
				}
				if(dstart >= 0 && dend >= dstart) {
					CharSequence redundant = dest.subSequence(dstart, dend);
					if(redundant != null) {
						redundantTotal = redundant.length();
					}
				}
			}
			changedFlag = true;

			boolean match = false;
			if(source instanceof Spannable) {
				Spannable spanSrc = (Spannable)source;
				int incoming = BaseInputConnection.getComposingSpanStart(spanSrc);
				int outgoing = BaseInputConnection.getComposingSpanEnd(spanSrc);
				// A composing span in the source means the IME is composing: its range and
				// destination are kept for the commit.
				if(incoming != outgoing) {
					match = true;
					rangeStart = start;
					rangeEnd = end;
					rangeText = spanSrc;
					rangeDestStart = dstart;
					rangeDestEnd = dend;
					rangeSpanned = dest;
					composing = true;
				}
				// A later call with nothing inserted or replaced while composing counts as the
				// commit. The composed text is inserted again, converted for JIS when needed, only
				// if the destination still holds it unchanged; otherwise the composing state
				// stays.
				if(composing && !match && redundantTotal <= 0 && sourceTotal <= 0) {
					// composition committed: re-insert the composed text if it is still in place
					CharSequence composed = rangeText.toString();
					int composedStart = rangeDestStart;
					int composedEnd = rangeDestEnd;
					Spanned composedDest = rangeSpanned;
					if(composedEnd > composedDest.length()) {
						return null;
					}
					if(!composedDest.subSequence(composedStart, composedEnd).toString().equals(composed.toString())) {
						return null;
					}
					clearComposition();
					int composedLength = composed.length();
					CharSequence converted = isIso2022Html() ? CharsetUtil.convertForJis(composed) : composed;
					replaceText(converted, composedStart, composedLength);
					return null;
				}
			} else {
				clearComposition();
				match = false;
			}

			// Text deleted or replaced in HTML mode gives back the resources of its inline
			// objects.
			if(redundantTotal > 0 && htmlMode && dstart < dend) {
				ImageResourceLoader.releaseRange(dest,
						dstart, dend,
						resourceStore, composer, fileCache, backgroundPath);
			}

			// Spannable input outside composition is kept as given, and so is a Spannable source
			// while composing. Other input is converted for ISO-2022-JP HTML outside composition
			// when the conversion changes it.
			if(sourceTotal >= 0 && source instanceof Spannable && !match) {
				return null;
			} else if(sourceTotal > 0) {
				if(!composing && isIso2022Html()) {
					CharSequence converted = CharsetUtil.convertForJis(source);
					if(converted != source) {
						return converted;
					}
				}
			}
			return null;
		}

		public boolean isComposing() {
			return composing;
		}
	}

	/**
	 * Supplies drawables for inline images to Html.fromHtml, sized from the visible frame measured
	 * at construction.
	 */
	private class InlineImageGetter implements Html.ImageGetter {

		private int viewWidth = 0;
		private int viewHeight = 0;

		public InlineImageGetter() {
			Rect rect = new Rect();
			getWindowVisibleDisplayFrame(rect);
			viewWidth = rect.right - rect.left;
			viewHeight = rect.bottom - rect.top;
		}

		/**
		 * GIF types and empty sources return null. A cached image keeps its intrinsic size; a
		 * missing one gets the loading placeholder sized text size plus 4 and its store entry is
		 * marked replaced.
		 */
		@Override
		public Drawable getDrawable(String source, String contentType, int width, int height) {
			int originalHeight = 0;
			if(source != null && source.length() > 0) {
				if(contentType != null) {
					if(contentType.toLowerCase().indexOf("/gif") > 0) {
						return null;
					}
				}
				
				try {
					Resources ctxRsr = context.getResources();
					BitmapDrawable drawable = getImageCache().load(HtmlCompose.this.getContext(), source);
					int originalWidth;
					boolean replaced;
					if(drawable != null) {
						drawable.setTargetDensity(ctxRsr.getDisplayMetrics());
						originalWidth = drawable.getIntrinsicWidth();
						originalHeight = drawable.getIntrinsicHeight();
						replaced = false;
					} else if(context != null) {
						try {
							// placeholder sized after the text size
							drawable = (BitmapDrawable)ctxRsr.getDrawable(getImageCache().getLoadingImageId());
							int textSize = (int)getTextSize();
							originalWidth = textSize + (2 * 2);
							originalHeight = textSize + (2 * 2);
							replaced = true;
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							System.gc();
							replaced = false;
							originalWidth = 0;
						} catch(Exception e) {
							e.printStackTrace();
							replaced = false;
							originalWidth = 0;
						}
					} else {
						replaced = false;
						originalWidth = 0;
					}
					if(drawable != null) {
						// Sizes of 0 mean intrinsic, negative ones percentages of the frame,
						// keeping the aspect ratio when the other side is 0: in a 480-wide frame,
						// width -50 and height 0 on a 200x100 image give 240x120.
						float rate = (float)originalWidth / originalHeight;
						int dstWidth = width;
						int dstHeight = height;
						// negative sizes are percentages of the visible frame
						if(dstWidth == 0 && dstHeight >= 0) {
							dstWidth = originalWidth;
						} else if(dstWidth < 0) {
							float scaled = (float)viewWidth * -dstWidth / 100.0f;
							dstWidth = (int)scaled;
							dstHeight = dstHeight == 0 ? (int)(scaled / rate) : dstHeight;
						}

						if(dstHeight == 0 && dstWidth >= 0) {
							dstHeight = originalHeight;
						} else if(dstHeight < 0) {
							float scaled = (float)-dstHeight * viewHeight / 100.0f;
							dstWidth = dstWidth == 0 ? (int)(scaled * rate) : dstWidth;
							dstHeight = (int)scaled;
						}
						// Bounds are set only for a non-zero size that differs from the intrinsic
						// one.
						if(dstWidth != 0 && dstHeight != 0 && (dstWidth != originalWidth || dstHeight != originalHeight)) {
							drawable.setBounds(0, 0, dstWidth, dstHeight);
						}
						if(resourceStore != null) {
							ResourceEntry entry = resourceStore.getEntry(source);
							if(entry != null) {
								entry.replaced = replaced;
							}
						}
					}
					return drawable;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Gives the store's type only when the cache holds a non-empty file for the source;
		 * otherwise null.
		 */
		@Override
		public String getContentType(String source) {
			String contentType = null;
			if(source != null && source.length() > 0) {
				if(resourceStore != null) {
					contentType = resourceStore.getContentType(source);
				} else { return null; }
				try {
					if(fileCache.getSize(source) > 0) {
						return contentType;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Rejects in the composer every tag handed over, except html, head, body and bgsound.
	 */
	private class UnknownTagHandler implements Html.TagHandler {

		@Override
		public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
			if(opening) {
				if(tag.equalsIgnoreCase("html") || tag.equalsIgnoreCase("head") || tag.equalsIgnoreCase("body") || tag.equalsIgnoreCase("bgsound")) { }
				else {
					composer.rejectTag(tag);
				}
			}
		}
	}

	/**
	 * SAX handler that rewrites incoming HTML into the small tag set the editor shows, registering
	 * referenced resources from attachments and recording body colors and background sound on the
	 * way. Output starts in startDocument; setExpandRate is called first so expandMode names the
	 * part (0 body, 1 signature, 2 preface).
	 */
	private class HtmlSaxHandler extends DefaultHandler {
		
		private StringBuilder output;
		private ContentPart attachments;
		private int expandMode = -1;
		private boolean textFlushed = false;
		private final boolean bgDisallowed = false;
		private final boolean bgSoundAllowed = mailSetting.isAllowedBGSound();

		private boolean inComment = false;
		private boolean inHead = false;

		/**
		 * Returns the output and, with reset, clears it for reuse; startDocument creates a new
		 * buffer.
		 */
		public String drainText(boolean reset) {
			String drain = output.toString();
			if(reset) {
				output = null;
				expandMode = -1;
				textFlushed = false;
			}
			return drain;
		}

		/**
		 * For the body part, resets the inline zoom to the setting's rate, 100 when negative, and
		 * the fit-width flag.
		 */
		public void setExpandRate(int mode, int width) {
			expandMode = mode;
			if(expandMode == 0) {
				int expand = mailSetting.getDefaultExpandRateOfInlineImage();
				inlineImageExpandRate = expand < 0 ? 100 : expand;
				inlineImageFitWidth = mailSetting.isInlineImageFitWidhScreenWidth();
			}
		}

		public void setAttachments(ContentPart attachments) {
			this.attachments = attachments;
		}

		@Override
		public void startDocument() throws SAXException {
			output = new StringBuilder();
			inHead = false;
		}

		@Override
		public void endDocument() throws SAXException {
			expandMode = -1;
		}

		/**
		 * Dispatches on the hash of the lower-cased local name against Html's HASH constants.
		 * Anchors, html and meta produce no tag, head hides its text until its end, and unknown
		 * tags are rejected in the composer while their text still passes through characters.
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			String tag = localName.toLowerCase();
			int mark = tag.hashCode();
			if(mark == Html.HASH_DIV) {
				handleDiv(attributes);
			} else if(mark == Html.HASH_FONT) {
				handleFont(attributes);
			} else if(mark == Html.HASH_HR) {
				handleHr(attributes);
			} else if(mark == Html.HASH_IMG) {
				handleImg(attributes);
			} else if(mark == Html.HASH_OBJECT) {
				handleObject(attributes);
			} else if(mark == Html.HASH_ANCHOR) {
			} else if(mark == Html.HASH_MARQUEE) {
				appendTagWithAttributes(tag, attributes);
			} else if(mark == Html.HASH_P) {
				handleParagraph(attributes);
			} else if(mark == Html.HASH_BR || mark == Html.HASH_BLINK ||
				mark == Html.HASH_H1 || mark == Html.HASH_H2 ||
				mark == Html.HASH_H3 || mark == Html.HASH_H4 ||
				mark == Html.HASH_H5 || mark == Html.HASH_H6 ||
				mark == Html.HASH_PRE || mark == Html.HASH_BLOCKQUOTE ||
				mark == Html.HASH_SMALL || mark == Html.HASH_BIG ||
				mark == Html.HASH_SUB || mark == Html.HASH_SUP) {
				appendTag(tag);
			} else if(mark == Html.HASH_BODY) {
				handleBody(attributes);
			} else if(mark == Html.HASH_HEAD) {
				inHead = true;
			} else if(mark == Html.HASH_BGSOUND) {
				handleBgSound(attributes);
			} else if(mark == Html.HASH_HTML || mark == Html.HASH_META) {
			} else {
				composer.rejectTag(tag);
			}
		}

		/**
		 * Appends key="value" only when the attribute is present, returning whether it did.
		 */
		private boolean appendAttribute(Attributes attrs, String key) {
			String value = attrs.getValue(key);
			if(value != null) {
				output.append(" ").append(key).append("=\"").append(value).append("\"");
				return true;
			}
			return false;
		}

		private void appendTag(String tag) {
			output.append("<").append(tag).append(">");
		}

		/**
		 * Copies all attributes unfiltered; only marquee uses this.
		 */
		private void appendTagWithAttributes(String tag, Attributes attrs) {
			int len = attrs.getLength();
			output.append("<").append(tag);
			if(len > 0) {
				for(int i = 0;i < len;i++) {
					String key = attrs.getQName(i);
					String value = attrs.getValue(i);
					output.append(" ").append(key).append("=\"").append(value).append("\"");
				}
			}
			output.append(">");
		}

		/**
		 * Records bgcolor in the color slot of the part being parsed; a body background is only
		 * examined for the body part, where external URLs are recorded and skipped.
		 */
		private void handleBody(Attributes attrs) {
			int len = attrs.getLength();
			for(int i = 0;i < len;i++) {
				String key = attrs.getQName(i);
				if(key.equalsIgnoreCase("bgcolor")) {
					String value = attrs.getValue(i);
					setBodyColor(value, expandMode);
				} else if(expandMode == 0 && key.equalsIgnoreCase("background")) {
					String value = attrs.getValue(i);
					if(addExternalUrl(value)) {
						continue;
					}
					value = attachments.resolveReference(value);
					attachments.getContentType(value);
					if(bgDisallowed && !attachments.isRestricted(value)) {
						if(backgroundPath == null) {
							backgroundPath = value;
						}
						if(attachments.useResource(value, true)) {
							continue;
						}
						composer.rejectTag(key);
					}
				}
			}
		}

		/**
		 * Handles a background sound only in the body part. An external src drops the tag; a cid
		 * or local src is resolved, becomes the sound when none is set, and is registered. The tag
		 * is built once from all attributes and passed to the composer when sounds are allowed and
		 * the source is unrestricted; otherwise it is rejected, its resource released and the cid
		 * cleared.
		 */
		private void handleBgSound(Attributes attrs) {
			if(expandMode == 0) {
				int len = attrs.getLength();
				if(len == 0) {
					return;
				}
				boolean valid = true;
				StringBuilder bgsoundBuilder = new StringBuilder();
				for(int i = 0;i < len;i++) {
					String key = attrs.getQName(i);
					String value = attrs.getValue(key);
					if(key.equalsIgnoreCase("src")) {
						if(addExternalUrl(value)) {
							valid = false;
							break;
						}
						boolean cidPrefix = value.toLowerCase().startsWith("cid:");
						String reference = attachments.resolveReference(value);
						attachments.getContentType(reference);

						if(bgSoundCid == null) {
							setBgSoundCid(reference);
						}
						if(cidPrefix) {
							value = "cid:" + reference;
						} else {
							value = reference;
						}
						if(!attachments.useResource(reference, true)) {
							composer.rejectTag("bgsound");
						}
					}
					CharsetUtil.appendAttribute(bgsoundBuilder, key, value);
				}
				if(bgSoundAllowed && valid && !attachments.isRestricted(bgSoundCid)) {
					if(bgSoundTag == null) {
						bgSoundTag = CharsetUtil.buildTag("bgsound", bgsoundBuilder);
					}
					composer.setBgSoundTag(bgSoundTag);
					return;
				}
				composer.rejectTag("bgsound");
				if(bgSoundCid != null && !attachments.isRestricted(bgSoundCid)) {
					String contentID = attachments.getContentType(bgSoundCid);
					attachments.releaseResource(bgSoundCid, contentID);
				}
				setBgSoundCid(null);
			}
		}

		/**
		 * Keeps only the align attribute of a div; handleParagraph does the same for p.
		 */
		private void handleDiv(Attributes attrs) {
			String align = attrs.getValue("align");
			if(align != null) {
				output.append("<div align=\"").append(align).append("\">");
			} else {
				output.append("<div>");
			}
		}

		private void handleParagraph(Attributes attrs) {
			String align = attrs.getValue("align");
			if(align != null) {
				output.append("<p align=\"").append(align).append("\">");
			}
			else {
				output.append("<p>");
			}
		}

		/**
		 * Keeps only color and size from font attributes.
		 */
		private void handleFont(Attributes attrs) {
			int len = attrs.getLength();
			output.append("<font");
			if(len > 0 && appendAttribute(attrs, "color")) {
				len--;
			}
			if(len > 0 && appendAttribute(attrs, "size")) {
				len--;
			}
			output.append(">");
		}

		/**
		 * Keeps only color from an hr.
		 */
		private void handleHr(Attributes attrs) {
			int len = attrs.getLength();
			if(len == 0) {
				output.append("<hr>");
			} else {
				output.append("<hr");
				if(appendAttribute(attrs, "color")) {
					len--;
				}
				output.append(">");
			}
		}

		/**
		 * An img without attributes or src is dropped. External sources are recorded and the tag
		 * dropped; a local one is resolved and, if the store refuses it, removed from the cache
		 * and rejected, though the tag is still written.
		 */
		private void handleImg(Attributes attrs) {
			int len = attrs.getLength();
			if(len != 0) {
				String src = attrs.getValue("src");
				if(src != null) {
					len--;
					if(addExternalUrl(src)) {
						composer.rejectTag("img");
					} else {
						if(attachments != null) {
							src = attachments.resolveReference(src);
							if(!attachments.useResource(src, true)) {
								try {
									fileCache.remove(src);
								} catch (Exception e) {
									Log.d("HtmlCompose", e + ": MyParseHandler#startElement: failed to remove tmpfile: ");
								}
								composer.rejectTag("img");
							}
						}
						output.append("<img src=\"").append(src).append("\"");
						output.append(">");
					}
				}
			}
		}

		/**
		 * An external object leaves a space; a local one is resolved, rejected when refused or
		 * restricted, and only written when it has a type.
		 */
		private void handleObject(Attributes attrs) {
			String data = attrs.getValue("data");
			if(data != null) {
				if(addExternalUrl(data)) {
					output.append(" ");
				} else if(attachments != null) {
					String reference = attachments.resolveReference(data);
					if(!attachments.useResource(reference, true)) {
						composer.rejectTag("object");
					}
					if(attachments.hasResource(reference) && attachments.isRestricted(reference)) {
						composer.rejectTag("object");
					}
					String type = attrs.getValue("type");
					if(type != null) {
						output.append("<object data=\"").append(reference).append("\"").append(" type=\"").append(type)
								.append("\">");
					}
				}
			}
		}

		/**
		 * Closes only tags that startElement writes with content; br, hr, img and object get no
		 * closing tag, and the end of head ends the hidden range.
		 */
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String tag = localName.toLowerCase();
			int mark = tag.hashCode();
			if(mark == Html.HASH_FONT ||
				mark == Html.HASH_DIV || mark == Html.HASH_P ||
				mark == Html.HASH_MARQUEE || mark == Html.HASH_BLINK ||
				mark == Html.HASH_H1 || mark == Html.HASH_H2 ||
				mark == Html.HASH_H3 || mark == Html.HASH_H4 ||
				mark == Html.HASH_H5 || mark == Html.HASH_H6 ||
				mark == Html.HASH_PRE || mark == Html.HASH_BLOCKQUOTE ||
				mark == Html.HASH_SMALL || mark == Html.HASH_BIG ||
				mark == Html.HASH_SUB || mark == Html.HASH_SUP) {
				output.append("</").append(tag).append(">");
			} else {
				if(mark == Html.HASH_HEAD) {
					inHead = false;
				}
			}
		}

		/**
		 * Collapses runs of spaces and line feeds into one space, dropping them at the start of
		 * the output, and removes object characters: a, two spaces, a line feed, a space and b
		 * become a b. Text inside head is skipped, and comment text is removed even when the
		 * closing marker arrives in a later call, tracked by inComment. The rest is escaped by
		 * CharsetUtil before being appended.
		 */
		@Override
		public void characters(char values[], int start, int length) throws SAXException {
			if(inHead) {
				return;
			}

			StringBuilder sb = new StringBuilder();

			// collapse runs of spaces and newlines into one space
			for(int i = 0;i < length;i++) {
				char c = values[start + i];
				if (c == ' ' || c == '\n') {
					int len = sb.length();
					char ln;
					if (len == 0) {
						len = output.length();
						if (len == 0) {
							ln = '\n';
						} else {
							ln = output.charAt(len - 1);
						}
					} else {
						ln = sb.charAt(len - 1);
					}
					if (ln != ' ' && ln != '\n') {
						sb.append(' ');
					}
				} else if(c != '\uFFFC') {
					sb.append(c);
				}
			}
			if (inComment) {
				int matchIndex = sb.indexOf("-->");
				if (matchIndex == -1) {
					return;
				} else {
					inComment = false;
					sb.delete(0, matchIndex + 3);
				}
			}
			if (sb.indexOf("<!--") != -1) {
				int commentStart = sb.indexOf("<!--");
				int matchIndex = sb.indexOf("-->", commentStart);
				if (matchIndex == -1) {
					inComment = true;
					return;
				} else {
					sb.delete(commentStart, matchIndex + 3);
				}
			}
			output.append(CharsetUtil.escapeText(sb, null, false));
		}
	}

	/**
	 * Notifies the operation listener of a long click and returns false so the base view still
	 * handles the click.
	 */
	class LongClickHandler implements View.OnLongClickListener {

		private boolean debugLog = true;

		@Override
		public boolean onLongClick(View view) {
			synchronized(HtmlCompose.this) {
				if(isDisposed()) {
					return false;
				}
			}
			if(debugLog) {
				Log.d("HtmlCompose#LongClickListener", "onLongClick(): view: " + view);
			}
			if(operationListener != null) {
				int[] codes = new int[0];
				Object[] arguments = new Object[0];
				operationListener.notifyOperationEvent(16777232, codes, 0, arguments, 0);
			}
			return false;
		}
	}

}
