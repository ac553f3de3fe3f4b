/*
 * Turns the platform InputConnection calls that an input method makes into IMEListener callbacks.
 * Nothing reaches an editor until setListener is called. Until then, most calls return false, or
 * null for text queries. When FeatureFlags reports device type 373, text is converted between
 * Unicode and carrier emoji encodings in both directions, and lengths may be trimmed or adjusted.
 * On that device, committed Spanned text with image Annotations is split up: runs of text are
 * committed, and each image file that exists is inserted between them. Batch edits, extracted
 * text, composing regions and caps mode are not supported.
 */
package jp.belsabex.android.mua.compat.view.ime;

import android.os.Build;
import android.os.Bundle;
import android.text.Annotation;
import android.text.Spannable;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;

import jp.belsabex.android.internal.mua.log.Log;
import jp.belsabex.android.mua.compat.util.EmojiEncodingUtils;
import jp.belsabex.android.mua.compat.view.FeatureFlags;
import jp.belsabex.android.mua.compat.view.util.AnnotationUtils;

public class MailViewInputConnection implements InputConnection {
	
	/**
	 * Static, so it is shared by all instances. Each constructor overwrites it with the runtime
	 * class's simple name.
	 */
	private static String logTag = null;
	
	/**
	 * The target of every forwarded call. It stays null until setListener, and each method that
	 * uses it checks it first.
	 */
	private IMEListener listener = null;
	
	public MailViewInputConnection() {
		logTag = this.getClass().getSimpleName();
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		listener = null;
	}
	
	public void setListener(IMEListener listener) {
		this.listener = listener;
	}	
	
	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#commitText(java.lang.CharSequence, int)
	 */
	public boolean commitText(final CharSequence text, final int newCursorPosition) {

		Log.d(logTag, "commitText(" + ((text == null) ? "(null)" : "\"" + text +"\"") + ", " + newCursorPosition + ")");

	    if(listener == null)
	    {
	        return false;
	    }

        // Only on device type 373 is committed text rewritten. On other devices it goes to the
        // listener unchanged at the last return.
        if (FeatureFlags.getDeviceType() == 373)
        {
            /*
             * CommitTextでTabが送られて来た場合はスペース文字に置き換え 
             */
            if (text.length() == 1 && "\t".equals(text)){
                // A commit of a lone tab is delivered as a single space.
                return listener.onImeCommitEvent(" ", newCursorPosition);
            }

            //外部画像Image表示の暫定対応
            if(9 <= Integer.parseInt(Build.VERSION.SDK) && text instanceof Spanned){
            	// On API level 9 and above, Spanned text is tried here first. When it carries no
            	// Annotation spans, commitSpannedText returns false and the whole text falls
            	// through to the emoji-converted commit below.
            	if ( commitSpannedText((Spanned)text, newCursorPosition)) {
                return true;
            	}            	
            }

            // Unicode emoji in the committed text are converted to the carrier encoding before the
            // listener sees them.
            return listener.onImeCommitEvent(
                    EmojiEncodingUtils.toCarrierEmojiString(text.toString()),
                    newCursorPosition);
        }

        return listener.onImeCommitEvent(text, newCursorPosition);
	} 
	
