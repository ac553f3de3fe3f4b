/*
 * Turns Annotation spans in styled text into inline image spans. Annotations are taken in order of
 * their start offset, and resolveAnnotationPath maps each one to an existing file. applyImageSpans
 * then attaches a BackgroundImageSpan to the given Spannable itself, while buildImageSpans copies
 * the text into a SpannableStringBuilder and attaches whatever createSpan returns, which is a
 * movie span or a bitmap span chosen by file type. All of these paths share one per-instance
 * bitmap map keyed by path, and sizes come from computeScale using the limits set by
 * setScaleLimit. After release() no further image spans are produced.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class AnnotatedImageLoader {
    private static final String EMPTY = "";
    /**
     * Marks an image position in text: isPlaceholderAt reports a placeholder only when this
     * character also carries a DynamicDrawableSpan.
     */
    public static final char PLACEHOLDER_CHAR = 0x3013;
    private static final boolean DEBUG = false;

    /**
     * Static, so it is shared by every instance; createSpan uses it as the span's name in place of
     * the path, then clears it, so it affects exactly one span.
     */
    private static String pendingFileName = null;

    /**
     * ImageSpan that fills its own cell with a background colour before drawing the bitmap, so an
     * image can keep the highlight of the text around it.
     */
    public static class BackgroundImageSpan extends ImageSpan {

        /**
         * TRANSPARENT means no fill is drawn.
         */
        public int backgroundColor = Color.TRANSPARENT;

        public BackgroundImageSpan(Bitmap bitmap, int verticalAlignment) {
            super(bitmap, verticalAlignment);
        }

        public void setBackgroundColor(int color) {
            try {
                backgroundColor = color;
            } catch (ImageLoadException ile) {
            }
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
            if (canvas == null || paint == null) {
                return;
            }
            // ImageSpan built from a Bitmap holds a BitmapDrawable, which is what makes this cast
            // hold.
            BitmapDrawable iconDrawable = (BitmapDrawable) getDrawable();
            if (iconDrawable != null) {
                Bitmap bitmap = iconDrawable.getBitmap();
                // Cached bitmaps are recycled by release() while spans may still reference them;
                // drawing a recycled bitmap throws, so the span draws nothing instead.
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                Drawable b = getDrawable();
                if (b != null) {
                    canvas.save();
                    // The fill is clipped to the span's width and the full line height (top to
                    // bottom); restore and save again so that clip does not also cut the image.
                    if (backgroundColor != Color.TRANSPARENT) {
                        float left = x;
                        float right = left + b.getBounds().width();
                        canvas.clipRect(left, top, right, bottom);
                        canvas.drawColor(backgroundColor);
                        canvas.restore();
                        canvas.save();
                    }
                    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                    // Puts the image bottom on the descent line: with y=100, bounds bottom 40 and
                    // descent 8, transY is 68 and the image covers 68..108.
                    int transY = y - b.getBounds().bottom + fm.descent;
                    if (paint instanceof TextPaint) {
                        // Follows superscript and subscript shifts carried by TextPaint.
                        transY += ((TextPaint) paint).baselineShift;
                    }
                    canvas.translate(x, transY);
                    b.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Decoded bitmaps keyed by file path; first entry per path wins, and it becomes null after
     * release().
     */
    private HashMap<String, Bitmap> bitmapCache;
    private ClipboardFilter textTransform;
    private Context context;

    /**
     * Width cap in pixels used by computeScale; it stays 0 until setScaleLimit is called.
     */
    private int maxImageWidth;
    private float imageScale = 1.0f;

    public AnnotatedImageLoader(Context context) {
        this.context = context;
        ensureCache();
    }

    /**
     * Lazily creates the map with initial capacity 10; the constructor calls it, so the map exists
     * until release().
     */
    private final void ensureCache() {
        if(bitmapCache == null) {
            bitmapCache = new HashMap<String, Bitmap>(10);
        }
    }

    /**
     * Recycles every cached bitmap and drops the context. Afterwards createImageSpan finds no
     * cache and returns null, and createSpan returns null because the context is null.
     */
    public void release() {
        if(bitmapCache != null) {
            for(Bitmap b : bitmapCache.values()) {
                b.recycle();
            }
            bitmapCache.clear();
            bitmapCache = null;
        }
        this.context = null;
        this.textTransform = null;
    }

    /**
     * The filter used by toPlainText and toDisplayText; null makes both return their input
     * unchanged.
     */
    public void setTextTransform(ClipboardFilter filter) {
        try {
            textTransform = filter;
        } catch (ImageLoadException ile) {
        }
    }

    /**
     * A scale of zero or below falls back to 1.0, and maxWidth is stored as given; for example (0,
     * 480) gives scale 1.0 with a cap of 480.
     */
    public void setScaleLimit(float scale, int maxWidth) {
        imageScale = (scale <= 0.0f) ? 1.0f : scale;
        maxImageWidth = maxWidth;
    }

    /**
     * Does nothing once the map has been released, and keeps the existing bitmap if the path is
     * already cached.
     */
    private final void cacheBitmap(String path, Bitmap bitmap) {
        if(bitmapCache != null) {
            if(!bitmapCache.containsKey(path)) {
                bitmapCache.put(path, bitmap);
            }
        }
    }

    /**
     * Decodes only on a cache miss; decodeFile returns null for an unreadable file, and then
     * nothing is cached.
     */
    private final void loadBitmap(String path) {
        try {
            if(path != null) {
                Bitmap bitmap;
                bitmap = getCachedBitmap(path);
                if(bitmap == null) {
                    bitmap = BitmapFactory.decodeFile(path);
                }
                if(bitmap != null) {
                    cacheBitmap(path, bitmap);
                }
            }
        } catch (ImageLoadException ile) {
        }
    }

    private final Bitmap getCachedBitmap(String path) {
        Bitmap ret = null;
        try {
            ret = (bitmapCache != null) ? bitmapCache.get(path) : null;
        } catch (ImageLoadException ile) {
        }
        return ret;
    }

    /**
     * Returns the Annotation spans sorted by start offset, or null when the text is not Spannable
     * or has none; Arrays.sort is stable, so spans with equal starts keep getSpans order.
     */
    private final Annotation[] findAnnotations(CharSequence text) {
        Annotation[] j = null;
        if((text != null) && (text instanceof Spannable)) {
            final Spannable span = (Spannable)text;
            j = (Annotation[])span.getSpans(0, text.length(), Annotation.class);
            if((j != null) && (j.length > 0)) {
                Arrays.sort(j, new Comparator<Object>() {
                    @Override
                    public int compare(final Object o1, final Object o2) {
                        int s1 = span.getSpanStart(o1);
                        int s2 = span.getSpanStart(o2);
                        return (s1 < s2 ? -1 : (s1 > s2 ? 1 : 0));
                    }
                });
            } else {
                j = null;
            }
        }
        return j;
    }

    /**
     * Skips annotations whose key equals one fixed key. It takes the first tab-separated field of
     * the value, and returns an absolute path only if that names an existing file; otherwise it
     * returns null.
     */
    private final String resolveAnnotationPath(Annotation a) {
        String ret = null;
        if(a != null) {
            String name = a.getKey();
            if(!StringResolver.valueOf("", 44).equals(name)) {
                String[] annotationValue = a.getValue().split("\t", 0);
                String path = annotationValue[0];
                File file = null;
                boolean exist = false;
                try {
                    // new File(URI) rejects malformed, relative or non-file URIs by throwing; the
                    // catch then falls through to treating the value as a plain path.
                    file = new File(new URI(path)); // fully-qualified file URI
                    exist = file.exists();
                } catch (Throwable ignore) {
                }
                if( !exist ) {
                    try {
                        if(path.startsWith(StringDecoder.lastIndexOf(6, ""))) {
                            // replace removes every occurrence of the string, not only the leading
                            // one.
                            file = new File(path.replace(StringDecoder.lastIndexOf(3, ""), ""));
                        } else {
                            file = new File(path);
                        }
                        exist = file.exists();
                    } catch (Throwable ignore) {
                    }
                }
                if(exist) {
                    ret = file.getAbsolutePath();
                }
            }
        }
        return ret;
    }

    /**
     * Uses the first BackgroundColorSpan anywhere in the whole text, not the one under a given
     * annotation; 0 when there is none.
     */
    private final int getBackgroundColor2(CharSequence original) {
        int color = 0;
        try {
            if((original != null) && (original instanceof Spannable)) {
                BackgroundColorSpan[] spans = ((Spannable)original).getSpans(0, original.length(), BackgroundColorSpan.class);
                if((spans != null) && (spans.length > 0)) {
                    color = spans[0].getBackgroundColor();
                }
            }
        } catch (ImageLoadException ile) {
        }
        return color;
    }

    /**
     * Reads the bitmap back from the cache after loading, so the result is null once the cache is
     * released even if decoding succeeded.
     */
    private final BackgroundImageSpan createImageSpan(String path) {
        BackgroundImageSpan sp = null;
        try {
            if(path != null) {
                loadBitmap(path);
                final Bitmap bitmap = getCachedBitmap(path);
                final float scale;
                if(bitmap != null) {
                    sp = new BackgroundImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);
                    scale = computeScale(bitmap.getWidth());
                    final int width, height;
                    // Drawable bounds carry the scaled size: an 800x600 bitmap at scale 0.5 gets
                    // bounds 400x300.
                    width = (int) ((bitmap.getWidth() * scale));
                    height = (int) ((bitmap.getHeight() * scale));
                    sp.getDrawable().setBounds(0, 0, width, height);
                }
            }

        } catch (ImageLoadException ile) {
            sp = null;
        }
        return sp;
    }

    /**
     * Takes the lowercased text after the last dot. A name with no dot, or whose only dot is its
     * first character, keeps the default type. Four extensions give a prefix plus the extension,
     * one other gives a fixed type.
     */
    private final String fileTypeOf(String fn) {
        String fileType = StringDecoder.lastIndexOf(14, "");
        int pos = fn.lastIndexOf('.');
        if (pos > 0) {
            String fe = fn.substring(pos + 1).toLowerCase();
            if (fe.equals(StringDecoder.lastIndexOf(50, ""))
                    || fe.equals(StringResolver.valueOf("", 5))
                    || fe.equals(StringDecoder.lastIndexOf(-87, ""))
                    || fe.equals(StringDecoder.lastIndexOf(79, ""))) {
                fileType = StringDecoder.lastIndexOf(425, "") + fe;
            } else if (fe.equals(StringResolver.valueOf("", 93))) {
                fileType = StringDecoder.lastIndexOf(101, "");
            }
        }
        return fileType;
    }

    /**
     * Builds an animated span for the movie file type and a bitmap span otherwise, both scaled
     * through computeScale. It returns null for a null path, a missing file, a failed decode or a
     * released loader. When fileType is null it is derived from the file name.
     */
    public DynamicDrawableSpan createSpan(String path, String fileType) {
        DynamicDrawableSpan sp = null;
        try {
            if(context != null && (path != null)) {
                File file = new File(path);
                if(file != null && file.exists()) {
                    if(fileType == null) {
                        fileType = fileTypeOf(file.getName());
                    }
                    String fileName = FileCache2.encodeName(path);
                    if(pendingFileName != null) {
                        fileName = FileCache2.encodeName(pendingFileName);
                        pendingFileName = null;
                    }
                    AnimatedMovieSpan movieSpan;
                    Resources r = context.getResources();
                    if(fileType.equals(StringDecoder.lastIndexOf(122, ""))) {
                        Movie movie = GifMovieLoader.decodeMovieFromFile(context, path);
                        // A file that fails to decode as a movie yields no span; it is not retried
                        // as a bitmap.
                        if(movie != null) {
                            movieSpan = new AnimatedMovieSpan(movie);
                            sp = movieSpan;
                            movieSpan.setText(fileName);
                            int bw, bh, w, h;
                            bw = movie.width();
                            bh = movie.height();
                            float scale = computeScale(bw);
                            w = (int) (scale * bw);
                            h = (int) (scale * bh);
                            movieSpan.setBoundsCoords(0, 0, w, h);
                        }
                    } else {
                        loadBitmap(path);
                        Bitmap bitmap = getCachedBitmap(path);
                        if(bitmap != null) {
                            BitmapDrawable bm = new BitmapDrawable(r, bitmap);
                            int bw, bh, w, h;
                            bw = bitmap.getWidth();
                            bh = bitmap.getHeight();
                            float scale = computeScale(bw);
                            w = (int) (scale * bw);
                            h = (int) (scale * bh);
                            bm.setBounds(0, 0, w, h);
                            sp = new BitmapImageSpan(bm, fileName, fileType);
                        }
                    }
                }
            }
        } catch (ImageLoadException ile) {
            sp = null;
        }
        return sp;
    }

    /**
     * Scales by imageScale unless the truncated scaled width exceeds maxImageWidth, then fits to
     * the cap. With scale 1.5 and cap 600, width 300 gives 450, so 1.5 is kept; width 500 gives
     * 750, so 600/500=1.2. Width 0 never divides.
     */
    private final float computeScale(int originalWidth) {
        float ret = 0.f;
        try {
            final float scaleValue;
            scaleValue = (int)(originalWidth * imageScale);
            ret = (scaleValue <= maxImageWidth) ? imageScale : (float) maxImageWidth / originalWidth;
        } catch (ImageLoadException ile) {
        }
        return ret;
    }

    /**
     * Adds spans to the given Spannable itself and returns that same object. Each image span
     * covers its annotation's range, and the annotations stay in place. Any exception ends the
     * loop, so spans added before it remain.
     */
    public CharSequence applyImageSpans(CharSequence original) {
        if((original != null) && (original instanceof Spannable)) {
            Spannable sp = (Spannable)original;
            try {
                Annotation[] a = findAnnotations(original);
                if((a != null) && (a.length > 0)) {
                    for(Annotation p : a) {
                        if(p != null) {
                            String path = resolveAnnotationPath(p);
                            if(path == null) {
                                continue;
                            }
                            // Looked up on the whole text for every annotation, so every image
                            // gets the same colour.
                            int backgroundColor = getBackgroundColor2(original);
                            BackgroundImageSpan as = createImageSpan(path);
                            if(as != null) {
                                as.setBackgroundColor(backgroundColor);
                                sp.setSpan(as, sp.getSpanStart(p), sp.getSpanEnd(p), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    return sp;
                }
            } catch (Exception e) {
            }
        }
        return original;
    }

    /**
     * Leaves the input untouched; the copy carries the same Annotation objects, which is why their
     * offsets can be read from the builder. On an exception the partial copy is discarded and the
     * input is returned.
     */
    public CharSequence buildImageSpans(CharSequence original) {
        if((original != null) && (original instanceof Spannable)) {
            SpannableStringBuilder sb = null;
            try {
                sb = new SpannableStringBuilder(original);
                Annotation[] a = findAnnotations(original);
                if((a != null) && (a.length > 0)) {
                    for(Annotation p : a) {
                        if(p != null) {
                            String path = resolveAnnotationPath(p);
                            if(path == null) {
                                continue;
                            }
                            DynamicDrawableSpan as = createSpan(path, null);
                            if(as != null) {
                                sb.setSpan(as, sb.getSpanStart(p), sb.getSpanEnd(p), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                    return sb;
                }
            } catch (Exception e) {
            }
        }
        return original;
    }

    public CharSequence toPlainText(CharSequence original) {
        // Both conversions delegate to the filter, so the text passes through unchanged when no
        // filter is set.
        return textTransform != null ? textTransform.splitSurrogates(original) : original;
    }

    public CharSequence toDisplayText(CharSequence original) {
        return textTransform != null ? textTransform.mergeSurrogates(original) : original;
    }

    /**
     * True only when the character is PLACEHOLDER_CHAR and a DynamicDrawableSpan covers [position,
     * position+1); BackgroundImageSpan qualifies because ImageSpan extends DynamicDrawableSpan.
     */
    public static boolean isPlaceholderAt(Spanned spList, int position) {
        boolean ret = false;
        try {
            ret = (spList.charAt(position) == PLACEHOLDER_CHAR) ?
                (spList.getSpans(position, position + 1, DynamicDrawableSpan.class).length > 0) : false;
        } catch (ImageLoadException ile) {
        }
        return ret;
    }
}
