/*
 * Keeps the styled runs of a rich-text body as a linked chain headed by this root: getPrevious()
 * leads from the root to the first run and from each run to the next, getNext() links back, and
 * the code relies on runs being in ascending start order along that path. Most editing methods
 * lock the root and walk the chain to delete, copy, split, insert, mark and re-attribute ranges,
 * and they log undo records into an EditBuffer when one is passed. Chains go to and from a Parcel
 * through writeChain and readChain, and they go back to SpanMarkerUtil's pool when released. The
 * root's own edit and write overrides do nothing or return false, null or 0, while render hands
 * off to each non-empty run.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.os.Parcel;
import android.text.Editable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RichTextChain extends TextRun {
    private static final boolean DEBUG_TRACE = false;
    /**
     * Log tag for the AppLog calls: the class's canonical name.
     */
    private static final String TAG = RichTextChain.class.getCanonicalName();
    private static final boolean DEBUG_ENABLED = false;
    private static final boolean DEBUG_DUMP = false;
    private static final String HTML_OUT_PREFIX = "[HTMLOUT]: ";
    private static final String HTML_TAG_SIZE_PREFIX = "[HTMLTAGSIZE]: ";

    public RichTextChain() {
        super(-1, 0);
    }

    /**
     * Reads only this run's own state through TextRun; the whole chain is rebuilt by readChain.
     */
    public RichTextChain(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A CarrierException raised by TextRun's writing is caught and dropped.
        try {
            super.writeToParcel(dest, flags);
        } catch (CarrierException e) {
        }
    }

    /**
     * Writes the root and then every run in chain order, one SpanMarkerUtil marker each, and ends
     * the stream with -1 after the last one; readChain reads markers back until readMarker yields
     * null.
     */
    public void writeChain(Parcel out, int flags) {
        TextRun current = this;
        while (current != null) {
            // Debug trace of each run before it is written.
            AppLog.debug(TAG,
                    new StringBuilder(StringDecoder.lastIndexOf(
                            1113, "\n.4.408`,#1/ 4g")).append(current)
                            .toString());
            SpanMarkerUtil.writeMarker(out, flags, current);
            current = current.getPrevious();
        }
        out.writeInt(-1);
    }

    /**
     * Rebuilds a chain from markers written by writeChain, using storage for cached content;
     * returns null if a CarrierException escapes the reading or linking.
     */
    public static RichTextChain readChain(CacheStorage storage, Parcel in) {
        RichTextChain root = null;
        try {
            TextRun prev = null;
            TextRun current = SpanMarkerUtil.readMarker(storage, in);
            // When the first marker read is of type 0 it becomes the root, and with prev null it
            // is linked after nothing; otherwise a new pooled root heads the chain and the first
            // marker is linked after it.
            if (current != null && current.type == 0) {
                /* The stored chain starts with its own root */
                root = (RichTextChain) current;
                prev = null;
            } else {
                root = SpanMarkerUtil.newRootMarker();
                prev = root;
            }
            while (current != null) {
                AppLog.debug(TAG, new StringBuilder(StringDecoder.lastIndexOf(
                        525, "ja{0|sa\u007fpd7")).append(current).toString());
                // Each marker is linked after the one read before it, so the chain keeps the order
                // writeChain wrote.
                if (prev != null) {
                    current.linkAfter(prev);
                }
                prev = current;
                current = SpanMarkerUtil.readMarker(storage, in);
            }
            return root;
        } catch (CarrierException e) {
            root = null;
        }
        return root;
    }

    /** Lets go of the chain: its runs and the root go back to the marker pool. */
    public void release() {
        clearSiblings();
        SpanMarkerUtil.disposeMarker(this);
    }

    /** Unhooks the runs from the root, so that an editor still holding the first run no longer reaches it. */
    public void detach() {
        // Only the first run's back link is cut; the root's own getPrevious() still returns that
        // run.
        TextRun first = getPrevious();
        if (first != null) {
            first.setNext(null);
        }
    }

    /**
     * The root takes no part in editing or layout: these overrides do nothing or return false,
     * null or 0.
     */
    @Override
    public void clearEdit(Editable text) {
    }

    @Override
    public boolean applyEdit(RichEditText view, Editable text) {
        return false;
    }

    @Override
    public String toString() {
        // Fixed text for the root, which pickTextReversed puts ahead of the text of the runs.
        return StringDecoder.lastIndexOf(23, "EWVN");
    }

    @Override
    public void applyTo(RichEditText view) {
    }

    @Override
    public void removeFrom(RichEditText view) {
    }

    @Override
    public TextRun createSegment(int offset, int length) {
        return null;
    }

    @Override
    public void adjustSize(int delta) {
    }

    /**
     * Shrinks runs to remove length characters from pos, walking from the first run; the starts of
     * later runs are not moved here. Returns true if any run visited ends up empty or carries flag
     * 0x80.
     */
    public boolean deleteRange(int pos, int length) {
        synchronized (this) {
            boolean changed = false;
            TextRun move = getPrevious();
            // The walk also goes on while the current run is empty, so zero-length runs at the
            // point where the deleted range ends are still visited and can set the result.
            while (move != null && (length > 0 || move.length == 0)) {
                // A run that ends exactly at pos is not skipped: it gets lpos equal to its length
                // and llen 0, so it only takes part in the empty/flag check.
                if (move.getEnd() < pos) {
                    move = move.getPrevious();
                    continue;
                }
                int lpos = 0;
                // Example: a run at 10 with length 5, pos 12 and length 10 give lpos 2 and llen 3,
                // which leaves 7 to take from the following runs, each counted from its own start.
                if (move.start < pos) {
                    lpos = pos - move.start;
                }
                int llen = length;
                if (llen > move.length - lpos) {
                            /* Deleting over the end of the span */
                    llen = move.length - lpos;
                }
                if (llen > 0) {
                    move.shrinkLength(llen);
                }
                /* Type flag 0x80 marks a marker span */
                if (move.isEmpty() || (move.type & 0x80) != 0) {
                    changed = true;
                }
                length -= llen;
                move = move.getPrevious();
            }
            return changed;
        }
    }

    /**
     * copyRangeInto without image copying; on a CarrierException it returns null, even though root
     * may already hold part of the copy.
     */
    public RichTextChain copySpan(Context context, RichTextChain root, int pos,
            int length) {
        RichTextChain result = null;
        try {
            result = copyRangeInto(context, root, pos, length, false);
        } catch (CarrierException e) {
        }
        return result;
    }

    /**
     * Fills root with pieces of the runs that cover pos..pos+length, made by createSegment, or by
     * ImageTag.copyTag for image runs when copy is true.
     */
    public RichTextChain copyRangeInto(Context context, RichTextChain root,
            int pos, int length, boolean copy) {
        synchronized (this) {
            // The root's old runs are dropped first, so the result holds only this copy.
            root.clearSiblings();
            TextRun move = findNodeAt(pos);
            TextRun current = root;
            // Starting from the run that holds pos, each run gives at most the part from lpos to
            // its end. For example, pos 12 and length 6 over runs [10,15) and [15,20) yield the
            // pieces (2,3) and (0,3); pieces of length 0 are skipped.
            while (move != null && length > 0) {
                int lpos = 0;
                if (move.start < pos) {
                    lpos = pos - move.start;
                }
                int llen = length;
                if (llen > move.length - lpos) {
                            /* Copying over the end of the span */
                    llen = move.length - lpos;
                }
                if (llen > 0) {
                    /* Type 2 is an image tag */
                    if (copy && move.type == 2) {
                        ImageTag ir = (ImageTag) move;
                        current.setPrevious(ir.copyTag(lpos, llen, true));
                    } else {
                        current.setPrevious(move.createSegment(lpos,
                                llen));
                    }
                    current = current.getPrevious();
                    length -= llen;
                }
                move = move.getPrevious();
            }
            // The copied runs are moved by -pos through shiftFollowing, which pairs with
            // insertChain moving inserted runs by the target offset.
            root.shiftFollowing(-pos);
        }
        return root;
    }

    /**
     * Works like copyRangeInto without image handling, except that zero-length pieces are kept:
     * the loop runs while length is zero or more and adds pieces whose llen is 0, so once length
     * reaches 0 each remaining run still adds an empty piece.
     */
    public RichTextChain copyRangeInclusive(Context context,
            RichTextChain root, int pos, int length) {
        synchronized (this) {
            root.clearSiblings();
            TextRun move = findNodeAt(pos);
            TextRun current = root;
            while (move != null && length >= 0) {
                int lpos = 0;
                if (move.start < pos) {
                    lpos = pos - move.start;
                }
                int llen = length;
                if (llen > move.length - lpos) {
                            /* Copying over the end of the span */
                    llen = move.length - lpos;
                }
                if (llen >= 0) {
                    current.setPrevious(move.createSegment(lpos,
                            llen));
                    current = current.getPrevious();
                    length -= llen;
                }
                move = move.getPrevious();
            }
            root.shiftFollowing(-pos);
        }
        return root;
    }

    /**
     * length acts as the start and pos as the end of the replaced range: length 4 and pos 9 delete
     * five characters from 4, then insert chain at 4. When length is not below pos nothing is
     * deleted, and the result comes from deleteRange alone.
     */
    public boolean replaceRange(RichTextChain chain, int length, int pos,
            boolean clone) {
        boolean changed = false;
        synchronized (this) {
            if (length < pos) {
                changed = deleteRange(length, pos - length);
            }
            insertChain(length, chain, clone);
        }
        return changed;
    }

    /**
     * Sets attrid to value on the parts of runs inside [start, end), splitting runs that cross
     * either edge so that only the covered part changes. Returns true if any setAttribute call
     * reports a change.
     */
    public boolean setAttributeInRange(int attrid, Object value, int start,
            int end) {
        synchronized (this) {
            boolean changed = false;
            TextRun move = (TextRun) getPrevious();
            while (move != null) {
                int segend = move.getEnd();
                // Non-empty runs that end at or before start are passed over, and the walk stops
                // at the first non-empty run that starts at or after end; empty runs get neither
                // shortcut.
                if (segend <= start && move.length > 0) {
                    move = (TextRun) move.getPrevious();
                    continue;
                } else if (end <= move.start && move.length > 0) {
                    break;
                }
                // Cases in order: the run lies wholly inside, the range lies strictly inside the
                // run (two splits), the run sticks out past end, the run sticks out before start.
                if (start <= move.start && segend <= end) {
                    TextRun saved = (TextRun) move.getNext();
                    // An empty run sitting exactly at end is left unchanged unless the run its
                    // getNext() points to is an image (type 2); non-empty runs, and empty runs
                    // short of end, are set.
                    if (move.length > 0 || end != segend || saved.type == 2) {
                        if (move.setAttribute(attrid, value)) {
                            changed = true;
                        }
                    }
                } else if (move.start < start && end < segend) {
                    move.splitAt(start);
                    TextRun last = (TextRun) move.splitAt(end);
                    if (last.setAttribute(attrid, value)) {
                        changed = true;
                    }
                } else if (start <= move.start && end < segend) {
                    TextRun last = (TextRun) move.splitAt(end);
                    if (last.setAttribute(attrid, value)) {
                        changed = true;
                    }
                } else if (move.start < start && start < segend && segend <= end) {
                    move.splitAt(start);
                    if (move.setAttribute(attrid, value)) {
                        changed = true;
                    }
                } else {
                    // Reached, for example, by an empty run at 3 when start is 5: it is not
                    // skipped above because only non-empty runs are, and it fits no case, so both
                    // ranges are logged as a warning.
                    AppLog.warn(TAG,
                            (new StringBuilder(StringDecoder.lastIndexOf(
                                    4, "Qktbkfmeewkk0bw\u007fqvb~ww:@")))
                                    .append(move.start).append(" ").append(
                                            segend).append(
                                            StringResolver.valueOf(
                                                    "\u001ed", 323)).append(
                                            start).append(" ")
                                    .append(end).toString());
                }
                move = (TextRun) move.getPrevious();
            }
            return changed;
        }
    }

    /**
     * Removes attrid wherever it currently equals value inside [start, end). Runs holding that
     * value are gathered into groups of consecutive runs, and each group's span is cleared through
     * setAttributeInRange with null. When uBuffer is given, the group's old runs are first copied
     * into a new root, then recorded with addObject together with notification.
     */
    public boolean setAttributeAndNotify(int attrid, Object value, int start,
            int end, int notification, Context aContext, EditBuffer uBuffer) {
        boolean some_affected = false;
        synchronized (this) {
            TextRun move = (TextRun) getPrevious();
            TextRun first = null, last = null;
            while (move != null) {
                int ss = move.start;
                int segend = move.getEnd();
                TextRun affected = null;
                if (segend <= start && move.length > 0) {
                    move = (TextRun) move.getPrevious();
                    continue;
                } else if (end <= move.start && move.length > 0) {
                    break;
                }
                if (start <= ss && segend <= end) {
                    // An empty run is matched only if other runs follow it.
                    if (move.length > 0 || move.getPrevious() != null) {
                        Object oval = move.getAttribute(attrid);
                        // The stored value is cast to Integer, and equals holds only when value is
                        // an Integer with the same number.
                        if (oval != null && ((Integer) oval).equals(value)) {
                            affected = move;
                        }
                    }
                } else if (ss < start && end < segend) {
                    Object oval = move.getAttribute(attrid);
                    if (oval != null && ((Integer) oval).equals(value)) {
                        move.splitAt(start);
                        affected = (TextRun) move.splitAt(end);
                    }
                } else if (start <= ss && end < segend) {
                    Object oval = move.getAttribute(attrid);
                    if (oval != null && ((Integer) oval).equals(value)) {
                        affected = (TextRun) move.splitAt(end);
                    }
                } else if (ss < start && start < segend && segend <= end) {
                    Object oval = move.getAttribute(attrid);
                    if (oval != null && ((Integer) oval).equals(value)) {
                        move.splitAt(start);
                        affected = move;
                    }
                } else {
                    AppLog.warn(TAG, (new StringBuilder(StringDecoder.lastIndexOf(
                            19, "Fzgstw~trfxz?sdnfgqohf)Q"))).append(ss)
                            .append(" ").append(segend).append(
                                    StringResolver.valueOf("V,", 11))
                            .append(start).append(" ").append(end).toString());
                }
                // Example: runs [0,4) and [4,8) holding 5, then [8,12) holding 3, with value 5
                // over 0..12: the first two form a group, and at [8,12) the span 0..8 is copied,
                // cleared and recorded.
                if (affected != null) {
                    if (first == null) {
                        first = affected;
                    }
                    last = affected;
                } else if (first != null && last != null) {
                    int fr = first.start;
                    int de = last.getEnd();
                    RichTextChain ch = null;
                    if (uBuffer != null) {
                        ch = SpanMarkerUtil.newRootMarker();
                        if (ch != null) {
                            ch = copySpan(aContext, ch, fr, de - fr);
                        }
                    }
                    // some_affected takes each group's result in turn, so it ends up holding the
                    // result of the latest group.
                    some_affected = setAttributeInRange(attrid, null, fr, de);
                    if (uBuffer != null && ch != null) {
                        uBuffer.addObject(fr, de, attrid, null, ch,
                                notification);
                    }
                    first = null;
                    last = null;
                }
                move = (TextRun) move.getPrevious();
            }
            // A group still open when the walk ends, including one cut short by the break, is
            // handled the same way here.
            if (first != null && last != null) {
                int fr = first.start;
                int de = last.start;
                de += last.length;
                RichTextChain ch = null;
                if (uBuffer != null) {
                    ch = SpanMarkerUtil.newRootMarker();
                    if (ch != null) {
                        ch = copySpan(aContext, ch, fr, de - fr);
                    }
                }
                some_affected = setAttributeInRange(attrid, null, fr, de);
                if (uBuffer != null && ch != null) {
                    uBuffer.addObject(fr, de, attrid, null, ch, notification);
                }
            }
            return some_affected;
        }
    }

    /**
     * Returns the first run whose containsOffset accepts offset, otherwise the last run, so an
     * offset past the text yields the last run; returns null only when the root has no runs.
     */
    public TextRun findNodeAt(int offset) {
        synchronized (this) {
            TextRun entry = (TextRun) getPrevious();
            while (entry != null) {
                if (entry.containsOffset(offset)) {
                    return entry;
                }
                TextRun next = (TextRun) entry.getPrevious();
                if (next == null) {
                    return entry;
                }
                entry = next;
            }
            return null;
        }
    }

    /**
     * findNodeInternal with before false, position true and direct false; returns null if a
     * CarrierException escapes.
     */
    public TextRun findNodeSafe(int offset) {
        TextRun ret = null;
        try {
            ret = findNodeInternal(offset, false, true, false);
        } catch (CarrierException e) {
        }
        return ret;
    }

    /**
     * Same as findNodeSafe, with before chosen by the caller.
     */
    public TextRun findNode(int offset, boolean before) {
        TextRun ret = null;
        try {
            ret = findNodeInternal(offset, before, true, false);
        } catch (CarrierException e) {
        }
        return ret;
    }

    /**
     * Finds the text marker (type 1) for offset, creating one when none exists. Runs that don't
     * hold offset are skipped; a run that ends exactly at offset holds it only when before is
     * false. An empty text marker at offset, an empty one right after the run that ends at offset,
     * a text marker found, or a 0x80-flagged run with offset strictly inside is returned as it is.
     * Otherwise, with direct, it returns the last text marker passed (possibly null); without
     * direct, it places a new block marker at offset next to the run found.
     */
    public TextRun findNodeInternal(int offset, boolean before,
            boolean position, boolean direct) {
        synchronized (this) {
            HtmlTextMarker hint = null;
            TextRun entry = (TextRun) getPrevious();
            TextRun prev = null;
            // direct implies position, because the hint is gathered only when position is set.
            if (direct) {
                position = true;
            }

            /* Type 1 is a text marker, flag 0x80 a marker span */
            while (true) {
                // Running out of runs falls back to the last run seen, or to null for an empty
                // chain.
                if (entry == null) {
                    entry = prev;
                    break;
                }
                int end = entry.getEnd();
                if (entry.start > offset
                        || (offset >= end && (offset != end || before))) {
                    if (entry.start == offset && entry.length == 0
                            && entry.type == 1) {
                        return entry;
                    }
                    // hint keeps the last text marker passed; it goes to newBlockMarker, or is
                    // returned when direct is set.
                    if (position && entry.type == 1) {
                        hint = (HtmlTextMarker) entry;
                    }
                    prev = entry;
                    entry = (TextRun) entry.getPrevious();
                    continue;
                }
                if (offset == end) {
                    TextRun next = (TextRun) entry.getPrevious();
                    if (next != null && next.type == 1 && next.length == 0) {
                                /* Return the empty text marker that follows */
                        return (HtmlTextMarker) next;
                    }
                }
                if (entry.type == 1) {
                    return entry;
                }
                if ((entry.type & 0x80) != 0 && entry.start < offset
                        && offset < end) {
                    return entry;
                }
                // Any other run that holds offset ends the walk with entry pointing at it.
                break;
            }
            if (direct) {
                return hint;
            }
            HtmlTextMarker rr = (HtmlTextMarker) SpanMarkerUtil.newBlockMarker(offset,
                    hint);
            if (rr == null) {
                return null;
            }
            // With no runs at all, the new marker is linked straight after the root; otherwise
            // linkToPosition places it at offset relative to the run found.
            if (entry == null) {
                ((TextRun)rr).linkAfter(this);
            } else {
                ((TextRun)rr).linkToPosition(offset, entry);
            }
            /* Carry attributes 6 and 7 over from a following image */
            TextRun prev_tag = ((TextRun)rr).getPrevious();
            if (prev_tag != null && prev_tag.type == 2) {
                Object oval = prev_tag.getAttribute(6);
                if (oval != null) {
                    ((TextRun)rr).setAttribute(6, oval);
                }
                Object oval2 = prev_tag.getAttribute(7);
                if (oval2 != null) {
                    ((TextRun)rr).setAttribute(7, oval2);
                }
            }
            return rr;
        }
    }

    /**
     * Joins the toString() of the root and of every run in chain order; returns null if a
     * CarrierException escapes.
     */
    public String pickTextReversed() {
        TextRun move = this;
        String ret = null;
        try {
            StringBuilder buf = new StringBuilder();
            while (move != null) {
                buf.append(move.toString());
                move = move.getPrevious();
            }
            return buf.toString();
        } catch (CarrierException e) {
        }
        return ret;
    }

    /**
     * Splices the runs of chain into this chain at offset; with clone, the runs of
     * chain.cloneChain() are used instead. The root of the chain actually used is disposed even
     * when it has no runs, and runs after the insertion point are moved right by the total
     * inserted length.
     */
    public void insertChain(int offset, RichTextChain chain, boolean clone) {
        if (chain == null) {
            return;
        }
        if (clone) {
            chain = chain.cloneChain();
        }
        // tail is the first run of the inserted chain; it is read before that chain's root is
        // disposed.
        TextRun tail = chain.getPrevious();
        SpanMarkerUtil.disposeMarker(chain);
        if (tail == null) {
            return;
        }
        synchronized (this) {
            TextRun tovisit = (TextRun) findNodeAt(offset);
            TextRun next = (TextRun) tovisit.getNext();
            TextRun following = (TextRun) tovisit.getPrevious();
            TextRun dangle = tovisit;
            // dangle is the run that should come after the inserted runs. In the usual paths below
            // it is the found run when inserting before it, the run after it when inserting after,
            // or the piece after a split.
            int aend = tovisit.getEnd();
            if (tovisit.start == offset) {
                /* Insert the chain in front of the found node */
                if (next != null) {
                    tail.setNext(next);
                    next.setPrevious(tail);
                } else {
                    AppLog.warn(
                            TAG,
                            StringDecoder.lastIndexOf(
                                    6,
                                    "Cuzfx+{egcu1Brga\u007fy\u007f9nsy=nmewklqv&bdlgnby.fc1|fxy"));
                    dangle = following;
                }
            } else if (aend == offset) {
                    /* Insert the chain after the found node */
                tovisit.setPrevious(tail);
                tail.setNext(tovisit);
                dangle = following;
            } else if (tovisit.start < offset && offset < aend) {
                // When offset lies strictly inside a run, the run is split at offset and the
                // inserted runs go between the two pieces.
                TextRun split = (TextRun) tovisit.splitAt(offset);
                dangle = (TextRun) split.getPrevious();
                split.setPrevious(tail);
                tail.setNext(split);
            } else {
                AppLog.warn(TAG, (new StringBuilder(StringDecoder.lastIndexOf(
                        3, "SEVRNFN*JX-{a{\u007f}dz5zx{xnrss>"))).append(
                        start).append(" ").append(
                        tovisit.toString()).toString());
                if (next != null) {
                    tail.setNext(next);
                    next.setPrevious(tail);
                } else {
                    dangle = following;
                }
            }
            // Inserted runs are moved by offset, matching the -pos move applied in copyRangeInto.
            tail.shiftStart(offset);
            tail.shiftFollowing(offset);
            // Example: inserting runs of length 3 and 2 sums len to 5, so dangle and every run
            // after it move 5 positions before the last inserted run is linked to dangle. With
            // dangle null, the inserted runs end the chain.
            if (dangle != null) {
                int len = tail.length;
                while (tail.getPrevious() != null) {
                    tail = tail.getPrevious();
                    len += tail.length;
                }
                dangle.shiftStart(len);
                dangle.shiftFollowing(len);
                tail.setPrevious(dangle);
                dangle.setNext(tail);
            }
        }
    }

    /**
     * Returns the value of attrid shared by every run overlapping [start, end) that sets it, null
     * when none sets it, and 16777216 as soon as two set values differ. Runs without the attribute
     * are ignored, so the sequence 5, unset, 5 gives 5.
     */
    public Object getAttributeValue(int attrid, int start, int end) {
        synchronized (this) {
            Object ret = null;
            TextRun move = (TextRun) getPrevious();
            while (move != null) {
                int segend = move.getEnd();
                if (segend > start) {
                    if (end <= move.start) {
                        break;
                    }
                    Object nval = move.getAttribute(attrid);
                    if (nval != null) {
                        if (ret == null) {
                            ret = nval;
                        } else {
                            if (!valuesEqual(nval, ret)) {
                                /* Mixed values in the range */
                                return 16777216;
                            }
                        }
                    }
                }
                move = (TextRun) move.getPrevious();
            }
            return ret;
        }
    }

    /**
     * Integers compare by value and Strings ignoring case, so "Red" and "red" match; any other
     * pairing, including mixed types or equal values of other classes, counts as different.
     */
    private final boolean valuesEqual(Object a, Object b)
    {
        boolean ret = false;
        try {
            if (a instanceof Integer && b instanceof Integer) {
                ret = ((Integer)a).equals((Integer)b);
            } else if (a instanceof String && b instanceof String) {
                ret = ((String) a).equalsIgnoreCase((String) b);
            }
        } catch (CarrierException e) {
        }
        return ret;
    }

    /**
     * Collects, in chain order, the ImageHolder that each image run (type 2) returns from its own
     * sameAttributesAsPrevious.
     */
    public List<ImageHolder> sameAttributesAsPrevious() {
        List<ImageHolder> ret = new ArrayList<ImageHolder>();
        synchronized (this) {
            TextRun move = (TextRun) getPrevious();
            while (move != null) {
                if (move.type == 2) {
                    ret.add(((ImageTag) move).sameAttributesAsPrevious());
                }
                move = (TextRun) move.getPrevious();
            }
        }
        return ret;
    }

    /**
     * Maps each image's holder by its path and skips holders without one; when two images share a
     * path, the holder of the later run wins.
     */
    public HashMap<String, ImageHolder> measureSelectedTail() {
        HashMap<String, ImageHolder> ret = new HashMap<String, ImageHolder>();
        synchronized (this) {
            TextRun move = (TextRun) getPrevious();
            while (move != null) {
                if (move.type == 2) {
                    ImageHolder r = ((ImageTag) move).sameAttributesAsPrevious();
                    if (r.path != null) {
                        ret.put(r.path, r);
                    }
                }
                move = (TextRun) move.getPrevious();
            }
        }
        return ret;
    }

    /**
     * Calls refresh on every image run while holding the chain lock.
     */
    public void refreshSpans() {
        synchronized (this) {
            TextRun move = (TextRun) getPrevious();
            while (move != null) {
                if (move.type == 2) {
                    ((ImageTag) move).refresh();
                }
                move = (TextRun) move.getPrevious();
            }
        }
    }

    /**
     * Spreads the values of attributes 7 and 6 from the run at start over the runs up to end. An
     * unset value counts as 0, and a value of 0 clears the attribute. Each change is reported to
     * uBuffer as an old/new pair. Unlike the other editors, this method does not lock the chain.
     */
    public boolean applyAttributes(int start, int end, EditBuffer uBuffer,
            boolean gopast, boolean selected) {
        boolean changed = false;
        TextRun entry = findNodeAt(start);
        Object bcol = entry.getAttribute(6);
        int bc = 0;
        if (bcol != null) {
            bc = ((Integer)bcol).intValue();
        }
        Object fcol = entry.getAttribute(7);
        int fc = 0;
        if (fcol != null) {
            fc = ((Integer)fcol).intValue();
        }
        // With gopast, an empty tail run linked by getNext() at the same start as entry supplies
        // the values instead, again reading unset as 0.
        if (gopast && !entry.isTail()) {
            TextRun nspan = (TextRun) entry.getNext();
            if (nspan != null && nspan.isEmpty() && nspan.isTail()
                    && nspan.start == entry.start) {
                // Take the values of the empty span at the same position
                bcol = nspan.getAttribute(6);
                if (bcol == null || ((Integer)bcol).intValue() != bc) {
                    bc = bcol == null ? 0 : ((Integer)bcol).intValue();
                }
                fcol = nspan.getAttribute(7);
                if (fcol == null || ((Integer)fcol).intValue() != fc) {
                    fc = fcol == null ? 0 : ((Integer)fcol).intValue();
                }
            }
        }
        int[] akeys = { 7, 6 };
        int[] avals = { fc, bc };
        while (entry != null) {
            if (entry.getEnd() < start) {
                break;
            }
            // The walk stops at a run that starts after end; a run that starts exactly at end is
            // still changed only when it is empty and selected is true.
            if (end < entry.start || (end == entry.start && !(entry.isEmpty() &&
                    selected))) {
                break;
            }
            Object[] map = {
                entry.getAttribute(akeys[0]),
                entry.getAttribute(akeys[1]),
            };
            for (int i = 0; i < 2; i++) {
                int oval = 0;
                if (map[i] != null) {
                    oval = ((Integer)map[i]).intValue();
                }
                // Attribute 7 is handled first, then 6, as laid out in akeys and avals.
                if (avals[i] == oval) {
                    continue;
                }
                if (avals[i] == 0) {
                    if (entry.setAttribute(akeys[i], (Object) null)) {
                        notifyAttribute(uBuffer, entry, akeys[i], map[i], null);
                        changed = true;
                    }
                } else {
                    if (entry.setAttribute(akeys[i],
                            Integer.valueOf(avals[i]))) {
                        boolean notified = false;
                        // When 7 is set on a run whose 6 is non-zero, a pair recording 6 going to
                        // null is logged first, and the break below skips the step for 6 on this
                        // run.
                        if (i == 0 && map[1-i] != null &&
                                ((Integer)map[1-i]).intValue() != 0) {
                            notifyAttribute(uBuffer, entry, akeys[1-i],
                                    map[1-i], null);
                            notified = true;
                        }
                        notifyAttribute(uBuffer, entry, akeys[i], map[i],
                                Integer.valueOf(avals[i]));
                        changed = true;
                        if (notified) {
                            break;
                        }
                    }
                }
            }
            entry = (TextRun) entry.getPrevious();
        }
        return changed;
    }

    /**
     * Records one old/new pair over the run's range unless uBuffer is null or paused; a
     * CarrierException from the buffer is ignored.
     */
    private final void notifyAttribute(EditBuffer uBuffer, TextRun entry, int akey,
            Object oldval, Object newval)
    {
        try {
            if (uBuffer != null && !uBuffer.isPaused()) {
                uBuffer.addPair(entry.start, entry.getEnd(), akey, oldval,
                        newval);
            }
        } catch (CarrierException ignored) {
        }
    }

    @Override
    public int writeSegment(MailTextBuilder out, CharSequence text, MailSettings4 params,
                ClipboardFilter info, String encoding, boolean hasHexCharset,
                boolean forceAnchors) {
        return 0;
    }

    /**
     * Sets dirty on the parts of runs inside [start, end), starting at the run that holds start
     * and splitting runs that cross either edge, as setAttributeInRange does. Empty runs at end
     * are marked too, since only non-empty runs stop the walk.
     */
    public void markRange(int start, int end) {
        TextRun entry = null;
        synchronized (this) {
            entry = findNodeAt(start);
            while (entry != null) {
                int segend = entry.getEnd();
                if (end <= entry.start && entry.length > 0) {
                    break;
                }
                if (start <= entry.start && segend <= end) {
                    entry.dirty = true;
                } else if (entry.start < start && end < segend) {
                    entry.splitAt(start);
                    TextRun last_part = (TextRun) entry.splitAt(end);
                    last_part.dirty = true;
                } else if (start <= entry.start && end < segend) {
                    TextRun last_part = (TextRun) entry.splitAt(end);
                    last_part.dirty = true;
                } else if (entry.start < start && start < segend && segend <=
                        end) {
                    entry.splitAt(start);
                    entry.dirty = true;
                }
                entry = (TextRun) entry.getPrevious();
            }
        }
    }

    @Override
    public void writeBody(MailTextBuilder out, CharSequence text, MailSettings4 params,
            ClipboardFilter info) {
    }

    /**
     * Renders each non-empty run into out in chain order; the root adds nothing of its own.
     */
    @Override
    public void render(MailTextBuilder out, CharSequence text, MailSettings4 params,
            ClipboardFilter info) {
        synchronized (this) {
            TextRun entry = (TextRun) getPrevious();
            while (entry != null) {
                if (!entry.isEmpty()) {
                    entry.render(out, text, params, info);
                }
                entry = (TextRun) entry.getPrevious();
            }
        }
    }

    @Override
    public final boolean startsLine(CharSequence text) {
        return false;
    }

    @Override
    public final boolean endsLine(CharSequence text) {
        return false;
    }

    @Override
    public int writeContent(MailTextBuilder out, CharSequence text, MailSettings4 params,
                ClipboardFilter info, String encoding, boolean hasHexCharset) {
        return 0;
    }

    /**
     * Resets dirty on every run after the root, undoing markRange; the root's own flag is left as
     * it is, and a CarrierException just ends the reset.
     */
    public void clearMarks() {
        try {
            TextRun entry = (TextRun) getPrevious();
            while (entry != null) {
                entry.dirty = false;
                entry = (TextRun) entry.getPrevious();
            }
        } catch (CarrierException e) {
        }
    }
}
