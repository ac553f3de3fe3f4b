/*
 * Shows the screen for setting ringtones on address or group entries. The list type comes from the
 * launching intent: 4 or 5 are accepted and any other value aborts creation. onCreate builds a
 * custom action bar with a title and subtitle, then attaches a RingListFragment that receives the
 * list type, reusing a fragment already restored into the container. onItemChosen opens
 * SubPreferenceActivity for one entry, onItemAction opens AddressBookActivity, and setAddEnabled
 * switches the add menu item against a dummy item. Address book results return through
 * onActivityResult and go to the fragment as an added or replaced entry, and the viewer type read
 * from the intent feeds theme lookups and outgoing intents.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.activity.AddressBookActivity;
import jp.co.ixvano.carriermail.activity.PropertyRingMenuFragment;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * アドレス／グループ着信音設定画面(Activity)
 */
public class RingListActivity extends Activity
implements RingListFragment.RingListListener, LifecycleListener, View.OnClickListener, ConnectionMonitor.ViewerTypeProvider{

    private static final boolean DEBUG = false;

    /**
     * The factory result is cast to DcmPrettyLog so printMethodLifeCycle and printMethodExit can
     * be used; the cast fails when the activity is constructed if the factory returns another
     * type.
     */
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.valueOf("",
            39));

    public static final String EMPTY = "";              
    /**
     * Sent by both the add menu item and the add image button; onActivityResult treats it as
     * appending a new entry to the fragment.
     */
    public static final int REQUEST_ADD = 100;          
    /**
     * Handled in onActivityResult as replacing the currently selected entry, unlike REQUEST_ADD.
     */
    public static final int REQUEST_SELECT = 101;       
    /**
     * Used when opening SubPreferenceActivity; onActivityResult has no branch for it, so its
     * result goes to the superclass.
     */
    public static final int REQUEST_PICK_RING = 102;    
    /**
     * onResume registers a result listener on it and onPause pauses it.
     */
    private ErrorCodes pendingTasks = new ErrorCodes();
    /**
     * Stays null if the factory throws, so onResume and onPause check for null before forwarding.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Read once in onCreate, defaulting to 0, and passed to theme lookups and to the intents this
     * activity starts.
     */
    private int containViewerType;

    /**
     * 呼び出し元の種別を返す
     */
    @Override
    public int getContainViewerType() {
        return containViewerType;
    }

    /**
     * ライフサイクルコールバックを生成する
     */
    public void initLifecycleCallbacks() {
        // If creation throws RingListRuntimeException, the field keeps its previous value, null on
        // first use.
        try {
            lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
        } catch (RingListRuntimeException e) {
        }
    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

	logger.printMethodLifeCycle(StringResolver.lastIndexOf(93, ""));
	// Read first, before onStart2 and the options menu need it for theme lookups.
	containViewerType = this.getIntent().getIntExtra(StringResolver.lastIndexOf(1989, ""), 0);

	initLifecycleCallbacks();

	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_ring_list);

	// 4: アドレス, 5: グループ
	mListType = getIntent().getIntExtra(StringDecoder.valueOf("", 51),
		-1);
	// A missing extra yields -1, so only an explicit 4 (address) or 5 (group) gets past this
	// check; anything else logs and throws, and the activity never finishes creating.
	if (mListType != 4 && mListType !=
		5) {
		logger.error(StringDecoder.valueOf("", 28));
		throw new IllegalArgumentException(
			StringResolver.lastIndexOf(75, ""));
	}

	// The custom view replaces the default title so a title and a subtitle can both be shown;
	// onStart2 later finds the same two TextViews through getCustomView.
	ActionBar actionbar = this.getActionBar();
	View view = getLayoutInflater()
		.inflate(
			R.layout.actionbar_layout_subtitle,
			null);
	actionbar.setCustomView(view);
	actionbar.setDisplayShowCustomEnabled(true);
	// set title
	TextView actionbarTitle = (TextView) view
		.findViewById(R.id.actionbarTitle);
	actionbarTitle.setText(getString(
		R.string.property_top_menu_soundvibe_title));
	// set subtitle
	TextView actionbarSubTitle = (TextView) view
		.findViewById(R.id.actionbarSubTitle);
	// Type 4 gets the address subtitle; 5 is the only other value that reaches here, so it gets
	// the group subtitle.
	if (mListType == 4) {
		actionbarSubTitle.setText(getString(
			R.string.property_ring_list_sub_title_address));
	} else {
		actionbarSubTitle.setText(getString(
			R.string.property_ring_list_sub_title_group));
	}

	FragmentManager fragmentManager = getFragmentManager();
	// After recreation the framework restores the fragment into the container, so one is created
	// and added only when none is found; otherwise a second copy would be stacked in the
	// container.
	mRingListFragment =
		(RingListFragment) fragmentManager.findFragmentById(
			R.id.ring_list_fragment_container);
	if (mRingListFragment == null) {
		FragmentTransaction transaction =
			fragmentManager.beginTransaction();
		mRingListFragment = new RingListFragment();
		Bundle args = new Bundle();
		// The int list type is autoboxed to Integer so it can be stored as a Serializable
		// argument.
		args.putSerializable(StringResolver.lastIndexOf(29, ""),
			this.mListType);
		mRingListFragment.setArguments(args);
		transaction.add(R.id.ring_list_fragment_container,
			mRingListFragment);
		transaction.commit();
	}

	// onStart2 must run after setCustomView because it reads the title views from the custom view;
	// onPause2 and onStop2 have empty bodies.
	onStart2();
	onPause2();
	onStop2();
	setTheme(RecordEntry.ThemeColors.getThemeStyle());
	// オプションメニューの再生成
	invalidateOptionsMenu();
    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
	try{
		logger.printMethodLifeCycle(StringResolver.lastIndexOf(3, ""));
		super.onStart();
	}catch (RingListRuntimeException e){

	}
    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        logger.printMethodLifeCycle(StringResolver.lastIndexOf(-13, ""));

	// Null when the factory threw in initLifecycleCallbacks.
	if(lifecycleCallbacks != null ){
		lifecycleCallbacks.onActivityResumed(this);
	}
        super.onResume();

        // Once openStatusActivity returns true, the flag stays set and later resumes and results
        // skip the call.
        if (!mRingSettingsLoaded) {
            mRingSettingsLoaded = CarrierStatus.openStatusActivity(this, CarrierStatus.queryStatus(this));
        }
        // The listener checks the flag again, so a later result opens the status screen only if no
        // earlier call succeeded.
        pendingTasks.addResultListener(new ErrorCodes.ResultListener() {
              @Override
              public void onResult(ErrorCodes.ResultListener.ResultType result) {
                  if (!mRingSettingsLoaded) {
                      mRingSettingsLoaded =
                          CarrierStatus.openStatusActivity(
                                  RingListActivity.this,
                                  result);
                  }
              }
        });
    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        logger.printMethodLifeCycle(StringResolver.lastIndexOf(52, ""));

	if(lifecycleCallbacks != null){
		lifecycleCallbacks.onActivityPaused(this);
	}
        super.onPause();
        // Pauses the pending-result object after the superclass pause.
        pendingTasks.pause();

    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
	 try{
        	logger.printMethodLifeCycle(StringResolver.lastIndexOf(-1, ""));
        	super.onStop();
	}catch (RingListRuntimeException e){
	}
    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
	 try{
        	logger.printMethodLifeCycle(StringResolver.lastIndexOf(64, ""));
	        super.onDestroy();
	}catch (RingListRuntimeException e){
	}
    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Instance state is saved only while the flag is false; once set, nothing, fragment state
        // included, is written to outState.
        if (!mRingSettingsLoaded) {
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	boolean ret = false;
	try {
	        this.getMenuInflater().inflate(R.menu.menu_setting_sound_list, menu);
	        // Kept so setAddEnabled can change item visibility later; before this point
	        // setAddEnabled only records the flag.
	        mOptionsMenu = menu;
	        /* create Indicator Button */
	        ImageButton b = ThemeHelper.createMenuItemImage(
	                                                 menu,
	                                                 R.id.ring_list_bar_add,
	                                                 ThemeResources.ThemeKeys.ACTION_ADD_ICON,
	                                                 this.getContainViewerType());
	        // The helper can return null, in which case only onOptionsItemSelected handles the add
	        // item; otherwise clicks reach onClick, which reads the tag.
	        if(b != null) {
	            b.setOnClickListener(this);
	        }
	
	        // Reapplies the visibility that setAddEnabled may have recorded before the menu
	        // existed.
	        if (mAddItemVisible) {
	            setAddEnabled(true);
	        } else {
	            setAddEnabled(false);
	        }
	        ret =  super.onCreateOptionsMenu(menu);
	    }
	    catch (RingListRuntimeException e){
	    }
	return ret;
    }

    /**
     * {@inheritDoc}
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        // Only views with the action_menu_item id and a non-null Integer tag are handled; a
        // ring_list_bar_add tag starts the same add flow as the menu item.
        if (v.getId() == R.id.action_menu_item) {
            Integer id = (Integer)v.getTag();
            if (id != null) {
                switch(id.intValue()) {
                case R.id.ring_list_bar_add:
                    onItemAction(REQUEST_ADD);
                    break;
                default:
                    // Any other tag is only logged.
                    logger.printMethodExit(StringDecoder.valueOf("", 399));
                    break;
                }
            }
        }
        return;
    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
        // Same action as the image button path in onClick.
        case R.id.ring_list_bar_add:
            onItemAction(REQUEST_ADD);
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean ret = false;
	try {
	        switch (keyCode) {
	        // The menu key only shows a not-supported toast; the event still goes on to the
	        // superclass below.
	        case KeyEvent.KEYCODE_MENU:
	            /* Menuキー押下 */
	            /* 未サポートを通知 */
	            ToastUtil.showResource(R.string.menukey_notsupported,
	                    Toast.LENGTH_SHORT);
	            break;
	
	        default:
	            break;
	        }
	        ret =  super.onKeyUp(keyCode, event);
	    }
	    catch (RingListRuntimeException e){
	    }
	return ret;
    }

    /**
     * 追加ボタン制御
     */
    @Override
    public void setAddEnabled(boolean visible) {
        try{
		// Stored first so onCreateOptionsMenu can apply it when the menu does not exist yet.
		mAddItemVisible = visible;
		if (mOptionsMenu != null) {
		    // The dummy item takes the slot while add is hidden; in both branches exactly one of
		    // the two is visible.
		    MenuItem item = mOptionsMenu.findItem(R.id.ring_list_bar_add);
		    MenuItem dummyItem = mOptionsMenu.findItem(R.id.ring_list_bar_dummy);
		    if (visible) {
		            item.setVisible(true);
		            dummyItem.setVisible(false);
		    } else {
    		        item.setVisible(false);
		        dummyItem.setVisible(true);
		    }
		}
        }catch(RingListRuntimeException e){
	}
    }

    /**
     * アドレス情報（グループ情報）が選択された場合の処理
     * @param index リスト番号
     * @param addrkey アドレス情報のキー値
     */
    @Override
    public void onItemChosen(int index, String addrkey) {
        try{
		Intent intent = new Intent();
		intent.setClassName(this, SubPreferenceActivity.class.getName());
		intent.putExtra(StringResolver.lastIndexOf(144, ""), index);
		// List type 4 maps to the ADDRESS menu value; anything else maps to GROUP.
		int menu_id = mListType == 4 ?
		        PropertyRingMenuFragment.RingMenuItem.ADDRESS.getValue() :
		        PropertyRingMenuFragment.RingMenuItem.GROUP.getValue();
		intent.putExtra(StringResolver.lastIndexOf(-98, ""),
		        menu_id);
		intent.putExtra(StringResolver.lastIndexOf(2695, ""), addrkey);
		intent.putExtra(StringResolver.lastIndexOf(3, ""), this.getContainViewerType());
		// Started with REQUEST_PICK_RING, whose result onActivityResult passes to the superclass.
		startActivityForResult(intent, REQUEST_PICK_RING);
	}catch(RingListRuntimeException e){
	}
    }

    /**
     * アクションバーのアドレス帳連携ボタンが選択された場合の処理
     * @param requestCode リクエストID
     */
    @Override
    public void onItemAction(int requestCode) {
        try{
		Intent intent = new Intent();
		intent.setClassName(this, jp.co.ixvano.carriermail.activity.AddressBookActivity.class.getName());
		// Put with value 0 by default; for the group type the same call is repeated with 1,
		// overwriting it.
		intent.putExtra(StringDecoder.valueOf("", 3), 0);
		// ListType ごとに設定するパラメータを変える
		if (mListType == PropertyRingMenuFragment.RingMenuItem.ADDRESS
		        .getValue()) {
		    // Compared against the menu enum values rather than the literal 4 and 5 checked in
		    // onCreate.
		    intent.putExtra(StringResolver.lastIndexOf(2, ""),
		            0);
		} else if (mListType ==
		        PropertyRingMenuFragment.RingMenuItem.GROUP.getValue()) {
		    intent.putExtra(
		            StringDecoder.valueOf("", 3),
		            1);
		    intent.putExtra(
		            StringResolver.lastIndexOf(-35, ""),
		            1);
		}
		// Passes the viewer type on so the address book can pick up the same caller context.
		intent.putExtra(StringDecoder.valueOf("", -11), this.getContainViewerType());
		// The caller's request code is passed through, so onActivityResult can tell add from
		// select.
		startActivityForResult(intent, requestCode);
	}catch (RingListRuntimeException e){
	}
    }
    /**
     * アドレス帳連携アプリからの結果受信
     * {@inheritDoc}
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ArrayList<String> os;
        switch (requestCode) {
        case REQUEST_ADD:
        case REQUEST_SELECT:
            if (resultCode == RESULT_OK) { // 0xffffffff
                // The address list reads a single key list and uses only its first element; a null
                // or empty list, or a null first key, changes nothing.
                if (mListType == 4) {
                    os = intent.getStringArrayListExtra(
                            StringDecoder.valueOf("", 140));
                    if (os != null && os.size() > 0) {
                        String key = os.get(0);
                        if (key != null) {
                            // REQUEST_ADD appends the key; REQUEST_SELECT replaces the selected
                            // entry with it.
                            if (requestCode == REQUEST_ADD) {
                                mRingListFragment.addItem(key);
                            } else {
                                mRingListFragment.updateSelected(key);
                            }
                        }
                    }
                } else {
                    // The group list needs both a key list and a name list, each non-empty; their
                    // first elements are paired.
                    ArrayList<String> keys = intent
                            .getStringArrayListExtra(
                                    StringResolver.lastIndexOf(103, ""));
                    ArrayList<String> nameArray = intent
                            .getStringArrayListExtra(
                                    StringResolver.lastIndexOf(-11, ""));
                    if (keys != null && keys.size() > 0
                            && nameArray != null && nameArray.size() > 0) {
                        String key = keys.get(0);
                        String name = nameArray.get(0);
                        if (requestCode == REQUEST_ADD) {
                            mRingListFragment.addItemWithValue(key, name);
                        } else {
                            mRingListFragment.updateSelectedWithValue(key, name);
                        }
                    }
                }
            }
            break;

        default:
            // All other codes, including REQUEST_PICK_RING, go to the superclass.
            super.onActivityResult(requestCode, resultCode, intent);
            break;
        }
    }

    /**
     * アクションバーにテーマを適用する
     */
    @Override
    public void onStart2() {
	try{
	        // Each drawable and colour is looked up by theme key and viewer type, so the bar
	        // matches the caller's theme.
	        ActionBar actionbar = this.getActionBar();
	        actionbar.setBackgroundDrawable(ThemeHelper.loadDrawable(
	                 ThemeResources.ThemeKeys.ACTIONBAR_BACKGROUND, this.getContainViewerType()));
	        actionbar.setSplitBackgroundDrawable(ThemeHelper.loadDrawable(
	                 ThemeResources.ThemeKeys.ACTIONBAR_SPLIT_BACKGROUND, this.getContainViewerType()));
	        TextView actionbarTitle = (TextView)actionbar.getCustomView().
	                findViewById(R.id.actionbarTitle);
	        actionbarTitle.setTextColor(ThemeHelper.loadColor(
	                ThemeResources.ThemeKeys.ACTIONBAR_TEXT_COLOR, this.getContainViewerType()));
	        TextView actionbarSubTitle = (TextView)actionbar.getCustomView().
	                findViewById(R.id.actionbarSubTitle);
	        actionbarSubTitle.setTextColor(ThemeHelper.loadColor(
	                ThemeResources.ThemeKeys.ACTIONBAR_TEXT_COLOR, this.getContainViewerType()));
	        // Shadow radius 1.0, horizontal offset 0, vertical offset 2, applied to title and
	        // subtitle alike.
	        actionbarTitle.setShadowLayer(1.0f, 0, 2, ThemeHelper.loadColor(
	                ThemeResources.ThemeKeys.ACTIONBAR_TEXT_SHADOW_COLOR, this.getContainViewerType()));
	        actionbarSubTitle.setShadowLayer(1.0f, 0, 2, ThemeHelper.loadColor(
	                ThemeResources.ThemeKeys.ACTIONBAR_TEXT_SHADOW_COLOR, this.getContainViewerType()));
	    }catch (RingListRuntimeException e){
	    }
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onPause2() {
    }

    /**
     * Set in onCreate and used by onActivityResult to add or update entries.
     */
    private RingListFragment mRingListFragment = null;
    /**
     * Null until onCreateOptionsMenu runs.
     */
    private Menu mOptionsMenu = null;
    private boolean mAddItemVisible = false;
    /**
     * The initial 4 is always overwritten in onCreate, which rejects anything but 4 or 5.
     */
    private int mListType = 4;
    /**
     * Becomes true once openStatusActivity succeeds; gates further calls and instance state
     * saving.
     */
    private boolean mRingSettingsLoaded = false;

}
