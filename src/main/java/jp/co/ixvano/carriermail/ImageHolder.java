/*
 * Holds one inline image that is identified either by a resource ID or by a path, loads it as an
 * animated Movie or as a BitmapDrawable, and hands it out wrapped in DynamicDrawableSpan
 * subclasses. Whether the movie or the bitmap route is taken depends on a marker test on the
 * lowercase name. load runs the loader, marks the holder as loaded, tells every registered
 * ImageListener whether it succeeded, and then clears pending. Every display size goes through
 * computeBounds, which uses the owner's density and maximum width unless a non-empty layout
 * rectangle is set. The identity fields can be written to a Parcel and read back, and the raw
 * image bytes can be written to a DataOutputStream.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.text.style.DynamicDrawableSpan;
import android.util.DisplayMetrics;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.ixvano.carriermail.CacheStorage.ImageListener;

/*
 * イメージの本体のホルダー
 */
public class ImageHolder {
    private static final boolean DEBUG = false;
    private static final String TAG = ImageHolder.class.getCanonicalName();
    /**
     * Fixed size, in the span's own coordinates and without density scaling, that applyBounds
     * gives to AnimatedImage spans.
     */
    private static final int DEFAULT_SIZE = 20; //既定サイズ
    /**
     * Layout rectangle. When it is non-empty, computeBounds uses its origin and size instead of
     * the image's own size.
     */
    public Rect bounds;

    //=====リソースの位置はIDとパスのいずれか
    public int resourceId; //リソースID
    /**
     * A path without a file separator is resolved under the owner's cache path before it is read
     * from disk.
     */
    public String path; //アセットパス
    public String name; //論理名:見出しテキストなど

    /**
     * load sets this after any attempt, even a failed one, while loadFromSpan sets it only on
     * success. release and reset clear it.
     */
    private boolean loaded; //ロードされたかどうか
    /**
     * Only setPending sets this. load clears it at its very end, and reset clears it too.
     */
    private boolean pending; //ロード中？
    /**
     * A synchronized list, so iteration must hold the list's own lock, which load and release do.
     */
    private List<ImageListener> listeners; //ロードのイベントリスナー

    /**
     * Either this or movie is filled by a load. createSpan prefers movie when both are set.
     */
    private BitmapDrawable drawable; //ビットマップのドロアブル
    private Movie movie; //アニメーションのムービー

    /**
     * Supplies the cache path, maximum width, density and file decoding, and is told through put
     * when loadFromSpan succeeds.
     */
    private CacheStorage owner; //オーナー
    /**
     * Carried through the Parcel and written after the path in writeData.
     */
    private String extra; //追加情報

    /**
     * Path is left null, so every loader and stream method takes its resource branch.
     */
    public ImageHolder(CacheStorage owner, int resId, String name, Rect bounds) {
        this.resourceId = resId;
        this.path = null;
        this.name = name;
        this.bounds = bounds;

        this.listeners = Collections.synchronizedList(new ArrayList<ImageListener>()); //同期
        this.loaded = false;
        this.pending = false;
        this.owner = owner;
    }

    /**
     * A resourceId of -1 marks "no resource", so every check of resourceId != -1 falls through to
     * the path branch.
     */
    public ImageHolder(CacheStorage owner, String path, String name, Rect bounds) {
        this.resourceId = -1;
        this.path = path;
        this.name = name;
        this.bounds = bounds;

        this.listeners = Collections.synchronizedList(new ArrayList<ImageListener>());
        this.loaded = false;
        this.pending = false;
        this.owner = owner;
    }

    /**
     * Reads an int, two strings, a Parcelable and a string, in exactly the order writeToParcel
     * writes them. Reordering either side breaks the other. The loaded state is not restored, so
     * the image must be loaded again.
     */
    public ImageHolder(CacheStorage owner, Parcel in) {
        this.resourceId = in.readInt();
        this.path = in.readString();
        this.name = in.readString();
        this.bounds = in.readParcelable(null);
        this.extra = in.readString();
        this.listeners = Collections.synchronizedList(new ArrayList<ImageListener>());
        this.loaded = false;
        this.pending = false;
        this.owner = owner;
    }

