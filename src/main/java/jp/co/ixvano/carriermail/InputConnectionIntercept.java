/*
 * Wraps an InputConnection so that text written through it goes through an optional
 * AnnotatedImageLoader filter, and text read back comes out as plain strings. Committed text goes
 * through buildImageSpans and composing text through applyImageSpans. Reads go through toPlainText
 * and are trimmed to the requested length. The composing flag, state, last composing text and its
 * cursor position are updated under the object's monitor, which lets commitPending replay an
 * unfinished composition as a commit.
 */
package jp.co.ixvano.carriermail;

import android.text.Spannable;
import android.text.Spanned;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class InputConnectionIntercept extends InputConnectionWrapper {

  private static final String TAG = "InputConnectionIntercept";

  private static final boolean DEBUG = false;

  /**
   * State values: idle after finishComposingText, composing after a non-empty setComposingText,
   * committed after commitText.
   */
  private static final int STATE_IDLE = 0;

  private static final int STATE_COMPOSING = 1;

  private static final int STATE_COMMITTED = 2;

  private AnnotatedImageLoader textFilter = null;

  /**
   * When true, reads are cut back to the requested length after filtering, and deletions of more
   * than one character are recomputed.
   */
  private boolean trimToRequested = true;

  private int state = STATE_IDLE;

  private boolean composing = false;

  /**
   * Last composing text as filtered and passed on. Commit and finish clear it, and commitPending
   * replays it.
   */
  private CharSequence composingText;

  private int newCursorPosition;

  public InputConnectionIntercept(final InputConnection target,
      final boolean mutable) {
    super(target, mutable);
  }

  public void setTrimToRequested(final boolean trimToRequested) {
    try {
      this.trimToRequested = trimToRequested;
    } catch (final InputGuardException e) {
    }
  }

  @Override
  public void finalize() throws Throwable {
    try {
      super.finalize();
      // Drops the filter reference after the superclass finalizer runs.
      textFilter = null;
    } catch (final InputGuardException e) {
    }
  }

  public void setTextFilter(final AnnotatedImageLoader textFilter) {
    try {
      this.textFilter = textFilter;
    } catch (final InputGuardException e) {
    }
  }

  @Override
  public boolean commitText(CharSequence text, final int newCursorPosition) {
    synchronized (this) {
      // Composition state is reset before the filter runs, but the filter field is read outside
      // the lock.
      composing = false;
      state = STATE_COMMITTED;
      composingText = null;
    }

    if (textFilter != null) {
      text = textFilter.buildImageSpans(text);
    }

    return super.commitText(text, newCursorPosition);
  }

  @Override
  public boolean finishComposingText() {
    synchronized (this) {
      state = STATE_IDLE;
      composing = false;
      composingText = null;
    }
    return super.finishComposingText();
  }

  public void commitPending() {
    synchronized (this) {
      // This inner synchronized block re-enters the same monitor and adds no extra exclusion.
      synchronized (this) {
        if (composingText != null) {
          commitText(composingText, newCursorPosition);
        }
      }
      // Runs after the replayed commit, so the state ends idle rather than committed. It is also
      // called when nothing was pending.
      finishComposingText();
    }
  }

  @Override
  public boolean setComposingText(final CharSequence text,
      final int newCursorPosition) {

    synchronized (this) {
      // Empty text clears composing but leaves state unchanged, so an earlier committed state
      // survives. Null text throws NullPointerException.
      composing = text.length() > 0;
      if (composing) {
        state = STATE_COMPOSING;
      }

      if (textFilter != null) {
        this.composingText = textFilter.applyImageSpans(text);
      } else {
        this.composingText = text;
      }
      // Saved so that commitPending can replay the composition at the same cursor offset.
      this.newCursorPosition = newCursorPosition;
    }

    // The wrapped connection receives the filtered text, not the raw input.
    return super.setComposingText(this.composingText, newCursorPosition);
  }

  public synchronized boolean isComposing() {
    return composing;
  }

  public final boolean isCommitted() {
    synchronized (this) {
      switch (state) {
        default:
        // Any unexpected state value falls through to false.
        case STATE_IDLE:
        case STATE_COMPOSING:
          return false;
        case STATE_COMMITTED:
          return true;
      }
    }
  }

  @Override
  public CharSequence getTextAfterCursor(final int length, final int flags) {
    CharSequence text = super.getTextAfterCursor(length, flags);
    if (textFilter != null && text != null && text.length() > 0) {
      text = textFilter.toPlainText(text);
      // Keeps the first length characters: a 5-character plain result for length 3 becomes its
      // first 3.
      if (trimToRequested && length < text.length()) {
        text = text.subSequence(0, length);
      }
    }
    // Spanned results are turned into a String even when no filter is set, and null stays null.
    return text instanceof Spanned ? text.toString() : text;
  }

  @Override
  public CharSequence getTextBeforeCursor(final int length, final int flags) {
    CharSequence text;
    try {
      text = super.getTextBeforeCursor(length, flags);
      if (textFilter != null && text != null && text.length() > 0) {
        text = textFilter.toPlainText(text);

        int tl = text.length();

        if (trimToRequested && length < tl) {
          // Keeps the last length characters, the ones nearest the cursor: tl 5 and length 3 give
          // subSequence(2, 5).
          text = text.subSequence(tl - length, tl);
        }
      }

      if (text instanceof Spanned) text = text.toString();

    } catch (final InputGuardException e) {
      text = null;
    }

    return text;
  }

  /**
   * When a text filter is set and trimming is on, lengths greater than one are
   * replaced by the length of the filter's display text around the cursor.
   */
  @Override
  public boolean deleteSurroundingText(final int beforeLength,
      final int afterLength) {
    int n = beforeLength;
    int m = afterLength;
    if (textFilter != null && trimToRequested) {
      // Any failure leaves n and m at whatever they hold at that point, so an adjusted before
      // count can pair with an unadjusted after count.
      try {
        // A length of 0 or 1 is passed on as given.
        if (1 < beforeLength) {
          // Uses this class's own read, so the text is already plain and trimmed before
          // toDisplayText measures it. An empty display result keeps the original count.
          final CharSequence text = getTextBeforeCursor(beforeLength, 0);
          if (text != null) {
            final CharSequence text1 = textFilter.toDisplayText(text);
            int tl = text1 != null ? text1.length() : 0;
            if (tl > 0) n = tl;
          }
        }
        if (1 < afterLength) {
          final CharSequence text = getTextAfterCursor(afterLength, 0);
          if (text != null) {
            final CharSequence text1 = textFilter.toDisplayText(text);
            int tl = text1 != null ? text1.length() : 0;
            if (tl > 0) m = tl;
          }
        }
      } catch (final Throwable e) {
      }
    }
    return super.deleteSurroundingText(n, m);
  }

  @Override
  public CharSequence getSelectedText(final int flags) {
    CharSequence text = null;
    try {
      text = super.getSelectedText(flags);
    } catch (final InputGuardException e) {
    }
    return text;
  }

  public boolean hasSpans() {
    // True only when the stored composing text is Spannable and holds at least one
    // BackgroundImageSpan in its range. The field is read without taking the lock.
    return composingText != null
        && composingText instanceof Spannable
        && ((Spannable) composingText).getSpans(0, composingText.length(),
            AnnotatedImageLoader.BackgroundImageSpan.class) != null
        && ((Spannable) composingText).getSpans(0, composingText.length(),
            AnnotatedImageLoader.BackgroundImageSpan.class).length > 0;
  }
}
