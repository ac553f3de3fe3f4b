package com.fenvidex.emblend.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import jp.co.ixvano.carriermail.AppLog;
import jp.co.ixvano.carriermail.AttachmentException3;
import jp.co.ixvano.carriermail.ClipboardFilter;
import jp.co.ixvano.carriermail.DimensionConfig;
import jp.co.ixvano.carriermail.FileCache2;
import jp.co.ixvano.carriermail.FileInfo;
import jp.co.ixvano.carriermail.MailCallback2;
import jp.co.ixvano.carriermail.MailHandler;
import jp.co.ixvano.carriermail.MailItem3;
import jp.co.ixvano.carriermail.MailListener4;
import jp.co.ixvano.carriermail.MailMessage2;
import jp.co.ixvano.carriermail.MailTextUtils2;
import jp.co.ixvano.carriermail.MessagePacket;
import jp.co.ixvano.carriermail.RichEditText;
import jp.co.ixvano.carriermail.SmsBodyTrimmer;
import jp.co.ixvano.carriermail.StateTracker;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.TextRun2;
import jp.co.ixvano.carriermail.UpdateListener;

public class HtmlCompose extends RichEditText {

	/*******************************************************************************/
	/* constants */
	/*******************************************************************************/

	private static final String EMPTY_TEXT = "";
	public static final int DEFAULT_LIMIT2 = 0x10;
	private static final int SEND_DELAY_MS = 1000;
	private static final boolean ENABLE_DEBUG = false;
	private static final boolean ALLOW_LINKS = true;
	private static final boolean ALLOW_IMAGES = true;
	private static final boolean ALLOW_DATA_URI = false;
	public static final int STYLE_ITALIC = 0x02;
	public static final int FLAG_FOUR = 0x04;
	public static final int FLAG_EXTENDED = 256;
	public static final int MODE_PLAIN = 0;
	public static final int MODE_ALTERNATE = 0x01;
	public static final int MODE_NONE = 0;
	private static final int STATE_IDLE = 0;
	private static final int STATE_ACTIVE = 1;


	/*******************************************************************************/
	/* nested types */
	/*******************************************************************************/

	class LongClickListener implements View.OnLongClickListener {
		private boolean logEnabled = false;

		public LongClickListener () {
		}

		@Override
		public boolean onLongClick(final View v) {
			synchronized(HtmlCompose.this) {
				if (HtmlCompose.isCancelled(HtmlCompose.this)) return false;
			}
			if (logEnabled) {
				AppLog.debug(StringResolver.valueOf("", 3087),
						new StringBuilder(StringDecoder.lastIndexOf(3021, "")).append(v).toString());
			}
			if (HtmlCompose.getEventHandler(HtmlCompose.this) != null) {
				final int[] ints = new int[0];
				final Object[] objects = new Object[0];
				HtmlCompose.getEventHandler(HtmlCompose.this).dispatchEvent(16777232, ints, 0, objects, 0);
			}
			return false;
		}
	}

	/** Holder for an action code with its int and object arguments.
	 */
	private static class CallArgs {

		public int actionCode;
		public int[] intArgs;
		public Object[] objectArgs;

		private CallArgs() {
		}
	}

	/*******************************************************************************/
	/* fields */
	/*******************************************************************************/

	private Context context;
	private FileCache2 codec;
	private MailMessage2 converter;
	private boolean autoWrap;
	private String currentLanguage;
	private String currentCharset;
	private boolean changed;
	private String[] ccRecipients;
	private String[] firstPaths;
	private boolean multipart;
	private boolean htmlSuppressed;
	public TextRun2 editor;
	private String activeTag;
	private boolean loadPending;
	public boolean autoCorrect;
	private MailCallback2 contextListener;
	private MailHandler buffer;
	private MailListener4 mailListener;
	private boolean dirty5;
	private boolean enabled;
	private int fontSize;
	private boolean busy;
	private boolean textChanging;
	private int anchorOffset;
	private boolean pendingUpdate;
	private int lastFlags;
	public UpdateListener callback2;
	public Handler handler;



