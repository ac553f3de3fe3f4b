/*
 * Lets the user pick a folder or file from ExplorerFragment, or import an attachment through
 * MailImportRunner, and returns a chosen path to the caller as a RESULT_OK intent with a status
 * code. onCreate checks the intent action and reads the mode, title and viewer type, then builds
 * an action bar whose colours come from ThemeHelper keyed by that viewer type. The options menu's
 * PathBar shows the fragment's current path and offers climbing to the parent or confirming. An
 * attachment import runs as a chain of dialogs whose clicks arrive in onPositiveClick and
 * onNeutralClick, and returnToFolderRequested carries state between them and across recreation.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import jp.co.ixvano.carriermail.activity.ExplorerFragment;
import jp.co.ixvano.carriermail.activity.layout.PathBar;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * ディレクトリ選択を行うActivity。
 */
public class ExplorerActivity
        extends Activity
        implements BaseDialogFragment3.DialogCallback, ExplorerFragment.FileSelectListener, LifecycleListener, ConnectionMonitor.ViewerTypeProvider {
    private static final boolean DEBUG = false;
    private static final String EMPTY_TAG = "";
    private static final String EMPTY_KEY = "";

    public static final String EXTRA_RESULT = "";
    public static final String EXTRA_MESSAGE = "";
    public static final String EXTRA_PATH = "";
    public static final String EXTRA_MODE = "";
    /** 選択モード: viewModeの値種別 */
    public static final int MODE_NONE = 0;
    /**
     * MODE_FILE and MODE_FOLDER count as folder-style modes in isFolderMode; MODE_NONE always gets
     * the plain title bar, and MODE_ATTACH gets it only together with one specific action.
     */
    public static final int MODE_FILE = 1;
    public static final int MODE_ATTACH = 2;
    public static final int MODE_FOLDER = 3;
    public static final String EXTRA_TITLE = "";
    public static final String EXTRA_SUB = "";
    public static final String EXTRA_KEY = "";


    /* Log tag */
    private final DcmPrettyLog logger = LogFactory.getLogger(StringDecoder.lastIndexOf(15, EMPTY_TAG));
    private ExplorerFragment explorerFragment = null;
    /**
     * Viewer type taken from the launching intent, 0 when absent; every theme lookup and the
     * PathBar level read it through getContainViewerType.
     */
    private int containViewerType;
    /**
     * Stays -1 when the intent lacks the mode extra; that value matches no mode, so onCreate logs
     * a warning and finishes.
     */
    private int viewMode = -1;
    private String title = null;
    /**
     * A value of -1 means no usable string resource, and title then holds the text to show;
     * onCreate and onCreateOptionsMenu both prefer the id when it is set.
     */
    private int titleResId = -1;
    /**
     * Set by onDirectoryError; the menu then shows an empty path and disables climbing.
     */
    private boolean hasNoPath = false;
    /**
     * ライフサイクルコールバック
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private ErrorCodes pendingCallbacks = new ErrorCodes();
    /**
     * Becomes true once openStatusActivity succeeds, which stops further status queries in
     * onResume and in the registered listener.
     */
    private boolean permissionGranted = false;

    /*
     * ダイアログ終了後に抽出先選択のダイアログを表示するかどうかを
     * 覚えておくフラグ
     */
    private boolean returnToFolderRequested = false;

    /*
     * return selected path.
     */
    private final void returnSelectedPath() {
        try {
            // The path comes from the fragment and changes as the user browses or climbs; the
            // result is sent only when CarrierMailHelper.isValidAddress accepts it.
            final String path = explorerFragment.getCurrentPath();
            if (CarrierMailHelper.isValidAddress(path)) {
                Intent outIntent = new Intent();
                outIntent.putExtra(StringResolver.valueOf(EMPTY_TAG, 85), path);
                // Status 10000 goes with a valid path, while onEmptyPath sends 11008; both results
                // use RESULT_OK, so only the extras differ.
                outIntent.putExtra(StringResolver.valueOf(EMPTY_TAG, 16), 10000);
                setResult(RESULT_OK, outIntent);
                finish();
            } else {
                onEmptyPath();
            }
        } catch (ExplorerActivityException e) {
        }
    }

    public void initLifecycleCallbacks() {
        try {
            // Left null if the factory throws, so onResume and onPause check it before forwarding
            // events.
            this.lifecycleCallbacks = ActivityLifecycleCallbacksFactory.createCallbacks();
        } catch (ExplorerActivityException e) {
        }
    }

    /*
     * ====== Activityライフサイクルメソッドのオーバーライド =================================
     */

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.printMethodLifeCycle(StringResolver.valueOf(EMPTY_TAG, 44));
        // Read before super.onCreate and before any theming, because onStart2, onPause2 and the
        // PathBar all look up colours or level through this value.
        containViewerType = getIntent().getIntExtra(StringDecoder.lastIndexOf(5, EMPTY_TAG), 0);
        initLifecycleCallbacks();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer_activity);

        Intent defaultIntent = getIntent();
        final String action = defaultIntent.getAction();
        // A missing action, or any action other than the two accepted values, is logged and aborts
        // creation with IllegalArgumentException.
        if (action == null) {
            logger.error(StringResolver.valueOf(EMPTY_TAG, 92));
            throw new IllegalArgumentException();
        }
        if (!StringDecoder.lastIndexOf(195, EMPTY_TAG).equals(action)
                && !StringResolver.valueOf(EMPTY_TAG, -42).equals(action)) {
            logger.error(StringDecoder.lastIndexOf(969, EMPTY_TAG));
            throw new IllegalArgumentException();
        }

        // Stays null for an unsupported mode, which skips all action bar setup below.
        View customTitle = null;

        // Set current fragment.
        explorerFragment = (ExplorerFragment) getFragmentManager().findFragmentById(R.id.explorer_fragment);
        // The fragment was looked up from the layout set by setContentView, so that call must come
        // first; the mode defaults to -1 when its extra is missing.
        viewMode = defaultIntent.getIntExtra(StringResolver.valueOf(EMPTY_TAG, 713), -1);
        titleResId = defaultIntent.getIntExtra(StringDecoder.lastIndexOf(32, EMPTY_TAG), -1);
        String title1;
        // With no resource id extra the string extra is used. If the id resolves to a null or
        // empty string, titleResId is reset to -1 and a string extra is read instead, so later
        // code sees either an id with non-empty text or -1.
        if (titleResId == -1) {
            title1 = defaultIntent.getStringExtra(StringDecoder.lastIndexOf(162, EMPTY_TAG));
        } else {
            title1 = getString(titleResId);
            if (title1 == null || title1.isEmpty()) {
                titleResId = -1;
                title1 = defaultIntent.getStringExtra(StringDecoder.lastIndexOf(5, EMPTY_TAG));
            }
        }
        title = title1;
        // MODE_NONE, and attachment mode under one specific action, get a title bar without a
        // confirm button; folder-style modes get the bar with the determine button.
        if (viewMode == MODE_NONE
                || (StringDecoder.lastIndexOf(92, EMPTY_TAG).equals(action) && viewMode == MODE_ATTACH)) {
            customTitle = getLayoutInflater().inflate(R.layout.actionbar_layout, null);
        } else if (isFolderMode(viewMode)) {
            // フォルダ選択の場合
            if ((title == null) || (title.isEmpty())) {
                // A folder-style mode with no title falls back to the folder-selection title
                // resource, which sets both the id and the text.
                titleResId = R.string.explorer_title_mode_folder;
                title = getString(titleResId);
            }
            customTitle = getLayoutInflater().inflate(R.layout.actionbar_layout_determin, null);
            final ImageButton btn = customTitle.findViewById(R.id.ic_bar_determine);
            // The determine button returns the fragment's current path to the caller, the same
            // action as the PathBar's determine click.
            btn.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    try {
                        returnSelectedPath();
                    } catch (ExplorerActivityException e) {
                    }
                }
            });
        } else {
            logger.warn(StringResolver.valueOf(EMPTY_TAG, 3) + viewMode
                    + StringDecoder.lastIndexOf(4, EMPTY_TAG) + action);
            // For an unsupported mode customTitle stays null, so the action bar is left untouched
            // while the activity finishes.
            finish();
        }

        if (customTitle != null) {
            ActionBar ab = getActionBar();
            ab.setDisplayShowCustomEnabled(true);

            TextView tv = customTitle.findViewById(R.id.actionbarTitle);

            if (titleResId != -1) {
                tv.setText(titleResId);
            } else {
                tv.setText(title);
            }

            // The custom view must be set before onStart2, which reads it back through
            // getCustomView to style the title and the determine button.
            ab.setCustomView(customTitle);

            /*
             * テーマ関連の設定
             */
            onStart2();
            // The LifecycleListener theme hooks are called once here, after the custom view
            // exists: onStart2 colours the bar, onPause2 sets the window background and onStop2
            // does nothing.
            onPause2();
            onStop2();
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        try {
            logger.printMethodLifeCycle(StringResolver.valueOf(EMPTY_TAG, 64));
            super.onStart();
        } catch (ExplorerActivityException e) {
        }

    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        logger.printMethodLifeCycle(StringDecoder.lastIndexOf(21, EMPTY_TAG));
        if (lifecycleCallbacks != null){
            // Callbacks hear of the resume before super.onResume, and onPause forwards the pause
            // before super.onPause.
            lifecycleCallbacks.onActivityResumed(this);
        }
        super.onResume();

        // Until openStatusActivity returns true, each resume queries CarrierStatus and tries
        // again. The listener registered below retries when a result arrives, and onPause
        // unregisters it.
        if (!permissionGranted) {
            final ErrorCodes.ResultListener.ResultType result = CarrierStatus.queryStatus(this);
            permissionGranted = CarrierStatus.openStatusActivity(this, result);
        }
        pendingCallbacks.register(new ErrorCodes.ResultListener() {
            @Override
            public void onResult(ErrorCodes.ResultListener.ResultType result) {
                if (!permissionGranted) {
                    permissionGranted = CarrierStatus.openStatusActivity(ExplorerActivity.this, result);
                }
            }
        });
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        logger.printMethodLifeCycle(StringResolver.valueOf(EMPTY_TAG, 3));
        if (lifecycleCallbacks != null){
            lifecycleCallbacks.onActivityPaused(this);
        }
        super.onPause();
        pendingCallbacks.unregister();
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    public void onRestart() {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(153, EMPTY_TAG));
            super.onRestart();
        } catch (ExplorerActivityException e) {
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(110, EMPTY_TAG));
            super.onStop();
        } catch (ExplorerActivityException e) {
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        try {
            logger.printMethodLifeCycle(StringResolver.valueOf(EMPTY_TAG, 17));
            super.onDestroy();
        } catch (ExplorerActivityException e) {
        }
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (!permissionGranted) {
            super.onSaveInstanceState(outState);
        }
        // The flag is saved so that a pending follow-up dialog 10532 is still shown after
        // recreation, even if the recreation happens between the result dialog and its
        // confirmation.
        outState.putBoolean(StringDecoder.lastIndexOf(-55, EMPTY_TAG), returnToFolderRequested);
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key reads as false, so after a fresh start no follow-up dialog is pending.
            returnToFolderRequested = savedInstanceState.getBoolean(StringResolver.valueOf(EMPTY_TAG, 3), false);
        }
    }

    /*
     * ///////// メニュー関連 ////////////////////////////////////////////////////////
     */

    public static boolean isFolderMode(final int viewMode) {
        // Returns true only for MODE_FOLDER and MODE_FILE. For example, viewMode 1 gives true,
        // while 2, 0 or -1 give false.
        boolean ret = false;
        switch (viewMode) {
            case MODE_FOLDER:
            case MODE_FILE:
                ret = true;
                break;
        }
        return ret;
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_directory_tree, menu);
        // The current_directory item's action view is expected to be a PathBar, and the cast below
        // throws if the menu resource supplies another view type.
        final View view = menu.findItem(R.id.current_directory).getActionView();
        final PathBar pathBar = (PathBar) view;
        pathBar.setLevel(getContainViewerType());

        if (titleResId != -1) {
            pathBar.setTitleText(titleResId);
        } else {
            pathBar.setTitleText(title);
        }

        // After a directory error the path text is cleared. Otherwise it shows the fragment's
        // current path, which is refreshed each time invalidateOptionsMenu rebuilds the menu.
        if (hasNoPath) {
            pathBar.setPathText(EMPTY_TAG);
        } else {
            pathBar.setPathText(explorerFragment.getCurrentPath());
        }

        // Climbing is disabled when isEmptyString matches the current path or after a directory
        // error.
        if (isEmptyString(explorerFragment.getCurrentPath()) || hasNoPath) {
            pathBar.setClimbEnabled(false);
        }

        // event listener
        final PathBar.PathBarListener pathListener = new PathBar.PathBarListener() {

            // 上階層ボタンタップ時の処理
            @Override
            public void onClimbClick(View view) {
                try {
                    final File f = new File(explorerFragment.getCurrentPath());
                    // Example: the path /sdcard/Mail gives the parent /sdcard, which becomes the
                    // fragment's path and is rescanned; the menu is then rebuilt so the PathBar
                    // shows it.
                    String parent = f.getParent();
                    explorerFragment.setCurrentPath(parent);
                    explorerFragment.startScan(parent);
                    invalidateOptionsMenu();
                } catch (ExplorerActivityException e) {
                }
            }

            // 決定ボタンタップ時の処理
            @Override
            public void onDetermineClick(View view) {
                try {
                    returnSelectedPath();
                } catch (ExplorerActivityException e) {
                }
            }

        };
        pathBar.setListener(pathListener);

        // On phones the title and the determine button appear only in landscape, while tablets
        // keep the PathBar defaults.
        if (!DisplayUtils.isTablet(getApplicationContext())
                ) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                pathBar.setTitleVisibility(View.VISIBLE);
                pathBar.setDetermineVisibility(View.VISIBLE);
            } else {
                pathBar.setTitleVisibility(View.GONE);
                pathBar.setDetermineVisibility(View.GONE);
            }
        }

        //ファイル選択または添付ファイル張込み時、決定ボタンのVisibilityを設定する。
        if (viewMode == MODE_NONE
                ||  (StringDecoder.lastIndexOf(5, EMPTY_TAG).equals(getIntent().getAction()) && viewMode == MODE_ATTACH)) {
            // This runs after the orientation check, so these modes hide the determine button even
            // in landscape.
            pathBar.setDetermineVisibility(View.GONE);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (非 Javadoc)
     * @see
     * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // No item is handled here, so every selection goes to the default handling.
            switch (item.getItemId()) {
                default:
                    break;

            }
            return super.onOptionsItemSelected(item);

        } catch (ExplorerActivityException e) {
        }
        return false;
    }

    /*
     * 画面のKey Upイベント
     */
    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        try {
            switch (keyCode) {
                // MENUキー
                case KeyEvent.KEYCODE_MENU:
                    ToastUtil.showResource(R.string.menukey_notsupported, Toast.LENGTH_SHORT);
                    break;
                // その他
                default:
                    break;
            }
            return super.onKeyUp(keyCode, event);
        } catch (ExplorerActivityException e) {
        }
        return false;
    }

    /*
     * ///////// ダイアログコールバック 関連 ///////////////////////////////////////////////
     */

    @Override
    public void onPositiveClick(final String dialogTag, Bundle args) {
        try {
            // Dialog tags are decimal strings; a non-numeric tag is caught below and only logged.
            final int tag = Integer.parseInt(dialogTag);
            switch (tag) {
                // These tags only fall through to re-enable the fragment's items.
                case 1319:
                case 10141:
                case 10143:
                case 10532:
                    break;

                case 1361:
                case 10047:
                case 10142:
                    // These are import result dialogs. If the last result asked for a follow-up,
                    // the flag is cleared and dialog 10532 is shown, and items stay disabled until
                    // that dialog is confirmed.
                    if (returnToFolderRequested) {
                        returnToFolderRequested = false;
                        DialogManager.show(this, 10532);
                        return;
                    }
                    break;

                case 10055:
                    // Confirmation of an attachment import: items are disabled while
                    // MailImportRunner runs under dialog 10005, whose outcome arrives in
                    // onNeutralClick; null args do nothing.
                    if (args != null) {
                        explorerFragment.setItemsEnabled(false);
                        final String storagePathSuffix = args.getString(StringResolver.valueOf(EMPTY_TAG, 5));
                        final DialogParams info = CarrierMailCodes.createDialogInfo(10005, getResources());
                        info.param = storagePathSuffix;
                        DialogManager.show(this, info, new MailImportRunner(storagePathSuffix));
                    }
                    return;

                default:
                    // Unknown tags return without changing the item state.
                    return;

            }
            // Reached only through the breaks above, after a plain result dialog or dialog 10532
            // is confirmed.
            explorerFragment.setItemsEnabled(true);
        } catch (NumberFormatException e) {
            logger.warn(StringDecoder.lastIndexOf(1025, EMPTY_TAG) + dialogTag + EMPTY_TAG, e);
        }
    }

    @Override
    public void onNeutralClick(final String dialogTag, Bundle args) {
        int totalCount = 0;
        // Stays -1 when args is null; that value matches no case below and ends in dialog 1319.
        int errorCode = -1;
        if (args != null) {
            errorCode = args.getInt(StringDecoder.lastIndexOf(3339, EMPTY_TAG));
        }
        try {
            tagSwitch:
            switch (Integer.parseInt(dialogTag)) {
                // Only the import dialog 10005 is handled, and its neutral click carries the
                // outcome in args.
                case 10005: {
                    if (args != null) {
                        totalCount = args.getInt(StringResolver.valueOf(EMPTY_TAG, -65), 0);
                    }

                    // 抽出件数がある場合、以下以外のエラーコードは成功(10000)として扱う
                    if (totalCount > 0) {
                        // With a positive count, every code other than those listed becomes 10000.
                        // Example: totalCount 3 with errorCode 11999 becomes 10000 and shows
                        // dialog 10047 with 3, while errorCode 11007 stays and shows dialog 10141
                        // built with 11007.
                        switch (errorCode) {
                            case 10001:
                            case 11007:
                            case 11026:
                            case 11033:
                            case 11051:
                            case 11096:
                            case 11120:
                            case 12106:
                            case 12110:
                            case 12118:
                                break;
                            default:
                                errorCode = 10000;
                                break;
                        }
                    }

                    switch (errorCode) {
                        case 10000:
                        case 11051: {
                            // 11051 also shows the count dialog but sets returnToFolderRequested,
                            // so confirming it leads on to dialog 10532.
                            if (errorCode == 11051) {
                                returnToFolderRequested = true;
                            }
                            // 抽出件数はX件です。
                            final DialogParams params = CarrierMailCodes.createDialogInfo(10047, getResources());
                            // The dialog message is a format string that takes the extracted
                            // count.
                            params.message = String.format(params.message, totalCount);
                            DialogManager.show(this, params);
                            // Each handled case breaks out of the outer switch, which skips the
                            // fallback dialog 1319 below.
                            break tagSwitch;
                        }
                        case 10001: {
                            DialogManager.show(this, 10143);
                            break tagSwitch;
                        }
                        case 11007:
                        case 11096: {
                            DialogManager.show(this, CarrierMailCodes.buildDialog(10141, errorCode, getResources()));
                            break tagSwitch;
                        }
                        case 11026: {
                            final DialogParams params;
                            // 11026 is in the kept list, so even with a positive count it is
                            // handled here: it shows the count dialog when something was
                            // extracted, and dialog 10141 built with 11026 otherwise.
                            if (totalCount > 0) {
                                if (errorCode == 11051) {
                                    returnToFolderRequested = true;
                                }
                                params = CarrierMailCodes.createDialogInfo(10047, getResources());
                                params.message = String.format(params.message, totalCount);
                            } else {
                                params = CarrierMailCodes.buildDialog(10141, errorCode, getResources());
                                params.message = String.format(params.message, totalCount);
                            }
                            DialogManager.show(this, params);
                            break tagSwitch;
                        }
                        case 11033:
                        case 11120: {
                            // 11120 sets the follow-up flag; 11033 shows the same dialog 10142
                            // without setting it.
                            if (errorCode == 11120) {
                                returnToFolderRequested = true;
                            }
                            DialogManager.show(this, 10142);
                            break tagSwitch;
                        }
                        case 12106:
                        case 12118: {
                            // 12118 sets the follow-up flag; 12106 shows the same dialog 1361
                            // without setting it.
                            if (errorCode == 12118) {
                                returnToFolderRequested = true;
                            }
                            DialogManager.show(this, 1361);
                            break tagSwitch;
                        }
                        case 12110:
                            // 12110 is only logged and then falls through to dialog 1319.
                            logger.warn(StringDecoder.lastIndexOf(5, EMPTY_TAG));
                            break;
                        default:
                            break;
                    }
                    // Fallback for 12110, for -1 and for any code left unmatched while totalCount
                    // is 0.
                    DialogManager.show(this, 1319);
                    break;
                }

                default:
                    break;
            }
        } catch (NumberFormatException e) {
            logger.warn(StringDecoder.lastIndexOf(141, EMPTY_TAG) + dialogTag + EMPTY_TAG, e);
        }
    }

    @Override
    public void onNegativeClick(final String dialogTag, Bundle args) {
    }

    @Override
    public void onItemSelected2(final String dialogTag, Bundle args) {
    }

    @Override
    public void onDismissed(final String dialogTag, Bundle args) {
    }

    @Override
    public void onCustomAction(final String dialogTag, Bundle args) {
    }

    /*
     * (非 Javadoc)
     * @see
     * jp.co.ixvano.carriermail.activity.ExplorerFragment.FileSelectListener
     * #openFile(java.lang.String)
     */
    @Override
    public void openFile(final String path) {
        try {
            Intent outIntent = new Intent();
            // The chosen file is returned at once with status 10000, without the address check
            // that returnSelectedPath applies.
            outIntent.putExtra(StringDecoder.lastIndexOf(103, EMPTY_TAG), path);
            outIntent.putExtra(StringResolver.valueOf(EMPTY_TAG, 202), 10000);
            setResult(RESULT_OK, outIntent);
            finish();
        } catch (ExplorerActivityException e) {
        }
    }

    @Override
    public void openAttachment(final String subject, final String path) {
        try {
            // Opens confirmation dialog 10055 with the subject as its title and identifier and the
            // path as its parameter; confirming it reaches onPositiveClick.
            final DialogParams params =
                    CarrierMailCodes.createDialogInfo(10055, getResources());
            params.title = subject;
            params.param = path;
            params.identifier = subject;

            DialogManager.show(this, params);
        } catch (ExplorerActivityException e) {
        }
    }

    @Override
    public void onEmptyPath() {
        try {
            final Intent resultIntent = new Intent();
            // Status 11008 under RESULT_OK tells the caller that no acceptable path was chosen.
            resultIntent.putExtra(StringResolver.valueOf(EMPTY_TAG, 121), 11008);
            setResult(RESULT_OK, resultIntent);
            finish();
        } catch (ExplorerActivityException e) {
        }
    }

    @Override
    public void onDialogError() {
        // Dialog errors close the screen without setting a result here.
        finish();
    }

    @Override
    public void onDirectoryError() {
        try {
            // The menu rebuild then clears the path text and disables climbing.
            hasNoPath = true;
            invalidateOptionsMenu();
        } catch (ExplorerActivityException e) {
        }
    }

    private final boolean isEmptyString(String src) {
        // A null path gives false.
        return EMPTY_TAG.equals(src);
    }

    /* ライフサイクルコールバック　定型処理 -------------*/
    @Override
    public void onStart2() {
        // Reads the custom view set in onCreate, so this must run after setCustomView.
        ActionBar actionBar = getActionBar();
        //背景
        actionBar.setBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.TOOLBAR_BACKGROUND, getContainViewerType()));

        View actionbar = actionBar.getCustomView();
        //Title:set color,shadow
        TextView title = actionbar.findViewById(R.id.actionbarTitle);
        applyActionBarTextStyle(title);

        //Determine
        ImageButton determineButton = actionbar.findViewById(R.id.ic_bar_determine);
        // findViewById gives null when the inflated title layout has no determine button, so the
        // icon is themed only when the button is present.
        if (determineButton != null) {
            determineButton.setImageDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.DETERMINE_ICON, getContainViewerType()));
        }

        actionBar.setSplitBackgroundDrawable(ThemeHelper.loadDrawable(ThemeResources.ThemeKeys.SPLIT_BACKGROUND, getContainViewerType()));
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onPause2() {
        try {
            // The window background is the theme colour for this viewer type, wrapped in a
            // PaintDrawable.
            int colorWindowBG = ThemeHelper.loadColor(ThemeResources.ThemeKeys.WINDOW_BACKGROUND, getContainViewerType());
            final PaintDrawable pd = new PaintDrawable(colorWindowBG);
            getWindow().setBackgroundDrawable(pd);
        } catch (ExplorerActivityException e) {
        }
    }

    /**
     * アクションバーのテキスト色を設定する
     *
     * @param tv アクションバーに配置されたTextView
     */
    private void applyActionBarTextStyle(TextView tv) {
        // Null views are ignored. The shadow has radius 1 and is offset 2 pixels downward, with
        // its colour taken from the theme.
        if (tv != null) {
            tv.setTextColor(ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_TEXT_COLOR, getContainViewerType()));
            tv.setShadowLayer(
                    1.0f, 0.0f, 2.0f,
                    ThemeHelper.loadColor(ThemeResources.ThemeKeys.TITLE_SHADOW_COLOR, getContainViewerType())
            );
        }
    }

    @Override
    public int getContainViewerType() {
        // Value read from the intent in onCreate, or 0 when that extra was absent.
        return containViewerType;
    }

}
