/*
 * Shows the detailed message-receipt settings from one of three preference layouts chosen by the
 * device feature flags, then fills in summaries when they are enabled. initPreferences runs only
 * after a layout has been added.
 */
package jp.co.ixvano.carriermail.activity;

import android.os.Bundle;

import jp.co.ixvano.carriermail.AccountUtils;
import jp.co.ixvano.carriermail.PreferenceBaseActivity;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringTable;

/**
 * [共通] [受信設定] [メッセージ受信（詳細）] 画面を表示するアクティビティ。
 */
public class MsgsRetrievalSettingActivity
	extends PreferenceBaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPreferenceMode(2);

		// 機能フラグでリソース切替
		if (AccountUtils.illuminationSupported == false) {
			addPreferencesFromResource(R.layout.cm_layout_preferences_retr_msgs_detail_no_illumination);
		} else if (AccountUtils.vibrationSupported == false) {
			addPreferencesFromResource(R.layout.cm_layout_preferences_retr_msgs_detail_no_vibration);
		} else {
			addPreferencesFromResource(R.layout.cm_layout_preferences_retr_msgs_detail);
		}
		initPreferences();

		// 機能制御
		if (AccountUtils.summaryEnabled) {
			// Each of the six preference keys, looked up through R.toString or
			// StringTable.replace, gets its fixed summary text for ringtone, ringtone time,
			// vibration pattern, vibration time, illumination and illumination colour.
			setSummary(R.toString("", 4), getString(R.string.cm_str_setting_arriving_summary_msgs_ringtone));
			setSummary(StringTable.replace(145, ""), getString(R.string.cm_str_setting_arriving_summary_msgs_ringtone_time));
			setSummary(R.toString("", -65), getString(R.string.cm_str_setting_arriving_summary_msgs_vibration_pattern));
			setSummary(StringTable.replace(71, ""), getString(R.string.cm_str_setting_arriving_summary_msgs_vibration_time));
			setSummary(R.toString("", 16), getString(R.string.cm_str_setting_arriving_summary_msgs_illumination));
			setSummary(StringTable.replace(403, ""), getString(R.string.cm_str_setting_arriving_summary_msgs_illumination_color));
		}
	}
}
