/*
 * Fragment that edits one page of a stored page array, keeping the text within 10240 bytes and
 * below 100 line breaks and showing a dialog whenever it cuts text. onCreateView loads the pages
 * through DeviceInfo2, trims the selected page first by bytes and then by lines, and puts it into
 * the EditText. During typing, ByteLimitFilter cuts over-long input, except while the IME is
 * composing. The TextWatcher callbacks record the edited range, then delete excess lines after
 * each edit. validateInput writes the text back with writePage. A positive click on a dialog with
 * any other request code resets the next page and reports to the attached activity's EditCallback.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class FixedEditFragment extends Fragment
        implements BaseDialogFragment3.DialogCallback, LifecycleListener, ImeHelper.ActionModeProvider, TextWatcher {
    private final DcmPrettyLog logger = LogFactory.getLogger(StringDecoder.lastIndexOf(95, ""));
    private static final boolean DEBUG_ENABLED = false;
    private static final String EMPTY_TEXT = ""; //$NON-NLS-1$
    private static final String EMPTY_LABEL = ""; //$NON-NLS-1$

    /**
     * Set on the first change seen after the watcher is attached in onCreateView, so the initial
     * setText does not count as a change.
     */
    private boolean textChanged = false;
    private int containerViewerType;
    /**
     * editStart and editCount hold the start and inserted length of the last change from
     * onTextChanged; editStart + editCount is the end of the inserted text that afterTextChanged
     * trims back to.
     */
    private int editStart = 0;
    private int editCount = 0;
    /**
     * True only while afterTextChanged deletes excess lines, so the callbacks raised by that
     * delete are ignored instead of being handled again.
     */
    private boolean suppressEvents = false;
    /**
     * Dialog shown for input truncation; while it is non-null, ByteLimitFilter shows no further
     * dialog, and the positive click on REQ_OVERFLOW_FOR_ALL_ON_INPUT clears it.
     */
    private BaseDialogFragment3 pendingTask = null;
    private SelectionActionModeCallback selectionCallback;

    private static final int REQ_CHECK_TEXT_EMPTY = 10071;

    /**
     * 入力時の文字列切り捨て発生
     */
    private static final int REQ_OVERFLOW_FOR_ALL_ON_INPUT = 10635;
    /**
     * The request codes are also matched against the dialog tag, parsed as an integer, in
     * onPositiveClick.
     */
    private static final int REQ_OVERFLOW_FOR_SINGLE_ON_RESUME = 10636;
    private static final int REQ_OVERFLOW_FOR_MULTI_ON_RESUME = 10637;
    private static final int REQ_OVERFLOW_FOR_MULTI_ON_IME = 10638;

    private int pageIndex;
    private boolean allowEmpty;
    /**
     * Cached between loadPages and onPause; null means it must be read again.
     */
    private String[] pages;
    private EditCallback listener;

    /**
     * 編集結果の通知先となるインターフェース.
     */
    public interface EditCallback {
        /**
         * Result code.
         */
        public static final int DEFAULT_RESULT = 0;

        /**
         * 結果コードを通知する。
         * @param resultCode  Result code.
         */
        public void onEditResult(int resultCode);
    }

    /**
     * オブジェクトファクトリ.
     * @param pageIndex  Initial index of the edit page.
     * @param allowEmpty  Allow empty text.
     * @return  A fragment instance.
     */
    public static FixedEditFragment newInstance(int pageIndex, boolean allowEmpty) {
        // A FragmentSafeException2 during construction makes the factory return null, so callers
        // must check the result.
        FixedEditFragment f;
        try {
            f = new FixedEditFragment();

            Bundle args = new Bundle();
            args.putInt(StringDecoder.lastIndexOf(165, ""), pageIndex);
            args.putBoolean(StringResolver.valueOf("", 3), allowEmpty);
            f.setArguments(args);
        } catch (FragmentSafeException2 e) {
            f = null;
        }

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(525, "")); //$NON-NLS-1$
            super.onAttach(activity);
            // The activity must implement ViewerTypeProvider; otherwise an
            // IllegalArgumentException is thrown, which the catch below does not swallow. The same
            // activity is then cast to EditCallback.
            if (activity instanceof ConnectionMonitor.ViewerTypeProvider == false) {
                logger.error(StringResolver.valueOf("", 3)); //$NON-NLS-1$
                throw new IllegalArgumentException(StringDecoder.lastIndexOf(86, "")); //$NON-NLS-1$
            }
            containerViewerType = ((ConnectionMonitor.ViewerTypeProvider) activity).getContainViewerType();
            listener = (EditCallback) activity;
        } catch (FragmentSafeException2 e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            logger.printMethodLifeCycle(StringResolver.valueOf("", 4)); //$NON-NLS-1$
            super.onCreate(savedInstanceState);
            // Both values come from the arguments bundle filled by newInstance, so the fragment
            // must be created through that factory.
            pageIndex = getArguments().getInt(StringDecoder.lastIndexOf(1677, "")); //$NON-NLS-1$
            allowEmpty = getArguments().getBoolean(StringResolver.valueOf("", -1));
        } catch (FragmentSafeException2 e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View returnView;
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(28, ""));
            // Loads the pages here because the view is built before onResume; the later onResume
            // call then finds pages already set and does nothing.
            loadPages();
            returnView = inflater.inflate(R.layout.fixed_edit_fragment, container, false);
            EditText editor = (EditText) returnView.findViewById(R.id.fixed_edit_text);
            editor.getInputExtras(true).putBoolean(StringDecoder.lastIndexOf(-1, ""), true);
            // Limits the whole field to 10240 bytes in the resolved encoding; overflow is reported
            // under REQ_OVERFLOW_FOR_ALL_ON_INPUT.
            editor.setFilters(new InputFilter[]{new ByteLimitFilter(10240,
                    StringResolver.valueOf("", 24), this, REQ_OVERFLOW_FOR_ALL_ON_INPUT)});

            // An out-of-range pageIndex or missing pages leaves the editor empty instead of
            // failing.
            if ((pages != null) && (pageIndex < pages.length)) {
                String text = pages[pageIndex];
                if (text != null) {
                    // The byte cut runs before the line cut, and each shows its own dialog, so one
                    // page can raise two dialogs.
                    int maxLength = fitLengthLimit(text);
                    if (maxLength < text.length()) {
                        text = text.substring(0, maxLength);
                        DialogManager.showDialog(this, REQ_OVERFLOW_FOR_SINGLE_ON_RESUME);
                    }
                    maxLength = limitToLines(text);
                    if (maxLength < text.length()) {
                        text = text.substring(0, maxLength);
                        DialogManager.showDialog(this, REQ_OVERFLOW_FOR_MULTI_ON_RESUME);
                    }
                }
                editor.setText(text);
            }
            // Added after setText so that loading the stored page neither sets textChanged nor
            // triggers line trimming.
            editor.addTextChangedListener(this);
            selectionCallback = new SelectionActionModeCallback(getContainerViewerType(), editor);
            editor.setCustomSelectionActionModeCallback(selectionCallback);
            editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } catch (FragmentSafeException2 e) {
            returnView = null;
        }

        return returnView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(6, ""));
            super.onActivityCreated(savedInstanceState);
            // Runs the onStart2, onPause2 and onStop2 sequence once, which currently only applies
            // the background color.
            refreshView();
        } catch (FragmentSafeException2 e) {
        }
    }

    @Override
    public void onResume() {
        try {
            logger.printMethodLifeCycle(StringResolver.valueOf("", -104));
            super.onResume();

            loadPages();
        } catch (FragmentSafeException2 e) {
        }
    }

    @Override
    public void onPause() {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(53, "")); //$NON-NLS-1$
            super.onPause();
            // Drops the cache so the next onResume reads the pages again and picks up changes made
            // elsewhere.
            pages = null;
        } catch (FragmentSafeException2 e) {
        }
    }

    @Override
    public void onDetach() {
        try {
            logger.printMethodLifeCycle(StringDecoder.lastIndexOf(2655, ""));
            super.onDetach();
            listener = null;
        } catch (FragmentSafeException2 e) {
        }
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onPause2() {
        try {
            if (getView() != null) {
                // The theme color depends on the viewer type taken from the activity in onAttach.
                getView().setBackgroundColor(ThemeHelper.loadColor(ThemeResources.ThemeKeys.EDIT_BACKGROUND, getContainerViewerType()));
            } else {
                logger.warn(StringResolver.valueOf("", 6));
            }
        } catch (FragmentSafeException2 e) {
        }
    }

    @Override
    public void onPositiveClick(String tag, Bundle data) {
        if (tag != null) {
            try {
                switch (Integer.parseInt(tag)) {
                    case REQ_OVERFLOW_FOR_ALL_ON_INPUT:
                        // Re-enables the truncation dialog in ByteLimitFilter.
                        pendingTask = null;
                        break;
                    case REQ_OVERFLOW_FOR_SINGLE_ON_RESUME:
                    case REQ_OVERFLOW_FOR_MULTI_ON_RESUME:
                    case REQ_OVERFLOW_FOR_MULTI_ON_IME:
                        // 何もしない
                        break;
                    default:
                        // Any other numeric tag resets page pageIndex + 1 and then reports
                        // DEFAULT_RESULT, if an activity is still attached.
                        notifyPageChanged();
                        if(listener != null) listener.onEditResult(EditCallback.DEFAULT_RESULT);
                        break;
                }
            }
            catch (NumberFormatException nfe) {
                // Non-numeric tags are only logged.
                logger.warn(StringResolver.valueOf("", 153) + tag + "", nfe);
            }
        }
    }

    @Override
    public void onNegativeClick(String tag, Bundle data) {
    }

    @Override
    public void onNeutralClick(String tag, Bundle data) {
    }

    @Override
    public void onItemSelected2(String tag, Bundle data) {
    }

    @Override
    public void onCustomAction(String tag, Bundle data) {
    }

    @Override
    public void onDismissed(String tag, Bundle data) {
    }

    /**
     * エディタの文字列検査を行う。
     * @return  結果コード
     */
    public int validateInput() {
        int code = 0;
        try {
            // Without a view, the result is 10002 and nothing is written.
            if (getView() != null) {
                EditText editor = (EditText) getView().findViewById(R.id.fixed_edit_text);
                Editable editable = editor.getText();
                if ((editable != null) && (editable.length() > 0)) {
                    String text = editable.toString();
                    // Text over 10240 bytes in the platform default charset is only logged; it is
                    // still written.
                    if(text.getBytes().length > 10240) {
                        logger.warn(StringDecoder.lastIndexOf(118, ""));
                    }
                    // Non-empty text is written as page pageIndex + 1, and the store's return
                    // value becomes the result.
                    code = countPagesFor(text);
                } else {
                    // For empty text, when allowEmpty is set a REQ_CHECK_TEXT_EMPTY dialog is
                    // shown and 10002 returned; otherwise the result is 10000.
                    if (allowEmpty) {
                        DialogManager.showDialog(this, REQ_CHECK_TEXT_EMPTY);
                        code = 10002;
                    } else {
                        code = 10000;
                    }
                }
            } else {
                code = 10002;
            }
        } catch (FragmentSafeException2 e) {
        }
        return code;
    }

    public boolean isTextChanged() {
        return textChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // 何も無し
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        try {
            if (!suppressEvents) {
                textChanged = true;
                // lengthAfter is the count of inserted characters; for example, pasting 5
                // characters at index 20 gives an inserted range ending at 25.
                editCount = lengthAfter;
                editStart = start;
            }
        } catch (FragmentSafeException2 e) {
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
        try {
            if (suppressEvents) {
                return;
            }
            // Example: with 103 newlines, countExcessLines returns 4, so the four newlines nearest
            // before the edit end are cut away with the text after them.
            int removeLines = countExcessLines(text);
            if (removeLines > 0) {
                int maxIndex = findTrimPosition(text, removeLines);
                suppressEvents = true;
                // Deletes from the found newline up to the end of the inserted text, so only
                // freshly inserted content is removed.
                text.delete(maxIndex, editStart + editCount);
                suppressEvents = false;
                DialogManager.showDialog(this, REQ_OVERFLOW_FOR_MULTI_ON_IME);
            }
        } catch (FragmentSafeException2 e) {
        }
    }

    /**
     * Load page strings into {@link #pages} variable.
     */
    private void loadPages() {
        if(pages == null) {
            // Reads the whole page array at once; it is kept until onPause clears it.
            pages = new DeviceInfo2().readPages();
        }
    }

    /**
     * refresh view.
     */
    private void refreshView() {
        try {
            onStart2();
            onPause2();
            onStop2();
        } catch (FragmentSafeException2 e) {
        }
    }

    private void notifyPageChanged() {
        try {
            // The store is addressed one-based, hence pageIndex + 1.
            new DeviceInfo2().resetPage(pageIndex + 1);
        } catch (FragmentSafeException2 e) {
        }
    }

    private int countPagesFor(String newText) {
        int result = 0;
        try {
            result = new DeviceInfo2().writePage(pageIndex + 1, newText);
        } catch (FragmentSafeException2 e) {
        }
        return result;
    }

    /**
     * Cutting a string based on a predefined limit. This returns an index value.
     * @param text  The text to be cut.
     *
     * @return  The index value of last string (exclusive).
     */
    private int fitLengthLimit(String text) {
        // The byte limit is measured on the converter's output in this encoding, not on the raw
        // text.
        String encoding = StringDecoder.lastIndexOf(140, "");
        TextConverter converter = TextConverterFactory.getInstance().getConverter();

        int length = 0;
        if (text != null)
        {
            try {
                length = text.length();
                // lengthExceeded is the number of bytes over 10240; zero or less keeps the full
                // length.
                int lengthExceeded = converter.convert(text).toString()
                        .getBytes(encoding).length - 10240;
                if (lengthExceeded > 0)
                {
                    // Moves the cut point left until the converted tail is at least lengthExceeded
                    // bytes. Example: 2 bytes per character and an excess of 10 stops once the
                    // tail has 5 characters, returning text.length() - 5.
                    for (length = length - 1; (length > 0)
                            && (lengthExceeded > converter.convert(text.substring(length)).toString().getBytes(encoding).length); length--)
                    {
                    }
                }
            }
            catch (UnsupportedEncodingException e) {
                // An unknown encoding yields 0, which empties the page in onCreateView.
                return 0;
            }
        }
        return length;
    }

    /**
     * 100個目の改行のインデックスを返す.<br>
     * 改行が100個に満たない場合は文字列長を返す
     * @param text  The text to be cut.
     *
     * @return  The index value of last string (exclusive).
     */
    private int limitToLines(CharSequence text) {
        String check = text.toString();
        int length = text.length();
        int lines = 0;
        for (int i = 0; i < length; i++) {
            // The loop jumps to each newline, and the loop's i++ resumes the search just after it.
            i = check.indexOf('\n', i);
            if (i < 0) {
                break;
            }
            lines++;
            if (lines == 100)
            {
                // The returned index excludes the 100th newline itself, so the cut text keeps 99
                // newlines.
                return i;
            }
        }
        return length;
    }

    /**
     * 改行が100個以上ある場合、削除すべき行数を返す。
     */
    private int countExcessLines(CharSequence text) {
        String check = text.toString();
        int lines = 0;
        for (int i = 0; i < check.length(); i++) {
            i = check.indexOf('\n', i);
            if (i < 0) {
                break;
            }
            lines++;
        }
        // Keeps at most 99 newlines: 100 newlines gives 1 to remove, 105 gives 6.
        if (lines >= 100) {
            return lines - 100 + 1;
        } else {
            return 0;
        }
    }

    /**
     * 編集位置から遡り、指定行数分前の改行位置を返す。
     */
    private int findTrimPosition(CharSequence text, int nResult) {
        int index;
        try {
            String check = text.toString();
            // Starts at the last inserted character and walks back one newline per line to remove.
            int from = editStart + editCount - 1;
            index = 0;
            for (int i = 0; i < nResult; i++) {
                index = check.lastIndexOf('\n', from);
                // Stops early when no earlier newline exists, or one is at index 0, returning that
                // index.
                if (index <= 0) {
                    return index;
                }
                from = index - 1;
            }
            return index;
        } catch (FragmentSafeException2 e) {
            index = 0;
        }
        return index;
    }

    /**
     * Adds reporting to ByteLengthInputFilter: a truncation shows the given dialog on the target
     * fragment.
     */
    private class ByteLimitFilter extends ByteLengthInputFilter {
        private Fragment target;
        private int requestCode;

        public ByteLimitFilter(int maxBytes, String encoding, Fragment target, int requestCode) {
            super(maxBytes, encoding);
            this.target = target;
            this.requestCode = requestCode;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Clears the inherited flag before super.filter, so a value left from an earlier call
            // is not reported.
            truncated = false;
            CharSequence trimmed = super.filter(source, start, end, dest, dstart, dend);
            if (source instanceof Spanned) {
                // 変換中の文字列は切り捨てない
                Spanned spanned = (Spanned) source;
                // Looks for a composing span in the inserted range; composing IME text is passed
                // through uncut and not reported.
                Object[] spans = spanned.getSpans(start, end, Object.class);
                boolean composing = false;
                if (spans != null) {
                    for (Object span : spans) {
                        if ((spanned.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
                            composing = true;
                            break;
                        }
                    }
                }
                if (!composing) {
                    source = trimmed;
                } else {
                    truncated = false;
                }
            } else {
                source = trimmed;
            }
            // Deletions (an empty source range) never count as truncation.
            if (end - start <= 0) {
                truncated = false;
            }
            // Shows at most one dialog until the user confirms it.
            if (truncated && target != null && pendingTask == null) {
                pendingTask = DialogManager.showDialog(target, requestCode);
            }
            return source;
        }
    }

    private final int getContainerViewerType() {
        return containerViewerType;
    }

    @Override
    public ActionMode getActionMode() {
        ActionMode mode = null;
        try {
            // Delegates to the callback installed in onCreateView.
            mode = selectionCallback.getActionMode();
        } catch (FragmentSafeException2 e) {
        }
        return mode;
    }
}