	/** Moves the cursor up by about one visible page.
	 */
	public void pageUp() {
		try {
			final Layout layout = getLayout();
			if (layout != null) {
				final Rect r = new Rect();
				getLocalVisibleRect(r);
				final int height = Math.abs(r.height());
				if (r.top > 0) {
					int line = layout.getLineForVertical(r.top - height + height/4);
					int off = layout.getOffsetForHorizontal(line, 0);
					setSelection(off);
				}
			}
		} catch (AttachmentException3 e) {
		}
	}

	/** Moves the cursor down by about one visible page.
	 */
	public void dispatchBackKey() {
		final Layout layout = getLayout();
		if (layout != null) {
			final Rect r = new Rect();
			getLocalVisibleRect(r);
			final int height = Math.abs(r.height());
			if (r.bottom < layout.getHeight()) {
				final int line = layout.getLineForVertical(r.top + height*2 - height/4);
				final int off = layout.getOffsetForHorizontal(line, 0);
				setSelection(off);
			}
		}
	}

	/** Moves the cursor to the start of the text.
	 */
	public void findLineStart() {
		try {
			setSelection(0);
		} catch (AttachmentException3 e) {
		}
	}

	/** Moves the cursor to the end of the text.
	 */
	public void findWordEnd() {
		try {
			setSelection(getText().length());
		} catch (AttachmentException3 e) {
		}
	}

	public boolean checkGestureActive() {
		boolean res = false;
		try {
			res = getSelectionStart() != getSelectionEnd();
		} catch (AttachmentException3 e) {
		}
		return res;
	}

	/** Report error to handler if available 
	 */
	private final void reportError(final Throwable t) {
		if (t != null && buffer != null && handler != null) {
			AppLog.warn(StringDecoder.lastIndexOf(6, ""),
					new StringBuilder(StringDecoder.lastIndexOf(171, "")).append(t).toString());
			handler.post(new Runnable() {
				@Override
				public void run() {
					synchronized(HtmlCompose.this) {
						if (HtmlCompose.isCancelled(HtmlCompose.this)) return;
					}
					MailHandler buff;
					buff = HtmlCompose.getBuffer(HtmlCompose.this);
					synchronized(buff) {
						HtmlCompose.getBuffer(HtmlCompose.this).dispatchEvent(-1811939328, new int[1], 0, new Object[] {t}, 1);
					}
				}
			});
		}
	}

	/** Sets whether scrolling may relayout the view and move the cursor.
	 */
	public void setSelectable(final boolean selectable) {
		try {
			loadPending = selectable;
		} catch (AttachmentException3 e) {
		}
	}

