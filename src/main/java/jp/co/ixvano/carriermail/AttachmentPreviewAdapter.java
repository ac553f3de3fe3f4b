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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.ixvano.carriermail.ThemeResources.ThemeColors;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * ファイル添付一覧表示アダプタ―.
 */
public class AttachmentPreviewAdapter extends ArrayAdapter<CacheFile> {  //NOPMD
    /** デバッグログを出力するかチェック. その際には { true } にすること */
    private static final boolean DEBUG = false;

    /**
     * ロガー
     */
    private final DcmPrettyLog LOGGER = LogFactory.getLogger(EncodedStrings.lastIndexOf(3,
            "it+eh&g~\u007fhbm`}~<pugd~}kwzuq0~cukumq\u007f)I}~joekk\\xagDgsaq|mRhxs^$ 27!7")); //NOPMD

    /** サムネイルとかを保持しておくキャッシュのサイズ. 2MB */
    private static final int CACHE_SIZE_BYTES = 2 * 1024 * 1024;

    /** ファイル情報キャッシュの個数の最大値 */
    private static final int MAX_FILE_INFO_ENTRIES = 128;

    /** 詳細ボタンがタップされたときに通知するリスナ */
    public interface OnAttachmentClickListener {
        /**
         * 詳細ボタンがタップされたときに呼び出される.
         * @param view タップされたアイテムのビュー
         */
        void onClick(final View view);
    }

    /**
     * 詳細ボタンのタップを通知するリスナ.
     */
    private OnAttachmentClickListener listener;

    /** 表示タイプ. */
    private int viewerType;

    /** レイアウトインフレータ. */
    private LayoutInflater inflater;

    /** リスト表示. */
    private AbsListView listView;

    /** ファイルの情報を読み込むローダ. */
    private KeyedAsyncLoader<ItemRequest, ViewHolder, FileInfo> fileInfoLoader;

    /** ファイルの情報をキャッシュするマップ. */
    private LruCache<String, FileInfo> fileInfoCache = new LruCache<String, FileInfo>(MAX_FILE_INFO_ENTRIES);

    /** サムネイルを読み込むローダ. */
    private KeyedAsyncLoader<ThumbnailRequest, ViewHolder, ThumbnailInfo> thumbnailLoader;

    /** サムネイルの幅. */
    private int thumbnailWidth;

    /** サムネイルの高さ. */
    private int thumbnailHeight;

    /** サムネイル化するファイルサイズの上限. */
    private int thumbnailMaxSize;

    /** サムネイル情報のキャッシュ. サイズは画像と文字列のバイト数で計る. */
    private LruCache<String, ThumbnailInfo> thumbnailCache = new LruCache<String, ThumbnailInfo>(CACHE_SIZE_BYTES) {
        /**
         * 追い出されたエントリのBitmapがnullでなく、リサイクルされていなければリサイクルする.
         */
        @Override
        public void entryRemoved(final boolean oldEntry, final String key, final ThumbnailInfo oldValue, final ThumbnailInfo newValue) {
            try { recycleIfEvicted(oldEntry, key, oldValue, newValue); } catch(AdapterException e) {}
        }

        @Override
        public int sizeOf(final String key, final ThumbnailInfo value) {
            try { return computeSize(key,value); } catch(AdapterException e) { return 0; }
        }

        /**
         * ビットマップと文字列のおおよそのバイト数を返す.
         * @param key アイテムのキー
         * @param value サムネの情報
         * @return 概算サイズ .
         */
        public int computeSize(final String key, final ThumbnailInfo value) {
            int size = 0;
            if (value != null) {
                if (ThumbnailInfo.getBitmap(value)!=null) size += ThumbnailInfo.getBitmap(value).getByteCount();
                if (ThumbnailInfo.getPath(value)!=null) size += ThumbnailInfo.getPath(value).getBytes().length;
            }
            return size;
        }

        /**
         * 追い出されたなら Bitmap をリサイクルする.
         * @param evicted 追い出されたならtrue
         * @param key アイテムのキー
         * @param oldValue サムネ情報
         * @param entry 新しいサムネ情報
         */
        public void recycleIfEvicted(final boolean evicted, final String key, final ThumbnailInfo oldValue, final ThumbnailInfo entry) {
            if (evicted && ThumbnailInfo.getBitmap(oldValue) !=null && !ThumbnailInfo.getBitmap(oldValue).isRecycled()) {
                ThumbnailInfo.getBitmap(oldValue).recycle();
            }
        }
    };

