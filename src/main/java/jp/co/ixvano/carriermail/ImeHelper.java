package jp.co.ixvano.carriermail;

import android.view.ActionMode;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Utility class for handling IME related operations.
 */

public final class ImeHelper {
    private static final boolean DEBUG = false;
    /** The Constant logger. */
    public static final DcmPrettyLog logger = LogFactory.getLogger(StringDecoder.lastIndexOf(-22, ""));

    /**
     * Instantiates a new ime helper.
     */
    private ImeHelper() {
    }

    /**
     * Interface containing methods required to be implemented to support
     * various operations of this class.
     */
    public interface ActionModeProvider {
        /**
         * Gets the action mode.
         * 
         * @return the action mode
         */
        ActionMode getActionMode();
    }

    public static boolean hideImeOnEditorAction(final ActionModeProvider activity, View v) {
        boolean isHandled = false;

        final ActionMode mode = activity.getActionMode();

        if (v != null && v instanceof EditText && mode != null) {
            if ((((EditText) v).getImeOptions() & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0) {
                mode.finish();
                isHandled = true;
            }
        }

        return isHandled;
    }
}
