/*
 * A baseline-aligned ImageSpan that carries a source id and a public selection flag. It draws its
 * drawable only while the backing bitmap exists and has not been recycled, and it offsets the
 * drawing by the paint's descent and baseline shift.
 */
package jp.co.ixvano.carriermail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ImageSpan;

public class BitmapImageSpan extends ImageSpan{

	public String sourceId;
	public boolean selected = false;

	public BitmapImageSpan( Drawable drawable, String source, String sourceId ){
		super( drawable, source, ALIGN_BASELINE );
		this.sourceId = sourceId;
	}

	@Override
	public void draw( Canvas canvas, CharSequence text, int start, int end, float x,
			int top, int y, int bottom, Paint paint ){
		// getDrawable must return a BitmapDrawable here, because any other Drawable type makes
		// this cast throw a ClassCastException.
		BitmapDrawable bitmapDrawable = (BitmapDrawable)getDrawable();
		if( bitmapDrawable != null ){
			Bitmap bitmap = bitmapDrawable.getBitmap();
			// The span skips drawing a recycled bitmap, since drawing one would throw.
			if( bitmap != null && !bitmap.isRecycled() ){
				Drawable drawable = getDrawable();
				if( drawable != null ){
					canvas.save();
					// This puts the image bottom at the font descent below the baseline y. For
					// example, y=100, bounds bottom 40 and descent 8 give transY 68, and a
					// TextPaint baselineShift of 3 then makes it 71.
					int transY = y - drawable.getBounds().bottom + paint.getFontMetricsInt().descent;
					if( paint instanceof TextPaint ){
						TextPaint textPaint = (TextPaint)paint;
						transY += textPaint.baselineShift;
					}	
					canvas.translate( x, transY );
					drawable.draw( canvas );
					canvas.restore();
				}
			}
		}
	}

}
