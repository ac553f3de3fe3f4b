/*
 * Hosts the rule editor screen. onCreate checks the launching intent's action and extras, installs
 * a custom action bar title and, on first creation only, adds a RuleEditFragment whose arguments
 * carry the title, mode, data and group flag. RuleFragmentHost callbacks from the fragments open a
 * keyword editor fragment on the back stack, or start AddressBookActivity for a keyword or group
 * pick; onActivityResult then hands the picked values to editorFragment. The resumed flag and
 * editorFragment are shared by the menu, click, key and dialog handlers, and input counts only
 * between onResume and onPause. Theme colours come from ThemeHelper and depend on the viewer type
 * read from the intent.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.activity.AddressBookActivity;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class RuleEditActivity 
	extends Activity
	implements View.OnClickListener,BaseDialogFragment3.DialogCallback,HandlerProvider,RuleFragmentBase.RuleFragmentHost ,ConnectionMonitor.ViewerTypeProvider{

	/**
	 * The factory result is cast to DcmPrettyLog so printMethodLifeCycle is available; the cast
	 * runs when the activity object is constructed.
	 */
	private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(
			StringDecoder.decode(82, ""));

	/**
	 * These public key constants are not used by the activity to read its own extras; onCreate
	 * reads them through decoded keys.
	 */
	public static final String EXTRA_KEY_TITLE = "";
	public static final String EXTRA_KEY_MODE = "";
	public static final String EXTRA_KEY_VALUE = "";
	public static final String EXTRA_KEY_EXTRA = "";

	/**
	 * These codes tell onActivityResult which pick returned: 100 for the keyword pick started by
	 * onCancel2, 101 for the group pick started by onIndexChanged.
	 */
	private static final int REQUEST_KEYWORD_PICK = 100;
	private static final int REQUEST_GROUP_PICK = 101;
	
	/**
	 * MODE_GROUP (2) makes onItemRemoved finish the activity and makes onItemAdded check for
	 * unsaved changes. Any other value takes the keyword path. A missing mode extra defaults to 1.
	 */
	public static final int MODE_KEYWORD = 1;
	public static final int MODE_GROUP = 2;

	private static final String TAG_EMPTY = "";

	private static final boolean DEBUG_ENABLED = false;

	/**
	 * Set by onIndexChanged and saved with the instance state. On restore it becomes -1 when the
	 * bundle has no value.
	 */
	private int selectedPosition;
	/**
	 * Read from the launching intent with default 0 and passed to every ThemeHelper lookup through
	 * getContainViewerType.
	 */
	private int viewerType;
	/**
	 * Stays null when the factory throws ActivityGuardException, so every use first checks for
	 * null.
	 */
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
	
	public void initLifecycleCallbacks(){
		try{
			lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
		}catch (ActivityGuardException e) {
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.printMethodLifeCycle(StringResolver.resolve(
				"", 5));
		
		// Read before super.onCreate and before the action checks, so the viewer type is already
		// set if validation below throws.
		viewerType = getIntent().getIntExtra(StringResolver.resolve("", 693),
				0);
		
		initLifecycleCallbacks();
		
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String action = intent.getAction();
		// Creation is aborted with IllegalArgumentException in three cases: the intent has no
		// action, the action is not one of the two accepted values, or the intent has no extras.
		if (action == null) {
			logger.error(StringResolver.resolve(
					"", 5));
			throw new IllegalArgumentException();
		}

		if (!(StringDecoder.decode(2835, "").equals(action) || StringDecoder
				.decode(-1, "").equals(action))) {
			logger.error(StringDecoder.decode(6, ""));
			throw new IllegalArgumentException();
		}

		Bundle extras = intent.getExtras();

		if (extras == null) {
			logger.error(StringDecoder.decode(135, ""));
			throw new IllegalArgumentException();
		}

		String title = extras.getString(StringDecoder.decode(-24,
				""));
		int mode = extras.getInt(StringDecoder.decode(27,
				""), 1);
		String data = extras.getString(StringResolver.resolve(
				"",987));
		// When the group flag extra is missing it defaults to true.
		boolean isUnknownGroup = extras.getBoolean(StringDecoder.decode(5,
				""), true);

		// Actionbar
		View v = getLayoutInflater().inflate(R.layout.actionbar_layout, null);
		TextView titleText = (TextView) v.findViewById(R.id.actionbarTitle);
		// A null title selects the development title and any other title selects the edit title;
		// onTypeChanged makes a similar null check for its fallback case.
		if (title == null) {
			// Develop
			titleText.setText(R.string.rule_edit_title_development);
		} else {
			// Edit
			titleText.setText(R.string.rule_edit_title_edit);
		}
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(v);

		// The editor fragment is added only when there is no saved state. Otherwise editorFragment
		// stays null until onFragmentReady supplies it.
		if (savedInstanceState == null) {
			editorFragment = new RuleEditFragment();
			Bundle args = new Bundle();
			args.putString(StringResolver.resolve("",-69),
					title);
			args.putInt(StringDecoder.decode(4, ""),
					mode);
			args.putString(StringResolver.resolve("", 731), data);
			args.putBoolean(StringDecoder.decode(84, ""),
					isUnknownGroup);
			editorFragment.setArguments(args);

			// Register Fragment
			FragmentTransaction tx = getFragmentManager().beginTransaction();
			tx.add(android.R.id.content, editorFragment,
					StringDecoder.decode(531, ""));
			tx.commit();
		}

		// The custom view must already be installed at this point, because onStart2 looks up the
		// title TextView inside it. onPause2 then sets the themed window background.
		onStart2();
		onPause2();
		
		onStop2();

		setTheme(RecordEntry.ThemeColors.getActionBarStyle());
		// Invalidating the menu makes onCreateOptionsMenu rebuild the determine button with the
		// current theme.
		invalidateOptionsMenu();
		
	}
	/**
	 * Becomes true once CarrierStatus.openStatusActivity returns true. Until then each resume
	 * repeats the status query.
	 */
	private boolean initialized = false;
	/**
	 * True only after onResume has reached its last step and until onPause. While it is false,
	 * clicks, menu items, back handling and dialog dismissals are ignored.
	 */
	private boolean resumed = false;
	
	/**
	 * A result listener is attached to this on every resume and removed on every pause.
	 */
	private ErrorCodes _transErrorDialog =  new ErrorCodes();
	
	@Override
	public void onResume() {
		try{	
			logger.printMethodLifeCycle(StringResolver.resolve(
				"", 112));
			
			if (lifecycleCallbacks != null) {
				lifecycleCallbacks.onActivityResumed(this);
			}
			
			super.onResume();
			
			if(!initialized){
				initialized = CarrierStatus.openStatusActivity(this, 
						CarrierStatus.queryStatus(this));
			}
			
			// While initialization is still pending, the listener retries openStatusActivity with
			// each delivered result. It holds a reference to this activity, and onPause detaches
			// it.
			_transErrorDialog.setResultListener(
					new ErrorCodes.ResultListener() {
						@Override
						public void onResult(ErrorCodes.ResultListener.ResultType result) {
							if(!isInitialized(RuleEditActivity.this)){
								initialized =  CarrierStatus.openStatusActivity(RuleEditActivity.this,result);	
							}
						}
					});
			
			// Set last, so an ActivityGuardException in any earlier step leaves input disabled.
			resumed = true;
		
		}catch (ActivityGuardException e) {
		}
		
	}

	@Override
	public void onPause() {

		logger.printMethodLifeCycle(StringDecoder.decode(99, ""));
		
		if (lifecycleCallbacks != null) {
			lifecycleCallbacks.onActivityPaused(this);
		}
		
		super.onPause();
		_transErrorDialog.removeResultListener();
		resumed = false;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try{	
			super.onSaveInstanceState(outState);
			outState.putInt(StringResolver.resolve("",122), selectedPosition);
		}catch (ActivityGuardException e) {
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// -1 marks that no position was saved.
			selectedPosition = savedInstanceState.getInt(
					StringDecoder.decode(167, ""), -1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_rule_edit, menu);
		// ThemeHelper returns the themed button for the determine item, or null. Only a returned
		// button is wired to onClick.
		ImageButton ib = ThemeHelper.createMenuItemImage(menu,
				R.id.menu_determine, ThemeResources.ThemeKeys.ICON_DETERMINE,getContainViewerType());
		if (ib != null) {
			ib.setOnClickListener(this);
		}
		return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	public final void onClick(View v) {
		try{	
			// A click counts only while resumed, when ClickThrottle grants a slot, and when it
			// comes from the action menu item view, whose tag holds the menu id. For any id other
			// than determine, the slot is given back with cancelRelease.
			if (resumed && ClickThrottle.tryAcquire() && 
					v.getId() == R.id.action_menu_item) {
				Integer id = (Integer) v.getTag();
				if (id != null) {
					switch (id) {
					case R.id.menu_determine:
						editorFragment.onContentReady();
						break;
					default:
						ClickThrottle.cancelRelease();
					}
				}
			}
		}catch (ActivityGuardException e) {
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		try{	
			// Determine is forwarded to editorFragment.onContentReady. Other items release the
			// throttle slot and go to the framework. When the activity is paused or throttled, the
			// item is still reported as handled.
			if (resumed && ClickThrottle.tryAcquire()) {
				switch (item.getItemId()) {
				case R.id.menu_determine:
					editorFragment.onContentReady();
					break;
				default:
					ClickThrottle.cancelRelease();
					return super.onOptionsItemSelected(item);
				}
			}
			return true;
		}catch (ActivityGuardException e) {
		}
		// Reached only when a guarded step threw.
		return false;
	}
	
	/*
	 * Menu reject
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    try{	
			if(!resumed){
				return super.onKeyUp(keyCode, event);
			}
	
			switch (keyCode) {
	
			// The menu key only shows a "not supported" toast; the key event itself still goes to
			// the framework.
			case KeyEvent.KEYCODE_MENU:
				ToastUtil.showResource(R.string.menukey_notsupported, Toast.LENGTH_SHORT);
				return super.onKeyUp(keyCode, event);
			default:
			}
			return super.onKeyUp(keyCode, event);
		}catch (ActivityGuardException e) {
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(!resumed){
			//事前処理
			return super.onKeyUp(keyCode, event);	
		}
		
		switch (keyCode) {
		// Back is consumed when editorFragment.canDismiss() returns true. Otherwise the default
		// back handling runs.
		case KeyEvent.KEYCODE_BACK:
			if (editorFragment.canDismiss()) {
				return true;
			}
			break;
		default:
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_KEYWORD_PICK) {

			if (resultCode == RESULT_OK) {

				ArrayList<String> sendSingleAddresses = data.
						getStringArrayListExtra(StringResolver.resolve(
								"", 14));
				// Only the first picked address is used. A missing or empty list leaves the editor
				// unchanged.
				if (sendSingleAddresses != null && sendSingleAddresses.size() > 0) {
					editorFragment.handleError(sendSingleAddresses.get(0));
				} 
			}

		} else if (requestCode == REQUEST_GROUP_PICK) {
			
			if (resultCode == RESULT_OK) {

				ArrayList<String> sendGroupAddresses = data.
						getStringArrayListExtra(StringResolver.resolve(
								"", 6));
				ArrayList<String> addressIds = data.
						getStringArrayListExtra(StringResolver.resolve(
								"", 199));
				// The group result is used only when both lists are non-empty and the first id is
				// non-empty. That id is parsed as an int, so a non-numeric id throws
				// NumberFormatException. Example: ids ["7"] with addresses ["a"] passes "a" and 7.
				if (sendGroupAddresses != null && sendGroupAddresses.size() > 0 &&
						addressIds != null && addressIds.size() > 0 && 
						!TextUtils.isEmpty(addressIds.get(0))) {
					editorFragment.handleErrorCode(sendGroupAddresses.get(0),
							Integer.valueOf(Integer.parseInt(addressIds.get(0))));
				}

			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// For landscape, portrait or square orientation, the soft keyboard is hidden for the
		// focused view.
		if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation ||
				Configuration.ORIENTATION_PORTRAIT == newConfig.orientation ||
				Configuration.ORIENTATION_SQUARE == newConfig.orientation) {

				ImeHelper.hideImeOnEditorAction(
				editorFragment, this.getCurrentFocus());
		}
	}

	/**
	 * Packs the request target's message and code, the request index, the target's extra (or -1
	 * when it is null) and the mode into arguments. It then replaces the content area with a
	 * RuleEditKeywordFragment added to the back stack.
	 */
	private final void showKeywordEditor(int mode, RuleFragmentBase.RuleSaveRequest request) {
		
		try{
			Bundle b = new Bundle();
			b.putString(StringResolver.resolve("",61),
					request.getTarget().getMessage());
			b.putInt(StringDecoder.decode(-4, ""),
					request.getTarget().getCode());
			b.putInt(StringDecoder.decode(46, ""),
					request.getIndex());
	
			if (request.getTarget().getExtra() != null) {
				b.putInt(StringResolver.resolve("",1845),
						request.getTarget().getExtra());
			} else {
				b.putInt(StringDecoder.decode(-66, ""),
						-1);
			}
			b.putInt(StringDecoder.decode(5, ""), mode);
	
			// Focus Keyword Editor.
			RuleEditKeywordFragment f2 = new RuleEditKeywordFragment();
	
			FragmentTransaction tx = getFragmentManager().beginTransaction();
			
			RuleEditFragment fgRuleEdit = (RuleEditFragment) getFragmentManager()
					.findFragmentByTag(StringResolver.resolve("", 3));
			
			// The main editor saves its scroll position before the replace transaction is
			// committed.
			if (null != fgRuleEdit) {
				fgRuleEdit.saveScrollPosition();
			}
	
			tx.replace(android.R.id.content, f2, 
					StringDecoder.decode(693, ""));
			// 戻るを押したときにFragmentが元に戻るようするため
			tx.addToBackStack(null);
			// The arguments are set before commit, so they are in place when the fragment
			// attaches.
			f2.setArguments(b);
			tx.commit();
	
			setActionBarTitle(R.string.rule_edit_keyword_title);
		}catch (ActivityGuardException e) {
		}

	}

	/**
	 * Depends on the custom action bar view that onCreate installs; it only changes that view's
	 * title text.
	 */
	private final void setActionBarTitle(int resId) {
		try{	
		ActionBar actionBar = getActionBar();
		View v = actionBar.getCustomView();
		TextView textTitle = (TextView) v.findViewById(R.id.actionbarTitle);
		textTitle.setText(resId);
		}catch (ActivityGuardException e) {
		}
	}
	
	/**
	 * Passes the keyword editor's result to the rule edit fragment.
	 */
	private final boolean notifyKeywordResult(int applyCount,
			RuleFragmentBase.RuleSaveRequest request) {
		// Returns false when no main editor is registered under the tag; otherwise
		// isConditionUnique decides.
		RuleEditFragment mainFragment = (RuleEditFragment) getFragmentManager()
				.findFragmentByTag(StringResolver.resolve(
						"", -12));
		if (mainFragment != null) {
			return mainFragment.isConditionUnique(applyCount, request);
		}
		return false;
	};

	/**
	 * Passes the group editor's result to the rule edit fragment.
	 */
	private final boolean notifyGroupResult(RuleFragmentBase.RuleSaveRequest request, int applyCount) {
		// Same lookup as notifyKeywordResult, but hasConditionChanged on the main editor gives the
		// answer.
		RuleEditFragment mainFragment = (RuleEditFragment) getFragmentManager()
				.findFragmentByTag(StringResolver.resolve(
						"", 6));
		if (mainFragment != null) {
			return mainFragment.hasConditionChanged(request, applyCount);
		}
		return false;
	}
	
	/**
	 * Reports no unsaved changes when the main editor fragment cannot be found.
	 */
	private final boolean hasUnsavedChanges() {
		RuleEditFragment mainFragment = (RuleEditFragment) getFragmentManager()
				.findFragmentByTag(StringResolver.resolve(
						"", 4));
		if (mainFragment != null) {
			return mainFragment.isRuleChanged();
		}
		return false;
	}
	
	/**
	 * The target of the determine, back, pick-result and configuration handlers. It is set on
	 * first creation or through onFragmentReady.
	 */
	private RuleFragmentBase editorFragment = null;
	
	@Override
	public void onPositiveClick(String tag, Bundle extra) {
	}

	@Override
	public void onNegativeClick(String tag, Bundle extra) {
	}

	@Override
	public void onItemSelected2(String tag, Bundle which) {
	}

	@Override
	public void onDismissed(String tag, Bundle which) {
		
		if(resumed){
		
			// While resumed, the dialog tag must parse as an int; a non-numeric tag throws
			// NumberFormatException.
			final int tagint = Integer.parseInt(tag);
			
			switch(tagint){
			default:
			}
		}
	}

	@Override
	public void onCustomAction(String dialog_tag, Bundle extra) {
		
		
	}

	@Override
	public void onNeutralClick(String tag, Bundle extra) {
	}

	@Override
	public void onStart2() {
		
		try{	
		// ActionbarのTitleTextをデザインする
		ActionBar ab = getActionBar();
		// Background, title colour and title shadow are all resolved for the current viewer type.
		ab.setBackgroundDrawable(ThemeHelper.loadDrawable(
				ThemeResources.ThemeKeys.ACTION_BAR_BACKGROUND,getContainViewerType()));
		
		TextView textTitle = (TextView) ab.getCustomView().findViewById(
				R.id.actionbarTitle);
		textTitle.setTextColor(ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_TEXT_COLOR,getContainViewerType()));
		textTitle.setShadowLayer(1.0f, 0, 2.0f,
				ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_SHADOW_COLOR,getContainViewerType()));
		}catch (ActivityGuardException e) {
		}
	}

	@Override
	public void onStop2() {
	}

	@Override
	public void onPause2() {
		try{	
			// Replaces the window background with a flat drawable in the themed colour.
			PaintDrawable pdraw = new PaintDrawable(
					ThemeHelper.loadColor(ThemeResources.ThemeKeys.WINDOW_BACKGROUND,getContainViewerType()));
			getWindow().setBackgroundDrawable(pdraw);
		}catch (ActivityGuardException e) {
		}	
	}

	@Override
	public void onItemChanged(int mode, RuleFragmentBase.RuleSaveRequest request) {
		try{	
			// Every item change opens the keyword editor for the given mode and request.
			showKeywordEditor(mode, request);
		}catch (ActivityGuardException e) {
		}	
	}

	@Override
	public void onItemRemoved(int mode, RuleFragmentBase.RuleSaveRequest request) {
		
		// On the keyword path, acceptance by notifyKeywordResult deactivates the keyword editor,
		// pops it off the back stack and saves the condition into the main editor. Rejection keeps
		// the editor open and shows dialog 10079. MODE_GROUP finishes the activity.
		if (mode != MODE_GROUP) {
			final RuleEditKeywordFragment f = (RuleEditKeywordFragment) getFragmentManager()
					.findFragmentByTag(StringDecoder.decode(101, ""));

			if (notifyKeywordResult(mode, request)) {
				if (f!=null) {
					f.deactivate();
				}
				getFragmentManager().popBackStack();
				
				RuleEditFragment fr = (RuleEditFragment) getFragmentManager()
						.findFragmentByTag(StringDecoder.decode(38, ""));
				if (fr != null) {
					fr.saveCondition(request);
				}
			} else {
				if (f !=null) {
					f.showDialog(10079);
				}
			}

		} else {
			finish();
		}
	}

	@Override
	public void onCancel2() {

		try{	
			// The result comes back under REQUEST_KEYWORD_PICK; the viewer type is passed along as
			// an extra.
			Intent intent = new Intent(StringDecoder.decode(44, ""));
			intent.setClassName(this, AddressBookActivity.class.getName());
			intent.putExtra(StringResolver.resolve(
					"", 2709), 0);
			intent.putExtra(StringDecoder.decode(-23, ""), 0);
			intent.putExtra(StringResolver.resolve(
					"", 3), 1);

			intent.putExtra(StringDecoder.decode(61, ""), 0);
			intent.putExtra(StringDecoder.decode(192, ""),
					getContainViewerType());
			startActivityForResult(intent, REQUEST_KEYWORD_PICK);
		}catch (ActivityGuardException e) {
		}	
	}
	
	@Override
	public void onIndexChanged(int position) {
		
		try{
			// Recorded before the group picker starts, so the position survives recreation while
			// the picker is open.
			selectedPosition = position;
			Intent intent = new Intent(
					StringResolver.resolve("", -80));
			intent.setClassName(this, AddressBookActivity.class.getName());
			intent.putExtra(StringResolver.resolve(
					"", 143), 1);
			intent.putExtra(StringResolver.resolve(
					"", 4), 0);

			intent.putExtra(StringResolver.resolve(
					"", 6), 1);
			startActivityForResult(intent, REQUEST_GROUP_PICK);
		}catch (ActivityGuardException e) {
		}
	}

	@Override
	public void onTypeChanged(int type) {

		// Type 0 gives the keyword title and type 1 the group title. Any other type gives the
		// development title when the intent has no string under the decoded key, and the edit
		// title otherwise. Example: type 2 with no such extra gives rule_edit_title_development.
		int resid = type == 0 ? R.string.rule_edit_keyword_title : type == 1 ? 
				R.string.rule_edit_group_title : getIntent().getStringExtra(
				StringDecoder.decode(4, "")) == null ? 
				R.string.rule_edit_title_development : R.string.rule_edit_title_edit;
		setActionBarTitle(resid);
	}

	@Override
	public void onItemAdded(int mode, RuleFragmentBase.RuleSaveRequest request) {
		
		try{	
			final RuleEditKeywordFragment f = (RuleEditKeywordFragment) getFragmentManager()
				.findFragmentByTag(StringDecoder.decode(37, ""));

			// On the non-group path, a true result from notifyGroupResult keeps the keyword editor
			// open with dialog 12132. Otherwise the keyword editor is deactivated and popped.
			if (mode != MODE_GROUP) {
				if (notifyGroupResult(request, mode)) {
					if (null != f) {
						f.showDialog(12132);
					}
					return;
				}
				f.deactivate();
				getFragmentManager().popBackStack();
			} else {

				// On the group path, unsaved changes make the main editor show dialog 11132
				// instead of closing the activity.
				if (hasUnsavedChanges()) {

					final RuleEditFragment editor = (RuleEditFragment) getFragmentManager()
							.findFragmentByTag(StringDecoder.decode(46, ""));

					if (null != editor) {
						editor.showDialog(11132);
					}

					return;
				}

				finish();
			}
		}catch (ActivityGuardException e) {
		}	
	}

	@Override
	public void onFragmentReady(RuleFragmentBase f) {

		try{	
			// A null argument makes the activity look up the editor fragment by tag instead of
			// taking the passed one.
			if (null == f) {
				editorFragment = (RuleFragmentBase) getFragmentManager()
					.findFragmentByTag(StringDecoder.decode(4, ""));
			} else {
				this.editorFragment = f;
			}
		}catch (ActivityGuardException e) {
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		try{
			RuleEditKeywordFragment f = (RuleEditKeywordFragment) getFragmentManager()
					.findFragmentByTag(StringResolver.resolve(
							"", -29));
			
			// An open keyword editor gets the first chance to consume each touch before normal
			// dispatch.
			if (f!= null && f.consumesTouch(ev)) {
				return true;
			}
			return super.dispatchTouchEvent(ev);
		}catch (ActivityGuardException e) {
		}
		return false;
	}
	@Override
	public int getContainViewerType(){
		return viewerType;
	}
	
	/**
	 * Static accessor used by the result listener registered in onResume.
	 */
	public static boolean isInitialized(RuleEditActivity activity){
		return activity.initialized;
	}
		
	/**
	 * Stores the flag on the given activity and returns the stored value.
	 */
	public static boolean setInitialized(RuleEditActivity activity,boolean initialized){
		try{
			activity.initialized = initialized;
		}catch(ActivityGuardException e){
			initialized = false;
		}
		return initialized;
	}
}
