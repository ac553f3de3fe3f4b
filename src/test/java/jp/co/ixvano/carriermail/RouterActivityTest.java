package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The router that other apps start: it shows the dialog of the code it is handed and closes when the dialog is
 * answered, or closes at once without a code. The extra's key is a hidden string, so the test names it with the same
 * stand-in call the screen reads it with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RouterActivityTest {

    @Test
    public void showsTheCodesDialogAndClosesOnItsAnswer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouterActivity.class)
                .putExtra(StringDecoder.valueOf("", -10), 10628);
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, intent).setup().get();
        router.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        BaseDialogFragment3 dialog = (BaseDialogFragment3) router.getFragmentManager().findFragmentByTag("10628");
        assertNotNull(dialog);
        assertFalse(router.isFinishing());

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(router.isFinishing());
    }

    @Test
    public void closesWithoutACode() {
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class).setup().get();
        assertTrue(router.isFinishing());
    }
}
