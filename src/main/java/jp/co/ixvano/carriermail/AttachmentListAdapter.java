/*
 * Backs a list of mail attachments, where each row shows a checkbox, a button holding the
 * thumbnail, file name and size, and a share button. Name and size come from the text loader and
 * thumbnails from the thumbnail loader, each run through its own KeyedAsyncLoader queue and kept
 * in an LruCache keyed by the item's entry name. getView serves a row from the caches when it can,
 * and otherwise queues a load keyed by the item id. The thumbnail cache is limited by bytes and
 * recycles the bitmaps it evicts, so scrapping a row, notifyDataSetChanged and clear first detach
 * bitmaps from image views and then empty the caches. Check states are kept per position and
 * pushed into the list view's multi-choice mode, and button clicks go to the registered
 * ItemActionListener.
 */
package jp.co.ixvano.carriermail;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.RecyclerListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import jp.co.ixvano.carriermail.KeyedAsyncLoader.Loader2;
import jp.co.ixvano.carriermail.ThemeResources.ThemeColors;
import jp.co.ixvano.carriermail.ConnectionMonitor.ViewerTypeProvider;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 添付ファイルリストの項目に適用されるアダプタークラスである。
 */
public class AttachmentListAdapter extends ArrayAdapter<CacheFile>
        implements View.OnLongClickListener {
    /** ログ */
    private final DcmPrettyLog log = LogFactory
            .getLogger(StringDecoder.lastIndexOf(75, ""));

    /** チェック状態 */
    private HashMap<Integer, Boolean> checkedStates
            = new HashMap<Integer, Boolean>();

    /** テキストLRUキャッシュ */
    private LruCache<String, TextInfo> textCache
            = new LruCache<String, TextInfo>(CACHE_CAPACITY);

    /** サムネイルLRUキャッシュ */
    private LruCache<String, ThumbnailInfo> thumbnailCache
            = new LruCache<String, ThumbnailInfo>(MAX_CACHE_SIZE) {
        // Android's LruCache passes evicted as true when an entry is dropped to make room or by
        // evictAll, and false for remove() or for a put() that replaces a key. Only evicted
        // bitmaps are recycled here. That is why saveState can take entries out with remove() and
        // still hand their bitmaps to the Bundle.
        @Override
        public void entryRemoved(boolean evicted, String key,
                                    ThumbnailInfo oldValue,
                                    ThumbnailInfo newValue) {
            try {
                // The isRecycled check keeps a bitmap from being recycled a second time, and a
                // null bitmap (a key-only entry) is skipped.
                if (evicted && ThumbnailInfo.getThumbnail(oldValue) != null
                        && !ThumbnailInfo.getThumbnail(oldValue).isRecycled()) {
                    ThumbnailInfo.getThumbnail(oldValue).recycle();
                }
            } catch (ComposeException e) {
                // 何も処理しない。
            }
        }

        // LruCache adds these sizes up against MAX_CACHE_SIZE, which is 2 * 1024 * 1024 =
        // 2,097,152 bytes. If the calculation fails, the entry counts as 0 and never pushes
        // anything out.
        @Override
        public int sizeOf(String key, ThumbnailInfo value) {
            int sizeOf = 0;
            try {
                sizeOf = computeSize(key, value);
            } catch (ComposeException e) {
                // 0にする
            }

            return sizeOf;
        }

        /**
         * エントリのサイズ計算を行う。
         * @param key サムネイルキャッシュ取り出し用キー
         * @param value サムネイル
         * @return サイズ
         */
        public int computeSize(String key, ThumbnailInfo value) {
            // Size is the bitmap's byte count plus the byte length of the background key string,
            // and a null value counts 0. For example, a 96x96 ARGB_8888 bitmap with no key is 96 *
            // 96 * 4 = 36,864 bytes, so about 56 such thumbnails fit in 2,097,152 bytes. A
            // NO_CONTENT or UNSUPPORTED entry counts only the length of its key.
            int size = 0;
            if (value != null) {
                size = (ThumbnailInfo.getThumbnail(value) != null)
                        ? ThumbnailInfo.getThumbnail(value).getByteCount() : 0;
                size += (ThumbnailInfo.getCacheKey(value) != null)
                        ? ThumbnailInfo.getCacheKey(value).getBytes().length
                        : 0;
            }

            return size;
        }
    };

    /** サムネイルローダー */
    private final Loader2<ThumbnailRequest, ViewHolder, ThumbnailInfo> thumbnailLoader
            = new Loader2<ThumbnailRequest, ViewHolder, ThumbnailInfo>() {

        // Wraps loadThumbnailInfo. A ComposeException makes this return null instead of a partly
        // filled result.
        @Override
        public ThumbnailInfo load(ThumbnailRequest items) {
            ThumbnailInfo thumbnailInfo = null;
            try {
                thumbnailInfo = loadThumbnailInfo(items);
            } catch (ComposeException e) {

            }
            return thumbnailInfo;
        }

        // The image view is VISIBLE only when a bitmap exists; INVISIBLE keeps its space in the
        // layout. A background key gets the themed drawable for that key and the viewer type. No
        // key, which is the case after a successful decode, puts a black background behind the
        // image.
        @Override
        public void deliver(ThumbnailInfo thumbnailInfo,
                            ViewHolder holder) {
            try {
                ViewHolder.getThumbnailView(holder).setImageBitmap(
                        ThumbnailInfo.getThumbnail(thumbnailInfo));
                if (ThumbnailInfo.getThumbnail(thumbnailInfo) != null) {
                    ViewHolder.getThumbnailView(holder).setVisibility(View.VISIBLE);
                } else {
                    ViewHolder.getThumbnailView(holder).setVisibility(View.INVISIBLE);
                }
                if (ThumbnailInfo.getCacheKey(thumbnailInfo) != null) {
                    ThemeHelper.setBackgroundDrawable(
                            ViewHolder.getThumbnailLayout(holder), ThumbnailInfo.getCacheKey(thumbnailInfo), getContainViewerType3());
                } else {
                    ViewHolder.getThumbnailLayout(holder).setBackgroundColor(Color.BLACK);
                }
            } catch (ComposeException e) {

            }
        }

        // Clears what a reused row may still show from its previous item: the bitmap, the image
        // view's visibility and the background colour.
        @Override
        public void onStart(ViewHolder holder) {
            try {
                ViewHolder.getThumbnailView(holder).setImageBitmap(null);
                ViewHolder.getThumbnailView(holder).setVisibility(View
                        .INVISIBLE);
                ViewHolder.getThumbnailLayout(holder).setBackgroundColor(Color
                        .TRANSPARENT);
            } catch (ComposeException e) {

            }
        }

        /**
         * サムネイル情報を読み込みキャッシュに保存する。
         * @param request サムネイル情報リクエスト
         * @return サムネイル
         */
        public ThumbnailInfo loadThumbnailInfo(ThumbnailRequest request) {
            // There are three outcomes: no content gives the NO_CONTENT key; a decoded bitmap
            // gives a thumbnail with no key; anything else gives the UNSUPPORTED key. Each outcome
            // except a failed decode is also put into thumbnailCache under the entry name.
            ThumbnailInfo rc = new ThumbnailInfo();
            // Items without content are never decoded; they are marked NO_CONTENT and cached at
            // once.
            if (!ThumbnailRequest.getItem2(request).hasContent()) {
                ThumbnailInfo.setCacheKey(rc, ThemeColors.NO_CONTENT);
                thumbnailCache.put(ThumbnailRequest.getItem2(request).getEntryName(), rc);
                return rc;
            }

            final String path = ThumbnailRequest.getItem2(request).getSourceUrl();
            // Decoding is tried only when the file size is below the value read with getHeight,
            // which getView fills from thumbnailMaxSize, and the extension is an image type. For
            // example, with a stored limit of 500,000 and a file of 800,000, the else branch marks
            // the item UNSUPPORTED.
            if (ThumbnailRequest.getItem2(request).getFileSize() < ThumbnailRequest.getHeight(request)
                    && FileTypes.isImageType(FileTypes.getExtension(path))) {
                // prepareCacheFile must succeed before the cache file's path is read. A null temp
                // file or path leaves the thumbnail null, and that ends in the UNSUPPORTED branch
                // below.
                if (ThumbnailRequest.getItem2(request).prepareCacheFile()) {
                    String sourceFilePath = null;
                    TempFile tempFile = ThumbnailRequest.getItem2(request).getCacheFile();
                    if (tempFile != null) {
                        sourceFilePath = tempFile.getPath();
                    }
                    if (sourceFilePath != null) {
                        // Going by how getView fills the request, getMaxSize holds thumbnailWidth
                        // and getWidth holds thumbnailHeight. decodeThumbnail therefore receives
                        // the width dimension first and the height dimension second.
                        Bitmap thumbnail = FileTypes.decodeThumbnail(sourceFilePath,
                                ThumbnailRequest.getMaxSize(request), ThumbnailRequest.getWidth(request));
                        ThumbnailInfo.setThumbnail(rc, thumbnail);
                    }
                }
                // A failed decode is marked UNSUPPORTED but not cached, so the next getView for
                // this entry queues another load. Only a successful bitmap is cached from this
                // branch.
                if (ThumbnailInfo.getThumbnail(rc) == null) {
                    ThumbnailInfo.setCacheKey(rc, ThemeColors.UNSUPPORTED);
                } else {
                    thumbnailCache.put(ThumbnailRequest.getItem2(request).getEntryName(), rc);
                }
            } else {
                // Files over the size limit and non-image files are cached as UNSUPPORTED, so they
                // are not tried again until the cache is emptied.
                ThumbnailInfo.setCacheKey(rc, ThemeColors.UNSUPPORTED);
                thumbnailCache.put(ThumbnailRequest.getItem2(request).getEntryName(), rc);
            }

            return rc;
        }
    };

    /** テキストローダー。 */
    private final Loader2<CacheFile, ViewHolder, TextInfo> textLoader
            = new Loader2<CacheFile, ViewHolder, TextInfo>() {

        // The title is the source URL and the size is the formatted file size. The result is
        // cached only when both are non-empty, so an empty result is still shown but is loaded
        // again on the next bind. A ComposeException returns null.
        @Override
        public TextInfo load(CacheFile contentFile) {
            TextInfo rc = null;
            try {
                rc = new TextInfo();
                TextInfo.setTitle(rc, contentFile.getSourceUrl());
                TextInfo.setSize(rc, StringUtil.formatSize(contentFile.getFileSize()));

                if (!TextUtils.isEmpty(TextInfo.getTitle(rc))
                        && !TextUtils.isEmpty(TextInfo.getSize(rc))) {
                    textCache.put(contentFile.getEntryName(), rc);
                }
            } catch (ComposeException e) {
                rc = null;
            }

            return rc;
        }

        // Writes the cached or loaded title and size into the row's two text views.
        @Override
        public void deliver(TextInfo textInfo, ViewHolder holder) {
            try {
                ViewHolder.getNameView(holder).setText(TextInfo.getTitle(textInfo));
                ViewHolder.getSizeView(holder).setText(TextInfo.getSize(textInfo));
            } catch (ComposeException e) {

            }
        }

        // Blanks name and size so a reused row does not show the previous item's text while
        // loading.
        @Override
        public void onStart(ViewHolder holder) {
            try {
                ViewHolder.getNameView(holder).setText("");
                ViewHolder.getSizeView(holder).setText("");
            } catch (ComposeException e) {

            }
        }
    };

    /** 項目操作リスナー */
    private ItemActionListener itemActionListener = null;

    /** リストビュー */
    private AbsListView listView = null;

    /** フラグメント */
    private Fragment fragment = null;

    /** LayoutInflater */
    private LayoutInflater inflater = null;

    /** ビューア種別 */
    private int containViewerType = 0;

    /** テキストロードキュー */
    private KeyedAsyncLoader<CacheFile, ViewHolder, TextInfo>
            textLoadQueue = null;

    /** サムネイルロードキュー */
    private KeyedAsyncLoader<ThumbnailRequest, ViewHolder, ThumbnailInfo>
            thumbnailLoadQueue = null;

    /**サムネイル画像サイズ（幅）を格納します*/
    private int thumbnailWidth;
    /**サムネイル画像サイズ（高さ）を格納します*/
    private int thumbnailHeight;

    /**サムネイル画像サイズ（MAX）を格納します*/
    private int thumbnailMaxSize;


    /** キャッシュ容量 */
    private static final int CACHE_CAPACITY = 128;

    /** サムネイルLRUキャッシュ最大サイズ */
    private static final int MAX_CACHE_SIZE = 2 * 1024 * 1024;

    /** デバッグ */
    private static final boolean DEBUG = false;

    /**
     * コンストラクタ。
     * @param fragment フラグメント
     * @param listView リストビュー
     * @param resource リソースID
     * @param objects 添付ファイルリスト
     */
    public AttachmentListAdapter(final Fragment fragment,
                                 final AbsListView listView, final int resource,
                                 final List<CacheFile> objects) {
        // The fragment's activity supplies the context here and the inflater below, so the
        // fragment must already be attached when the adapter is built.
        super(fragment.getActivity(), resource, objects);

        // The fragment must implement ViewerTypeProvider. Its viewer type is read once and passed
        // to every ThemeHelper call; any other fragment is logged and rejected with
        // IllegalArgumentException.
        if (fragment instanceof ViewerTypeProvider) {
            containViewerType = ((ViewerTypeProvider) fragment).getContainViewerType();
        } else {
            log.error(StringResolver.valueOf("", -69));
            throw new IllegalArgumentException(
                    StringDecoder.lastIndexOf(21, ""));
        }

        // The LayoutInflater is fetched once from the activity and reused for every new row in
        // getView.
        this.inflater = (LayoutInflater) fragment.getActivity()
                .getSystemService(StringResolver.valueOf("", 6));
        this.fragment = fragment;
        this.listView = listView;
        // When a row goes to the scrap heap, its image view drops the bitmap, so a parked row no
        // longer refers to a bitmap that the cache may later evict and recycle.
        this.listView.setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    ViewHolder.getThumbnailView((ViewHolder) view.getTag()).setImageDrawable(
                            null);
                } catch (ComposeException e) {

                }
            }
        });

        // Both queues are replaced again in clear and notifyDataSetChanged, so code must always go
        // through these fields rather than keep its own reference.
        this.textLoadQueue = new KeyedAsyncLoader<CacheFile, ViewHolder, TextInfo>();
        this.thumbnailLoadQueue = new KeyedAsyncLoader<ThumbnailRequest, ViewHolder, ThumbnailInfo>();

        // The three sizes are read in pixels and as an integer from resources. getView says which
        // request field each one goes into.
        thumbnailWidth = getContext().getResources().
                getDimensionPixelSize(R.dimen.thumbnail_icon_width);
        thumbnailHeight = getContext().getResources().
                getDimensionPixelSize(R.dimen.thumbnail_icon_height);
        thumbnailMaxSize = getContext().getResources().
                getInteger(R.integer.thumbnail_max_size);
    }

    /**
     * Returns the viewer type captured in the constructor, which every theme lookup in this class
     * uses.
     */
    private final int getContainViewerType3() {
        return containViewerType;
    }

    /**
     * キャッシュされていた情報をBundleに保存する。
     * @return 保存されたBundle
     */
    public final Bundle saveState() {
        // Saves only the visible rows' cached entries; entries for rows off screen stay in the
        // caches and are not saved.
        Bundle bundle = new Bundle();

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // The visible range is inclusive; for example, first 3 and last 7 give size 5, covering
        // positions 3 to 7.
        int size = lastVisiblePosition - firstVisiblePosition + 1;

        // A size below 1 returns null instead of an empty Bundle, and restoreState accepts null.
        if (size < 1) {
            bundle = null;
        } else {
            String key = null;
            HashMap<String, ThumbnailInfo> thumbnailInfoMap
                    = new HashMap<String, ThumbnailInfo>();
            HashMap<String, TextInfo> textInfoMap
                    = new HashMap<String, TextInfo>();

            for (int i = 0; i < size; i++) {
                key = getItem(firstVisiblePosition + i).getEntryName();
                // remove() rather than get() moves each entry out of its cache. Because remove
                // reports evicted as false, entryRemoved does not recycle the bitmaps while they
                // sit in the Bundle.
                ThumbnailInfo thumbnailInfo = thumbnailCache.remove(key);
                if (thumbnailInfo != null) {
                    thumbnailInfoMap.put(key, (ThumbnailInfo) thumbnailInfo);
                }

                TextInfo textInfo = textCache.remove(key);
                if (textInfo != null) {
                    textInfoMap.put(key, (TextInfo) textInfo);
                }
            }
            // Each map is stored under its class's BUNDLE_KEY, which is the class's simple name;
            // restoreState reads the same keys.
            bundle.putSerializable(ThumbnailInfo.BUNDLE_KEY, thumbnailInfoMap);
            bundle.putSerializable(TextInfo.BUNDLE_KEY, textInfoMap);
        }

        return bundle;
    }

    /**
     * 渡されたBundleから復帰する。
     * @param bundle サムネイルのキャッシュ情報が保存されている
     */
    public final void restoreState(Bundle bundle) {
        // A null Bundle is ignored. Thumbnail entries put back count against the byte limit and
        // may evict, and so recycle, entries already cached.
        if (bundle != null) {
            Map<String, ThumbnailInfo> thumbnailInfoMap
                    = (HashMap<String, ThumbnailInfo>) bundle.getSerializable(ThumbnailInfo.BUNDLE_KEY);
            if (thumbnailInfoMap != null) {
                for (java.util.Map.Entry<String, ThumbnailInfo> entry : thumbnailInfoMap
                        .entrySet()) {
                    thumbnailCache.put(entry.getKey(), (ThumbnailInfo) entry.getValue());
                }
                // After copying, the map is emptied and its key removed from the Bundle, so
                // restoring the same Bundle a second time adds nothing.
                thumbnailInfoMap.clear();
                bundle.remove(ThumbnailInfo.BUNDLE_KEY);
            }

            Map<String, TextInfo> textInfoMap
                    = (HashMap<String, TextInfo>) bundle.getSerializable(TextInfo.BUNDLE_KEY);
            if (textInfoMap != null) {
                for (java.util.Map.Entry<String, TextInfo> entry : textInfoMap
                        .entrySet()) {
                    textCache.put(entry.getKey(), (TextInfo) entry.getValue());
                }
                textInfoMap.clear();
                bundle.remove(TextInfo.BUNDLE_KEY);
            }
        }
    }

    /**
     * 項目操作リスナを登録する。
     * @param itemActionListener 項目操作リスナ
     */
    public final void setItemActionListener(ItemActionListener itemActionListener) {
        // The listener is read from the field at click time, so it can be set after rows exist.
        // With null, clicks do nothing and long clicks return false.
        try {
            this.itemActionListener = itemActionListener;
        } catch (ComposeException e) {

        }
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View convertViewIn = convertView;

        try {
            ViewHolder holder = null;
            // A row is built only when there is no view to reuse. The holder is attached as the
            // tag at the end of this branch, and a reused view gets it back in the else branch.
            // Listeners, theme colours and backgrounds are therefore set once per inflated row.
            if (convertViewIn == null) {
                holder = new ViewHolder();
                convertViewIn = inflater.inflate(
                        R.layout.mail_detail_attach_item, null);

                ViewHolder.setCheckBox(holder, (CheckBox) convertViewIn.findViewById(
                        R.id.mail_detail_checkbox));
                ViewHolder.setButton(holder, (Button) convertViewIn.findViewById(
                        R.id.mail_detail_button));
                ViewHolder.setThumbnailLayout(holder, (LinearLayout) convertViewIn
                        .findViewById(R.id.layout_attached_file_thumbnail));
                ViewHolder.setThumbnailView(holder, (ImageView) convertViewIn
                        .findViewById(R.id.imageview_attached_file_thumbnail));
                ViewHolder.setNameView(holder, (TextView) convertViewIn
                        .findViewById(R.id.textview_attached_file_name));
                ViewHolder.setSizeView(holder, (TextView) convertViewIn
                        .findViewById(R.id.textview_attached_file_size));
                ViewHolder.setShareButton(holder, (ImageButton) convertViewIn
                        .findViewById(R.id.button_attached_file_share));

                // When the detail fragment's folder type is 4 or 5, the share button, checkbox and
                // dividers 3 and 1 are hidden. This is decided only at inflation, so a reused row
                // keeps the visibility it got when it was built.
                if (fragment instanceof MailDetailFragment) {
                    MailFolder folder = ((MailDetailFragment) fragment).getFolder();
                    if (folder != null && (folder.getFolderType()
                            == 4 || folder.getFolderType()
                            == 5)) {
                        ViewHolder.getShareButton(holder).setVisibility(View.GONE);
                        convertViewIn.findViewById(R.id.line_attached_3).setVisibility(View.GONE);
                        ViewHolder.getCheckBox(holder).setVisibility(View.GONE);
                        convertViewIn.findViewById(R.id.line_attached_1).setVisibility(View.GONE);
                    }
                }

                // Name and size text take the caption colour, and the share icon comes from the
                // theme, all for the captured viewer type.
                ThemeHelper.setTextColor2(ViewHolder.getNameView(holder), ThemeColors.CAPTION_COLOR, getContainViewerType3());
                ThemeHelper.setTextColor2(ViewHolder.getSizeView(holder), ThemeColors.CAPTION_COLOR, getContainViewerType3());
                ThemeHelper.setImageDrawable2(ViewHolder.getShareButton(holder), ThemeColors.SHARE_ICON, getContainViewerType3());

                // The row layout gets the themed default background, while the two buttons get a
                // transparent default so the row background shows through them.
                convertViewIn.findViewById(R.id.linearlayout_attached_file)
                        .setBackgroundDrawable(createItemBackground(false));
                convertViewIn.findViewById(R.id.mail_detail_button)
                        .setBackgroundDrawable(createItemBackground(true));
                convertViewIn.findViewById(R.id.button_attached_file_share)
                        .setBackgroundDrawable(createItemBackground(true));

                // 仕切り線
                ColorDrawable divLine1 = new ColorDrawable(ThemeHelper.loadColor(ThemeColors.DIVIDER_COLOR, getContainViewerType3()));
                // Each divider gets its own ColorDrawable in the themed divider colour.
                ImageView divView1 = (ImageView) convertViewIn.findViewById(R.id.line_attached_1);
                divView1.setImageDrawable(divLine1);
                // 仕切り線
                ColorDrawable divLine2 = new ColorDrawable(ThemeHelper.loadColor(ThemeColors.DIVIDER_COLOR, getContainViewerType3()));
                ImageView divView2 = (ImageView) convertViewIn.findViewById(R.id.line_attached_2);
                divView2.setImageDrawable(divLine2);
                // 仕切り線
                ColorDrawable divLine3 = new ColorDrawable(ThemeHelper.loadColor(ThemeColors.DIVIDER_COLOR, getContainViewerType3()));
                ImageView divView3 = (ImageView) convertViewIn.findViewById(R.id.line_attached_3);
                divView3.setImageDrawable(divLine3);

                // The checkbox listener reads the row position from the checkbox's tag, which is
                // refreshed on every bind below.
                ViewHolder.getCheckBox(holder).setOnClickListener(
                        new CheckBoxClickListener(0L));

                // The button's tag is the whole row view, so ItemActionListener receives the row
                // rather than the button. onLongClick reads the same tag, and the share button
                // below is tagged the same way.
                ViewHolder.getButton(holder).setTag(convertViewIn);
                ViewHolder.getButton(holder).setOnClickListener(
                        new DebouncedClickListener(0L) {
                            @Override
                            public void onDebouncedClick(View view) {
                                if (itemActionListener != null) {
                                    itemActionListener.onAttachmentClick((View) view.getTag());
                                }
                            }
                        });
                ViewHolder.getButton(holder).setOnLongClickListener(this);

                ViewHolder.getShareButton(holder).setTag(convertViewIn);
                ViewHolder.getShareButton(holder).setOnClickListener(
                        new DebouncedClickListener(0L) {
                            @Override
                            public void onDebouncedClick(View view) {
                                if (itemActionListener != null) {
                                    itemActionListener.onInfoClick((View) view.getTag());
                                }
                            }
                        });

                convertViewIn.setTag(holder);
            } else {
                holder = (ViewHolder) convertViewIn.getTag();
            }

            // The check state comes from checkedStates, with false for positions never recorded.
            // It is set on every bind because a reused checkbox still holds the previous item's
            // state.
            boolean checkBoxState = false;
            if (checkedStates.containsKey(position)) {
                checkBoxState = checkedStates.get(position);
            }

            ViewHolder.getCheckBox(holder).setChecked(checkBoxState);
            // The tag is rewritten with the current position on every bind, so a click on a reused
            // row reports the right position.
            ViewHolder.getCheckBox(holder).setTag(position);

            // load title and size(primary) 一覧のタイトルとサイズ(1次キャッシュ)
            TextInfo textInfo = textCache.get(getItem(position)
                    .getEntryName());
            // On a miss, the load is queued with getItemId(position) as its key; ArrayAdapter
            // returns the position itself as the id. On a hit, canStart is called with the same
            // key and holder, and the cached text is delivered at once.
            if (textInfo == null) {
                textLoadQueue.execute2(getItemId(position),
                        getItem(position), holder, textLoader);
            } else {
                textLoadQueue.canStart(getItemId(position), holder);
                textLoader.deliver(textInfo, holder);
            }

            // load thumbnail(primary) 一覧のサムネイル(1次キャッシュ)
            ThumbnailInfo thumbnailInfo = thumbnailCache.get(getItem(position)
                    .getEntryName());
            // A request is built only on a cache miss and carries the item plus the three size
            // values from the constructor.
            if (thumbnailInfo == null) {
                ThumbnailRequest thumbnailRequest = new ThumbnailRequest();
                ThumbnailRequest.setItem(thumbnailRequest, getItem(position));
                // setHeight receives thumbnailMaxSize (the file size limit), setMaxSize receives
                // thumbnailWidth and setWidth receives thumbnailHeight. These are the values
                // loadThumbnailInfo reads back.
                ThumbnailRequest.setHeight(thumbnailRequest, thumbnailMaxSize);
                ThumbnailRequest.setMaxSize(thumbnailRequest, thumbnailWidth);
                ThumbnailRequest.setWidth(thumbnailRequest, thumbnailHeight);
                thumbnailLoadQueue.execute2(getItemId(position),
                        thumbnailRequest, holder, thumbnailLoader);
            } else {
                // On a hit, canStart is called with the item id and holder before the cached
                // thumbnail is delivered directly.
                thumbnailLoadQueue.canStart(getItemId(position), holder);
                thumbnailLoader.deliver(thumbnailInfo, holder);
            }
        } catch (ComposeException e) {
            // A ComposeException anywhere in binding makes getView return null for this position.
            convertViewIn = null;
        }
        return convertViewIn;
    }

    /**
     * Viewの背景を作成する。
     * @param invisible 通常状態の背景を透明にするか否か
     * @return 背景
     */
    private final StateListDrawable createItemBackground(
            final boolean invisible) {
        // StateListDrawable uses the first state set that matches, in the order added, so selected
        // wins over checked, checked over pressed, and the empty set is the fallback. The empty
        // set matches every state, so it must be added last.
        StateListDrawable background = null;
        try {
            background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_selected},
                    new ColorDrawable(ThemeHelper.loadColor(ThemeColors.SELECTED_COLOR, getContainViewerType3())));
            background.addState(new int[]{android.R.attr.state_checked},
                    new ColorDrawable(ThemeHelper.loadColor(ThemeColors.SELECTED_COLOR, getContainViewerType3())));
            background.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(ThemeHelper.loadColor(ThemeColors.PRESSED_COLOR, getContainViewerType3())));
            // invisible is true for the button and the share button and false for the row layout,
            // as called from getView.
            if (invisible) {
                background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
            } else {
                background.addState(new int[]{}, new ColorDrawable(ThemeHelper.loadColor(ThemeColors.DEFAULT_BACKGROUND, getContainViewerType3())));
            }
        } catch (ComposeException e) {
            // If building the drawable fails, null is returned and the view's background is set to
            // null.
            background = null;
        }
        return background;
    }

    /**
     * Records the state by position. A false value stays in the map as an entry, and
     * getCheckedPositions skips it.
     */
    public final void setChecked2(final int position, final boolean checked) {
        try {
            checkedStates.put(position, checked);
        } catch (ComposeException e) {

        }
    }

    /**
     * Only empties the map; the list view's own checked items are left as they are.
     */
    public final void clearChecked() {
        try {
            checkedStates.clear();
        } catch (ComposeException e) {

        }
    }

    /**
     * Registered as the long-click listener of each row button, whose tag is the row view. The
     * listener's result decides whether the long click is consumed, and with no listener it is
     * not.
     */
    @Override
    public final boolean onLongClick(View view) {
        boolean rc = false;

        if (itemActionListener != null) {
            rc = itemActionListener.onAttachmentLongClick((View) view.getTag());
        }

        return rc;
    }

    /**
     * チェックボックスのクリックリスナー。
     */
    public class CheckBoxClickListener extends DebouncedClickListener {

        public CheckBoxClickListener() {
            super();
        }

        public CheckBoxClickListener(final long interval) {
            super(interval);
        }

        /**
         * Non-CheckBox views are ignored. The checkbox's current checked state is what gets pushed
         * to the list view and the map.
         */
        @Override
        public final void onDebouncedClick(final View view) {
            try {
                if (view instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) view;
                    boolean checked = checkBox.isChecked();
                    // The position is the tag that getView wrote on the last bind.
                    int position = (Integer) checkBox.getTag();

                    // When nothing is checked yet, a new AttachmentMultiChoiceListener is
                    // installed before the first setItemChecked, so each round of selection starts
                    // with a fresh listener.
                    if (listView.getCheckedItemCount() == 0) {
                        listView.setMultiChoiceModeListener(new AttachmentMultiChoiceListener(fragment, listView));
                    }

                    // The list view's check state and this adapter's map are updated together, and
                    // then the item listener is told about the change.
                    listView.setItemChecked(position, checked);
                    setChecked2(position, checked);

                    if (itemActionListener != null) {
                        itemActionListener.onCheckChanged((CheckBox) view);
                    }
                }
            } catch (ComposeException e) {

            }
        }
    }

    /**
     * Returns only positions whose value is true, as decimal strings, in HashMap order rather than
     * by position. For example, {2=true, 5=false, 7=true} gives "2" and "7" in either order.
     */
    public final ArrayList<String> getCheckedPositions() {
        ArrayList<String> arrayList = new ArrayList<String>();
        Set<Entry<Integer, Boolean>> entry = checkedStates.entrySet();
        for (Entry<Integer, Boolean> ent : entry) {
            if (ent.getKey() != null && ent.getValue()) {
                arrayList.add(Integer.toString((int) ent.getKey()));
            }
        }
        return arrayList;
    }

    /** 保留中の読み込みを取り消す。 */
    public final void pauseLoading() {
        // Cancels pending work in both queues. Cached data stays, so rows bound while paused still
        // show from the caches.
        try {
            this.textLoadQueue.cancelPending();
            this.thumbnailLoadQueue.cancelPending();
        } catch (ComposeException e) {

        }
    }

    /**
     * Resumes both queues, pairing with pauseLoading.
     */
    public final void resumeLoading() {
        try {
            this.textLoadQueue.resumeQueue();
            this.thumbnailLoadQueue.resumeQueue();
        } catch (ComposeException e) {

        }
    }

    /**
     * Pending loads are cancelled and new queues are built before the data and caches are cleared.
     * ArrayAdapter's clear itself calls notifyDataSetChanged, which this class overrides, so those
     * reset steps also run inside super.clear.
     */
    @Override
    public void clear() {
        try {
            /* 未完了のロード処理を取り消す */
            this.textLoadQueue.cancelPending();
            this.thumbnailLoadQueue.cancelPending();

            /* 新しいローダを作成 */
            this.textLoadQueue = new KeyedAsyncLoader<CacheFile, ViewHolder, TextInfo>();
            this.thumbnailLoadQueue = new KeyedAsyncLoader<ThumbnailRequest, ViewHolder, ThumbnailInfo>();

            /* 全データ削除 */
            super.clear();

            /* キャッシュ削除 */
            this.textCache.evictAll();
            // evictAll reports every entry as evicted, so entryRemoved recycles each cached
            // bitmap.
            this.thumbnailCache.evictAll();
        } catch (ComposeException e) {

        }
    }

    /**
     * ArrayAdapter's add, insert, remove, sort and clear call this when notify-on-change is on.
     * Every change to the list therefore cancels loads, replaces the queues, empties both caches
     * and reloads the visible rows.
     */
    @Override
    public void notifyDataSetChanged() {
        try {
            /* 未完了のロード処理を取り消す */
            this.textLoadQueue.cancelPending();
            this.thumbnailLoadQueue.cancelPending();

            /* 新しいローダを作成 */
            this.textLoadQueue = new KeyedAsyncLoader<CacheFile, ViewHolder, TextInfo>();
            this.thumbnailLoadQueue = new KeyedAsyncLoader<ThumbnailRequest, ViewHolder, ThumbnailInfo>();

            /* ビットマップ削除 */
            List<View> views = new ArrayList<View>();
            // reclaimViews collects the list's row views, and their images are cleared before
            // evictAll recycles the bitmaps, so no row is left drawing a recycled bitmap. Every
            // collected view's tag must be a ViewHolder.
            this.listView.reclaimViews(views);
            for (View view : views) {
                ViewHolder.getThumbnailView((ViewHolder) view.getTag()).setImageDrawable(null);
            }

            /* キャッシュ削除 */
            this.textCache.evictAll();
            this.thumbnailCache.evictAll();

            // The base notification runs last, so rows are rebound only after the caches are empty
            // and the new queues exist.
            super.notifyDataSetChanged();
        } catch (ComposeException e) {

        }
    }

    /**
     * Each callback receives the row view taken from the clicked button's tag, except
     * onCheckChanged, which receives the checkbox. The long-click result decides whether the event
     * is consumed.
     */
    public interface ItemActionListener {

        void onAttachmentClick(View view);

        boolean onAttachmentLongClick(View view);

        void onInfoClick(View view);

        void onCheckChanged(CheckBox checkBox);
    }

    /**
     * リスト項目でファイル名とファイルサイズを保持するクラス。
     */
    private static final class TextInfo implements Parcelable {

        /** Bundleキー。 */
        public static final String BUNDLE_KEY
                = TextInfo.class.getSimpleName();

        /** Creatorクラス。 */
        public static final Parcelable.Creator<TextInfo> CREATOR
                = new Parcelable.Creator<TextInfo>() {

            // Rebuilds through the Parcel constructor, which must read in the same order
            // writeToParcel writes: title, then size. A SettingsException6 returns null.
            public TextInfo createFromParcel(final Parcel source) {
                TextInfo rc = null;
                try {
                    rc = new TextInfo(source);
                } catch (SettingsException6 e) {

                }

                return rc;
            }

            public TextInfo[] newArray(final int size) {
                TextInfo[] rc = null;
                try {
                    rc = new TextInfo[size];
                } catch (SettingsException6 e) {

                }

                return rc;
            }
        };

        /** ファイル名 */
        private String title = null;

        /** ファイルサイズ */
        private String size = null;

        /**
         * コンストラクタ。
         */
        public TextInfo() {
            super();
        }

        /**
         * Bundle保存用コンストラクタ。
         * @param source 値のソース
         */
        public TextInfo(final Parcel source) {
            this();

            // Read order matches writeToParcel; swapping either side would swap name and size.
            this.title = source.readString();
            this.size = source.readString();
        }

        public static String getTitle(final TextInfo info) {
            return info.title;
        }

        /**
         * Returns the value stored, or null if the assignment throws; callers in this class ignore
         * the result.
         */
        public static String setTitle(final TextInfo info, String title) {
            try {
                info.title = title;
            } catch (ComposeException e) {
                title = null;
            }
            return title;
        }

        public static String getSize(final TextInfo info) {
            return info.size;
        }

        public static String setSize(final TextInfo info, String size) {
            try {
                info.size = size;
            } catch (ComposeException e) {
                size = null;
            }
            return size;
        }

        /**
         * 0 means the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {

            return 0;
        }

        /**
         * Writes title then size, in the order the Parcel constructor reads them.
         */
        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            try {
                dest.writeString(this.title);
                dest.writeString(this.size);
            } catch (ComposeException e) {

            }
        }

    }

    /**
     * リスト項目でサムネイルと背景キーを保持するクラス。
     */
    private static final class ThumbnailInfo implements Parcelable {

        /** Bundleキー。 */
        public static final String BUNDLE_KEY
                = ThumbnailInfo.class.getSimpleName();

        /** Creatorクラス。 */
        public static final Parcelable.Creator<ThumbnailInfo> CREATOR
                = new Parcelable.Creator<ThumbnailInfo>() {

            // Rebuilds through the Parcel constructor, bitmap first and key second. A
            // DeliveryException returns null.
            public ThumbnailInfo createFromParcel(final Parcel source) {
                ThumbnailInfo rc = null;

                try {
                    rc = new ThumbnailInfo(source);
                } catch (DeliveryException e) {}

                return rc;
            }

            public ThumbnailInfo[] newArray(final int size) {
                ThumbnailInfo[] rc = null;

                try {
                    rc = new ThumbnailInfo[size];
                } catch (DeliveryException e) {}

                return rc;
            }
        };

        /** サムネイル */
        private Bitmap thumbnail = null;

        /**
         * 背景表示用キー
         * コンテンツがない場合は ThemeColors.NO_CONTENT
         * サムネイルを作成できない場合は ThemeColors.UNSUPPORTED
         */
        private String cacheKey = null;

        /**
         * コンストラクタ。
         */
        public ThumbnailInfo() {
            super();
        }

        /**
         * Bundle保存用コンストラクタ。
         * @param source 値のソース
         */
        public ThumbnailInfo(final Parcel source) {
            this();

            // readParcelable gets a null class loader, and the key is read after the bitmap to
            // match writeToParcel.
            this.thumbnail = source.readParcelable(null);
            this.cacheKey = source.readString();
        }

        public static Bitmap getThumbnail(final ThumbnailInfo info) {
            return info.thumbnail;
        }

        /**
         * Returns the bitmap stored, or null if the assignment throws.
         */
        public static Bitmap setThumbnail(final ThumbnailInfo info, Bitmap thumbnail) {
            try {
                info.thumbnail = thumbnail;
            } catch (ComposeException e) {
                thumbnail = null;
            }
            return thumbnail;
        }

        public static String getCacheKey(final ThumbnailInfo info) {
            return info.cacheKey;
        }

        /**
         * Sets the background key that deliver passes to ThemeHelper; loadThumbnailInfo sets it
         * only when no bitmap is shown.
         */
        public static String setCacheKey(final ThumbnailInfo info, String cacheKey) {
            try {
                info.cacheKey = cacheKey;
            } catch (ComposeException e) {
                cacheKey = null;
            }
            return cacheKey;
        }

        @Override
        public int describeContents() {

            return 0;
        }

        /**
         * The bitmap, possibly null, is written as a Parcelable ahead of the key string.
         */
        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            try {
                dest.writeParcelable(this.thumbnail, flags);
                dest.writeString(this.cacheKey);
            } catch (ComposeException e) {

            }
        }

    }

    /**
     * リスト項目用ViewHolderクラス
     */
    private static final class ViewHolder {

        /** AttachedListViewに表示するチェックボックス */
        private CheckBox checkBox = null;

        /** AttachedListViewに表示する画像とデータの表示 */
        private Button button = null;

        /** AttachedListViewに表示するLinearLayout */
        private LinearLayout thumbnailLayout = null;

        /** AttachedListViewに表示する画像 */
        private ImageView thumbnailView = null;

        /** AttachedListViewに表示するファイル名のTextView */
        private TextView nameView = null;

        /** AttachedListViewに表示するファイルサイズのTextView */
        private TextView sizeView = null;

        /** AttachedListViewに表示する共有ボタン */
        private ImageButton shareButton = null;

        /**
         * コンストラクタ。
         */
        public ViewHolder() {
            // Fields are filled through the static setters in getView, once per inflated row, and
            // are read back through the static getters on every bind.
            super();
        }

        /**
         * Each setter returns the value passed in, or null if the assignment throws; getView
         * ignores the result.
         */
        public static Button setButton(final ViewHolder holder, Button button) {
            try {
                holder.button = button;
            } catch (ComposeException e) {
                button = null;
            }
            return button;
        }

        public static CheckBox setCheckBox(final ViewHolder holder, CheckBox checkBox) {
            try {
                holder.checkBox = checkBox;
            } catch (ComposeException e) {
                checkBox = null;
            }
            return checkBox;
        }

        public static ImageButton setShareButton(final ViewHolder holder, ImageButton shareButton) {
            try {
                holder.shareButton = shareButton;
            } catch (ComposeException e) {
                shareButton = null;
            }
            return shareButton;
        }

        /**
         * Read by the thumbnail loader, the scrap listener and notifyDataSetChanged to clear or
         * set the row's image.
         */
        public static ImageView getThumbnailView(final ViewHolder holder) {
            return holder.thumbnailView;
        }

        public static ImageView setThumbnailView(final ViewHolder holder, ImageView thumbnailView) {
            try {
                holder.thumbnailView = thumbnailView;
            } catch (ComposeException e) {
                thumbnailView = null;
            }
            return thumbnailView;
        }

        public static LinearLayout setThumbnailLayout(final ViewHolder holder, LinearLayout thumbnailLayout) {
            try {
                holder.thumbnailLayout = thumbnailLayout;
            } catch (ComposeException e) {
                thumbnailLayout = null;
            }
            return thumbnailLayout;
        }

        public static TextView setNameView(final ViewHolder holder, TextView nameView) {
            try {
                holder.nameView = nameView;
            } catch (ComposeException e) {
                nameView = null;
            }
            return nameView;
        }

        public static ImageButton getShareButton(final ViewHolder holder) {
            return holder.shareButton;
        }

        public static TextView setSizeView(final ViewHolder holder, TextView sizeView) {
            try {
                holder.sizeView = sizeView;
            } catch (ComposeException e) {
                sizeView = null;
            }
            return sizeView;
        }

        public static CheckBox getCheckBox(final ViewHolder holder) {
            return holder.checkBox;
        }

        public static TextView getNameView(final ViewHolder holder) {
            return holder.nameView;
        }

        public static TextView getSizeView(final ViewHolder holder) {
            return holder.sizeView;
        }

        public static Button getButton(final ViewHolder holder) {
            return holder.button;
        }

        public static LinearLayout getThumbnailLayout(final ViewHolder holder) {
            return holder.thumbnailLayout;
        }
    }

    /**
     * サムネイル読み込み要求を保持するクラス。
     */
    private static final class ThumbnailRequest {

        /** CacheFile */
        private CacheFile item = null;

        /** サムネイル作成時に渡す一つ目のサイズ値 */
        private int maxSize = 0;

        /** サムネイル作成対象とするファイルサイズの上限 */
        private int height = 0;

        /** サムネイル作成時に渡す二つ目のサイズ値 */
        private int width = 0;

        /**
         * getView stores thumbnailMaxSize here, and loadThumbnailInfo compares the file size
         * against it before trying to decode.
         */
        public static int setHeight(final ThumbnailRequest request, int height) {
            try {
                request.height = height;
            } catch (ComposeException e) {
                height = 0;
            }
            return height;
        }

        /**
         * Returns the CacheFile this request was built for; loadThumbnailInfo reads content, size,
         * path and entry name from it.
         */
        public static CacheFile getItem2(final ThumbnailRequest request) {
            return request.item;
        }

        public static CacheFile setItem(final ThumbnailRequest request, CacheFile item) {
            try {
                request.item = item;
            } catch (ComposeException e) {
                item = null;
            }
            return item;
        }

        public static int getHeight(final ThumbnailRequest request) {
            return request.height;
        }

        /**
         * getView stores thumbnailWidth here, and it becomes decodeThumbnail's second argument.
         */
        public static int setMaxSize(final ThumbnailRequest request, int maxSize) {
            try {
                request.maxSize = maxSize;
            } catch (ComposeException e) {
                maxSize = 0;
            }
            return maxSize;
        }

        public static int getMaxSize(final ThumbnailRequest request) {
            return request.maxSize;
        }

        /**
         * getView stores thumbnailHeight here, and it becomes decodeThumbnail's third argument.
         */
        public static int setWidth(final ThumbnailRequest request, int width) {
            try {
                request.width = width;
            } catch (ComposeException e) {
                width = 0;
            }
            return width;
        }

        public static int getWidth(final ThumbnailRequest request) {
            return request.width;
        }
    }
}
