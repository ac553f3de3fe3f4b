package jp.co.ixvano.carriermail;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SpanMarkerUtil
{
	private static final String logTag;
	private static final boolean traceLogging = false;
	private static final boolean verboseLogging = false;
	private static final boolean dumpOnError = false;
	private static final boolean strictMode = false;
	
	/**
	 * オブジェクトプール機能を有効にするか否か
	 */
	private static final boolean recycleEnabled = false;

	static {
		try {
			logTag = SpanMarkerUtil.class.getCanonicalName();
			markerPool = new ArrayList<TextRun>();
			recycledMarkers = new ArrayList<SoftReference<TextRun>>();
			recycledStyleMarkers = new ArrayList<SoftReference<TextRun>>();
			recycledSpanMarkers = new ArrayList<SoftReference<TextRun>>();
			recycledBlockMarkers = new ArrayList<SoftReference<TextRun>>();
			recycledLinkMarkers = new ArrayList<SoftReference<TextRun>>();
		} catch (final MarkupException e) {
			throw e;
		}
	}

	/**
	 * プーリンググループ
	 */
	private static List<TextRun> markerPool;
	
	private static List<SoftReference<TextRun>> recycledMarkers;
	private static List<SoftReference<TextRun>> recycledStyleMarkers;
	private static List<SoftReference<TextRun>> recycledSpanMarkers;
	private static List<SoftReference<TextRun>> recycledBlockMarkers;
	private static List<SoftReference<TextRun>> recycledLinkMarkers;
	
	public static TextRun cloneMarker(final int position, final TextRun source)
	{
		TextRun ret = null;
		if (source != null) {
			try {
				if (source.type == 1) {
					ret = newBlockMarker(position, (HtmlTextMarker)source);
				} else if (source.type == 131) {
					ret = copySourceMarker(position, source);
				} else if (source.type == 2) {
					ret = newImageMarker(position, source);
				} else if (source.type == 0) {
					ret = newRootMarker();
				} else if (source.type == 132) {
					ret = newLinkMarker(position, source);
				}
			} catch (final MarkupException e) {
			}
		}
		return ret;
	}
	
	public static HtmlTextMarker newBlockMarker(final int position, final TextRun source)
	{
		HtmlTextMarker ret = null;
		synchronized (markerPool) {
			if (recycleEnabled)
				ret = (HtmlTextMarker) takeFromPool(recycledBlockMarkers);
			if (ret == null) {
				ret = new HtmlTextMarker(position, null);
			} else {
				ret.setStart(position);
			}
			returnToPool(ret);
			if ((source != null) && (source.attributes != null))
				ret.attributes = MailTextStyle.copyOf(source.attributes);
			if ((source != null) && source.dirty)
				ret.dirty = true;
			return ret;
		}
	}
	
	public static RichTextChain newRootMarker()
	{
		RichTextChain ret = null;
		synchronized (markerPool) {
			if (recycleEnabled)
				ret = (RichTextChain) takeFromPool(recycledMarkers);
			if (ret == null) {
				ret = new RichTextChain();
			}
			returnToPool(ret);
			return ret;
		}
	}

	public static ImageTag newImageMarker(final int position, final TextRun source)
	{
		ImageTag ret = null;
		synchronized (markerPool) {
			if (recycleEnabled)
				ret = (ImageTag) takeFromPool(recycledStyleMarkers);
			if (ret == null) {
				ret = new ImageTag(position);
			} else {
				ret.setStart(position);
			}
			if ((source != null) && (source.attributes != null))
				ret.attributes = MailTextStyle.copyOf(source.attributes);
			if ((source != null) && source.dirty)
				ret.dirty = true;
			returnToPool(ret);
			return ret;
		}
	}

	public static HorizontalRuleTag copySourceMarker(final int position, final TextRun source)
	{
		HorizontalRuleTag ret = newSourceMarker(position, (source != null)?source.getAttributes():null);
		if ((ret != null) && (source != null) && source.dirty)
			ret.dirty = true;
		return ret;
	}
	
	public static HorizontalRuleTag newSourceMarker(final int position, final MailTextStyle style)
	{
		HorizontalRuleTag ret = null;
		synchronized (markerPool) {
			if (recycleEnabled)
				ret = (HorizontalRuleTag) takeFromPool(recycledSpanMarkers);
			if (ret == null) {
				ret = new HorizontalRuleTag(position);
			} else {
				ret.setStart(position);
			}
			
			if (style != null)
				ret.setAttributes(MailTextStyle.copyOf(style));
			
			returnToPool(ret);
			return ret;
		}
	}

	public static FlashElement newLinkMarker(final int position, final TextRun source)
	{
		FlashElement ret = null;
		synchronized (markerPool) {
			if (recycleEnabled)
				ret = (FlashElement) takeFromPool(recycledLinkMarkers);
			if (ret == null) {
				ret = new FlashElement(position);
			} else {
				ret.setStart(position);
			}
			if ((source != null) && (source.attributes != null))
				ret.attributes = MailTextStyle.copyOf(source.attributes);
			if ((source != null) && source.dirty)
				ret.dirty = true;
			returnToPool(ret);
			return ret;
		}
	}
	
	// プールは無効のため常にnull
	@SuppressWarnings("unused")
	private static TextRun takeFromPool(final List<SoftReference<TextRun>> recyclePool)
	{
		return null;
	}
	
	@SuppressWarnings("unused")
	private static void returnToPool(final TextRun marker)
	{
	}

	@SuppressWarnings("unused")
	private static boolean isPooled(final TextRun marker)
	{
		boolean ret = false;
		return ret;
	}

	public static void disposeMarker(final TextRun marker)
	{
		synchronized (markerPool) {
			if (isPooled(marker)) {
			}
			if (marker != null)
				marker.reset();
			return;
		}
	}

	public static void dumpMarkers()
	{
		try {
			AppLog.debug(logTag, StringResolver.resolve("a`gfedkjihon\u001b<55r>5'=2**yx\u007f~}|cba", 66));
			
			for (TextRun marker : markerPool) {
				AppLog.info(logTag, " " + marker.serialNumber + " " + marker.toString()); 
			}
			AppLog.debug(logTag, StringDecoder.decode(113, "rqpwvut{zyx\u007f~}|#\"! '&%$+*)(/.-,32"));
			return;
		} catch (final MarkupException e) {
		}
	}
	
	public static void clearPools()
	{
		if (recycleEnabled) {
			recycledMarkers.clear();
			recycledStyleMarkers.clear();
			recycledSpanMarkers.clear();
			recycledBlockMarkers.clear();
		}
	}
	
	public static RichTextChain fromEditable(final RichEditText editor, final Editable from, final int beginOffset, final int endOffset, final boolean removeSpans)
	{
		Object[] spans = from.getSpans(0, from.length(), Object.class);
		if (spans == null)
			spans = new Object[0];
		// ソートする
		Arrays.sort(spans, new Comparator<Object>() {
			@Override
			public int compare(final Object a, final Object b)
			{
				int ret = 0;
				int aSpan;
				int bSpan;
				try {
					
					aSpan = from.getSpanStart(a);
					bSpan = from.getSpanStart(b);
					
					if (aSpan < bSpan)
						ret = -1;
					else if (aSpan > bSpan)
						ret = 1;
				} catch (final MarkupException e) {
				}
				return ret;
			} 
		});
		
		final RichTextChain converted = newRootMarker();
		TextRun activeMarker = converted;
		int minp = beginOffset;
		for (int spanPointer = 0; spanPointer < spans.length; spanPointer ++) {
			final int start = from.getSpanStart(spans[spanPointer]);
			int end = from.getSpanEnd(spans[spanPointer]);
			if (start >= beginOffset) {
				if (minp > start) {
					end = minp;
				} else if (end > endOffset) {
					end = minp;
				} else if (spans[spanPointer] instanceof FlashSpan) {
					AppLog.debug(StringResolver.resolve("\u000b\u0010\b\n\b\u001d\u001d", -29),
							StringResolver.resolve("daqKfzboy\u007fK|`}Bbrz{ss\"9uyvx}k", 3));
					// まず挿入前にインライン文字列をマークしておく
					if (minp < start)
						activeMarker = appendTextRun(from, activeMarker, start);
					final FlashSpan fs  = (FlashSpan) spans[spanPointer];
					if (fs.getSource() != null) {
						final FlashElement linkMarker = newLinkMarker(start, null);
						linkMarker.setBasePath(editor.getStyleResolver().getCachePath());
						linkMarker.setSpan(fs);
						linkMarker.setLength(2);
						linkMarker.linkAfter(activeMarker);
						if (removeSpans)
							from.removeSpan(spans[spanPointer]);
						spans[spanPointer] = null;
						activeMarker = linkMarker;
					} else {
						end = minp;
					}
				} else if (spans[spanPointer] instanceof ImageSpan) {
					// まず画像の挿入前にインライン文字列をマークしておく
					if (minp < start)
						activeMarker = appendTextRun(from, activeMarker, start);
					final ImageSpan span = (ImageSpan) (spans[spanPointer]);
					if (span.getSource() != null) {
						Rect bounds = null;
						final Drawable maybeDrawable = span.getDrawable();
						if (maybeDrawable != null)
							bounds = maybeDrawable.getBounds();
						
						// 画像の挿入前にブロックを開始
						if ((start > 0) && from.length() >= start && from.charAt(start - 1) == '\n') {
							final HtmlTextMarker blockMarker = newBlockMarker(start, null);
							blockMarker.linkAfter(activeMarker);
							activeMarker = blockMarker;
						}
						
						final ImageTag imgMarker = newImageMarker(start, null);
						String sourceId = null;
						if (span instanceof BitmapImageSpan)
							sourceId = ((BitmapImageSpan) span).sourceId;
						if (sourceId == null)
							sourceId = StringResolver.resolve("jidab'ydl", 3);
						imgMarker.updateImageInfo(new ImageHolder(editor.getStyleResolver(), span.getSource(), sourceId, bounds));
						imgMarker.setLength(1);
						imgMarker.linkAfter(activeMarker);
						if (removeSpans)
							from.removeSpan(spans[spanPointer]);
						spans[spanPointer] = null;
						activeMarker = imgMarker;
					} else {
						end = minp;
					}
				} else if (spans[spanPointer] instanceof AnimatedImage) {
					// まず画像の挿入前にインライン文字列をマークしておく
					if (minp < start)
						activeMarker = appendTextRun(from, activeMarker, start);
					final AnimatedImage span = (AnimatedImage) (spans[spanPointer]);
					if ((span.title != null) || (span.pages != -1)) {
						TextRun previous;
						// 画像の挿入前にブロックを開始
						if ((start > 0) && from.length() >= start && from.charAt(start - 1) == '\n') {
							final HtmlTextMarker blockMarker = newBlockMarker(start, null);
							previous = blockMarker;
							blockMarker.linkAfter(activeMarker);
						} else {
							previous = activeMarker;
						}

						final ImageTag imgMarker = newImageMarker(start, null);
						activeMarker = imgMarker;
						if (span.title != null)
							imgMarker.updateImageInfo(new ImageHolder(editor.getStyleResolver(), span.title, span.caption, span.bounds));
						else
							imgMarker.updateImageInfo(new ImageHolder(editor.getStyleResolver(), span.pages, span.caption, span.bounds));
						imgMarker.setLength(1);
						imgMarker.linkAfter(previous);
						if (removeSpans)
							from.removeSpan(spans[spanPointer]);
						spans[spanPointer] = null;
					} else {
						end = minp;
					}
				} else if (spans[spanPointer] instanceof AnimatedMovieSpan) {
					// まず画像の挿入前にインライン文字列をマークしておく
					if (minp < start)
						activeMarker = appendTextRun(from, activeMarker, start);
					final AnimatedMovieSpan span = (AnimatedMovieSpan) (spans[spanPointer]);
					if ((span.getText() != null) || (span.getSpanIndex() != -1)) {
						final Rect bounds = span.getBounds();
						
						TextRun previous;
						// 画像の挿入前にブロックを開始
						if ((start > 0) && from.length() >= start && from.charAt(start - 1) == '\n') {
							final HtmlTextMarker blockMarker = newBlockMarker(start, null);
							previous = blockMarker;
							blockMarker.linkAfter(activeMarker);
						} else {
							previous = activeMarker;
						}

						final ImageTag imgMarker = newImageMarker(start, null);
						activeMarker = imgMarker;
						if (span.getText() != null)
							imgMarker.updateImageInfo(new ImageHolder(editor.getStyleResolver(), span.getText(), StringResolver.resolve("mhg`m&mbj", 4), bounds));
						else
							imgMarker.updateImageInfo(new ImageHolder(editor.getStyleResolver(), span.getSpanIndex(), StringResolver.resolve("dcnwt=t}s", 141), bounds));
						imgMarker.setLength(1);
						imgMarker.linkAfter(previous);
						if (removeSpans)
							from.removeSpan(spans[spanPointer]);
						spans[spanPointer] = null;
					} else {
						end = minp;
					}
				} else if (spans[spanPointer] instanceof HorizontalRuleSpan) {
					// まず挿入前にインライン文字列をマークしておく
					if (minp < start)
						activeMarker = appendTextRun(from, activeMarker, start);

					// 水平線の前にブロックを開始
					final HtmlTextMarker blockMarker = newBlockMarker(start, null);
					blockMarker.linkAfter(activeMarker);
					// 水平線挿入
					final HorizontalRuleTag spanmarker = newSourceMarker(start, (MailTextStyle) null);
					activeMarker = spanmarker;
					spanmarker.setLength(2);
					spanmarker.linkAfter(blockMarker);
					spanmarker.setStyle(new HorizontalRuleSpan((HorizontalRuleSpan) spans[spanPointer]));
					if (removeSpans)
						from.removeSpan(spans[spanPointer]);
					spans[spanPointer] = null;
				} else {
					end = minp;
				}
			} else {
				end = minp;
			}
			minp = end;
		}

		// 残りの文字列をマークする
		if (minp < endOffset) {
			appendTextRun(from, activeMarker, endOffset);
		}
		for (int spanPointer = 0; spanPointer < spans.length; spanPointer ++) {
			if (spans[spanPointer] == null)
				continue;
			final int start = from.getSpanStart(spans[spanPointer]);
			final int end = from.getSpanEnd(spans[spanPointer]);
			// テストレンジを通っているか？
			if (end >= beginOffset && endOffset >= start) {
				final int startLimit = (start < beginOffset)?beginOffset:start;
				int endLimit = (end < endOffset)?end:endOffset;
				// 範囲の直後が改行なら、その改行も範囲に含める。
				if (!(endLimit >= endOffset || from.charAt(endLimit) != '\n' || startLimit >= endLimit || from.charAt(endLimit - 1) == '\n')) {
					endLimit ++;
				}
				if (spans[spanPointer] instanceof StyleSpan) {
					switch (((StyleSpan) spans[spanPointer]).getStyle()) {
					case Typeface.BOLD:
						converted.setAttributeInRange(0, 1, startLimit, endLimit);
						break;
					case Typeface.ITALIC:
						converted.setAttributeInRange(1, 1, startLimit, endLimit);
						break;
					case Typeface.BOLD_ITALIC:
						converted.setAttributeInRange(0, 1, startLimit, endLimit);
						converted.setAttributeInRange(1, 1, startLimit, endLimit);
						break;
					}
					if (removeSpans)
						from.removeSpan(spans[spanPointer]);
				} else if (spans[spanPointer] instanceof TypefaceSpan) {
					converted.setAttributeInRange(4, ((TypefaceSpan) spans[spanPointer]).getFamily(), startLimit, endLimit);
					if (removeSpans)
						from.removeSpan(spans[spanPointer]);
				} else if (spans[spanPointer] instanceof RelativeSizeSpan) {
					final float m = ((RelativeSizeSpan) spans[spanPointer]).getSizeChange();
					if (m > 1)
						converted.setAttributeInRange(5, 2, startLimit, endLimit);
					if (m < 1)
						converted.setAttributeInRange(5, 8, startLimit, endLimit);
					if (removeSpans)
						from.removeSpan(spans[spanPointer]);
				} else if (spans[spanPointer] instanceof TextAppearanceSpan) {
					final TextAppearanceSpan tap = (TextAppearanceSpan) spans[spanPointer];
	
					final String source = tap.getFamily();
					if (source != null)
						converted.setAttributeInRange(4, source, startLimit, endLimit);
					final ColorStateList cl = tap.getTextColor();
					if (cl != null)
						converted.setAttributeInRange(3, cl.getDefaultColor(), startLimit, endLimit);
					int scale = tap.getTextSize();
					if ((scale != -1) && (scale !=0)) {
						// < S / S < M / M < L / L
						if (scale <= DimensionConfig.actualDimens[0])
							scale = 8;
						else if (scale >= DimensionConfig.actualDimens[2])
							scale = 2;
						else
							scale = 4;
						converted.setAttributeInRange(5, scale, startLimit, endLimit);
					}
					final int style = tap.getTextStyle();
					if (style != 0) {
						if ((style & Typeface.BOLD) == Typeface.BOLD)
							converted.setAttributeInRange(0, 1, startLimit, endLimit);
						if ((style & Typeface.ITALIC) == Typeface.ITALIC)
							converted.setAttributeInRange(1, 1, startLimit, endLimit);
					}
					if (removeSpans)
						from.removeSpan(spans[spanPointer]);
				} else if (spans[spanPointer] instanceof ForegroundColorSpan) {
					converted.setAttributeInRange(3, ((ForegroundColorSpan) spans[spanPointer]).getForegroundColor(), startLimit, endLimit);
					if (removeSpans)
						from.removeSpan(spans[spanPointer]);
				} else if (spans[spanPointer] instanceof AlignmentSpan) {
					final AlignmentSpan as = (AlignmentSpan) spans[spanPointer];
					if (as.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE)
						converted.setAttributeInRange(6, 1024, startLimit, endLimit);
					else if (as.getAlignment() == Layout.Alignment.ALIGN_CENTER)
						converted.setAttributeInRange(6, 512, startLimit, endLimit);
					if (removeSpans)
						from.removeSpan(spans[spanPointer]);
				} else if (spans[spanPointer] instanceof ParagraphMarker) {
					converted.markRange(startLimit, endLimit);
					if (removeSpans)
						from.removeSpan(spans[spanPointer]);
				} else if (spans[spanPointer] instanceof UnderlineSpan) {
					converted.setAttributeInRange(9, 1, startLimit, endLimit);
					if (removeSpans)
						from.removeSpan(spans[spanPointer]);
				} else {
					AppLog.warn(StringDecoder.decode(5, "VR^DL^NTY"),
								new StringBuilder(StringResolver.resolve("\u0013)#'%<\"m=?1?r", 198)).append(spans[spanPointer]).toString());
				}
			}
		}
		for (int spanPointer = 0; spanPointer < spans.length; spanPointer ++) {
			if (spans[spanPointer] != null && (spans[spanPointer] instanceof HtmlTextMarker)) {
				final HtmlTextMarker marker = (HtmlTextMarker) spans[spanPointer];
				
				// まだ生きてるブロックマーカーだけの場合
				if (marker.isActive() == false)
					continue;
				
				final int start = from.getSpanStart(spans[spanPointer]);
				final int end = from.getSpanEnd(spans[spanPointer]);
				// テストレンジを通っているか？
				if (end >= beginOffset && endOffset >= start) {
					final int startLimit = (start < beginOffset)?beginOffset:start;
					int endLimit = (end < endOffset)?end:endOffset;
					// 範囲の直後が改行なら、その改行も範囲に含める。
					if (!(endLimit >= endOffset || from.charAt(endLimit) != '\n' || startLimit >= endLimit || from.charAt(endLimit - 1) == '\n'))
						endLimit++;

					MailTextStyle ms = marker.getAttributes();
					for (Map.Entry<Integer,Object> property : ms.entries())
						converted.setAttributeInRange(property.getKey(), property.getValue(), startLimit, endLimit);
				}
			}
		}
		converted.shiftFollowing(-beginOffset);
		return converted;
	}
	
	// 直前のマーカーの末尾から end までを文字列のブロックとしてつなぐ
	private static TextRun appendTextRun(final CharSequence text, final TextRun previous, final int end)
	{
		TextRun ret = null;
		try {
			final int previousEnd = previous.getEnd();
			final TextRun textMarker = newBlockMarker(previousEnd, null);
			if (textMarker != null) {
				textMarker.setLength(end - previousEnd);
				textMarker.linkAfter(previous);
				ret = textMarker.splitLines(text);
			}
		} catch (final MarkupException e) {
		}
		return ret;
	}
	
	@SuppressWarnings("unused")
	private static boolean canMergeBlocks(final CharSequence renderer, final int stylePointerAfter, final int end, final TextRun activeRun, final TextRun list, final TextRun style, final boolean simpleMode)
	{
		return true;
	}
	
	public static int findLength(final RichTextChain root, final CharSequence from, final int beginOffset, final int endOffset)
	{
		return 0;
	}
	
	public static void writeMarker(final Parcel parcelOut, final int flags, final TextRun source)
	{
		try {
			if (source.type == 1)
				parcelOut.writeInt(0);
			else if (source.type == 2)
				parcelOut.writeInt(1);
			else if (source.type == 131)
				parcelOut.writeInt(2);
			else if (source.type == 0)
				parcelOut.writeInt(3);
			else if (source.type == 132)
				parcelOut.writeInt(4);
			else
				parcelOut.writeInt(-1);
			source.writeToParcel(parcelOut, flags);
		} catch (final MarkupException e) {
		}
	}
	
	public static TextRun readMarker(final CacheStorage storage, final Parcel parcelIn)
	{
		TextRun result = null;
		 
		int type = parcelIn.readInt();
		if (type == 0) {
			result = new HtmlTextMarker(parcelIn);
		} else if (type == 1) {
			result = new ImageTag(storage, parcelIn);
		} else if (type == 2) {
			result = new HorizontalRuleTag(parcelIn);
		} else if (type == 3) {
			result = new RichTextChain(parcelIn);
		} else if (type == 4) {
			result = new FlashElement(parcelIn);
		}

		if (result != null) {
			synchronized (SpanMarkerUtil.markerPool) {
				SpanMarkerUtil.markerPool.add(result);
			}
		}

		return result;
	}
	
	public static void removeStyleSpans(final Spannable buffer)
	{
		if (buffer != null) {
			final Class<?>[] removeLevels = {
				ImageSpan.class,
				AnimatedMovieSpan.class,
				HorizontalRuleSpan.class,
				StyleSpan.class,
				TypefaceSpan.class,
				RelativeSizeSpan.class,
				TextAppearanceSpan.class,
				ForegroundColorSpan.class,
				AlignmentSpan.class,
				ParagraphMarker.class,
				UnderlineSpan.class
			};
			final Object[] spans = buffer.getSpans(0, buffer.length(), Object.class);
			for (final Object s : spans) {
				for (final Class<?> c : removeLevels) {
					if (c.isInstance(s)) {
						buffer.removeSpan(s);
					}
				}
			}
		}
	}
}
