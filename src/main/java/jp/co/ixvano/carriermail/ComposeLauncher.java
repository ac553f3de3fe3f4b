package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Opens the mail editor from the detail screen (MailDetailActivity.launchCompose) with the mail's values, under the
 * keys that the list and detail screen's own launch of the editor (TrustedActivityTwo.openMailCreate) puts them,
 * and the viewer type of the screen.
 */
public final class ComposeLauncher {

    private ComposeLauncher() {
    }

    public static void launch(Activity activity, String subject, String body, String exCode, int importance,
            int status, int distId, ArrayList<String> uriList) {
        final Intent intent = new Intent(activity, MailEditActivity.class);
        intent.setAction(StringDecoder.lastIndexOf(5, ""));
        intent.putExtra(StringDecoder.lastIndexOf(184, ""), subject);
        intent.putExtra(TextDecoder.valueOf("", 115), body);
        intent.putExtra(StringDecoder.lastIndexOf(55, ""), exCode);
        intent.putExtra(StringDecoder.lastIndexOf(152, ""), importance);
        intent.putExtra(StringDecoder.lastIndexOf(1007, ""), status);
        intent.putExtra(StringDecoder.lastIndexOf(96, ""), distId);
        intent.putStringArrayListExtra(StringDecoder.lastIndexOf(16, ""), uriList);
        if (activity instanceof ConnectionMonitor.ViewerTypeProvider) {
            intent.putExtra(StringDecoder.lastIndexOf(371, ""),
                    ((ConnectionMonitor.ViewerTypeProvider) activity).getContainViewerType());
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
