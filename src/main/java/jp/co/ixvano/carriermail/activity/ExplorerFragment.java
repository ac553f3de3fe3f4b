/*
 * Lists the files and subdirectories of a folder for a file picker screen. The container activity
 * supplies the open mode, extension filters and start path through its intent, and choices go back
 * through FileSelectListener. Each listing is a ScanTask: onPreExecute checks the path on the UI
 * thread, doInBackground calls loadFiles to fill the shared files list, and onPostExecute binds
 * that list to a FileListAdapter. Tapping a directory moves currentPath and starts a new scan,
 * while tapping a file is handed to the listener according to openMode. The mode, filters, path
 * and scroll position go into the saved state bundle, and the lifecycle callbacks dismiss or
 * re-show the scan's progress dialog.
 */
package jp.co.ixvano.carriermail.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import jp.co.ixvano.carriermail.BaseDialogFragment3;
import jp.co.ixvano.carriermail.CarrierMailApplication;
import jp.co.ixvano.carriermail.CarrierMailHelper;
import jp.co.ixvano.carriermail.DialogLauncher;
import jp.co.ixvano.carriermail.FileListAdapter;
import jp.co.ixvano.carriermail.FileSelectModes;
import jp.co.ixvano.carriermail.FileTypes;
import jp.co.ixvano.carriermail.IgnorableException;
import jp.co.ixvano.carriermail.LifecycleListener;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.ThemeHelper;
import jp.co.ixvano.carriermail.ThemeResources;
import jp.co.ixvano.carriermail.ConnectionMonitor;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * The host activity must implement ConnectionMonitor.ViewerTypeProvider, and should implement
 * FileSelectListener. This fragment is also the adapter's item click listener, the callback for
 * the dialogs it shows, and a LifecycleListener whose hooks onCreate calls itself.
 */
