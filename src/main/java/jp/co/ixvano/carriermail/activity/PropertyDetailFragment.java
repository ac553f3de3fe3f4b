/*
 * Shows the mail detail preference screen and runs the chain of dialogs, told apart by numeric
 * string tags, that choose where mail is saved and request details. A preference click checks the
 * communication busy state and opens a first dialog. The dialog callbacks parse the tag and open
 * the next dialog, for example 10004 → 10107 → 10201 → 10227 → 10603, until a storage code reaches
 * the hosting activity through OnDetailActionListener. The mail size read in the 10004 callback is
 * kept in a field, carried across recreation in the instance state bundle, and shown in the
 * save-place title. Free space for a location is compared with the size reported by FolderLoader
 * to choose which dialog comes next.
 */
package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.AsyncFetcher;
import jp.co.ixvano.carriermail.BaseDialogFragment3;
import jp.co.ixvano.carriermail.BasePreferenceFragment;
import jp.co.ixvano.carriermail.CarrierMailCodes;
import jp.co.ixvano.carriermail.CommBusyState;
import jp.co.ixvano.carriermail.ConnectionState;
import jp.co.ixvano.carriermail.DeviceInfo2;
import jp.co.ixvano.carriermail.DialogCodes;
import jp.co.ixvano.carriermail.DialogLauncher;
import jp.co.ixvano.carriermail.DialogParams;
import jp.co.ixvano.carriermail.FolderLoader;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailSyncException;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.ResultCallback;
import jp.co.ixvano.carriermail.SettingsStore;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.ThreadedTask;
import jp.co.ixvano.carriermail.TitleHost;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Implements the dialog and result callbacks for the dialogs it opens through DialogLauncher,
 * which is always passed this fragment. It also implements the DeviceInfo2 listener, which is
 * registered in onResume and removed in onPause.
 */
