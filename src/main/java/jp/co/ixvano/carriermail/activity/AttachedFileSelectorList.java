/*
 * Lets the user browse folders below the app's root path and pick a file, or in favorite mode the
 * current folder, and hands the choice back to the caller as the activity result. onCreate turns
 * the launch extras into a FolderState, decodes the icons, and calls loadInitialFolder, which
 * builds a list or grid around FileListAdapter and a name filter and then opens the start folder
 * through openFolder. openFolder creates missing folders, rejects paths outside
 * AppContext.getRootPath(), and has the adapter list, sort and redisplay the children. Clicks
 * reopen folders or pass a file position to ItemActionHandler.chooseItem, sometimes after a
 * confirm dialog, and onItemChosen packs the result Intent and finishes. The adapter and the
 * activity share currentDir, files, folderState, thumbSize and thumbnailCache.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.AppLogger;
import jp.co.ixvano.carriermail.ComparisonException;
import jp.co.ixvano.carriermail.StorageUtil;
import jp.co.ixvano.carriermail.AppException2;
import jp.co.ixvano.carriermail.ConfirmDialog;
import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.ItemActionHandler;
import jp.co.ixvano.carriermail.ConfigTables;
import jp.co.ixvano.carriermail.AppConfig;
import jp.co.ixvano.carriermail.MessageDialog;
import jp.co.ixvano.carriermail.ActivityListener;
import jp.co.ixvano.carriermail.StringTable;

/**
 * 添付ファイル選択画面
 *
 */
public class AttachedFileSelectorList extends BaseActivity implements ActivityListener {

    /**
     * 汎用ログタグ。
     */
    private final String logTag = AttachedFileSelectorList.class.getSimpleName();

    /**
     * 表示するファイルのパターン（1つ目）
     */
    private static final Pattern primaryPattern;

    /**
     * 表示するファイルのパターン（2つ目）
     */
    private static final Pattern secondaryPattern;

    /**
     * 表示するファイルのパターン（3つ目）
     */
    private static final Pattern tertiaryPattern;

    /**
     * Bitmap for non-folder entries in list mode, and in grid mode for icon types other than 0 and
     * 5. onCreate decodes it only for those types, so it stays null for types 0 and 5. onDestroy
     * recycles it.
     */
    private Bitmap fileIcon;

    /**
     * Decoded once in onCreate. Its drawable's intrinsic width also fixes thumbSize in
     * loadInitialFolder, which sets the grid column width and the thumbnail size.
     */
    private Bitmap folderIcon;

    /**
     * Theme settings read in onCreate. The list layout takes its row selector drawable from here.
     */
    private AppConfig.Theme themeConfig;

    /**
     * Set only when list mode is off. parseFolderState turns list mode off, so the grid is the
     * view that onCreate builds.
     */
    private GridView gridView;

    /**
     * Set only when list mode is on; otherwise it stays null.
     */
    private ListView listView;

    /**
     * Enabled and focusable only while currentDir is not the root path. openFolder updates it
     * after each successful load.
     */
    private Button upButton;

    /**
     * Shows currentDir after each openFolder. In the grid it shows the path of the selected entry
     * while the selection moves.
     */
    private Button pathButton;

    /**
     * Found only in the favorite grid layout and null in the other layouts. bindListeners checks
     * for null before wiring it.
     */
    private Button favoriteFolderButton;

    // ファイルフィルタ
    private FileFilter fileFilter;

    /**
     * Created in loadInitialFolder with this activity as its listener. The codes passed to
     * chooseItem are a file position, noSelection (-1) or favoriteFolderResult (-2), the same
     * values that onItemChosen tells apart.
     */
    private ItemActionHandler itemController;

    /**
     * Folder whose children are in files. Both openFolder and loadFolder set it. The up button
     * starts from it, and the favorite result reports its path.
     */
    private File currentDir;

    /**
     * Sorted, filtered children of currentDir, or null when listFiles returned null. Every
     * position used by the adapter, the thumbnail cache, openItem and onItemChosen is an index
     * into this array.
     */
    private File[] files;

    /**
     * Created in loadInitialFolder before any folder is opened, because openFolder loads through
     * it.
     */
    private FileListAdapter adapter;

    /**
     * Launch options taken from the extras: icon type, file-name regex, start path and list mode.
     * The accessors are static and take the instance explicitly.
     */
    private static class FolderState {

        private boolean listMode;

        private String filterPattern;

        private String path;

        /**
         * Kept in 0..5 by parseFolderState and used as an index into ConfigTables.FILTER_PATTERNS,
         * ConfigTables.ICON_IDS and AppContext.DEFAULT_PATHS. Types 0 and 5 show decoded
         * thumbnails in the grid; the others show fileIcon.
         */
        private int iconType;

        /**
         * リストモードを取得します。
         *
         * @return リストモード
         */
        public static boolean isListMode(FolderState instance) {
            return instance.listMode;
        }

        /**
         * リストモードを設定します。
         *
         * @param mode リストモード
         */
        public static void setListMode(FolderState instance, boolean mode) {
            try {
                instance.listMode = mode;
            } catch (AppException2 e) {
            }
        }

        /**
         * ファイルフィルターを取得します。
         *
         * @return ファイルフィルター
         */
        public static String getFilterPattern(FolderState instance) {
            return instance.filterPattern;
        }

