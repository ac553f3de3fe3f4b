/*
 * Runs the settings top screen as a PreferenceActivity: it loads a header list from a resource,
 * adjusts it, draws it through its own adapter and sends header, fragment and dialog events on to
 * dialogs, panels and other activities. Dialog results come back as string tags parsed into
 * integer codes in onPositiveClick, onNegativeClick, onNeutralClick and onCustomAction, and many
 * of them open the next dialog in a chain. The fetched mail address is stored in selectedKey2, and
 * onBuildHeaders shows it the next time headers are rebuilt. The loaded flag stops the status
 * activity from being opened more than once. onCreate must install the custom action bar view
 * before onStart2 and setTitles look up its title views.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.activity.EulaViewer;
import jp.co.ixvano.carriermail.activity.PropertyDetailFragment;
import jp.co.ixvano.carriermail.activity.PropertyDocomoidFragment;
import jp.co.ixvano.carriermail.activity.PropertyIncomingFragment;
import jp.co.ixvano.carriermail.activity.PropertyRingMenuFragment;
import jp.co.ixvano.carriermail.activity.PropertyScreenFragment;
import jp.co.ixvano.carriermail.activity.PropertyWifiFragment;
import jp.co.ixvano.carriermail.activity.PropertyWritingMenuFragment;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class PropertyTopActivity extends PreferenceActivity implements 
		SharedPreferences.OnSharedPreferenceChangeListener, 
		BaseDialogFragment3.DialogCallback, 
		PropertyDetailFragment.OnDetailActionListener, 
		PropertyWifiFragment.WifiFragmentCallback, 
		PropertyDocomoidFragment.DocomoIdClickListener, 
		PropertyScreenFragment.ScreenFragmentCallback, 
		PropertyRingMenuFragment.RingMenuFragmentCallback, 
		PropertyWritingMenuFragment.WritingMenuFragmentCallback, 
		SignatureFragmentHost.SignatureCallback, 
		HandlerProvider, 
		TitleHost, 
		ConnectionMonitor.PreferenceListener {
	
	private static final String EMPTY_TAG = "";
	private static final String EMPTY_NAME = "";
	private static final String EMPTY_TEXT = "";
	private static final String EMPTY_TOKEN = "";
	private static final int REQUEST_WIFI = 1;
	private static final int REQUEST_FAVORITE = 6;
	private static final int REQUEST_EXPLORER = 7;
	private static final int ACTION_ACCOUNT = 100001;
	private static final boolean DEFAULT_LOADED = false;
	private static final String EMPTY_KEY = "";
	public static final String TAG_PUBLIC = "";
	private static final String EMPTY_SUMMARY = "";
	private static final int REQUEST_CODE_TEN = 10;
	private static final int REQUEST_CODE_THREE = 3;
	private static final int REQUEST_CODE_FOUR = 4;
	private static final String TAG_HEADER = "";
	private static final int ACTION_PROFILE = 100002;
	private static final String TAG_ALT = "";
	private static final int REQUEST_CODE_TWO = 2;
	private static final String TAG_EXTRA = "";
	/**
	 * Logger for lifecycle, trace and error output; it is cast to DcmPrettyLog so that
	 * printMethodLifeCycle is available.
	 */
	private final DcmPrettyLog logger = (DcmPrettyLog) LoggerFactory.getLogger(StringLookup.lookup(6, ""));
    /**
     * Created in registerLifecycleCallbacks and left null if creation throws, so onPause and
     * onResume check for null before forwarding events.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Text that onBuildHeaders puts as the summary of header index 10. It is set by the
     * reloadHeaders listener and by the 13004 result case 10000 in onNeutralClick.
     */
    private String selectedKey2 = null;
    /**
     * Custom action bar layout inflated in onCreate; setTitles finds the title and subtitle views
     * inside it.
     */
    private View actionBarView = null;
    /**
     * List scroll state: the first visible row and the pixel top of the first child view.
     * onSaveInstanceState and onRestoreInstanceState fill them, and onResume applies them with
     * setSelectionFromTop.
     */
    private int listFirstPosition = 0;
    private int listTopOffset = 0;
    /**
     * Fragment that asked for a favorite path, kept until onActivityResult delivers the
     * REQUEST_FAVORITE result to it.
     */
    private PropertyDetailFragment favoriteFragment = null;
    /**
     * Result listener registry: onResume adds a listener and onPause removes them, so
     * registrations stay paired with the visible period.
     */
    private ErrorCodes resultWatcher = new ErrorCodes();
    /**
     * Becomes true once CarrierStatus.openStatusActivity reports that it opened the status screen.
     * Until then, every resume and every result gets another try.
     */
    private boolean loaded = false;
    /**
     * Read once from the launch intent, with a default of 0. It is passed to child activities and
     * to the theme helper.
     */
    private int viewerType;
    /**
     * Header list from onBuildHeaders, or copied from the framework adapter, that HeaderAdapter
     * displays.
     */
    private List<Header> headers = null;
    
    /**
     * Static setter used by the anonymous listener in reloadHeaders. It returns the key it stored,
     * or null when the exception is caught.
     */
    public static String setSelectedKey(PropertyTopActivity target, String key) {
		try {
			target.selectedKey2 = key;
		} catch (MailIoException6 e) {
			key = null;
		}
		return key;
	}

	/**
	 * Static read of the loaded flag, used by onResume and its result listener.
	 */
	public static boolean isLoaded(PropertyTopActivity activity) {
		return activity.loaded;
	}

	/**
	 * Stores the flag and returns the value stored, or DEFAULT_LOADED (false) when the exception
	 * is caught. This lets onResume keep the result of openStatusActivity in one call.
	 */
	public static boolean setLoaded(PropertyTopActivity target, boolean loaded) {
		try {
			target.loaded = loaded;
		} catch (MailIoException6 e) {
			loaded = DEFAULT_LOADED;
		}
		return loaded;
	}

    
    public int getViewerType() {
		return viewerType;
    }

    /**
     * Starts this screen from another activity. The caller's viewer type is passed as an extra
     * when it implements ViewerTypeProvider, otherwise 0, and onCreate reads it back into
     * viewerType. When no activity can handle the intent, nothing happens.
     */
    public static void launchFrom(Activity activity) {
		int containerType = activity instanceof ConnectionMonitor.ViewerTypeProvider
				? ((ConnectionMonitor.ViewerTypeProvider) activity).getContainViewerType() : 0;
		Intent intent = new Intent(activity, PropertyTopActivity.class);
		intent.setAction(StringTable.lookup(EMPTY_TAG, 189));
		intent.putExtra(StringLookup.lookup(38, EMPTY_TAG), containerType);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ignore) {
		}
	}

    /**
     * Any MailIoException6 is swallowed, which leaves lifecycleCallbacks null.
     */
    public void registerLifecycleCallbacks() {
		try {
			this.lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
		} catch (MailIoException6 ignore) {
		}
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			this.logger.printMethodLifeCycle(StringTable.lookup(EMPTY_TAG, 217));
			this.viewerType = this.getIntent().getIntExtra(StringLookup.lookup(1125, EMPTY_NAME), 0);
			registerLifecycleCallbacks();
			super.onCreate(savedInstanceState);
			final String action = this.getIntent().getAction();
			// A launch with no action, or with an action other than the two accepted ones, is
			// rejected with IllegalArgumentException after an error log.
			if (action == null) {
				this.logger.error(StringLookup.lookup(351, EMPTY_NAME));
				throw new IllegalArgumentException();
			}
			if (!StringTable.lookup(EMPTY_TAG, -5).equals(action) && !StringLookup.lookup(5, EMPTY_NAME).equals(action)) {
				this.logger.error(StringTable.lookup(EMPTY_TAG, 41));
				throw new IllegalArgumentException();
			}
			if (savedInstanceState != null) {
				this.listFirstPosition = savedInstanceState.getInt(StringLookup.lookup(4, EMPTY_NAME));
				this.listTopOffset = savedInstanceState.getInt(StringTable.lookup(EMPTY_TAG, 6));
			}
			// The custom view has to be in the action bar before onStart2 runs, because onStart2
			// reaches the title views through getCustomView().
			this.actionBarView = this.getLayoutInflater().inflate(R.layout.actionbar_layout_subtitle, null);
			final ActionBar actionBar = this.getActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(this.actionBarView);
			onStart2();
			onPause2();
			onStop2();
		} catch (MailIoException6 ignore) {
		}
	}

    @Override
	public void onDestroy() {
		try {
			this.logger.printMethodLifeCycle(StringTable.lookup(EMPTY_TAG, 79));
			super.onDestroy();
		} catch (MailIoException6 ignore) {
		}
	}

    /**
     * Undoes what onResume registered: lifecycle pause notification, the preference listener and
     * the result listeners.
     */
    @Override
	public void onPause() {
		this.logger.printMethodLifeCycle(StringTable.lookup(EMPTY_TAG, 94));
		if (this.lifecycleCallbacks != null) {
			this.lifecycleCallbacks.onActivityPaused(this);
		}
		super.onPause();
		ConnectionMonitor.removePreferenceListener(this);
		this.resultWatcher.removeListeners();
	}

    @Override
	public void onRestart() {
		try {
			this.logger.printMethodLifeCycle(StringTable.lookup(EMPTY_TAG, 6));
			super.onRestart();
		} catch (MailIoException6 ignore) {
		}
	}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Runs only with a non-null bundle; otherwise the list position stays as it is.
    	if (savedInstanceState != null) {
    		super.onRestoreInstanceState(savedInstanceState);
    		this.listFirstPosition = savedInstanceState.getInt(StringLookup.lookup(16, EMPTY_NAME));
    		this.listTopOffset = savedInstanceState.getInt(StringLookup.lookup(2, EMPTY_NAME));
    	}
    }

	@Override
	public void onResume() {
		this.logger.printMethodLifeCycle(StringLookup.lookup(3249, EMPTY_NAME));
		if (this.lifecycleCallbacks != null) {
			this.lifecycleCallbacks.onActivityResumed(this);
		}
		super.onResume();
		// Tries to open the status activity with the status queried now. The listener added below
		// gives each later result another chance while loaded is still false.
		if (!isLoaded(this)) {
			setLoaded(this, CarrierStatus.openStatusActivity(this, CarrierStatus.queryStatus(this)));
		}
		this.resultWatcher.addListener(new ErrorCodes.ResultListener() {

			@Override
			public void onResult(ErrorCodes.ResultListener.ResultType resultType) {
				if (!isLoaded(PropertyTopActivity.this)) {
					setLoaded(PropertyTopActivity.this, CarrierStatus.openStatusActivity(PropertyTopActivity.this, resultType));
				}
			}
		});
		ConnectionMonitor.addPreferenceListener(this);
		// Starts an address request whose reply may refresh the headers; see reloadHeaders.
		reloadHeaders();
		this.getListView().setSelectionFromTop(this.listFirstPosition, this.listTopOffset);
		// Passing a null subtitle hides the subtitle view on this screen.
		setTitles(this.getString(R.string.property_top_title), (String) null);
		final Intent intent = this.getIntent();
		// When the launch intent carries this boolean extra, an extra is removed and this same
		// class is started again with an extra naming PropertyIncomingFragment, which
		// isValidFragment accepts as a page.
		if (intent.getBooleanExtra(StringTable.lookup(EMPTY_TAG, 943), DEFAULT_LOADED)) {
			intent.removeExtra(StringLookup.lookup(129, EMPTY_NAME));
			final Intent startIntent = new Intent();
			startIntent.setAction(StringLookup.lookup(3135, EMPTY_NAME));
			startIntent.setClassName(this, PropertyTopActivity.class.getName());
			startIntent.putExtra(StringLookup.lookup(4, EMPTY_NAME), PropertyIncomingFragment.class.getName());
			this.startActivity(startIntent);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Scroll state is saved only while loaded is false.
		if (!isLoaded(this)) {
			super.onSaveInstanceState(outState);
			final ListView listView = this.getListView();
			// With no child rows, getChildAt(0) would be null, so nothing is recorded. For
			// example, a first visible row of 3 whose top is at -20 px saves 3 and -20, and
			// setSelectionFromTop(3, -20) puts the list back at the same offset.
			if (listView.getChildCount() > 0) {
				this.listFirstPosition = listView.getFirstVisiblePosition();
				outState.putInt(StringTable.lookup(EMPTY_TAG, 1209), this.listFirstPosition);
				this.listTopOffset = listView.getChildAt(0).getTop();
				outState.putInt(StringTable.lookup(EMPTY_TAG, 1155), this.listTopOffset);
			}
		}
	}

	@Override
	public void onStart() {
		try {
			this.logger.printMethodLifeCycle(StringTable.lookup(EMPTY_TAG, 75));
			super.onStart();
		} catch (MailIoException6 ignore) {
		}
	}

	@Override
	public void onStop() {
		try {
			this.logger.printMethodLifeCycle(StringTable.lookup(EMPTY_TAG, -12));
			super.onStop();
		} catch (MailIoException6 ignore) {
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		try {
			switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					ToastUtil.showResource(R.string.menukey_notsupported, Toast.LENGTH_SHORT);
					break;
				default:
					break;
			}
			handled = super.onKeyUp(keyCode, event);
		} catch (MailIoException6 ignore) {
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
		} catch (MailIoException6 ignore) {
		}
	}

    /**
     * Only this screen's own pages open in it: the headers' fragments and the panels that they open (a target SDK of
     * 19 or more asks the activity to say so).
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        for (Class<?> page : new Class<?>[] {PropertyIncomingFragment.class, PropertyRingMenuFragment.class,
                PropertyScreenFragment.class, PropertyDocomoidFragment.class, PropertyWifiFragment.class,
                PropertyWritingMenuFragment.class, PropertyDetailFragment.class, SoundSettingFragment.class,
                SignatureFragmentHost.class, InvertedSettingsFragment.class, ManualWifiFragment.class}) {
            // Matches on the exact class name. Any other name, including null, falls through and
            // returns false.
            if (page.getName().equals(fragmentName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
    	this.loadHeadersFromResource(R.xml.pref_fragment, target);
    	if (this.selectedKey2 != null) {
    		// Index 10 refers to the order in pref_fragment as loaded, because the summary is set
    		// before the removal below shifts later entries. For example, removing index 3 moves
    		// the old index 10 to 9.
    		target.get(10).summary = this.selectedKey2;
    	}
    	// Only one of the two alternative headers is shown, depending on the installed app
    	final MailServiceClient serviceClient = MailServiceClient.getInstance();
    	if (serviceClient.isCarrierAppInstalled()) {
    		target.remove(3);
    	} else {
    		target.remove(4);
    	}
    	// Kept so that setListAdapter can wrap this list and does not have to rebuild it from the
    	// framework adapter.
    	this.headers = target;
    }
    
    @Override
    public void setListAdapter(ListAdapter adapter) {
    	try {
    		if (this.headers == null) {
    			final int count = adapter.getCount();
    			this.headers = new ArrayList<Header>();
    			for (int i = 0; i < count; i++) {
    				this.headers.add((Header) adapter.getItem(i));
    			}
    		}
    		final HeaderAdapter adapter2 = new HeaderAdapter(this, this.headers);
    		super.setListAdapter(adapter2);
    	} catch (MailIoException6 ignored) {
    	}
    }
    
    @Override
    public void onHeaderClick(Header header, int position) {
    	try {
    		DialogInfo dialog;
    		
    		this.logger.trace(header.getTitle(this.getResources()));
        	super.onHeaderClick(header, position);
        	
        	if (header.getTitle(this.getResources()).equals(this.getString(R.string.property_top_menu_my_address_title))) {
        		DialogManager.show(this, 10109);
        	}
        	else if (header.getTitle(this.getResources()).equals(this.getString(R.string.property_top_menu_link_spmode_site_title))) {
        		// Network usable and carrier available: a confirmation dialog carrying the URL.
        		// Usable but not carrier: the URL opens at once. Not usable: an error dialog with
        		// the invalid APN message.
        		if (ConnectivityChecker.getInstance().isNetworkUsable()) {
        			if (ConnectivityChecker.getInstance().isCarrierAvailable()) {
        				dialog = CarrierMailCodes.createDialogInfo(10745, this.getResources());
        				dialog.url = this.getInfoLabel();
        				DialogManager.show(this, dialog);
        			} else {
        				this.openUrl(this.getInfoLabel());
        			}
        		}
        		else {
        			dialog = CarrierMailCodes.createDialogInfo(1096, this.getResources());
        			dialog.message = this.getString(R.string.communication_error_dialog_invalid_apn);
        			DialogManager.show(this, dialog);
        		}
        	}
        	else if (header.getTitle(this.getResources()).equals(this.getString(R.string.property_top_menu_delete_cache_title))) {
        		DialogManager.show(this, 10205);
        	}
        	else if (header.getTitle(this.getResources()).equals(this.getString(R.string.property_top_menu_link_spam_mail_site_title))) {
        		// Both spam-site dialogs lead to the same URL when confirmed; see codes 10625 and
        		// 10626 in onPositiveClick.
        		if (ConnectivityChecker.getInstance().isCarrierAvailable()) {
        			DialogManager.show(this, 10626);
        		} else {
        			DialogManager.show(this, 10625);
        		}
        	}
    	} catch (MailIoException6 ignored) {
    	}
    }
    
    /**
     * Draws each header with the preference_header_item layout: icon, title and an optional
     * summary.
     */
    private static class HeaderAdapter extends ArrayAdapter<Header> {
    	
        /**
         * View holder stored in the row's tag, so a recycled row skips the findViewById lookups.
         */
        static class HeaderViewHolder {
        	public ImageView icon;
        	public TextView titleView;
        	public TextView summaryView;
        }

        private LayoutInflater inflater;

        public HeaderAdapter(Context context, List<Header> objects) {
            super(context, 0, objects);
			inflater = ((LayoutInflater) context.getSystemService(StringLookup.lookup(1785, EMPTY_NAME)));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View target = null;
        	try {
	            HeaderViewHolder holder;
	            // A new row is inflated only when no recycled view is given; a recycled view gets
	            // its holder back from the tag.
	            if (convertView == null) {
	            	convertView = inflater.inflate(R.layout.preference_header_item, parent, false);
	                holder = new HeaderViewHolder();
	                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
	                holder.titleView = (TextView) convertView.findViewById(android.R.id.title);
	                holder.summaryView = (TextView) convertView.findViewById(android.R.id.summary);
	                convertView.setTag(holder);
	            } else {
	                holder = (HeaderViewHolder) convertView.getTag();
	            }
	
	            Header header = getItem(position);
	            holder.icon.setImageResource(header.iconRes);
	            holder.titleView.setText(header.getTitle(getContext().getResources()));
	            CharSequence summary = header.getSummary(getContext().getResources());
	            // An empty or null summary hides the summary view (GONE), so the row shrinks to
	            // the title alone.
	            if (!TextUtils.isEmpty(summary)) {
	                holder.summaryView.setVisibility(View.VISIBLE);
	                holder.summaryView.setText(summary);
	            } else {
	                holder.summaryView.setVisibility(View.GONE);
	            }
	            target = convertView;
        	} catch (MailIoException6 ignored) {
        		// After a caught exception this returns null instead of a row.
        		target = null;
        	}
        	return target;
        }
    }
    
    @Override
    public void onPositiveClick(String tag, Bundle args) {
    	try {
    		int code = Integer.parseInt(tag);
    		switch (code) {
    			case 1364:
    				DialogManager.show(this, 2000, new ThreadedTask.AbortableTaskWaiter());
    				break;
    			case 10109:
    				this.logger.trace(StringLookup.lookup(5, EMPTY_NAME));
    				final CommBusyState busyState = CommBusyState.getInstance();
    				// The busy state of the primary mail settings decides the next step. A code of
    				// -1 from DialogCodes.forStatus means no blocking state, so a connection
    				// request runs under dialog 13004; its outcome comes back through
    				// onCustomAction and onNeutralClick. Any other code is shown as a dialog.
    				final int commandStatus = busyState.getBusyState(CommBusyState.MailSettingsKey.PRIMARY);
    				final int folderCode = DialogCodes.forStatus(commandStatus);
    				if (folderCode == -1) {
    					DialogManager.show(this, 13004, new ConnectionRequest(this.getApplicationContext()));
    				} else {
    					DialogManager.show(this, folderCode);
    				}
    				break;
    			case 10110:
    				this.logger.trace(StringTable.lookup(EMPTY_TAG, 158));
    				// Rebuilds the headers through onBuildHeaders, which then shows the
    				// selectedKey2 value stored by the 13004 result case 10000.
    				this.invalidateHeaders();
    				break;
    			case 10205:
    				DialogManager.show(this, 10206, new MessageActionTask(this.getViewerType()));
    				break;
    			case 10541:
    				DialogManager.show(this, 2003, new ActivityTask(10541, this));
    				break;
    			case 10543:
    				// Only over a carrier connection is the profile check run. Its dialog uses
    				// actionId ACTION_PROFILE, the same number as the 100002 case in
    				// onNeutralClick.
    				if (ConnectivityChecker.getInstance().getActiveType() == ConnectionType.CARRIER) {
    					final CloudWifiPasswordCheckAction dialogAction = new CloudWifiPasswordCheckAction();
	    				final DialogInfo dialogInfo = CarrierMailCodes.createDialogInfo(10004, this.getResources());
	    				dialogInfo.actionId = ACTION_PROFILE;
	    				DialogManager.show(this, dialogInfo, dialogAction);
    				} else {
    					DialogManager.show(this, 10545);
    				}
    				break;
    			case 10625:
    			case 10626:
    				this.openUrl(StringLookup.lookup(171, EMPTY_NAME));
    				break;
    			case 10644:
    				// Clears pending outbox mail before the follow-up dialog is shown.
    				AccountManager2.getInstance().clearPendingMail(MailFolderType.Kind.OUTBOX);
    				DialogManager.show(this, 10653);
    				break;
    			case 10645:
    				DialogManager.show(this, 2003, new ActivityTask(10645, this));
    				break;
    			case 10745:
    				// The URL is read from the dialog arguments, not from getInfoLabel.
    				this.openUrl(args.getString(StringTable.lookup(EMPTY_TAG, 105)));
    				break;
    			default:
    				break;
    		}
    	} catch (NumberFormatException e) {
    		this.logger.warn(StringLookup.lookup(1653, EMPTY_NAME) + tag + "", e);
    	}
	}

	@Override
	public void onNegativeClick(String tag, Bundle args) {
    	try {
    		int code = Integer.parseInt(tag);
    		switch (code) {
    			case 10541:
				case 10645:
					CarrierStatus.openStatusActivity(this, ErrorCodes.ResultListener.ResultType.FAILED);
    				break;
    			default:
    				break;
    		}
    	} catch (NumberFormatException e) {
    		this.logger.warn(StringLookup.lookup(589, EMPTY_NAME) + tag + "", e);
    	}
	}

	@Override
	public void onItemSelected2(String tag, Bundle args) {
	}
	
	@Override
	public void onDismissed(String tag, Bundle args) {
	}

	@Override
	public void onCustomAction(String tag, Bundle args) {
		
    	// The tag is parsed here without a surrounding try.
    	final int value = Integer.parseInt(tag);
		switch (value) {
			case 13004:
				this.logger.trace(StringTable.lookup(EMPTY_TAG, 163));
				int resultCode = args.getInt(StringLookup.lookup(60, EMPTY_NAME));
				// The result codes that onNeutralClick handles by name return without action here.
				// Any other code looks up its action entry and shows a toast only when the entry
				// is of kind 2 with a non-zero resource.
				switch (resultCode) {
					case 1:
					case 18:
					case 20:
					case 10000:
					case 10002:
					case 10004:
					case 11038:
					case 11039:
					case 11107:
						return;
					default:
						final int actionOperation = args.getInt(StringLookup.lookup(88, EMPTY_NAME));
						final ActionTable.ActionEntry actionEntry = ActionTable.findAction(actionOperation);
						if (actionEntry.kind == 2 && actionEntry.argument != 0) {
							ToastUtil.showResource(actionEntry.argument);
						}
						return;
				}
			// Both inner branches of 13004 return, so control never falls from it into this
			// default.
			default:
				break;
		}
	}

	@Override
	public void onNeutralClick(String tag, Bundle args) {
		try {
			final int value = Integer.parseInt(tag);
			switch (value) {
				case 2000:
					DialogManager.show(this, 10513);
					break;
				case 10067:
					this.logger.trace(StringLookup.lookup(175, EMPTY_NAME));
					// An absent network state defaults to 10002, which matches none of the cases
					// below, so nothing happens.
					final int networkState = args.getInt(StringLookup.lookup(17, EMPTY_NAME), 10002);
					switch (networkState) {
						case 11007:
							final ConnectionMonitor monitor = new ConnectionMonitor();
							// The launcher is started only when the resolved mode is not 3.
							if (monitor.resolveMode() != 3) {
								final Intent intent = new Intent(this, LauncherActivity.class);
								intent.putExtra(StringLookup.lookup(731, EMPTY_NAME), 1387);
								startActivity(intent);
							}
							break;
						case 11026:
							DialogManager.show(this, 10183);
							break;
						case 10000:
							this.openEulaAndFinish();
							break;
					}
					break;
				case 13004:
					this.logger.trace(StringTable.lookup(EMPTY_TAG, 2));
					final int dialogNeutralValue = args.getInt(StringLookup.lookup(3, EMPTY_NAME));
					switch (dialogNeutralValue) {
						case 1:
						case 18:
						case 20:
							this.logger.trace(StringTable.lookup(EMPTY_TAG, -30));
							DialogManager.show(this, 10464);
							break;
						case 10000:
							this.logger.trace(StringLookup.lookup(35, EMPTY_NAME));
							// The string from the result is stored as the header summary.
							// Confirming dialog 10110 then runs invalidateHeaders, which shows it.
							this.selectedKey2 = args.getString(StringTable.lookup(EMPTY_TAG, 715));
							DialogManager.show(this, 10110);
							break;
						case 10002:
							final WifiManager wifiManager = (WifiManager) this.getSystemService(StringLookup.lookup(1705, EMPTY_NAME));
							// A null WifiManager is treated like Wi-Fi being off.
							if (wifiManager != null && wifiManager.isWifiEnabled()) {
								DialogManager.show(this, CarrierMailCodes.createDialogInfo(10463, this.getResources()));
								break;
							}
							DialogManager.show(this, CarrierMailCodes.createDialogInfo(10462, this.getResources()));
							break;
						case 10004:
							DialogManager.show(this, 1385, (String) null, args.getString(StringLookup.lookup(855, EMPTY_NAME)), (String) null, (String) null, (String) null, (String) null);
							break;
						case 11038:
							this.logger.trace(StringTable.lookup(EMPTY_TAG, 39));
							DialogManager.show(this, 10462);
							break;
						case 11039:
							this.logger.trace(StringLookup.lookup(14, EMPTY_NAME));
							DialogManager.show(this, 10111);
							break;
						case 11107:
							DialogManager.show(this, 10463);
							break;
						default:
							// For unlisted codes, an action entry of kind 1 found for the request
							// id is applied.
							final int mainRequestId = args.getInt(StringLookup.lookup(6, EMPTY_NAME));
							if (ActionTable.findAction(mainRequestId).kind == 1) {
								ActionTable.applyAction(this, args.getInt(StringTable.lookup(EMPTY_TAG, 6)));
							}
							break;
					}
					break;
				case 40001:
					// An absent value defaults to 10002, which reaches the final else branch and
					// shows dialog 40003.
					final int param103 = args.getInt(StringTable.lookup(EMPTY_TAG, 18), 10002);
					if (param103 == 10000) {
						final Intent intent = new Intent(this, LauncherActivity.class);
						intent.putExtra(StringLookup.lookup(1891, EMPTY_NAME), 40002);
						this.startActivity(intent);
					} else if (param103 == 10001) {
						DialogManager.show(this, 40005);
					} else {
						DialogManager.show(this, 40003);
					}
					break;
				case 100001:
					// This case number equals ACTION_ACCOUNT from showConfirmDialog. A non-empty
					// string goes on to the profile confirmation 10543, and an empty or missing
					// one shows 10544.
					if (!TextUtils.isEmpty(args.getString(StringLookup.lookup(1221, EMPTY_NAME)))) {
						DialogManager.show(this, 10543);
					} else {
						DialogManager.show(this, 10544);
					}
					break;
				case 100002:
					// This case number equals ACTION_PROFILE. Only an outer value of 10000 looks
					// at the inner code; absent values default to 10002, which shows 10548.
					final int param104 = args.getInt(StringTable.lookup(EMPTY_TAG, -58), 10002);
					switch (param104) {
						case 10000:
							final int param105 = args.getInt(StringTable.lookup(EMPTY_TAG, 13), 10002);
							switch (param105) {
								case 1:
								case 18:
									DialogManager.show(this, 10547);
									break;
								case 20:
									DialogManager.show(this, 10736);
									break;
								case 10000:
									DialogManager.show(this, 10546);
									break;
								case 12114:
									DialogManager.show(this, 10644);
									break;
								case 12115:
									DialogManager.show(this, 10645);
									break;
								case 12116:
									DialogManager.show(this, 10541);
									break;
								default:
									DialogManager.show(this, 10548);
									break;
							}
							break;
						default:
							DialogManager.show(this, 10548);
							break;
					}
					break;
			}
		} catch (NumberFormatException e) {
			this.logger.warn(StringLookup.lookup(124, EMPTY_NAME) + tag + "", e);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	@Override
	public void onDetailPathSelected(PropertyDetailFragment fragment, String path) {
		try {
			this.favoriteFragment = fragment;
			final Intent intent = new Intent(StringLookup.lookup(6, EMPTY_NAME));
			intent.setClassName(this, ExplorerActivity.class.getName());
			intent.putExtra(StringTable.lookup(EMPTY_TAG, 31), 1);
			intent.putExtra(StringLookup.lookup(4, EMPTY_NAME), path);
			intent.putExtra(StringTable.lookup(EMPTY_TAG, 4), this.getString(R.string.explorer_title_favorite_select));
			intent.putExtra(StringLookup.lookup(21, EMPTY_NAME), (Serializable) null);
			intent.putExtra(StringLookup.lookup(3, EMPTY_NAME), this.getViewerType());
			this.startActivityForResult(intent, REQUEST_FAVORITE);
		} catch (MailIoException6 e) {
		}
	}
	
	@Override
	public void onDetailItemSelected(int requestId) {
		try {
			final RetryAction retryAction = new RetryAction(requestId);
			DialogManager.show(this, 10067, retryAction);
		} catch (MailIoException6 ignored) {
		}
	}

	@Override
	public void openUrl(String url) {
		this.logger.trace(StringTable.lookup(EMPTY_TAG, 275) + url);
		final Uri browserUri = Uri.parse(url);
		final Intent browserIntent = new Intent(StringTable.lookup(EMPTY_TAG, 2379), browserUri);
		try {
			this.startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			DialogManager.show(this, 10491);
		}
	}

	@Override
	public void openSystemSettings(Fragment fragment) {
		final Intent wifiSettingIntent = new Intent();
		wifiSettingIntent.setClassName(StringLookup.lookup(945, EMPTY_NAME), StringLookup.lookup(200, EMPTY_NAME));
		wifiSettingIntent.putExtra(StringTable.lookup(EMPTY_TAG, 121), 2);
		try {
			this.startActivityForResult(wifiSettingIntent, REQUEST_WIFI);
		} catch (ActivityNotFoundException e) {
			this.logger.error(StringLookup.lookup(1071, EMPTY_NAME));
			DialogManager.show(this, 10491);
		}
	}

	@Override
	public void showFallbackDialog(Fragment fragment) {
		if (!showConfirmDialog()) {
			DialogManager.show(this, 10491);
		}
	}

	@Override
	public void openMailSettings() {
		try {
			final Intent intent = new Intent(StringTable.lookup(EMPTY_TAG, 29));
			intent.setClassName(this, ServiceSettingsActivity.class.getName());
			intent.putExtra(StringLookup.lookup(-10, EMPTY_NAME), this.getViewerType());
			startActivity(intent);
		} catch (MailIoException6 ignored) {
		}
	}

	@Override
	public void openRingMenuPanel(PropertyRingMenuFragment.RingMenuItem item) {
		try {
			int resId = R.string.property_ring_menu_normal_title;
			// Item types 2 to 5 get their own panel titles; every other type keeps the normal
			// title.
			switch (item.getType()) {
				case 2:
					resId = R.string.property_ring_menu_message_r_title;
					break;
				case 3:
					resId = R.string.property_ring_menu_message_s_title;
					break;
				case 4:
					resId = R.string.property_ring_menu_address_title;
					break;
				case 5:
					resId = R.string.property_ring_menu_group_title;
					break;
				default:
					break;
			}
			final Bundle arguments = item.getArguments();
			// Puts an int into the bundle returned by item.getArguments() before
			// SoundSettingFragment opens with it.
			arguments.putInt(StringTable.lookup(EMPTY_TAG, 141), 0);
			this.startPreferencePanel(SoundSettingFragment.class.getName(), arguments, resId, null, null, 0);
		} catch (MailIoException6 ignored) {
		}
	}

	@Override
	public void openRingMenuActivity(PropertyRingMenuFragment.RingMenuItem item) {
		try {
			final Intent intent = new Intent();
			intent.setClassName(this, RingListActivity.class.getName());
			// GROUP passes 5 under one extra key and every other item passes 4 under another. The
			// viewer type and the item's own arguments are added after that.
			if (item.equals(PropertyRingMenuFragment.RingMenuItem.GROUP)) {
				intent.putExtra(StringTable.lookup(EMPTY_TAG, 4), 5);
			} else {
				intent.putExtra(StringLookup.lookup(179, EMPTY_NAME), 4);
			}
			intent.putExtra(StringLookup.lookup(35, EMPTY_NAME), this.getViewerType());
			intent.putExtras(item.getArguments());
			this.startActivity(intent);
		} catch (MailIoException6 ignored) {
		}
	}

	@Override
	public void openSignaturePanel() {
		try {
			this.startPreferencePanel(SignatureFragmentHost.class.getName(), new Bundle(), R.string.property_writing_menu_signature_title, null, null, 0);
		} catch (MailIoException6 ignored) {
		}
	}

	@Override
	public void openNgList() {
		try {
			final Intent intent = new Intent(StringLookup.lookup(37, EMPTY_NAME));
			intent.setClassName(this, NgListActivity.class.getName());
			intent.putExtra(StringLookup.lookup(429, EMPTY_NAME), this.getViewerType());
			this.startActivity(intent);
		} catch (MailIoException6 ignored) {
		}
	}

	@Override
	public void openQuotePanel() {
		try {
			this.startPreferencePanel(InvertedSettingsFragment.class.getName(), new Bundle(), R.string.property_writing_menu_quote_title, null, null, 0);
		} catch (MailIoException6 ignored) {
		}
	}

	@Override
	public void openSecurityActivity() {
		try {
			final Intent intent = new Intent();
			intent.setClassName(this, SecurityActivity.class.getName());
			intent.putExtra(StringLookup.lookup(6, EMPTY_NAME), this.getViewerType());
			this.startActivity(intent);
		} catch (MailIoException6 ignored) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			this.logger.trace(StringLookup.lookup(3, EMPTY_NAME) + requestCode + StringLookup.lookup(1855, EMPTY_NAME) + resultCode);
			// The request code says which launched screen returned.
			switch(requestCode) {
				case REQUEST_WIFI:	
					final boolean isSuccess;
					final int resKey;
					
					// Only a successful update or an unexpected result is reported to the user
					if (resultCode == RESULT_OK) {
						isSuccess = true;
						resKey = R.string.property_wifi_update_password_successfully;
					}
					else if (resultCode == RESULT_CANCELED) {
						isSuccess = false;
						resKey = -1;
					}
					else if (resultCode == 1) {
						isSuccess = false;
						resKey = -1;
					}
					else if (resultCode == 6) {
						isSuccess = false;
						resKey = -1;
					}
					else if (resultCode == 7) {
						isSuccess = false;
						resKey = -1;
					}
					else {
						isSuccess = true;
						resKey = R.string.property_wifi_update_password_unknown_error;
					}
					
					if (isSuccess) {
						ToastUtil.showResource(resKey, Toast.LENGTH_SHORT);
					}
					break;
				case REQUEST_FAVORITE:
					// Only RESULT_OK with non-null data is acted on; any other result code is
					// ignored.
					switch (resultCode) {
					case RESULT_CANCELED:
						break;
					case RESULT_OK:
						if (data != null) {
							// A missing return code counts as 10000. The path is then saved if the
							// requesting fragment is still held, and 11008 shows dialog 10485.
							final int returnCode = data.getIntExtra(StringLookup.lookup(-46, EMPTY_NAME), 10000);
							if (returnCode == 10000) {
								if (this.favoriteFragment != null) {
									final String result = data.getStringExtra(StringTable.lookup(EMPTY_TAG, -2));
									this.favoriteFragment.saveSelectedPath(result);
								}
							} else if (returnCode == 11008) {
								DialogManager.show(this, 10485);
							}
						}
						break;
					}
					break;
				case REQUEST_EXPLORER:
					// Results from the selector started by openSelector are ignored.
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} catch (MailIoException6 ignored) {
		}
	}
	
	/**
	 * Returns true once the account-check dialog is shown. Its actionId ACTION_ACCOUNT equals the
	 * 100001 case in onNeutralClick.
	 */
	private final boolean showConfirmDialog() {
		boolean shown = false;
		try {
            final AccountCheckAction action = new AccountCheckAction();
            final DialogInfo dialog = CarrierMailCodes.createDialogInfo(10004, this.getResources());
            dialog.actionId = ACTION_ACCOUNT;
            DialogManager.show(this, dialog, action);
            shown = true;
        } catch (MailIoException6 ignored) {
        }
        return shown;
	}
	
	@Override
	public void openManualWifiPanel() {
		try {
			this.startPreferencePanel(ManualWifiFragment.class.getName(), new Bundle(), R.string.property_manually_wifi_setting_title, null, null, 0);
		} catch (MailIoException6 ignored) {
		}		  
	}

	@Override
	public void onStart2() {
		try {
			final ActionBar actionBar = this.getActionBar();
			actionBar.setBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.ACTION_BAR_BACKGROUND, this.getViewerType()));
			actionBar.setSplitBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.SPLIT_BAR_BACKGROUND, this.getViewerType()));
			final TextView titleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbarTitle);
			ThemeHelper.applyTitleTextStyle(titleView, this.getViewerType());
			final TextView subTitleView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbarSubTitle);
			ThemeHelper.applyTitleTextStyle(subTitleView, this.getViewerType());
		} catch (MailIoException6 ignored) {
		}
	}

	@Override
	public void onStop2() {
	}

	@Override
	public void onPause2() {
	}
	
	@Override
	public void setTitles(String title, String subTitle) {
		try {
			final TextView titleView = (TextView) this.actionBarView.findViewById(R.id.actionbarTitle);
			final TextView subTitleView = (TextView) this.actionBarView.findViewById(R.id.actionbarSubTitle);
			titleView.setText(title);
			if ((subTitle != null) && (!subTitle.isEmpty())) {
				subTitleView.setVisibility(View.VISIBLE);
				subTitleView.setText(subTitle);
			} else {
				subTitleView.setVisibility(View.GONE);
			}
		} catch (MailIoException6 ignored) {
		}
	}

	@Override
	public void handleFragmentFailure(Fragment fragment) {
		if (!openSelector()) {
			DialogManager.show(this, 10491);
		}
	}

	@Override
	public void onDocomoIdClicked() {
		try {
			Intent intent = new Intent();
			intent.setClassName(StringLookup.lookup(4, EMPTY_NAME), StringLookup.lookup(52, EMPTY_NAME));
			startActivity(intent);
		} catch (MailIoException6 ignored) {
		}
	}
	
	/**
	 * Returns true once the selector activity has started, with its result delivered under
	 * REQUEST_EXPLORER. Returns false if no such activity exists.
	 */
	private final boolean openSelector() {
		boolean opened = false;
		final Intent selectIntent = new Intent();
		selectIntent.setClassName(StringLookup.lookup(186, EMPTY_NAME), StringTable.lookup(EMPTY_TAG, 6));
		try {
			this.startActivityForResult(selectIntent, REQUEST_EXPLORER);
			opened = true;
		} catch (ActivityNotFoundException e) {
		}
		return opened;
	}

	/**
	 * Asks CarrierMailManager for the mail address. A reply with code 10000 stores the message as
	 * the header summary and rebuilds the headers, which calls onBuildHeaders again. onResume
	 * calls this, and so does onStatusChanged when the status is 0.
	 */
	private final void reloadHeaders() {
		try {
			final CarrierMailManager carrierManager = new CarrierMailManager(this.getApplicationContext());
			ResultListener listener = new ResultListener() {

				@Override
				public void onStatus(int value, int max) {
				}

				@Override
				public void onMessage(int param, String message) {
					if (param == 10000) {
						setSelectedKey(PropertyTopActivity.this, message);
						PropertyTopActivity.this.invalidateHeaders();
					}
				}
			};
			carrierManager.requestMailAddress(false, listener);
		} catch (MailIoException6 ignored) {
		}
	}
	
	@Override
	public void onStatusChanged(int status) {
		// Only status 0 triggers a reload.
		if (status == 0) {
			this.reloadHeaders();
		}
	}

	/**
	 * Picks the information URL. In PRODUCTION the choice depends on whether the carrier app is
	 * installed, and every other service kind uses a third entry. Returns null if the exception is
	 * caught.
	 */
	private final String getInfoLabel() {
		String infoLabel = null;
		try {
			final DeviceKind serviceState = RuntimeSettings.getService();
			switch (serviceState) {
				case PRODUCTION:
					final MailServiceClient serviceClient = MailServiceClient.getInstance();
					if (serviceClient.isCarrierAppInstalled()) {
						infoLabel = StringLookup.lookup(4, EMPTY_NAME);
					} else {
						infoLabel = StringTable.lookup(EMPTY_TAG, 3);
					}
					break;
				default:
					infoLabel = StringTable.lookup(EMPTY_TAG, -62);
					break;
			}
		} catch (MailIoException6 ignored) {
		}
		return infoLabel;
	}

	private final void openEulaAndFinish() {
		// Opens the EULA viewer with CLEAR_TOP and the "EULA skipped" flag set, releases what
		// ActivityLifecycleCallbacksFactory.create() returns and finishes this screen.
		try {
			final Intent intent = new Intent(this, EulaViewer.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(AbstractWelcomeActivity.EXTRA_EULA_SKIPPED, true);
			this.startActivity(intent);
			ActivityLifecycleCallbacksFactory.create().release();
			this.finish();
		} catch (MailIoException6 ignored) {
		}
	}

	@Override
	public void onDetailRequested() {
        try {
            final CleanupTask action = new CleanupTask();
            DialogManager.show(this, 40001, action);
        } catch (MailIoException6 ignored) {
        }
	}
}
