/*
 * Shows a reduced-size image in a list row. loadThumbnail decodes the file on a new background
 * thread, then posts back through a Handler to set either the decoded bitmap or a fallback
 * attachment icon. decodeBitmap first reads only the image bounds, then picks the smallest
 * power-of-two sample size that brings both sides under 150 pixels. The loading flag is set when a
 * load starts and cleared after the image is set, and isLoading reports it.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.ixvano.carriermail.LoggerFactory;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.ThumbnailLoadException;
import jp.co.ixvano.carriermail.ViewUpdateException;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class ThumbnailListItemView extends ImageView {

    /**
     * Limits used by decodeBitmap: after sampling, each side must be strictly less than this
     * value.
     */
    private static final int MAX_WIDTH = 150;
    private static final int MAX_HEIGHT = 150;

    private final DcmPrettyLog log;

    /**
     * True from the call to loadThumbnail until the posted Runnable has set an image on the
     * Handler's thread.
     */
    private boolean loading = false;

    private Context context = null;

    public ThumbnailListItemView(final Context context) {
        super(context);
        log = (DcmPrettyLog) LoggerFactory.getLogger(StringDecoder.lastIndexOf(-45, ""));
        log.printMethodEnter(StringResolver
                .valueOf("", -40));
        this.context = context;
        log.printMethodExit(StringResolver.valueOf(
                "", -31));
    }

    public ThumbnailListItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        log = (DcmPrettyLog) LoggerFactory.getLogger(StringDecoder.lastIndexOf(113, ""));
        log.printMethodEnter(StringDecoder
                .lastIndexOf(19, ""));
        this.context = context;
        log.printMethodExit(StringDecoder
                .lastIndexOf(-99, ""));
    }

    public ThumbnailListItemView(final Context context, final AttributeSet attrs, final int def) {
        super(context, attrs, def);
        log = (DcmPrettyLog) LoggerFactory.getLogger(StringDecoder.lastIndexOf(-16, ""));
        log.printMethodEnter(StringResolver
                .valueOf("", 4));
        this.context = context;
        log.printMethodExit(StringResolver
                .valueOf("", 52));

    }

    /**
     * Each call starts a new thread and posts its own result, so when several calls are made on
     * one view, the last Runnable to run decides the image shown.
     */
    public void loadThumbnail(final String path) {
        try {
            loading = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // bitmapの読み込み&リサイズ
                        final Bitmap bitmap = decodeBitmap(path);
                        // The view is updated only through the Handler, because decodeBitmap runs
                        // on the background thread and not on the thread that created this view.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (bitmap != null) {
                                        setImageBitmap(bitmap);
                                    } else {
                                        // A null bitmap, from a file that could not be read or
                                        // decoded, falls back to the generic attachment icon.
                                        setImageResource(R.drawable.ic_main_attach_other);
                                    }
                                    loading = false;
                                } catch (ViewUpdateException e) {
                                }
                            }
                        });
                    } catch (ThumbnailLoadException e) {
                    }
                }
            }).start();
        } catch (ThumbnailLoadException e) {
        }
    }

    /**
     * Created while the view is constructed, so it posts to the Looper of the thread that
     * constructs the view.
     */
    private final Handler handler = new Handler();

    /**
     * 画像ファイルを縦横150px未満になるよう間引いて読み込むメソッド
     *
     * @param path
     *            画像ファイルのパス
     * @return 読み込んだbitmap、読み込めなかった場合はnull
     */
    private final Bitmap decodeBitmap(final String path) {

        Bitmap bitmap = null;

        try {

            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth
            // and outHeight. A null result is therefore the normal case, and the else branch does
            // the real decode.
            options.inJustDecodeBounds = true;
            final Bitmap pre = BitmapFactory.decodeFile(path, options);
            if (pre != null) {
                log.warn(StringDecoder
                        .lastIndexOf(103, ""));
            } else {
                final int width = options.outWidth;
                final int heigth = options.outHeight;
                // i is the power-of-two exponent. For a 400x300 image: at i=0 the test 400<150
                // fails, at i=1 the test 400<300 fails, and at i=2 both 400<600 and 300<600 pass.
                // inSampleSize becomes 4 and the decoded bitmap is about 100x75.
                int i = 0;

                while (true) {
                    if (width < (MAX_WIDTH * (1 << i)) && heigth < (MAX_HEIGHT * (1 << i))) {
                        options.inSampleSize = 1 << i;
                        // ARGB_4444 stores two bytes per pixel, half of what ARGB_8888 uses, which
                        // keeps thumbnails small in memory.
                        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                        // Cleared so that this second decodeFile returns pixel data instead of
                        // bounds only.
                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(path, options);
                        break;
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            // Any exception leaves bitmap null, and the caller turns a null bitmap into the
            // fallback icon; the path is appended to the warning.
            log.warn(StringResolver.valueOf("", 5)
                    + path);

            if (log.isDebugEnabled()) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public boolean isLoading() {
        boolean result = false;
        try {
            log.printMethodEnter(StringResolver
                    .valueOf("", 897));
            log.printMethodExit(StringDecoder
                    .lastIndexOf(-61, ""));
            result = loading;
        } catch (ThumbnailLoadException e) {
        }
        return result;
    }
}
