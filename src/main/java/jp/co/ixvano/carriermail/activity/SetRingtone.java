/*
 * Handles one incoming intent and closes without showing anything: when the action matches the
 * expected one and the intent carries a data URI, that URI is saved as the ringtone in the app
 * settings.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.ixvano.carriermail.AppSettings;
import jp.co.ixvano.carriermail.R;

/**
 * 着信音を設定するActivity<br>
 */
public class SetRingtone extends BaseActivity {

	/* @see jp.co.ixvano.carriermail.activity.BaseActivity#onCreate(android.os.Bundle) */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//パラメタ類の取り出し
		Intent intent = getIntent();
		String intentAction = intent.getAction();
		// Any other action, or an intent with no data, saves nothing but still reaches finish().
		if (R.toString("", 793).equals(intentAction)) {
			Uri ringtoneUri = intent.getData();
			if (ringtoneUri != null) {
				AppSettings appSettings = new AppSettings(getApplicationContext(), true);
				appSettings.setRingtone(ringtoneUri, 0);
			}
		}
		//処理後に終了する
		finish();
	}

}
