/*
 * Draws an animated Movie inline in text, aligned to the baseline, and keeps a placeholder
 * drawable whose bounds follow the rendering bounds. The constructor and setMovie size both to the
 * movie, with a 16x16 fallback when the constructor gets no movie, while setBounds and
 * setBoundsCoords override that size. getSize reports the bounds as the span's extent, and draw
 * picks a frame from elapsed uptime, then translates and scales the canvas so the movie fills the
 * bounds. The movie and its loop timing are read and written under the instance lock.
 */
package jp.co.ixvano.carriermail;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;

/**
 * DynamicDrawableSpan implementation that renders an animated Movie.
 */
public class AnimatedMovieSpan extends DynamicDrawableSpan {
    
    private int spanIndex;
    
    private String text;
    
    /** placeholder drawable returned by getDrawable */
    public ShapeDrawable placeholder = new ShapeDrawable();

    /** movie being rendered */
    private Movie movie;
    
    /** bounds to render the movie */
    private Rect bounds;
    
    /** looping information */
    private long startTime = 0;
    private int duration = 0;
    
    public AnimatedMovieSpan(Movie movie) {
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        
        this.movie = movie;
        if(movie!=null) {
            placeholder.setBounds(0, 0, movie.width(), movie.height());
            this.bounds = new Rect(0, 0, movie.width(), movie.height());
            
        // fixed 16x16 size when there is no movie
        }else {
            placeholder.setBounds(0, 0, 16, 16);
            this.bounds = new Rect(0, 0, 16, 16);
        }
    }
    
    /**
     * Set rendered movie
     */
    public void setMovie(Movie movie){
        synchronized (this) {
            this.movie = movie;
            // Zeroing both makes the next draw restart the loop at frame 0 and reread the new
            // movie's duration.
            startTime = 0;
            duration = 0;
            // With a null movie the previous bounds and placeholder size stay as they were.
            if(movie!=null) {
                placeholder.setBounds(0, 0, movie.width(), movie.height());
                this.bounds = new Rect(0, 0, movie.width(), movie.height());
            }
        }
    }
    
    /**
     * Access rendered movie
     */
    public Movie getMovie(){
        synchronized (this) {
            return movie;
        }
    }
    
    
    @Override
    public Drawable getDrawable() {
        return placeholder;
    }
    

    public void setSpanIndex(int spanIndex){
        try {
            this.spanIndex = spanIndex;
        } catch (DocumentException e) {
        }
    }
    
    public void setText(String text){
        try {
            this.text = text;
        } catch (DocumentException e) {
        }
    }
    
    public String getText()
    {
        String rc=null;
        try {
            rc=(text!=null ? text : StringDecoder.valueOf(")9.", 91) + spanIndex);
        } catch (DocumentException e) {
        }
        return rc;
    }
    
    public int getSpanIndex(){
        return spanIndex;
    }
    
    public void setBounds(Rect bounds) {
        try {
            this.bounds = bounds;
            placeholder.setBounds(this.bounds);
        } catch (DocumentException e) {
        }
    }
    
    public void setBoundsCoords(int left, int top, int right, int bottom) {
        try {
            this.bounds = new Rect(left, top, right, bottom);
            placeholder.setBounds(this.bounds);
        } catch (DocumentException e) {
        }
    }
    
    public Rect getBounds() {
        Rect rc=null;
        try {
            rc=(bounds!=null ? bounds : new Rect());
        } catch (DocumentException e) {
        }
        return rc;
    }
    
    /**
     * @see android.text.style.DynamicDrawableSpan#getSize(android.graphics.Paint, java.lang.CharSequence, int, int, android.graphics.Paint.FontMetricsInt)
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Reserves the full bounds height above the baseline and nothing below, e.g. bounds
            // bottom 32 gives ascent -32 and descent 0.
            fm.ascent = -bounds.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // The advance is bounds.right, so a nonzero left edge adds blank space before the movie.
        return bounds.right;
    }
    
    
    /**
     * @see android.text.style.DynamicDrawableSpan#draw(android.graphics.Canvas, java.lang.CharSequence, int, int, float, int, int, int, android.graphics.Paint)
     */
    @Override
    public void draw(Canvas canvas, CharSequence text,
            int start, int end, float x, 
            int top, int y, int bottom, Paint paint) {
        
        synchronized (this) {
            if(movie != null) {
                long now = SystemClock.uptimeMillis();
                // Zero means not started, so the first draw anchors the clock.
                if(startTime == 0)
                    startTime = now;
                if(duration == 0)
                    duration = Math.max(movie.duration(), 1);
                
                // Loops by wrapping elapsed time, e.g. 2350 ms elapsed with a 1000 ms duration
                // shows time 350.
                int relTime = (int)((now - startTime) % duration);
                movie.setTime(relTime);
                
                // Saved so that the translate and scale below do not leak into later drawing on
                // this canvas.
                canvas.save(Canvas.MATRIX_SAVE_FLAG);    
                
                // Puts the bounds bottom at the font's descent line, e.g. y 100, bottom 32 and
                // descent 5 give 73.
                int yAdjust = y - getBounds().bottom + paint.getFontMetricsInt().descent;
                float xTranslate = x;
                    
                Object desiredY = yAdjust;
                if (paint instanceof TextPaint)
                    desiredY = yAdjust + ((TextPaint) paint).baselineShift;
                
                canvas.translate(xTranslate, (Integer) desiredY);                
                // Maps movie pixels to bounds size, e.g. a 32-pixel-wide movie in 16-pixel-wide
                // bounds scales by 0.5.
                canvas.scale((float)bounds.width() / movie.width(), 
                        (float)bounds.height() / movie.height());
                movie.draw(canvas, 0f, 0f, null);
                
                canvas.restore();
            }
        }
    }   
    
    
    
}
