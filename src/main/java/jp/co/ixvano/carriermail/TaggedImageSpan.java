/*
 * A BitmapImageSpan with public content id, position, label and bounds fields. The constructor
 * leaves them at their defaults, and callers assign them directly.
 */
package jp.co.ixvano.carriermail;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TaggedImageSpan extends BitmapImageSpan{

    public String contentId;
    public int position;
    public String label;
    public Rect bounds;

    public TaggedImageSpan( Drawable drawable, String source, String sourceId ){
	    super( drawable, source, sourceId );
    }

    public String getLabel(){
	    return label;
    }
    public int getPosition(){
	    return position;
    }

}
