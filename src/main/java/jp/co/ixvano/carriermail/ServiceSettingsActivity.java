package jp.co.ixvano.carriermail;

import android.app.Activity;

/**
 * The mail service's settings screen, which the settings top (PropertyTopActivity.openMailSettings) and the welcome
 * screen's settings route start by name. The tree holds no content for it (no layout, preference list, fragment or
 * address), so it is a screen of its own that shows nothing more and closes on back.
 */
public class ServiceSettingsActivity extends Activity {
}
