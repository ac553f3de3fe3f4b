/*
 * Custom view that plays a Movie in a loop. When the movie is missing or has no size, it shows a
 * still bitmap instead, or a built-in error image, optionally with an overlay image at its
 * bottom-left. setMovie resets timing and size, then chooses between setOverlay and setBitmap.
 * onMeasure reports the stored content size, and onDraw scales the content to fit without
 * distortion, invalidating the drawn area on every frame so drawing repeats. Replaced overlays are
 * recycled, and both bitmaps are recycled on detach.
 */
package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.EncodeException;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * アニメーション可能なGIFイメージViewクラスです。
 * Android.graphics.Movieのインスタンスを設定すると、1フレーム分ずつをアニメーションし、
 * 一巡してから再び始めに戻る。
 * 指定したMovieが表示可能でない場合は静止画(未指定時はErrorアイコン)を表示します。
 */
public class AnimatedGifView extends View {
    private final String tag;

    /**
     * 表示対象のムービー
     */
    private Movie movie = null;
    /**
     * フォールバック表示するビットマップ
     */
    private Bitmap fallbackBitmap;
    /**
     * Image drawn at the bottom-left on top of the content while showOverlay is set; it is never
     * scaled.
     */
    private Bitmap overlay;

    /**
     * Content size used for measuring and scaling. It comes from the movie or from a non-null
     * still bitmap, and is 0 after setMovie until then.
     */
    private int movieWidth = 0;
    private int movieHeight = 0;
    /**
     * Animation length in ms. setMovie replaces 0 or less with 1000, so the modulo in onDraw never
     * divides by zero for a movie that has a size.
     */
    private int duration = 0;
    private boolean showOverlay;

    /**
     * アニメーションの開始時刻
     * 最初にdrawが走ったときのミリ秒が入る
     */
    private long startTime = 0;

    /**
     * ロガー。
     */
    private final DcmPrettyLog log;

