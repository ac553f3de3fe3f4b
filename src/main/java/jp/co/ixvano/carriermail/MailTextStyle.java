/*
 * Holds a mail text style as a map from small integer keys to values, and turns that map either
 * into markup tags or into Android text spans. Keys 0 to 2 are flags whose presence alone matters.
 * Keys 3 and 5 carry Integer colour and size codes, key 4 a String, and keys 6 and 7 block-level
 * codes. The tag builders come in matched pairs with length counters that follow the same
 * branches, so emitted text and counted lengths stay in step. mergeWith strips from a copy the
 * attributes another style already carries. The Parcelable methods write key/value pairs ended by
 * a -1 key, and the Parcel constructor reads them back in that form.
 */
package jp.co.ixvano.carriermail;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.style.AlignmentSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values are cast by key in the methods below: key 4 to String in toString, and keys 3, 5, 6 and 7
 * to Integer, so storing another type under these keys throws ClassCastException when the style is
 * rendered.
 */
public class MailTextStyle implements Parcelable {
	private static final String OPEN_PREFIX = "";
	private static final String CLOSE_PREFIX = "";
	
	/**
	 * How many leading KEY_ORDER entries must all agree in mergeWith before the flag keys after
	 * them are compared.
	 */
	private static final int SPAN_KEY_COUNT = 3;
	
	/**
	 * Results of getTextSize: 30 for key 7 code 8192, 9 for key 7 codes 16384 and 32768, 5 for
	 * alignment 256 or when neither key 6 nor 7 is set, 20 for alignment 512 and 19 for 1024.
	 */
	private static final int MARQUEE_FONT_SIZE = 30;
	private static final int BLINK_FONT_SIZE = 9;
	private static final int DEFAULT_FONT_SIZE = 45;
	private static final int SMALL_FONT_SIZE = 5;

	private static final int FONT_SIZE_LARGE = 20;
	private static final int FONT_SIZE_MEDIUM = 19;

	private static final String EMPTY_TEXT = "";
	
	private static final boolean DEBUG_FLAG_A = false;
	private static final boolean DEBUG_FLAG_B = false;
	private static final String HTML_OUT_PREFIX = "[HTMLOUT]: ";
	private static final boolean DEBUG_FLAG_C = false;
	private static final String HTML_TAG_SIZE_PREFIX = "[HTMLTAGSIZE]: ";
	
	private static final String DIV_TAG = "DIV";
	private static final String MARQUEE_TAG = "MARQUEE";
	private static final String FONT_TAG = "FONT";
	private static final String BLINK_TAG = "BLINK";
	
	private static final String EMPTY_TAG_A = "";
	private static final String EMPTY_TAG_B = "";
	private static final String EMPTY_TAG_C = "";
	
	private static final String OPEN_DIV_TAG = "<DIV";
	private static final String CLOSE_DIV_TAG = "</DIV>";
	private static final String OPEN_MARQUEE_TAG = "<MARQUEE";
	private static final String CLOSE_MARQUEE_TAG = "</MARQUEE>";
	private static final String OPEN_FONT_TAG = "<FONT";
	private static final String CLOSE_FONT_TAG = "</FONT>";
	private static final String OPEN_BLINK_TAG = "<BLINK>";
	private static final String CLOSE_BLINK_TAG = "</BLINK>";
	
	private static final String EMPTY_TAG_D = "";
	private static final String EMPTY_TAG_E = "";
	private static final String EMPTY_TAG_F = "";
	
	private static final int STYLE_SIZE_SMALL = 5;
	private static final int STYLE_SIZE_LARGE = 10;
	private static final int STYLE_SIZE_MEDIUM_A = 6;
	private static final int STYLE_SIZE_MEDIUM_B = 6;
	private static final int STYLE_SIZE_NINE = 9;
	
	private static final int BOX_HEIGHT_SIXTEEN = 16;
	private static final int INDENT_WIDTH_EIGHT = 8;
	private static final int PADDING_THREE_A = 3;
	private static final int PADDING_THREE_B = 3;
	private static final int PADDING_SEVEN_A = 7;
	private static final int PADDING_THREE_C = 3;
	private static final int PADDING_SEVEN_B = 7;
	private static final int MARGIN_FOUR_A = 4;
	private static final int MARGIN_FOUR_B = 4;
	private static final int MARGIN_EIGHT = 8;
	private static final int MARGIN_FOUR_C = 4;
	
	private static final String CLASS_NAME;
	private static final int[] KEY_ORDER;
	
