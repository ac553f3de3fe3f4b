/*
 * Represents one styled stretch of a text buffer as the half-open range [start, start + length),
 * kept in a doubly linked chain of runs, and turns that chain into tagged output. The previous
 * link leads to runs later in the text and next to earlier ones, so shiftFollowing, findLast,
 * clearSiblings and cloneChain all walk previous. Edits move ranges with growLength and
 * shrinkLength, insert runs with linkToPosition, and split them with splitAt or splitLines.
 * Attribute changes mark the alignment span dirty for attachSpan. render writes a run's opening
 * tag, body and closing tag, while layoutSegment computes the size of the same output and caches
 * it in measuredSize.
 */
package jp.co.ixvano.carriermail;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.AlignmentSpan;

import java.io.UnsupportedEncodingException;

public abstract class TextRun
  implements Parcelable
{
	/**
	 * Bit that marks the two special types: 131 & 128 and 132 & 128 are both nonzero, so
	 * hasHiddenFlag is true for them and false for 0, 1 and 2.
	 */
	public static final int FLAG_MASK = 128;
	public static final int TYPE_HEAD = 0;
	public static final int TYPE_TAIL = 1;
	public static final int TYPE_MIDDLE = 2;
	public static final int TYPE_SPECIAL_A = 131;
	public static final int TYPE_SPECIAL_B = 132;
	
	static {
		// className and defaultAttributes are declared after this block without initializers, so
		// the values set here stay; giving those declarations an initializer would overwrite them.
		try {
			className = TextRun.class.getCanonicalName();
			defaultAttributes = new NullAttributes();
			
		} catch(AppFault e) {
		}
	}
	
	private static String className;
	
	private static final boolean verbose = false;
	private static final boolean logEnabled = false;
	private static final boolean dumpEnabled = false;
	private static final boolean htmlDebug = false;
	private static final String htmlOutPrefix = "[HTMLOUT]: ";
	private static final String htmlTagSizePrefix = "[HTMLTAGSIZE]: ";
	/**
	 * Runs shorter than this many chars (30720) are copied into an array before splitLines scans
	 * them; longer ones are read with charAt.
	 */
	private static final int chunkLimit = 1024 * 30;
	
	private static int instanceCounter = 0;
	/**
	 * Taken from instanceCounter at construction, so each instance made in this process gets a
	 * distinct, increasing number.
	 */
	public final int serialNumber;
	
	public final int type;
	public int start;
	public int length;
	
	/**
	 * Reset to 0 by resetSpacing whenever the range is rebuilt.
	 */
	public int cachedSpacing;
	public MailTextStyle attributes;
	/**
	 * Output size cached by layoutSegment; -1 means not measured, and only values above 0 are
	 * served from the cache.
	 */
	public int measuredSize;
	/**
	 * Set when key 6 or 7 changes, so that attachSpan replaces the alignment span on its next
	 * call.
	 */
	public boolean spanDirty;
	public boolean dirty;
	/**
	 * Whether the pass that last measured this run from a line start was the final one;
	 * layoutSegment reuses the cache only when this is false or the current pass is final.
	 */
	private boolean lastPassFinal;
	public int flags;
	/**
	 * Links to the run earlier in the text, while previous links to the run later in the text,
	 * which shiftFollowing and findLast rely on.
	 */
	private TextRun next;
	private TextRun previous;
	private AlignmentSpan alignmentSpan;
	
	public static NullAttributes defaultAttributes;
	
	public TextRun(int start, int type)
	{
		serialNumber = instanceCounter++;
		this.type = type;
		// Negative starts are clamped to 0; the new run is empty and unmeasured.
		this.start = start >= 0 ? start : 0;
		this.length = 0;
		resetSpacing();
		invalidateMeasure();
	}
	
	public TextRun(Parcel data)
	{
	  serialNumber = instanceCounter++;
		// Reads the fields in the same order writeToParcel writes them: type, start, length, then
		// a 1/0 flag telling whether a style follows.
		type = data.readInt();
		start = data.readInt();
		length = data.readInt();
		
		if(data.readInt() == 1)
		{
			attributes = new MailTextStyle(data);
		}
		
		invalidateMeasure();
		resetSpacing();
	}
	
	/**
	 * Types compare exactly, so the special types carrying the 128 bit never count as head, tail
	 * or middle.
	 */
	public boolean isHead()
	{
		boolean ret = false;
		
		try {
			ret = (type == TYPE_HEAD);
			
		} catch(AppFault e) {
		}
		
		return ret;
	}

	public boolean isTail()
	{
		boolean ret = false;
		
		try {
			ret = (type == TYPE_TAIL);
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	public boolean isMiddle()
	{
		boolean ret = false;
		
		try {
			ret = (type == TYPE_MIDDLE);
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	public boolean isSpecialA()
	{
		boolean ret = false;
		
		try {
			ret = (type == TYPE_SPECIAL_A);
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	public boolean isSpecialB()
	{
		boolean ret = false;
		
		try {
			ret = (type == TYPE_SPECIAL_B);
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	public boolean hasHiddenFlag()
	{
		boolean ret = false;
		
		try {
			ret = ((type & FLAG_MASK) != 0);
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	/**
	 * Does nothing unless spanDirty is set; otherwise it removes the old span and attaches the
	 * style's current alignment span over [start, getEnd()), exclusive at both ends, so the span
	 * does not grow when text is typed at either edge.
	 */
	public synchronized void attachSpan(Editable out)
	{
		if(spanDirty)
		{
			// Un-attach any spans we may have previously added
			if(alignmentSpan != null)
			{
				out.removeSpan(alignmentSpan);
			}
			
			if(hasAttributes())
			{
				alignmentSpan = attributes.getAlignmentSpan();
				
				if(alignmentSpan != null)
				{
					out.setSpan(alignmentSpan, start, getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			
			spanDirty = false;
		}
	}
	
	/**
	 * Removes the attached alignment span, if any, and clears spanDirty, so a later attachSpan
	 * does nothing until an attribute change sets it again.
	 */
	public synchronized void detachSpan(Editable out)
	{
		if(alignmentSpan != null)
		{
			out.removeSpan(alignmentSpan);
			alignmentSpan = null;
		}
		
		spanDirty = false;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(type);
		dest.writeInt(start);
		dest.writeInt(length);
		
		// Empty styles are written with flag 0, so the reading constructor leaves attributes null.
		if(hasAttributes())
		{
			dest.writeInt(1);
			attributes.writeToParcel(dest, flags);
			
		} else {
			dest.writeInt(0);
		}
	}
  
  @Override
  public int describeContents()
  {
    return 0;
  }
	
	public int getEnd()
	{
		int ret = 0;
		
		try {
			ret = start + length;
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	/**
	 * Negative offsets are ignored; the return is the end offset that the argument gives with the
	 * current length.
	 */
	public int setStart(int textOffset)
	{
		if(textOffset >= 0)
		{
			start = textOffset;
		}
		
		return length + textOffset;
	}
	
	/**
	 * Likewise ignores negative lengths and returns start plus the argument.
	 */
	public int setLength(int textLength)
	{
		if(textLength >= 0)
		{
			length = textLength;
		}
		
		return start + textLength;
	}
	
	public void linkToPosition(int offset, TextRun referenceElement)
	{
		if(referenceElement == null)
		{
			return;
		}
		
		// Example with a reference at [5,9): offset 5 links before it, offset 9 links after it,
		// and offset 7 splits it at 7 and links between the halves; offset 20 only logs a warning
		// and leaves this run unlinked.
		int refEnd = referenceElement.getEnd();
		
		// Calculate relationship between insertion point & reference marker
		// Try to not insert into refs with zero length unless inserting at end
		if((referenceElement.start == offset) && ((refEnd == offset) || (referenceElement.length == 0)))
		{
			linkAfter(referenceElement);
			
		} else if(referenceElement.start == offset) {
			// Insert at start offset
			linkBefore(referenceElement);
			
		} else if(refEnd == offset) {
			// Insert at end offset
			linkAfter(referenceElement);
			
		} else if(referenceElement.containsOffset(offset)) {
			// Split insertion point in two
			linkAtOffset(offset, referenceElement);
			
		} else if(referenceElement.length == 0) {
			// A zero-length reference that is not at the offset still takes this run before it.
			linkBefore(referenceElement);
			
		} else {
			AppLog.warn(className, StringResolver.valueOf("", 26) + offset +
					StringDecoder.lastIndexOf(3, "") + referenceElement.toString());
		}
	}
	
	/**
	 * Inserts this run between input and the run later in the text (input.previous), so this run
	 * follows input in text order.
	 */
	public void linkAfter(TextRun input)
	{
		TextRun temp = input.getPrevious();
		setPrevious(temp);
		setNext(input);
		input.setPrevious(this);
		
		if(temp != null)
		{
			temp.setNext(this);
		}
	}
	
	/**
	 * Splits input at offset and links this run after the first half, which places it between the
	 * two halves; when splitAt does not split, this run simply follows input.
	 */
	public void linkAtOffset(int offset, TextRun input)
	{
		try {
			TextRun temp = input.splitAt(offset);
			linkAfter(temp);
			
		} catch(AppFault e) {
		}
	}
	
	/**
	 * Inserts this run between input and the run earlier in the text (input.next), so this run
	 * precedes input.
	 */
	public void linkBefore(TextRun input)
	{
		TextRun temp = input.getNext();
		setPrevious(input);
		setNext(temp);
		input.setNext(this);
		
		if(temp != null)
		{
			temp.setPrevious(this);
		}
	}
	
	/**
	 * Half-open test: with start 5 and length 4, offsets 5 through 8 match and 9 does not.
	 */
	public boolean containsOffset(int offset)
	{
		boolean ret = false;
		
		try {
			ret = ((offset >= start) && (offset < getEnd()));
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	/**
	 * True only when the ranges share at least one offset; the run [5,10) overlaps [3,6) through
	 * the first case, but not [10,12), which only touches its end.
	 */
	public boolean overlapsRange(int inputStart, int inputEnd)
	{
		boolean ret = false;
		
		try {
			int localEnd = getEnd();
			
			if((localEnd >= inputStart) && (inputEnd >= start))
			{
				ret =
					((start < inputEnd) && (inputEnd <= localEnd)) ||
					((start <= inputStart) && (inputStart < localEnd)) ||
					((inputStart < start) && (localEnd < inputEnd)); 
			}
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	/**
	 * Changes length by amount and shifts every later run by the same net change; a shrink past
	 * zero is cut back, so length 3 and amount -5 give length 0 and a shift of -3.
	 */
	public void growLength(int amount)
	{
		length += amount;
		
		if(length < 0)
		{
			amount -= length;
			length = 0;
		}
		
		shiftFollowing(amount);
	}
	
	public void shiftStart(int amount)
	{
		start += amount;
		
		if(start < 0)
		{
			start = 0;
		}
	}
	
	/**
	 * Walks the previous links, which are the runs later in the text, and moves each start by
	 * amount, clamping at 0.
	 */
	public void shiftFollowing(int amount)
	{
		TextRun scan = getPrevious();
		
		while(scan != null)
		{
			scan.shiftStart(amount);
			scan = scan.getPrevious();
		}
	}
	
	/**
	 * Lets the subclass react through adjustSize before the length changes, then shifts later runs
	 * by -amount even if the length had to be clamped at 0.
	 */
	public void shrinkLength(int amount)
	{
		adjustSize(amount);
		
		length -= amount;
		
		if(length < 0)
		{
			AppLog.warn(className, StringResolver.valueOf("", 627));
			length = 0;
		}
		
		shiftFollowing(-amount);
	}
	
	public boolean isEmpty()
	{
		boolean ret = false;
		
		try {
			 ret = (length == 0);
			 
		} catch(AppFault e) {
		}
		
		return ret;
	}

	public void setPrevious(TextRun input)
	{
		try {
			previous = input;
			
		} catch(AppFault e) {
		}
	}
	
	public TextRun getPrevious()
	{
		return previous;
	}
	
	/**
	 * Skips empty runs toward the later text and returns the first non-empty one, or null if there
	 * is none.
	 */
	public synchronized TextRun findPreviousNonEmpty()
	{
		TextRun ret = previous;
		
		while((ret != null) && ret.isEmpty())
		{
			ret = ret.previous;
		}
		
		return ret;
	}
	
	public void setNext(TextRun input)
	{
		try {
			next = input;
			
		} catch(AppFault e) {
		}
	}
	
	public TextRun getNext()
	{
		return next;
	}

	/**
	 * Same walk toward earlier text, but a head run found there ends the search with null, so
	 * style merging never reaches past the head.
	 */
	public synchronized TextRun findNextNonEmpty()
	{
		TextRun ret = next;
		
		while((ret != null) && ret.isEmpty())
		{
			ret = ret.next;
		}

		if((ret != null) && (ret.type == TextRun.TYPE_HEAD))
		{
			return null;
		}
		
		return ret;
	}

	/**
	 * Joins the neighbours to each other, disposes this run through SpanMarkerUtil and returns the
	 * run that was earlier in the text; this run's own links are not cleared here.
	 */
	public TextRun unlink()
	{
		if(previous != null)
		{
			previous.setNext(next);
		}
		
		if(next != null)
		{
			next.setPrevious(previous);
		}
		
		TextRun ret = next;
		SpanMarkerUtil.disposeMarker(this);
		
		return ret;
	}

	/**
	 * Only a tail run longer than 1 is split; any other run returns itself, which callers take to
	 * mean "no split". Example: splitting the tail [10,18) at 14 makes a new run [10,14) linked
	 * before this one, this run becomes [14,18), and the new run is returned. An AppFault yields
	 * null.
	 */
	public TextRun splitAt(int offset)
	{
		TextRun ret = this;
		
		try {
			if((type == TYPE_TAIL) && (length > 1))
			{
				TextRun linkTail = SpanMarkerUtil.newBlockMarker(start, this);
			
				// Chop node in two
				linkTail.length = offset - linkTail.start;
				linkTail.resetSpacing();
			  linkTail.invalidateMeasure();
				
				// Modify end node
				length = (start + length) - offset;
				start = offset;
				resetSpacing();
			  invalidateMeasure();
				
				linkTail.linkBefore(this);
				
				ret = linkTail;
			}
			
		} catch(AppFault e) {
			ret = null;
		}
		
		return ret;
	}

	/**
	 * A null value removes the key; otherwise the style is created on demand and the key stored.
	 * Returns whether the style reported a change.
	 */
	public synchronized boolean setAttribute(int key, Object val)
	{
		boolean ret = false;
		
		if(val == null)
		{
			if(attributes != null)
			{
				ret = attributes.remove(key);
			}
			
		} else {
			if(attributes == null)
			{
				attributes = new MailTextStyle();
			}
			
			ret = attributes.put(key, val);
		}
		
		// Keys 6 and 7 affect the alignment span
		if(ret && ((key == 6) || (key == 7)))
		{
			spanDirty = true;
		}
		
		return ret;
	}
	
	/**
	 * Stores the given style object itself, whereas copyAttributes copies the entries into this
	 * run's own style.
	 */
	public synchronized void setAttributes(MailTextStyle input)
	{
		try {
			attributes = input;
			
		} catch(AppFault e) {
		}
	}
	
	/**
	 * Replaces this run's entries with those of input; a null or empty input just empties the
	 * existing style.
	 */
	public void copyAttributes(MailTextStyle input)
	{
		try {
			if((input != null) && (input.size() > 0))
			{
				if(attributes == null)
				{
					attributes = new MailTextStyle();
					
				} else {
					attributes.clear();
				}
				
				attributes.putAll(input);
				
			} else if(hasAttributes()) {
				attributes.clear();
			}
			
		} catch(AppFault e) {
		}
	}
	
	public MailTextStyle getAttributes()
	{
		return attributes;
	}
	
	public boolean hasAttributes()
	{
		return ((attributes != null) && (attributes.size() > 0));
	}
	
	public Object getAttribute(int key)
	{
		Object ret = null;
		
		try {
			if(hasAttributes())
			{
				ret = attributes.get(key);
			}
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	/**
	 * Two runs without any entries are equal; otherwise this run needs a style whose
	 * attributesEqual accepts the other run's style.
	 */
	public boolean attributesEqual(TextRun input)
	{
		boolean ret = false;
		
		try {
			ret = true;
			
			if((attributes != null) || (input != null))
			{
				if(hasAttributes() || input.hasAttributes())
				{
					ret =
						((attributes != null) && attributes.attributesEqual(input.getAttributes()));
				}
			}
			
		} catch(AppFault e) {
			ret = false;
		}
		
		return ret;
	}
	
	@Override
	public String toString()
	{
		String ret = null;
		
		try {
			ret = describe(StringResolver.valueOf(" /=;4 ", 1485));
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	/**
	 * Builds a one-line description from the start and end offsets, the label and the style's own
	 * text.
	 */
	public String describe(String label)
	{
		String ret =
			StringResolver.valueOf("%]", 5) + start + ";" + (start + length) +
			StringResolver.valueOf("", 49) + label + " ";
		
		if(attributes != null)
		{
			ret += attributes.toString();
		}
		
		return ret;
	}
	
	/**
	 * Walking from this run toward the end of the text, detaches every later run from this one and
	 * hands each to SpanMarkerUtil.disposeMarker.
	 */
	public void clearSiblings()
	{
		TextRun nextSibling = previous;
		TextRun workNode = previous;
		previous = null;
		
		while(workNode != null)
		{
			nextSibling = workNode.previous;
			SpanMarkerUtil.disposeMarker(workNode);
			workNode = nextSibling;
		}
	}

	/**
	 * Clones this run through SpanMarkerUtil at start plus inset with the given length; returns
	 * null on AppFault.
	 */
	public TextRun createSegment(int inset, int length)
	{
		TextRun ret;
		
		try {
			ret = SpanMarkerUtil.cloneMarker(start + inset, this);
			ret.length = length;
			
		} catch(AppFault e) {
			ret = null;
		}
		
		return ret;
	}
	
	/**
	 * Builds a new chain whose root comes from newRootMarker, followed by full-length copies of
	 * every run later than this one, in the same order; this run itself is not copied.
	 */
	public RichTextChain cloneChain()
	{
		RichTextChain output = SpanMarkerUtil.newRootMarker();
		TextRun scanNode = getPrevious();
		TextRun addNode = output;
		
		while(scanNode != null)
		{
			TextRun insertNode = scanNode.createSegment(0, scanNode.length);
			addNode.setPrevious(insertNode);
			insertNode.setNext(addNode);
			scanNode = scanNode.getPrevious();
			addNode = insertNode;
		}
		
		return output;
	}
	
	/**
	 * The base class accepts any text.
	 */
	public synchronized boolean acceptsText(CharSequence buffer)
	{
		return true;
	}
	
	/**
	 * Splits this run after each newline so that each line gets its own run, and returns this run,
	 * which ends up covering the text after the last split. The last character is not scanned, so
	 * a trailing newline causes no split: "ab\ncd\n" at [0,6) becomes [0,3) and [3,6). The loop
	 * stops as soon as splitAt returns this, meaning the run cannot be split.
	 */
	public synchronized TextRun splitLines(CharSequence input)
	{
		TextRun ret = null;
		
		try {
			int runStart = start;
			int scanLength = length - 1;
			
			if(scanLength <= 0)
			{
				ret = this;
				
			} else {
				int runEnd = runStart + scanLength;
				
				if(scanLength < chunkLimit)
				{
					// Copy shorter runs out before scanning
					char[] chars = new char[scanLength];
					android.text.TextUtils.getChars(input, runStart, runStart + scanLength, chars, 0);
					
					for(int index = 0; index < scanLength; index++)
					{
						if((chars[index] == '\n') && (splitAt(runStart + index + 1) == this))
						{
							break;
						}
					}
					
				} else {
					for(int pos = runStart; pos < runEnd; pos++)
					{
						if((input.charAt(pos) == '\n') && (splitAt(pos + 1) == this))
						{
							break;
						}
					}
				}
				
				ret = this;
			}
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	/**
	 * Returns the run to its just-constructed state; the alignment span reference is dropped
	 * without removing the span from any Editable, which is the job of detachSpan.
	 */
	public void reset()
	{
		previous = null;
		next = null;
		start = 0;
		length = 0;
		
		if(attributes != null)
		{
			attributes.clear();
			attributes = null;
		}
		
		spanDirty = false;
		alignmentSpan = null;
		resetSpacing();
		invalidateMeasure();
	}
	
	/**
	 * Called by shrinkLength with the amount being removed, before the length changes.
	 */
	public abstract void adjustSize(int size);
	
	public abstract void writeBody(MailTextBuilder outputBuf, CharSequence input, MailSettings4 modifiers, ClipboardFilter filter);
	
	/**
	 * Writes this run's line tags, opening tag, body and closing tag to outputBuf; layoutSegment
	 * repeats these steps to count sizes instead of writing.
	 */
	public void render(MailTextBuilder outputBuf, CharSequence input, MailSettings4 modifiers, ClipboardFilter filter)
	{
		try {
			MailTextStyle effectiveStyle = getAttributes();
			
			if(effectiveStyle == null)
			{
				// Runs without a style use the shared NullAttributes instance, which rejects
				// changes.
				effectiveStyle = defaultAttributes;
			}
			
			int runStart = start;
			
			// Check for newlines that might affect span overlay tags
			boolean isNewLine = startsLine(input);
			
			if(isNewLine)
			{
				outputBuf.findFrom(runStart);
				outputBuf.append(effectiveStyle.buildCloseTag());
			}
			
			// False only when the run is exactly one newline character; then no opening tag is
			// written, and whether a closing tag is written depends on sameAttributesAsPrevious.
			boolean hasText =
				(length != 1) ||
				(input.charAt(runStart) != '\n');
			
			if(hasText)
			{
				// Handle opening tags as needed...
				boolean isInset = outputBuf.hasBoundaryAt(runStart);
				
				if(isInset)
				{
					// Close previous span as needed
					outputBuf.closeSpanAt(runStart);
				}
				
				// Markup merged with the earlier neighbour's style is used only mid-line and away
				// from a span boundary; otherwise the run's own style tag is written.
				boolean forceMarkup = (!isInset && !isNewLine);
				
				// Append tag if needed
				outputBuf.append(selectText(filter, forceMarkup));
			}
			
			writeBody(outputBuf, input, modifiers, filter);
			
			// Subtract newlines from length check if present...
			int runEnd = getEnd();
			
			// A trailing newline is excluded, so the closing boundary is checked after the last
			// visible character.
			if((length > 0) && (input.charAt(runEnd - 1) == '\n'))
			{
				runEnd--;
			}
			
			boolean isNewlineNext = endsLine(input);
			
      // Handle closing tags as needed...
      boolean isClosing = outputBuf.hasBoundaryAt(runEnd);
			
			if(hasText || (!isNewLine && sameAttributesAsPrevious()))
			{
				boolean markupAvailable = (!isClosing && !isNewlineNext);
				
				// Append tag if needed
				outputBuf.append(selectDisplayText(markupAvailable));
			}
			
			if(isClosing && hasText)
			{
				// Add open span as needed
				outputBuf.openSpanAt(runEnd);
			}
			
			// End of a line of text
			if(isNewlineNext)
			{
				// After a line ends, the style's open tag is appended and outputBuf.clear() is
				// called before the next line.
				outputBuf.append(effectiveStyle.buildOpenTag(filter));
				outputBuf.clear();
			}
			
		} catch(AppFault e) {
		}
	}

	/**
	 * With markupAvailable the tag comes from pickText; otherwise it comes from the run's own
	 * style, or is empty when the run has none.
	 */
	public CharSequence selectText(ClipboardFilter filter, boolean markupAvailable)
	{
		return (markupAvailable ? pickText(filter) : (this.hasAttributes() ? attributes.buildStyleTag(filter) : ""));
	}
	
	public CharSequence selectDisplayText(boolean markupAvailable)
	{
		return (markupAvailable ? pickTextReversed() : (this.hasAttributes() ? attributes.buildEndTag() : ""));
	}
	
	/**
	 * Merges the run's style with that of the nearest non-empty earlier run, if any, and emits a
	 * style tag only when the merge result is non-empty.
	 */
	private final CharSequence pickText(ClipboardFilter filter)
	{
		if(this.hasAttributes())
		{
			MailTextStyle mergedStyle = attributes;
			TextRun scanPosition = this.findNextNonEmpty();
			
			if(scanPosition != null)
			{
				mergedStyle = attributes.mergeWith(scanPosition.getAttributes());
			}
			
			if(mergedStyle.size() > 0)
			{
				return mergedStyle.buildStyleTag(filter);
			}
		}
		
		return "";
	}

	/**
	 * Same as pickText, but uses the nearest non-empty later run and emits the end tag.
	 */
	private final CharSequence pickTextReversed()
	{
		if(this.hasAttributes() )
		{
			MailTextStyle mergedStyle = attributes;
			TextRun scanPosition = this.findPreviousNonEmpty();

			if( scanPosition != null )
			{
				mergedStyle = attributes.mergeWith(scanPosition.getAttributes());
			}

			if(mergedStyle.size() > 0)
			{
				return mergedStyle.buildEndTag();
			}
		}

		return "";
	}
	
	/**
	 * Compares with the nearest non-empty earlier run, reached through the next links. An empty
	 * merge counts as the same; a run without a style matches only a neighbour without entries;
	 * and the result is false when there is no such neighbour.
	 */
	private final boolean sameAttributesAsPrevious()
	{
		boolean ret = false;
		
		try {
			TextRun candidate = findNextNonEmpty();
			
			if(candidate != null)
			{
				if(attributes == null)
				{
					ret = ((candidate.attributes == null) || (candidate.attributes.size() <= 0));
					
				} else {
					ret = (attributes.mergeWith(candidate.attributes).size() == 0);
				}
			}
			
		} catch(AppFault e) {
		}
		
		return ret;
	}
	
	public void invalidateMeasure()
	{
		try {
			measuredSize = -1;
			
		} catch(AppFault e) {
		}
	}
	
	public void resetSpacing()
	{
		try {
			cachedSpacing = 0;
			
		} catch(AppFault e) {
		}
	}
	
	/**
	 * Follows the previous links to the last run in the text.
	 */
	public synchronized TextRun findLast()
	{
		TextRun bestRef = this;
		TextRun testRef;
		
		while((testRef = bestRef.getPrevious()) != null)
		{
			bestRef = testRef;
		}
		
		return bestRef;
	}
	
	/**
	 * True for a non-empty run at offset 0 or right after a newline.
	 */
	public boolean startsLine(CharSequence input)
	{
		return ((length > 0) && ((start == 0) || (input.charAt(start - 1) == '\n')));
	}
	
	/**
	 * True for a non-empty run that reaches the end of input or whose last character is a newline;
	 * in "ab\ncd", [0,3) ends a line through its newline and [3,5) through reaching length 5.
	 */
	public boolean endsLine(CharSequence input)
	{
		boolean ret = false;
		
		try {
			if((length > 0) && ((input.length() <= (start + length)) || (input.charAt((start + length)-1) == '\n')))
			{
				ret = true;
			}
			
		} catch(AppFault e) {
		}
		
		return ret;
	}

	/**
	 * Reads key 6 as an Integer; a missing or non-positive value gives -1, and an AppFault gives
	 * 0.
	 */
	public int getLineLimit()
	{
		int limit;
	    
	    try {
	      Object lineRamp = getAttribute(6);
	      
	      if(lineRamp == null)
	      {
	        limit = -1;
	        
	      } else {
	        limit = ((Integer) lineRamp).intValue();
	      }
	      
	      if(limit <= 0)
	      {
	        limit = -1;
	      }
	      
	    } catch(AppFault e) {
	      limit = 0;
	    }
	    
	    return limit;
	}
	
	/**
	 * Read-only default style used when a run has none; putAll, replaceWith, put and remove all
	 * throw, so the shared instance cannot be changed through them.
	 */
	private static final class NullAttributes
	  extends MailTextStyle
	{
		private static final boolean nullSentinel;
		
		static {
			nullSentinel = true;
		}
		
		public NullAttributes()
		{
			super();
		}

		@Override
		public void putAll(MailTextStyle input)
		{
			throw new RuntimeException();
		}

		@Override
		public void replaceWith(MailTextStyle input)
		{
			throw new RuntimeException();
		}

		@Override
		public boolean put(int key, Object val)
		{
			throw new RuntimeException();
		}
		
		@Override
		public final boolean remove(int key)
		{
			throw new RuntimeException();
		}
	}

  /**
   * The base class writes no header and reports a size of 0.
   */
  public int writeHeader(
    MailTextBuilder outputBuf, CharSequence input, String charsetName, boolean isJIS, ClipboardFilter filter)
    throws UnsupportedEncodingException
  {
    return 0;
  }
  
  public int estimateTrailing()
    throws UnsupportedEncodingException
  {
    return 0;
  }
  
  /**
   * Called by layoutSegment to add the body's size to the tag sizes; countOnly is passed through
   * unchanged.
   */
  public abstract int writeContent(
    MailTextBuilder builder, CharSequence input, MailSettings4 modifiers, ClipboardFilter filter, String charset, boolean countOnly)
    throws UnsupportedEncodingException;

  /**
   * Returns the size this run's output would have, reusing measuredSize where allowed. ignoreStart
   * and ignoreEnd make the run act as if it started or ended a line. Outside the final pass,
   * outputBuf is moved with findFrom and clear, as render does.
   */
  public int layoutSegment(
    MailTextBuilder outputBuf, CharSequence input, MailSettings4 modifiers, ClipboardFilter filter, String charset,
    boolean ignoreStart, boolean ignoreEnd, boolean countOnly, boolean isFinalPass)
    throws UnsupportedEncodingException
  {
    int ret;
    
    if(isEmpty())
    {
      ret = 0;
      
    } else {
			boolean localStart = ignoreStart || startsLine(input);
			boolean localEnd = ignoreEnd || endsLine(input);
	  	
			// A run that opens a line but does not end it checks the later runs on the same line.
			// If any of them is unmeasured, this run and every tail run up to the line's end are
			// invalidated, so that their sizes, which depend on neighbours, are recomputed
			// together.
			if(localStart && !localEnd)
		  {
		  	// Look along the rest of the line for a segment without a cached size
		  	TextRun scanNode = this;
		  	boolean anyInvalid = false;
		  	
			  while((scanNode != null) && !anyInvalid)
			  {
			  	anyInvalid = (scanNode.measuredSize < 0);
			  	
			  	if(anyInvalid || scanNode.endsLine(input))
			  	{
			  		scanNode = null;
			  		
			  	} else {	  		
			  		scanNode = scanNode.findPreviousNonEmpty();
			  	}
			  }
					  
			  if(anyInvalid)
			  {
			  	// Now work our way back invalidating any tail markers we find
			  	scanNode = this;
			  	scanNode.invalidateMeasure();
			  	scanNode = findPreviousNonEmpty();
	  	
				  while(scanNode != null)
				  {
				  	if(scanNode.type == TextRun.TYPE_TAIL)
				  	{
				  		scanNode.invalidateMeasure();
				  	}
				  	
				  	if(scanNode.endsLine(input))
				  	{
				  		scanNode = null;
				  		
				  	} else {
				  		scanNode = scanNode.findPreviousNonEmpty();
				  	}
				  }
			  }
		  }

      // Use the cached size where possible
      if(measuredSize > 0)
      {
        // A size cached during a final pass is reused on a later final pass but recomputed on a
        // non-final one; a cached 0 is never reused.
        if(isFinalPass || !lastPassFinal)
        {	      
          return measuredSize;
        }
        
        invalidateMeasure();
      }
      
      MailTextStyle effectiveStyle = getAttributes();
      
      if(effectiveStyle == null)
      {
        effectiveStyle = defaultAttributes;
      }
      
      int size = 0;
      int runStart = start;
      
      if(localStart)
      {
        if(!isFinalPass)
        {
          outputBuf.findFrom(runStart);
        }
        
        // Only runs that start a line record which kind of pass measured them.
        lastPassFinal = isFinalPass;
        size = 0 + effectiveStyle.getLineCloseTagLength();
      }
      
      boolean hasText =
        (length != 1) ||
        (input.charAt(start) != '\n');
      
      if(hasText)
      {
        // Handle opening tags as needed...
        boolean isInset = outputBuf.hasBoundaryAt(runStart);
        // At a span boundary, the builder's tag length at that offset is added.
        int insetSize = isInset ? size + outputBuf.tagLengthAt(runStart) : size;
        
        size = measureText(filter, !isInset && !localStart) + insetSize;
      }
      
      int total = size + writeContent(outputBuf, input, modifiers, filter, charset, countOnly);
      
      // Subtract newlines from length check if present...
      int runEnd = getEnd();
  	  
      // As in render, the closing boundary is checked before a trailing newline.
      if((length > 0) && (input.charAt(runEnd - 1) == '\n'))
      {
        runEnd--;
      }

      // Handle closing tags as needed...
      boolean isClosing = outputBuf.hasBoundaryAt(runEnd);
      boolean markupAvailable = (!isClosing && !localEnd);
      
      // Same condition that render uses for writing a closing tag.
      if(hasText || (!localStart && sameAttributesAsPrevious()))
      {
        total += measureSelected(markupAvailable);
      }
      
      if(isClosing && hasText)
      {
        total = outputBuf.separatorLengthAt(runEnd) + total;
      }
      
      // End of a line of text
      if(localEnd)
      {
        total += effectiveStyle.getTagLength(filter);
        
        if(!isFinalPass)
        {
          outputBuf.clear();
        }
      }
      
      // The new size is cached for later passes.
      measuredSize = total;
      ret = measuredSize;
    }
    
    return ret;
  }

  /**
   * Measures from the run's own line position, with no forced line start or end; an AppFault gives
   * 0.
   */
  public int writeSegment(
    MailTextBuilder outputBuf, CharSequence input, MailSettings4 modifiers, ClipboardFilter filter, String charset,
    boolean countOnly, boolean isFinalPass)
    throws UnsupportedEncodingException
  {
    int ret = 0;
    
    try {
      ret = layoutSegment(outputBuf, input, modifiers, filter, charset, false, false, countOnly, isFinalPass);
      
    } catch(AppFault e) {
    }
    
    return ret;
  }
  
  /**
   * Size counterpart of selectText: the merged tag size when markupAvailable is set, else the size
   * of the run's own style, else 0.
   */
  public int measureText(ClipboardFilter filter, boolean markupAvailable)
  {
  	int ret = 0;
  	
    try {
			if(markupAvailable)
      {
      	ret = measurePicked(filter);
        
      } else if(this.hasAttributes()) {
      	ret = attributes.getByteSize(filter);
       }
			
    } catch(AppFault e) {
    }
    
    return ret;
  }
  
  /**
   * Counterpart of selectDisplayText that returns the closing tag length.
   */
  public int measureSelected(boolean markupAvailable)
  {
  	int ret = 0;
  	
    try {
      if(markupAvailable)
      {
      	ret = measureSelectedTail();
        
      } else if(this.hasAttributes()) {
      	ret = attributes.getCloseTagLength();
      }
			
    } catch(AppFault e) {
    }
    
    return ret;
  }
  
  /**
   * Sizes the tag that pickText would build.
   */
  private final int measurePicked(ClipboardFilter filter)
  {
    if(this.hasAttributes())
    {
      MailTextStyle mergedStyle = attributes;
      TextRun scanPosition = this.findNextNonEmpty();
      
      if(scanPosition != null)
      {
        mergedStyle = attributes.mergeWith(scanPosition.getAttributes());
      }
      
      if(mergedStyle.size() > 0)
      {
        return mergedStyle.getByteSize(filter);
      }
    }
    
    return 0;
  }
  
  /**
   * Sizes the end tag that pickTextReversed would build.
   */
  private final int measureSelectedTail()
  {
  	if(this.hasAttributes())
    {
      MailTextStyle mergedStyle = attributes;
      TextRun scanPosition = this.findPreviousNonEmpty();
      
      if(scanPosition != null)
      {
        mergedStyle = attributes.mergeWith(scanPosition.getAttributes());
      }
      
      if(mergedStyle.size() > 0)
      {
        return mergedStyle.getCloseTagLength();
      }
    }
    
    return 0;
  }
  
  public abstract boolean applyEdit(RichEditText textComponent, Editable out);

	public abstract void applyTo(RichEditText textComponent);
	
	public abstract void removeFrom(RichEditText textComponent);
	
	public abstract void clearEdit(Editable out);
}
