package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The preview of a mail being written (PreviewActivity over PreviewFragment). The mail's holder comes on resume from
 * the application's store (CarrierMailApplication, not started here), so the screen is run up to its start: the
 * attachment button waits hidden and opens the attachment list, and the screen closes before any mail came.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreviewActivityTest {

    @Test
    public void attachmentButtonOpensTheListAndTheScreenClosesWithoutAMail() {
        AppContext.init(RuntimeEnvironment.getApplication());
        ActivityController<PreviewActivity> controller =
                Robolectric.buildActivity(PreviewActivity.class).create().start().postCreate(null);
        PreviewActivity screen = controller.get();
        screen.getFragmentManager().executePendingTransactions();

        View button = screen.contentFragment.getView().findViewById(R.id.mail_detail_button);
        assertNotNull(button);
        assertEquals(View.GONE, button.getVisibility());
        button.performClick();
        screen.getFragmentManager().executePendingTransactions();
        assertTrue(screen.isSpamFragmentShown());

        controller.stop().destroy();
    }

    /**
     * A mail that could not be read is shown as an empty mail in the deco-mail view: the view reads the carrier rules
     * of the shared settings, which no test sets here (a shared instance an earlier test made is dropped first).
     */
    @Test
    public void aMailThatCouldNotBeReadIsShownEmptyInTheMailView() {
        ReflectionHelpers.setStaticField(MailSettings4.class, "instance", null);
        AppContext.init(RuntimeEnvironment.getApplication());
        PreviewActivity screen = Robolectric.buildActivity(PreviewActivity.class).create().start().get();
        screen.getFragmentManager().executePendingTransactions();
        PreviewFragment preview = (PreviewFragment) screen.contentFragment;

        preview.onComplete(10002, null);

        assertEquals(preview.getView().findViewById(R.id.mail_detail_preview_main_layout_body),
                preview.htmlPreview.getParent());
        assertEquals("", preview.htmlPreview.getText().toString());
    }
}