	static {
		CLASS_NAME = MailTextStyle.class.getCanonicalName();
		// Keys compared by mergeWith: the first SPAN_KEY_COUNT entries are
		// the font attributes, the rest bold, italic and underline.
		KEY_ORDER = new int[] { 
			4, 
			5, 
			3, 
			0, 
			1, 
			2
		};
	}
	
	/**
	 * The only style state; copyOf, replaceWith and putAll copy the value references into another
	 * map rather than the values.
	 */
	private HashMap<Integer, Object> attributes;
	/**
	 * Byte length used by getByteSize; zero or less means not yet computed, and put resets it
	 * whenever key 4 is written.
	 */
	private int cachedByteLength;
	
	public MailTextStyle() {
		this.cachedByteLength = 0;
		this.attributes = new HashMap<Integer, Object>();
	}
	
	/**
	 * Reads the pairs written by writeToParcel until the -1 key, storing each through put so the
	 * 6/7 exclusion holds while reading.
	 */
	public MailTextStyle(Parcel in) {
		this();
		
		ClassLoader classLoader = ClassLoader.getSystemClassLoader();
		int key = in.readInt();
		
		while (key != -1) {
			Object value = in.readValue(classLoader);
			this.put(key, value);
			
			key = in.readInt();
		}
	}
	
	/**
	 * The returned set is backed by the map, so removing entries through it changes this style
	 * without the rules put applies.
	 */
	public final Set<Map.Entry<Integer, Object>> entries() {
		try {
			return this.attributes.entrySet();
		} catch (StyleException ex) {
		}
		
		return null;
	}
	
	/**
	 * A null source yields an empty style rather than null.
	 */
	public static MailTextStyle copyOf(MailTextStyle source) {
		MailTextStyle copy = new MailTextStyle();
		
		if (source != null) {
			copy.attributes.putAll(source.attributes);
		}
		
		return copy;
	}
	
	/**
	 * Clearing first ensures keys absent from mailStyle do not survive; a null argument leaves
	 * this style empty.
	 */
	public void replaceWith(MailTextStyle mailStyle) {
		this.clear();
		
		if (mailStyle != null) {
			this.attributes.putAll(mailStyle.attributes);
		}
	}

	/**
	 * Returns false only when the key already maps to the very same object, because the check is
	 * by reference; an equal but separately boxed Integer outside the small-value cache counts as
	 * a change and returns true.
	 */
	public boolean put(int key, Object value) {
		final boolean isEqual
			= this.attributes.containsKey(key)
			&& this.attributes.get(key) == value;
		
		if (isEqual) {
			return false;
		}
		else {
			// A new key 4 value makes the cached byte length stale, so it is reset to be
			// recomputed.
			if (key == 4) {
				this.cachedByteLength = 0;
			}
			
			// Keys 6 and 7 exclude each other.
			if (key == 6) {
				this.attributes.remove(7);
			}
			else if (key == 7) {
				this.attributes.remove(6);
			}
			
			this.attributes.put(key, value);
			return true;
		}
	}
	
	/**
	 * Removing key 6 also drops key 7 and reports true if either was present; removing key 7
	 * leaves key 6 in place.
	 */
	public boolean remove(int key) {
		boolean result = false;
		
		if (key == 6) {
			result = this.attributes.remove(7) != null;
		}
		
		return this.attributes.remove(key) != null || result;
	}
	