    /**
     * SpannedText(独自タグ・Annotation)の表示
     * @param text
     * @param newCursorPosition
     * @return true : commit済みの場合
     */
    private boolean commitSpannedText
        (final Spanned text, final int newCursorPosition)
    {
    	final int textLen = text.length();
    	// Collects every Annotation span over the whole text. They are sorted by start offset
    	// below, so the text between images is committed in reading order.
    	Annotation[] annotations = text.getSpans(0, textLen, Annotation.class);
    	
		// Becomes true once any commit has reached the listener. It stays false only when no image
		// was inserted and the text is empty.
		boolean committed=false;
    	if ( annotations!=null && annotations.length>0 ) {
    		// Orders spans by start offset, so spans starting at 7 and 2 are handled as 2, then 7.
    		// Arrays.sort on objects is stable, so spans with equal starts keep their getSpans
    		// order.
    		Arrays.sort(annotations, new Comparator<Object>(){
    			public int compare( final Object object1, final Object object2) {
    				int i1=text.getSpanStart(object1);
    				int i2=text.getSpanStart(object2);
    				return ((i1<i2) ?  -1 : ((i1>i2) ? 1 : 0));
    			}
    		});    		
    		// The offset where text not yet committed begins. After each inserted image it moves
    		// to the end of that image's span.
    		int lastCommitIndex=0;    		
    		for (Annotation anno : annotations ) {		
				File file=null;
				boolean fileExists=false;
    			int annoStart=text.getSpanStart(anno);
				// When an annotation yields no image path, it is skipped, and its text stays in
				// the pending run of text.
				String path=AnnotationUtils.getImagePath(anno);
				if ( path!=null ) {
					// Only the part before the first tab is used; for example, "a.png\tx" becomes
					// "a.png".
					String[] paths = path.split("\t", 0);
					if ( paths!=null && paths.length>=1 )
						path=paths[0];
					try {
						// First the path is read as a URI. A relative, malformed or non-file URI
						// throws here, and the exception is caught, leaving fileExists false.
						file=new File((new URI(path)));
						fileExists=file.exists();
					} catch (Throwable t) {
						fileExists=false;
					}
					// URIとして開けない場合はファイルパスとして扱う
					if ( !fileExists ) {
						try {
							file=new File((path.toLowerCase().startsWith("file://") ?
                                  path.replace("file://", "") :
                                  path) );
							fileExists=file.exists();
						}
						catch (Throwable t) {
							t.printStackTrace();
							// When the path cannot be made into a File at all, this annotation is
							// skipped.
							continue;
						}
					}
					if ( fileExists ) {
						try { 
							// 画像の手前までのテキストをcommit
							if ( lastCommitIndex<annoStart ) {
								// The text between the previous image and this one is committed
								// first, with its emoji converted, so the image lands after it.
								this.listener.onImeCommitEvent(
				                    EmojiEncodingUtils.toCarrierEmojiString(
				                    		text.subSequence(lastCommitIndex, annoStart).toString()),
				                    newCursorPosition);		
								committed=true;
							}
							else {
								// When this image starts where the last one ended, or at offset 0,
								// an empty commit is sent instead, so each image insertion is
								// still preceded by a commit.
								this.listener.onImeCommitEvent("", newCursorPosition);
								committed=true;
							}
							insertImage(file.getPath(), file.getName());	
							// Moves past the annotated span, so the text under an image is never
							// committed. If the commit or insert throws, this line is not reached,
							// and that span's text joins the next run.
							lastCommitIndex=text.getSpanEnd(anno); //独自Tag既読み飛ばし
						} catch ( Throwable t)
						{ t.printStackTrace(); }
					}
				}
			}
    		// Commits the text after the last image. When no image was inserted, lastCommitIndex
    		// is still 0, so this commits the whole text.
    		if ( lastCommitIndex<textLen ) {
    			// 残りのテキストをcommit
    			this.listener.onImeCommitEvent(
                   EmojiEncodingUtils.toCarrierEmojiString(
               		   text.subSequence(lastCommitIndex, textLen).toString()),
                   newCursorPosition);	
				committed=true;
    		}
			if ( !committed ) {
				// Reached only when the text is empty, so the listener still gets a commit.
				this.listener.onImeCommitEvent("", newCursorPosition);
			}
			// Returns true whenever the text had annotations, even when none of them was an image,
			// so commitText does not commit the text a second time.
			return true;
    	}
    	return false;		
	}	