	/** Requests a new layout when scrolled down while enabled.
	 */
	@Override
	public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (loadPending && t > 0 && t > oldt) {
			requestLayout();
		}
	}

	/** Moves the cursor to a visible offset only while enabled.
	 */
	@Override
	public boolean moveCursorToVisibleOffset() {
		boolean was = false;
		try {
			if (loadPending) {
				was = super.moveCursorToVisibleOffset();
			}
		} catch (AttachmentException3 e) {
		}
		return was;
	}

	@Override
	public void setText(final CharSequence text, final TextView.BufferType type) {
		try {
			dirty(true);
			super.setText(text, type);
			dirty(false);
		} catch (AttachmentException3 e) {
		}
	}

	/** Return the attachment count
	 */
	public int rebuildText() {
		int res = 0;
		try {
			if (converter != null) {
				final List<MailItem3> list = converter.getAttachmentList();
				if (list != null) {
					res = list.size();
				}
			}
		} catch (AttachmentException3 e) {
		}
		return res;
	}

	/** Sets the text size in pixels after scaling it to the display.
	 */
	@Override
	public void setTextSize(final int unit, final float size) {
		try {
			final float dimension = scaleDimension(unit, size);
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
		} catch (AttachmentException3 e) {
		}
	}

	/** Scales a font size by the configured ratios; returns the size unchanged
	 * when no scaling is configured and 0 on failure.
	 */
	private final float scaleDimension(final int unit, final float size) {
		float res = size;
		try {
			final ClipboardFilter d = super.config.getFontScale();
			if (d != null) {
				final Resources get;
				if (context == null) {
					get = Resources.getSystem();
				} else {
					get = context.getResources();
				}
				final int normal = (int) TypedValue.applyDimension(unit, size, get.getDisplayMetrics());
				final int max = d.scaleLarge * normal / d.scaleBase;
				final int min = normal * d.scaleSmall / d.scaleBase;
				final int[] dimens = new int[] { max, normal, min };
				DimensionConfig.applyDimens(get, dimens);
				res = dimens[1];
			}
		} catch (AttachmentException3 e) {
			res = 0f;
		}
		return res;
	}

	@Override
	public void setTextColor(final int color) {
		try {
			super.setTextColor(color);
		} catch (AttachmentException3 e) {
		}
	}

	@Override
	public int getTextColor() {
		final int res = super.getTextColor();
		return res;
	}

	@Override
	public void setAlignment(final int alignment) {
		try {
			super.setAlignment(alignment);
		} catch (AttachmentException3 e) {
		}
	}

	@Override
	public final void clearSpanStyle() {
		super.clearSpanStyle();
	}

	@Override
	public int getAlignment() {
		final int alignment = super.getAlignment();
		return alignment;
	}

	@Override
	public void setStyleBits(final int style) {
		final int mask = 0x60;
		if ((style & mask) != style) {
			AppLog.debug(StringDecoder.lastIndexOf(38, ""),
					new StringBuilder(StringDecoder.lastIndexOf(44, "")).append(style)
					.append(StringResolver.valueOf("", 82)).append(Integer.toBinaryString(style & ~mask))
					.toString());
		}
		final int apply = (style & mask);
		super.setStyleBits(apply);
	}

	@Override
	public int getStyleBits() {
		final int res = super.getStyleBits();
		return res;
	}

	@Override
	public void setLabel(final String str) {
		try {
			AppLog.debug(StringDecoder.lastIndexOf(819, ""), StringDecoder.lastIndexOf(5, ""));
		} catch (AttachmentException3 e) {
		}
	}

	@Override
	public String getLabel2() {
		final String res = super.getLabel2();
		return res;
	}

	@Override
	public void setMaxLength(final int maxLength) {
		try {
			super.setMaxLength(maxLength);
		} catch (AttachmentException3 e) {
		}
	}

	@Override
	public final void clearMaxLength() {
		super.clearMaxLength();
	}

	@Override
	public int getMaxLength() {
		final int res = super.getMaxLength();
		return res;
	}

	@Override
	public void setIndent(final int styles) {
		if (styles == 32768) {
			AppLog.debug(StringResolver.valueOf("", 9),
					StringResolver.valueOf("", -16));
			final int styles2 = 16384;
			super.setIndent(styles2);
		} else {
			super.setIndent(styles);
		}
	}

	@Override
	public void setIndentIfSelected(final int styles) {
		if (styles != 0) {
			if (styles == 32768) {
				AppLog.debug(StringDecoder.lastIndexOf(50, ""),
						StringResolver.valueOf("", 3));
				final int styles2 = 16384;
				super.setIndentIfSelected(styles2);
			} else {
				super.setIndentIfSelected(styles);
			}
		}
	}

	@Override
	public final void setIndentAll(final int style) {
		try {
			super.setIndentAll(style);
		} catch (AttachmentException3 e) {
		}
	}

	@Override
	public int getIndent() {
		return super.getIndent();
	}

	@Override
	public void setBold(final int boldEx) {
		try {
			super.setBold(boldEx);
		} catch (AttachmentException3 e) {
		}
	}

	@Override
	public final void clearBold() {
		super.clearBold();
	}

	@Override
	public int getBoldFlag() {
		return super.getBoldFlag();
	}

	/** Applies the background color to the editor and the view.
	 * @param data
	 */
	@Override
	public void setBackgroundColor(final int data) {
		try {
			applyBackgroundAt(data, true);
		} catch (AttachmentException3 e) {
		}
	}

	private final boolean applyBackgroundAt(final int data, final boolean update) {
		boolean res = false;
		final boolean old = super.dirty2;
		setComposing(true);
		int kind;
		if (super.background != null) {
			kind = super.background.getMode();
			if (data == 0) {
				switch (kind) {
				case 1:
					kind = 0;
					break;
				case 3:
					kind = 2;
					break;
				default:
					break;
				}
			} else {
				switch (kind) {
				case 0:
					kind = 1;
					break;
				case 2:
					kind = 3;
					break;
				default:
					break;
				}
			}
		} else {
			kind = 1;
		}
		final boolean success = editor.applyBackground(super.background, kind, data);
		setComposing(old);
		if (!success) {
			editor.revert();
			if (!filterAllowsEdit() && !isInSend()) {
				if (!editor.dispatchError(buffer, 32)) {
					longClickAt(32);
				}
			}
		} else {
			setTitleAt(data == 0 ? null : "" + MailTextUtils2.formatColor(data), 0);
			if (update) {
				super.setBackgroundColor(data);
			}
			dirty5 = true;
			res = true;
		}
		return res;
	}

	@Override
	public void setBackgroundResource(final int resid) {
		try {
			AppLog.debug(StringDecoder.lastIndexOf(1023, ""),
					new StringBuilder(StringResolver.valueOf("", 47)).append(resid)
					.append(StringDecoder.lastIndexOf(-32, "")).toString());
			AppLog.debug(StringDecoder.lastIndexOf(157, ""), StringResolver.valueOf("", 10));
		} catch (AttachmentException3 e) {
		}
	}

	@Override
	public void setBackgroundDrawable(final Drawable drawable) {
		try {
			super.setBackgroundDrawable(drawable);
		} catch (AttachmentException3 e) {
		}
	}

	public void postPair(final String pair, final String imageName) {
		try {
			AppLog.debug(StringResolver.valueOf("", 102),
					StringDecoder.lastIndexOf(1749, ""));
		} catch (AttachmentException3 e) {
		}
	}

	/** Clears the title and page entries and requests an update.
	 */
	public void clearPendingHandler() {
		super.sendRefresh();
		if (loadCachedText() != null) {
			setTitleAt((String) null, 0);
			setTitleAt((String) null, 2);
			setTitleAt((String) null, 1);
		}
		if(toggleCursor() != null) {
			applyPage(null, null, false, 0);
			applyPage(null, null, false, 2);
			applyPage(null, null, false, 1);
		}
		handler.sendEmptyMessage(4242);
	}

	/** Sets or clears the background image.
	 * @return 0 if applied, 32 otherwise
	 */
	private final int applySelection(final String filename, final String charset) {
		boolean allowed = true;
		int status = 32;
		if (super.config.allowsBackgroundImage()) {
			if (filename != null && charset != null) {
				final String[] types = super.config.getBackgroundImageTypes();
				if (!converter.hasItem(filename) && converter.isTypeIn(types, charset)) {
					if (currentCharset == null) {
						boolean flags = super.dirty2;
						setComposing(true);
						allowed = editor.canApply(StateTracker.BACKGROUND_IMAGE);
						setComposing(flags);
					}
					if (allowed) {
						if (loadItem(filename, charset, converter)) {
							if (currentLanguage != null) {
								SmsBodyTrimmer.dropEntry(filename, converter, editor, codec, StringResolver.valueOf("", 180));
							}
							setCharset(filename);
							currentCharset = new StringBuilder(StringDecoder.lastIndexOf(805, "")).append(filename)
									.append(StringResolver.valueOf("", 23)).toString();
							status = 0;
						} else {
							editor.showError(StringResolver.valueOf("", 4));
						}
					}
				}
			} else if (currentLanguage != null) {
				SmsBodyTrimmer.dropEntry(currentLanguage, converter, editor, codec, StringResolver.valueOf("", 92));
				setCharset((String) null);
				currentCharset = null;
				status = 0;
			}
			editor.setMarker(currentCharset);
			if (status == 0) {
				updateView();
				if (handler != null) {
					handler.sendEmptyMessage(4242);
				}
			}
		}
		return status;
	}


	/******************************************************************************/
	/* private methods */
	/******************************************************************************/


	/** Loads an inline image into the given slot, or clears the slot.
	 * @return 0 if success, 32 if error
	 */
	private final int applyPage(final String loadName, final String mimeType, final boolean resize, int maxLength) {
		final int status = 0;
		final String currentFilename = toggleCursor();
		if (super.config.allowsInlineImages() && loadName != null && mimeType != null) {
			if (currentFilename == null) {
				boolean flags = super.dirty2;
				setComposing(true);
				int style;
				int bg;
				if (super.background != null) {
					style = super.background.getMode();
					if (loadName != null) {
						switch (style) {
						case 0:
							style = 2;
							bg = 0;
							break;
						case 1:
							bg = super.background.getColor();
							style = 3;
							break;
						default:
							bg = 0;
							break;
						}
					} else {
						switch (style) {
						case 2:
							bg = 0;
							style = 0;
							break;
						case 3:
							style = 2;
							bg = 0;
							break;
						default:
							bg = 0;
							break;
						}
					}
				} else {
					style = 2;
					bg = 0;
				}
				final boolean ok = editor.applyBackground(super.background, style, bg);
				setComposing(flags);
				if (!ok) {
					editor.revert();
					return 32;
				}
			}
			if (converter != null) {
				final String[] filter = super.config.getImageTypes();
				final String[] filter2 = super.config.getExtraImageTypes();
				if (!converter.isTypeIn(filter, mimeType) && !converter.isTypeIn(filter2, mimeType)
						&& converter.hasItem(loadName)) {
					AppLog.debug(StringResolver.valueOf("", 3),
							new StringBuilder(StringDecoder.lastIndexOf(4, "")).append(loadName)
							.append(StringDecoder.lastIndexOf(106, "")).append(mimeType)
							.append(StringDecoder.lastIndexOf(429, "")).toString());
					return 32;
				}
				String currentName2 = null;
				if (firstPaths != null) {
					final int offset = currentSlot();
					currentName2 = currentFilename;
					for (int i = 0; i < firstPaths.length; i ++) {
						// the current slot is not compared
						if (i != offset && firstPaths[i] != null && !firstPaths[i].equals(loadName)) {
							currentName2 = null;
						}
					}
				}
				if (currentName2 != null && !currentName2.equals(loadName)) {
					try {
						final int size = codec.getSize(loadName) - codec.getSize(currentName2);
						if (size > 0 && !editor.hasRoom(size)) {
							AppLog.debug(StringDecoder.lastIndexOf(3, ""),
									new StringBuilder(StringResolver.valueOf("", -49)).append(loadName)
									.append(StringResolver.valueOf("", 561)).append(mimeType)
									.append(StringDecoder.lastIndexOf(1271, "")).toString());
							return 32;
						}
					} catch (Exception e) {
						AppLog.debug(StringResolver.valueOf("", 4),
								new StringBuilder(StringResolver.valueOf("", 3)).append(firstPaths).toString());
						e.printStackTrace();
					}
					SmsBodyTrimmer.dropUnlessSpanned(getText(), currentName2, converter, editor, codec, StringResolver.valueOf("", 195));
				}
				if (currentName2 == null || !currentName2.equals(loadName)) {
					int failed;
					if (!loadItem(loadName, mimeType, converter)) {
						AppLog.debug(StringDecoder.lastIndexOf(87, ""),
								new StringBuilder(StringResolver.valueOf("", 176)).append(loadName)
								.append(StringDecoder.lastIndexOf(-40, "")).append(mimeType)
								.append(StringDecoder.lastIndexOf(5, "")).toString());
						failed = 1;
					} else {
						final MailItem3 item = converter.getItem(loadName);
						if (item != null && item.unsafe) {
							AppLog.info(StringResolver.valueOf("", 483),
									new StringBuilder(StringResolver.valueOf("", 34)).append(loadName)
									.append(StringResolver.valueOf("", -55)).append(mimeType)
									.append(StringResolver.valueOf("", 5)).toString());
							failed = 1;
						} else {
							failed = 0;
						}
					}
					if (failed != 0) {
						editor.showError(StringResolver.valueOf("", 6));
						return 32;
					}
				}
				if (resize) {
					setImagePath(new StringBuilder(String.valueOf(codec.getDirectory())).append(File.separator).append(loadName).toString());
				}
				multipart = true;
			}
		} else {
			if (resize) {
				final FileInfo refresh = getBackgroundInfo();
				if (refresh != null && refresh.getSource() != null) {
					setImagePath((String) null);
				}
			}
			if (currentFilename != null) {
				if (firstPaths[maxLength] != null) {
					SmsBodyTrimmer.dropUnlessSpanned(getText(), firstPaths[maxLength], converter, editor, codec, StringDecoder.lastIndexOf(-1, ""));
				}
				multipart = false;
			}
		}
		storeSlot(loadName, maxLength);
		return status;
	}

	private final boolean handleEvent(final MessagePacket event) {
		boolean status = false;
		try {
			String item = null;
			if (((Integer) event.value).intValue() == 0) {
				if (loadCachedText() != null) {
					setTitleAt((String) null, 0);
					setTitleAt((String) null, 2);
					setTitleAt((String) null, 1);
				}
				if (toggleCursor() != null) {
					applyPage(null, null, false, 0);
					applyPage(null, null, false, 2);
					applyPage(null, null, false, 1);
				}
				handler.sendEmptyMessage(4242);
				status = true;
			} else if (!applyBackgroundAt(event.code, false)) {
				status = false;
			} else {
				final String mimeType;
				if (event.message != null) {
					item = FileCache2.nameOf(event.message);
					mimeType = converter.getMimeType(item);
				} else {
					mimeType = null;
				}
				if (applyPage(item, mimeType, false, 0) != 0) {
					status = false;
				} else {
					handler.sendEmptyMessage(4242);
					status = true;
				}
			}
		} catch (AttachmentException3 e) {
		}
		return status;
	}

	/*******************************************************************************/
	/* public methods */
	/*******************************************************************************/

	/** Stores a raw resource in the cache and applies it.
	 * @param resId
	 */
	public void isCursorInside(final int resId) {
		try {
			InputStream helloWorldIS = context.getResources().openRawResource(resId);
			final String filename = new StringBuilder(StringDecoder.lastIndexOf(5, "")).append(resId).toString();
			codec.save(helloWorldIS, filename, false);
			if (applyStyleIfAllowed(filename, StringDecoder.lastIndexOf(35, ""), StringDecoder.lastIndexOf(4, "")) != 0) {
				if (editor.isInteractive()) {
					if (!filterAllowsEdit() && !isInSend()) {
						if (!editor.dispatchError(buffer, 32)) {
							longClickAt(32);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Stores a file in the cache unless already there and applies it.
	 * @param loadName
	 * @param mime
	 */
	public int loadFile(final String loadName, final String mime) {
		final String realName;
		if (converter != null) {
			realName = converter.getItemName(loadName);
		} else {
			realName = loadName;
		}
		final String finalName;
		try {
			if (codec.getSize(realName) <= 0) {
				FileInputStream helloWorldIS = new FileInputStream(loadName);
				if (helloWorldIS == null) {
					return 32;
				}
				final String check = FileCache2.nameOf(codec.save(helloWorldIS, realName, true));
				if (check != null && !check.equals(realName)) {
					converter.putMapping(loadName, loadName);
					finalName = check;
				} else {
					finalName = realName;
				}
			} else {
				// already loaded
				finalName = realName;
			}
		} catch (Exception e) {
			AppLog.debug(StringDecoder.lastIndexOf(151, ""),
					new StringBuilder(StringResolver.valueOf("", 1593)).append(loadName)
					.append(StringResolver.valueOf("", 5)).append(mime).append(StringDecoder.lastIndexOf(799, "")).append(loadName)
					.append(StringDecoder.lastIndexOf(56, "")).toString());
			e.printStackTrace();
			return 32;
		}
		final int status;
		final String subtype;
		final String defaultSubtype = StringResolver.valueOf("", 1);
		if (activeTag != null && activeTag.equals(mime)) {
			subtype = StringDecoder.lastIndexOf(57, "");
		} else {
			subtype = defaultSubtype;
		}
		status = applyStyleIfAllowed(finalName, mime, subtype);
		if (status != 0) {
			if (editor.isInteractive()) {
				if (!filterAllowsEdit() && !isInSend()) {
					if (!editor.dispatchError(buffer, 32)) {
						longClickAt(32);
					}
				}
			}
		}
		return status;
	}

}
