package jp.co.ixvano.carriermail;

import android.app.Activity;

/**
 * The screen that the welcome screen's service-shortcut route starts by name. The tree holds no content for it (no
 * layout, fragment or address), so it is a screen of its own that shows nothing more and closes on back.
 */
public class ServiceShortcutActivity extends Activity {
}