public class ExplorerFragment extends Fragment implements FileListAdapter.ItemClickListener,
        BaseDialogFragment3.DialogCallback, LifecycleListener {
    /**
     * 大量ファイル検知閾値件数.
     */
    private final int maxFileCount = 1000;
    private static final boolean DEBUG = false;

    private static final String EMPTY_ARG_1 = "";
    private static final String EMPTY_ARG_2 = "";
    private static final String EMPTY_ARG_3 = "";
    private static final String EMPTY_ARG_4 = "";
    private static final String EMPTY_ARG_5 = "";
    private static final String EMPTY_ARG_6 = "";
    /**
     * ファイル選択用BaseAdapter.
     */
    private FileListAdapter fileAdapter = null;

    /**
     * フィルタに一致するファイル群.
     */
    private ArrayList<File> files = null;

    /**
     * 検索対象ディレクトリ.
     */
    private String currentPath = null;

    /**
     * スクロールバーの保存・復元用一時変数. (回転対応)
     */
    private int firstVisiblePosition = 0;

    /**
     * リストのY座標.
     */
    private int listTop = 0;

    /**
     * ログ出力用共用インスタンス.
     */
    private final DcmPrettyLog log = (DcmPrettyLog) LogFactory
            .getLogger(StringDecoder.decode(19, ""));

    /**
     * コンテナから各処理を行うリスナ.
     */
    private FileSelectListener listener = null;

    /**
     * 表示中のダイアログ.
     */
    private BaseDialogFragment3 progressDialog = null;

    /**
     * 実行中のScanTask.
     */
    private ScanTask scanTask = null;

    /**
     * fileSelectPrepareModeを保存.
     */
    private int openMode = -1;
    /**
     * コンテナから受け取るファイルフィルタ.
     */
    private ArrayList<String> filters = null;

    /**
     * The viewer type is read from the activity in onAttach. onPause2 uses it to pick the theme
     * colour for the window background.
     */
    private int containViewerType;

    /**
     * constructor.
     */
    public ExplorerFragment() {

    }

    /**
     * コンテナから各処理を行うためのリスナ.
     * 
     */
    public interface FileSelectListener {
        /**
         * 選択したファイルを開く.
         * 
         * @param path
         *            ファイルパス
         */
        void openFile(String path);

        /**
         * 設定項目に値を表示する.
         * 
         * @param filename
         *            選択したファイル名
         * @param path
         *            選択したフルパス
         */
        void openAttachment(String filename, String path);


        /**
         * 指定されたディレクトリが存在しないエラーが発生したことを受け取り、対応する処理を行う.
         */
        void onDirectoryError();

        /**
         * 参照するディレクトリのパスが取得できない場合に呼ばれる.
         */
        void onEmptyPath();

        /**
         * エラーダイアログが閉じられた場合に呼ばれる.
         */
        void onDialogError();
    }

    @Override
    public void onAttach(final Activity activity) {
        log.printMethodLifeCycle(StringResolver.resolve("", -73));
        super.onAttach(activity);

        // Attaching to an activity that does not provide a viewer type ends in
        // IllegalArgumentException, so the fragment cannot run without one.
        if (activity instanceof ConnectionMonitor.ViewerTypeProvider) {
            containViewerType = ((ConnectionMonitor.ViewerTypeProvider) activity).getContainViewerType();
        } else {
            final String message = StringResolver.resolve("", -61);
            log.error(message);
            throw new IllegalArgumentException(
                    StringDecoder.decode(37, ""));
        }
        // A failed cast is only logged and listener stays null. Every later listener call
        // therefore depends on the activity implementing FileSelectListener.
        try {
            listener = (FileSelectListener) activity;
        } catch (ClassCastException e) {
            final String message = activity.getClass().getSimpleName()
                    + StringDecoder.decode(6, "");
            log.error(message);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            log.printMethodLifeCycle(StringResolver.resolve("", 206));
            super.onCreate(savedInstanceState);

            // onCreate runs the LifecycleListener hooks itself, in this order. Only onPause2 does
            // work; it paints the window background and needs containViewerType, which onAttach
            // has already set.
            onStart2();
            onPause2();
            onStop2();
        } catch (IgnorableException e) {
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        View view = null;
        try {
            log.printMethodLifeCycle(StringDecoder.decode(-26, ""));
            // The layout must hold a ListView with id android.R.id.list, which
            // onSaveInstanceState, setItemsEnabled, onPostExecute and the item handling all look
            // up.
            view = inflater.inflate(R.layout.explorer_list, container, false);
        } catch (IgnorableException e) {
        }
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        log.printMethodLifeCycle(StringResolver.resolve("", 55));
        super.onActivityCreated(savedInstanceState);
        // 保存データが存在すれば取得
        if (savedInstanceState != null) {
            // On recreation the mode, filters, directory and scroll offsets are read from the
            // bundle instead of the intent, and no directory is created.
            openMode = savedInstanceState
                    .getInt(StringDecoder.decode(645, ""));
            filters = savedInstanceState
                    .getStringArrayList(StringDecoder.decode(6, ""));
            currentPath = savedInstanceState
                    .getString(StringDecoder.decode(1593, ""));
            firstVisiblePosition = savedInstanceState
                    .getInt(StringResolver.resolve("", 627));
            listTop = savedInstanceState
                    .getInt(StringDecoder.decode(3, ""));

            // 保存データが存在しなければインテントから解析
        } else {
            final Intent intent = getActivity().getIntent();
            // openMode falls back to -1 when the intent carries no extra. That value takes the
            // else branch below, and onItemClick acts on neither mode 0 nor mode 2 for it.
            openMode = intent.getIntExtra(
                    StringDecoder.decode(1475, ""), -1);
            filters = intent
                    .getStringArrayListExtra(StringResolver.resolve("", 3));
            String inPath = intent
                    .getStringExtra(StringResolver.resolve("", 158));
            // An empty or missing start path falls back to the application's alternate path. This
            // value is used only outside modes 2 and 3.
            if (TextUtils.isEmpty(inPath)) {
                inPath = CarrierMailApplication.getInstance().getPathAlt();
            }
            // Modes 2 and 3 ignore the intent path and browse a fixed subdirectory of
            // FileTypes.getBaseDirectory(), which is created on first use.
            if (openMode == 2 || openMode == 3) {
                currentPath = FileTypes.getBaseDirectory();

                // Without a base directory there is nothing to scan. The listener is told through
                // onEmptyPath, and the method returns before any ScanTask starts.
                if (TextUtils.isEmpty(currentPath)) {
                    handleEmptyOrError(true);
                    return;
                }
                final File file = new File(currentPath, StringDecoder.decode(84, ""));
                if (file.exists()) {
                    currentPath = file.getPath();
                } else {
                    // If mkdirs fails and the folder still does not exist, currentPath stays at
                    // the base directory itself, so the scan lists that folder instead.
                    final boolean made = file.mkdirs();
                    if (made || file.isDirectory()) {
                        currentPath = file.getPath();
                    }
                }
            } else {
                // Other modes keep the path even if it fails isValidAddress. ScanTask.onPreExecute
                // then rejects it with dialog 1370.
                currentPath = inPath;
                if (CarrierMailHelper.isValidAddress(inPath)) {
                    final File file = new File(inPath);
                    // If creating the folder fails, ScanTask.onPreExecute finds no directory and
                    // reports it with dialog 1260 and onDirectoryError.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
            }
        }
        // The first scan passes showList=true, so onPostExecute builds the adapter and applies the
        // restored scroll position. The thread pool executor lets this task run alongside other
        // AsyncTasks instead of queueing behind them.
        scanTask = new ScanTask(currentPath, true);
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onStart() {
        try {
            log.printMethodLifeCycle(StringDecoder.decode(148, ""));
            super.onStart();
        } catch (IgnorableException e) {
        }
    }

    @Override
    public void onResume() {
        log.printMethodLifeCycle(StringResolver.resolve("", -5));
        super.onResume();
        // onPause dismisses the scan's progress dialog. If the same scan is still running on
        // resume and the folder had at least maxFileCount entries (say 1200 against 1000), the
        // dialog is shown again.
        if (scanTask != null) {
            if (scanTask.getStatus() == AsyncTask.Status.RUNNING) {
                if (scanTask.getProgressDialog() == null) {
                    if ((scanTask.getFileCount() >= maxFileCount)) {
                        scanTask.setProgressDialog(DialogLauncher
                                .show(this, 14004));
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        log.printMethodLifeCycle(StringResolver.resolve("", 60));
        super.onPause();
        if (scanTask != null) {
            if (scanTask.getStatus() == AsyncTask.Status.RUNNING) {
                // Clearing the scan's dialog reference on pause is what lets onResume see that it
                // must show a new one.
                if (scanTask.getProgressDialog() != null) {
                    scanTask.getProgressDialog().dismiss();
                    scanTask.setProgressDialog((BaseDialogFragment3) null);
                }
            }
        }
        // The fragment's own dialog (1260 or 1370) is dismissed here, but its reference is cleared
        // only by the dialog callbacks further down.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        try {
            log.printMethodLifeCycle(StringDecoder.decode(91, ""));
            super.onStop();
        } catch (IgnorableException e) {
        }
    }

    @Override
    public void onDestroyView() {
        log.printMethodLifeCycle(StringResolver.resolve("", 3));
        super.onDestroyView();
        // Cancelling the running scan means onCancelled runs instead of onPostExecute, so the
        // finished scan never binds to a view that has been destroyed.
        if (scanTask != null) {
            scanTask.cancel(true);
            if (scanTask.getProgressDialog() != null) {
                scanTask.getProgressDialog().dismiss();
                scanTask.setProgressDialog((BaseDialogFragment3) null);
            }
            scanTask = null;
        }
        // Selection is disabled on the adapter before the files list it shows is cleared and
        // released.
        if (fileAdapter != null) {
            fileAdapter.disableSelection();
        }

        if (files != null) {
            files.clear();
            files = null;
        }
    }

    @Override
    public void onDetach() {
        try {
            log.printMethodLifeCycle(StringDecoder.decode(4, ""));
            super.onDetach();
            listener = null;
        } catch (IgnorableException e) {
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The mode, filters and path are always saved. The first visible row and its pixel offset
        // are saved only when the list has a child view, and the first onPostExecute feeds both to
        // setSelectionFromTop.
        outState.putInt(StringResolver.resolve("", -58), openMode);
        outState.putStringArrayList(
                StringDecoder.decode(68, ""), filters);
        outState.putString(StringDecoder.decode(149, ""),
                currentPath);

        final View v = getView();
        final ListView listview = (ListView) v.findViewById(android.R.id.list);
        if (listview != null && listview.getChildAt(0) != null) {
            final int p = listview.getFirstVisiblePosition();
            // The first child's top is zero or negative; for example -40 means 40 pixels of that
            // row are scrolled off, and the same offset is restored.
            final int t = listview.getChildAt(0).getTop();
            outState.putInt(
                    StringResolver.resolve("", 103),
                    p);
            outState.putInt(
                    StringResolver.resolve("", 2583), t);
        }
    }

    /**
     * ファイル一覧取得.
     * 
     * @param dir
     *            取得対象ディレクトリ
     */

    private void loadFiles(final File dir) {
        // Directories, entries with empty names and, once the scan is cancelled, every remaining
        // entry pass the filter. Only regular files of a running scan go through matchesFilter.
        final File[] allFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(final File f) {
                if (f.isFile() && !TextUtils.isEmpty(f.getName())
                        && !scanTask.isCancelled()) {
                    return matchesFilter(f.getName());
                }
                return true;
            }
        });
        // listFiles returns null when the directory cannot be read. files then stays empty and the
        // list shows its empty view.
        if (allFiles != null) {
            // Directories come before files, then entries sort by name with case-sensitive
            // String.compareTo. So [b.txt, Music/, A.txt, docs/] becomes [Music/, docs/, A.txt,
            // b.txt], because uppercase letters sort before lowercase.
            Arrays.sort(allFiles, new Comparator() {
                @Override
                public int compare(final Object o1, final Object o2) {
                    int result = 0;
                    // If the comparison throws IgnorableException, the two entries count as equal
                    // (0).
                    try {
                        final File file1 = (File) o1;
                        final File file2 = (File) o2;
                        result = compareFiles(file1, file2);
                    } catch (IgnorableException e) {
                    }
                    return result;
                }

                public int compareFiles(final File file1, final File file2) {
                    int ret;
                    // Null entries sort after everything else.
                    if (null == file1) {
                        ret = 1;
                    } else if (null == file2) {
                        ret = -1;
                    } else {
                        final boolean isDirectory = file1.isDirectory();
                        if (isDirectory != file2.isDirectory()) {
                            if (isDirectory) {
                                ret = -1;
                            } else {
                                ret = 1;
                            }
                        } else {
                            ret = file1.getName().compareTo(file2.getName());
                        }
                    }
                    return ret;
                }
            });
            // Appends to the list created by this scan's onPreExecute. The list is filled on the
            // worker thread and read by onPostExecute only after doInBackground returns.
            files.addAll(Arrays.asList(allFiles));
        }
    }

    /**
     * モード、フィルタ条件に一致するファイルかをチェックする.
     * 
     * @param filename
     *            対象ファイル名
     * @return true:一致する, false:一致しない
     */
    private boolean matchesFilter(final String filename) {
        boolean res = false;
        try {
            // A filter list with entries makes the test a case-insensitive suffix match. For
            // example, .jpg accepts PHOTO.JPG and photo.jpg but not photo.jpeg, and empty filter
            // strings are skipped.
            if (filters != null && filters.size() > 0) {
                for (final String filter : filters) {
                    if (!TextUtils.isEmpty(filter)) {
                        if ("".equals(filter)) {
                            res = true;
                            break;
                        } else if (filename.toLowerCase().endsWith(
                                filter.toLowerCase())) {
                            res = true;
                            break;
                        }
                    }
                }
            } else {
                // With no filters, a mode for which FileSelectModes.requiresFilter is true accepts
                // no files, so only directories are listed.
                if (!FileSelectModes.requiresFilter(openMode)) {
                    // 全ファイル
                    res = true;
                }
            }
        } catch (IgnorableException e) {
            // Any IgnorableException during the check rejects the file.
            res = false;
        }
        return res;
    }

    /**
     * ファイル一覧取得.
     * 
     */
    class ScanTask extends AsyncTask<Void, Void, Void> {
        /**
         * The large-folder dialog belongs to the task, so onResume, onPause and onDestroyView can
         * re-show or dismiss it while the task runs.
         */
        private BaseDialogFragment3 progressDialog = null;
        private String path;
        /**
         * Set for the first scan after creation, which builds the adapter. It is false for later
         * navigation, which refills the existing adapter.
         */
        private boolean showList;
        private File directory = null;
        /**
         * The count of direct entries before filtering, taken in onPreExecute. It is compared with
         * maxFileCount there and again in onResume.
         */
        private int fileCount = 0;

        public ScanTask(final String path, final boolean showList) {
            this.path = path;
            this.showList = showList;
        }

        public BaseDialogFragment3 getProgressDialog() {
            return progressDialog;
        }

        public void setProgressDialog(final BaseDialogFragment3 d) {
            progressDialog = d;
        }

        public int getFileCount() {
            return fileCount;
        }

        @Override
        public void onPreExecute() {
            try {
                super.onPreExecute();
                // the scan fills a list of its own: the adapter's list changes only on this thread, with a notification
                files = new ArrayList<File>();
                // An invalid path shows dialog 1370 through the fragment's own field and cancels
                // the task, so onPostExecute does not run.
                if (!CarrierMailHelper.isValidAddress(path)) {
                    ExplorerFragment.this.progressDialog = DialogLauncher.show(ExplorerFragment.this,
                            1370);
                    cancel(true);
                } else {
                    directory = new File(path);
                    if (directory.exists() && directory.isDirectory()) {
                        // Entries are counted on the UI thread before the background scan to
                        // decide whether to show a dialog. For example, 999 entries show none,
                        // while 1000 show dialog 14004.
                        final File[] _files = directory.listFiles();
                        if (_files != null) {
                            fileCount = _files.length;
                            if ((fileCount >= maxFileCount)) {
                                progressDialog = DialogLauncher
                                        .show(ExplorerFragment.this, 14004);
                            }
                        }
                    } else {
                        // A missing path, or a path that is a regular file, shows dialog 1260,
                        // tells the listener, and cancels the scan.
                        ExplorerFragment.this.progressDialog = DialogLauncher.show(ExplorerFragment.this,
                                1260);
                        listener.onDirectoryError();
                        cancel(true);
                    }
                }
            } catch (IgnorableException e) {
            }
        }

        @Override
        public Void doInBackground(final Void... params) {
            try {
                // Runs on a worker thread, and only fills files; no views are touched until
                // onPostExecute.
                ExplorerFragment.this.loadFiles(directory);
            } catch (IgnorableException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(final Void result) {
            try {
                super.onPostExecute(result);
                // The large-folder dialog is closed before the list is bound.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (showList) {
                    fileAdapter = new FileListAdapter(getActivity(),
                            0, files, openMode);
                    fileAdapter.setItemClickListener(ExplorerFragment.this);
                    final View v = getView();
                    final ListView listview = (ListView) v.findViewById(android.R.id.list);
                    listview.setDividerHeight(0);
                    listview.setScrollingCacheEnabled(false);
                    listview.setAdapter(fileAdapter);
                    final View emptyView = getActivity().findViewById(
                            R.id.explorer_list_nothing_layout);
                    // With no filters in a mode that requires one, the empty view's message text
                    // is set to an empty string.
                    if (filters == null || filters.isEmpty()) {
                        if (FileSelectModes.requiresFilter(openMode)) {
                            final TextView emptyMsg = (TextView) 
                                    emptyView.findViewById(R.id.tv_explorer_list_nothing);

                            emptyMsg.setText("");
                        }
                    }
                    listview.setEmptyView(emptyView);
                    // The saved scroll position is applied once and then reset to 0, so a later
                    // scan never reuses it. On a fresh start both values are 0 and the list opens
                    // at the top.
                    listview.setSelectionFromTop(firstVisiblePosition, listTop);
                    firstVisiblePosition = 0;
                    listTop = 0;
                } else {
                    // Later scans keep the same adapter and swap its contents for the new files
                    // list.
                    fileAdapter.clear();
                    fileAdapter.addAll(files);
                    final View v = getView();
                    final ListView listview = (ListView) v.findViewById(android.R.id.list);
                    // リストの位置を先頭にリセット
                    listview.setSelectionFromTop(0, 0);
                }
            } catch (IgnorableException e) {
            }
        }

        @Override
        public void onCancelled(final Void result) {
            try {
                // Cancellation from onPreExecute or onDestroyView still closes the large-folder
                // dialog if one was shown.
                super.onCancelled();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (IgnorableException e) {
            }
        }
    }

    /**
     * ディレクトリ切替を行う.
     * 
     * @param folder
     *            切替先ディレクトリ
     */
    public void startScan(final String folder) {
        try {
            // Replaces scanTask, so the lifecycle callbacks manage only the newest scan. It does
            // not change currentPath; callers set that first, as onItemClick does.
            scanTask = new ScanTask(folder, false);
            scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (IgnorableException e) {
        }
    }

    /**
     * 現在のディレクトリを取得.
     * 
     * @return 現在のディレクトリ
     */
    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * 現在のディレクトリを設定.
     * 
     * @param path
     *            設定するパス
     */
    public void setCurrentPath(final String path) {
        try {
            this.currentPath = path;
        } catch (IgnorableException e) {
        }
    }

    /**
     * アイテム押下ON/OFF設定処理.
     * 
     * @param enabled
     *            ON/OFF
     */
    public void setItemsEnabled(final boolean enabled) {
        try {
            final View v = getView();
            final ListView listview = (ListView) v.findViewById(android.R.id.list);
            // Only the rows currently attached to the ListView as child views are changed.
            final int count = listview.getChildCount();
            for (int i = 0; i < count; i++) {
                final View item = listview.getChildAt(i);
                item.setEnabled(enabled);
            }
        } catch (IgnorableException e) {
        }
    }

    /**
     * パスが取得できない場合、または不正なパスの場合の処理を行う.
     * 
     * @param isEmpty
     *            true:パスが取得できない, false:不正なパス
     */
    private void handleEmptyOrError(final boolean isEmpty) {
        // An empty path goes to the listener. An invalid path instead shows dialog 1370, whose
        // confirmation or dismissal later reaches onDialogError.
        if (isEmpty) {
            listener.onEmptyPath();
        } else {
            progressDialog = DialogLauncher.show(this,
                    1370);
        }
    }

    @Override
    public void onItemClick(final View v) {
        try {
            // Taps that arrive while the fragment is not resumed are ignored.
            if (isResumed()) {
                // タグからポジションを取得
                final int position = (Integer) v.getTag();
                // ファイルを取得
                final File file = files.get(position);
                // The selected path is rebuilt from currentPath and the entry's name, and it is
                // checked with isValidAddress before any use.
                final File selected = new File(currentPath, file.getName());
                if (CarrierMailHelper.isValidAddress(selected.getPath())) {
                    // ディレクトリならその中へ移動する
                    if (file.isDirectory()) {
                        // ディレクトリをパスに設定
                        currentPath = selected.getPath();
                        // オプションメニューの再生成
                        ExplorerFragment.this.getActivity().invalidateOptionsMenu();
                        // 処理呼び出し
                        startScan(selected.getPath());
                    } else {
                        // Only modes 0 and 2 act on a file. Mode 3 and the default -1 list files,
                        // but a tap on one does nothing.
                        if (openMode == 0) {
                            listener.openFile(selected.getPath());
                        } else if (openMode == 2) {
                            listener.openAttachment(selected.getName(), selected.getPath());
                        }

                    }
                } else {
                    handleEmptyOrError(false);
                }
            }
        } catch (IgnorableException e) {
        }
    }

    @Override
    public void onItemSelected2(final String tag, final Bundle data) {
    }
    
    @Override
    public void onCustomAction(final String tag, final Bundle data) {
    }

    @Override
    public void onPositiveClick(final String tag, final Bundle data) {
        // タグを数値として解析し、エラー系ダイアログであればリスナに通知する
        try {
            // The numbers 1260 and 1370 are the ones shown by ScanTask and handleEmptyOrError.
            // Other values, such as 14004, are ignored, and a non-numeric tag is only logged.
            final int tagId = Integer.parseInt(tag);
            switch (tagId) {
            case 1260:
            case 1370:
                listener.onDialogError();
                break;
            default:
                // nop
                break;
            }
        } catch (NumberFormatException e) {
            log.warn(StringResolver.resolve("", 76) + tag
                    + "", e);
        }
        // progressDialog is cleared after every outcome, including a tag that fails to parse.
        progressDialog = null;
    }

    @Override
    public void onNegativeClick(final String tag, final Bundle data) {
        try {
            // A negative answer only forgets the dialog; the listener is not notified.
            progressDialog = null;
        } catch (IgnorableException e) {
        }
    }

    @Override
    public void onDismissed(final String tag, final Bundle data) {
        // タグを数値として解析し、エラー系ダイアログであればリスナに通知する
        try {
            // Same handling as onPositiveClick, so a dismissal of dialog 1260 or 1370 also reaches
            // onDialogError.
            final int tagId = Integer.parseInt(tag);
            switch (tagId) {
            case 1260:
            case 1370:
                listener.onDialogError();
                break;
            default:
                // nop
                break;
            }
        } catch (NumberFormatException e) {
            log.warn(StringResolver.resolve("", 10) + tag
                    + "", e);
        }
        progressDialog = null;
    }

    @Override
    public void onNeutralClick(String tag, Bundle data) {
        // 未使用.
    }
    
	@Override
	public void onStart2() {
	}

	@Override
	public void onStop2() {
	}

	@Override
	public void onPause2() {
		// Called from onCreate and relies on getActivity(), so it needs the fragment attached.
		try {
			// ウィンドウの背景をテーマの色に変更する
			final PaintDrawable paintDr2 = new PaintDrawable(ThemeHelper.loadColor(
							ThemeResources.ThemeKeys.WINDOW_BACKGROUND,
							getContainViewerType2()));

			getActivity().getWindow().setBackgroundDrawable(paintDr2);
		} catch (IgnorableException e) {
		}
	}

	private int getContainViewerType2() {
		return containViewerType;
	}
}