	public Object get(int key) {
		try {
			return this.attributes.get(key);
		} catch (StyleException ex) {
		}
		
		return null;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		// Only keys 0 to 9 are printed, in ascending order, each prefixed by its
		// DimensionConfig.DIMEN_LABELS entry.
		for (int i = 0; i < 10; ++i) {
			if (this.attributes.containsKey(i)) {
				builder.append(DimensionConfig.DIMEN_LABELS[i]);
				
				// Keys 0 to 2 are flags, so only their label is printed; key 4 adds its String and
				// every other key adds its Integer in hex.
				if (i < 0 || i > 2) {
					if (i == 4) {
						builder.append(" ").append((String) this.attributes.get(i));
					}
					else {
						int hex = (Integer) this.attributes.get(i);
						builder.append(StringDecoder.lastIndexOf(10, "")).append(Integer.toHexString(hex));
					}
				}
				
				builder.append(" ");
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * Builds the closing tag of the block element set by key 7 or by the alignment.
	 */
	public CharSequence buildCloseTag() {
		// Stays null only if a StyleException is caught; otherwise one of the three branches below
		// always assigns it.
		CharSequence result = null;
		
		try {
			Object textSize = this.get(7);
			Object alignment = this.get(6);
			final String tag;
			
			// Key 7 is checked before key 6, so a block code takes precedence over an alignment;
			// only code 8192 selects a named tag, and any other code gives an empty name.
			if (textSize != null) {
				switch ((Integer) textSize) {
				case 8192:
					tag = StringResolver.valueOf("", -22);
					break;
				default:
					tag = "";
					break;
				}
				
				result = new StringBuilder(
						StringDecoder.lastIndexOf(124, ""))
						.append(tag)
						.append('>');
			}
			else if (alignment != null) {
				// Only alignments 512 and 1024 select a tag name; other codes such as 256 give an
				// empty name before the closing bracket.
				switch ((Integer) alignment) {
				case 512:
					tag = StringResolver.valueOf("", 44);
					break;
				case 1024:
					tag = StringDecoder.lastIndexOf(539, "");
					break;
				default:
					tag = "";
					break;
				}
				
				result = new StringBuilder(
						StringResolver.valueOf("", 25))
						.append(tag)
						.append('>');
			}
			else {
				// With neither key set, a fixed string is returned instead of a built tag.
				result = StringDecoder.lastIndexOf(86, "");
			}
		} catch (StyleException ex) {
		}
		
		return result;
	}
	
	/**
	 * Builds the opening tag of the block element.
	 */
	public CharSequence buildOpenTag(ClipboardFilter filter) {
		CharSequence result;
		
		// filter is dereferenced in the else branch, so callers must pass a non-null filter
		// whenever key 7 is absent, unlike getTagLength, which accepts null.
		if (this.get(7) != null) {
			result = StringDecoder.lastIndexOf(3, "");
		}
		else {
			result = new StringBuilder(
						StringDecoder.lastIndexOf(-39, ""));
			
			if (filter.suffix != null) {
				((StringBuilder) result).append(filter.suffix);
			}
		}
		
		return result;
	}
	
	/**
	 * Builds the opening style tags (font, bold, italic, underline).
	 */
	public CharSequence buildStyleTag(ClipboardFilter filter) {
		StringBuilder builder;
		
		try {
			builder = new StringBuilder();

			final Object textSize		= this.get(5);
			final Object textColor		= this.get(3);
			final String url			= null;

			final boolean hasTextSize = textSize != null
					&& (Integer) textSize != 4;
			// A font tag is opened only for a size code other than 4 or a non-zero colour, and
			// buildEndTag, getByteSize and getCloseTagLength repeat this exact test so the open
			// and close sides match.
			final boolean hasTextColor = textColor != null && (Integer) textColor != 0;
			final boolean hasUrl = url != null;

			if (hasTextSize || hasTextColor || hasUrl) {
				builder.append(StringResolver.valueOf("", 125));
				
				// Size codes 2 and 8 take filter.largeSize and filter.mediumSize; for example,
				// code 8 with mediumSize 3 appends the size attribute with value 3 and a closing
				// quote, while any other code, or a size of zero or less, adds no attribute.
				if (hasTextSize) {
					final int size;
					switch ((Integer) textSize) {
					case 2:
						size = filter.largeSize;
						break;
					case 8:
						size = filter.mediumSize;
						break;
					default:
						size = -1;
						break;
					}
					
					if (size > 0) {
						builder
								.append(StringResolver.valueOf("", 1485))
								.append(size)
								.append('"');
					}
				}
				if (hasTextColor) {
					builder
							.append(StringDecoder.lastIndexOf(53, ""))
							.append(MailTextUtils2.toHex6((Integer) textColor))
							.append('"');
				}
				if (hasUrl) {
					builder
							.append(StringDecoder.lastIndexOf(6, ""))
							.append(url)
							.append('"');
				}
				
				builder.append('>');
			}
			
			// Flag tags follow the font tag in key order 0, 1, 2; buildEndTag closes them 2, 1, 0
			// and then the font tag, keeping the nesting balanced.
			if (this.get(0) != null) {
				builder.append(StringResolver.valueOf("", 2301));
			}
			if (this.get(1) != null) {
				builder.append(StringDecoder.lastIndexOf(2397, ""));
			}
			if (this.get(2) != null) {
				builder.append(StringResolver.valueOf("", 2623));
			}
		} catch (StyleException ex) {
			builder = null;
		}
		
		return builder;
	}
	
	/**
	 * Builds the closing style tags in the reverse order of {@link #buildStyleTag}.
	 */
	public CharSequence buildEndTag() {
		final StringBuilder builder = new StringBuilder();
		
		if (this.get(2) != null) {
			builder.append(StringDecoder.lastIndexOf(4, ""));
		}
		
		if (this.get(1) != null) {
			builder.append(StringResolver.valueOf("", -70));
		}
		
		if (this.get(0) != null) {
			builder.append(StringDecoder.lastIndexOf(67, ""));
		}

		final Object textSize = this.get(5);
		final Object textColor = this.get(3);
		final String url = null;
		
		final boolean hasTextSize = textSize != null &&
				(Integer) textSize != 4;
		final boolean hasTextColor = textColor != null &&
				(Integer) textColor != 0;
		final boolean hasUrl = url != null;
		
		if (hasTextSize || hasTextColor || hasUrl) {
			builder.append(StringResolver.valueOf("", -72));
		}
		
		return builder;
	}
	
	public synchronized MailTextStyle mergeWith(MailTextStyle mailStyle) {
		try {
			// Works on a copy, so neither this style nor mailStyle is changed.
			MailTextStyle resultStyle = MailTextStyle.copyOf(this);
			boolean colorNotMatch = false;
			boolean noColorEntry = false;
			
			// If either style is empty or mailStyle is null, no comparison is made and the result
			// is a copy minus keys 6 and 7.
			if (this.size() > 0 && mailStyle != null && mailStyle.size() > 0) {
				// Compares keys 4, 5 and 3; any difference, including a key present on one side
				// only, stops the merge and keeps every attribute of the copy.
				for (int i = 0; i < SPAN_KEY_COUNT; ++i) {
					final int key = KEY_ORDER[i];
					
					final Object oldValue = this.get(key);
					final Object newValue = mailStyle.get(key);
					
					if (oldValue != null) {
						noColorEntry = true;
						
						if (!oldValue.equals(newValue)) {
							colorNotMatch = true;
							break;
						}
					}
					else if (newValue != null) {
						colorNotMatch = true;
						break;
					}
				}
				
				// All three font keys agree here; if this style has any of them, all three are
				// dropped because mailStyle already supplies them.
				if (!colorNotMatch) {
					if (noColorEntry) {
						resultStyle.remove(5);
						resultStyle.remove(3);
						resultStyle.remove(4);
					}
					
					// Flag keys 0, 1 and 2 are then compared in order, and each equal one is
					// removed; the first mismatch stops the loop, so later flags are kept. For
					// example, this {3:c, 0:x, 1:y} against {3:c, 0:x} drops 3 and 0 and returns
					// {1:y}.
					for (int i = SPAN_KEY_COUNT; i < KEY_ORDER.length; ++i) {
						final int key = KEY_ORDER[i];
						
						final Object oldValue = this.get(key);
						final Object newValue = mailStyle.get(key);
						
						if (oldValue != null) {
							if (!oldValue.equals(newValue)) {
								break;
							}
							else {
								resultStyle.remove(key);
							}
						}
						else {
							final boolean testB = newValue == null;
							if (!testB) {
								break;
							}
						}
					}
				}
			}
			
			// Block keys never carry into the merged style, whatever the comparison found.
			resultStyle.remove(6);
			resultStyle.remove(7);
			
			return resultStyle;
		} catch (StyleException ex) {
		}
		
		return null;
	}
	
	/**
	 * Codes that match no case fall out of their switch and return 0; for example, key 7 set to 1
	 * gives 0 even though key 6 is never consulted.
	 */
	public int getTextSize() {
		try {
			final Object textSize = this.get(7);
			final Object alignment = this.get(6);
			
			if (textSize != null) {
				switch ((Integer) textSize) {
				case 8192:
					return MARQUEE_FONT_SIZE;
				case 16384:
					/* fall through */
				case 32768:
					return BLINK_FONT_SIZE;
				}
			}
			else if (alignment != null) {
				switch ((Integer) alignment) {
				case 256:
					return SMALL_FONT_SIZE;
				case 512:
					return FONT_SIZE_LARGE;
				case 1024:
					return FONT_SIZE_MEDIUM;
				}
			}
			else {
				return SMALL_FONT_SIZE;
			}
		} catch (StyleException ex) {
		}
		
		return 0;
	}
	
	/**
	 * Follows the branches of buildOpenTag: 10 with key 7, otherwise 6 plus the suffix length,
	 * with a null filter counted as having no suffix; for example, a 2-character suffix gives 8.
	 */
	public int getTagLength(ClipboardFilter filter) {
		int buf = 0;
		
		if (this.get(7) != null) {
			buf = 10;
		}
		else {
			buf = 6;
			
			if (filter != null && filter.suffix != null) {
				buf += filter.suffix.length();
			}
		}
		
		return buf;
	}
	
	/**
	 * Counts the bytes of the buildStyleTag output: 6 for a bare font tag, 15 when size code 2 or
	 * 8 adds an attribute, plus 16 for colour, 3 each for keys 0 and 1 and 7 for key 2; for
	 * example, size 8, a colour and key 0 give 15 + 16 + 3 = 34.
	 */
	public int getByteSize(ClipboardFilter filter) {
		int buf = 0;
		
		final Object textSize = this.get(5);
		final Object textColor = this.get(3);
		final String url = null;
		final boolean hasTextSize = textSize != null &&
				(Integer) textSize != 4;
		final boolean hasTextColor = textColor != null &&
				(Integer) textColor != 0;
		final boolean hasUrl = url != null;

		if (hasTextSize || hasTextColor || hasUrl) {
			if (hasTextSize) {
				switch ((Integer) textSize) {
				case 2:
					/* fall through */
				case 8:
					buf = 15;
					break;
				default:
					buf = 6;
					break;
				}
			}
			else {
				buf = 6;
			}
			if (hasTextColor) {
				buf += 16;
			}
			if (hasUrl) {
				if (this.cachedByteLength <= 0) {
					try {
						final String encoding = filter != null ?
								filter.getCharset()
								: null;
						
						final String charset;
						
						if (encoding != null) {
							charset = filter.normalizeCharset(encoding);
						}
						else {
							charset = null;
						}
						
						if (charset != null) {
							this.cachedByteLength = url.getBytes(charset).length;
						}
						else {
							this.cachedByteLength = url.getBytes().length;
						}
					} catch (Exception ex) {
					}
				}
				
				buf += 8 + this.cachedByteLength;
			}
		}
		
		if (this.get(0) != null) {
			buf += 3;
		}
		if (this.get(1) != null) {
			buf += 3;
		}
		if (this.get(2) != null) {
			buf += 7;
		}
		
		return buf;
	}
	
	/**
	 * The length of the line's block tag that {@link #buildCloseTag} writes.
	 */
	public int getLineCloseTagLength() {
		CharSequence tag = buildCloseTag();
		return tag != null ? tag.length() : 0;
	}
	
	/**
	 * Follows buildEndTag: 8 for key 2, 4 each for keys 1 and 0, and 7 for the font close; for
	 * example, keys 0 and 2 with a colour give 8 + 4 + 7 = 19.
	 */
	public int getCloseTagLength() {
		int buf = 0;
		
		try {
			if (this.get(2) != null) {
				buf += 8;
			}
			if (this.get(1) != null) {
				buf += 4;
			}
			if (this.get(0) != null) {
				buf += 4;
			}
			
			final Object textSize = this.get(5);
			final Object textColor = this.get(3);
			final String url = null;
			
			final boolean hasTextSize = textSize != null &&
					(Integer) textSize != 4;
			final boolean hasTextColor= textColor != null &&
					(Integer) textColor != 0;
			final boolean hasUrl = url != null;
			
			if (hasTextSize || hasTextColor || hasUrl) {
				buf += 7;
			}
		} catch (StyleException ex) {
			buf = 0;
		}
		
		return buf;
	}
	
	/**
	 * Only codes 512 (centre) and 1024 (opposite) produce a span; other codes, such as 256, yield
	 * null, so the layout's normal alignment applies.
	 */
	public AlignmentSpan getAlignmentSpan() {
		try {
			final Object alignment = this.attributes.get(6);
			
			if (alignment != null) {
				switch ((Integer) alignment) {
				case 512:
					return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
				case 1024:
					return new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
				default:
					return null;
				}
			}
		} catch (StyleException ex) {
		}
		
		return null;
	}
	
	public List<Object> toSpans(List<Object> spanList) {
		try {
			// Starts at the middle dimension, which key 5 code 4 also selects, so a missing size
			// and code 4 render alike.
			int textSize = DimensionConfig.actualDimens[1];
			ColorStateList textColor = null;
			
			boolean useNoColorSpan = false;
			
			boolean createSpan = false;
			int spanStyle = 0x0;
	
			// A caller's list is appended to and returned; a new list is made only for null.
			if (spanList == null) {
				spanList = new ArrayList<Object>();
			}
			
			// HashMap order does not affect the appearance span, because flags and size accumulate
			// first; alignment and key 9 underline spans are added as they are met, so they
			// precede the appearance span in the list.
			for (Map.Entry<Integer, Object> attr : this.attributes.entrySet()) {
				switch (attr.getKey()) {
				case 0:
					createSpan = true;
					spanStyle |= Typeface.BOLD;
					break;
					
				case 1:
					createSpan = true;
					spanStyle |= Typeface.ITALIC;
					break;
					
				case 2:
					createSpan = true;
					useNoColorSpan = true;
					break;
					
				case 5:
					createSpan = true;
					
					// Size codes 8, 4 and 2 pick dimensions 0, 1 and 2; any other code keeps the
					// current size.
					switch ((Integer) attr.getValue()) {
					case 8:
						textSize = DimensionConfig.actualDimens[0];
						break;
					case 4:
						textSize = DimensionConfig.actualDimens[1];
						break;
					case 2:
						textSize = DimensionConfig.actualDimens[2];
						break;
					}
					break;
					
				case 3:
					createSpan = true;
					textColor = ColorStateList.valueOf(
							(Integer) attr.getValue());
					break;
					
				case 6:
					AlignmentSpan span = this.getAlignmentSpan();
					
					if (span != null) {
						spanList.add(span);
					}
					break;
				case 9:
					spanList.add(new UnderlineSpan());
					break;
				}
			}
			
			// At most one appearance span is added, and key 2 switches it to
			// NoColorAppearanceSpan; keys 4 and 7 alone produce no span.
			if (createSpan) {
				if (useNoColorSpan) {
					spanList.add(new NoColorAppearanceSpan(
							null,
							spanStyle,
							textSize,
							textColor,
							null));
				}
				else {
					spanList.add(new TextAppearanceSpan(
							null,
							spanStyle,
							textSize,
							textColor,
							null));
				}
			}
		} catch (StyleException ex) {
			// On failure the method returns null instead of the partly filled list.
			return null;
		}
		
		return spanList;
	}

	public int size() {
		try {
			return this.attributes.size();
		} catch (StyleException ex) {
		}
		
		return 0;
	}

	public void clear() {
		try {
			this.attributes.clear();
		} catch (StyleException ex) {
		}
	}

	/**
	 * Entries are copied straight into the map, so unlike put neither the 6/7 exclusion nor the
	 * cache reset applies; merging a style with key 6 into one with key 7 keeps both keys.
	 */
	public void putAll(MailTextStyle style) {
		if (style != null) {
			try {
				for (Map.Entry<Integer, Object> attr : style.attributes.entrySet()) {
					this.attributes.put(
							attr.getKey(), attr.getValue());
				}
			} catch (StyleException ex) {
			}
		}
	}

	/**
	 * Equal only when the sizes match and every entry of style equals this style's value by
	 * equals; a null style is never equal.
	 */
	public boolean attributesEqual(MailTextStyle style) {
		boolean b = true;
		
		if (style == null) {
			b = false;
		}
		else if (this.attributes.size() != style.size()) {
			b = false;
		}
		else {
			for (Map.Entry<Integer, Object> attr : style.attributes.entrySet()) {
				Object thisValue = this.attributes.get(attr.getKey());
				Object thatValue = attr.getValue();
				
				if (thisValue != null) {
					if (!thisValue.equals(thatValue)) {
						b = false;
						break;
					}
				}
				else {
					final boolean testC = thatValue == null;
					if (!testC) {
						b = false;
						break;
					}
				}
			}
		}
		
		return b;
	}
	
	/**
	 * Two nulls count as equal; a null and a non-null value never do.
	 */
	public static boolean integersEqual(Integer i1, Integer i2) {
		boolean b = false;
		
		if (i1 == null) {
			if (i2 == null) {
				b = true;
			}
		}
		else {
			try {
				b = i1.equals(i2);
			} catch (StyleException ex) {
			}
		}
		
		return b;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Values go through Parcel.writeValue, so they must be types it supports; entries follow
		// HashMap order, and the reader does not depend on that order.
		for (Map.Entry<Integer, Object> entry : this.attributes.entrySet()) {
			dest.writeInt(entry.getKey().intValue());
			dest.writeValue(entry.getValue());
		}
		
		// The -1 key ends the list for the Parcel constructor, so -1 can never be stored as a key
		// and read back.
		dest.writeInt(-1);
	}
}
