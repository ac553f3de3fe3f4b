/*
 * Stand-in for the deco-emoji manager's interface data (outside code that no registry serves):
 * the address of the manager's content provider that lists its deco-emoji.
 */
package jp.co.omronsoft.android.decoemojimanager_docomo.interfacedata;

import android.net.Uri;

public final class DecoEmojiContract {
    public static final String AUTHORITY = "jp.co.omronsoft.android.decoemojimanager_docomo";
    public static final Uri CONTENT_DECOINFOLIST_URI = Uri.parse("content://" + AUTHORITY + "/decoinfolist");

    private DecoEmojiContract() {}
}
