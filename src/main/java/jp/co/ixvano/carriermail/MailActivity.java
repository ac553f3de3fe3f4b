/*
 * Activity whose only behaviour of its own is to log a warning in onCreate. The other lifecycle
 * methods only call super.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailActivity extends Activity {

    public static final boolean DEBUG = false;
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.valueOf("",
            -108));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The warning is logged before super.onCreate, and a MailLifecycleException thrown in
            // this block is caught and ignored.
            logger.warn(TextDecoder.lastIndexOf(134, ""));
            super.onCreate(savedInstanceState);
        } catch (MailLifecycleException e) {
            ; // ignore
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
