/*
 * Drives a mail search form: it shows a MailSearchCriteria in two keyword fields, checkbox rows,
 * spinners, date fields and a folder list built at run time, and turns the form back into a new
 * criteria object. onCreateView takes the criteria from saved state or arguments,
 * onActivityCreated wires the listeners and theme colors, onResume writes the criteria into the
 * widgets and starts an async folder load, and onPause reads the widgets back into searchCondition
 * and frees the loader and line bitmap. notifySearchChanged reads the widgets, validates them and
 * hands the result to the hosting activity in a Bundle. State shared across these steps is
 * searchCondition, folderItems and the theme colors textColor and lineColor, which onPause2 sets
 * before the folder rows are built.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Implements checkbox and click listeners, dialog callbacks, the LifecycleListener hooks onStart2,
 * onStop2 and onPause2, and ActionModeProvider, so the widgets, dialogs and selection action modes
 * all report back to this one instance.
 */
public class SearchSettingFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        BaseDialogFragment3.DialogCallback,
        LifecycleListener,
        ImeHelper.ActionModeProvider {

    private static final boolean DEBUG = false;
    /**
     * Used both to clear text fields and as a trailing piece in log messages; readCondition also
     * stores it as the keyword when a field is empty, which is what validateCondition tests for.
     */
    public static final String EMPTY = "";
    private static final String EMPTY_TAG = "";
    private static final String END_TAG = "end";
    /**
     * The cast requires LogFactory to hand back a DcmPrettyLog for this key, since
     * printMethodLifeCycle is called on it.
     */
    private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringPool.lastIndexOf(441, ""));

    /**
     * アドレス帳ボタン（１行目）押下時のrequestCode値です。
     */
    private static final int REQUEST_ADDRESS_BOOK1 = 1;
    /**
     * アドレス帳ボタン（２行目）押下時のrequestCode値です。
     */
    private static final int REQUEST_ADDRESS_BOOK2 = 2;
    /**
     * MODE_NONE to MODE_THREE double as spinner positions, array indices into the keyword fields
     * and date parts, and as the positions paired with sort orders 0 to 3.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ONE = 1;
    private static final int MODE_TWO = 2;
    private static final int MODE_THREE = 3;
    /**
     * The byte limit given to ByteLengthInputFilter for each keyword field.
     */
    private static final int MAX_LENGTH = 1024;

    /**
     * 検索条件の窓口
     */
    public interface OnSearchListener {
        /**
         * 検索条件を受け取ります。
         * 
         * @param data 条件データ
         */
        void onSearchRequested(Bundle data);

        /**
         * アドレス帳機能を開始します。
         * 
         * @param requestCode 独自リクエストコード
         */
        void onAddressBookRequested(int requestCode);
    }

    /**
     * Set in onAttach and cleared in onDetach; it stays null when the activity does not implement
     * OnSearchListener, and every caller checks for null first.
     */
    private OnSearchListener listener = null;
    /**
     * The criteria held between lifecycle steps: set in onCreateView, replaced by the widget
     * snapshot in onPause and edited in setSearchWord, then read back by applyCondition and
     * restoreFolderChecks and saved in onSaveInstanceState. It can become null when onPause runs
     * without a view, because readCondition then returns null.
     */
    private MailSearchCriteria searchCondition = null;
    /**
     * One entry per folder row, rebuilt on each successful folder load in the same order as the
     * rows on screen; onClick, readCondition and restoreFolderChecks all walk it.
     */
    private ArrayList<FolderItem> folderItems = new ArrayList<FolderItem>();
    /**
     * Taken from the activity in onAttach and passed to ThemeHelper, FolderLoader and each
     * SelectionActionModeCallback.
     */
    private int viewerType;
    /**
     * Theme text color loaded in onPause2; 0 means the theme gave none, and the folder rows then
     * fall back to a resource color.
     */
    private int textColor = 0;
    /**
     * Theme separator color loaded in onPause2; 0 means none. Folder separators and the vertical
     * line backgrounds use it.
     */
    private int lineColor = 0;
    /**
     * Created lazily in applyCondition and reused until onPause releases it and sets it back to
     * null.
     */
    private FolderLoader folderLoader = null;
    /**
     * A single 1x1 bitmap shared by the three vertical line image views; releaseLineImages
     * recycles it on each pause and drawVerticalLine recreates it on resume.
     */
    private Bitmap lineBitmap;

    /**
     * Bound to the thread that builds the fragment and handed to FolderLoader.
     */
    private final Handler handler = new Handler();
    /**
     * Index 0 belongs to the first keyword field and index 1 to the second; both entries are
     * filled in onActivityCreated and getActionMode searches them.
     */
    private SelectionActionModeCallback[] selectionCallbacks = {null, null};
    /**
     * Compared by identity in getActionMode to pick which field's action mode to return.
     */
    private EditText focusedEditText = null;

    /**
     * Binds to the hosting activity: it needs an OnSearchListener for results and address book
     * requests, and a ViewerTypeProvider for the viewer type that drives theming and loading.
     */
    @Override
    public void onAttach(Activity activity) {
        log.printMethodLifeCycle(TextPool.valueOf("", -28));
        super.onAttach(activity);
        try {
            // A failed cast is caught and logged, so listener stays null and later search and
            // address book requests are dropped instead of crashing.
            listener = (OnSearchListener) activity;

        } catch (ClassCastException e) {
            log.error(activity.getClass().getSimpleName() + TextPool.valueOf("", 735));
       
        }
        // Unlike the listener, the viewer type is mandatory: without the provider the attach is
        // aborted by the exception below.
        if (activity instanceof ConnectionMonitor.ViewerTypeProvider) {
            ConnectionMonitor.ViewerTypeProvider provider = (ConnectionMonitor.ViewerTypeProvider) activity;
            viewerType = provider.getContainViewerType();

        } else {
            log.error(StringPool.lastIndexOf(17, ""));
            throw new IllegalArgumentException(StringPool.lastIndexOf(4, ""));
        }
    }

    /**
     * Inflates the form and decides which criteria to show; on SpareException it returns a null
     * view, so the fragment has no UI.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            log.printMethodLifeCycle(TextPool.valueOf("", 19));
        
            v = inflater.inflate(R.layout.fragment_search_setting, container, false);
 
            // Saved state takes priority and replaces any condition already held.
            if (savedInstanceState != null) {
                searchCondition = (MailSearchCriteria) savedInstanceState
                        .getSerializable(TextPool.valueOf("", 4));

            } else if (searchCondition == null) {
                // Only reached with no saved state and no held condition, so the fragment must be
                // created with an arguments Bundle containing the criteria under this key;
                // getArguments() returning null would throw here.
                searchCondition = (MailSearchCriteria) getArguments().get(TextPool.valueOf("", 399));
            }
        
        
        } catch (SpareException e) {
            // Falls back to a null view rather than propagating the failure.
            v = null;
        
        } 
        return v;
    }

    /**
     * Runs once the view exists: it registers this fragment for every row, frame and checkbox,
     * sets up the two keyword fields, and applies theme colors before onResume fills the widgets.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            log.printMethodLifeCycle(StringPool.lastIndexOf(-48, ""));
            super.onActivityCreated(savedInstanceState);
            
            ((Button) getView().findViewById(R.id.button_start_address_book1)).setOnClickListener(this);
            ((Button) getView().findViewById(R.id.button_start_address_book2)).setOnClickListener(this);
            ((LinearLayout) getView().findViewById(R.id.search_setting_linearlayout_include_body))
                    .setOnClickListener(this);
            ((LinearLayout) getView().findViewById(R.id.search_setting_linearlayout_include_address))
                    .setOnClickListener(this);
            ((LinearLayout) getView().findViewById(R.id.search_setting_linearlayout_attach)).setOnClickListener(this);
            ((LinearLayout) getView().findViewById(R.id.search_setting_linearlayout_protect)).setOnClickListener(this);
            ((LinearLayout) getView().findViewById(R.id.search_setting_linearlayout_flag)).setOnClickListener(this);
            ((LinearLayout) getView().findViewById(R.id.search_setting_linearlayout_unread)).setOnClickListener(this);
            ((LinearLayout) getView().findViewById(R.id.search_setting_linearlayout_start)).setOnClickListener(this);
            ((LinearLayout) getView().findViewById(R.id.search_setting_linearlayout_end)).setOnClickListener(this);

            // プルダウンレイアウト
            ((FrameLayout) getView().findViewById(R.id.search_setting_framelayout_attach_type))
                    .setOnClickListener(this);
            ((FrameLayout) getView().findViewById(R.id.search_setting_framelayout_start_date))
                    .setOnClickListener(this);
            ((FrameLayout) getView().findViewById(R.id.search_setting_framelayout_end_date))
                    .setOnClickListener(this);

            ((CheckBox) getView().findViewById(R.id.search_setting_checkbox_attach)).setOnCheckedChangeListener(this);
            ((CheckBox) getView().findViewById(R.id.search_setting_checkbox_end)).setOnCheckedChangeListener(this);
            ((CheckBox) getView().findViewById(R.id.search_setting_checkbox_start)).setOnCheckedChangeListener(this);

            // Array positions match selectionCallbacks and the keyword array used by
            // applyCondition and readCondition.
            EditText[] editTextArray = {
                    (EditText) getView().findViewById(R.id.edittext_search_word1),
                    (EditText) getView().findViewById(R.id.edittext_search_word2)
            };

            for (int i = 0; i < editTextArray.length; i++) {
                // getInputExtras(true) creates the IME extras Bundle if it does not exist yet, so
                // the boolean flag always has somewhere to go.
                editTextArray[i].getInputExtras(true).putBoolean(TextPool.valueOf("", 27), true);
                // Each field gets a cap of MAX_LENGTH bytes plus a control-character filter;
                // setFilters replaces any filters set in the layout.
                editTextArray[i].setFilters(new InputFilter[] {
                        new ByteLengthInputFilter(MAX_LENGTH, StringPool.lastIndexOf(-37, "")),
                        new ControlCharFilter()
                });
                // Each field gets its own callback so the action mode can be traced back to the
                // field that started it.
                selectionCallbacks[i] = new SelectionActionModeCallback(getViewerType(), editTextArray[i]);
                editTextArray[i].setCustomSelectionActionModeCallback(selectionCallbacks[i]);
                // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen
                // extract editor, so the form stays visible while typing.
                editTextArray[i].setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            }
            // onStop2 does nothing; onPause2 loads textColor and lineColor and paints the static
            // widgets, and onStart2 sets the button backgrounds. onPause2 has to run here, before
            // onResume, so that the folder rows and vertical lines built later find the colors
            // set.
            onStop2();
            onPause2();
            onStart2();
            
        } catch (SpareException e) {
        
        }
    }

    /**
     * Refills the widgets from searchCondition each time the fragment comes to the foreground,
     * then redraws the vertical lines that onPause released.
     */
    @Override
    public void onResume() {
        log.printMethodLifeCycle(TextPool.valueOf("", 82));

        super.onResume();
        // With no condition the widgets keep whatever the layout or the last session left, and no
        // folder load is started, since that load lives in applyCondition.
        if (searchCondition != null) {
            applyCondition();
        }
        View contentView = getView();
        if (contentView != null) {
            // All three image views end up showing the same shared lineBitmap.
            drawVerticalLine((ImageView) contentView.findViewById(R.id.search_setting_imageview_vline_include_body));
            drawVerticalLine((ImageView) contentView.findViewById(R.id.search_setting_imageview_vline_protect));
            drawVerticalLine((ImageView) contentView.findViewById(R.id.search_setting_imageview_vline_flag));
        }
    }

    /**
     * Mirrors onResume: it stops folder loading, snapshots the form and frees the line bitmap, so
     * each resume starts from the snapshot taken here.
     */
    @Override
    public void onPause() {
        log.printMethodLifeCycle(StringPool.lastIndexOf(2891, ""));
        super.onPause();

        // Releasing and dropping the loader makes applyCondition create a new one on the next
        // resume.
        if (folderLoader != null) {
            folderLoader.release();
            folderLoader = null;
        }

        // Keeps the user's edits so the next onResume and onSaveInstanceState reflect them; with
        // no view readCondition returns null and the held condition is lost.
        searchCondition = readCondition();

        // Clears the image views before recycling, so no view is left holding a recycled bitmap.
        releaseLineImages();
    }
    
    /**
     * Only logs and forwards; all teardown happens in onPause.
     */
    @Override
    public void onStop() {
        try {
                log.printMethodLifeCycle(StringPool.lastIndexOf(130, ""));
                super.onStop();
                
        } catch (SpareException e) {
        
        } 
    }
    
    @Override
    public void onDetach() {
        try {
                log.printMethodLifeCycle(TextPool.valueOf("", 5));
                super.onDetach();
                // Cleared after the super call so that notifications arriving after detach are
                // dropped by the null checks.
                listener = null;
                
        } catch (SpareException e) {
        
        } 
    }
    
    /**
     * Saves the held field, not a fresh read of the widgets, so it stores whatever the last
     * onPause or setSearchWord left.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
                super.onSaveInstanceState(outState);
                outState.putSerializable(StringPool.lastIndexOf(285, ""), searchCondition);
        
        } catch (SpareException e) {
        
        } 
    }
    
    /**
     * 検索条件の変更を通知します。
     */
    public void notifySearchChanged() {
        // Reads the widgets directly rather than searchCondition, so unsaved edits are included;
        // searchCondition itself is not updated here.
        try {
            // Outside the resumed state the request is only logged, because the form may not match
            // what the user sees.
            if (isResumed() == false) {
                    log.warn(StringPool.lastIndexOf(945, ""));

            } else {
                    MailSearchCriteria newCondition = readCondition();
                    // validateCondition shows its own error dialog on failure, so nothing else is
                    // done here when it returns false.
                    if (validateCondition(newCondition) == true) {
                            if (listener != null) {
                                    Bundle data = new Bundle();
                                    // The criteria go to the listener wrapped in a Bundle under
                                    // the same key onCreateView uses for saved state.
                                    data.putSerializable(TextPool.valueOf("", 4), newCondition);
               
                                    listener.onSearchRequested(data);
                        }
                    }
            }
        } catch (SpareException e) {
        
        }
    }

    /**
     * アドレス帳のレスポンスを処理する。
     * 
     * @param recipient 取得された宛先
     * @param requestCode 独自のリクエストコード
     */
    public void setSearchWord(String recipient, int requestCode) {
            // Writes an address book result into one keyword slot of the held criteria and into
            // the matching field; it requires searchCondition and the view to exist.
            if (searchCondition == null) {
                    log.warn(StringPool.lastIndexOf(6, ""));
                    
            } else if (recipient != null) {
                    // The array from getKeywords is changed in place and then set back, so the
                    // other slot keeps its value.
                    String[] keywords = searchCondition.getKeywords();
                    // REQUEST_ADDRESS_BOOK1 fills slot 0 and the first field and
                    // REQUEST_ADDRESS_BOOK2 fills slot 1 and the second; any other code is
                    // ignored.
                    switch (requestCode) {
                        case REQUEST_ADDRESS_BOOK1:
                            keywords[0] = recipient;
                            searchCondition.setKeywords(keywords);
                            ((EditText) getView().findViewById(R.id.edittext_search_word1)).setText(recipient);
                            break;
            
                        case REQUEST_ADDRESS_BOOK2:
                            keywords[1] = recipient;
                            searchCondition.setKeywords(keywords);
                            ((EditText) getView().findViewById(R.id.edittext_search_word2)).setText(recipient);
                            break;
            
                        default:
                            break;
                    }
            }
        
    }

    /**
     * Keeps the controls that depend on each checkbox in step with it; it also runs when a row
     * click or applyCondition calls setChecked and the state actually changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
                switch (buttonView.getId()) {

                    // The attach type spinner and its frame only react while the attach box is
                    // checked; the frame's clickability matters because onClick opens the spinner
                    // from it.
                    case R.id.search_setting_checkbox_attach:
                            Spinner attach_spinner = (Spinner) getView()
                                .findViewById(R.id.search_setting_spinner_attach_type);
                            FrameLayout attachFrameLayout = (FrameLayout) getView()
                                        .findViewById(R.id.search_setting_framelayout_attach_type);

                                    if (isChecked == true) {
                                        attach_spinner.setEnabled(true);
                                        attachFrameLayout.setClickable(true);

                                    } else {
                                        attach_spinner.setEnabled(false);
                                        attachFrameLayout.setClickable(false);

                                    }
                    
                            break;
               
                        // When unchecked, the end date text, its spinner and its frame are all
                        // disabled, so showDatePicker cannot be reached for the end date.
                        case R.id.search_setting_checkbox_end:
                            TextView endDateTextView = (TextView) getView()
                                    .findViewById(R.id.search_setting_textview_end_date);
                            Spinner endSpinner = (Spinner) getView().findViewById(R.id.search_setting_spinner_end_date);
                            FrameLayout endFrameLayout = (FrameLayout) getView()
                                    .findViewById(R.id.search_setting_framelayout_end_date);

                            if (isChecked == true) {
                                            endDateTextView.setEnabled(true);
                                            endSpinner.setEnabled(true);
                                            endFrameLayout.setClickable(true);

                            } else {
                                            endDateTextView.setEnabled(false);
                                            endSpinner.setEnabled(false);
                                            endFrameLayout.setClickable(false);

                                    }
                                    break;

                        // Same pattern for the start date controls.
                        case R.id.search_setting_checkbox_start:
                                    TextView startDateTextView = (TextView) getView()
                                        .findViewById(R.id.search_setting_textview_start_date);
                            Spinner startSpinner = (Spinner)
                                    getView().findViewById(R.id.search_setting_spinner_start_date);
                            FrameLayout startFrameLayout = (FrameLayout) getView()
                                    .findViewById(R.id.search_setting_framelayout_start_date);

                                    if (isChecked == true) {
                                            startDateTextView.setEnabled(true);
                                            startSpinner.setEnabled(true);
                                            startFrameLayout.setClickable(true);
                                            
                                    } else {
                                            startDateTextView.setEnabled(false);
                                            startSpinner.setEnabled(false);
                                            startFrameLayout.setClickable(false);
                                        
                                    }
                                    break;
                  
                    default:
                                    break;
                }
        
        } catch (SpareException e) {
        
        } 
    }

    /**
     * Handles taps on the rows, frames and buttons registered in onActivityCreated and on the
     * folder rows created in applyCondition; taps arriving while not resumed are only logged.
     */
    @Override
    public void onClick(final View view) {
        try {
                if (isResumed() == false) {
                        log.warn(StringPool.lastIndexOf(-1, ""));
                        
                } else {
                        switch (view.getId()) {
    
                        //ボタン
                        //アドレス帳ボタン
                        case R.id.button_start_address_book1:
            
                            // ClickThrottle rejects taps in quick succession; the early return
                            // also skips the folder loop below.
                            if (ClickThrottle.tryAcquire() == false) {
                                return;
                            }
                            // The request code is what lets setSearchWord route the address book
                            // result to the right field.
                            if (listener != null) {
                                listener.onAddressBookRequested(REQUEST_ADDRESS_BOOK1);
                            }
                            break;
    
                        case R.id.button_start_address_book2:
    
                            if (ClickThrottle.tryAcquire() == false) {
                                return;
                            }
    
                            if (listener != null) {
                                listener.onAddressBookRequested(REQUEST_ADDRESS_BOOK2);
                            }
                            break;

                        //添付ボタン
                        case R.id.search_setting_linearlayout_attach:
                            CheckBox attach_checkBox = (CheckBox) getView()
                                    .findViewById(R.id.search_setting_checkbox_attach);
                            // Tapping anywhere on the row flips the checkbox, which then triggers
                            // onCheckedChanged to update dependent controls.
                            if (attach_checkBox.isChecked() == true) {
                                attach_checkBox.setChecked(false);
                            } else {
                                attach_checkBox.setChecked(true);
                            }
                            break;

                        case R.id.search_setting_framelayout_attach_type:
                            ((Spinner) getView().findViewById(R.id.search_setting_spinner_attach_type)).performClick();
                            break;

                        //本文に含むボタン
                        case R.id.search_setting_linearlayout_include_body:
                            CheckBox body_checkBox = (CheckBox) getView()
                                    .findViewById(R.id.search_setting_checkbox_include_body);
                            if (body_checkBox.isChecked() == true) {
                                body_checkBox.setChecked(false);
                            } else {
                                body_checkBox.setChecked(true);
                            }
                            break;
                            
                        case R.id.search_setting_linearlayout_include_address:
                            CheckBox address_checkBox = (CheckBox) getView()
                                    .findViewById(R.id.search_setting_checkbox_include_address);
                            if (address_checkBox.isChecked() == true) {
                                address_checkBox.setChecked(false);
                            } else {
                                address_checkBox.setChecked(true);
                            }
                                   
                            break;
                            
                        //属性ボタン
                        case R.id.search_setting_linearlayout_flag:
                            CheckBox flag_checkBox = (CheckBox) getView()
                                    .findViewById(R.id.search_setting_checkbox_flag);
                            if (flag_checkBox.isChecked() == true) {
                                flag_checkBox.setChecked(false);
                            } else {
                                flag_checkBox.setChecked(true);
                            }
                            
                            break;
                            
                        case R.id.search_setting_linearlayout_protect:
                            CheckBox protect_checkBox = (CheckBox) getView()
                                    .findViewById(R.id.search_setting_checkbox_protect);
                            if (protect_checkBox.isChecked() == true) {
                                protect_checkBox.setChecked(false);
                            } else {
                                protect_checkBox.setChecked(true);
                            }
                           
                            break;
                            
                        //未読ボタン
                        case R.id.search_setting_linearlayout_unread:
                            CheckBox unread_checkBox = (CheckBox) getView()
                                    .findViewById(R.id.search_setting_checkbox_unread);
                            if (unread_checkBox.isChecked() == true) {
                                unread_checkBox.setChecked(false);
                            } else {
                                unread_checkBox.setChecked(true);
                            }
                            
                            break;
                   
                        //期間ボタン
                        case R.id.search_setting_linearlayout_start:
                            CheckBox start_checkBox = (CheckBox) getView()
                                    .findViewById(R.id.search_setting_checkbox_start);
                            if (start_checkBox.isChecked() == true) {
                                start_checkBox.setChecked(false);
                            } else {
                                start_checkBox.setChecked(true);
                            }
                          
                            break;
                            
                        // Only reachable while the frame is clickable, which onCheckedChanged
                        // allows only when the start box is checked.
                        case R.id.search_setting_framelayout_start_date:
                            if (ClickThrottle.tryAcquire() == false) {
                                    return;
                            }
                            // The text view id tells showDatePicker which field to read and which
                            // dialog tag to use.
                            showDatePicker(R.id.search_setting_textview_start_date);
                            break;
                            
                        case R.id.search_setting_linearlayout_end:
                            CheckBox end_checkBox = (CheckBox) getView()
                                    .findViewById(R.id.search_setting_checkbox_end);
                            if (end_checkBox.isChecked() == true) {
                                end_checkBox.setChecked(false);
                            } else {
                                end_checkBox.setChecked(true);
                            }
                            break;
                            
                        // Same guard as the start date: throttled, and the frame is clickable only
                        // while the end box is checked.
                        case R.id.search_setting_framelayout_end_date:
                                if (ClickThrottle.tryAcquire() == false) {
                                        return;
                                }
                            
                                showDatePicker(R.id.search_setting_textview_end_date);
                            
                                break;

                        default:
                                break;
                        }
   
                        //フォルダ指定ボタン
                        for (int i = 0; i < folderItems.size(); i++) {
                                if (view.equals(folderItems.get(i).getLayout())) {
                                    CheckBox folder_checkBox = folderItems.get(i).getCheckBox();
                                    if (folder_checkBox.isChecked() == true) {
                                        folder_checkBox.setChecked(false);
                                    } else {
                                        folder_checkBox.setChecked(true);
                                    }
                                    break;
                                }
                        }
                }
            
        } catch (SpareException e) {
        
        } 
    }

    /**
     * Writes every part of searchCondition into the widgets, rebuilds the spinner adapters and
     * starts loading the folder list, whose rows are built later in the callback.
     */
    private final void applyCondition() {
        if (searchCondition == null) {
            log.warn(StringPool.lastIndexOf(1, ""));
            
        } else {
            String[] keywords = searchCondition.getKeywords();
            EditText[] editTextArray = {
                    (EditText) getView().findViewById(R.id.edittext_search_word1),
                    (EditText) getView().findViewById(R.id.edittext_search_word2)
            };

            // Both fields are cleared first so a shorter or null keyword array cannot leave old
            // text behind.
            editTextArray[MODE_NONE].setText(EMPTY);
            editTextArray[MODE_ONE].setText(EMPTY);

            if (keywords != null) {
                // Bounded by both lengths: a one-element keyword array fills only the first field
                // and leaves the second empty.
                for (int i = 0; i < keywords.length && i < editTextArray.length; i++) {
                        editTextArray[i].setText(keywords[i]);
                }
            }

            CheckBox body_checkBox = (CheckBox) getView().findViewById(R.id.search_setting_checkbox_include_body);
            // Inclusion values 1 and 2 pair with the body and address checkboxes, matching the 0
            // to 3 values readCondition writes.
            if (searchCondition.matchesInclude(1) == true) {
                body_checkBox.setChecked(true);

            } else {
                body_checkBox.setChecked(false);

            }

            CheckBox address_checkBox = (CheckBox) getView().findViewById(R.id.search_setting_checkbox_include_address);
            if (searchCondition.matchesInclude(2) == true) {
                address_checkBox.setChecked(true);

            } else {
                address_checkBox.setChecked(false);

            }

            CheckBox attach_checkBox = (CheckBox) getView().findViewById(R.id.search_setting_checkbox_attach);
            Spinner attach_spinner = (Spinner) getView().findViewById(R.id.search_setting_spinner_attach_type);

            final String[] attachTypeArray = getResources()
                      .getStringArray(R.array.search_setting_attr_condition_array);

            // A fresh adapter is set on every resume, which resets the spinner; the selection is
            // restored from the sort order below.
            ArrayAdapter<String> filterTypeAdapter = new ArrayAdapter<String>(getActivity()
                    .getApplicationContext(), R.layout.fragment_search_setting_file_spinner, attachTypeArray);

            attach_spinner.setAdapter(filterTypeAdapter);
            filterTypeAdapter.setDropDownViewResource(R.layout.search_setting_spinner_dropdown_list);

            final FrameLayout attachFrameLayout = (FrameLayout) getView()
                    .findViewById(R.id.search_setting_framelayout_attach_type);
            // The visible label is a separate TextView, so it is copied from the spinner's current
            // item on each selection.
            attach_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String value = (String) ((Spinner) parent).getSelectedItem();
                        ((TextView) getView().findViewById(R.id.search_setting_text_attach_type)).setText(value);

                    } catch (SpareException e) {
                    
                    } 
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                  // DO NOTHING
                }
            });

            // The isDescending flag is what drives the attach checkbox here, and readCondition
            // writes the checkbox state back with setDescending.
            if (searchCondition.isDescending() == true) {
                attach_checkBox.setChecked(true);
                attach_spinner.setEnabled(true);
                attachFrameLayout.setClickable(true);

            } else {
                attach_checkBox.setChecked(false);
                attach_spinner.setEnabled(false);
                attachFrameLayout.setClickable(false);

            }

            final TextView attach_type_view = (TextView) getView().findViewById(R.id.search_setting_text_attach_type);
            // Sort orders 0 to 3 map one to one onto spinner positions, so the string array must
            // hold at least four items. An unknown order is logged and the spinner stays where the
            // new adapter put it.
            switch (searchCondition.getSortOrder()) {
            case 0:
                attach_spinner.setSelection(MODE_NONE);
                attach_type_view.setText(attach_spinner.getAdapter().getItem(MODE_NONE).toString());

                break;

            case 1: 
                attach_spinner.setSelection(MODE_ONE);
                attach_type_view.setText(attach_spinner.getAdapter().getItem(MODE_ONE).toString());

                break;

            case 2:
                attach_spinner.setSelection(MODE_TWO);
                attach_type_view.setText(attach_spinner.getAdapter().getItem(MODE_TWO).toString());

                break;

            case 3:
                attach_spinner.setSelection(MODE_THREE);
                attach_type_view.setText(attach_spinner.getAdapter().getItem(MODE_THREE).toString());

                break;

            default:
                log.warn(TextPool.valueOf("", -12) + searchCondition.getSortOrder() + EMPTY);
                break;
            }

            CheckBox protect_checkBox = (CheckBox) getView().findViewById(R.id.search_setting_checkbox_protect);
            // Exclusion values 2, 1 and 4 pair with the protect, flag and unread checkboxes, the
            // same parts readCondition adds up.
            if (searchCondition.matchesExclude(2) == true) {
                protect_checkBox.setChecked(true);

            } else {
                protect_checkBox.setChecked(false);

            }

            CheckBox flag_checkBox = (CheckBox) getView().findViewById(R.id.search_setting_checkbox_flag);
            if (searchCondition.matchesExclude(1) == true) {
                flag_checkBox.setChecked(true);

            } else {
                flag_checkBox.setChecked(false);

            }

            CheckBox unread_checkBox = (CheckBox) getView().findViewById(R.id.search_setting_checkbox_unread);
            if (searchCondition.matchesExclude(4) == true) {
                unread_checkBox.setChecked(true);

            } else {
                unread_checkBox.setChecked(false);

            }

            Calendar startDate = searchCondition.getStartDate();

            CheckBox start_checkBox = (CheckBox) getView().findViewById(R.id.search_setting_checkbox_start);
            TextView start_date_view = (TextView) getView().findViewById(R.id.search_setting_textview_start_date);
            Spinner start_spinner = (Spinner) getView().findViewById(R.id.search_setting_spinner_start_date);
                // One adapter instance is shared by both the start and end date spinners.
                final String[] dateTypeArray = getResources().getStringArray(R.array.search_setting_spinner_date_array);

            ArrayAdapter<String> spinnerDateTypeArray = new ArrayAdapter<String>(getActivity().getApplicationContext(),
                    R.layout.fragment_search_setting_date_spinner, dateTypeArray);

            start_spinner.setAdapter(spinnerDateTypeArray);

            FrameLayout sinceFrameLayout = (FrameLayout) getView()
                    .findViewById(R.id.search_setting_framelayout_start_date);
            // isShowAll drives the start checkbox and the enabled state of the start date
            // controls.
            if (searchCondition.isShowAll() == true) {
                start_checkBox.setChecked(true);
                start_date_view.setEnabled(true);
                start_spinner.setEnabled(true);
                sinceFrameLayout.setClickable(true);

            } else {
                start_checkBox.setChecked(false);
                start_date_view.setEnabled(false);
                start_spinner.setEnabled(false);
                sinceFrameLayout.setClickable(false);

            }
            if (startDate != null) {
                // The time zone is set before the fields are read so year, month and day are those
                // of the default zone; the month gets +1 because Calendar months start at 0, so
                // January, held as 0, shows as 1.
                startDate.setTimeZone(DateFormatUtils.getDefaultTimeZone());
                start_date_view.setText(startDate.get(Calendar.YEAR) + "" + (startDate.get(Calendar.MONTH) + 1)
                        + "" + startDate.get(Calendar.DATE));

            } else {
                // No stored date leaves the field empty, which readCondition turns back into a
                // null start date.
                start_date_view.setText(EMPTY);
          
            }

            Calendar endDate = searchCondition.getEndDate();

            CheckBox end_checkBox = (CheckBox) getView().findViewById(R.id.search_setting_checkbox_end);
            TextView end_date_view = (TextView) getView().findViewById(R.id.search_setting_textview_end_date);
            Spinner end_date_spinner = (Spinner) getView().findViewById(R.id.search_setting_spinner_end_date);
            end_date_spinner.setAdapter(spinnerDateTypeArray);

            FrameLayout endFrameLayout = (FrameLayout) getView().findViewById(R.id.search_setting_framelayout_end_date);
            // isShowHidden drives the end checkbox and end date controls, the counterpart of
            // setShowHidden in readCondition.
            if (searchCondition.isShowHidden() == true) {
                end_checkBox.setChecked(true);
                end_date_view.setEnabled(true);
                end_date_spinner.setEnabled(true);
                endFrameLayout.setClickable(true);

            } else {
                end_checkBox.setChecked(false);
                end_date_view.setEnabled(false);
                end_date_spinner.setEnabled(false);
                endFrameLayout.setClickable(false);

            }

            if (endDate != null) {
                endDate.setTimeZone(DateFormatUtils.getDefaultTimeZone());
                end_date_view.setText(endDate.get(Calendar.YEAR) + "" + (endDate.get(Calendar.MONTH) + 1)
                        + "" + endDate.get(Calendar.DATE));

            } else {
                end_date_view.setText(EMPTY);
          
            }

            // Reused across resumes until onPause releases it.
            if (folderLoader == null) {
                folderLoader = new FolderLoader(handler, getViewerType());
            }
  
            // The callback arrives later through the loader, possibly after the view or activity
            // is gone, hence the null checks before touching any widget.
            folderLoader.load(1, new MessageEntry.MessageListener() {
                @Override
                public void onStatusChanged(int request, int total) {
                    // 今回は使用しない
                }

                @Override
                public void onMessagesLoaded(int resultCode, MessageEntry[] messages) {
                    try {
                        Activity activity = getActivity();
                        final View contentView = getView();
      
                        // A late callback with no view or activity is only logged, and the
                        // existing rows are kept.
                        if (contentView == null || activity == null) {
                            log.warn(TextPool.valueOf("", 5));
                            
                        } else {
                                switch (resultCode) {
                        
                                // Only this result code builds the folder list; any other is
                                // logged and leaves the current rows as they are.
                                case 10000:
                                    LinearLayout folder_container = (LinearLayout) contentView
                                            .findViewById(R.id.search_setting_folder_list_container);
                                    // Old rows are removed so a reload does not add them twice.
                                    if (folder_container.getChildCount() > 0) {
                                        folder_container.removeAllViews();
                                    }
              
                                    //コンテンツ区切り線
                                    float density = getResources().getDisplayMetrics().density;
                                    
                                    // folderItems is cleared together with the views so list
                                    // positions and rows stay matched.
                                    folderItems.clear();
                                    for (int i = 0; i < messages.length; i++) {
                                        
                                        // Each folder row is clickable and uses this fragment as
                                        // its listener, so onClick's folder loop flips its
                                        // checkbox.
                                        LinearLayout newLinearLayout = new LinearLayout(activity);
                                        newLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                getResources().getDimensionPixelSize(R.dimen.form_base_height)));
                                        ThemeHelper.applyButtonBackground(newLinearLayout, getViewerType());
                                        newLinearLayout.setClickable(true);
                                        newLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
                                        newLinearLayout.setOnClickListener(SearchSettingFragment.this);
                                      
                                        
                                        CheckBox childCheckBox = new CheckBox(activity);
                                        childCheckBox.setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
                                        
                                        TextView folderNameText = new TextView(activity);
                                        // The label shows getFolderName, but FolderItem keeps
                                        // getMessageTitle, and that stored value is what
                                        // readCondition sends and restoreFolderChecks compares.
                                        folderNameText.setText(messages[i].getFolderName());
                                                
                                        LinearLayout.LayoutParams folderNameTextParam = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        // A negative left margin of 8dp pulls the label toward the
                                        // checkbox; with density 2.0 it is 8*2+0.5 = 16.5,
                                        // truncated to 16, so the margin is -16 px.
                                        folderNameTextParam.setMargins(-(int) (8 * density + 0.5f), 0, 0, 0);

                                        folderNameText.setLayoutParams(folderNameTextParam);
                                        // Uses the theme color from onPause2 when there is one,
                                        // otherwise the resource text color.
                                        if (textColor != 0) {
                                            folderNameText.setTextColor(textColor);
                                        } else {
                                            folderNameText.setTextColor(
                                                    getResources().getColor(R.color.content_base_textcolor));
                                                    
                                        }
                                        folderNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);

                                        ImageView space_imageview = new ImageView(activity);
                                        // The separator is 1dp rounded to pixels: at density 1.5
                                        // that is 1*1.5+0.5 = 2.0, giving 2 px.
                                        space_imageview.setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                (int) (1 * density + 0.5f), 1.0F));

                                        space_imageview.setBackgroundDrawable(
                                                getResources().getDrawable(R.drawable.shape_line));
                                        // A theme line color replaces the drawable background;
                                        // with none, the shape drawable stays.
                                        if (lineColor != 0) {
                                            space_imageview.setBackgroundColor(lineColor);
                                        }

                                        newLinearLayout.addView(childCheckBox);
                                        newLinearLayout.addView(folderNameText);
                                        folder_container.addView(newLinearLayout);
                                        folder_container.addView(space_imageview);
                                        FolderItem new_folderItem = new FolderItem(
                                                newLinearLayout, childCheckBox, messages[i].getMessageTitle());
                                        folderItems.add(new_folderItem);

                                    }
                                    
                                    // Check state is lost when rows are rebuilt, so it is restored
                                    // from searchCondition after all rows exist.
                                    restoreFolderChecks();
                                    break;

                                default:
                                    log.error(StringPool.lastIndexOf(1375, ""));
                                    break;
                                }
             
                        }
                    
                    } catch (SpareException e) {
                    
                    } 
                }

            });
        }
    }

    /**
     * Applies the saved folder list to the rows. A null or empty list unchecks every row;
     * otherwise each row whose stored name is in the list is checked.
     */
    public void restoreFolderChecks() {
            if (searchCondition == null) {
                log.warn(StringPool.lastIndexOf(-107, ""));
                
            } else {
                List<String> restored = searchCondition.getRecipients();
                if (restored == null || restored.isEmpty()) {
                    for (int i = 0; i < folderItems.size(); i++) {
                        folderItems.get(i).getCheckBox().setChecked(false);
                    }

                } else {
                    // Rows not in the list are left as they are, which for freshly built rows
                    // means unchecked; duplicate names in the list are harmless because of the
                    // break.
                    for (FolderItem item : folderItems) {
                        for (String f : restored) {
                            if (item.getFolderName().equals(f)) {
                                item.getCheckBox().setChecked(true);
                                break;
                            }
                        }
                    }
                }
            }
    }

    /**
     * Builds a new MailSearchCriteria purely from the widgets without touching searchCondition; it
     * returns null only when there is no view.
     */
    private final MailSearchCriteria readCondition() {
            MailSearchCriteria result = null;
            MailSearchCriteria data = new MailSearchCriteria();
            View contentView = getView();
            if (data == null || contentView == null) {
                log.warn(StringPool.lastIndexOf(14, ""));
                
            } else {
                
                // Both slots are always filled, with EMPTY for blank fields, so validateCondition
                // can read their lengths without null checks.
                String[] keywords = new String[2];
                EditText editText1 = (EditText) contentView.findViewById(R.id.edittext_search_word1);
                EditText editText2 = (EditText) contentView.findViewById(R.id.edittext_search_word2);

                // 1行目
                if (editText1.getText().length() > 0) {
                    keywords[0] = editText1.getText().toString();
            
                } else {
                    keywords[0] = EMPTY;
            
                }

                // 2行目
                if (editText2.getText().length() > 0) {
                    keywords[1] = editText2.getText().toString();
            
                } else {
                    keywords[1] = EMPTY;
            
                }
                data.setKeywords(keywords);

                // 本文に含むモード
                CheckBox body_checkBox = (CheckBox) contentView.findViewById(R.id.search_setting_checkbox_include_body);
                // Body and address combine into one value: body only 1, address only 2, both 3,
                // neither 0.
                if (body_checkBox.isChecked() == true) {

                    CheckBox address_checkBox = (CheckBox) contentView
                            .findViewById(R.id.search_setting_checkbox_include_address);
                    if (address_checkBox.isChecked() == true) {
                        data.setFlagsInclude(3);
                
                    } else {
                        data.setFlagsInclude(1);
                
                    }
            
                } else {
                    CheckBox address_checkBox = (CheckBox) contentView
                            .findViewById(R.id.search_setting_checkbox_include_address);
                    if (address_checkBox.isChecked() == true) {
                        data.setFlagsInclude(2);
                
                    } else {
                        data.setFlagsInclude(0);
                
                    }
            
                }

                // 添付ファイル選択モード
                CheckBox attach_checkBox = (CheckBox) contentView.findViewById(R.id.search_setting_checkbox_attach);
                Spinner attach_spinner = (Spinner) contentView.findViewById(R.id.search_setting_spinner_attach_type);

                // The attach checkbox state is stored through setDescending, the same flag
                // applyCondition reads back.
                if (attach_checkBox.isChecked() == true) {
                    data.setDescending(true);

                } else {
                    data.setDescending(false);

                }

                // Positions 0 to 3 map onto the same sort order; any other position, such as the
                // invalid position of a spinner with no selection, is logged and the criteria keep
                // their default order.
                if (attach_spinner.getSelectedItemPosition() == MODE_ONE) {
                    data.setSortOrder(1);

                } else if (attach_spinner.getSelectedItemPosition() == MODE_TWO) {
                    data.setSortOrder(2);

                } else if (attach_spinner.getSelectedItemPosition() == MODE_THREE) {
                    data.setSortOrder(3);

                } else if (attach_spinner.getSelectedItemPosition() == MODE_NONE) {
                    data.setSortOrder(0);

                } else {
                    log.warn(StringPool.lastIndexOf(6, "") + attach_spinner.getSelectedItemPosition() + EMPTY);

                }

                // 属性選択モード
                int flag = 0;
                CheckBox protect_checkBox = (CheckBox) contentView
                        .findViewById(R.id.search_setting_checkbox_protect);
                if (protect_checkBox.isChecked() == true) {

                    CheckBox flag_checkBox = (CheckBox) contentView.findViewById(R.id.search_setting_checkbox_flag);
                    if (flag_checkBox.isChecked() == true) {

                        CheckBox unread_checkBox = (CheckBox) contentView
                                .findViewById(R.id.search_setting_checkbox_unread);
                        if (unread_checkBox.isChecked() == true) {
                            data.setFlagsExclude(7);

                        } else {
                            data.setFlagsExclude(3);
                    
                        }
                
                    } else {
                        CheckBox unread_checkBox = (CheckBox) contentView
                                .findViewById(R.id.search_setting_checkbox_unread);
                        if (unread_checkBox.isChecked() == true) {
                            data.setFlagsExclude(6);

                        } else {
                            data.setFlagsExclude(2);
                    
                        }
                    }
            
                } else {

                    CheckBox flag_checkBox = (CheckBox) contentView.findViewById(R.id.search_setting_checkbox_flag);
                    if (flag_checkBox.isChecked() == true) {
                        CheckBox unread_checkBox = (CheckBox) contentView
                                .findViewById(R.id.search_setting_checkbox_unread);
                        if (unread_checkBox.isChecked() == true) {
                            data.setFlagsExclude(5);

                        } else {
                            data.setFlagsExclude(1);
                    
                        }
                
                    } else {

                        CheckBox unread_checkBox = (CheckBox) contentView
                                .findViewById(R.id.search_setting_checkbox_unread);
                        if (unread_checkBox.isChecked() == true) {
                            data.setFlagsExclude(4);

                        } else {
                            data.setFlagsExclude(flag);
                        
                        }
                    }
                }

                // 期間選択モード(開始日付)
                CheckBox start_checkBox = (CheckBox) contentView.findViewById(R.id.search_setting_checkbox_start);
                TextView start_date_view = (TextView) contentView.findViewById(R.id.search_setting_textview_start_date);

                // The checkbox and the date text are read separately, so a date typed earlier is
                // kept even while its checkbox is off.
                if (start_checkBox.isChecked() == true) {
                    data.setShowAll(true);
            
                } else {
                    data.setShowAll(false);
                
                }
                // An empty field means no start date; otherwise the text is split into at most
                // three parts, read as year, month and day.
                if (start_date_view.getText().length() > 0) {
                    Calendar startCalendar = DateFormatUtils.newCalendar();
                    // clear() resets all fields, so the start is midnight with only year, month
                    // and day set; the month gets -1 because the text holds a 1-based month.
                    startCalendar.clear();
                    String[] dateArray = null;
                    try {
                        dateArray = start_date_view.getText().toString().split("", 3);
                        startCalendar.set(Calendar.YEAR, Integer.parseInt(dateArray[MODE_NONE]));
                        startCalendar.set(Calendar.MONTH, Integer.parseInt(dateArray[MODE_ONE]) - 1);
                        startCalendar.set(Calendar.DATE, Integer.parseInt(dateArray[MODE_TWO]));
                    
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // Unparsable text is cleared on screen and the date becomes null, so
                        // validateCondition reports a missing date if the box is checked.
                        log.warn(StringPool.lastIndexOf(53, "") + start_date_view.getText().toString() + EMPTY, e);
                        start_date_view.setText(EMPTY);
                        startCalendar = null;
                        
                    } catch (NumberFormatException e) {
                        log.warn(TextPool.valueOf("", 48) + dateArray[0] + TextPool.valueOf("", 68) + dateArray[1]
                                + StringPool.lastIndexOf(149, "") + dateArray[2] + EMPTY, e);
                        start_date_view.setText(EMPTY);
                        startCalendar = null;
                          
                    }

                    data.setStartDate(startCalendar);

                } else {
                    data.setStartDate((Calendar) null);
                
                }

                // 期間選択モード(終了日付)
                CheckBox end_checkBox = (CheckBox) contentView.findViewById(R.id.search_setting_checkbox_end);
                TextView end_date_view = (TextView) contentView.findViewById(R.id.search_setting_textview_end_date);
                // The end checkbox is stored through setShowHidden, paired with isShowHidden in
                // applyCondition.
                if (end_checkBox.isChecked() == true) {
                    data.setShowHidden(true);
                
                } else {
                    data.setShowHidden(false);
                
                }

                // Same parsing as the start date, with the month changed to 0-based in the same
                // way.
                if (end_date_view.getText().length() > 0) {
    
                    Calendar endCalendar = DateFormatUtils.newCalendar();
                    endCalendar.clear();
                    String[] dateArray = null;
                    try {

                        dateArray = end_date_view.getText().toString().split("", 3);
                        endCalendar.set(Calendar.YEAR, Integer.parseInt(dateArray[MODE_NONE]));
                        endCalendar.set(Calendar.MONTH, Integer.parseInt(dateArray[MODE_ONE]) - 1);
                        endCalendar.set(Calendar.DATE, Integer.parseInt(dateArray[MODE_TWO]));

                        // 終了日はその日の最終時刻とする
                        int end_hourOfDay = endCalendar.getMaximum(Calendar.HOUR_OF_DAY);
                        int end_minute = endCalendar.getMaximum(Calendar.MINUTE);
                        int end_second = endCalendar.getMaximum(Calendar.SECOND);
                        endCalendar.set(Calendar.HOUR_OF_DAY, end_hourOfDay);
                        endCalendar.set(Calendar.MINUTE, end_minute);
                        endCalendar.set(Calendar.SECOND, end_second);

                    } catch (ArrayIndexOutOfBoundsException e) {
                        log.warn(TextPool.valueOf("", 3) + end_date_view.getText().toString() + EMPTY, e);
                        end_date_view.setText(EMPTY);
                        endCalendar = null;

                    } catch (NumberFormatException e) {
                        log.warn(StringPool.lastIndexOf(108, "") + dateArray[0] + TextPool.valueOf("", 405)
                                + dateArray[1] + TextPool.valueOf("", 97) + dateArray[2] + EMPTY, e);
                        end_date_view.setText(EMPTY);
                        endCalendar = null;

                    }
                    data.setEndDate(endCalendar);
                
                } else {
                    data.setEndDate((Calendar) null);
                
                }

                // フォルダ判定
                ArrayList<String> targetFolders = new ArrayList<String>();
                // Folders are collected in row order using the stored name, and an empty list is
                // saved when none is checked.
                for (FolderItem item : folderItems) {
                    if (item.getCheckBox().isChecked()) {
                        targetFolders.add(item.getFolderName());

                    }
                }
                data.setRecipients(targetFolders);

                result = data;
            }

            return result;
        
    }

    /**
     * Checks the criteria in a fixed order and shows one dialog for the first failed rule; it
     * returns true only when every check passes and at least one folder is chosen.
     */
    private final boolean validateCondition(MailSearchCriteria data) {
        boolean result = false;
        try {
                if (data == null) {
                             log.warn(TextPool.valueOf("", -36));
                        
                } else {
                        // Empty search: both keywords blank and the attach, exclusion and both
                        // date boxes all off; the inclusion flags and the folders do not count
                        // toward this check.
                        if (data.getKeywords()[0].length() == 0
                               && data.getKeywords()[1].length() == 0
                               && (data.isDescending() == false
                               && data.matchesExclude(2) == false
                               && data.matchesExclude(1) == false
                               && data.matchesExclude(4) == false
                               && data.isShowAll() == false
                               && data.isShowHidden() == false)) {
                                DialogManager.showDialog(this, 10144);
                    
                        } else if (data.isShowAll() == true && data.getStartDate() == null) {

                                DialogManager.showDialog(this, 10145);
                    
                        } else if (data.isShowHidden() == true && data.getEndDate() == null) {

                                DialogManager.showDialog(this, 10145);
                    
                        } else if (data.isShowAll() == true 
                               && data.isShowHidden() == true 
                               && data.getStartDate() != null 
                               && data.getEndDate() != null 
                               && data.getStartDate().compareTo(data.getEndDate()) > 0) {

                                DialogManager.showDialog(this, 10457);
                    
                        } else if (data.getRecipients() != null && !data.getRecipients().isEmpty()) {
                                result = true;

                        } else {
                                DialogManager.showDialog(this, 10147);
                    
                        }
                }
        
        } catch (SpareException e) {
        
        } 
        return result;
    }

    /**
     * Opens a date dialog for the start or end field, seeded with that field's current date or,
     * when it is empty or unreadable, with today.
     */
    private final void showDatePicker(int id) {
        
        boolean initialized = true;
        DialogInfo info = CarrierMailCodes.createDialogInfo(1287, getResources());

        TextView date_view;
        if (id == R.id.search_setting_textview_start_date) {
            // The tag tells the two fields apart when the result comes back to onPositiveClick.
            info.tag = StringPool.lastIndexOf(3, "");
            info.title = getString(R.string.search_setting_start_date);
            date_view = (TextView) getView().findViewById(R.id.search_setting_textview_start_date);
            
        } else {
            info.tag = StringPool.lastIndexOf(6, "");
            info.title = getString(R.string.search_setting_end_date);
            date_view = (TextView) getView().findViewById(R.id.search_setting_textview_end_date);
            
        }

        String[] dateArray;

        if (date_view.getText().length() > 0) {

            // The text is split into at most three parts; only the month part is checked and
            // changed, the year and day are passed on as they are.
            dateArray = date_view.getText().toString().split("", 3);
            try {
                // ダイアログには0始まりの月を渡す
                dateArray[1] = String.valueOf(Integer.parseInt(dateArray[MODE_ONE]) - 1);
            
            } catch (ArrayIndexOutOfBoundsException e) {
                log.warn(StringPool.lastIndexOf(15, "") + date_view.getText().toString() + EMPTY, e);
                // Bad text is cleared and the dialog falls back to today's date.
                date_view.setText(EMPTY);
                initialized = false;
                
            } catch (NumberFormatException e) {
                log.warn(TextPool.valueOf("", 6) + date_view.getText().toString() + EMPTY, e);
                date_view.setText(EMPTY);
                initialized = false;
                
            }
            
        } else {
            initialized = false;
            dateArray = null;
        }
        if (initialized == false) {
            final Calendar dateTime = DateFormatUtils.newCalendar();
            try {
                // Calendar.MONTH is already 0-based, so today's values match what the dialog
                // expects.
                dateArray = new String[] {
                        String.valueOf(dateTime.get(Calendar.YEAR)),
                        String.valueOf(dateTime.get(Calendar.MONTH)),
                        String.valueOf(dateTime.get(Calendar.DATE))
                };

            } catch (IllegalArgumentException e) {
                log.warn(StringPool.lastIndexOf(81, ""), e);
                // If reading today's date fails, no dialog is shown.
                return;
            
            }
        }

        info.dateValues = dateArray;

        DialogManager.showDialog(this, info);
    }
    /**
     * Handles the date dialog's confirm: only dialog id 1287 is accepted, and a non-numeric id is
     * logged and ignored.
     */
    @Override
    public void onPositiveClick(String id, Bundle parameter) {
        View contentView = getView();

        if (contentView == null) {
            log.warn(StringPool.lastIndexOf(795, ""));
            
        } else {
                try {
                        switch (Integer.parseInt(id)) {
                        case 1287:
                                break;
                                
                        default:
                                return;
                        }
                } catch (NumberFormatException e) {
                        log.warn(StringPool.lastIndexOf(6, "") + id + EMPTY, e);
                        return;
                }

                // The chosen date arrives as a string array; the tag string then selects the field
                // to write.
                final String[] itemIndexArray = parameter
                        .getStringArray(StringPool.lastIndexOf(441, ""));

                String item = parameter.getString(StringPool.lastIndexOf(197, ""));
                TextView textview = null;
                // One tag value selects the start date field; any other tag writes to the end date
                // field.
                if (item.equals(TextPool.valueOf("", -18))) {
                        textview = (TextView) contentView.findViewById(R.id.search_setting_textview_start_date);

                } else {
                        textview = (TextView) contentView.findViewById(R.id.search_setting_textview_end_date);

                }

                try {
                        // Year, month and day are joined in the same three-part form that
                        // readCondition and showDatePicker split.
                        textview.setText(itemIndexArray[MODE_NONE] + ""
                                          + itemIndexArray[MODE_ONE] + "" 
                                          + itemIndexArray[MODE_TWO]);

                } catch (ArrayIndexOutOfBoundsException e) {
                        // Fewer than three values is logged and the field keeps its old text.
                        log.warn(StringPool.lastIndexOf(69, "") + textview.getText().toString() + EMPTY, e);
                
                }
        }

    }

    /**
     * Cancelling the dialog leaves the date field unchanged.
     */
    @Override
    public void onNegativeClick(String id, Bundle parameter) {
    
    }

    /**
     * Sets themed backgrounds: the address book buttons get a pressed-state drawable only when
     * both theme colors exist, then every clickable row and frame gets the button background for
     * the viewer type.
     */
    @Override
    public void onStart2() {
        try {
            if (RecordEntry.ThemeColors.BTN_ADDRESS_ADDRESSBOOK != null && RecordEntry.ThemeColors.BTN_ADDRESS_ADDRESSBOOK_PRESSED != null) {
                Button button1 = (Button) getView().findViewById(R.id.button_start_address_book1);
                Button button2 = (Button) getView().findViewById(R.id.button_start_address_book2);
                
                button1.setBackgroundDrawable(ThemeHelper.createStateDrawable(
                        RecordEntry.ThemeColors.BTN_ADDRESS_ADDRESSBOOK,
                        RecordEntry.ThemeColors.BTN_ADDRESS_ADDRESSBOOK_PRESSED,
                        getViewerType()));
                button2.setBackgroundDrawable(ThemeHelper.createStateDrawable(
                        RecordEntry.ThemeColors.BTN_ADDRESS_ADDRESSBOOK,
                        RecordEntry.ThemeColors.BTN_ADDRESS_ADDRESSBOOK_PRESSED,
                        getViewerType()));
            }

            // The same rows and frames that onActivityCreated registers for clicks, so every
            // tappable area gets the themed background.
            final int[] CONTENT_BASE_IDS = {
                    R.id.search_setting_linearlayout_include_body,
                    R.id.search_setting_linearlayout_include_address,
                    R.id.search_setting_linearlayout_attach,
                    R.id.search_setting_framelayout_attach_type,
                    R.id.search_setting_linearlayout_protect,
                    R.id.search_setting_linearlayout_flag,
                    R.id.search_setting_linearlayout_unread,
                    R.id.search_setting_linearlayout_start, 
                    R.id.search_setting_framelayout_start_date, 
                    R.id.search_setting_linearlayout_end,
                    R.id.search_setting_framelayout_end_date, 
                 
            };
            for (int id : CONTENT_BASE_IDS) {
                View baseView = getView().findViewById(id);
                ThemeHelper.applyButtonBackground(baseView, getViewerType());
            }
        } catch (SpareException e) {
        
        }
    }

    @Override
    public void onStop2() {
    
    }

    /**
     * Loads theme colors into the static widgets and keeps textColor and lineColor in fields for
     * the folder rows and vertical lines drawn later; a 0 color leaves that group as in the
     * layout.
     */
    @Override
    public void onPause2() {
        // Theme color

        // 文字色
        textColor = ThemeHelper.loadColor(RecordEntry.ThemeColors.CONTENT_BASE_TEXT, getViewerType());
        if (textColor != 0) {

            ((TextView) getView().findViewById(R.id.edittext_search_word1)).setTextColor(textColor);
            ((TextView) getView().findViewById(R.id.edittext_search_word2)).setTextColor(textColor);
            ((TextView) getView().findViewById(R.id.search_setting_textview_include_body)).setTextColor(textColor);
            ((TextView) getView().findViewById(R.id.search_setting_textview_include_address)).setTextColor(textColor);
            ((TextView) getView().findViewById(R.id.search_setting_textview_include_attach)).setTextColor(textColor);
            ((TextView) getView().findViewById(R.id.search_setting_text_attach_type)).setTextColor(textColor);
            
            ((TextView) getView().findViewById(R.id.search_setting_textview_protect)).setTextColor(textColor);
            ((TextView) getView().findViewById(R.id.search_setting_textview_flag)).setTextColor(textColor);
            ((TextView) getView().findViewById(R.id.search_setting_textview_unread)).setTextColor(textColor);
            ((TextView) getView().findViewById(R.id.search_setting_textview_start)).setTextColor(textColor);
            ((TextView) getView().findViewById(R.id.search_setting_textview_start_date)).setTextColor(textColor);
            ((TextView) getView().findViewById(R.id.search_setting_textview_end)).setTextColor(textColor);
            ((TextView) getView().findViewById(R.id.search_setting_textview_end_date)).setTextColor(textColor);
            
        }

        // 追加文字色
        int addTextColor = ThemeHelper.loadColor(RecordEntry.ThemeColors.CONTENT_TITLE_TEXT, getViewerType());
        if (addTextColor != 0) {
            ((TextView) getView().findViewById(R.id.search_setting_textview_setting_property)).setTextColor(addTextColor);
            ((TextView) getView().findViewById(R.id.search_setting_textview_include_folder)).setTextColor(addTextColor);
            ((TextView) getView().findViewById(R.id.search_setting_textview_term)).setTextColor(addTextColor);
        }

        // 区切り線色
        lineColor = ThemeHelper.loadColor(RecordEntry.ThemeColors.CONTENT_LINE, getViewerType());
        if (lineColor != 0) {
            getView().findViewById(R.id.search_setting_imageview_line_include_address).setBackgroundColor(lineColor);
            getView().findViewById(R.id.search_setting_imageview_line_property).setBackgroundColor(lineColor);
            getView().findViewById(R.id.search_setting_imageview_line_attach).setBackgroundColor(lineColor);
            getView().findViewById(R.id.search_setting_imageview_line_unread).setBackgroundColor(lineColor);
            getView().findViewById(R.id.search_setting_imageview_line_include_folder).setBackgroundColor(lineColor);
            getView().findViewById(R.id.search_setting_imageview_line_term).setBackgroundColor(lineColor);
            getView().findViewById(R.id.search_setting_imageview_line_start).setBackgroundColor(lineColor);
            getView().findViewById(R.id.search_setting_imageview_line_end).setBackgroundColor(lineColor);
     
        }
        // Set without a check, so a 0 color is applied too, which makes the background fully
        // transparent.
        getView().setBackgroundColor(ThemeHelper.loadColor(RecordEntry.ThemeColors.WINDOW_BG, getViewerType()));

        ((TextView) getView().findViewById(R.id.search_setting_textview_start_date))
                .setHintTextColor(getResources().getColor(R.color.search_setting_hint_color));
    }

    /**
     * Ties a run-time folder row to its checkbox and the name used to match it against saved
     * folders; onClick finds the row by layout identity.
     */
    private class FolderItem {

        private LinearLayout layout = null;

        private CheckBox checkBox = null;

        private String folderName = null;

        public FolderItem(LinearLayout layout, CheckBox checkBox, String folderName) {
            this.layout = layout;
            this.checkBox = checkBox;
            this.folderName = folderName;
        }

        public LinearLayout getLayout() {
            return this.layout;
        }

        public CheckBox getCheckBox() {
            return this.checkBox;
        }

        public String getFolderName() {
            return this.folderName;
        }
    }

    /**
     * These dialog events need no action in this form.
     */
    @Override
    public void onItemSelected2(String id, Bundle args) {
        
    }

    @Override
    public void onDismissed(String id, Bundle args) {
        
    }

    @Override
    public void onCustomAction(String id, Bundle args) {
        
    }
    
    
    @Override
    public void onNeutralClick(String id, Bundle args) {
        
    }

    /**
     * Draws the vertical line.
     * 
     * @param imageView ImageView for the target line.
     */
    private final void drawVerticalLine(ImageView imageView) {

                // Draws one pixel in the theme line color into the shared bitmap, which the image
                // view scales to its size.
                if (lineBitmap == null) {
                    
                        // Created once and reused by all three lines until releaseLineImages
                        // recycles it.
                        lineBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(lineBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The fill color is loaded fresh from the theme rather than taken from lineColor, while
        // the background below uses the field set in onPause2.
        paint.setColor(ThemeHelper.loadColor(RecordEntry.ThemeColors.CONTENT_LINE, getViewerType()));
        canvas.drawRect(0.0F, 0.0F, 1, 1, paint);
        
        imageView.setImageBitmap(lineBitmap);
        imageView.setBackgroundColor(lineColor);

    }

    private final int getViewerType() {
        return viewerType;
    }

    /**
     * Must run before the bitmap can be recycled: the image views drop it first so none draws a
     * recycled bitmap, then the field is set to null so drawVerticalLine creates a new one.
     */
    private final void releaseLineImages() {
        View contentView = getView();
        if (contentView != null) {
            ((ImageView) contentView.findViewById(R.id.search_setting_imageview_vline_include_body))
                    .setImageDrawable(null);

            ((ImageView) contentView.findViewById(R.id.search_setting_imageview_vline_protect)).setImageDrawable(null);

            ((ImageView) contentView.findViewById(R.id.search_setting_imageview_vline_flag)).setImageDrawable(null);
            
        }
        if (lineBitmap != null) {
            lineBitmap.recycle();
            lineBitmap = null;
        }

    }

    /**
     * フォーカスのあるEditTextを設定します。
     * @param editText フォーカスのあるEditText
     */
    public void setFocusedEditText(View editText) {
        // Stores the field whose selection mode getActionMode should report; passing null clears
        // it.
        try {
                this.focusedEditText = (EditText) editText;
        
        } catch (SpareException e) {
        
        } 

    }

    /**
     * Returns the action mode of the callback whose text view is the focused field, or null when
     * none matches; entries are compared by identity and the last match wins.
     */
    @Override
    public ActionMode getActionMode() {
        ActionMode actionMode = null;
        for (SelectionActionModeCallback callback : selectionCallbacks) {
            if (focusedEditText == callback.getTextView()) {
                actionMode = callback.getActionMode();

            }
        }
        return actionMode;
    }

}
