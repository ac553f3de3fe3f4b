package jp.co.ixvano.carriermail;

import android.webkit.MimeTypeMap;

/** Header values made from what the app has: the content type of a file, by its name's extension. */
public final class HeaderNormalizer {

    private static final String DEFAULT_TYPE = "application/octet-stream";

    private HeaderNormalizer() {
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
