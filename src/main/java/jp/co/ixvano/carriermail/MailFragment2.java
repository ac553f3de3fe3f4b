/*
 * Fragment that provides no view of its own and, once its activity is created, asks DialogLauncher
 * to show dialog 1060, then reacts to that dialog's callbacks. The positive, neutral and dismiss
 * callbacks for 1060 call fireCallback; the negative one first starts a RecipientSource sync.
 * Callers are identified by a numeric string: other numbers are ignored and non-numeric ones are
 * logged. Lifecycle overrides log through printMethodLifeCycle, call super and ignore
 * MailUiException. An int taken from the arguments is kept in savedValue and written out again
 * when state is saved.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailFragment2 extends BaseMailFragment implements BaseDialogFragment3.DialogCallback , PropertyStore {

    private static final boolean DEBUG = false;
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(TextDecoder.lastIndexOf(3,
            ""));

    /**
     * Int read in setArguments and written back in onSaveInstanceState.
     */
    private int savedValue;

    // *****************************************
    // >> ライフサイクル

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lifecycle entry is logged before super runs, and a MailUiException anywhere in the
        // block is ignored.
        try {
            logger.printMethodLifeCycle(StringDecoder.valueOf("", -86));
            super.onCreate(savedInstanceState);
        } catch (MailUiException e) {
            ; // ignore
        }
    }

    /**
     * Returning null means the fragment adds no view hierarchy of its own.
     */
    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup container, Bundle savedInstanceState) {
        try {
            logger.printMethodLifeCycle(TextDecoder.lastIndexOf(130, ""));
        } catch (MailUiException e) {
            ; // ignore
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            logger.printMethodLifeCycle(TextDecoder.lastIndexOf(5, ""));
            super.onActivityCreated(savedInstanceState);
            // 1060 is the caller id that every dialog callback below compares against.
            DialogLauncher.show(this, 1060);
        } catch (MailUiException e) {
            ; // ignore
        }
    }

    @Override
    public void onResume() {
        try {
            logger.printMethodLifeCycle(StringDecoder.valueOf("", 155));
            super.onResume();
        } catch (MailUiException e) {
            ; // ignore
        }
    }

    @Override
    public void onPause() {
        try {
            logger.printMethodLifeCycle(StringDecoder.valueOf("", 423));
            super.onPause();
        } catch (MailUiException e) {
            ; // ignore
        }
    }

    // *****************************************
    // >> アクション

    private final void handleTarget(Object expected) {
    }

    // *****************************************
    // >> ダイアログコールバック

    @Override
    public void onPositiveClick(String caller, Bundle data) {
        try {
            // A null or non-numeric caller makes parseInt throw NumberFormatException, which is
            // logged with the caller text; any number other than 1060 falls through the switch
            // with no effect.
            switch (Integer.parseInt(caller)) {
                case 1060:
                    fireCallback();
                    break;
            }
        } catch (NumberFormatException e) {
            logger.warn(StringDecoder.valueOf("", -33) + caller + "", e);
        }
    }

    @Override
    public void onNegativeClick(String caller, Bundle data) {
        try {
            switch (Integer.parseInt(caller)) {
                case 1060:
                    // The sync is started before fireCallback runs.
                    new RecipientSource().startSync();
                    fireCallback();
                    break;
            }
        } catch (NumberFormatException e) {
            logger.warn(StringDecoder.valueOf("", 735) + caller + "", e);
        }
    }

    /**
     * Item selections are ignored for every caller.
     */
    @Override
    public void onItemSelected2(String caller, Bundle data) {
        // no-op
    }

    @Override
    public void onDismissed(String caller, Bundle data) {
        try {
            switch (Integer.parseInt(caller)) {
                case 1060:
                    fireCallback();
                    break;
            }
        } catch (NumberFormatException e) {
            logger.warn(StringDecoder.valueOf("", 235) + caller + "", e);
        }
    }

    @Override
    public void onNeutralClick(String caller, Bundle data) {
        try {
            switch (Integer.parseInt(caller)) {
                case 1060:
                    fireCallback();
                    break;
            }
        } catch (NumberFormatException e) {
            logger.warn(TextDecoder.lastIndexOf(169, "") + caller + "", e);
        }
    }

    @Override
    public void onCustomAction(String actionName, Bundle payload) {
    }

    // *****************************************
    // >> 状態保存/復元

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // savedValue is stored under a key produced by TextDecoder.
            outState.putInt(TextDecoder.lastIndexOf(5, ""), savedValue);
        } catch (MailUiException e) {
            ; // ignore
        }
    }

    @Override
    public void setArguments(Bundle args) {
        try {
            // args must not be null; the resulting NullPointerException is not a MailUiException,
            // so it escapes.
            savedValue = args.getInt(TextDecoder.lastIndexOf(41, ""));
        } catch (MailUiException e) {
            ; // ignore
        }
    }

    @Override
    public void put(String key, Object value) {
        try {
            handleTarget(value);
        } catch (MailUiException e) {
            ; // ignore
        }
    }

    @Override
    public void remove(String key) {
    }
}