    //======イメージ本体のロード
    //すでにロードしたDynamicSpanからロードする
    public final boolean loadFromSpan(DynamicDrawableSpan span) {
        if (span != null) {
            synchronized (this) {
                // The marker must occur after the first character of the lowercase name. A name
                // that begins with it, or has no name, takes the bitmap branch.
                if (this.name != null && this.name.toLowerCase().lastIndexOf(a1k.valueOf("", 235)) > 0) {
                    this.movie = ((AnimatedMovieSpan) span).getMovie();
                    if (this.movie != null) {
                        this.loaded = true;
                    }
                } else {
                    this.drawable = (BitmapDrawable) ((BitmapImageSpan) span).getDrawable();
                    if (this.drawable != null) {
                        this.loaded = true;
                    }
                }
            }

            // The owner is notified only after the lock on this holder has been released.
            if (this.loaded) {
                owner.put(this); //全体リストに通知
            }
        }
        return this.loaded;
    }

    //ロード:ファイルもしくはリソースIDを指定して本体をロードする
    public boolean load(Context context) {
        boolean isSuccess;
        if (this.name != null && this.name.toLowerCase().lastIndexOf(ip.lastIndexOf(5, "")) > 0) {
            isSuccess = loadMovie(context);
        } else {
            isSuccess = loadBitmap(context);
        }
        synchronized (this) {
            // isLoaded therefore means "attempted". On failure, movie and drawable keep whatever
            // they held before.
            this.loaded = true; //ロードを試みたらtrue
        }
        // Listeners must not add or remove listeners from inside their callbacks, because the list
        // would change under the running for-each iterator.
        synchronized (this.listeners) {
            if (isSuccess) {
                for (ImageListener l : listeners) { //登録されたリスナー全体へ通知
                    if (l != null) {
                        l.onLoaded(this);
                    }
                }
            } else {
                for (ImageListener l : listeners) { //登録されたリスナー全体へ通知
                    if (l != null) {
                        l.onLoadFailed(this);
                    }
                }
            }
        }
        // pending is cleared only after every listener has been called.
        synchronized (this) {
            this.pending = false;
            return isSuccess;
        }
    }

    //読み込み済みかどうか
    public boolean isLoaded() {
        synchronized (this) {
            return loaded;
        }
    }