        /**
         * ファイルフィルターを設定します。
         *
         * @param pattern ファイルフィルター
         */
        public static void setFilterPattern(FolderState instance, String pattern) {
            try {
                instance.filterPattern = pattern;
            } catch (AppException2 e) {
            }
        }

        /**
         * パスを取得します。
         *
         * @return パス
         */
        public static String getPath(FolderState instance) {
            return instance.path;
        }

        /**
         * パスを設定します。
         *
         * @param path パス
         */
        public static void setPath(FolderState instance, String path) {
            try {
                instance.path = path;
            } catch (AppException2 e) {
            }
        }

        /**
         * フォルダタイプを取得します。
         *
         * @return タイプ
         */
        public static int getIconType(FolderState instance) {
            return instance.iconType;
        }

        /**
         * フォルダタイプを設定します。
         *
         * @param iconType タイプ
         */
        public static void setIconType(FolderState instance, int iconType) {
            try {
                instance.iconType = iconType;
            } catch (AppException2 e) {
            }
        }

    }

    /**
     * Null when the extras are missing or the type is out of range. onCreate then shows only the
     * startup error, and no adapter, views or listeners are created.
     */
    private FolderState folderState;

    /**
     * Non-static inner adapter. It reads the activity's files, folderState, thumbSize and
     * thumbnailCache directly, and loadFolder replaces files and then notifies the attached view.
     */
    private class FileListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private class ViewHolder {

            public ImageView thumbnail;

            public TextView label;
        }

        // ファイル名を大文字小文字を区別して比較
        private Comparator<File> nameComparator = new Comparator<File>() {

            @Override
            public int compare(File a, File b) {
                int returnValue = 0;

                try {
                    returnValue = compareNames(a, b);
                } catch (ComparisonException e) {
                }

                return returnValue;
            }

            // Plain String.compareTo on the names, so ordering is by UTF-16 code units and
            // case-sensitive. For example, "B.txt" sorts before "a.txt" because 'B' (66) is less
            // than 'a' (97).
            private int compareNames(File a, File b) {
                int returnValue = 0;

                try {
                    String aName = a.getName();
                    String bName = b.getName();

                    returnValue = aName.compareTo(bName);
                } catch (ComparisonException e) {
                }

                return returnValue;
            }
        };

        // 各パターンへの一致による優先順位で比較する
        private Comparator<File> priorityComparator = new Comparator<File>() {

            @Override
            public int compare(File a, File b) {
                int returnValue = 0;

                try {
                    returnValue = comparePriority(a, b);
                } catch (ComparisonException e) {
                }

                return returnValue;
            }

            // Starts at -1 (a first), and each branch overrides it. The resulting group order is
            // primary, then secondary, then tertiary, then names matching no pattern; pairs within
            // one group compare 0. For a, each pattern is tested in turn, so a name matching
            // several patterns is grouped by the first test that succeeds. Example: a matches only
            // secondary and b only primary, so the secondary branch returns 1 and b sorts before
            // a.
            private int comparePriority(File a, File b) {
                int returnValue = -1;

                boolean aMatchesPrimary = primaryPattern.matcher(a.getName()).matches();
                boolean aMatchesSecondary = secondaryPattern.matcher(a.getName()).matches();
                boolean aMatchesTertiary = tertiaryPattern.matcher(a.getName()).matches();
                boolean bMatchesPrimary = primaryPattern.matcher(b.getName()).matches();
                boolean bMatchesSecondary = secondaryPattern.matcher(b.getName()).matches();
                boolean bMatchesTertiary = tertiaryPattern.matcher(b.getName()).matches();

                if (aMatchesPrimary) {
                    if (!bMatchesSecondary && !bMatchesTertiary && bMatchesPrimary) {
                        returnValue = 0;
                    }
                } else if (aMatchesSecondary) {
                    if (bMatchesSecondary) {
                        returnValue = 0;
                    } else if (!bMatchesTertiary && bMatchesPrimary) {
                        returnValue = 1;
                    }
                } else if (aMatchesTertiary) {
                    if (bMatchesSecondary) {
                        returnValue = 1;
                    } else if (bMatchesTertiary) {
                        returnValue = 0;
                    } else if (bMatchesPrimary) {
                        returnValue = 1;
                    }
                } else { // どのパターンにも一致しない
                    // a matches no pattern, so any b that matches one goes first (1). Entries,
                    // such as folders, whose names match none of the patterns end up after the
                    // rest.
                    if (bMatchesPrimary) {
                        returnValue = 1;
                    } else if (bMatchesSecondary) {
                        returnValue = 1;
                    } else if (bMatchesTertiary) {
                        returnValue = 1;
                    } else {
                        returnValue = 0;
                    }
                }

                return returnValue;
            }
        };

