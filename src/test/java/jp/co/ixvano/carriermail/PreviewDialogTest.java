package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * Preview: the preview dialog builds its page on its loader task and shows it in its web view. The text given to
 * newInstance is put under one hidden key and read back under another, so the page arrives empty here (what the
 * task makes of a text or picture is PreviewLoadTaskTest's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreviewDialogTest {

    @Test
    public void theDialogShowsThePageItsTaskBuilt() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewDialog dialog = PreviewDialog.newInstance("a<b");
        dialog.show(screen.getFragmentManager(), "preview");
        screen.getFragmentManager().executePendingTransactions();
        assertTrue(PreviewDialog.isShowing());

        WebView page = (WebView) ((FrameLayout) ((AlertDialog) dialog.getDialog())
                .findViewById(R.id.decome_anime_emoji_preview_layout)).getChildAt(0);
        ShadowWebView.LoadDataWithBaseURL loaded = null;
        for (int i = 0; i < 100 && loaded == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            loaded = Shadows.shadowOf(page).getLastLoadDataWithBaseURL();
        }
        assertNotNull(loaded);
        assertTrue(loaded.data, loaded.data.startsWith("<html><body>"));
    }
}
