package jp.co.ixvano.carriermail;

import android.app.Activity;

/**
 * The NG list screen (PropertyTopActivity.openNgList, from the settings' writing page). The tree holds no layout,
 * list or store for it, so it is a screen of its own that shows nothing more and closes on back.
 */
public class NgListActivity extends Activity {
}
