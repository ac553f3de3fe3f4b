package com.fenvidex.emblend.view;

import android.content.Context;
import android.os.Environment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.AnimationSpan;
import jp.co.ixvano.carriermail.AppLog;
import jp.co.ixvano.carriermail.AttachmentException3;
import jp.co.ixvano.carriermail.ClipboardFilter;
import jp.co.ixvano.carriermail.Codec;
import jp.co.ixvano.carriermail.ComposePart;
import jp.co.ixvano.carriermail.ContentSource;
import jp.co.ixvano.carriermail.DecorationSpans;
import jp.co.ixvano.carriermail.FileCache2;
import jp.co.ixvano.carriermail.FlashSpan;
import jp.co.ixvano.carriermail.HtmlRenderer;
import jp.co.ixvano.carriermail.InlineImageSpan;
import jp.co.ixvano.carriermail.MailCallback2;
import jp.co.ixvano.carriermail.MailItem3;
import jp.co.ixvano.carriermail.MailListener4;
import jp.co.ixvano.carriermail.MailMessage2;
import jp.co.ixvano.carriermail.MailTextUtils2;
import jp.co.ixvano.carriermail.RichEditText;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringTable;
import jp.co.ixvano.carriermail.TextRun2;
import jp.co.ixvano.carriermail.TypedImageSpan;
import org.xml.sax.XMLReader;

public class HtmlCompose extends RichEditText {
	private static final String		EMPTY_TEXT			= "";
	private static final boolean	USE_SPAN_CHECK		= true;
	private static final boolean	DEBUG				= false;
	private static final boolean	DEBUG_SPAN			= false;
	private static final boolean	DEBUG_DECODE		= false;
	public static final int			MODE_PLAIN			= 0;
	public static final int			MODE_ALTERNATE		= 1;
	public static final int			STYLE_ITALIC		= 2;
	public static final int			DEFAULT_LIMIT		= 256;
	private static final int		INDEX_FIRST			= 0;
	private static final int		INDEX_SECOND		= 1;
	private static final int		BUFFER_SIZE			= 16;
	public static final int			STATE_FLAG			= 16;
	private static final int		ALIGN_RIGHT			= 2;
	private static final int		NO_SELECTION		= -1;
	private static final double		SCALE_FACTOR		= 2.0;
	private Context					context;
	private FileCache2				codec;
	private MailMessage2			converter;
	public ContentSource			contentSource;
	private String					activeText			= null;
	private boolean					editable2			= false;
	private boolean					copied;
	private ComposePart				activePart;
	private String					pendingBody			= null;
	private String					bodyEncoding		= null;
	private boolean					dirty3				= false;
	private boolean					flagBw				= false;
	public TextRun2					editor;
	private String					activeTag			= null;
	private ArrayList<String>		failedSources		= null;
	private MailCallback2			contextListener		= null;
	private MailListener4			fileSaver			= null;
	private boolean					enabled				= false;
	private int						lastFlags;
	private boolean					htmlSuppressed		= false;
	private boolean					changed				= false;
	public SpannableStringBuilder	displayText			= null;
	private boolean					dirty4				= false;

	private class TagHandler implements HtmlRenderer.TagHandler {
		private static final boolean	ENABLED	= false;

		private TagHandler() { }