	/**
	 * Picks a MIME type from the file suffix, defaulting to application/octet-stream. Only that
	 * type and the path reach the listener.
	 */
	private void insertImage(String filePath, String fileName) {
		/* ファイル名から種類を判断 */
		String mimeType = "application/octet-stream";
		if ( fileName!=null ) {
			int periodIndex = fileName.lastIndexOf(".");		
			// At least three characters must follow the period. For "pic.GIF", index 3 is less
			// than 4, and the lowercased suffix "gif" gives image/gif. "x.jpeg" yields "jpeg",
			// which matches nothing and keeps the default.
			if ( periodIndex>=0 && periodIndex<(fileName.length()-3)) {
				String suf=fileName.substring(periodIndex+1).toLowerCase();
				if ( "gif".equals(suf) ) 		{	mimeType = "image/gif";	} 
				else if ( "jpg".equals(suf) )	{	mimeType = "image/jpeg";	} 
				else if ( "png".equals(suf) )	{	mimeType = "image/png";	} 
				else if ( "bmp".equals(suf) )	{	mimeType = "image/bmp";	} 
			}
		}
		listener.insertImageFromFile(filePath, mimeType);    		
	}


	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#getSelectedText(int)
	 */
	public CharSequence getSelectedText(int flags) {

		// Selected text is never reported.
		return null;
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#getTextBeforeCursor(int, int)
	 */
	public CharSequence getTextBeforeCursor(int n, int flags) {

        if(listener == null)
        {
            // With no listener this returns null. A null from the listener instead becomes an
            // empty string below.
            return null;
        }

		CharSequence c = listener.onImeGetTextBeforeCursor(n, flags);

		Log.d(logTag, "getTextBeforeCursor(" + n + ", " + flags + "): returns " + ((c == null) ? "(null)" : "\"" + c +"\""));

		if (c == null)
		    return "";

		if (FeatureFlags.getDeviceType() == 373) {
            // The listener's carrier-encoded text is converted back to Unicode emoji for the input
            // method.
            c = EmojiEncodingUtils.toUnicodeEmojiString(c.toString());
            if (FeatureFlags.isEmojiLengthWorkaroundEnabled()) {
                /* Apply workaround for issue #9030 */
                Log.d(logTag, "Applied #9030 getTextBeforeCursor()");
                CharSequence s = null;
                // The conversion can change the length, so the result is cut to the last n chars.
                // With n = 3, "abcde" becomes "cde".
                int seqlen = c.length();
                if (seqlen == 0) {
                    s = "";
                } else if (seqlen > n) {
                    s = c.subSequence(seqlen - n, seqlen);
                } else {
                    s = c;
                }
                c = s;
            }
        }

		return c;
	}


	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#getTextAfterCursor(int, int)
	 */
	public CharSequence getTextAfterCursor(int n, int flags) {

        if(listener == null)
        {
            // Same as getTextBeforeCursor: null with no listener, and an empty string when the
            // listener returns null.
            return null;
        }

		CharSequence c = listener.onImeGetTextAfterCursor(n, flags);

		Log.d(logTag, "getTextAfterCursor(" + n + ", " + flags + "): returns " + ((c == null) ? "(null)" : "\"" + c +"\""));

		if (c == null)
			return "";

		if (FeatureFlags.getDeviceType() == 373) {
            // Converted to Unicode emoji, as in getTextBeforeCursor.
            c = EmojiEncodingUtils.toUnicodeEmojiString(c.toString());
            if (FeatureFlags.isEmojiLengthWorkaroundEnabled()) {
                /* Apply workaround for issue #9030 */
                Log.d(logTag, "Applied #9030 getTextAfterCursor()");
                CharSequence s = null;
                int seqlen = c.length();
                if (seqlen == 0) {
                    s = "";
                } else if (seqlen > n) {
                    // Keeps the first n chars after the cursor. With n = 2, "abcde" becomes "ab".
                    s = c.subSequence(0, n);
                } else {
                    s = c;
                }
                c = s;
            }
        }

		return c;

	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#deleteSurroundingText(int, int)
	 */
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {

		Log.d(logTag, "deleteSurroundingText(" + beforeLength + ", " + afterLength + ")");

        if(listener == null)
        {
            return false;
        }

        if (FeatureFlags.getDeviceType() == 373) {
            if (FeatureFlags.isEmojiLengthWorkaroundEnabled()) {
                /* Apply workaround for issue #9030 */
                Log.d(logTag, "Applied #9030 deleteSurroundingText()");
                try {
                    // Only lengths above 1 are recomputed. The text the listener holds around the
                    // cursor is passed to EmojiEncodingUtils along with the requested length, and
                    // the flag marks which side of the cursor it is. A result of 0 or less keeps
                    // the requested length.
                    if (beforeLength > 1){
                        CharSequence c = listener.onImeGetTextBeforeCursor(beforeLength, 0);
                        if (c != null) {
                            int beforeLengthAdjust =
                                EmojiEncodingUtils.getLengthUnicodeEmojiCountFromCarrierEmojiString
                                (c.toString(), beforeLength, true);
                            if (beforeLengthAdjust > 0){
                                beforeLength = beforeLengthAdjust;
                            }
                        }
                    }
                    if (afterLength > 1){
                        CharSequence c = listener.onImeGetTextAfterCursor(afterLength, 0);
                        if (c != null) {
                            int afterLengthAdjust =
                                EmojiEncodingUtils.getLengthUnicodeEmojiCountFromCarrierEmojiString
                                (c.toString(), afterLength, false);
                            if (afterLengthAdjust > 0){
                                afterLength = afterLengthAdjust;
                            }
                        }
                    }
                } catch (Throwable t) {
                    // 調整に失敗した場合は元の長さで削除
                }
            }
        }

        // The lengths sent here are the original ones unless an adjustment above gave a positive
        // value.
        return listener.onImeDeleteSurroundingTextEvent(beforeLength, afterLength);
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#setComposingText(java.lang.CharSequence, int)
	 */
	public boolean setComposingText(final CharSequence text, final int newCursorPosition) {
		Log.d(logTag, "setComposingText(" + ((text == null) ? "(null)" : "\"" + text +"\"") + ", " + newCursorPosition + " )");
		
	    if(listener == null)
	    {
	        return false;
	    }
	    
        if (FeatureFlags.getDeviceType() == 373) {
            // On device 373, null and single-char text skip conversion and go straight through.
            if ((text != null) && (text.length() > 1)) {
                String s = text.toString();
                // If the char count equals the code point count, the text has no surrogate pairs
                // and is passed on unchanged.
                if (s.length() == s.codePointCount(0, s.length())) {
                    return listener.onImeComposingEvent(text, newCursorPosition);
                }else{
                    if (text instanceof Spanned) {
                        // The spans are copied onto the carrier-encoded string. Their UTF-16
                        // offsets become code point counts, so a span starting at index 3 after
                        // one surrogate pair starts at 2.
                        Spannable sb = Spannable.Factory.getInstance().newSpannable(EmojiEncodingUtils.toCarrierEmojiString(s));
                        Object[] os = ((Spanned)text).getSpans(0, text.length(), Object.class);
                        for (int i = 0; i < os.length; i++) {
                            int start = ((Spanned)text).getSpanStart(os[i]);
                            int end = ((Spanned)text).getSpanEnd(os[i]);
                            sb.setSpan(os[i], s.codePointCount(0, start), s.codePointCount(0, end), ((Spanned)text).getSpanFlags(os[i]));
                        }
                        return listener.onImeComposingEvent(sb, newCursorPosition);
                    }else{
                        // Plain text with surrogate pairs is only converted to the carrier
                        // encoding.
                        return listener.onImeComposingEvent(EmojiEncodingUtils.toCarrierEmojiString(s), newCursorPosition);
                    }
                }
            }
        }
	    return listener.onImeComposingEvent(text, newCursorPosition);
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#setComposingRegion(int, int)
	 */
	public boolean setComposingRegion(int start, int end) {

		// Composing regions are not supported; this always returns false.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#beginBatchEdit()
	 */
	public boolean beginBatchEdit() {

		Log.d(logTag, "beginBatchEdit()");		
		// Batch edits are not tracked, and both batch calls return false.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#endBatchEdit()
	 */
	public boolean endBatchEdit() {

		Log.d(logTag, "endBatchEdit()");
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#setSelection(int, int)
	 */
	public boolean setSelection(int start, int end) {

		Log.d(logTag, "setSelection(" + start + ", " + end + ")");

		if(listener == null)
		{
		    return false;
		}
		
		// The offsets reach the listener without emoji-length adjustment.
		return listener.onImeSetSelectionEvent(start, end);
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#commitCompletion(android.view.inputmethod.CompletionInfo)
	 */
	public boolean commitCompletion(CompletionInfo text) {
		Log.d(logTag, "commitCompletion(" + text + ")");
		
		if(listener == null)
		{
		    return false;
		}
		
		// With a listener this reports success, but the completion is never forwarded.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#finishComposingText()
	 */
	public boolean finishComposingText() {

		Log.d(logTag, "finishComposingText()");

		if(listener == null)
		{
		    return false;
		}
		
		// The listener's result is ignored, so this returns true whenever a listener is set.
		listener.onImeFinishComposingTextEvent();
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#clearMetaKeyStates(int)
	 */
	public boolean clearMetaKeyStates(int states) {

		Log.d(logTag, "clearMetaKeyStates(" + states + ")");
		
		if(listener == null)
		{
		    return false;
		}
		
		// Returns true with a listener set, but no meta state is changed.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#sendKeyEvent(android.view.KeyEvent)
	 */
	public boolean sendKeyEvent(KeyEvent event) {

		Log.d(logTag, "sendKeyEvent(" + event + ")");

		if(listener == null)
		{
		    return false;
		}
		
		return listener.onImeSendKeyEvent(event);
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#performEditorAction(int)
	 */
	public boolean performEditorAction(int actionCode) {

		Log.d(logTag, "performEditorAction(" + actionCode + ")");

        if(listener == null)
        {
            return false;
        }
        
        return listener.onImePerformEditorAction(actionCode);
	}

	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#performPrivateCommand(java.lang.String, android.os.Bundle)
	 */
	public boolean performPrivateCommand(String command, Bundle extras) {

		Log.d(logTag, "performPrivateCommand(" + command + ", " + extras + ")");
        
		if(listener == null)
		{
		    return false;
		}
		
		return listener.onImePerformPrivateCommand(command, extras);
	};
	
	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#performContextMenuAction(int)
	 */
	public boolean performContextMenuAction(int id) {
		Log.d(logTag, "performContextMenuAction(" + id + ")");
	
		if(listener == null)
		{
		    return false;
		}
		
		return listener.onImePerformContextMenuAction(id);
	}


	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#getCursorCapsMode(int)
	 */
	public int getCursorCapsMode(int reqModes) {

		Log.d(logTag, "getCursorCapsMode(" + reqModes + ")");
		// Always returns 0, so no capitalization mode is requested.
		return 0;
	}
	
	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#getExtractedText(android.view.inputmethod.ExtractedTextRequest, int)
	 */
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flag) {

		Log.d(logTag, "getExtractedText(" + request + ", " + flag + ")");
		// Extracted text is never provided.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see android.view.inputmethod.InputConnection#reportFullscreenMode(boolean)
	 */
	public boolean reportFullscreenMode(boolean enabled) {

		Log.d(logTag, "reportFullscreenMode(" + enabled + ")");

        if(listener == null)
        {
            return false;
        }

		// Returns false whether or not a listener is set.
		return false;
	}

	// Calls that later platform versions added to InputConnection: none of them reaches the
	// listener, except deletion by code points, which deletes as deleteSurroundingText does.
	public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
		// The code point counts are passed on as if they were char counts, and they get the same
		// emoji-length adjustment on device 373.
		return deleteSurroundingText(beforeLength, afterLength);
	}

	public boolean commitCorrection(android.view.inputmethod.CorrectionInfo correctionInfo) {
		return false;
	}

	public boolean requestCursorUpdates(int cursorUpdateMode) {
		return false;
	}

	public android.os.Handler getHandler() {
		// No handler is supplied.
		return null;
	}

	/**
	 * Holds nothing to release; the listener reference stays set.
	 */
	public void closeConnection() {
	}

	public boolean commitContent(android.view.inputmethod.InputContentInfo inputContentInfo, int flags, Bundle opts) {
		// Rich content from the input method is always declined.
		return false;
	}
}