    //ムービーのロード
    private final boolean loadMovie(Context context) {
        boolean isSuccess = false;

        Movie movie = null;

        try {
            //リソースから読み込めれば読み込み
            if (resourceId != -1) {
                //リソースからread
                movie = GifMovieLoader.decodeMovieFromResource(context, resourceId);
                if (movie == null) {
                    AppLog.warn(TAG, ip.lastIndexOf(168, ""));
                    return false;
                }
            } else if (path != null) {
                String decodePath = path;
                if (path.indexOf(File.separatorChar) < 0) { //ディレクトリ付でなければ補う
                    String cache = owner.getCachePath(); //キャッシュ付
                    if (cache != null) {
                        decodePath = cache + File.separator + decodePath;
                    }
                }

                //パスから読み込みつつムービー設定
                movie = GifMovieLoader.decodeMovieFromFile(context, decodePath);
                if (movie == null) {
                    AppLog.warn(TAG, ip.lastIndexOf(6, ""));
                    return false;
                }
            } else {
                AppLog.warn(TAG, a1k.valueOf("", 5));
                return false;
            }
            // The movie field is replaced only on success. Every failure returns before reaching
            // this point.
            synchronized (this) {
                //設定
                this.movie = movie;
                isSuccess = true;
            }
        } catch (OutOfMemoryError e) {
            AppLog.warn(TAG, ip.lastIndexOf(3213, "") + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            AppLog.warn(TAG, a1k.valueOf("", 52) + e.toString());
            e.printStackTrace();
        }
        return isSuccess;
    }

    //ビットマップイメージのロード
    private final boolean loadBitmap(Context context) {
        try {
            Resources resource = context.getResources();
            DisplayMetrics metrics = resource.getDisplayMetrics(); //メトリック取得

            BitmapDrawable makeDrawable; //ここでロードする

            //リソースから読み込めれば読み込み
            if (resourceId != -1) {
                //リソースからビットマップをロード
                Bitmap bitmap = BitmapFactory.decodeResource(resource, resourceId);
                if (bitmap == null) {
                    AppLog.info(TAG, ip.lastIndexOf(-72, "") + resourceId + ip.lastIndexOf(35, ""));
                    return false;
                }
                makeDrawable = new BitmapDrawable(resource, bitmap); //指定のリソースからロード
                if (makeDrawable == null) {
                    AppLog.info(TAG, a1k.valueOf("", 663) + resourceId + a1k.valueOf("", 5));
                    return false;
                }
            } else if (path != null) { //ファイルからロードする場合
                makeDrawable = owner.loadDrawable(context, path);
                if (makeDrawable == null) {
                    AppLog.info(TAG, ip.lastIndexOf(67, "") + path + a1k.valueOf("", 957));
                    return false;
                }
            } else {
                AppLog.info(TAG, a1k.valueOf("", 403));
                return false;
            }
            synchronized (this) {
                //このオブジェクトにドロアブルを設定、サイズ調整
                this.drawable = makeDrawable;
                if (this.drawable != null) {
                    //ドロアブルの描画サイズは画面の密度に従う
                    this.drawable.setTargetDensity(metrics);

                    //ビットマップサイズ調整
                    int bitmapWidth = this.drawable.getIntrinsicWidth();
                    int bitmapHeight = this.drawable.getIntrinsicHeight();

                    // These intrinsic bounds are temporary and are overwritten by the
                    // computeBounds result two lines below.
                    this.drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);

                    Rect adjust = computeBounds(bitmapWidth, bitmapHeight);
                    this.drawable.setBounds(adjust); //最後に再設定
                }
                return true;
            }
        } catch (OutOfMemoryError e) {
            AppLog.warn(TAG, a1k.valueOf("", 689) + e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            AppLog.warn(TAG, ip.lastIndexOf(6, "") + e.toString());
            e.printStackTrace();
        }
        return false;
    }

    //リスナーの追加
    public void addListener(ImageListener l) { //重複許可
        try {
            this.listeners.add(l);
        } catch (IgnoredException e) {
        }
    }

    //リスナーの削除
    public void removeListener(ImageListener l) {
        try {
            this.listeners.remove(l);
        } catch (IgnoredException e) {
        }
    }

    //文字列表現取得
    @Override
    public String toString() {
        String ret = a1k.valueOf("", 3);

        if (this.resourceId != -1) {
            ret += a1k.valueOf("", 5) + resourceId + "";
        }
        if (this.name != null) {
            ret += a1k.valueOf("", 3591) + name + "";
        }
        if (this.path != null) {
            ret += a1k.valueOf("", 38) + path + "";
        }
        if (this.bounds != null) {
            ret += a1k.valueOf("", 4) + bounds.toShortString() + "";
        }
        if (this.loaded) {
            ret += ip.lastIndexOf(1431, "");
        } else {
            ret += ip.lastIndexOf(144, "");
        }
        if (this.pending) {
            ret += a1k.valueOf("", -40);
        } else {
            ret += ip.lastIndexOf(18, "");
        }
        return ret;
    }

    //読み込み中フラグの設定
    public void setPending(boolean pending) {
        synchronized (this) {
            this.pending = pending;
        }
    }

    //読み込み中かどうか
    public boolean isPending() {
        synchronized (this) {
            return pending;
        }
    }

    //インライン表示用のスパンを作成
    public DynamicDrawableSpan createSpan() {
        DynamicDrawableSpan span = null;
        synchronized (this) {
            if (this.loaded) {
                if (this.movie != null) {
                    AnimatedMovieSpan movieSpan = new AnimatedMovieSpan(this.movie);
                    span = movieSpan;
                    if (this.resourceId != -1) {
                        movieSpan.setSpanIndex(resourceId);
                    } else {
                        movieSpan.setText(path);
                    }
                    //アニメーションのサイズ調整
                    movieSpan.setBounds(computeBounds(this.movie.width(), this.movie.height()));

                } else if (this.drawable != null) {
                    //スパンでラップ
                    BitmapImageSpan bitmapSpan = new BitmapImageSpan(this.drawable, this.path, this.name);
                    span = bitmapSpan;

                    BitmapDrawable se = (BitmapDrawable) bitmapSpan.getDrawable();
                    if (se != null) {
                        Rect bs = se.getBounds();
                        // loadBitmap already sets bounds, so they are recomputed only when the
                        // drawable has none, for example when it came from loadFromSpan.
                        if (bs == null || bs.isEmpty()) { //描画サイズがない場合のみ
                            AppLog.trace(TAG, a1k.valueOf("", -4) + path);
                            se.setBounds(computeBounds(se.getIntrinsicWidth(), se.getIntrinsicHeight()));
                        }
                    }
                }
            }
        }
        return span;
    }

    //ロード済みのイメージからスパンを取得
    public DynamicDrawableSpan getSpan() {
        synchronized (this) {
            DynamicDrawableSpan span = null;
            if (this.movie != null) {
                span = createMovieSpan(this); //自身
            } else if (this.drawable != null) {
                //スパンでラップ
                span = new BitmapImageSpan(this.drawable, this.path, this.name);
            }
            return span;
        }
    }

    //movieを設定したスパンを作成
    //サイズは自身の単独のもの
    public DynamicDrawableSpan createMovieSpan(ImageHolder copyFrom) {
        DynamicDrawableSpan span = null;
        Movie movie = null;
        if (!this.loaded) {
            AppLog.warn(TAG, ip.lastIndexOf(-99, ""));
        } else {
            synchronized (this) {
                //自身のムービーを使い、外部情報をコピー
                movie = this.movie;
                if (movie != null) {
                    AnimatedImage image = new AnimatedImage(null);
                    if (copyFrom != null) { //外部の表現
                        image.pages = copyFrom.resourceId;
                        image.title = copyFrom.path;
                        image.caption = copyFrom.name;
                        image.bounds = copyFrom.bounds; //要素のbounds
                    }
                    if (this.resourceId != -1) {
                        image.setResourceId(this.resourceId);
                    } else {
                        image.setPath(this.path);
                    }
                    image.setMovie(movie);

                    //アニメーションのサイズを調整
                    image.setBounds(computeBounds(movie.width(), movie.height()));

                    span = image;
                }
            }
        }
        return span;
    }

    //ビットマップ用のスパンを作成し、外部情報をコピー
    public DynamicDrawableSpan createBitmapSpan(ImageHolder copyFrom) {
        DynamicDrawableSpan span = null;
        BitmapDrawable base = null;
        if (!this.loaded) {
            AppLog.warn(TAG, ip.lastIndexOf(9, ""));
        } else {
            synchronized (this) {
                base = this.drawable;
                if (base != null) {
                    TaggedImageSpan taggedSpan = new TaggedImageSpan(base, this.path, this.name);
                    span = taggedSpan; //いったん代入しておく
                    if (copyFrom != null) {
                        taggedSpan.position = copyFrom.resourceId;
                        taggedSpan.label = copyFrom.path;
                        taggedSpan.contentId = copyFrom.name;
                        taggedSpan.bounds = copyFrom.bounds; //要素のbounds
                    }

                    BitmapDrawable se = (BitmapDrawable) taggedSpan.getDrawable();
                    if (se != null) {
                        Rect bs = se.getBounds();
                        if (bs == null || bs.isEmpty()) { //描画サイズがない場合のみ
                            AppLog.trace(TAG, a1k.valueOf("", 55) + path);
                            se.setBounds(computeBounds(se.getIntrinsicWidth(), se.getIntrinsicHeight()));
                        }
                    }
                }
            }
        }
        return (DynamicDrawableSpan) span;
    }

    //ムービーの表示間隔を取得:未ロードなら-1
    public long getDelay(AnimatedMovieSpan span) {
        synchronized (this) {
            long delay = -1;
            if (span != null && this.movie != null) {
                if (this.loaded && this.movie != null) {
                    //アニメーションするgif
                    delay = 500; //デフォルト500
                }
            }
            return delay;
        }
    }

    //表示間隔を確認(結果は使わない)
    public void checkDelay(AnimatedMovieSpan span) {
        try {
            this.getDelay(span);
        } catch (IgnoredException e) {
        }
    }

    //Parcelの実装
    public void writeToParcel(Parcel destination, int flags) {
        synchronized (this) {
            destination.writeInt(this.resourceId);
            destination.writeString(this.path);
            destination.writeString(this.name);
            destination.writeParcelable(this.bounds, flags);
            destination.writeString(this.extra);
        }
    }

    //付加情報を設定
    public void setExtra(String extra) {
        try {
            this.extra = extra;
        } catch (IgnoredException e) {
        }
    }

    //付加情報を取得
    public String getExtra() {
        return extra;
    }

    //====内部補助機能
    //サイズ調整
    private final Rect computeBounds(int bitmapWidth, int bitmapHeight) {
        int maxWidth = owner.getMaxWidth();
        float scale = owner.getDensity();

        int x = 0;
        int y = 0;
        int w;
        int h;
        // Layout bounds are used without applying the density, unlike the image's own size.
        if (this.bounds != null && !this.bounds.isEmpty()) {
            x = this.bounds.left;
            y = this.bounds.top;
            w = this.bounds.width();
            h = this.bounds.height();
        } else {
            w = (int) (bitmapWidth * scale);
            h = (int) (bitmapHeight * scale);
        }

        // A width exactly equal to maxWidth also enters this branch, but with a rate of 1.0 the
        // size is unchanged.
        if (w >= maxWidth) { //幅が大きい場合は縮小
            float rate = (float) maxWidth / (float) w;
            h = (int) (h * rate);
            w = (int) (w * rate);
        }
        Rect bd = new Rect(x, y, x + w, y + h);
        return bd;
    }

    //イメージを開く:だめならnull。リソースIDから設定された場合はリソースから読み込む
    public InputStream openStream(Context context) {
        InputStream stream = null;
        if (this.resourceId != -1) { //リソースから読み込む
            stream = context.getResources().openRawResource(resourceId);
        } else if (this.path != null) {
            String name = this.path;
            String cache = null; //展開先ディレクトリ
            if (name != null) {
                if (name.indexOf(File.separatorChar) < 0) { //ディレクトリ未設定の場合
                    cache = owner.getCachePath(); //キャッシュ付
                }
                if (cache != null) {
                    name = cache + File.separator + this.path; //いったん展開
                }
            }
            try {
                // Opened as a local file only when the first marker is absent and the second is
                // absent or at index 0. Otherwise the unresolved path is opened as a URL.
                if (this.path.indexOf(ip.lastIndexOf(143, "")) < 0 && this.path.indexOf(a1k.valueOf("", 10)) <= 0) { //パスはファイル
                    stream = new FileInputStream(name);
                } else { //外部から
                    URL url = new URL(this.path);
                    stream = new BufferedInputStream(url.openStream());
                }
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                // A collection is requested after running out of memory, and the method still
                // returns null.
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stream;
    }

    //イメージのデータをストリームに書き出す。リソースの場合はfalse
    public boolean writeData(Context context, DataOutputStream writer) {
        InputStream stream = null;
        long fileSize = 0;
        if (this.resourceId != -1) { //リソースは対象外
            return false;
        } else if (this.path != null) {
            String name = this.path;
            String cache = null; //展開先ディレクトリ
            if (name != null) {
                if (name.indexOf(File.separatorChar) < 0) { //ディレクトリ未設定の場合
                    cache = owner.getCachePath(); //キャッシュ付
                }
                if (cache != null) {
                    name = cache + File.separator + this.path; //いったん展開
                }
            }
            try {
                if (this.path.indexOf(a1k.valueOf("", 5)) < 0 && this.path.indexOf(a1k.valueOf("", -82)) <= 0) { //パスはファイル
                    File file = new File(name);
                    fileSize = file.length();
                    stream = new FileInputStream(file);
                } else { //外部から
                    URL url = new URL(this.path);
                    URLConnection con = url.openConnection();
                    // getContentLength gives -1 when the server does not report a size, and the
                    // check below then skips writing.
                    fileSize = con.getContentLength();
                    stream = new BufferedInputStream(url.openStream());
                }
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                System.gc();
                stream = null;
            } catch (Exception e) {
                e.printStackTrace();
                stream = null;
            }
        }
        // Nothing at all is written unless a stream opened and its size is positive, so an empty
        // file produces no record.
        if (0 < fileSize && stream != null) {
            try {
                byte[] buffer = new byte[8000];
                int bytes;
                try {
                    //パスの保存
                    writer.writeInt(this.path.length()); //文字列長
                    writer.writeChars(this.path);
                    //付加情報の保存
                    if (this.extra != null && this.extra.length() > 0) {
                        writer.writeInt(this.extra.length()); //文字列長
                        writer.writeChars(this.extra);
                    } else {
                        writer.writeInt(0); //0
                    }
                    //ファイルサイズの保存
                    writer.writeLong(fileSize);
                    //中身の保存
                    while ((bytes = stream.read(buffer)) > 0) {
                        writer.write(buffer, 0, bytes);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                // The stream is closed even after an IOException during writing, and a failure to
                // close is ignored.
                try {
                    stream.close();
                } catch (IOException e) {
                }
                stream = null;
            }
        }
        return true;
    }

    //特定のスパンにboundsを適用
    public void applyBounds(DynamicDrawableSpan span) {
        synchronized (this) {
            if (span instanceof AnimatedImage) { //デフォルトスパンの場合
                ((AnimatedImage) span).setBoundsCoords(0, 0, DEFAULT_SIZE, DEFAULT_SIZE);
            } else {
                if (this.movie != null && span != null) {
                    Rect se = computeBounds(this.movie.width(), this.movie.height());
                    if (span instanceof AnimatedMovieSpan) { //個別のスパンのサイズ更新
                        ((AnimatedMovieSpan) span).setBounds(se);
                    }
                }
                if (this.drawable != null) {
                    Rect se = computeBounds(this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
                    this.drawable.setBounds(se);

                    if (span instanceof AnimatedImage) { //個別のスパンのサイズ更新
                        ((AnimatedImage) span).setBounds(se);
                    }
                }
            }
        }
    }

    //存在するかどうか
    public boolean exists2() {
        boolean success = false;
        if (this.resourceId != -1) {
            success = true; //無条件で正しい
        } else if (this.path != null) {
            String name = this.path;
            String cache = null; //展開先ディレクトリ
            if (name != null) {
                if (name.indexOf(File.separatorChar) < 0) { //ディレクトリ未設定の場合
                    cache = owner.getCachePath(); //キャッシュ付
                }
                if (cache != null) {
                    name = cache + File.separator + this.path; //いったん展開
                }
            }
            if (this.path.indexOf(a1k.valueOf("", 1815)) < 0 && this.path.indexOf(a1k.valueOf("", 57)) <= 0) { //パスはファイル
                File file = new File(name);
                success = file.exists();
            }
        }
        return success;
    }

    //リリースする
    public void release() {
        synchronized (this) {
            if (this.movie != null) {
                this.movie = null;
            }
            if (this.drawable != null) {
                AppLog.debug(TAG, a1k.valueOf("", 531) + path);
                final Bitmap bmap = this.drawable.getBitmap();
                if (bmap != null && !bmap.isRecycled()) {
                    bmap.recycle(); //リサイクルする場合
                    System.gc(); //ガベージ
                }
                this.drawable = null;
            }
            this.loaded = false; //読み込み状態からもはずす
        }
        synchronized (this.listeners) {
            for (ImageListener l : listeners) {
                if (l != null) {
                    l.onLoadFailed(this); // released: the listener shows its fallback until the picture loads again
                }
            }
        }
        // clear on a synchronized list takes the list lock itself, so it runs outside the block
        // above.
        this.listeners.clear(); //リスナーの登録解除
    }

    //リセットする。読み込み済みフラグをオフにするのと、保留を解除
    public void reset() {
        synchronized (this) {
            this.loaded = false;
            this.pending = false;
        }
    }

}
