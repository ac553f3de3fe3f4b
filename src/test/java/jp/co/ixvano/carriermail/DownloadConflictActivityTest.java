package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadConflictActivityTest {

    /**
     * A download handed to the screen is asked about first (dialog 10666), whose answer bundle carries the file's URI.
     * The job stops after that at hidden keys: the dialog's answer bundle is read under a hidden key
     * (BaseDialogFragment3), so the answer is not tested here.
     */
    @Test
    public void downloadIsConfirmedBeforeItStarts() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadConflictActivity.class)
                .putExtra(StringDecoder.lastIndexOf(6, ""), DownloadConflictActivity.MODE_VIEW_URI)
                .putExtra(StringTable.valueOf("", -110), Uri.parse("http://127.0.0.1/file.zip"));
        DownloadConflictActivity screen = Robolectric.buildActivity(DownloadConflictActivity.class, intent).setup().get();
        screen.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        BaseDialogFragment3 dialog = (BaseDialogFragment3) screen.getFragmentManager().findFragmentByTag("10666");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("http://127.0.0.1/file.zip",
                dialog.getArguments().getBundle(BaseDialogFragment3.ARG_RESULT).getString(DialogLauncher.KEY_PAYLOAD));
        assertFalse(screen.isFinishing());
    }
}