    /**
     * Viewのコンストラクタ
     */
    public AnimatedGifView(Context context) {
        super(context);
        tag = StringResolver.valueOf("", -(16 + 5));
        log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(91, ""));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * XMLレイアウトから作成した際に呼ばれるコンストラクタ。
     * @param context     呼び出し元のContext
     * @param attrs        属性
     */
    public AnimatedGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tag = StringResolver.valueOf("", 6);
        log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(26, ""));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 描画する。
     * @param canvas Canvas
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        // 現在時刻
        final long now = SystemClock.uptimeMillis();
        // A startTime of 0 marks an animation not yet started, so the first frame drawn after
        // setMovie becomes time zero.
        if (startTime == 0) {
            startTime = now;
        }

        if (hasMovie()) {
            // Compute the number of milliseconds since the animation started (modulo duration)
            final int relTime = (int)((now - startTime) % duration);
            movie.setTime(relTime);

            // ここから動画描画の処理
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // 利用可能スペース
            final int availableWidth = getWidth();
            final int availableHeight = getHeight();
            // 幅(x)がギリギリの場合のScale率
            float scaleX = availableWidth / (float)movieWidth;
            // 高さ(y)がギリギリの場合のScale率
            float scaleY = availableHeight / (float)movieHeight;
            final Matrix matrix = canvas.getMatrix();

            // はみ出さない方の倍率に揃える
            if (movieHeight * scaleX > availableHeight) {
                scaleX = scaleY; // 高さ全部使う
            } else {
                scaleY = scaleX; // 幅全部使う
            }
            matrix.preScale(scaleX, scaleY, 0, 0);
            canvas.setMatrix(matrix);

            movie.draw(canvas, 0, 0);
            // Restoring before the overlay keeps the overlay at its own pixel size. The invalidate
            // that follows requests a redraw of just the scaled area, which runs onDraw again and
            // advances the animation.
            canvas.restore();

            // ポップ表示
            if(showOverlay) {
            	// The overlay's bottom edge sits on the view's bottom edge; in a 200-pixel-high
            	// view, a 40-pixel overlay starts at y 160.
            	final int overlayY = availableHeight - overlay.getHeight();
            	canvas.drawBitmap(overlay, 0, overlayY, null);
            }

            // 描画範囲の再描画を要求してアニメーションを続ける
            invalidate(0, 0, (int)(scaleX * movieWidth), (int)(scaleY * movieHeight));
        } else {
            // 静止画またはフォールバック
            if (movie == null) {
                // This warning is logged on every draw while no playable movie is set.
                log.warn(StringDecoder.lastIndexOf(855, ""));
            } else {
                log.warn(StringDecoder.lastIndexOf(3, "") + movie + "" + movie.width() + "" + movie.height() + "");
            }
            // A still bitmap cleared on detach or already recycled is skipped, leaving the view
            // blank.
            if (fallbackBitmap != null && !fallbackBitmap.isRecycled()) {
                // ここから画像描画の処理
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                final int width = fallbackBitmap.getWidth();
                final int height = fallbackBitmap.getHeight();

                final int availableWidth = getWidth();
                final int availableHeight = getHeight();
                final Matrix matrix = canvas.getMatrix();
                // Uniform scale that fits both sides: a 50x100 bitmap in a 300x200 view gives
                // min(6, 2)=2 and is drawn as 100x200.
                final float scale = Math.min(availableWidth / (float)width, availableHeight / (float)height);
                matrix.preScale(scale, scale, 0, 0);
                canvas.setMatrix(matrix);
                canvas.drawBitmap(fallbackBitmap, 0, 0, null);
                canvas.restore();

                if(showOverlay) {
            		final int overlayY = availableHeight - overlay.getHeight();
                	canvas.drawBitmap(overlay, 0, overlayY, null);
                }

                // Still images are invalidated on every draw too, so onDraw keeps running and the
                // overlay is redrawn each time.
                invalidate(0, 0, (int)(scale * width), (int)(scale * height));
            }
        }
    }

    /**
     * Viewがウィンドウから切断されたときに呼ばれるメソッド。
     * 保持しているビットマップを解放します。
     */
    @Override
    public void onDetachedFromWindow() {
        // showOverlay is cleared before recycling so that a later draw does not touch the recycled
        // overlay.
        if (overlay != null) {
            showOverlay = false;
            overlay.recycle();
            overlay = null;
        }
        if (fallbackBitmap != null) {
            fallbackBitmap.recycle();
            fallbackBitmap = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * GIF表示に使用する Movie オブジェクトを設定する。
     * 表示可能でない場合は静止画表示に切り替える。
     * @param cxt   ポップ表示するための呼び出し元のコンテキスト
     * @param movie Movie
     * @param pop    true/false ポップ表示有無
     */
    public void setMovie(final Context cxt, final Movie movie, boolean pop) {
        try{
            this.movie = movie;
            // Resetting startTime restarts the new movie from its first frame on the next draw.
            // Sizes are cleared, so a missing movie leaves 0 unless setBitmap sets them.
            this.startTime = 0;
            this.movieWidth = 0;
            this.movieHeight = 0;
            this.duration = 0;

            if (this.movie != null) {
                this.movieWidth = this.movie.width();
                this.movieHeight = this.movie.height();

                this.duration = this.movie.duration();
                if (this.duration <= 0) this.duration = 1000;
            }
            // A movie with width or height 0 counts as unplayable and takes the still-image path
            // with no bitmap, so the error image is shown.
            if (hasMovie())
                setOverlay(cxt, pop);
            else
                setBitmap(cxt, (Bitmap)null, pop);
        } catch (EncodeException e) {
            // 例外処理不要
        }
    }

    /**
     * 静止画として表示するBitmapを設定する。
     * nullの場合はErrorアイコンを表示する。
     * @param cxt    呼び出し元の画面のContext
     * @param bitmap 表示するBitmap
     * @param pop    true/false ポップ表示有無
     */
    public void setBitmap(final Context cxt, final Bitmap bitmap, boolean pop) {
        // The old still bitmap is recycled only when a different non-null bitmap replaces it, so a
        // bitmap handed over here may later be recycled by this view. Passing null does not
        // recycle the old one.
        if (fallbackBitmap != null && bitmap != null && !fallbackBitmap.equals(bitmap)) {
            fallbackBitmap.recycle();
        }
        fallbackBitmap = bitmap;
        if (fallbackBitmap != null) {
            movieWidth = fallbackBitmap.getWidth();
            movieHeight = fallbackBitmap.getHeight();
        } else {
            // With no bitmap, the error image is decoded, and movieWidth and movieHeight keep
            // their previous values.
            fallbackBitmap = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_emoji_broken);
        }
        setOverlay(cxt, pop);
    }

    /**
     * 表示イメージ枠にオーバーレイを描くようにセットする。
     * @param cxt    呼び出し元の画面のContext
     * @param pop    true/false ポップ表示有無
     */
    private final void setOverlay(Context cxt, boolean pop) {
        // Any previous overlay is recycled before a new one is decoded, so repeated calls hold at
        // most one overlay bitmap.
        if (overlay != null) {
            showOverlay = false;
            overlay.recycle();
            overlay = null;
        }
        if (pop) {
            overlay = BitmapFactory.decodeResource(cxt.getResources(), R.drawable.ic_emoji_pop);
        }
        showOverlay = pop;
    }
    /**
     * 有効なMovieを保持しているか
     * @return true/false:Movieの状態
     */
    private final boolean hasMovie() {
        // Width and height must both be positive; a non-null movie with zero size is treated as
        // missing.
        return movie != null && movie.width() > 0 && movie.height() > 0;
    }

    /**
     * 表示対象のサイズを元に測定する。
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // getDefaultSize uses the content size only for an UNSPECIFIED spec and the spec size
            // for AT_MOST or EXACTLY, so even with a content size of 0 the view fills a bounded
            // parent.
            setMeasuredDimension(getDefaultSize(movieWidth, widthMeasureSpec), getDefaultSize(movieHeight, heightMeasureSpec));
        } catch (EncodeException e) {
            // 例外処理不要
        }
    }
}