		@Override
		public void handleTag(boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {
			if (opening && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(34, "")) && !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(-51, ""))
					&& !tag.equalsIgnoreCase(StringDecoder.lastIndexOf(-14, "")) && !tag.equalsIgnoreCase(StringTable.valueOf("", 38))) {
				editor.appendTag(tag);
			}
		}
	}

	private static class CallArgs {
		public int				actionCode;
		public int[]			intArgs;
		public Object[]			objectArgs;

		private CallArgs() { }
	}

	private final void updateImageSpan(CharSequence s, int pos) {
		int next = pos + 1;
		if (next > s.length())
			return;
		String source = null;
		String mimeType = null;
		if (s instanceof Spanned) {
			Spanned span = (Spanned) s;
			Object[] imgSpans = span.getSpans(pos, next, DynamicDrawableSpan.class);
			int length = imgSpans.length;
			for (int i = 0; i < length; i++) {
				if (imgSpans[i] instanceof DecorationSpans.BackgroundImageSpan) {
					return;
				} else if (imgSpans[i] instanceof ImageSpan) {
					if (!isSpanAt(span, imgSpans[i], pos, next))
						continue;
					String path = ((ImageSpan) imgSpans[i]).getSource();
					if (path != null) {
						if (imgSpans[i] instanceof TypedImageSpan) {
							TypedImageSpan wrap = (TypedImageSpan) imgSpans[i];
							mimeType = wrap.sourceId;
						} else if (imgSpans[i] instanceof InlineImageSpan) {
							mimeType = activeTag;
						}
						if (mimeType == null) {
							if (path.toLowerCase().endsWith(StringDecoder.lastIndexOf(6, ""))
									|| path.toLowerCase().endsWith(StringDecoder.lastIndexOf(72, ""))) {
								mimeType = StringTable.valueOf("", -27);
							} else {
								mimeType = StringDecoder.lastIndexOf(-46, "");
							}
						}
					}
					source = path;
					break;
				} else if (imgSpans[i] instanceof AnimationSpan) {
					if (!isSpanAt(span, imgSpans[i], pos, next))
						continue;
					AnimationSpan imgSpan = (AnimationSpan) imgSpans[i];
					source = imgSpan.getTitle();
					mimeType = imgSpan.caption;
					break;
				} else if (imgSpans[i] instanceof FlashSpan) {
					if (!isSpanAt(span, imgSpans[i], pos, next))
						continue;
					source = ((FlashSpan) imgSpans[i]).getText();
					mimeType = StringTable.valueOf("", 4);
					break;
				}
			}
		}
		if (source == null || mimeType == null)
			return;
		if (converter == null || codec == null) {
			return;
		}
		int length = 0;
		try {
			length = codec.getFileSize(source);
		} catch (Exception e) {
			AppLog.debug(StringDecoder.lastIndexOf(43, ""), new StringBuilder(StringTable.valueOf("", 59)).append(source).toString());
		}
		boolean loaded = (length > 0 ? true : false);
		if (!loaded) {
			String targetFileName = null;
			int indexOfAll = source.indexOf(StringDecoder.lastIndexOf(40, ""));
			if (indexOfAll == 0) {
				String temp = source.replaceAll("", File.separator);
				targetFileName = Environment.getRootDirectory() + temp;
			} else {
				targetFileName = codec.unhashName(source);
			}
			InputStream in = null;
			int resId = -1;
			// a prefixed name carries a raw resource id
			if (indexOfAll < 0 && targetFileName.indexOf(StringDecoder.lastIndexOf(58, "")) == 0) {
				resId = Integer.parseInt(new StringBuilder(targetFileName).delete(0, StringDecoder.lastIndexOf(101, "").length())
						.toString());
			}
			try {
				if (resId > 0) {
					in = context.getResources().openRawResource(resId);
				} else {
					File file = new File(targetFileName);
					in = new FileInputStream(file);
				}
				boolean safehash = false;
				if (converter != null) {
					targetFileName = converter.resolveFileName(targetFileName);
					if (FileCache2.hasHashMarker(targetFileName))
						safehash = true;
				}
				String newFileName = codec.saveWithReuse(in, targetFileName, true);
				String currentName = FileCache2.getFileName(newFileName);
				if (currentName != null && (!currentName.equals(targetFileName) || (safehash && !currentName.equals(source)))) {
					replaceSourceAt(pos, currentName);
					targetFileName = currentName;
				}
				loaded = true;
			} catch (Exception e) {
				AppLog.info(StringDecoder.lastIndexOf(-36, ""), new StringBuilder(StringTable.valueOf("", 6)).append(e.toString()).toString());
				if (failedSources == null) {
					failedSources = new ArrayList<String>();
				}
				failedSources.add(source);
				targetFileName = source;
			}
			source = targetFileName;
		}
		if (loaded) {
			String[] allowedTypes = super.config.getAllowedTypes();
			String[] blockTypes = super.config.getBlockedTypes();
			boolean accepted = false;
			if (!converter.hasContentId(source)
					&& (converter.matchesType(allowedTypes, mimeType) || converter.matchesType(blockTypes, mimeType))) {
				int flags = editor.getVersion();
				if (!loadItem(source, mimeType, converter)) {
					int nextFlags = editor.getVersion();
					if (nextFlags != 0 && nextFlags != flags) {
						AppLog.debug(StringDecoder.lastIndexOf(106, ""),
								new StringBuilder(StringDecoder.lastIndexOf(4, "")).append(Integer.toHexString(nextFlags)).toString());
						reloadSources();
					} else {
						loaded = false;
						accepted = true;
					}
				} else {
					MailItem3 attachment = converter.findAttachment(source);
					if (attachment != null && attachment.flagged)
						accepted = true;
				}
				if (accepted) {
					if (mimeType.equalsIgnoreCase(activeTag)) {
						editor.appendTag(StringDecoder.lastIndexOf(-21, ""));
					} else {
						editor.appendTag(StringDecoder.lastIndexOf(2107, ""));
					}
				}
			}
		}
		if (!loaded) {
			removeImageAt(pos);
		}
	}

	private static boolean isSpanAt(Spanned span, Object obj, int pos, int next) {
		int idx1 = span.getSpanStart(obj);
		int idx2 = span.getSpanEnd(obj);
		return (idx1 == pos && idx2 == next);
	}

	private final String decodeText(MailMessage2 message, int selector) {
		String decoded;
		if (super.config != null && message != null) {
			String filtered = "";
			boolean isCharsetGuessing = false;
			ClipboardFilter filterer = super.config.getFilter();
			if (filterer == null) {
				decoded = "";
			} else {
				if (message != null) {
					String charsetAlt = null;
					if (selector == MODE_PLAIN) {
						charsetAlt = activeText;
					} else if (selector == STYLE_ITALIC) {
						charsetAlt = pendingBody;
					} else if (selector == MODE_ALTERNATE) {
						charsetAlt = bodyEncoding;
					}
					isCharsetGuessing = message.hasHtmlBytes();
					if (isCharsetGuessing) {
						byte[] raw = message.getHtmlBytes();
						if (raw != null && raw.length > 0) {
							String output = "";
							try {
								String charEnc = MailTextUtils2.resolveCharset(charsetAlt, super.config.getCharsetName(0),
										message, raw, isCharsetGuessing, selector == MODE_PLAIN, filterer);
								message.setHtmlName(charEnc);
								int[] limits = super.config.getSizeLimits();
								int length = raw.length;
								if (enabled) {
									int capped;
									if (limits[4] != -1 && length > limits[4]) {
										capped = limits[4];
									} else {
										capped = length;
									}
									int scaled = (int) ((limits[0] != -1 && capped > limits[0] ? limits[0] : capped) * SCALE_FACTOR);
									if (scaled <= length) {
										length = scaled;
									}
								}
								try {
									output = new String(raw, 0, length, toCharset(charEnc));
								} catch (UnsupportedEncodingException ex) {
									AppLog.info(StringTable.valueOf("", -34),
											new StringBuilder(StringDecoder.lastIndexOf(1485, "")).append(ex.toString()).toString());
									output = new String(raw, 0, length, StringDecoder.lastIndexOf(5, ""));
								}
								if (matchesTextState(isCharsetGuessing)) {
									Codec codec = filterer.transcoder;
									output = codec.transform(output, charEnc);
									if (length > 5 && length < 11) {
										byte[] bytes = codec.transformBytes(output.getBytes(charEnc));
										output = new String(bytes, toCharset(charEnc));
									}
								}
							} catch (UnsupportedEncodingException ex) {
								AppLog.info(StringTable.valueOf("", 4),
										new StringBuilder(StringTable.valueOf("", 5)).append(ex.toString()).toString());
							}
							filtered = renderHtml(message, output, selector);
							if (selector == MODE_PLAIN && copied && !flagBw && !editable2 && super.config.isEnabled()) {
								filtered = applyStyle(filtered);
								if (filtered != null && filtered.length() > 0) {
									editable2 = true;
								}
							}
						}
					}

					byte[] raw = message.getPlainBytes();
					if (raw != null && raw.length > 0) {
						decoded = "";
						try {
							String charEnc1 = super.config.getCharsetName(1);
							if (selector != MODE_PLAIN || isCharsetGuessing || charsetAlt != null) {
								charEnc1 = MailTextUtils2.resolveCharset(charsetAlt, charEnc1, message, raw, false, selector == MODE_PLAIN, filterer);
							}
							message.setPlainName(charEnc1);
							int[] limits = super.config.getSizeLimits();
							int length = raw.length;
							if (enabled && limits[0] != -1 && length > limits[0]) {
								length = (int) (limits[0] * SCALE_FACTOR);
								if (length > raw.length) {
									length = raw.length;
								}
							}
							try {
								decoded = new String(raw, 0, length, toCharset(charEnc1));
							} catch (UnsupportedEncodingException ex) {
								AppLog.info(StringDecoder.lastIndexOf(6, ""),
										new StringBuilder(StringDecoder.lastIndexOf(21, "")).append(ex.toString()).toString());
								decoded = new String(raw, 0, length, StringTable.valueOf("", 110));
							}
							if (matchesTextState(false)) {
								Codec codec = filterer.transcoder;
								decoded = codec.transform(decoded, charEnc1);
								if (length > 5 && length < 11) {
									byte[] bytes = codec.transformBytes(decoded.getBytes(charEnc1));
									decoded = new String(bytes, toCharset(charEnc1));
								}
							}
							if (selector == MODE_PLAIN && copied && !flagBw && !editable2 && super.config.isEnabled() && decoded != null) {
								decoded = prependSignature(decoded);
								if (decoded.length() > 0) {
									editable2 = true;
								}
							}
						} catch (UnsupportedEncodingException ex) {
							AppLog.info(StringDecoder.lastIndexOf(5, ""),
									new StringBuilder(StringDecoder.lastIndexOf(3, "")).append(ex.toString()).toString());
						}
						if (isCharsetGuessing) {
							decoded = filtered;
						}
					} else {
						decoded = filtered;
					}
					if (!isCharsetGuessing && decoded != null && !TextUtils.isEmpty(decoded)) {
						decoded = decoded.replaceAll(StringTable.valueOf("", 95), "\n");
					}
				} else {
					decoded = "";
				}
				if (decoded != null && !TextUtils.isEmpty(decoded) && matchesTextState(isCharsetGuessing)) {
					CharSequence interimSeq = MailTextUtils2.toFullWidthKatakana((CharSequence) decoded);
					decoded = interimSeq.toString();
				}
			}
		} else {
			decoded = "";
		}

		return decoded;
	}

	private final String convertCharset(String text) throws UnsupportedEncodingException {
		if (text != null) {
			String name = StringTable.valueOf("", 16);
			try {
				byte[] bytes = text.getBytes(name);
				text = (bytes != null ? new String(bytes, StringDecoder.lastIndexOf(3, "")) : "");
			} catch (AttachmentException3 ex) {
				text = null;
			}
		}
		return text;
	}

	private final int[] refreshRange(int cursorStart, int cursorEnd) {
		int[] args = null;
		try {
			boolean startLessThanZero = cursorStart < 0;
			boolean endLessThanZero = cursorEnd < 0;
			if (startLessThanZero || endLessThanZero) {
				if (startLessThanZero && endLessThanZero) {
					cursorStart = cursorEnd = 0;
				} else if (startLessThanZero) {
					cursorStart = cursorEnd;
				} else {
					cursorEnd = cursorStart;
				}
			} else {
				Editable text = getText();
				if (text != null) {
					int length = text.length();
					if (length >= 0) {
						boolean greaterThanText1 = (cursorStart > length);
						boolean greaterThanText2 = (cursorEnd > length);
						if (greaterThanText1 || greaterThanText2) {
							if (greaterThanText1 && greaterThanText2) {
								cursorStart = cursorEnd = length;
							} else if (greaterThanText1) {
								cursorStart = cursorEnd;
							} else {
								cursorEnd = cursorStart;
							}
						}
					}
				}
			}
			args = new int[] { cursorStart, cursorEnd };
		} catch (AttachmentException3 e) { }
		return args;
	}

	@Override
	public void onSelectionChanged(int selStart, int selEnd) {
		CallArgs args = null;
		int start = NO_SELECTION;
		int end = NO_SELECTION;
		synchronized (this) {
			int[] range = refreshRange(selStart, selEnd);
			selStart = range[0];
			selEnd = range[1];
			if (isFrozen())
				return;
			super.onSelectionChanged(selStart, selEnd);
			start = getSelectionStart();
			end = getSelectionEnd();
			args = buildSpanBatch(start, end);
		}
		if (args != null) {
			contextListener.dispatch(args.actionCode, args.intArgs, args.intArgs.length, args.objectArgs, args.objectArgs.length);
		}
		synchronized (this) {
			updateSpanFlag(null, start, end);
		}
	}

	@Override
	public void onRangeChanged(int selStart, int selEnd) {
		CallArgs args = buildSpanBatch(selStart, selEnd);
		if (args != null) {
			contextListener.dispatch(args.actionCode, args.intArgs, args.intArgs.length, args.objectArgs, args.objectArgs.length);
		}
		updateSpanFlag(null, selStart, selEnd);
	}

	@Override
	public void onStateChanged(int state) {
		if (contextListener != null) {
			int[] intArgs = new int[] { state };
			Object[] objectArgs = new Object[] { };
			if (state == 3) {
				contextListener.dispatch(16777472, intArgs, intArgs.length, objectArgs, objectArgs.length);
			}
		}
	}

	private final CallArgs buildSpanBatch(int selStart, int selEnd) {
		CallArgs args = null;
		if (selStart >= 0 && selEnd >= 0) {
			AppLog.debug(StringDecoder.lastIndexOf(4, ""),
					new StringBuilder(StringTable.valueOf("", 341)).append(selStart).append(StringDecoder.lastIndexOf(4, ""))
							.append(selEnd).append(StringDecoder.lastIndexOf(735, ""))
							.append(selStart == selEnd ? StringDecoder.lastIndexOf(2035, "") : StringTable.valueOf("", 6))
							.toString());
			if (contextListener != null) {
				Editable text = getText();
				if (selStart == selEnd) {
					args = new CallArgs();
					try {
						int fontColor = getTextColor();
						int gravity = getAlignment();
						int underline = getStyleBits();
						int staticText = getMaxLength();
						int indent = getIndent();
						int status = getBoldFlag();
						int[] intArgs;
						if (super.cursorIndex != -1) {
							intArgs = new int[] { super.cursorIndex };
							args.actionCode = 16777344;
							super.cursorIndex = -1;
						} else {
							intArgs = new int[] { gravity | underline | staticText | indent | status | 0x10 | 1, (int) getTextSize(), fontColor };
							args.actionCode = 16777248;
						}
						args.intArgs = intArgs;
						args.objectArgs = new Object[] { };
					} catch (Exception ex) {
						ex.printStackTrace();
						args = null;
					}
				} else if (text != null && text.length() > 0) {
					args = new CallArgs();
					if (selStart > selEnd) {
						int end = selStart;
						selStart = selEnd;
						selEnd = end;
					}
					int[] intArgs = { selStart, selEnd };
					Object[] objectArgs = { text.subSequence(selStart, selEnd) };
					if (objectArgs[0] == null) {
						objectArgs[0] = "";
					}
					args.actionCode = 16777280;
					args.intArgs = intArgs;
					args.objectArgs = objectArgs;
				}
			}
		} else
			AppLog.debug(StringDecoder.lastIndexOf(851, ""),
					new StringBuilder(StringDecoder.lastIndexOf(2491, "")).append(selStart).append(StringTable.valueOf("", 187))
							.append(selEnd).append(StringTable.valueOf("", 2279)).toString());

		return args;
	}

	private final boolean updateSpanFlag(String text, int selStart, int selEnd) {
		boolean flag = super.dirty2;
		if (selStart == selEnd && !flag) {
			int fontColor = getTextColor();
			if (fontColor != -1 && (fontColor & 0x00ffffff) != 0) {
				flag = true;
			} else {
				int gravity = getAlignment();
				if (gravity != 4 && gravity != 0) {
					flag = true;
				} else {
					int staticText = getMaxLength();
					if (staticText != DEFAULT_LIMIT && staticText != 0) {
						flag = true;
					} else {
						int underline = getStyleBits();
						int indent = getIndent();
						int fontstep = getBoldFlag();
						if (underline != 0 || indent != 0 || fontstep != 0) {
							flag = true;
						}
					}
				}
			}
			if (!flag && text != null && text.length() > 0) {
				if (text.indexOf(0xfffc) >= 0) {
					flag = true;
				} else if (text.indexOf(12307) >= 0) {
					flag = true;
				}
			}
			if (flag) {
				super.dirty2 = flag;
			}
		}
		return flag;
	}

	public boolean isHtmlSuppressed() {
		return htmlSuppressed;
	}

	@Override
	public void postSelectionStart() {
		try {
			if (isSelectionAllowed()) {
				dirty4 = false;
				super.postSelectionStart();
			} else {
				AppLog.debug(StringDecoder.lastIndexOf(-62, ""), StringTable.valueOf("", -117));
			}
		} catch (AttachmentException3 e) { }
	}

	public boolean isUndoAvailable() {
		return isSelectionAllowed();
	}

	@Override
	public void postRedrawMessage() {
		if (isRedrawAllowed()) {
			dirty4 = false;
			super.postRedrawMessage();
		} else {
			AppLog.debug(StringDecoder.lastIndexOf(19, ""), StringDecoder.lastIndexOf(777, ""));
		}
	}

	@Override
	public void resetState() {
		super.resetState();
	}
}
