package jp.co.ixvano.carriermail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a link that the user tapped in a mail in the app that shows it.
 */
public final class UrlResolver {

    /** How opening a link went. */
    public enum Result {
        OPENED, CANNOT_START, CANNOT_DISPLAY
    }

    private UrlResolver() {
    }

    /**
     * Starts the viewer of the link: CANNOT_DISPLAY when the text is no link (it has no scheme),
     * CANNOT_START when no app takes it.
     */
    public static Result open(Context context, String url) {
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url.trim());
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            return Result.CANNOT_DISPLAY;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return Result.CANNOT_START;
        }
        return Result.OPENED;
    }
}
