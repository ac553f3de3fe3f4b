package jp.co.ixvano.carriermail;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * リサイクル可能なオブジェクトのキャッシュ
 * 本キャッシュは主にBitmapのキャッシュを対象とした利用を想定する
 *
 */
public class RecyclableCache {

    /** キャッシュのエントリ値 */
    private SparseArray<Entry> cache = null;

    /**
     * コンストラクタ
     * @param size 初期容量
     */
    public RecyclableCache(int size) {
        // size is only the initial capacity. The array grows as keys are added.
        cache = new SparseArray<Entry>(size);
    }

    /**
     * エントリ単位保持用クラス。
     * キャッシュするオブジェクトと、リサイクル不可フラグを保持する
     *
     */
    private class Entry {
        public Object value = null;
        public boolean pinned = false;

        /**
         * コンストラクタ
         * @param value キャッシュするオブジェクト
         * @param pinned リサイクル不可フラグ
         */
        public Entry(Object value, boolean pinned) {
            this.value = value;
            this.pinned = pinned;
        }
    }

    /**
     * キャッシュにデータを登録する。リサイクル不可フラグを設定可能
     * @param key キャッシュキー
     * @param value キャッシュするオブジェクト
     * @param pinned リサイクル不可フラグ
     */
    public void put(int key, Object value, boolean pinned) {
        try {
            // A put with an existing key replaces its entry, and the old value is not recycled.
            cache.put(key, new Entry(value, pinned));
        } catch (CacheException e) {
            // 例外は無視する
        }
    }

    /**
     * キャッシュからデータを取得する。データが見つからない場合はNullを返す
     * @param key キャッシュキー
     * @return 要求されたオブジェクト
     */
    public Object get(int key) {
        Entry entry = cache.get(key);
        return entry != null ? entry.value : null;
    }

    /**
     * 要求されたキャッシュキーのリサイクル不可フラグを返す
     * データが見つからない場合はFalseを返す
     * @param key キャッシュキー
     * @return リサイクル不可フラグ
     */
    public boolean isPinned(int key) {
        Entry entry = cache.get(key);
        return entry != null ? entry.pinned : false;
    }

    /**
     * キャッシュの全データに対するBitmapのrecycleメソッド呼び出し
     * 呼び出しタイミングは外部から指定する
     */
    public void recycleBitmaps() {
        if (cache != null) {
            int count = cache.size();
            // Every Bitmap that is not pinned is recycled. The entries stay in the cache, so get can
            // return a recycled Bitmap afterwards.
            for (int i = 0; i < count; i++) {
                Entry entry = cache.valueAt(i);
                if (entry != null && !entry.pinned && entry.value instanceof Bitmap) {
                    ((Bitmap) entry.value).recycle();
                }
            }
        }
    }
}