public class PropertyDetailFragment extends BasePreferenceFragment implements
	BaseDialogFragment3.DialogCallback, ResultCallback, DeviceInfo2.PreferenceListener {
	
	/**
	 * The hosting activity implements this to receive the outcomes of the dialog chain. Where the
	 * fragment checks for it and it is missing, an error with the activity's class name is logged.
	 */
	public static interface OnDetailActionListener {
	
		/**
		 * Called when the confirmation dialog for the detail request was accepted.
		 */
		public void onDetailRequested(
		);
		
		/**
		 * Called with the storage location chosen by the user.
		 * 
		 * @param code The chosen storage location.
		 */
		public void onDetailItemSelected(
			final int code);
		
		/**
		 * Called with the current save path.
		 * 
		 * @param fragment The currently active fragment.
		 */
		public void onDetailPathSelected(
			PropertyDetailFragment fragment, String path);
	}
	
	private static final boolean DEBUG_ENABLED = false;
	
	private static final int MODE_INTERNAL = 0;
	
	private static final int MODE_EXTERNAL = 1;
	
	private static final int STORAGE_NONE = 0;
	
	private static final int STORAGE_INTERNAL = 1;
	
	private static final int STORAGE_EXTERNAL = 2;
	
	private static final int STORAGE_BOTH = 3;
	
	private static final int CHOICE_NONE = 0;
	
	private static final int CHOICE_ONE = 1;
	
	private static final String EMPTY_TAG = "";
	
	private static final String EMPTY_ARGS = "";
	
	public static final String EMPTY_KEY = "";
	
	private static final String EMPTY_VALUE = "";
	
	/**
	 * Created with the instance and cast to DcmPrettyLog so the lifecycle methods can call
	 * printMethodLifeCycle.
	 */
	private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(
		StringDecoder.lastIndexOf(689, ""));
	
	/**
	 * Size in bytes shown in the save-place title; set from the 10004 neutral result, kept at 0 or
	 * above, and restored in onCreate after recreation.
	 */
	private long mailSize = 0L;
	
	/**
	 * Created with the fragment, so it is bound to the Looper of the thread that constructs it; it
	 * is handed to FolderLoader in checkFreeSpace.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Passed to FolderLoader through getSaveMode when the required size is computed; nothing in
	 * this class changes it from MODE_EXTERNAL.
	 */
	private int saveMode = MODE_EXTERNAL;
	
	private int selectedIndex = 0;
	
	/**
	 * @return The save mode passed on to the size calculation.
	 */
	public int getSaveMode() {
		
		return this.saveMode;
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(
		final Activity activity
	) {
		// A MailSyncException from logging or the super call is swallowed, so the lifecycle
		// continues; the other lifecycle overrides follow the same pattern.
		try {
			this.logger.printMethodLifeCycle(StringResolver.valueOf("", 100));
			super.onAttach(activity);
		}
		catch(MailSyncException err) {
			//ignore
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(
		final Bundle savedInstanceState
	) {
		this.logger.printMethodLifeCycle(StringResolver.valueOf("", 3));
		super.onCreate(savedInstanceState);
		// The bundle is only present on recreation; on first creation mailSize keeps its default
		// of 0.
		if(savedInstanceState != null) {
			this.mailSize = savedInstanceState.getLong(
				StringResolver.valueOf("", 261));
		}
		final DeviceInfo2 pref = new DeviceInfo2();
		// Bulk deletion mode 0 loads the plain screen; any other value loads the layout that
		// includes the bulk deletion entry.
		switch(pref.getBulkDeletionMode()) {
		case 0:
			addPreferencesFromResource(R.xml.pref_others_top_fragment);
		break;
		default:
			addPreferencesFromResource(R.xml.pref_others_top_fragment_bulk_deletion_mail);
		break;
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(
		final LayoutInflater inflater,
		final ViewGroup container,
		final Bundle savedInstanceState
	) {
		View result = null;
		try {
			this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(4, ""));
			result = super.onCreateView(inflater, container, savedInstanceState);
		}
		catch(MailSyncException err) {
			//ignore
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy(
	) {
		try {
			this.logger.printMethodLifeCycle(StringResolver.valueOf("", 1581));
			super.onDestroy();
		}
		catch(MailSyncException err) {
			//ignore
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView(
	) {
		try {
			this.logger.printMethodLifeCycle(StringResolver.valueOf("", 6));
			super.onDestroyView();
		}
		catch(MailSyncException err) {
			//ignore
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onDetach()
	 */
	@Override
	public void onDetach(
	) {
		try {
			this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(1551, ""));
			super.onDetach();
		}
		catch(MailSyncException err) {
			//ignore
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause(
	) {
		try {
			this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(117, ""));
			super.onPause();
			// Pairs with addListener in onResume, so tab changes are not delivered while the
			// fragment is paused.
			DeviceInfo2.removeListener(this);
		}
		catch(MailSyncException err) {
			// ignore
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume(
	) {
		this.logger.printMethodLifeCycle(StringResolver.valueOf("", 3));
		// The six preference summaries are refreshed before super.onResume, and the listener is
		// added only afterwards, so no tab change arrives during the refresh.
		updatePreference(StringDecoder.lastIndexOf(1219, ""));
		updatePreference(StringResolver.valueOf("", 245));
		updatePreference(StringDecoder.lastIndexOf(6, ""));
		updatePreference(StringResolver.valueOf("", 152));
		updatePreference(StringResolver.valueOf("", 533));
		updatePreference(StringResolver.valueOf("", -86));
		super.onResume();
		DeviceInfo2.addListener(this);
		//Apply titlebar info
		if(this.getActivity() instanceof TitleHost) {
			((TitleHost)this.getActivity()).setTitles(
				this.getString(R.string.property_top_menu_detail_title), null);
		}
		else {
			// Reached when the host cannot show titles; only the error is logged and the title bar
			// is left unchanged.
			this.logger.error(
				this.getActivity().getClass().getSimpleName()
					+ StringResolver.valueOf("", 3));
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(
		final Bundle outState
	) {
		try {
			super.onSaveInstanceState(outState);
			// Stores the mail size so the save-place title shows the same value after recreation.
			outState.putLong(StringResolver.valueOf("", 99), this.mailSize);
		}
		catch(MailSyncException err) {
			//ignore
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onStart()
	 */
	@Override
	public void onStart(
	) {
		try {
			this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(4, ""));
			super.onStart();
		}
		catch(MailSyncException err) {
			//ignore
		}
	}
	
	/* (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onStop()
	 */
	@Override
	public void onStop(
	) {
		try {
			this.logger.printMethodLifeCycle(StringDecoder.lastIndexOf(-4, ""));
			super.onStop();
		}
		catch(MailSyncException err) {
			//ignore
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(
		SharedPreferences sharedPreferences, String key
	) {
	}
	
	@Override
	public void onPreferenceTabChanged(
		final int tag
	) {
		// Only tab 0 refreshes its six preferences; other tags are ignored.
		switch(tag) {
		case 0:
			updatePreference(StringDecoder.lastIndexOf(86, ""));
			updatePreference(StringDecoder.lastIndexOf(5, ""));
			updatePreference(StringResolver.valueOf("", -12));
			updatePreference(StringResolver.valueOf("", 25));
			updatePreference(StringDecoder.lastIndexOf(30, ""));
			updatePreference(StringDecoder.lastIndexOf(-61, ""));
			break;
		default:
			//nothing to do.
			break;
		}
	}
	
	@Override
	public void onResult(
		final String tag, final int buttonType
	) {
		// Only this one tag is handled; it opens the 10603 confirmation without an argument.
		if(tag.equals(StringResolver.valueOf("", 180))) {
			this.logger.trace(StringResolver.valueOf("", 116));
			DialogLauncher.show(
				this, 10603);
		}
	}
	
	@Override
	public void onPositiveClick(
		final String tag, final Bundle data
	) {
		try {
			// Dialog tags are decimal strings; a non-numeric tag ends in the NumberFormatException
			// handler below.
			switch(Integer.parseInt(tag)) {
			case 1364:
				// Opens dialog 2000 with a waiter for the running task; a neutral click on 2000
				// opens 10513.
				DialogLauncher.show(this, 2000, new ThreadedTask.AbortableTaskWaiter());
				break;
			case 1370:
			// Both tags lead back to the save-place dialog, so the user can choose another
			// location after an unavailable-storage notice.
			case 10485:
				showSavePlaceDialog();
				break;
			case 10227:
				// The argument of the 10227 confirmation is forwarded as the argument of 10603; in
				// the SD flow it is the location string, for example "3".
				final String message = data.getString(StringResolver.valueOf("", 5));
				final DialogParams dp = CarrierMailCodes.createDialogInfo(10603, this.getResources());
				dp.argument = message;
				DialogLauncher.show(this, dp);
				break;
			case 10603:
				// The button value is the location code that was forwarded as the argument, for
				// example "3" for external SD or "2" for internal SD.
				final int btn = Integer.parseInt(
					data.getString(StringDecoder.lastIndexOf(99, "")));
				// && binds tighter than ||, so this reads as (external not mounted and btn 3) or
				// (internal not mounted and btn 2); a card removed since the choice opens 10485
				// instead of reporting the code.
				if(!ConnectionState.isExternalSdMounted() && btn == 3
					|| !ConnectionState.isInternalSdMounted() && btn == 2) {
					DialogLauncher.show(
						this, 10485);
				}
				else if(this.getActivity() instanceof OnDetailActionListener) {
					((OnDetailActionListener)this.getActivity()).onDetailItemSelected(btn);
				}
				else {
					this.logger.error(
						this.getActivity().getClass().getSimpleName()
							+ StringDecoder.lastIndexOf(48, ""));
				}
				break;
			case 10667:
				// Confirmation of the dialog opened from the third preference key enables the
				// setting in the SettingsStore singleton.
				SettingsStore.getInstance().setEnabled(true);
				break;
			case 40000:
				((OnDetailActionListener)this.getActivity()).onDetailRequested();
				break;
			default:
				break;
			}
		}
		catch(NumberFormatException err) {
			// Unknown tags fall through to default; only non-numeric tags are logged here.
			this.logger.warn(StringResolver.valueOf("", -42) + tag + "", err);
		}
	}
	
	@Override
	public void onCustomAction(
		final String tag, final Bundle data
	) {
		//nothing to do here.
	}
	
	@Override
	public void onItemSelected2(
		final String tag, final Bundle data
	) {
		try {
			// Defaults to the internal SD code 2; it becomes 3 for external SD or 0 when the
			// chosen storage is not mounted.
			int location = 2;
			switch(Integer.parseInt(tag)) {
			case 10107: {
				final int selected = 
					data.getInt(StringResolver.valueOf("", -32));
				final int currentLocation = new DeviceInfo2().getSaveLocation();
				// Index 1 is the second item built in showSavePlaceDialog, the SD destination; it
				// opens the SD choice, or 10485 when neither card is mounted.
				if(selected == 1) {
					if(getStorageState() == STORAGE_NONE) {
						DialogLauncher.show(
							this, 10485);
						break;
					}
					showSdCardChoice();
					break;
				}
				// Index 0, local storage, is checked for space only when local (code 1) is not
				// already the save location; otherwise nothing is shown.
				if(currentLocation != 1) {
					final int locationCode = checkFreeSpace(1);
					final DialogParams dp;
					// For example, if FolderLoader reports 800 bytes and location 1 has 500 free,
					// checkFreeSpace returns 11026 and dialog 10202 is shown instead of 10603.
					if(locationCode == 10000) {
						dp = CarrierMailCodes.createDialogInfo(
							10603,
							this.getResources());
						dp.argument = String.valueOf(1);
					}
					else if(locationCode == 11026) {
						dp = CarrierMailCodes.createDialogInfo(
							10202, this.getResources());
					}
					else {
						dp = CarrierMailCodes.createDialogInfo(
							10620,
							this.getResources());
					}
					DialogLauncher.show(this, dp);
				}
				break;
			}
			case 10201: {
				final int currentLocation = new DeviceInfo2().getSaveLocation();
				final int index =
					data.getInt(StringDecoder.lastIndexOf(-98, ""));
				final ArrayList<String> values =
					data.getStringArrayList(StringDecoder.lastIndexOf(81, ""));
				final int choice;
				// The values list holds "0" or "1" for each item built in showSdCardChoice, so the
				// selected index maps to internal (0) or external (1); a missing list or negative
				// index gives -1, which matches neither branch below.
				if(values != null && values.size() > 0 && index >= 0) {
					choice = Integer.parseInt(values.get(index));
					values.clear();
				}
				else {
					choice = -1;
				}
				
				// Proceeds only when the pick differs from the current location: external (1)
				// unless already 3, internal (0) unless already 2.
				if(choice == 1 && currentLocation != 3 || choice == 0 && currentLocation != 2) {
					if(choice == 1) {
						if(ConnectionState.isExternalSdMounted()) {
							location = 3;
						}
						else {
							location = 0;
						}
					}
					else if(!ConnectionState.isInternalSdMounted()) {
						location = 0;
					}
					// Location 0 means the chosen card is not mounted; dialog 1370 is shown, and
					// either of its buttons reopens the save-place dialog.
					if(location == 0) {
						DialogLauncher.show(this, 1370);
						break;
					}
					
					final DialogParams dp;
					// checkFreeSpace maps location 3 to getFreeSpace(4) and 2 to getFreeSpace(3).
					final int memoryCode = checkFreeSpace(location);
					if(memoryCode == 10000) {
						dp = CarrierMailCodes.createDialogInfo(
							10227,
							this.getResources());
						// The 10227 confirmation carries the location as its argument, which the
						// positive handler forwards to 10603.
						dp.title = this.getString(R.string.alert_title_destination_sd);
						dp.message = this.getString(R.string.alert_message_destination_sd_message);
						dp.argument = String.valueOf(location);
					}
					else if(memoryCode == 11026) {
						dp = CarrierMailCodes.createDialogInfo(
							10202,
							this.getResources());
					}
					else {
						dp = CarrierMailCodes.createDialogInfo(
							10620,
							this.getResources());
					}
					DialogLauncher.show(this, dp);
				}
				break;
			}
			default:
				break;
			}
		}
		catch(NumberFormatException err) {
			this.logger.warn(StringDecoder.lastIndexOf(-63, "") + tag + "", err);
		}
	}
	
	@Override
	public void onNegativeClick(
		final String tag, final Bundle data
	) {
		try {
			switch(Integer.parseInt(tag)) {
			case 1370:
				showSavePlaceDialog();
				break;
			default:
				break;
			}
		}
		catch(NumberFormatException err) {
			this.logger.warn(StringResolver.valueOf("", 6) + tag + "", err);
		}
	}
	
	@Override
	public void onDismissed(
		final String tag, final Bundle data
	) {
		//nothing to do here.
	}
	
	@Override
	public void onNeutralClick(String tag, Bundle data) {
		int requestCode;
		try {
			// The tag is parsed before the switch so a non-numeric tag returns early after
			// logging.
			requestCode = Integer.parseInt(tag);
		}
		catch(NumberFormatException error) {
			this.logger.warn(StringDecoder.lastIndexOf(649, "") + tag + "", error);
			return;
		}
		switch(requestCode) {
		case 2000:
			DialogLauncher.show(
				this, 10513);
			break;
		case 10004:
			// This result value is read with a default of 10002 but not stored.
			data.getInt(StringResolver.valueOf("", 110), 10002);
			// A missing size reads as 0, and a negative size is clamped to 0, so formatSize never
			// gets a negative value here and the title always has a size.
			this.mailSize = data.getLong(StringResolver.valueOf("", 2501), 0L);
			if(this.mailSize < 0L) {
				this.mailSize = 0L;
			}
			showSavePlaceDialog();
			break;
		default:
			break;
		}
	}
	
	private final void showSavePlaceDialog() {
		
		try {
			// Uses the same free-space source as location 1 in checkFreeSpace, so the shown figure
			// matches the value that check uses.
			final long remaining = ConnectionState.getFreeSpace(0);
			final DialogParams dp =
				CarrierMailCodes.createDialogInfo(
					10107, this.getResources());
			dp.title = getString(
				R.string.property_detail_mail_save_place_confirm_title,
					formatSize(this.mailSize));
			// Item order sets the index read in the 10107 item handler: 0 is local storage and 1
			// is the SD destination.
			dp.items =
				new String[]{
					getString(
						R.string.property_detail_mail_save_place_confirm_item_local,
						formatSize(remaining)),
					getString(
						R.string.alert_dialog_select_destination_sd)
				};
			DialogLauncher.show(
				this, dp);
		}
		catch(MailSyncException err) {
			//ignore
		}
	}
	
	@Override
	public boolean onPreferenceTreeClick(
		final PreferenceScreen preferenceScreen, final Preference preference
	) {
		this.logger.trace(preference.getTitle());
		// Each branch only opens a dialog or notifies the host, and the super call below runs for
		// every preference.
		if(preference.getKey().equals(
			StringDecoder.lastIndexOf(1209, ""))) {
			if(this.getActivity() instanceof OnDetailActionListener) {
				String location = getSavedPath2();
				// An unset or empty saved path falls back to the nearest existing directory under
				// the root.
				if(location == null || location.length() == 0) {
					location = findWritableDirectory2();
				}
				((OnDetailActionListener)this.getActivity()).onDetailPathSelected(this, location);
			}
			else {
				this.logger.error(
					this.getActivity().getClass().getSimpleName()
						+ StringDecoder.lastIndexOf(122, ""));
			}
		}
		else if(preference.getKey().equals(
			StringDecoder.lastIndexOf(-64, ""))) {
			// The dialog request code is derived from the busy state of the mail save operation;
			// any other code opens the matching busy dialog instead.
			final int resultCode = DialogCodes.forStatus(
				CommBusyState.getInstance().getBusyState(
					CommBusyState.MailSettingsKey.MAIL_SAVE));
			// -1: no conflicting communication is running
			if(resultCode == -1) {
				DialogLauncher.show(
					this, 10004, new AsyncFetcher());
			}
			else {
				DialogLauncher.show(
					this, resultCode);
			}
		}
		else if(preference.getKey().equals(
			StringResolver.valueOf("", 6))) {
			DialogLauncher.show(
				this,
				CarrierMailCodes.createDialogInfo(
					10667,
					this.getResources()));
		}
		else if(preference.getKey().equals(
			StringDecoder.lastIndexOf(3, ""))) {
			// The same busy check as above, for the detail request operation; when nothing
			// conflicts, the 40000 confirmation is opened.
			final int resultCode = DialogCodes.forStatus(
				CommBusyState.getInstance().getBusyState(
					CommBusyState.MailSettingsKey.DETAIL_REQUEST));
			if(resultCode == -1) {
				DialogLauncher.show(
					this,
					CarrierMailCodes.createDialogInfo(
						40000,
						this.getResources()));
			}
			else {
				DialogLauncher.show(
					this, resultCode);
			}
		}
		return super.onPreferenceTreeClick(
			preferenceScreen, preference);
	}
	
	private final String getSavedPath2() {
		String location = null;
		try {
			// A MailSyncException leaves location null, which the caller treats like an empty
			// path.
			location = new DeviceInfo2().getSavedPath();
		}
		catch (MailSyncException err) {
			// ignore
		}
		return location;
	}
	
	/**
	 * Walks up from the default folder until an existing directory is found.
	 */
	private final String findWritableDirectory2() {
		String result = null;
		final String root = ConnectionState.getRootPath();
		if (root != null) {
			// Starts from the root plus a fixed suffix and climbs parent by parent.
			result = root + StringDecoder.lastIndexOf(-22, "");
			boolean useTop = ConnectionState.isTopLevelAllowed();
			File test = new File(result);
			// The loop climbs while the path does not exist, or, when top-level use is not
			// allowed, while it still starts with the root; so the result is then outside the
			// root, or null once getParent runs out.
			while (!test.exists() || (!useTop && result.startsWith(root))) {
				result = test.getParent();
				if (result == null) {
					// Giving up...
					break;
				}
				test = new File(result);
			}
		}
		return result;
	}
	
	/**
	 * Persists the path through DeviceInfo2, for the host to call after onDetailPathSelected; a
	 * MailSyncException drops the value silently.
	 */
	public void saveSelectedPath(String saveWapPushPath) {
		try {
			DeviceInfo2 di = new DeviceInfo2();
			di.setSavedPath(saveWapPushPath);
		}
		catch (MailSyncException error) {
			// ignore
		}
	}

	private final int getStorageState(
	) {
		final boolean useInt = ConnectionState.isInternalSdMounted();
		final boolean useExt = ConnectionState.isExternalSdMounted();
		// For example, internal mounted and external not mounted gives STORAGE_INTERNAL (1), both
		// mounted gives STORAGE_BOTH (3), and neither gives STORAGE_NONE (0).
		return useInt && !useExt ? STORAGE_INTERNAL : useExt && !useInt ? STORAGE_EXTERNAL
			: useInt && useExt ? STORAGE_BOTH : STORAGE_NONE;
	}
	
	private final void showSdCardChoice(
	) {
		try {
			// Free space for internal (3) and external (4) SD; a negative value drops that item
			// from the list.
			final long local = ConnectionState.getFreeSpace(3);
			final long sdcard = ConnectionState.getFreeSpace(4);
			final DialogParams dp =
				CarrierMailCodes.createDialogInfo(
					10201,
					this.getResources());
			final ArrayList<String> items =
				new ArrayList<String>();
			dp.itemValues = new ArrayList<String>();
			// itemValues grows in step with items, so index i of the shown list always maps to its
			// code "0" or "1", even when only the external card is listed.
			if(local >= 0L) {
				items.add(
					String.format(
						getString(
							R.string.property_detail_mail_save_place_confirm_item_internal_sd),
							ConnectionState.getInternalSdLabel(),
							formatSize(local)));
				dp.itemValues.add(
					Integer.toString(0));
			}
			if(sdcard >= 0L) {
				items.add(
					String.format(
						getString(
							R.string.property_detail_mail_save_place_confirm_item_external_sd),
							ConnectionState.getExternalSdLabel(),
							formatSize(sdcard)));
				dp.itemValues.add(
					Integer.toString(1));
			}
			dp.items =
				items.toArray(new String[0]);
			DialogLauncher.show(
				this, dp);
		}
		catch(MailSyncException err) {
			//ignore
		}
	}
	
	/**
	 * Formats a size given in bytes with the size format resources.
	 * 
	 * @param size The size in bytes
	 * 
	 * @return Formatted size, or an empty string for a negative size.
	 */
	private final String formatSize(final long size) {
		String result = "";

		// Negative sizes return the empty string set above.
		if (size < 0)
		{
			/* Skipped. */
		}
		else if (size < 1048576L) /* 1024^2 byte */
		{
			DecimalFormat decimalFormat = new DecimalFormat(
					getString(R.string.string_util_under_mib_format));
			// For example, 524288 bytes is below 1 MiB and is formatted as 512.0 with the
			// under-MiB pattern; 1572864 bytes falls in the next branch as 1.5.
			result = decimalFormat.format(size / 1024.0);
		}
		else if (size < 1073741824L) /* 1024^3 byte */
		{
			DecimalFormat decimalFormat = new DecimalFormat(
					getString(R.string.string_util_over_mib_format));
			result = decimalFormat.format(size / 1048576.0);
		}
		else
		{
			DecimalFormat decimalFormat = new DecimalFormat(
					getString(R.string.string_util_gib_format));
			result = decimalFormat.format(size / 1073741824.0);
		}
		return result;
	}

	/**
	 * Compares the free space of the given location with the size to be saved.
	 * 
	 * @return 10000 if there is enough space, 11026 if there is not,
	 *         10002 if a size could not be determined, 0 on error.
	 */
	private final int checkFreeSpace(
		int location) {
		// Stays 10000 when both sizes are known and the free space is at least the required size.
		int result = 10000;
		try {
			final long freeSpace;
			if (location == 1) {
				// Location 1 reads source 0, location 2 reads source 3, and any other value,
				// including 3, reads source 4.
				freeSpace = ConnectionState.getFreeSpace(0);
			} else if (location == 2) {
				freeSpace = ConnectionState.getFreeSpace(3);
			} else {
				freeSpace = ConnectionState.getFreeSpace(4);
			}
			final long size = new FolderLoader(
					this.handler, getSaveMode())
					.getRequiredSize();
			// A result of -1 from either query means the size is unknown, giving 10002; for
			// example, free space 500 and size 800 give 11026.
			if (freeSpace != -1L && size != -1L) {
				if (freeSpace < size) {
					result = 11026;
				}
			} else {
				result = 10002;
			}
		} catch (MailSyncException error) {
			// A MailSyncException from either query or FolderLoader yields 0, which callers route
			// to the 10620 dialog.
			result = 0;
		}
		return result;
	}
}
