/*
 * The callback contract between an input connection and the editor behind it: it receives commits,
 * composing text, deletions, selection changes, key events, actions and image insertions, and it
 * answers text queries around the cursor.
 */
package jp.belsabex.android.mua.compat.view.ime;

import android.os.Bundle;
import android.view.KeyEvent;

public interface IMEListener {
	
	public boolean onImeCommitEvent(CharSequence text, int newCursorPosition);

	public boolean onImeDeleteSurroundingTextEvent(int beforeLength, int afterLength);

	public boolean onImeFinishComposingTextEvent();

	public boolean onImeComposingEvent(final CharSequence text, final int newCursorPosition);

	public boolean onImeSetSelectionEvent(int start, int end);	

	public boolean onImeSendKeyEvent(final KeyEvent event);
	
	public boolean onImePerformEditorAction(final int editorAction);
	
	public boolean onImePerformPrivateCommand(String command, final Bundle extras);
	
	public boolean onImePerformContextMenuAction(final int id);
	
	public CharSequence onImeGetTextBeforeCursor(int n, int flags);
	
	public CharSequence onImeGetTextAfterCursor(int n, int flags);

	/**
	 * The connection in this package passes a MIME type as the second argument. It derives that
	 * type from the file's suffix, and it does not pass the file name.
	 */
	public void insertImageFromFile(String filePath, String fileName) ;
}
