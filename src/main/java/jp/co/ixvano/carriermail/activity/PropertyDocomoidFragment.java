/*
 * Shows a settings screen built from the pref_wifi_docomoid_fragment XML, logs each lifecycle step
 * through DPL, and ignores MailConfigException4 thrown by the framework calls. On resume it reads
 * the account state from AccountStore2, disables one preference when the account is in use or has
 * no address, refreshes another preference and registers with ConnectionMonitor. On pause it
 * unregisters, so onStatusChanged refreshes the display only between resume and pause. Clicks on
 * one keyed preference are passed to the host activity through DocomoIdClickListener, and the
 * title is set through TitleHost when the host implements it.
 */
package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.ixvano.carriermail.AccountStore2;
import jp.co.ixvano.carriermail.ApiException;
import jp.co.ixvano.carriermail.BasePreferenceFragment;
import jp.co.ixvano.carriermail.ConnectionMonitor;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailConfigException4;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.TitleHost;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * dアカウント設定画面
 * 
 */
public class PropertyDocomoidFragment extends BasePreferenceFragment implements ConnectionMonitor.PreferenceListener {
	/**
	 * The logger is cast to DcmPrettyLog, so the fragment fails at construction with a
	 * ClassCastException if LogFactory returns another logger type.
	 */
	private final DcmPrettyLog DPL = (DcmPrettyLog) LogFactory.getLogger(StringResolver.valueOf( "", 3));

	private final static String EMPTY_TEXT = "";
	private final static String EMPTY_SUMMARY = "";
	
	/**
	 * Passed as the only argument to AccountStore2.isUsed in onResume.
	 */
	private final static boolean UNUSED_FLAG = false;

	@Override
    public void onAttach(Activity activity) {
        try {
            DPL.printMethodLifeCycle(StringDecoder.lastIndexOf( 25, EMPTY_TEXT));
            super.onAttach(activity);
        } catch (MailConfigException4 e) {}
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            DPL.printMethodLifeCycle(StringResolver.valueOf( EMPTY_TEXT, 615));

            super.onCreate(savedInstanceState);

            // Must follow super.onCreate so the preference screen exists before onResume looks up
            // preferences by key.
            addPreferencesFromResource(R.xml.pref_wifi_docomoid_fragment);
        } catch (MailConfigException4 e) {}
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Stays null, and null is returned, when the logging or super call throws
        // MailConfigException4.
        View view = null;
        try {
            DPL.printMethodLifeCycle(StringResolver.valueOf( EMPTY_TEXT, 14));
            view = super.onCreateView(inflater, container, savedInstanceState);
        } catch (MailConfigException4 e) {}
        return view;
    }

    @Override
    public void onDestroy() {
        try {
            DPL.printMethodLifeCycle(StringResolver.valueOf( EMPTY_TEXT, 4));
            super.onDestroy();
        } catch (MailConfigException4 e) {}
    }

    @Override
    public void onDestroyView() {
        try {
            DPL.printMethodLifeCycle(StringResolver.valueOf( EMPTY_TEXT, 206));
            super.onDestroyView();
        } catch (MailConfigException4 e) {}
    }

    @Override
    public void onDetach() {
        try {
            DPL.printMethodLifeCycle(StringResolver.valueOf( EMPTY_TEXT, -77));
            super.onDetach();
        } catch (MailConfigException4 e) {}
    }

    @Override
    public void onPause() {
        try {
            DPL.printMethodLifeCycle( StringDecoder.lastIndexOf( 117, EMPTY_TEXT));
        	// Removed before super.onPause so no status callback reaches this fragment once it is
        	// no longer resumed; this pairs with the registration in onResume.
        	ConnectionMonitor.removePreferenceListener(this);
            super.onPause();
        } catch (MailConfigException4 e) {}
    }

    @Override
    public void onResume() {
        DPL.printMethodLifeCycle(StringDecoder.lastIndexOf( 6, EMPTY_TEXT));
        super.onResume();
        // 文言を更新する
        boolean fUsed = false;
		try {
			// On ApiException the error is logged and the account counts as not in use, so only
			// the address check below decides whether to disable.
			fUsed = AccountStore2.getInstance().isUsed(UNUSED_FLAG);
		} catch (ApiException e) {
			DPL.error(e);
			fUsed = false;
		}
        String address = AccountStore2.getInstance().getAddress();
        // For example, an account not in use with a null or empty address still gets the
        // preference disabled, while one not in use with a non-empty address leaves it unchanged.
        if ( fUsed || address == null || address.equals(EMPTY_TEXT)) {
            // 利用中またはアドレス未登録の場合、ドコモID設定は選択不可にする
            getPreferenceScreen().findPreference(StringDecoder.lastIndexOf( 4, EMPTY_TEXT))
                .setEnabled(false);
        }
        // ドコモIDの表示状態を更新する
        updatePreference(StringDecoder.lastIndexOf( 89, EMPTY_TEXT));
        // Registered after the preference refresh; onPause removes it again, so each resume adds
        // it once.
        ConnectionMonitor.addPreferenceListener(this);
        // Hosts that do not implement TitleHost get no title change, and their class name is
        // logged as an error instead.
        if( getActivity() instanceof TitleHost )
        	((TitleHost)getActivity()).setTitles(getString(R.string.property_top_menu_docomoid_title), null);
        else
        	DPL.error(getActivity().getClass().getSimpleName()+StringDecoder.lastIndexOf( 4, EMPTY_TEXT) );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch ( MailConfigException4 e ){
            // 保存時の例外は無視する
        }
    }

	@Override
    public void onStart() {
        try {
            DPL.printMethodLifeCycle(StringResolver.valueOf( EMPTY_TEXT, 22));
            super.onStart();
        } catch (MailConfigException4 e) {}
    }

    @Override
    public void onStop() {
        try {
            DPL.printMethodLifeCycle(StringResolver.valueOf( EMPTY_TEXT, 3));
            super.onStop();
        } catch (MailConfigException4 e) {}
    }

    @Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean handled = false;
		try {
			DPL.trace(preference.getTitle());
			// Only the preference whose key matches is forwarded to the host; every click, matched
			// or not, then goes on to super.
			if (preference.getKey().equals(StringResolver.valueOf( EMPTY_TEXT, 118))) {
				if( getActivity() instanceof DocomoIdClickListener ){
					( ( DocomoIdClickListener )getActivity() ).onDocomoIdClicked();
				} else {
					DPL.error(getActivity().getClass().getSimpleName()+ StringResolver.valueOf( EMPTY_TEXT, 5));
				}
	        }
			handled = super.onPreferenceTreeClick(preferenceScreen, preference);
		} catch (MailConfigException4 e) {}
		// False when an exception skipped the super call, otherwise whatever super reported.
		return handled;
	}
    
    /**
     * 認証状態を更新
     */
    @Override
    public void onStatusChanged( int nRequestCode ) {
        // The request code is not read here; every call refreshes the same preference, whatever
        // the code.
        try {
            // ドコモIDの表示状態を更新する
            updatePreference(StringDecoder.lastIndexOf( 114, EMPTY_TEXT));
        } catch (MailConfigException4 e) {}
    }

	/**
	 * Empty, so shared preference changes cause no update; the display is refreshed only in
	 * onResume and onStatusChanged.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
	
	/**
	 * ドコモID設定画面の各ボタンのクリックイベント通知用定義
	 *
	 */
	public interface DocomoIdClickListener{
		/**
		 * Called from onPreferenceTreeClick when the matching preference is clicked and the host
		 * activity implements this interface.
		 */
		void onDocomoIdClicked();
	}
}
