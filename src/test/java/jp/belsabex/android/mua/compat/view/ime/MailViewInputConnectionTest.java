package jp.belsabex.android.mua.compat.view.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MailViewInputConnectionTest {

    /** Records what the input connection hands to the editor. */
    private static class Recorder implements IMEListener {
        final List<String> calls = new ArrayList<String>();
        String beforeCursor;

        public boolean onImeCommitEvent(CharSequence text, int pos) { calls.add("commit:" + text + ":" + pos); return true; }
        public boolean onImeDeleteSurroundingTextEvent(int before, int after) { calls.add("delete:" + before + ":" + after); return true; }
        public boolean onImeFinishComposingTextEvent() { calls.add("finish"); return true; }
        public boolean onImeComposingEvent(CharSequence text, int pos) { calls.add("compose:" + text); return true; }
        public boolean onImeSetSelectionEvent(int start, int end) { calls.add("select:" + start + ":" + end); return true; }
        public boolean onImeSendKeyEvent(KeyEvent event) { return false; }
        public boolean onImePerformEditorAction(int editorAction) { return false; }
        public boolean onImePerformPrivateCommand(String command, Bundle extras) { return false; }
        public boolean onImePerformContextMenuAction(int id) { return false; }
        public CharSequence onImeGetTextBeforeCursor(int n, int flags) { return beforeCursor; }
        public CharSequence onImeGetTextAfterCursor(int n, int flags) { return null; }
        public void insertImageFromFile(String filePath, String fileName) {}
    }

    @Test
    public void typedTextReachesTheEditor() {
        MailViewInputConnection connection = new MailViewInputConnection();
        Recorder editor = new Recorder();
        connection.setListener(editor);
        assertTrue(connection.setComposingText("ab", 1));
        assertTrue(connection.commitText("abc", 1));
        assertTrue(connection.deleteSurroundingText(1, 0));
        assertEquals("[compose:ab, commit:abc:1, delete:1:0]", editor.calls.toString());
    }

    @Test
    public void withoutAnEditorNothingIsTakenAndTextAroundTheCursorIsEmptyNotNull() {
        MailViewInputConnection connection = new MailViewInputConnection();
        assertFalse(connection.commitText("abc", 1));
        assertNull(connection.getTextBeforeCursor(3, 0));
        Recorder editor = new Recorder();
        connection.setListener(editor);
        assertEquals("", connection.getTextBeforeCursor(3, 0));
        editor.beforeCursor = "abcde";
        assertEquals("abcde", connection.getTextBeforeCursor(3, 0));
    }
}
