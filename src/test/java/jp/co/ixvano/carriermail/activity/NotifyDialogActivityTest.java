package jp.co.ixvano.carriermail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.BaseDialogFragment3;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringResolver;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotifyDialogActivityTest {

    /** A notice handed to the notice screen (storage error) comes up as its dialog; OK closes the screen. */
    @Test
    public void noticeShowsItsDialogAndOkClosesTheScreen() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyDialogActivity.class)
                .putExtra(StringResolver.valueOf("", 2303), NotifyDialogActivity.ACTION_20);
        NotifyDialogActivity screen = Robolectric.buildActivity(NotifyDialogActivity.class, intent).setup().get();
        screen.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        BaseDialogFragment3 dialog = (BaseDialogFragment3) screen.getFragmentManager().findFragmentByTag("10643");
        assertNotNull(dialog);
        assertFalse(screen.isFinishing());

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    /** The notice's finishing step (dialog 10026 answered OK) shows its wait dialog and closes when the run ends. */
    @Test
    public void finishingRunClosesItsDialogAndTheScreen() throws InterruptedException {
        AppContext.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyDialogActivity.class)
                .putExtra(StringResolver.valueOf("", 2303), NotifyDialogActivity.ACTION_20);
        NotifyDialogActivity screen = Robolectric.buildActivity(NotifyDialogActivity.class, intent).setup().get();
        screen.onPositiveClick("10026", null);
        screen.getFragmentManager().executePendingTransactions();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("15004"));

        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.isFinishing());
        screen.getFragmentManager().executePendingTransactions();
        assertNull(screen.getFragmentManager().findFragmentByTag("15004"));
    }

    /** The unreceived-mail notice (dialog 10642, as ACTION_15 builds it) shows its "don't show again" check box. */
    @Test
    public void unreceivedNoticeShowsItsCheckBox() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyDialogActivity.class)
                .putExtra(StringResolver.valueOf("", 2303), NotifyDialogActivity.ACTION_15);
        NotifyDialogActivity screen = Robolectric.buildActivity(NotifyDialogActivity.class, intent).setup().get();
        screen.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        BaseDialogFragment3 dialog = (BaseDialogFragment3) screen.getFragmentManager().findFragmentByTag("10642");
        CheckBox alwaysUse = (CheckBox) dialog.getDialog().findViewById(R.id.alwaysUse);
        assertEquals(screen.getString(R.string.wifi_error_dialog_default_checkbox_caption), alwaysUse.getText().toString());
    }

    /** The backup-stop notice (ACTION_6) keeps the screen it came over through a pause (screen off), so OK flags that screen. */
    @Test
    public void backupStopNoticeFlagsTheScreenItCameOverAfterAPause() {
        AppContext.init(RuntimeEnvironment.getApplication());
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        NotifyDialogActivity.sRelaunchPending = true;
        NotifyDialogActivity.relaunchIfPending(top, new Handler());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyDialogActivity.class)
                .putExtra(StringResolver.valueOf("", 2303), NotifyDialogActivity.ACTION_6);
        ActivityController<NotifyDialogActivity> screen = Robolectric.buildActivity(NotifyDialogActivity.class, intent).setup();
        screen.pause().resume();
        screen.get().onPositiveClick("10174", null);
        assertTrue(top.getIntent().getBooleanExtra(StringResolver.valueOf("", 187), false));
    }
}
