package jp.belsabex.android.internal.mua.util;

/**
 * Loads the library's native code (the base64 and quoted-printable helpers). Its callers fall
 * back to their Java code when it is not there (UnsatisfiedLinkError).
 */
public final class NativeLibraryLoader {

    private NativeLibraryLoader() {
    }

    public static void load() {
        System.loadLibrary("belsabexmua");
    }
}