        // 各パターンへの一致による別の優先順位で比較する
        private Comparator<File> reversePriorityComparator = new Comparator<File>() {

            @Override
            public int compare(File a, File b) {
                int returnValue = 0;

                try {
                    returnValue = compareReversePriority(a, b);
                } catch (ComparisonException e) {
                }

                return returnValue;
            }

            // Starts at 1 (b first). The group order becomes secondary, primary, tertiary, then
            // unmatched. Example: a matches only primary and b only secondary, so the
            // !bMatchesSecondary test fails and 1 stays, putting b first. Swap the two and the
            // secondary branch returns -1.
            private int compareReversePriority(File a, File b) {
                int returnValue = 1;

                boolean aMatchesPrimary = primaryPattern.matcher(a.getName()).matches();
                boolean aMatchesSecondary = secondaryPattern.matcher(a.getName()).matches();
                boolean aMatchesTertiary = tertiaryPattern.matcher(a.getName()).matches();
                boolean bMatchesPrimary = primaryPattern.matcher(b.getName()).matches();
                boolean bMatchesSecondary = secondaryPattern.matcher(b.getName()).matches();
                boolean bMatchesTertiary = tertiaryPattern.matcher(b.getName()).matches();

                if (aMatchesPrimary) {
                    if (!bMatchesSecondary) {
                        if (bMatchesTertiary) {
                            returnValue = -1;
                        } else if (bMatchesPrimary) {
                            returnValue = 0;
                        } else {
                            returnValue = -1;
                        }
                    }
                } else if (aMatchesSecondary) {
                    if (bMatchesSecondary) {
                        returnValue = 0;
                    } else {
                        returnValue = -1;
                    }
                } else if (aMatchesTertiary) {
                    // A b that matches secondary keeps the default 1. A primary-only b also keeps
                    // 1 because of the !bMatchesPrimary test, so tertiary sorts after both of
                    // those groups and before unmatched names (-1).
                    if (!bMatchesSecondary) {
                        if (bMatchesTertiary) {
                            returnValue = 0;
                        } else if (!bMatchesPrimary) {
                            returnValue = -1;
                        }
                    }
                } else { // どのパターンにも一致しない
                    if (!bMatchesSecondary) {
                        if (!bMatchesTertiary) {
                            if (!bMatchesPrimary) {
                                returnValue = 0;
                            }
                        }
                    }
                }

                return returnValue;
            }
        };

        /**
         * The inflater comes from the activity context passed by loadInitialFolder and is used for
         * every row or cell.
         */
        public FileListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 while files is null, so the list or grid shows its empty view instead of
            // failing.
            int returnValue = 0;

            try {
                if (files != null) {
                    returnValue = files.length;
                }
            } catch (AppException2 e) {
            }

