/*
 * Abstract Android fragment base that holds one Callback and signals completion through it.
 * setCallback must receive a non-null callback before fireCallback runs, because a null callback
 * makes the onDone call throw NullPointerException, which the FragmentRuntimeException catch does
 * not handle.
 */
package jp.co.ixvano.carriermail;

import android.app.Fragment;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public abstract class BaseMailFragment extends Fragment {

    private static final boolean DEBUG_ENABLED = false;
    private final DcmPrettyLog log = LogFactory
            .getLogger(StringDecoder.decode(-47, ""));
    private Callback callback = null;

    public void setCallback(Callback c) {
        try {
            this.callback = c;
        } catch (FragmentRuntimeException e) {
            // 何もしない
        }
    }

    public void fireCallback() {
        try {
            this.callback.onDone();
        } catch (FragmentRuntimeException e) {
            // 何もしない
        }
    }

    public interface Callback {
        void onDone();
    }
}
