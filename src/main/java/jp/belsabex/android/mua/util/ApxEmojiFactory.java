/*
 * Emoji lookup methods that each return a fixed value: createInstance and getBitmap give null,
 * both frame queries give 0, and isEmoji gives false.
 */
package jp.belsabex.android.mua.util;

import android.graphics.Bitmap;

public class ApxEmojiFactory {

    public static ApxEmojiFactory createInstance() {
        return null;
    }

    public int getFrameCount(int emoji) {
        return 0;
    }

    public int getDefaultFrameNumber(int emoji) {
        return 0;
    }

    public Bitmap getBitmap(int emoji, int frameNumber, int size) {
        return null;
    }

    public boolean isEmoji(int codePoint) {
        return false;
    }
}
