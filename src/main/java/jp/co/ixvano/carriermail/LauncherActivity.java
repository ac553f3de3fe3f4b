/*
 * Entry activity that shows a startup dialog and, when the dialog's positive button is pressed,
 * hands off to EulaViewer and finishes itself. On a fresh start onCreate reads an int extra from
 * the launching intent, 0 when absent, and passes it to DialogLauncher. The dialog reports back
 * through the DialogCallback methods, and only onPositiveClick acts on them. A lifecycle callbacks
 * object made by ActivityLifecycleCallbacksFactory receives this activity's resume and pause
 * events.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.activity.EulaViewer;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class LauncherActivity extends Activity implements BaseDialogFragment3.DialogCallback {

    private final DcmPrettyLog logger = LogFactory.getLogger(StringResolver.valueOf("",5));

    private static final boolean DEBUG = false;
    public final static String EMPTY_STRING = "";
    /**
     * Stays null when the factory throws SessionException6. onResume and onPause test for null
     * before forwarding, so the activity keeps running without the callbacks.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

    public void initLifecycleCallbacks() {
        try {
            lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
        } catch(SessionException6 e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.printMethodLifeCycle(StringDecoder.lastIndexOf(187, EMPTY_STRING));
        initLifecycleCallbacks();
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this request sits
        // in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only a first creation shows the dialog. When the activity is recreated with saved state,
        // nothing is launched here.
        if (savedInstanceState == null) {
            final Intent intent = getIntent();
            DialogLauncher.show(this, intent.getIntExtra(StringDecoder.lastIndexOf(1891, EMPTY_STRING),0));
        }
    }

    @Override
    public void onResume() {
        logger.printMethodLifeCycle(StringResolver.valueOf("",5));
        if(lifecycleCallbacks!=null) {
            lifecycleCallbacks.onActivityResumed(this);
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        if(lifecycleCallbacks!=null) {
            lifecycleCallbacks.onActivityPaused(this);
        }
        logger.printMethodLifeCycle(StringDecoder.lastIndexOf(1485, EMPTY_STRING));
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch(SessionException6 e) {
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch(SessionException6 e) {
        }

    }

    @Override
    public void onPositiveClick(String tag, Bundle args) {
        // Tags are compared with the decimal text of int codes, so a dialog tagged "1009" leads to
        // openEula. Codes 10225, 10228, 1387, 1009, 1086 and 10717 open the EULA screen, 10703 and
        // 40002 take the welcome path, and any other tag does nothing.
        if (Integer.toString(10225).equals(tag)
                || Integer.toString(10228).equals(tag)) {
            openEula();
        } else if (Integer.toString(1387).equals(tag)) {
            openEula();
        } else if(Integer.toString(1009).equals(tag)) {
            openEula();
        } else if(Integer.toString(1086).equals(tag)) {
            openEula();
        } else if(Integer.toString(10717).equals(tag)) {
            openEula();
        } else if(Integer.toString(10703).equals(tag)) {
            openWelcome();
        } else if (Integer.toString(40002).equals(tag)) {
            // Only tag 40002 records MAIN_SCREEN_SHOWN, and it does so before the handoff.
            Analytics.getInstance().setFlag(Analytics.Flag.MAIN_SCREEN_SHOWN, true);
            openWelcome();
        }
    }

    @Override
    public void onNegativeClick(String tag, Bundle args) {
       /* no op*/
    }

    @Override
    public void onNeutralClick(String tag, Bundle args) {
        /* no op*/
    }

    @Override
    public void onCustomAction(String tag, Bundle args) {
    }

    @Override
    public void onItemSelected2(String tag, Bundle args) {
       /* no op*/
    }

    @Override
    public void onDismissed(String tag, Bundle args) {

    }

    /**
     * Starts EulaViewer with EXTRA_EULA_SKIPPED true and CLEAR_TOP. It then releases a callbacks
     * object newly obtained from the factory, not the one held in the field, and finishes. If any
     * step throws SessionException6, the later steps are skipped, finish included.
     */
    public void openEula() {
        try {
            final Intent i = new Intent(this, EulaViewer.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(AbstractWelcomeActivity.EXTRA_EULA_SKIPPED, true);
            startActivity(i);
            (ActivityLifecycleCallbacksFactory.create()).release();
            finish();
        } catch(SessionException6 e) {
        }
    }

    /**
     * Same steps as openEula, but with EXTRA_EULA_SKIPPED set to false. The target is still
     * EulaViewer, so the extra alone tells the two paths apart.
     */
    public void openWelcome() {
        try {
            final Intent i = new Intent(this, EulaViewer.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra(AbstractWelcomeActivity.EXTRA_EULA_SKIPPED, false);
            startActivity(i);
            (ActivityLifecycleCallbacksFactory.create()).release();
            finish();
        } catch(SessionException6 e) {
        }
    }
}
