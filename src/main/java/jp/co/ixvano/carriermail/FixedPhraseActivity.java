/*
 * Hosts one FixedEditFragment for editing a fixed phrase, under a themed custom action bar whose
 * determine action checks the fragment's input and then either closes the screen or shows a
 * dialog. onCreate reads a viewer type and a session flag from the launching Intent. It then adds
 * a new fragment to the content area, or finds the restored one. onResume runs a carrier status
 * check until it reports success and registers a listener for later results, which onPause
 * unregisters. The back key and dialog selections are routed through numeric dialog tags handled
 * in onItemSelected2.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class FixedPhraseActivity extends Activity implements FixedEditFragment.EditCallback, HandlerProvider, View.OnClickListener, BaseDialogFragment3.DialogCallback, ViewerTypeSupport.ViewerTypeProvider {
    private static final int  RESULT_OK_CODE               = 0;
    private static final boolean DEFAULT_FLAG = false;
    private FixedEditFragment fixedPhraseFragment;

    public static final String EMPTY_TAG_A = "";
    public static final String EMPTY_TAG_B = "";

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Holds the result listener registered in onResume and removed again in onPause.
     */
    private ErrorCodes resumeDispatcher = new ErrorCodes();
    /**
     * True only between onResume and onPause, and only when lifecycleCallbacks was created; while
     * false, onKeyDown consumes every key.
     */
    private boolean lifecycleCallbacksActive;
    /**
     * Once true, neither onResume nor the resume listener runs the status check again.
     */
    private boolean sessionChecked = false;

    /**
     * Filled in onCreate before super.onCreate and passed to every ThemeHelper call so icons,
     * backgrounds and title match the viewer type.
     */
    private int containViewerType;

    /**
     * Static accessors let the anonymous listener in onResume read and write the flag through the
     * activity instance.
     */
    public static boolean isSessionChecked(FixedPhraseActivity activity) {
        return activity.sessionChecked;
    }

    /**
     * Returns the value that was stored, or false if the catch block runs.
     */
    public static boolean setSessionChecked(FixedPhraseActivity activity, boolean flag) {
        try {
            activity.sessionChecked = flag;
        } catch (MailRuntimeException e) {
            flag = false;
        }
        return flag;
    }

    @Override
    public int getContainViewerType() {
        return containViewerType;
    }

    private final DcmPrettyLog logger = LoggerFactory.getLogger(StringLookup.lastIndexOf(3, ""));

    /**
     * If creation throws MailRuntimeException, lifecycleCallbacks stays null, so onResume and
     * onPause skip the callback calls and lifecycleCallbacksActive never becomes true.
     */
    public void registerLifecycleCallbacks() {
        try {
            this.lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
        } catch (MailRuntimeException e) {
            // Do nothing.
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.printMethodLifeCycle(StringTable.valueOf("", 16));

        // The field and the viewer type handed to the fragment come from two separate extra reads,
        // each defaulting to 0.
        this.containViewerType = getIntent().getIntExtra(StringLookup.lastIndexOf(-48, ""), 0);
        registerLifecycleCallbacks();

        super.onCreate(savedInstanceState);

        int containerViewerType = readContainViewerType();
        boolean readSessionFlag = readSessionFlag();

        // A null bundle means first creation; on recreation the framework has already re-added the
        // fragment, so it is looked up rather than added a second time.
        if (savedInstanceState == null) {
            showFixedPhraseFragment(containerViewerType, readSessionFlag);
        } else {
            restoreFixedPhraseFragment();
        }
        // The custom view must be installed before setupUi, because onStart2 reads
        // actionBar.getCustomView() to style the title.
        setupActionBar();
        setupUi();
    }

    @Override
    public void onResume() {
        logger.printMethodLifeCycle(StringLookup.lastIndexOf(1653, ""));

        if (this.lifecycleCallbacks != null) {
            this.lifecycleCallbacks.onActivityResumed(this);
            this.lifecycleCallbacksActive = true;
        }

        super.onResume();
        // Repeats the check on each resume until openStatusActivity returns true.
        if (! this.sessionChecked) {
            this.sessionChecked = CarrierStatus.openStatusActivity(
                    this, CarrierStatus.queryStatus(this));
        }
        // Later status results are checked in the same way, but only while the flag is still
        // false.
        this.resumeDispatcher.register(new ErrorCodes.ResultListener() {
            @Override
            public void onResult(ErrorCodes.ResultListener.ResultType result) {
                if (! isSessionChecked(FixedPhraseActivity.this)) {
                    FixedPhraseActivity activity = FixedPhraseActivity.this;
                    setSessionChecked(activity, CarrierStatus.openStatusActivity(
                            activity, result));
                }
            }
        });
    }

    @Override
    public void onPause() {
        logger.printMethodLifeCycle(StringTable.valueOf("", 4));

        if (this.lifecycleCallbacks != null) {
            this.lifecycleCallbacks.onActivityPaused(this);
            this.lifecycleCallbacksActive = false;
        }
        super.onPause();
        // Paired with the register call in onResume, so results arriving while paused are not
        // handled here.
        this.resumeDispatcher.unregister();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logger.printMethodLifeCycle(StringTable.valueOf("", 176));
        getMenuInflater().inflate(R.menu.menu_fixed_edit, menu);
        ImageButton determineButton = ThemeHelper.createMenuItemImage(
                menu, R.id.ic_bar_determine,
                ThemeResources.ThemeKeys.ICON_DETERMINE, getContainViewerType());
        // createMenuItemImage may return null, in which case the item gets no click listener from
        // here.
        if (null != determineButton) {
            determineButton.setOnClickListener(this);
        }
        return true;
    }

    @Override
    public final void onClick(View view) {
        logger.printMethodLifeCycle(StringTable.valueOf("", 110));
        // The determine button's view carries the menu item id as an Integer tag, and that tag
        // selects the action.
        switch (view.getId()) {
        case R.id.action_menu_item:
            Integer tag = (Integer) view.getTag();
            if (tag != null) {
                switch (tag) {
                case R.id.ic_bar_determine:
                    if (fixedPhraseFragment != null) {
                        int result = fixedPhraseFragment.validateInput();
                        // The result code picks the outcome: 10000 closes the screen, 11026 shows
                        // dialog 1353, and any other value keeps the screen open with no message.
                        if (result == 10000) {
                            finish();
                            return;
                        }
                        if (result == 11026) {
                            DialogManager.showDialog(this, 1353);
                            return;
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.printMethodLifeCycle(StringLookup.lastIndexOf(102, ""));
        // Same decision as onClick, but reached through the standard menu path; super is called
        // for every item, whatever the outcome.
        switch (item.getItemId()) {
            case R.id.ic_bar_determine:
                if (null != fixedPhraseFragment) {
                    int result = fixedPhraseFragment.validateInput();
                    if (result == 10000) {
                        finish();
                        break;
                    }
                    if (result == 11026) {
                        DialogManager.showDialog(this, 1353);
                        break;
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While callbacks are inactive, every key is reported as handled and ignored.
        if (this.lifecycleCallbacksActive) {
            switch(keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // If the text has unsaved edits, dialog 10154 is shown; choosing an item in it
                    // finishes the activity through onItemSelected2.
                    if (fixedPhraseFragment.isTextChanged()) {
                        DialogManager.showDialog(this, 10154);
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // MenuKey is not support
                    ToastUtil.showResource(R.string.menukey_notsupported, Toast.LENGTH_SHORT);
                    break;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // On any of these orientation values, the soft keyboard is hidden for the focused view.
        if ((Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation)
            || (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation)
            || (Configuration.ORIENTATION_SQUARE == newConfig.orientation)) {
            ImeHelper.hideImeOnEditorAction(fixedPhraseFragment, getCurrentFocus());
        }
    }

    /**
     * Applies the themed action bar background, split background and title text style for the
     * current viewer type; setupUi calls it during onCreate.
     */
    @Override
    public void onStart2() {
        try {
            ActionBar actionBar = getActionBar();
            actionBar.setBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.ACTION_BAR_BACKGROUND, getContainViewerType()));
            actionBar.setSplitBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.ACTIONBAR_SPLIT_BACKGROUND, getContainViewerType()));
            View customView = actionBar.getCustomView();
            TextView textViewTitle = (TextView) customView.findViewById(R.id.actionbarTitle);
            ThemeHelper.applyTitleTextStyle(textViewTitle, getContainViewerType());
        } catch (MailRuntimeException e) {
        }
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onPause2() {
    }

    /**
     * Only RESULT_OK_CODE (0) closes the screen; other codes are ignored.
     */
    @Override
    public void onEditResult(int resultCode) {
        if (RESULT_OK_CODE == resultCode) {
            finish();
        }
    }

    private final void showFixedPhraseFragment(int containViewerType, boolean sessionState) {
        try {
            fixedPhraseFragment =
                    FixedEditFragment.newInstance(containViewerType, sessionState);
            // The fragment goes into android.R.id.content, which is the same id
            // restoreFixedPhraseFragment searches after recreation.
            getFragmentManager().beginTransaction().add(android.R.id.content, fixedPhraseFragment).commit();
        } catch (MailRuntimeException e) {
             //do nothing
        }
    }

    private final void setupActionBar() {
        try{
            // create action bar custom layout
            final View customView = getLayoutInflater().inflate(
                    R.layout.actionbar_layout, null);
            ActionBar ab = getActionBar();
            ab.setDisplayShowCustomEnabled(true);

            final TextView tv = (TextView) customView.findViewById(R.id.actionbarTitle);
            tv.setText(R.string.property_writing_menu_fixed_phrase_title);
            ab.setCustomView(customView);
        } catch (MailRuntimeException e) {
            // do nothing
        }
    }

    private final void setupUi() {
        try{
            onStart2();
            onPause2();
            onStop2();
            // The theme is set before invalidateOptionsMenu, so the rebuilt menu creates the
            // determine icon with the current theme.
            setTheme(RecordEntry.ThemeColors.getThemeStyle());
            invalidateOptionsMenu();
        } catch (MailRuntimeException e) {
            // do nothing
        }
    }

    private final int readContainViewerType() {

        // Stays 0 when there is no Intent or the extra is missing.
        int result = 0;

        Intent intent = getIntent();
        if (intent != null) {
            result = intent.getIntExtra(StringTable.valueOf("", 3111), result);
        }

        return result;
    }

    private final boolean readSessionFlag() {

        // Stays false when there is no Intent or the extra is missing.
        boolean result = DEFAULT_FLAG;

        Intent intent = getIntent();
        if (intent != null) {
            result = intent.getBooleanExtra(StringLookup.lastIndexOf(-14, ""), result);
        }

        return result;
    }

    private final void restoreFixedPhraseFragment() {
        try {
            fixedPhraseFragment =
                    (FixedEditFragment) getFragmentManager().findFragmentById(android.R.id.content);
        } catch (MailRuntimeException e) {
           //do nothing
        }
    }

    @Override
    public void onItemSelected2(String tag, Bundle bundle) {
        try {
            // The dialog tag is the numeric dialog id: 1353 leaves the screen open, while 10154
            // and any other number finish it; a non-numeric tag is only logged.
            int nId = Integer.parseInt(tag);
            switch (nId) {
                case 1353:
                    break;
                case 10154:
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } catch (NumberFormatException e) {
            logger.error(StringTable.valueOf("", 4) + e.toString());
        }
    }

    @Override
    public void onCustomAction(String tag, Bundle bundle) {}
    @Override
    public void onDismissed(String tag, Bundle bundle) {}
    @Override
    public void onNegativeClick(String tag, Bundle bundle) {}
    @Override
    public void onNeutralClick(String tag, Bundle bundle) {}
    @Override
    public void onPositiveClick(String tag, Bundle bundle) {}
}
