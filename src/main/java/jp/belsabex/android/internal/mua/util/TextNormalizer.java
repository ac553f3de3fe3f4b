package jp.belsabex.android.internal.mua.util;

import java.text.Normalizer;

/**
 * Normalizes text read from headers: Unicode composition (NFC), control characters as blanks.
 */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    /** The text normalized; null stays null. */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFC).replaceAll("[\\p{Cntrl}&&[^\\t]]", " ");
    }
}
