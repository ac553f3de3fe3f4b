package jp.co.ixvano.carriermail.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import jp.co.ixvano.carriermail.SendError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Updating the own address asks the carrier sign-in; when it cannot start, the progress ends in an error dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyAddressUpdaterTest {

    @Test
    public void signInThatCannotStartEndsInErrorDialog() {
        MyAddressUpdater activity = Robolectric.buildActivity(MyAddressUpdater.class).setup().get();
        assertNull(activity.progressDialog);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertFalse(activity.dialogs.isEmpty());

        // a sign-in error that comes later, on the screen as it stands, is shown at once too
        new MyAddressUpdater.ResultListener(activity).onSendError(new SendError(1202, null));
        AlertDialog later = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(later != dialog && later.isShowing());
    }
}
