/*
 * Shows a preview image of one theme record, identified by themeId, and offers apply and delete
 * actions through options-menu buttons, a tap on the image and confirmation dialogs. The host
 * activity must implement ConnectionMonitor.ViewerTypeProvider, which onAttach checks; applying
 * also needs ThemeActionListener. onCreateView takes themeId from saved state or from the
 * arguments. Each onResume reopens the RecordEntry and starts an async image load, and each
 * onPause clears the image and releases the entry. Dialog results come back through the
 * DialogCallback methods, keyed by the numeric tag given to DialogLauncher.show.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * テーマのプレビューを表示するフラグメント
 * 
 */
public class ThemePreviewFragment extends Fragment 
        implements View.OnClickListener, BaseDialogFragment3.DialogCallback {

    // ログ
    private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory.getLogger(StringTable.lastIndexOf(32,
            ""));

    public static final String EMPTY_TAG = "";
    public static final String EMPTY_KEY = "";

    /**
     * Opened in loadTheme on every resume and released and nulled in onPause, so it is non-null
     * only between a successful load and the next pause; while null, isThemeLocked returns false
     * and apply falls through to dialog 23018.
     */
    private RecordEntry theme = null;

    /**
     * Key used to open the RecordEntry and to compare against latestThemeId; set in onCreateView
     * from saved state or the fragment arguments.
     */
    private String themeId = null;

    /**
     * Read from the host in onAttach and passed to ThemeHelper when the menu buttons are built.
     */
    private int containerViewerType;

    private ImageView previewImage = null;

    /**
     * Holds the most recent dialog returned by DialogLauncher.show for the apply, delete and
     * unlock requests.
     */
    private BaseDialogFragment3 pendingRequest = null;

    /**
     * 適用されている可能性のある最新のテーマID。 onResume()時に取得される。
     */
    public String latestThemeId = null;

    /**
     * Set after the 10090 confirmation; when the next loadTheme finds no record, the flag is
     * cleared and the back stack popped instead of showing dialog 23018.
     */
    private boolean shouldPopBack = false;

    private static final boolean verbose = false;

    @Override
    public void onAttach(Activity activity) {
        // A host that is not a ViewerTypeProvider gets an IllegalArgumentException, which is not a
        // ThemePreviewException, so it leaves this catch and fails the attach.
        try {
            logger.printMethodLifeCycle(StringLookup.valueOf("", -69));
            super.onAttach(activity);
            if (activity instanceof ConnectionMonitor.ViewerTypeProvider) {
                containerViewerType = ((ConnectionMonitor.ViewerTypeProvider) activity).getContainViewerType();
            } else {
                logger.error(StringLookup.valueOf("", 819));
                throw new IllegalArgumentException(
                        StringTable.lastIndexOf(517, ""));
            }
        } catch (ThemePreviewException ex) {
        }
    }

    /**
     * オプションメニューを有効にする
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            logger.printMethodLifeCycle(StringTable.lastIndexOf(94, ""));
            super.onCreate(savedInstanceState);
            // Needed so that onCreateOptionsMenu is called and adds the delete and determine
            // buttons.
            setHasOptionsMenu(true);
        } catch (ThemePreviewException ex) {
        }
    }

    /**
     * ビューの生成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        logger.printMethodLifeCycle(StringTable.lastIndexOf(-94, ""));
        // A non-null bundle means the fragment is being recreated, so the id and the pop flag come
        // from saved state; a new instance always starts with shouldPopBack false.
        if (savedInstanceState != null) {
            themeId = savedInstanceState.getString(StringLookup.valueOf("", 3));
            shouldPopBack = savedInstanceState.getBoolean(StringTable.lastIndexOf(1517, ""));
        } else {
            // getArguments() must have been set by whoever created the fragment, otherwise this
            // call fails on null.
            themeId = getArguments().getString(StringTable.lastIndexOf(4, ""));
            shouldPopBack = false;
        }
        View view = inflater.inflate(R.layout.fragment_theme_preview, container, false);

        previewImage = (ImageView) view.findViewById(R.id.imageview_theme_preview);
        // Tapping the preview runs the same lock check as the menu; an unlocked theme opens dialog
        // 10167 directly, which onPositiveClick handles as apply, but unlike requestApplyTheme
        // this path does not check isResumed.
        previewImage.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                // ロックされているかどうか判定する
                if (!CarrierMailHelper.isValidAddress(themeId)) {
                    // ロックされている場合は、ダイアログを表示する
                    requestUnlockTheme();
                } else {
                    pendingRequest = DialogLauncher.show(ThemePreviewFragment.this,
                            10167);
                }
            }
        });

        return view;
    }

    /**
     * ビュー生成完了
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            logger.printMethodLifeCycle(StringLookup.valueOf("", 149));
            super.onActivityCreated(savedInstanceState);
        } catch (ThemePreviewException ex) {
        }
    }

    @Override
    public void onStart() {
        try {
            logger.printMethodLifeCycle(StringTable.lastIndexOf(6, ""));
            super.onStart();
        } catch (ThemePreviewException ex) {
        }
    }

    /**
     * 表示中
     */
    @Override
    public void onResume() {
        try {
            logger.printMethodLifeCycle(StringLookup.valueOf("", 5));
            super.onResume();
            // Reloading here pairs with the release in onPause, so record and image are fresh each
            // time the fragment becomes visible; the menu is then rebuilt so delete visibility
            // matches the loaded theme.
            loadTheme();
            getFragmentManager().invalidateOptionsMenu();
        } catch (ThemePreviewException ex) {
        }

    }

    /**
     * 裏に回った時
     */
    @Override
    public void onPause() {
        logger.printMethodLifeCycle(StringLookup.valueOf("", 1175));
        super.onPause();
        // Drops the drawable and releases the record while the fragment is hidden; onResume
        // reopens both.
        previewImage.setImageDrawable(null);
        if (theme != null) {
            theme.release();
            theme = null;
        }
    }

    @Override
    public void onStop() {
        try {
            logger.printMethodLifeCycle(StringLookup.valueOf("", 6));
            super.onStop();
        } catch (ThemePreviewException ex) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            logger.printMethodLifeCycle(StringTable.lastIndexOf(6, ""));
            super.onDestroy();
        } catch (ThemePreviewException ex) {
        }
    }

    @Override
    public void onDetach() {
        try {
            logger.printMethodLifeCycle(StringTable.lastIndexOf(11, ""));
            super.onDetach();
        } catch (ThemePreviewException ex) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            outState.putString(StringLookup.valueOf("", 5), themeId);
            outState.putBoolean(StringLookup.valueOf("", 63), shouldPopBack);
        } catch (ThemePreviewException ex) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_theme_preview, menu);
            // createMenuItemImage may return null, and then no click listener is attached, leaving
            // onOptionsItemSelected as the only path for that item.
            ImageButton deleteItem = ThemeHelper.createMenuItemImage(menu,
                    R.id.theme_bar_delete, ThemeResources.ThemeKeys.ICON_DELETE,
                    getContainerViewerType());
            if (deleteItem != null) {
                deleteItem.setOnClickListener(this);
            }
            MenuItem item = menu.findItem(R.id.theme_bar_delete);
            // Delete is hidden for a default theme; before any theme is loaded isThemeLocked
            // returns false, so the button shows until loadTheme invalidates the menu.
            boolean isThemeLocked = isThemeLocked();
            if (isThemeLocked) {
                item.setVisible(false);
            } else {
                item.setVisible(true);
            }

            ImageButton setItem = ThemeHelper.createMenuItemImage(menu,
                    R.id.theme_bar_determine, ThemeResources.ThemeKeys.ICON_DETERMINE,
                    getContainerViewerType());
            if (setItem != null) {
                setItem.setOnClickListener(this);
            }

        } catch (ThemePreviewException ex) {
        }

    }

    @Override
    public final void onClick(View v) {
        try {
            // The ThemeHelper image buttons share the id action_menu_item and carry the real menu
            // id as an Integer tag, so dispatch goes by the tag; views with another id or no tag
            // are ignored.
            if (v.getId() == R.id.action_menu_item) {
                Integer id = (Integer) v.getTag();
                if (id != null) {
                    switch (id) {
                        // When CarrierMailHelper.isValidAddress(themeId) returns false, the unlock
                        // dialog is requested instead of the action; the delete case and
                        // onOptionsItemSelected use the same check.
                        case R.id.theme_bar_determine:
                            // ロックされているかどうか判定する
                            if (!CarrierMailHelper.isValidAddress(themeId)) {
                                // ロックされている場合は、ダイアログを表示する
                                requestUnlockTheme();
                            } else {
                                requestApplyTheme();
                            }
                            break;
                        case R.id.theme_bar_delete:
                            // ロックされているかどうか判定する
                            if (!CarrierMailHelper.isValidAddress(themeId)) {
                                // ロックされている場合は、ダイアログを表示する
                                requestUnlockTheme();
                            } else {
                                requestDeleteTheme();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (ThemePreviewException ex) {
        }

    }

    public void requestApplyTheme() {
        // No dialog opens unless the fragment is resumed, so a click arriving after onPause does
        // nothing; the confirmation returns to onPositiveClick with tag 10167.
        if (isResumed()) {
            pendingRequest = DialogLauncher.show(this,
                    10167);
        }
    }

    public void requestDeleteTheme() {
        if (isResumed()) {
            // テーマが適用されている可能性のある最新のテーマIDを参照し、
            // プレビュー表示中のテーマIDに合致するかどうかを判定する
            if (latestThemeId != null && latestThemeId.compareTo(themeId) == 0) {
                pendingRequest = DialogLauncher.show(this,
                        10093);
            } else {
                pendingRequest = DialogLauncher.show(this,
                        10090);
            }
        }
    }

    public boolean isThemeLocked() {
        // Returns true only for a loaded theme whose isDefault is true; with no theme loaded it
        // returns false.
        boolean result = false;
        try {
            if (theme != null) {
                result = theme.isDefault() == true;
            }
        } catch (ThemePreviewException e) {
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        try {
            // Handles the same two menu ids as onClick and returns true for both; any other id is
            // passed to the superclass.
            switch (item.getItemId()) {
                case R.id.theme_bar_determine:
                    // ロックされているかどうか判定する
                    if (!CarrierMailHelper.isValidAddress(themeId)) {
                        // ロックされている場合は、ダイアログを表示する
                        requestUnlockTheme();
                    } else {
                        requestApplyTheme();
                    }
                    result = true;
                    break;
                case R.id.theme_bar_delete:
                    // ロックされているかどうか判定する
                    if (!CarrierMailHelper.isValidAddress(themeId)) {
                        // ロックされている場合は、ダイアログを表示する
                        requestUnlockTheme();
                    } else {
                        requestDeleteTheme();
                    }
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (ThemePreviewException ex) {
        }
        return result;
    }

    private final void loadTheme() {
        // Reads the applied theme id first, then opens the record for themeId; a found record is
        // kept and used for the image, title and menu, and a missing one either pops back once
        // after a delete or shows dialog 23018.
        try {
            DeviceInfo2 helper = new DeviceInfo2();
            latestThemeId = helper.getThemeId();

            RecordEntry r = RecordEntry.open2(themeId);
            if (r != null) {
                theme = r;
                String name = theme.readString();

                loadPreviewImage();

                Activity a = getActivity();
                // Titles are set only when the host implements TitleHost, but
                // invalidateOptionsMenu runs in every found case and needs getActivity() to be
                // non-null.
                if (a instanceof TitleHost) {
                    ((TitleHost) a).setTitles(name, null);
                }
                a.invalidateOptionsMenu();
            } else if (shouldPopBack) {
                // reset flag
                shouldPopBack = false;
                getFragmentManager().popBackStack();
            } else {
                // Looking the dialog up by its code as a string tag keeps repeated resumes from
                // stacking a second 23018 dialog.
                if (getFragmentManager().findFragmentByTag(
                        Integer.toString(23018)) == null) {
                    DialogLauncher.show(this, 23018);
                }
            }

        } catch (ThemePreviewException ex) {
        }

    }

    /**
     * ThemeResourcesを使用してプレビュー用のDrawableを読み込み、ImageViewに設定する
     */
    private final void loadPreviewImage() {
        try {
            // Skipped unless resumed, because the callback writes into previewImage, which onPause
            // clears.
            if (isResumed()) {
                Resources res = getResources();
                theme.loadAsync(
                        new LoadCallback() {

                            @Override
                            public void setDrawable(int key, Drawable d) {
                                // Only key 10000 is accepted, and only while still resumed; a
                                // drawable for another key or arriving after onPause is logged and
                                // dropped, so the cleared view stays empty.
                                if (key == 10000
                                        && isResumed()) {
                                    previewImage.setImageDrawable(d);
                                } else {
                                    logger.error(StringLookup.valueOf("", 38));
                                }
                            }


                            @Override
                            public void setResourceId(int key, int argb) {
                                // noop
                            }
                        }, getActivity(),
                        (int) (res.getDimensionPixelSize(R.dimen.theme_preview_width) * 1.5),
                        (int) (res.getDimensionPixelSize(R.dimen.theme_preview_height) * 1.5));
            }
        } catch (ThemePreviewException ex) {
        }

    }

    @Override
    public void onPositiveClick(String tag, Bundle extra) {
        // Results are ignored unless resumed; the tag is the request code as a decimal string, and
        // a non-numeric tag is logged rather than thrown.
        if (isResumed()) {
            try {
                final int requestCode = Integer.parseInt(tag);
                switch (requestCode) {
                    case 10167:
                        // Applying needs a loaded, available record: it goes to ConnectionMonitor
                        // and its id is stored through DeviceInfo2 before the host's onAction
                        // runs; the host must implement ThemeActionListener or the cast throws
                        // ClassCastException. Otherwise dialog 23018 is shown once.
                        boolean available = theme != null && theme.isAvailable();
                        if (available) {
                            DeviceInfo2 helper = new DeviceInfo2();
                            new ConnectionMonitor().setRecordEntry(theme);
                            helper.setThemeId(themeId);
                            ThemeActionListener f = (ThemeActionListener) (getActivity());
                            f.onAction();
                        } else {
                            if (getFragmentManager().findFragmentByTag(
                                    Integer.toString(23018)) == null) {
                                DialogLauncher.show(this, 23018);
                            }
                        }
                        break;
                    case 10090:
                        // Opens dialog 10091 with a DelayedStatusCheck over the current record;
                        // executing pending transactions commits it at once, and the flag makes
                        // the next loadTheme pop back once the record is gone.
                        DialogLauncher.show(this,
                                10091, new DelayedStatusCheck(
                                        theme));
                        getFragmentManager().executePendingTransactions();
                        // テーマが無くなった後の再表示時に画面を閉じる
                        shouldPopBack = true;
                        break;
                    case 23018:
                        // Confirming dialog 23018 leaves this screen.
                        getFragmentManager().popBackStack();
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException ex) {
                logger.warn(StringLookup.valueOf("", 5) + tag + "", ex);
            }
        }
    }

    @Override
    public void onNegativeClick(String tag, Bundle extra) {
        // do nothing
    }

    @Override
    public void onItemSelected2(String tag, Bundle extra) {
        // do nothing
    }

    @Override
    public void onDismissed(String tag, Bundle extra) {
        // do nothing
    }

    @Override
    public void onCustomAction(String tag, Bundle extra) {
        // do nothing
    }

    @Override
    public void onNeutralClick(String tag, Bundle extra) {
        try {
            // The neutral button of dialog 10091 leaves the screen; unlike onPositiveClick this
            // runs without an isResumed check.
            final int requestCode = Integer.parseInt(tag);
            switch (requestCode) {
                case 10091:
                    getFragmentManager().popBackStack();
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException ex) {
            logger.warn(StringLookup.valueOf("", -37) + tag + "", ex);
        }
    }

    private final int getContainerViewerType() {
        return containerViewerType;
    }

    public void requestUnlockTheme() {
        // Every lock-check path lands here, and dialog 10485 is shown only while the fragment is
        // resumed.
        if (isResumed()) {
            pendingRequest = DialogLauncher.show(this,
                    10485);
        }
    }

    /**
     * Implemented by the host activity; onPositiveClick casts getActivity() to this type after
     * storing the applied theme.
     */
    public static interface ThemeActionListener {
        public void onAction();
    }
}
