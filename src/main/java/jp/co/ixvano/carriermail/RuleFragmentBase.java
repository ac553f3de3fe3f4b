/*
 * Base for Android fragments that edit rules: it reads a viewer type from the host activity when
 * attached, keeps at most one dialog open through DialogManager, and swallows touches briefly
 * while a dialog opens. Opening a dialog sets the pending flag and posts a 250 ms Handler callback
 * that clears it through setBusy, and consumesTouch reports that flag. Subclasses supply
 * onContentReady and canDismiss. Changes are reported through a Listener assigned to the public
 * field, with RuleSaveRequest pairing an index and a target.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.view.ActionMode;
import android.view.MotionEvent;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public abstract class RuleFragmentBase extends Fragment implements
        ImeHelper.ActionModeProvider {

    private static final boolean DEBUG = false;

    public static final String KEY_KEYWORD = "BUNDLE_KEY_KEYWORD";
    public static final String KEY_TARGET_TYPE =
            "BUNDLE_KEY_TARGET_TYPE";
    public static final String KEY_GROUP_ID = "BUNDLE_KEY_GROUP_ID";
    public static final String KEY_INDEX = "BUNDLE_KEY_INDEX";
    public static final String KEY_RULE_TYPE = "BUNDLE_KEY_RULE_TYPE";

    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory
            .getLogger(EncodedStrings.lastIndexOf(2145, ""));

    /**
     * Public so the host can assign it directly; it stays null until assigned.
     */
    public Listener listener;
    /**
     * Copied from the host activity in onAttach; it stays 0 if onAttach has not run.
     */
    private int containViewerType;
    private SelectionActionModeCallback viewerState;

    /**
     * Sentinel meaning no position; -1 cannot collide with a valid list index.
     */
    public static final int NO_INDEX = -1;

    /**
     * While this is non-null, showDialog and showDialogFor refuse to open another dialog until
     * dismissDialog or clearDialog resets it.
     */
    private BaseDialogFragment3 dialog = null;
    private boolean pending = false;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the delayed reset in
     * startTouchGuard runs on that thread.
     */
    private final Handler handler = new Handler();
    private final long delayMillis;

    /**
     * Static so the anonymous Runnable can clear the flag; it returns the value written, or false
     * if the write raised SuppressedRuntimeException.
     */
    public static boolean setBusy(RuleFragmentBase fragment, boolean busy) {
        try {
            fragment.pending = busy;
        } catch (SuppressedRuntimeException _ex) {
            busy = false;
        }
        return busy;
    }

    public int getContainViewerType() {
        return containViewerType;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            logger.printMethodLifeCycle(EncodedText.valueOf("", 97));
            super.onAttach(activity);
            // The catch below handles only SuppressedRuntimeException, so the
            // IllegalArgumentException thrown for any other activity reaches the caller.
            if (activity instanceof ConnectionMonitor.ViewerTypeProvider) {
                containViewerType = ((ConnectionMonitor.ViewerTypeProvider) activity)
                        .getContainViewerType();
            } else {
                // 例外
                logger.error(EncodedText.valueOf("", 85));
                throw new IllegalArgumentException(
                        EncodedStrings.lastIndexOf(825, ""));
            }
        }
        catch (SuppressedRuntimeException _ex) {
            // do nothing;
        }
    }

    @Override
    public ActionMode getActionMode() {
        // This base reports no action mode; subclasses may override it.
        return null;
    }

    public abstract void onContentReady();

    public void handleError(final String debugMsg) {
        try {
            // debugMsg is ignored, and because the catch handles only SuppressedRuntimeException,
            // this IllegalStateException reaches the caller.
            throw new IllegalStateException();
        }
        catch (SuppressedRuntimeException _ex) {
            // do nothing;
        }
    }

    public void handleErrorCode(final String debugMsg,
            Integer code) {
        try {
            // The same as handleError: both arguments are ignored and IllegalStateException
            // propagates.
            throw new IllegalStateException();
        }
        catch (SuppressedRuntimeException _ex) {
            // do nothing;
        }
    }

    public void showDialog(int id) {
        try {
            if (dialog == null) {
                // The guard starts before showing, so touches that arrive while the dialog appears
                // are consumed for 250 ms.
                startTouchGuard();
                dialog = DialogManager.show(this, id);
            }
            else {
                // A second request while a dialog is held is logged and dropped, not queued.
                logger.warn(EncodedStrings.lastIndexOf(87, ""));
            }
        }
        catch (SuppressedRuntimeException _ex) {
            // do nothing;
        }
    }

    /**
     * The same one-dialog rule as showDialog, but with no try/catch, so exceptions from
     * DialogManager propagate.
     */
    public void showDialogFor(DialogInfo info) {
        if (dialog == null) {
            startTouchGuard();
            dialog = DialogManager.show(this, info);
        }
        else {
            logger.warn(EncodedText.valueOf("", 4));
        }
    }

    public boolean dismissDialog() {
        boolean ret = false;
        try {
            if (dialog != null) {
                dialog.dismiss();
                // Cleared after dismissing so the next showDialog can open a dialog.
                dialog = null;
                ret = true;
            }
        }
        catch (SuppressedRuntimeException _ex) {
            // do nothing;
        }
        return ret;
    }

    public boolean hasDialog() {
        boolean ret = false;
        try {
            if (dialog != null) {
                ret = true;
            }
        }
        catch (SuppressedRuntimeException _ex) {
            // do nothing;
        }
        return ret;
    }

    /**
     * Drops the reference without dismissing; if the dialog is still visible it stays on screen,
     * yet another dialog may then be opened.
     */
    public void clearDialog() {
        try {
            dialog = null;
        }
        catch (SuppressedRuntimeException _ex) {
            // do nothing;
        }
    }

    public boolean consumesTouch(MotionEvent event) {
        // True for about 250 ms after each call that opened a dialog.
        return pending;
    }

    public RuleFragmentBase() {
        delayMillis = 250L;
    }

    /**
     * Read-only pair of list position and target, used as the argument of Listener's item
     * callbacks.
     */
    public static class RuleSaveRequest {
        private int index;
        private ServerResponse2 target;

        public RuleSaveRequest(int index, ServerResponse2 target) {
            this.index = index;
            this.target = target;
        }

        public int getIndex() {
            return index;
        }

        public ServerResponse2 getTarget() {
            return target;
        }
    }

    public interface Listener {
        static final int STATE_NONE = 0;
        static final int STATE_LOADING = 1;
        static final int STATE_DONE = 2;

        void onItemChanged(int index, RuleSaveRequest request);

        void onFragmentReady(RuleFragmentBase fragment);

        void onCancel2();

        void onIndexChanged(int index);

        void onItemAdded(int insert, RuleSaveRequest request);

        void onItemRemoved(int index, RuleSaveRequest request);

        void onTypeChanged(int type);
    }

    /** The activity that holds the rule fragments and takes their results. */
    public interface RuleFragmentHost extends Listener {
    }

    // Marks the fragment busy while a dialog is opening and clears it shortly after.
    private final void startTouchGuard() {
        try {
            pending = true;
            // Posted rather than run now, so the flag stays true until the delay passes. Repeated
            // calls post independent resets, and the first one to fire clears the flag.
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        RuleFragmentBase.setBusy(RuleFragmentBase.this, false);
                    }
                    catch (SuppressedRuntimeException _ex) {
                        // do nothing;
                    }
                }
            };
            handler.postDelayed(r, 250L);
        }
        catch (SuppressedRuntimeException _ex) {
            // do nothing;
        }
    }

    public abstract boolean canDismiss();
}