    /**
     * コンストラクタ. 
     * fragment は ConnectionMonitor.ViewerTypeProvider を実装していること。
     * @param fragment このアダプタを保持するフラグメント
     * @param list このビューを保持するリストビュー
     * @param resId このビューのレイアウト定義.
     * @param items このビューに表示するアイテム定義
     */
    public AttachmentPreviewAdapter(final Fragment fragment, final AbsListView list, final int resId, final List<CacheFile> items) {
        super(fragment.getActivity(), resId, items);
        if (!(fragment instanceof ConnectionMonitor.ViewerTypeProvider)) {
            LOGGER.error(EncodedStrings.lastIndexOf(46, "Gc|turx5Wtlplrhd>\\, 10"));
            throw new IllegalArgumentException(EncodedText.valueOf("\n()# )%j\n/9'99%+s\u001797$+", 2115));
        }
        viewerType = ((ConnectionMonitor.ViewerTypeProvider) fragment).getContainViewerType();
        inflater = (LayoutInflater)fragment.getActivity().getSystemService(EncodedStrings.lastIndexOf(106, "&*5\";;\u000f8<584\"2*"));
        listView  = list;
        listView.setRecyclerListener(new AbsListView.RecyclerListener(){
            @Override
            public void onMovedToScrapHeap(final View view) {
                try { ViewHolder.getThumbnail((ViewHolder)view.getTag()).setImageDrawable(null); } catch(AdapterException e) {}
            }
        });
        fileInfoLoader = new KeyedAsyncLoader<ItemRequest, ViewHolder, FileInfo>();
        thumbnailLoader = new KeyedAsyncLoader<ThumbnailRequest, ViewHolder, ThumbnailInfo>();
        thumbnailWidth = getContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_icon_width);
        thumbnailHeight = getContext().getResources().getDimensionPixelSize(R.dimen.thumbnail_icon_height);
        thumbnailMaxSize = getContext().getResources().getInteger(R.integer.thumbnail_max_size);
    }

    /**
     * 表示タイプを取得.
     * @return 表示タイプ
     */
    private int getContainViewerType() { return viewerType; }

    /**
     * ステートを保存する.
     * @return ステート
     */
    public final Bundle saveState() {
        try {
            final Bundle bundleState = new Bundle();
            // 表示範囲だけを対象とする。
            final int start = listView.getFirstVisiblePosition();
            final int count = listView.getLastVisiblePosition() - start + 1;
            if (count < 1) return null;
            final HashMap<String, ThumbnailInfo> thumbnails = new HashMap<String, ThumbnailInfo>();
            final HashMap<String, FileInfo> infos = new HashMap<String, FileInfo>();
            for (int i=0; i<count; i++) {
                final String number = String.valueOf(i+start);
                final ThumbnailInfo tinfo = thumbnailCache.remove(number);
                if (tinfo != null)
                    thumbnails.put(number, tinfo);
                final FileInfo finfo = fileInfoCache.remove(number);
                if (finfo != null)
                    infos.put(number, finfo);
            }
            bundleState.putSerializable(ThumbnailInfo.BUNDLE_KEY, thumbnails);
            bundleState.putSerializable(FileInfo.BUNDLE_KEY, infos);
            return bundleState;
        } catch (AdapterException e) {
            return null;
        }
    }

    /**
     * ステートを復帰する. 
     * @param savedState ステート
     */
    public final void restoreState(final Bundle savedState) {
        if (savedState != null) {
            final HashMap thumbnails = (HashMap) savedState.getSerializable(ThumbnailInfo.BUNDLE_KEY);
            if (thumbnails != null) {
                final Set<Map.Entry<String, Object>> set = thumbnails.entrySet();
                for (Map.Entry<String, Object> entry : set) {
                    ((LruCache) thumbnailCache).put(entry.getKey(), entry.getValue());
                }
                thumbnails.clear();
                savedState.remove(ThumbnailInfo.BUNDLE_KEY);
            }
            final HashMap infos = (HashMap) savedState.getSerializable(FileInfo.BUNDLE_KEY);
            if (infos != null) {
                final Set<Map.Entry<String, Object>> set = infos.entrySet();
                for (Map.Entry<String, Object> entry : set) {
                    ((LruCache) fileInfoCache).put(entry.getKey(), entry.getValue());
                }
                infos.clear();
                savedState.remove(FileInfo.BUNDLE_KEY);
            }
        }
    }

    /**
     * リスナを設定.
     * @param aListener リスナ
     */
    public final void setListener(final OnAttachmentClickListener aListener) {
        try {  listener = aListener; } catch (AdapterException e) {}
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.mail_preview_attachment_data, null);
            ViewHolder.setButton(holder,(Button)view.findViewById(R.id.mail_detail_button));
            ViewHolder.setLayout(holder,(LinearLayout) view.findViewById(R.id.layout_attached_file_thumbnail));
            ViewHolder.setThumbnail(holder,(ImageView) view.findViewById(R.id.imageview_attached_file_thumbnail));
            ViewHolder.setNameText(holder, (TextView) view.findViewById(R.id.textview_attached_file_name));
            ViewHolder.setSizeText(holder, (TextView) view.findViewById(R.id.textview_attached_file_size));
            ThemeHelper.setTextColor2(ViewHolder.getNameText(holder), ThemeColors.TEXT_COLOR_KEY, getContainViewerType());
            ThemeHelper.setTextColor2(ViewHolder.getSizeText(holder), ThemeColors.TEXT_COLOR_KEY, getContainViewerType());
            view.findViewById(R.id.linearlayout_attached_file).setBackgroundDrawable(createButtonBackground(false));
            view.findViewById(R.id.mail_detail_button).setBackgroundDrawable(createButtonBackground(true));
            final ColorDrawable sepLine1 = new ColorDrawable(ThemeHelper.loadColor(ThemeColors.LINE_COLOR_KEY, getContainViewerType()));
            final ImageView sepLineView = (ImageView) view.findViewById(R.id.line_attached_2);
            sepLineView.setImageDrawable(sepLine1);
            ViewHolder.getButton(holder).setTag(view);
            ViewHolder.getButton(holder).setOnClickListener(new DebouncedClickListener(0L) {
                @Override
                public void onDebouncedClick(final View view) {
                    // リスナに通知.
                    if (listener != null) listener.onClick((View)view.getTag());
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // リストビューで表示されるときにこのビューを照合できるようにポジションIDを設定しておく.
        final TextView positionView = (TextView) view.findViewById(R.id.textview_attached_position);
        positionView.setTag(Integer.valueOf(position));

        // ファイル情報の設定.
        final FileInfo finfo = fileInfoCache.get(String.valueOf(position));
        if (finfo == null) {
            final ItemRequest request = new ItemRequest();
            ItemRequest.setItem(request, getItem(position));
            ItemRequest.setPosition(request, position);
            fileInfoLoader.execute2(getItemId(position), request, holder, fileInfoCallback);
        } else {
            fileInfoLoader.canStart(getItemId(position), holder);
            fileInfoCallback.deliver(finfo, holder);
        }

        // サムネイルの設定
        final ThumbnailInfo tinfo = thumbnailCache.get(String.valueOf(position));
        if (tinfo == null) {
            final ThumbnailRequest request = new ThumbnailRequest();
            ThumbnailRequest.setItem(request, getItem(position));
            ThumbnailRequest.setMaxSize(request, thumbnailMaxSize);
            ThumbnailRequest.setWidth(request, thumbnailWidth);
            ThumbnailRequest.setHeight(request, thumbnailHeight);
            ThumbnailRequest.setPosition(request, position);
            thumbnailLoader.execute2(getItemId(position), request, holder, thumbnailCallback);
        } else  {
            thumbnailLoader.canStart(getItemId(position), holder);
            thumbnailCallback.deliver(tinfo, holder);
        }
        return view;
    }

    private final StateListDrawable createButtonBackground(final boolean isTransparent) {
        final StateListDrawable stateListDrawable = new StateListDrawable();
        // 選択状態の色.
        stateListDrawable.addState(new int[] {
                android.R.attr.state_selected },
                new ColorDrawable(ThemeHelper.loadColor(ThemeColors.HIGHLIGHT_COLOR_KEY, getContainViewerType())));
        // チェック状態の色.
        stateListDrawable.addState(new int[] {
                android.R.attr.state_checked },
                new ColorDrawable(ThemeHelper.loadColor(ThemeColors.HIGHLIGHT_COLOR_KEY, getContainViewerType())));
        // タップ状態の色.
        stateListDrawable.addState(new int[] {
                android.R.attr.state_pressed },
                new ColorDrawable(ThemeHelper.loadColor(ThemeColors.PRESSED_COLOR_KEY, getContainViewerType())));
        // 状態が無い時の色.
        if (isTransparent) {
            stateListDrawable.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        } else {
            stateListDrawable.addState(new int[0], new ColorDrawable(ThemeHelper.loadColor(ThemeColors.BUTTON_COLOR_KEY, getContainViewerType())));
        }
        return stateListDrawable;
    }

    /** 両ローダの読込待ちを取り消す. */
    public final void cancelLoading() {
        try {
            fileInfoLoader.cancelPending();
            thumbnailLoader.cancelPending();
        } catch (AdapterException e) {}
    }

    /** 両ローダの読込を再開する. */
    public final void resumeLoading() {
        try {
            fileInfoLoader.resumeQueue();
            thumbnailLoader.resumeQueue();
        } catch (AdapterException e) {}
    }

    @Override
    public void clear() {
        try {
            fileInfoLoader.cancelPending();
            thumbnailLoader.cancelPending();
            fileInfoLoader = new KeyedAsyncLoader<ItemRequest, ViewHolder, FileInfo>();
            thumbnailLoader = new KeyedAsyncLoader<ThumbnailRequest, ViewHolder, ThumbnailInfo>();
            super.clear();
            fileInfoCache.evictAll();
            thumbnailCache.evictAll();
        } catch (AdapterException e) {}
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            fileInfoLoader.cancelPending();
            thumbnailLoader.cancelPending();
            fileInfoLoader = new KeyedAsyncLoader<ItemRequest, ViewHolder, FileInfo>();
            thumbnailLoader = new KeyedAsyncLoader<ThumbnailRequest, ViewHolder, ThumbnailInfo>();
            // 表示中のViewのサムネイルをnullにしておく。
            final List<View> scrap = new ArrayList<View>();
            listView.reclaimViews(scrap);
            for (View view : scrap) {
                ViewHolder.getThumbnail((ViewHolder) view.getTag()).setImageDrawable(null);
            }
            fileInfoCache.evictAll();
            thumbnailCache.evictAll();
            super.notifyDataSetChanged();
        } catch (AdapterException e) {}
    }

    /**
     * サムネイル画像読込要求.
     */
    private static final class ThumbnailRequest {
        /** ポジション. */
        private int position;
        /** アイテム. */
        private CacheFile item;
        /** サムネイル化するファイルサイズの上限. */
        private int maxSize;
        /** サムネイルの幅. */
        private int width;
        /** サムネイルの高さ. */
        private int height;

        static public int setMaxSize(final ThumbnailRequest target, final int aMaxSize) { try { return target.maxSize = aMaxSize; } catch (AdapterException e) { return 0; } }
        static public int getMaxSize(final ThumbnailRequest target) { return target.maxSize; }
        static public int setWidth(final ThumbnailRequest target, final int aWidth) { try { return target.width = aWidth; } catch (AdapterException e) { return 0; } }
        static public int getWidth(final ThumbnailRequest target) { return target.width; }
        static public int setHeight(final ThumbnailRequest target, final int aHeight) { try { return target.height = aHeight; } catch (AdapterException e) { return 0; } }
        static public int getHeight(final ThumbnailRequest target) { return target.height; }
        static public CacheFile getItem(final ThumbnailRequest target) { return target.item; }
        static public CacheFile setItem(final ThumbnailRequest target, final CacheFile aItem) { try { return target.item = aItem; } catch (AdapterException e) { return null; } }
        static public int getPosition(final ThumbnailRequest target) { return target.position; }
        static public int setPosition(final ThumbnailRequest target, final int aPosition) { try { return target.position = aPosition; } catch (AdapterException e) { return 0; } }
    }

    /**
     * アイテム描画要求.
     */
    private static final class ItemRequest {
        /** ポジション. */
        private int position;
        /** アイテム. */
        private CacheFile item;

        static public CacheFile getItem(final ItemRequest target) { return target.item; }
        static public int setPosition(final ItemRequest target, final int aPosition) { try { return target.position = aPosition; } catch (AdapterException e) { return 0; } }
        static public CacheFile setItem(final ItemRequest target, final CacheFile aItem) { try { return target.item = aItem; } catch (AdapterException e) { return null; } }
        static public int getPosition(final ItemRequest target) { return target.position; }
    }

    /**
     * リスト描画VH.
     */
    private static final class ViewHolder {
        /** ボタン. */
        private Button button;
        /** レイアウト. */
        private LinearLayout layout;
        /** サムネイル. */
        private ImageView thumbnail;
        /** ファイル名. */
        private TextView nameText;
        /** ファイルサイズ. */
        private TextView sizeText;

        static public TextView setSizeText(final ViewHolder target, final TextView aSizeText) { try { return target.sizeText = aSizeText; } catch (AdapterException e) { return null; } }
        static public TextView getSizeText(final ViewHolder target) { return target.sizeText; }
        static public ImageView setThumbnail(final ViewHolder target, final ImageView aThumbnail) { try { return target.thumbnail = aThumbnail; } catch (AdapterException e) { return null; } }
        static public LinearLayout getLayout(final ViewHolder target) { return target.layout; }
        static public ImageView getThumbnail(final ViewHolder target) { return target.thumbnail; }
        static public Button setButton(final ViewHolder target, final Button aButton) { try { return target.button = aButton; } catch (AdapterException e) { return null; } }
        static public TextView setNameText(final ViewHolder target, final TextView aNameText) { try { return target.nameText = aNameText; } catch (AdapterException e) { return null; } }
        static public LinearLayout setLayout(final ViewHolder target, final LinearLayout aLayout) { try { return target.layout = aLayout; } catch (AdapterException e) { return null; } }
        static public TextView getNameText(final ViewHolder target) { return target.nameText; }
        static public Button getButton(final ViewHolder target) { return target.button; }
    }

    /** サムネイルを読み込むローダ. */
    private final KeyedAsyncLoader.Loader2<ThumbnailRequest, ViewHolder, ThumbnailInfo> thumbnailCallback
            = new KeyedAsyncLoader.Loader2<ThumbnailRequest, ViewHolder, ThumbnailInfo>() {
        @Override
        public void onStart(final ViewHolder holder) {
            try {
                ViewHolder.getThumbnail(holder).setImageBitmap(null);
                ViewHolder.getThumbnail(holder).setVisibility(View.INVISIBLE);
                // うっかり後ろの色が見えてしまう予防
                ViewHolder.getLayout(holder).setBackgroundColor(Color.TRANSPARENT);
            } catch (AdapterException e) {}
        }

        @Override
        public ThumbnailInfo load(final ThumbnailRequest request) {
            try {
                final ThumbnailInfo tinfo = new ThumbnailInfo();
                if (!ThumbnailRequest.getItem(request).hasContent() ) {
                    ThumbnailInfo.setPath(tinfo,ThemeColors.NOT_READY_KEY);
                    thumbnailCache.put(String.valueOf(ThumbnailRequest.getPosition(request)), tinfo);
                    return tinfo;
                }
                final String url = ThumbnailRequest.getItem(request).getSourceUrl();
                // サイズが上限以上か、対応していない形式ならエラー扱い。
                if (ThumbnailRequest.getItem(request).getFileSize() < ThumbnailRequest.getMaxSize(request) && FileTypes.isSupported(FileTypes.getExtension(url))) {
                    if (ThumbnailRequest.getItem(request).prepareCacheFile()) {
                        String path;
                        final TempFile tempFile = ThumbnailRequest.getItem(request).getCacheFile();
                        if (tempFile != null ) path = tempFile.getPath(); else path = null;
                        if (path != null) ThumbnailInfo.setBitmap(tinfo,FileTypes.decodeThumbnail(path, ThumbnailRequest.getWidth(request), ThumbnailRequest.getHeight(request)));
                    }
                    if (ThumbnailInfo.getBitmap(tinfo) == null) {
                        ThumbnailInfo.setPath(tinfo,ThemeColors.ERROR_KEY);
                    } else {
                        thumbnailCache.put(String.valueOf(ThumbnailRequest.getPosition(request)), tinfo);
                    }
                } else {
                    ThumbnailInfo.setPath(tinfo,ThemeColors.ERROR_KEY);
                    thumbnailCache.put(String.valueOf(ThumbnailRequest.getPosition(request)), tinfo);
                }
                return tinfo;
            } catch (AdapterException e) {
                return null;
            }
        }

        @Override
        public void deliver(final ThumbnailInfo tinfo, final ViewHolder holder) {
            ViewHolder.getThumbnail(holder).setImageBitmap(ThumbnailInfo.getBitmap(tinfo));
            if (ThumbnailInfo.getBitmap(tinfo) != null) ViewHolder.getThumbnail(holder).setVisibility(View.VISIBLE); else ViewHolder.getThumbnail(holder).setVisibility(View.INVISIBLE);
            // エラー画像かぶせる
            if (ThumbnailInfo.getPath(tinfo) != null) {
                ThemeHelper.setBackgroundDrawable(ViewHolder.getLayout(holder), ThumbnailInfo.getPath(tinfo), getContainViewerType());
            } else {
                // 真っ暗にする。
                ViewHolder.getLayout(holder).setBackgroundColor(Color.BLACK);
            }
        }
    };

    /** ファイルの情報を読み込むローダ. */
    private final KeyedAsyncLoader.Loader2<ItemRequest, ViewHolder, FileInfo> fileInfoCallback
            = new KeyedAsyncLoader.Loader2<ItemRequest, ViewHolder, FileInfo>() {

        @Override
        public void onStart(final ViewHolder holder) {
            try {
                ViewHolder.getNameText(holder).setText("");
                ViewHolder.getSizeText(holder).setText("");
            } catch (AdapterException e) {}
        }

        @Override
        public FileInfo load(final ItemRequest request) {
            try {
                final FileInfo finfo = new FileInfo();
                FileInfo.setName(finfo, ItemRequest.getItem(request).getSourceUrl());
                FileInfo.setSize(finfo, StringUtil.formatSize(ItemRequest.getItem(request).getFileSize()));
                if (!TextUtils.isEmpty(FileInfo.getName(finfo)) && !TextUtils.isEmpty(FileInfo.getSize(finfo))) {
                    fileInfoCache.put(String.valueOf(ItemRequest.getPosition(request)), finfo);
                }
                return finfo;
            } catch (AdapterException e) {
                return null;
            }
        }

        @Override
        public void deliver(final FileInfo finfo, final ViewHolder holder) {
            try {
                ViewHolder.getNameText(holder).setText(FileInfo.getName(finfo));
                ViewHolder.getSizeText(holder).setText(FileInfo.getSize(finfo));
            } catch (AdapterException e) {}
        }
    };

    /**
     * ファイル情報.
     */
    private static final class FileInfo implements Parcelable {
        public static final String BUNDLE_KEY = FileInfo.class.getSimpleName();

        /** 名前. */
        private String name;
        /** サイズ. */
        private String size;

        static public String getName(final FileInfo target) { return target.name; }
        static public String setName(final FileInfo target, final String aName) { try { return target.name = aName; } catch (AdapterException e) { return null; } }
        static public String getSize(final FileInfo target) { return target.size; }
        static public String setSize(final FileInfo target, final String aSize) { try { return target.size = aSize; } catch (AdapterException e) { return null; } }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            try {
                dest.writeString(name);
                dest.writeString(size);
            } catch (AdapterException e) {}
        }
        public FileInfo() {}
        public FileInfo(final Parcel source) {
            name = source.readString();
            size = source.readString();
        }

        public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
            @Override
            public FileInfo createFromParcel(final Parcel parcel) {
                try {
                    return new FileInfo(parcel);
                } catch (FileInfoParcelException e) {
                    return null;
                }
            }
            @Override
            public FileInfo[] newArray(final int size) {
                return new FileInfo[size];
            }
        };
    }

    /**
     * サムネイル情報.
     */
    private static final class ThumbnailInfo implements Parcelable {
        public static final String BUNDLE_KEY = ThumbnailInfo.class.getSimpleName();

        /** pathが指定されていなければエラーは無し. */
        private Bitmap bitmap;
        private String path;

        static public Bitmap setBitmap(final ThumbnailInfo target, final Bitmap aBitmap) { try { return target.bitmap = aBitmap; } catch (AdapterException e) { return null; } }
        static public Bitmap getBitmap(final ThumbnailInfo target) { return target.bitmap; }
        static public String setPath(final ThumbnailInfo target, final String aPath) { try { return target.path = aPath; } catch (AdapterException e) { return null; } }
        static public String getPath(final ThumbnailInfo target) { return target.path; }

        @Override
        public int describeContents() {
            return 0;
        }
        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            try {
                dest.writeParcelable(bitmap, flags);
                dest.writeString(path);
            } catch (AdapterException e) {}
        }
        public ThumbnailInfo() {}
        public ThumbnailInfo(final Parcel source) {
            bitmap = (Bitmap) source.readParcelable(null);
            path = source.readString();
        }

        public static final Creator<ThumbnailInfo> CREATOR = new Creator<ThumbnailInfo>() {
            @Override
            public ThumbnailInfo createFromParcel(final Parcel parcel) {
                try {
                    return new ThumbnailInfo(parcel);
                } catch (ThumbnailParcelException e) {
                    return null;
                }
            }

            @Override
            public ThumbnailInfo[] newArray(final int size) {
                return new ThumbnailInfo[size];
            }
        };
    }

}
