package jp.co.ixvano.carriermail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The dialogs every screen shows: a button of a code's dialog reaches the host's callback with the code as tag, one of
 * a dialog the host made with a dialog id with that id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertDialogFragmentTest {

    public static class HostActivity extends Activity implements BaseDialogFragment3.DialogCallback {
        String positive;
        String negative;

        @Override
        public void onPositiveClick(String id, Bundle args) {
            positive = id;
        }

        @Override
        public void onNegativeClick(String id, Bundle args) {
            negative = id;
        }

        @Override
        public void onNeutralClick(String id, Bundle args) {
        }

        @Override
        public void onItemSelected2(String id, Bundle args) {
        }

        @Override
        public void onDismissed(String id, Bundle args) {
        }

        @Override
        public void onCustomAction(String id, Bundle args) {
        }
    }

    /** The version-up dialog (code 10628: OK and cancel), shown the way the screens show theirs. */
    private static AlertDialog show(HostActivity host) {
        BaseDialogFragment3 dialog = DialogLauncher.show(host, 10628);
        host.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void buttonsReachTheHostWithTheDialogTag() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        show(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("10628", host.positive);
        assertNull(host.negative);

        show(host).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("10628", host.negative);

        // A host's own dialog with a dialog id (the deco-mail list's save confirmation) comes back under that id.
        DialogInfo info = new DialogInfo();
        info.message = "save?";
        info.positiveText = "OK";
        info.dialogId = 1;
        BaseDialogFragment3 own = DialogLauncher.show(host, info);
        host.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) own.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1", host.positive);
    }

    /** The explorer's import error (10141, built by buildDialog as ExplorerActivity shows it) has its OK button. */
    @Test
    public void importErrorDialogHasItsButton() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        BaseDialogFragment3 dialog = DialogLauncher.show(host, CarrierMailCodes.buildDialog(10141, 11007, host.getResources()));
        host.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("10141", host.positive);
    }
}
