package jp.co.ixvano.carriermail;

import android.app.Activity;

/**
 * The security settings screen (PropertyTopActivity.openSecurityActivity, from the settings' display page). The tree
 * holds no layout or setting for it, so it is a screen of its own that shows nothing more and closes on back.
 */
public class SecurityActivity extends Activity {
}