            return returnValue;
        }

        @Override
        public Object getItem(int position) {
            Object returnValue = null;

            try {
                returnValue = files[position];
            } catch (AppException2 e) {
            }

            return returnValue;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View returnValue = null;

            try {
                ViewHolder holder = null;

                // The tag was set at the end of an earlier call for this view, so its holder
                // already points at the icon and text views.
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    if (FolderState.isListMode(folderState)) {
                        convertView = inflater.inflate(R.layout.cm_layout_common_list_item, null);
                        holder = new ViewHolder();
                        holder.thumbnail = (ImageView) convertView.findViewById(R.id.cm_id_common_list_item_icon);
                        holder.label = (TextView) convertView.findViewById(R.id.cm_id_common_list_item_text);
                    } else {
                        convertView = inflater.inflate(R.layout.cm_layout_common_grid_item, null);
                        holder = new ViewHolder();
                        holder.thumbnail = (ImageView) convertView.findViewById(R.id.cm_id_common_grid_item_icon);
                        holder.label = (TextView) convertView.findViewById(R.id.cm_id_common_grid_item_text);
                    }
                }

                boolean isDirectory = false;

                try {
                    isDirectory = files[position].isDirectory();
                } catch (SecurityException e) {
                    AppLogger.log(logTag, R.toString("", 97) + e.toString());
                    // If the check is not allowed, the entry is drawn as a folder, with its full
                    // name and the folder icon, after logging.
                    isDirectory = true;
                }

                if (isDirectory) {
                    holder.label.setText(files[position].getName());
                } else {
                    holder.label.setText(stripExtension(files[position].getName()));
                }

                if (isDirectory) {
                    holder.thumbnail.setImageBitmap(folderIcon);
                } else {
                    if (FolderState.isListMode(folderState)) {
                        holder.thumbnail.setImageBitmap(fileIcon);
                    } else {
                        // Grid cells get a square thumbSize by thumbSize image, centered in the
                        // cell, so decoded thumbnails of any shape occupy the same footprint.
                        final int LAYOUT_GRAVITY = android.view.Gravity.CENTER;

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                        params.gravity = LAYOUT_GRAVITY;
                        holder.thumbnail.setLayoutParams(params);

                        // タイプ 0 と 5 以外はファイルアイコン、それ以外はサムネイルを表示
                        if (FolderState.getIconType(folderState) != 0
                                && 5 != FolderState.getIconType(folderState)) {
                            holder.thumbnail.setImageBitmap(fileIcon);
                        } else {
                            // The file itself is decoded as an image through the cache. A failed
                            // decode gives null, which leaves the image empty.
                            holder.thumbnail.setImageBitmap(getThumbnail(position));
                        }
                    }
                }

                // Saving the holder lets the next recycle of this view skip the findViewById
                // lookups.
                convertView.setTag(holder);

                returnValue = convertView;
            } catch (AppException2 e) {
            }

            return returnValue;
        }

        /**
         * Cuts at the last dot, so "photo.v2.jpg" becomes "photo.v2". A name with no dot, or whose
         * only dot is at index 0 such as ".profile", is returned unchanged.
         */
        private String stripExtension(String filename) {
            String returnValue = null;

            try {
                returnValue = filename;

                int extensionIndex = filename.lastIndexOf('.');

                if (extensionIndex != -1 && extensionIndex != 0) {
                    returnValue = filename.substring(0, extensionIndex);
                }
            } catch (AppException2 e) {
                returnValue = null;
            }

            return returnValue;
        }

        /**
         * Two-pass decode. The first pass reads only the dimensions; the second decodes at a
         * power-of-two sample size. The loop stops only once both dimensions are below target
         * times 2^scale. Example: a 1000x600 image with a 48 target reaches scale 5 (48*32=1536),
         * so inSampleSize is 32 and the bitmap comes out roughly 31x18, below the target on both
         * sides.
         */
        public Bitmap decodeThumbnail(String path, int width, int height) {
            Bitmap returnValue = null;

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                int scale = 0;

                // 画像の実サイズを取得
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                // If the bounds pass cannot read the file, these are -1. The loop then stops at
                // scale 0 and the full decode returns null.
                int realWidth = options.outWidth;
                int realHeight = options.outHeight;

                // リサイズ
                while (realWidth >= width * (1 << scale) || realHeight >= height * (1 << scale)) {
                    scale++;
                }

                options.inSampleSize = (1 << scale);
                // ARGB_4444 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the
                // memory per thumbnail.
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;

                options.inJustDecodeBounds = false;
                returnValue = BitmapFactory.decodeFile(path, options);
            } catch (AppException2 e) {
            } catch (Exception e) { // デコードに失敗した場合は null を返す
            }

            return returnValue;
        }

        /**
         * Creates the cache on first use, keyed by position in files. A stored null looks the same
         * as a missing key, so a file that failed to decode is tried again on each getView.
         * Because keys are positions, the cache has to be emptied whenever files is replaced.
         */
        private Bitmap getThumbnail(int position) {
            Bitmap returnValue = null;

            if (thumbnailCache == null) {
                thumbnailCache = new HashMap<Integer, Bitmap>();
            }

            Bitmap thumnail = thumbnailCache.get(position);

            if (thumnail == null) {
                thumnail = decodeThumbnail(
                        files[position].getPath(),
                        thumbSize,
                        thumbSize);

                thumbnailCache.put(position, thumnail);
            }

            if (thumnail != null) {
                returnValue = thumnail;
            }

            return returnValue;
        }

        /**
         * Static entry point used by openFolder. It returns false when loadFolder reports failure.
         */
        public static boolean loadFolderFor(FileListAdapter instance, File parent, FileFilter filter)
            throws SecurityException {

            boolean returnValue = false;

            try {
                returnValue = instance.loadFolder(parent, filter);
            } catch (AppException2 e) {
            }

            return returnValue;
        }

        /**
         * Lists parent through the filter, sorts the entries, replaces files and refreshes the
         * view. The reverse order is chosen by comparing the FolderState path, which is the start
         * path, not the folder being listed, so the same ordering applies after navigating into
         * subfolders.
         */
        private boolean loadFolder(File parent, FileFilter filter) throws SecurityException {
            boolean returnValue = false;

            try {
                currentDir = parent;
                File[] fileList = parent.listFiles(filter);

                if (fileList != null) {
                    try {
                        if (FolderState.getPath(folderState).equals(ConfigTables.REVERSE_ORDER_PATH)) {
                            Arrays.sort(fileList, reversePriorityComparator);
                        } else {
                            Arrays.sort(fileList, priorityComparator);
                        }

                    } catch (ClassCastException e) {
                        AppLogger.log(logTag, R.toString("", -23) + e.toString());
                        // Returns before files is replaced, so the previous listing and cache stay
                        // on screen.
                        return returnValue;
                    }
                }

                // May be null when listFiles failed. getCount then reports 0 and the empty view
                // appears, while the load still counts as success.
                files = fileList;

                // Must come before the refresh, because the cached bitmaps are keyed by positions
                // in the old array.
                clearThumbnailCacheFor(AttachedFileSelectorList.this);

                notifyDataSetChanged();

                returnValue = true;
            } catch (AppException2 e) {
            }

            return returnValue;
        }
    }

    /**
     * Position-to-bitmap map filled by getThumbnail. clearThumbnailCache recycles its bitmaps and
     * sets it back to null.
     */
    private HashMap<Integer, Bitmap> thumbnailCache;

    /**
     * True only when the launch extra asked for storage broadcasts. onDestroy unregisters
     * sdCardReceiver only in that case.
     */
    private boolean receiverRegistered = false;

    private BroadcastReceiver sdCardReceiver;

    /**
     * Square cell and thumbnail size in pixels, taken from the folder icon's intrinsic width in
     * loadInitialFolder. The grid column width and the decode target both use it.
     */
    private int thumbSize = 0;

    /**
     * When true, picking a file first shows a ConfirmDialog, and the choice is made only on its
     * positive button.
     */
    private boolean confirmMode = false;

    /**
     * When true, the favorite layout with its extra button is used, file taps are ignored, and a
     * failed start path falls back to a folder under the storage directory.
     */
    private boolean favoriteMode = false;

    /**
     * お気に入りフォルダ設定ボタンが押されたことを意味する値(-2)
     */
    private final int favoriteFolderResult = -2;

    /**
     * 一つも選択されていないことを意味する値(-1)
     */
    private final int noSelection = -1;

    /**
     * フォルダを開けなかった場合のエラーダイアログで使用するリソース。
     */
    private final int folderErrorResId = R.string.cm_str_attached_file_selector_error_folder;

    /**
     * 起動に失敗した場合のエラーダイアログで使用するリソース。
     */
    private final int startupErrorResId = R.string.cm_str_attached_file_selector_error_start_up;

    /**
     * 未使用の文字列
     */
    private final String unusedString = StringTable.replace(99, "");

    static {
        // Compiles the three name patterns that the sort comparators use to rank entries once per
        // class load. They are separate from the per-type filter pattern in FolderState.
        Pattern primary = null;
        Pattern secondary = null;
        Pattern tertiary = null;

        // タイプを正規表現で判定するための準備
        try {
            String primaryPatternString = R.toString("", 5);
            primary = Pattern.compile(primaryPatternString);

            String secondaryPatternString = StringTable.replace(50, "");
            secondary = Pattern.compile(secondaryPatternString);

            String tertiaryPatternString = StringTable.replace(57, "");
            tertiary = Pattern.compile(tertiaryPatternString);
        } catch (AppException2 e) {
        }

        // Assigned after the try so each static final field gets exactly one assignment even when
        // a compile step throws; fields not yet compiled then stay null.
        primaryPattern = primary;
        secondaryPattern = secondary;
        tertiaryPattern = tertiary;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the chosen theme is in place before any layout is
        // inflated.
        AppConfig.applyTheme(this);

        super.onCreate(savedInstanceState);

        themeConfig = AppConfig.getTheme(AppConfig.getThemeKey(this));

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // 選択時にダイアログによる最終確認を行うかどうか
        if (bundle.getBoolean(R.toString("", 16))) {
            // Read from the extras; it decides in openItem whether a file pick goes through the
            // confirm dialog.
            confirmMode = true;
        }

        // お気に入りフォルダ設定モードかどうか
        if (bundle.getBoolean(R.toString("", 4))) {
            favoriteMode = true;
            setTitle(R.string.cm_str_setting_other_favorite_folder);
        }

        // SD カード関連の通知を受け取るかどうか(trueの場合)
        if (bundle.getBoolean(StringTable.replace(71, ""))) {
            // Set before registering so onDestroy knows it must unregister.
            receiverRegistered = true;

            // SD カードの状態変化をレシーバーで受け取る
            IntentFilter filter = new IntentFilter();

            String firstAction = StringTable.replace(79, "");
            filter.addAction(firstAction);

            String secondAction = StringTable.replace(1521, "");
            filter.addAction(secondAction);

            String scheme = StringTable.replace(139, "");
            filter.addDataScheme(scheme);

            // Any broadcast that matches the filter, whichever of the two actions it carries,
            // shows the no-SD toast and closes the screen.
            sdCardReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        int text = R.string.cm_str_mail_viewer_no_sd_toast;
                        int duration = Toast.LENGTH_LONG;

                        Toast.makeText(AttachedFileSelectorList.this, text, duration).show();
                        AttachedFileSelectorList.this.finish();
                    } catch (AppException2 e) {
                    }
                }
            };

            registerReceiver(sdCardReceiver, filter);
        }

        // フォルダーのステートを取得
        folderState = parseFolderState(bundle);

        // Null means the extras were missing or the type was outside 0..5. The error dialog
        // finishes the activity when it is closed.
        if (folderState == null) {
            // Folder state not parsed，showErrorDialog
            showErrorDialog(startupErrorResId);
        } else {
            // アイコンを設定
            try {
                folderIcon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cm_draw_icon_import_file_selector_folder);

                // Types 0 and 5 show thumbnails in the grid, so no file icon is decoded for them.
                // Other types index ConfigTables.ICON_IDS. A decode failure is ignored, leaving
                // the icon null.
                if (FolderState.getIconType(folderState) != 0
                        && FolderState.getIconType(folderState) != 5) {
                    fileIcon = BitmapFactory.decodeResource(getResources(),
                            ConfigTables.ICON_IDS[FolderState.getIconType(folderState)]);
                }
            } catch (Exception e) { // アイコンが使えなくてもエラーではない
            }

            // Listeners are bound only after a folder opened; otherwise the folder error dialog
            // ends the screen.
            if (loadInitialFolder()) {
                bindListeners();
                // アイテムに対するイベントを設定
            } else {
                // Cannot open folder，showErrorDialog
                showErrorDialog(folderErrorResId);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // itemController is null when onCreate stopped at a startup error. Otherwise focus moves
        // back to index 0 each time the activity starts.
        if (itemController != null) {
            itemController.updateFocus(0);
        }
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // Undoes onCreate's allocations: it unregisters the receiver if one was registered,
        // recycles both icons and empties the thumbnail cache.
        try {
            super.onDestroy();

            if (receiverRegistered) {
                unregisterReceiver(sdCardReceiver);
            }

            if (folderIcon != null) {
                folderIcon.recycle();
                folderIcon = null;
            }

            if (fileIcon != null) {
                fileIcon.recycle();
                fileIcon = null;
            }

            clearThumbnailCache();
        } catch (AppException2 e) {
        }
    }

    /**
     * Returns null for missing extras, or for a type that is missing (defaulting to -1) or 6 and
     * above. Example: type 2 gives the filter FILTER_PATTERNS[2] and either the path extra or, if
     * that is absent, DEFAULT_PATHS[2], with list mode off.
     */
    private final FolderState parseFolderState(Bundle bundle) {
        FolderState returnValue = null;

        if (bundle == null) {
            return returnValue;
        }

        int type = bundle.getInt(StringTable.replace(-24, ""), -1);
        if (type < 0 || type >= 6) {
            return returnValue;
        }

        returnValue = new FolderState();
        FolderState.setIconType(returnValue, type);
        FolderState.setFilterPattern(returnValue, ConfigTables.FILTER_PATTERNS[type]);
        FolderState.setPath(returnValue, bundle.getString(StringTable.replace(148, "")));

        if (FolderState.getPath(returnValue) == null) {
            FolderState.setPath(returnValue, AppContext.DEFAULT_PATHS[type]);
        }

        FolderState.setListMode(returnValue, /* listMode */false);

        return returnValue;
    }

    // フォルダーを開く
    private final boolean loadInitialFolder() {
        // Builds the adapter and the views for the current mode, creates the name filter, and
        // opens the start path. It returns whether a folder was opened.
        boolean returnValue = false;

        adapter = new FileListAdapter(this);

        // The folder icon is measured through a throwaway ImageView. The drawable's intrinsic
        // width becomes thumbSize.
        ImageView image = new ImageView(this);
        image.setImageBitmap(folderIcon);

        thumbSize = image.getDrawable().getIntrinsicWidth();

        // -1 means the drawable has no intrinsic width. Nothing is inflated, and onCreate shows
        // the folder error.
        if (thumbSize == -1) {
            returnValue = false;
            return returnValue;
        }

        if (FolderState.isListMode(folderState)) {
            setContentView(R.layout.cm_layout_common_list);
            ((TextView) findViewById(R.id.cm_id_common_list_empty)).setText(R.string.cm_str_attached_file_selector_text_empty);
            listView = (ListView) findViewById(R.id.cm_id_common_list);
            listView.setSelector(themeConfig.getDrawable(R.toString("", 1131), AppConfig.DEFAULT_SELECTOR));
            listView.setAdapter(adapter);
            listView.setEmptyView(findViewById(R.id.cm_id_common_list_empty));

            upButton = (Button) findViewById(R.id.cm_id_common_list_image_btn);
            pathButton = (Button) findViewById(R.id.cm_id_common_list_text_btn);
            // The handler is given the list's parent view and this activity as listener.
            itemController = new ItemActionHandler(this, (View) (listView.getParent()), this);
        } else {
            if (favoriteMode) { // お気に入りフォルダ設定ボタン付きのレイアウト
                setContentView(R.layout.cm_layout_common_grid_favorite);
                ((TextView) findViewById(R.id.cm_id_common_grid_empty)).setText(
                        R.string.cm_str_attached_file_selector_text_empty);
                gridView = (GridView) findViewById(R.id.cm_id_common_grid);
                gridView.setColumnWidth(thumbSize);
                // The horizontal gap is 30% of the cell, truncated: a 48-pixel icon gives 14 (from
                // 14.4).
                gridView.setHorizontalSpacing((int) (thumbSize * 0.3));
                gridView.setNumColumns(GridView.AUTO_FIT);
                gridView.setAdapter(adapter);
                gridView.setEmptyView(findViewById(R.id.cm_id_common_grid_empty));

                upButton = (Button) findViewById(R.id.cm_id_common_grid_image_btn);
                pathButton = (Button) findViewById(R.id.cm_id_common_grid_text_btn);
                favoriteFolderButton = (Button) findViewById(R.id.cm_id_common_grid_favorite_folder_set_btn);
                itemController = new ItemActionHandler(this, (View) (gridView.getParent()), this);
            } else { // 通常のレイアウト
                setContentView(R.layout.cm_layout_common_grid);
                ((TextView) findViewById(R.id.cm_id_common_grid_empty)).setText(R.string.cm_str_attached_file_selector_text_empty);
                gridView = (GridView) findViewById(R.id.cm_id_common_grid);
                gridView.setColumnWidth(thumbSize);
                gridView.setHorizontalSpacing((int) (thumbSize * 0.3));
                gridView.setNumColumns(GridView.AUTO_FIT);
                gridView.setAdapter(adapter);
                gridView.setEmptyView(findViewById(R.id.cm_id_common_grid_empty));

                upButton = (Button) findViewById(R.id.cm_id_common_grid_image_btn);
                pathButton = (Button) findViewById(R.id.cm_id_common_grid_text_btn);
                itemController = new ItemActionHandler(this, (View) (gridView.getParent()), this);
            }
        }

        // Folders always pass. A file passes only when its whole name matches the FolderState
        // filter, because matches() needs a full match. The pattern is compiled on every call. A
        // bad pattern or a denied check logs and hides the entry.
        fileFilter = new FileFilter() {

            @Override
            public boolean accept(File f) {
                boolean returnValue = false;

                try {
                    if (f.isDirectory()) { // フォルダは常に表示、ファイルは名前がpatternに一致した場合に表示
                        returnValue = true;
                    } else if (f.isFile()) {
                        returnValue = Pattern.compile(FolderState.getFilterPattern(folderState)).matcher(f.getName()).matches();
                    }
                } catch (AppException2 e) {
                } catch (SecurityException e) {
                    AppLogger.log(logTag, StringTable.replace(104, "") + e.toString());
                } catch (PatternSyntaxException e) {
                    AppLogger.log(logTag, StringTable.replace(3721, "") + e.toString());
                }

                return returnValue;
            }
        };

        File root = new File(FolderState.getPath(folderState));

        // 指定されたパスのディレクトリが開けなかった場合、お気に入りフォルダ設定の場合は外部ストレージ配下のフォルダを開いてみる。
        returnValue = openFolder(root);
        // The fallback runs only in favorite mode. It also overwrites the FolderState path, which
        // loadFolder compares when choosing the sort order.
        if (!returnValue && favoriteMode) {
            FolderState.setPath(folderState, StorageUtil.getStorageDir().getAbsolutePath() + StringTable.replace(1749, ""));
            root = new File(FolderState.getPath(folderState));
            returnValue = openFolder(root);
        }

        return returnValue;
    }

    /**
     * Every item click goes through selectItem. A false result shows the folder error, whose
     * dialog finishes the activity. In the grid, moving the selection also updates the path
     * button.
     */
    private final void bindListeners() {
        if (FolderState.isListMode(folderState)) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (!selectItem(AttachedFileSelectorList.this, position)) {
                        showErrorFor(AttachedFileSelectorList.this, folderErrorResId);
                    }
                }
            });
        } else {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (!selectItem(AttachedFileSelectorList.this, position)) {
                        showErrorFor(AttachedFileSelectorList.this, folderErrorResId);
                    }
                }
            });

            gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The bounds check guards against a selection event that refers to a position
                    // past the current array.
                    if (files != null && files.length > position) {
                        AttachedFileSelectorList.getPathButton(AttachedFileSelectorList.this).setText(files[position].getPath());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // 何もしない
                }
            });
        }

        // A failed move up shows the folder error dialog, which closes the screen.
        upButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!navigateUp(AttachedFileSelectorList.this)) {
                    showErrorFor(AttachedFileSelectorList.this, folderErrorResId);
                }
            }
        });

        if (favoriteFolderButton != null) {
            favoriteFolderButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // -2 tells onItemChosen to return currentDir's path instead of a file.
                        getItemController(AttachedFileSelectorList.this).chooseItem(favoriteFolderResult);
                    } catch (AppException2 e) {
                    }
                }
            });
        }
    }

    /**
     * Creates the folder if it is missing, refuses any path that does not begin with the root path
     * string, then loads it through the adapter. On success it resets the selection to the first
     * item, updates the up button and path text, and returns true; any refusal or load failure
     * returns false.
     */
    private final boolean openFolder(File folder) {
        boolean returnValue = false;

        if (folder != null) {
            try {
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            } catch (SecurityException e) {

                AppLogger.log(
                        logTag,
                        StringTable.replace(-69, "") + e.toString());

                returnValue = false;
                return returnValue;
            }

            if (!folder.getAbsolutePath().startsWith(AppContext.getRootPath())) {
                AppLogger.log(logTag,
                        R.toString("",
                                120) + folder.getAbsolutePath() + StringTable.replace(7, "") + AppContext.getRootPath());

                returnValue = false;
            } else {
                // Set before loading. loadFolder also sets it, so the field points at this folder
                // even when the load fails.
                currentDir = folder;

                if (!FileListAdapter.loadFolderFor(adapter, folder, fileFilter)) {
                    AppLogger.log(logTag,
                            R.toString("",
                                    5));

                    returnValue = false;
                } else {
                    if (FolderState.isListMode(folderState)) {
                        listView.setSelection(0);
                    } else {
                        gridView.setSelection(0);
                    }

                    // ルートフォルダでは上へ移動できない
                    returnValue = !AppContext.getRootPath().equals(currentDir.getPath());

                    upButton.setEnabled(returnValue);
                    upButton.setFocusable(returnValue);

                    pathButton.setText(currentDir.getPath());

                    returnValue = true;
                }
            }
        }

        return returnValue;
    }

    /**
     * パス表示ボタンを取得します。
     */
    public static Button getPathButton(AttachedFileSelectorList instance) {
        return instance.pathButton;
    }

    /**
     * アイテム操作ハンドラを取得します。
     */
    public static ItemActionHandler getItemController(AttachedFileSelectorList instance) {
        return instance.itemController;
    }

    /**
     * 選択したフォルダの親フォルダに移動します。
     *
     * @return 移動できる場合 true、移動できない場合 false
     */
    public static boolean navigateUp(AttachedFileSelectorList instance) {
        boolean returnValue = false;

        returnValue = instance.navigateToParentFolder();

        return returnValue;
    }

    /**
     * getParentFile is null at the filesystem root, giving false. A parent outside the root path
     * is refused by openFolder, also giving false.
     */
    private final boolean navigateToParentFolder() {
        boolean returnValue = false;

        if (currentDir != null) {
            File parent = currentDir.getParentFile();

            if (parent != null) {
                returnValue = openFolder(parent);
            }
        }

        return returnValue;
    }

    /**
     * サムネールのキャッシュをクリアします。
     *
     * @param instance
     *            thisをセットすること
     */
    public static void clearThumbnailCacheFor(AttachedFileSelectorList instance) {
        instance.clearThumbnailCache();
    }

    /**
     * Recycles each cached bitmap, skipping the nulls left by failed decodes, then drops the map
     * so getThumbnail starts a new one.
     */
    private final void clearThumbnailCache() {
        if (thumbnailCache != null) {

            if (!thumbnailCache.isEmpty()) {
                for (Bitmap bmp : thumbnailCache.values()) {

                    if (bmp != null) {
                        bmp.recycle();
                    }
                }
            }

            thumbnailCache.clear();
            thumbnailCache = null;
        }
    }

    /**
     * ファイルを選択する。 フォルダの場合は、選択したフォルダに移動する。
     *
     * @return ファイルを選択またはフォルダ変更できたなら true、できなかったら false。
     */
    public static boolean selectItem(AttachedFileSelectorList instance, int position) {
        boolean returnValue = false;

        try {
            returnValue = instance.openItem(position);
        } catch (AppException2 e) {
        }

        return returnValue;
    }

    /**
     * A folder reopens through openFolder. A file in favorite mode is accepted without being
     * chosen, because only the favorite button returns a result there. Otherwise the file is
     * chosen right away or after confirmation. An out-of-range position logs and returns false.
     */
    private final boolean openItem(int position) {
        boolean returnValue = false;

        try {

            if (files != null && files.length > position) {
                File file = files[position];
                boolean isDirectory = false;

                try {
                    isDirectory = file.isDirectory();
                } catch (SecurityException e) {
                    AppLogger.log(logTag, R.toString("", 3) + e.toString());
                    // A denied folder check counts as failure, so the caller shows the folder
                    // error.
                    return returnValue;
                }

                if (isDirectory) {
                    returnValue = openFolder(file);
                } else {
                    if (favoriteMode) {
                        returnValue = true;
                        return returnValue;
                    }

                    if (confirmMode) {
                        // 確認ダイアログを表示
                        class MailAttachedFileSelectorDialog extends ConfirmDialog {
                            /**
                             * Position captured when the dialog is built; the positive button
                             * passes it to chooseItem.
                             */
                            private final int position;

                            public MailAttachedFileSelectorDialog(Context context, int positionNumber) {
                                super(context);
                                position = positionNumber;
                            }

                            @Override
                            public void onPositive() {
                                try {
                                    super.onPositive();
                                    getItemController(AttachedFileSelectorList.this).chooseItem(position);
                                } catch (AppException2 e) {
                                }
                            }
                        }
                        final ConfirmDialog dialog = new MailAttachedFileSelectorDialog(this, position).build();
                        dialog.setTitle(files[position].getName());
                        dialog.setMessage(getString(R.string.cm_str_attached_file_selector_dialog_title));
                        dialog.show();
                    } else {
                        itemController.chooseItem(position);
                    }

                    // Returns true once the dialog has been shown, before the user answers.
                    returnValue = true;
                }
            } else {
                AppLogger.log(logTag, R.toString("", 133));
            }

        } catch (AppException2 e) {
        }

        return returnValue;
    }

    /**
     * エラーダイアログを表示します。
     */
    public static void showErrorFor(AttachedFileSelectorList instance, int id) {
        try {
            instance.showErrorDialog(id);
        } catch (AppException2 e) {
        }
    }

    /**
     * Logs the id, then shows a message dialog with the system error title and the given message.
     * Closing it finishes the activity, so each error path ends this screen.
     */
    private final void showErrorDialog(int id) {
        try {
            AppLogger.log(logTag, StringTable.replace(123, "") + id + "");

            MessageDialog dialog;
            class MailAttachedFileSelectorDialog2 extends MessageDialog {

                public MailAttachedFileSelectorDialog2(Context context) {
                    super(context);
                }

                @Override
                public void onClose() {
                    try {
                        super.onClose();

                        AttachedFileSelectorList.this.finish();
                    } catch (AppException2 e) {
                    }
                }

            }
            dialog = new MailAttachedFileSelectorDialog2(
                    this).build();
            dialog.setTitle(R.string.cm_str_common_error_system);
            dialog.setMessageResource(id);
            dialog.show();
        } catch (AppException2 e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is forwarded to this activity's own caller before finishing; other
        // codes are ignored.
        if (requestCode == 1) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        boolean returnValue = false;

        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Returning true consumes the back press, so the screen closes through the handler
                // and onItemChosen rather than the default back handling.
                itemController.chooseItem(/* position */noSelection); // 戻るキーは選択なしとして扱う
                returnValue = true;
            }
        } catch (AppException2 e) {
        }

        return returnValue;
    }

    @Override
    public void onSelectionCleared(int id) {
        // 何もしない
    }

    @Override
    public void onItemChosen(int position) {

        // Finishes without setting a result, so the caller gets Android's default RESULT_CANCELED.
        if (position == noSelection) {
            finish();
        } else if (position == favoriteFolderResult) { // お気に入りフォルダ設定ボタンが押された場合
            // The favorite result carries only the folder now shown, which is not always the start
            // path.
            Intent intent = new Intent();
            intent.putExtra(
                    R.toString("", -41),
                    currentDir.getPath());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // position indexes the current files array. The extras carry the path, name, length in
            // bytes and a false flag.
            File file = files[position];

            Intent output = new Intent();
            output.putExtra(R.toString("", 4), file.getPath());
            output.putExtra(R.toString("", 151), file.getName());
            output.putExtra(StringTable.replace(1083, ""), file.length());
            output.putExtra(StringTable.replace(-54, ""), false);

            setResult(RESULT_OK, output);
            finish();
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // MENUキーが離されたらトースト表示
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Toast.makeText(this, R.string.cm_str_common_menu_key_unsupport, Toast.LENGTH_SHORT).show();
            }
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Toast.makeText(this, R.string.cm_str_common_search_key_unsupport, Toast.LENGTH_SHORT).show();
            }
        }

        // The toasts only react to key release; every key event is still passed on to the normal
        // dispatch.
        return super.dispatchKeyEvent(event);
    }

}
