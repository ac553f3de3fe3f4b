package jp.co.ixvano.carriermail;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EditBuffer implements Parcelable {
	private static final String TAG;

	private static final boolean traceLogging = false;
	private static final boolean verboseLogging = false;

	public static final int MODE_IDLE = 0;
	public static final int MODE_COMPOSING = 1;
	public static final int MODE_COMMITTED = 2;

	private final List<MessagePacket> undoStack;
	private final List<MessagePacket> redoStack;
	private final List<PoolCallback> listeners;

	private int cursor = -1;
	private int limit = -1;
	private boolean trimDisabled = false;

	private int sequence = 0;
	private static int sequenceCounter;

	private boolean paused;
	private MessagePacket composing;

	static {
		TAG = EditBuffer.class.getSimpleName();
		sequenceCounter = 1;
	}

	private final void logEntry(final MessagePacket e, final boolean redo) {
		try {
			final String operation = redo ? StringDecoder.lastIndexOf(3, "#j`q'") : TextDecoder.valueOf(
					"!(<(5", -20);
			final StringBuilder sb = new StringBuilder(TextDecoder.valueOf(
					"i~~\u007fkadPqg}zx-8", 42)).append(operation).append(
					TextDecoder.valueOf("6+$", 22)).append(e).append(TextDecoder.valueOf("a~", 223));
			AppLog.debug(TAG, sb.toString());
		} catch (EditException exception) {
		}
	}

	public int nextSequence() {
		synchronized (this) {
			sequence = sequenceCounter++;
			return sequence;
		}
	}

	public synchronized int getSequence() {
		return sequence;
	}

	public synchronized int getLastSequence() {
		int sequenceNo = sequence;
		if (composing != null) {
			sequenceNo = composing.sequenceNo;
		} else if (undoStack != null && !undoStack.isEmpty()) {
			sequenceNo = undoStack.get(undoStack.size() - 1).sequenceNo;
		}
		return sequenceNo;
	}

	public void resetSequence() {
		synchronized (this) {
			this.sequence = 0;
		}
	}

	public synchronized boolean startSequence() {
		boolean ok = true;
		if (sequence != 0) {
			ok = false;
		} else {
			int lastSequence = getLastSequence();
			if (lastSequence == 0) {
				lastSequence = nextSequence();
				if (composing != null) {
					composing.sequenceNo = lastSequence;
				}
			}
			sequence = lastSequence;
			ok = true;
		}
		return ok;
	}

	public void pause() {
		try {
			setPaused(true);
		} catch (EditException exception) {
		}
	}

	public void resume() {
		try {
			setPaused(false);
		} catch (EditException exception) {
		}
	}

	public void flush() {
		try {
			commitComposing();
			trimFrom(undoStack, 0);
			trimFrom(redoStack, 0);
		} catch (EditException exception) {
		}
	}

	private final MessagePacket removeLast(final List<MessagePacket> stack) {
		synchronized (this) {
			MessagePacket e = null;
			if (stack != null && !stack.isEmpty()) {
				e = stack.remove(stack.size() - 1);
			}
			return e;
		}
	}

	public boolean isLastUndoSequence(final int n) {
		synchronized (this) {
			final boolean seq = undoStack != null
					&& !undoStack.isEmpty()
					&& undoStack.get(undoStack.size() - 1).sequenceNo == n;
			return seq;
		}
	}

	public boolean isLastRedoSequence(final int n) {
		synchronized (this) {
			final boolean seq = redoStack != null
					&& !redoStack.isEmpty()
					&& redoStack.get(redoStack.size() - 1).sequenceNo == n;
			return seq;
		}
	}

	public MessagePacket getComposing() {
		synchronized (this) {
			return composing;
		}
	}

	public MessagePacket getCurrentEntry() {
		MessagePacket e = null;
		try {
			if (composing != null) {
				e = composing;
			} else if (!undoStack.isEmpty()) {
				e = undoStack.get(undoStack.size() - 1);
			}
		} catch (EditException exception) {
			return null;
		}
		return e;
	}

	public MessagePacket findEntryByType(final int type) {
		MessagePacket e = null;
		if (undoStack != null) {
			synchronized (this) {
				final int undoSize = undoStack.size();
				if (undoSize <= 0) {
					return e;
				} else {
					e = getCurrentEntry();
					if (e == null) {
						return e;
					} else {
						final int n_seq = e.sequenceNo;
						if (n_seq <= 0) {
							return e;
						}
						for (int i = undoSize - 1; i >= 0; --i) {
							MessagePacket e1 = undoStack.get(i);
							if (e1 == null || e1.sequenceNo != n_seq) {
								break;
							}
							if (e1.kind == type) {
								return e1;
							}
						}
					}
				}
			}
		}
		return null;
	}

	private final MessagePacket popUndo(final boolean recycle) {
		synchronized (this) {
			commitComposing();
			MessagePacket e = removeLast(undoStack);
			if (!recycle && e != null) {
				pushRedo(e);
			}
			return e;
		}
	}

	private final MessagePacket popRedo() {
		synchronized (this) {
			commitComposing();
			final MessagePacket e = removeLast(redoStack);
			if (e != null) {
				pushUndo(e, true);
			}
			return e;
		}
	}

	private final void trimFrom(final List<MessagePacket> stack, int size) {
		synchronized (this) {
			if (size < 0) {
				size = 0;
			}
			if (stack.size() > 0) {
				final List<MessagePacket> tail = stack.subList(size,
						stack.size());
				for (final MessagePacket entry : tail) {
					ObjectPool.recycle(entry);
				}
				tail.clear();
			}
		}
	}

	public void appendInput(final RichTextChain chain, final String text,
			final int start, final int length, final int styleState) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					if (composing.kind == 1
							&& length == 1
							&& composing.code == start + 1
							&& composing.sequenceNo == sequence) {
						try {
							final HtmlTextMarker prevStyle = (HtmlTextMarker) composing.subPacket
									.findLast();
							final HtmlTextMarker curStyle = (HtmlTextMarker) chain
									.getPrevious();
							if (prevStyle != null && prevStyle.attributesEqual(curStyle)) {
								chain.detach();
								chain.release();
								composing.text = new StringBuilder(String.valueOf(text)).append(composing.text).toString();
								composing.code = start;
								prevStyle.growLength(length);
								return;
							}
						} catch (Exception exception) {
							exception.printStackTrace();
						}
					}
					commitComposing();
				}

				composing = newEntry(chain, text, start, length, styleState);
			}
		}
	}

	public MessagePacket newEntry(final RichTextChain chain, final String text,
			final int start, final int length, final int styleState) {
		try {
			final MessagePacket entry = ObjectPool.obtain(1);
			entry.sequenceNo = sequence;
			entry.text = text;
			entry.code = start;
			entry.subCode = start + length;
			entry.subPacket = chain;
			entry.flags = styleState;
			return entry;
		} catch (EditException exception) {
			return null;
		}
	}

	public void addText(final String text, final int start, final int length,
			final HtmlTextMarker prevSpan, final boolean merge) {
		if (!isPaused()) {
			if (prevSpan != null) {
				trimFrom(redoStack, 0);
				synchronized (this) {
					if (composing != null) {
						if (merge
								&& composing.kind == 0
								&& length == 1
								&& composing.subCode == start
								&& composing.sequenceNo == sequence) {
							final HtmlTextMarker prevStyle = (HtmlTextMarker) composing.subPacket
									.findLast();
							if (prevStyle != null && prevStyle.attributesEqual(prevSpan)) {
								composing.text = (String.valueOf(composing.text) + text);
								final MessagePacket composingPack = composing;
								composingPack.subCode += length;
								prevStyle.growLength(length);
								prevStyle.setContent(composing.text);
								return;
							}
						}
						commitComposing();
					}
					composing = ObjectPool.obtain(0);
					composing.sequenceNo = sequence;
					composing.text = text;
					composing.code = start;
					composing.subCode = start + length;
					final RichTextChain headStack = SpanMarkerUtil.newRootMarker();
					final HtmlTextMarker primaryStyle = SpanMarkerUtil.newBlockMarker(0, null);
					if (prevSpan.hasAttributes()) {
						primaryStyle.setAttributes(MailTextStyle.copyOf(prevSpan.getAttributes()));
					}
					primaryStyle.growLength(length);
					primaryStyle.linkAfter(headStack.findLast());
					primaryStyle.setContent(text);
					composing.subPacket = headStack;
				}
			}
		}
	}

	public void addCommand(int code, int subCode, final int flags) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(12);
				e.sequenceNo = sequence;
				e.code = code;
				e.subCode = subCode;
				e.flags = flags;
				pushUndo(e, true);
			}
		}
	}

	public void addPlainText(final String text, final RichTextChain chain) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(9);
				e.sequenceNo = sequence;
				e.code = 0;
				e.subCode = text.length();
				e.text = text;
				e.subPacket = chain;
				pushUndo(e, true);
			}
		}
	}

	public void addPlainTextAt(final String text, final RichTextChain chain, int offset) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(10);
				e.sequenceNo = sequence;
				e.code = offset;
				e.subCode = text.length() + offset;
				e.text = text;
				e.subPacket = chain;
				pushUndo(e, true);
			}
		}
	}

	public void replaceWith(MessagePacket oldEntry, final int code, final int range,
			final HtmlTextMarker span, final String text) {
		try {
			if (!isPaused()) {
				final RichTextChain chain = SpanMarkerUtil.newRootMarker();
				HtmlTextMarker subSpan = SpanMarkerUtil.newBlockMarker(0, null);
				if (span.hasAttributes()) {
					subSpan.setAttributes(MailTextStyle.copyOf(span.getAttributes()));
				}
				subSpan.growLength(range);
				subSpan.linkAfter(chain.findLast());
				subSpan.setContent(text);
				setComposing(oldEntry, code, range, chain, text);
			}
		} catch (EditException exception) {
		}
	}

	public void setComposing(final MessagePacket oldEntry, final int code, final int range,
			final RichTextChain chain, final String text) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				composing = createReplacement(oldEntry, code, range, chain, text);
			}
		}
	}

	public void replaceWithCheck(final MessagePacket oldEntry, final int code, final int range,
			final HtmlTextMarker span, final String text,
			final boolean merge) {
		if (!isPaused()) {
			final RichTextChain chain = SpanMarkerUtil.newRootMarker();
			HtmlTextMarker subSpan = SpanMarkerUtil.newBlockMarker(0, null);
			if (span.hasAttributes()) {
				subSpan.setAttributes(MailTextStyle.copyOf(span.getAttributes()));
			}
			subSpan.growLength(range);
			subSpan.linkAfter(chain.findLast());
			subSpan.setContent(text);
			mergeOrCompose(oldEntry, code, range, chain, text, merge);
		}
	}

	public void mergeOrCompose(MessagePacket oldEntry, int code,
			final int range, RichTextChain chain,
			final String text, final boolean merge) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {

				if (composing != null) {
					if (merge
							&& (composing.kind == 0 || composing.kind == 11)
							&& composing.sequenceNo == sequence
							&& composing.code == oldEntry.code
							&& composing.subCode == oldEntry.subCode
							&& composing.text.equals(oldEntry.text)
							&& composing.subPacket.pickTextReversed().equals(oldEntry.subPacket.pickTextReversed())) {
						AppLog.debug(TAG, StringDecoder.lastIndexOf(26, "uuNxnsabgWa}rPa}bFi\u007fij*1qrz5{rj~\u007f"));
						composing.code = code;
						composing.subCode = code + range;
						final RichTextChain previousChain = composing.subPacket;
						composing.subPacket = chain;
						composing.text = text;
						previousChain.detach();
						previousChain.clearSiblings();
						ObjectPool.recycle(oldEntry);
						return;
					}
					commitComposing();
				} else {
					AppLog.debug(TAG, StringDecoder.lastIndexOf(425, "fdYi}bnstFvlaA~lqW~nz{%`/-c) 4 -"));
				}
				composing = createReplacement(oldEntry, code, range, chain, text);
			}
		}
	}

	private final MessagePacket createReplacement(final MessagePacket oldEntry,
			final int code, final int range,
			final RichTextChain chain, final String text) {
		try {
			final MessagePacket entry = ObjectPool.obtain(11);
			entry.sequenceNo = sequence;
			entry.code = code;
			entry.subCode = code + range;
			entry.subPacket = chain;
			entry.text = text;
			entry.value = oldEntry;
			return entry;
		} catch (EditException exception) {
		}
		return null;
	}

	public void commitComposing() {
		synchronized (this) {
			if (composing != null) {
				switch (composing.kind) {
				case 0:
					final MessagePacket p = composing;
					p.subCode = composing.code + composing.text.length();
					break;
				}
				pushUndo(composing, true);
				composing = null;
			}
		}
	}

	public void addDeletion(final int code, final int value, final String text) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(2);
				e.sequenceNo = sequence;
				e.extra = code;
				e.code = value;
				e.subCode = value + 1;
				e.value = null;
				e.message = text;
				pushUndo(e, true);
			}
		}
	}

	public void addReplacement(final String value, final String text, final int index) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(2);
				e.sequenceNo = sequence;
				e.extra = -1;
				e.code = index;
				e.subCode = index + 1;
				e.value = value;
				e.message = text;
				pushUndo(e, false);
			}
		}
	}

	public void addTagged(final String value, final String text, int start,
			int end) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(18);
				e.sequenceNo = sequence;
				e.extra = -1;
				e.code = start;
				e.subCode = end;
				e.value = value;
				e.message = text;
				pushUndo(e, false);
			}
		}
	}

	public void setTagValue(int code, String value) {
		synchronized (this) {
			final int size = undoStack.size();
			int seq = -1;
			for (int index = size - 1; index >= 0; index--) {
				MessagePacket e = undoStack.get(index);
				if (e == null) {
					return;
				} else {
					if (seq == -1 || e.sequenceNo == seq) {
						seq = e.sequenceNo;
						if (e.kind == 18 && e.code == code) {
							e.value = value;
							return;
						}
					}
				}
			}
		}
	}

	public void addLink(String value, int index) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(16);
				e.sequenceNo = sequence;
				e.code = index;
				e.subCode = index + 2;
				e.message = value;
				pushUndo(e, false);
			}
		}
	}

	public void addStyle(final int start, final MailTextStyle style) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(4);
				e.sequenceNo = sequence;
				e.code = start;
				e.subCode = start + 2;
				if (style != null) {
					e.value = MailTextStyle.copyOf(style);
				} else {
					e.value = null;
				}
				pushUndo(e, false);
			}
		}
	}

	public void addActionById(final ImageBackgroundDrawable drawable, final int action) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(6);
				e.sequenceNo = sequence;
				e.extra = action;
				copyActionTarget(e, drawable);
				pushUndo(e, false);
			}
		}
	}

	public void addActionByUrl(final ImageBackgroundDrawable drawable, final String url) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(8);
				e.sequenceNo = sequence;
				e.text = url;
				copyActionTarget(e, drawable);
				pushUndo(e, true);
			}
		}
	}

	private static void copyActionTarget(final MessagePacket e, final ImageBackgroundDrawable drawable) {
		try {
			e.value = drawable.getMode();
			e.code = drawable.getColor();
			e.message = drawable.getPath();
		} catch (EditException exception) {
		}
	}

	public void addObject(final int start, final int subCode,
			final int flags, final Object objectReference, final RichTextChain chain, final int styleState) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(3);
				e.sequenceNo = sequence;
				e.extra = flags;
				e.value = objectReference;
				e.subPacket = chain;
				e.code = start;
				e.subCode = subCode;
				e.flags = styleState;
				pushUndo(e, false);
			}
		}
	}

	public void addPair(int start, int end, int extra,
			Object first, Object second) {
		if (!isPaused()) {
			trimFrom(redoStack, 0);
			synchronized (this) {
				if (composing != null) {
					commitComposing();
				}
				final MessagePacket e = ObjectPool.obtain(17);
				e.sequenceNo = sequence;
				e.extra = extra;
				e.value = new Object[] { first, second };
				e.code = start;
				e.subCode = end;
				pushUndo(e, false);
			}
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(new StringBuilder(
				StringDecoder.lastIndexOf(1, "*)VJAI' dks1")).append(cursor).append(
				StringDecoder.lastIndexOf(2457, "0\u0010")).toString());
		for (MessagePacket e : undoStack) {
			sb.append(e.toString());
			sb.append("\n");
		}
		sb.append(TextDecoder.valueOf("zuS", 119));
		sb.append(TextDecoder.valueOf("nm\u0015\r\r\u0005A", 325));
		for (MessagePacket e : redoStack) {
			sb.append(e.toString());
			sb.append("\n");
		}
		sb.append(TextDecoder.valueOf("niO", -29));
		if (composing != null) {
			sb.append(TextDecoder.valueOf(".-D}{xnbyOldx}}\u001e", 37));
			sb.append(composing.toString());
			sb.append(TextDecoder.valueOf("'&\u0006", -86));
		}
		return sb.toString();
	}

	public void setPaused(final boolean b) {
		try {
			paused = b;
		} catch (EditException exception) {
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean hasEntries() {
		boolean result = true;
		if (undoStack == null || undoStack.size() <= 0) {
			synchronized (this) {
				if (composing == null) {
					result = false;
				}
			}
		}
		return result;
	}

	public boolean hasRedoEntries() {
		try {
			boolean result = (redoStack != null && redoStack.size() > 0);
			return result;
		} catch (EditException exception) {
		}
		return false;
	}

	public int countEntries() {
		synchronized (this) {
			int count = undoStack != null ? undoStack.size() + (composing != null ? 1 : 0) : (composing != null ? 1 : 0);
			return count;
		}
	}

	public int countRedoEntries() {
		try {
			if (redoStack != null) {
				return redoStack.size();
			} else {
				return 0;
			}
		} catch (EditException exception) {
		}
		return 0;
	}

	public boolean canUndo() {
		boolean result = false;
		try {
			if (!isPaused() && hasEntries()) {
				result = true;
			}
		} catch (EditException exception) {
		}
		return result;
	}

	public boolean canRedo() {
		boolean result = false;
		try {
			if (!isPaused() && hasRedoEntries()) {
				result = true;
			}
		} catch (EditException exception) {
		}
		return result;
	}

	public void setCursor(final int n) {
		synchronized (this) {
			cursor = n;
		}
	}

	public int getCursor() {
		synchronized (this) {
			return cursor;
		}
	}

	public final void setLimit(final int n) {
		synchronized (this) {
			limit = n;
		}
	}

	public final void setTrimDisabled(final boolean b) {
		synchronized (this) {
			trimDisabled = b;
		}
	}

	public void pushUndo(final MessagePacket e, final boolean b) {
		synchronized (this) {
			undoStack.add(e);
			if (b) {
				trimUndo();
			}
		}
	}

	public void trimUndo() {
		synchronized (this) {
			if (cursor > 0 && !trimDisabled) {
				// the group count is taken once and then counted down per removed group
				for (int groups = countUndoGroups(); groups > limit; groups--) {
					removeOldestGroup();
				}
			}
		}
	}

	private final int countUndoGroups() {
		int cnt = 0;
		int seq0 = -1;
		for (MessagePacket e : undoStack) {
			if (seq0 != e.sequenceNo || e.sequenceNo == 0) {
				cnt++;
			}
			seq0 = e.sequenceNo;
		}
		return cnt;
	}

	private final void removeOldestGroup() {
		MessagePacket e = undoStack.isEmpty() ? null : undoStack.get(0);
		if (e != null) {
			final int seq = e.sequenceNo;
			if (seq == 0) {
				undoStack.remove(0);
				ObjectPool.recycle(e);
			} else {
				for (; e != null && seq == e.sequenceNo; e = undoStack.isEmpty() ? null : undoStack.get(0)) {
					undoStack.remove(0);
					ObjectPool.recycle(e);
				}
			}
		}
	}

	private final void pushRedo(MessagePacket e) {
		synchronized (this) {
			redoStack.add(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public EditBuffer(CacheStorage storage,
			Parcel parcel) {
		undoStack = new ArrayList();
		redoStack = new ArrayList();
		listeners = new ArrayList();
		cursor = parcel.readInt();
		limit = parcel.readInt();
		int n = parcel.readInt();
		for (int i = 0; i < n; i++) {
			MessagePacket e = ObjectPool.obtainInstance();
			e.readFromParcel(storage, parcel);
			undoStack.add(e);
		}
		n = parcel.readInt();
		for (int i = 0; i < n; i++) {
			MessagePacket e = ObjectPool.obtainInstance();
			e.readFromParcel(storage, parcel);
			redoStack.add(e);
		}
	}

	public EditBuffer() {
		undoStack = new ArrayList();
		redoStack = new ArrayList();
		listeners = new ArrayList();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		synchronized (this) {
			if (composing != null) {
				commitComposing();
			}
			parcel.writeInt(cursor);
			parcel.writeInt(limit);
		}
		parcel.writeInt(undoStack.size());
		for (MessagePacket e : undoStack) {
			e.writeToParcel(parcel, flags);
		}
		parcel.writeInt(redoStack.size());
		for (MessagePacket e : redoStack) {
			e.writeToParcel(parcel, flags);
		}
	}

	public void redo() {
		setPaused(true);
		MessagePacket entry = popRedo();
		if (entry != null) {
			final int seq = entry.sequenceNo;
			while (entry != null) {
				synchronized (this) {
					for (PoolCallback callback : listeners) {
						callback.onObtain(entry);
					}
				}
				if (seq > 0 && isLastRedoSequence(seq)) {
					entry = popRedo();
					continue;
				}
				entry = null;
			}
		}
		setPaused(false);
	}

	public synchronized void addListener(PoolCallback callback) {
		try {
			listeners.add(callback);
		} catch (EditException exception) {
		}
	}

	public synchronized void removeListener(PoolCallback callback) {
		try {
			listeners.remove(callback);
		} catch (EditException exception) {
		}
	}

	public void undo(boolean recycleTop) {
		setPaused(true);
		MessagePacket entry = popUndo(recycleTop);
		if (entry != null) {
			final int seq = entry.sequenceNo;
			while (entry != null) {
				synchronized (this) {
					for (PoolCallback callback : listeners) {
						callback.onRecycle(entry);
					}
				}
				if (seq > 0 && isLastUndoSequence(seq)) {
					entry = popUndo(recycleTop);
					continue;
				}
				entry = null;
			}
		}
		setPaused(false);
	}
}
