package jp.co.ixvano.carriermail;

import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/** Header values made from what the app has: the content type of a file by its name's extension, a part's text. */
public final class HeaderNormalizer {

    private static final String DEFAULT_TYPE = "application/octet-stream";

    private HeaderNormalizer() {
    }

    /**
     * The text of a part's body read in the given charset (UTF-8 when none is given), at most limit characters;
     * null when the part has no body.
     *
     * @throws SafeCallException when the body can't be read in that charset
     */
    public static String readText(int limit, MailPart part, String encoding) {
        InputStream in = null;
        try {
            Attachment2 body = part.getBody();
            if (body == null || (in = body.openStream()) == null) return null;
            Reader reader = new InputStreamReader(in, encoding != null ? encoding : "UTF-8");
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            int n;
            while (text.length() < limit
                    && (n = reader.read(buffer, 0, Math.min(buffer.length, limit - text.length()))) != -1) {
                text.append(buffer, 0, n);
            }
            return text.toString();
        } catch (IOException | MailException10 e) {
            throw (SafeCallException) new SafeCallException().initCause(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
    }

    /** The MIME type for the file's extension, application/octet-stream when it is unknown. */
    public static String toContentType(String path) {
        if (path == null) return DEFAULT_TYPE;
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot == path.length() - 1) return DEFAULT_TYPE;
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        return type == null ? DEFAULT_TYPE : type;
    }
}
