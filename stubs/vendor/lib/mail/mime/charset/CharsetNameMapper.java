/*
 * Stand-in for an outside mail library that the mail library imports (vendor.lib.mail.mime.charset), which no
 * registry serves: maps a MIME charset name to the Java one, the one member its caller (TextContent) uses.
 */
package vendor.lib.mail.mime.charset;

import java.nio.charset.Charset;

public final class CharsetNameMapper {

    private CharsetNameMapper() {
    }

    /** The Java name of a MIME charset name (any case, any alias Java knows), or null when Java has no such charset. */
    public static String toJavaCharset(String mimeName) {
        if (mimeName == null) {
            return null;
        }
        try {
            return Charset.isSupported(mimeName.trim()) ? Charset.forName(mimeName.trim()).name() : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
