package jp.co.ixvano.carriermail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One cell of the emoji, deco-mail and thumbnail grids: shows a word (an emoji or a deco item's name) or an image file,
 * at the given size in dp times the scale.
 */
public class ComboItemView extends TextView {

    public ComboItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /** Shows the word; editable cells can be picked (clicked) to insert it. */
    public void setContent(String word, boolean editable, int width, int height, float scale) {
        setBackground(null);
        setText(word);
        setClickable(editable);
        setSize(width, height, scale);
    }

    /** Shows the image file (longPressable: the adapter handles long presses on this cell). */
    public void bindImage(String imagePath, boolean longPressable, int width, int height, float scale) {
        setText(null);
        setLongClickable(longPressable);
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        setBackground(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
        setSize(width, height, scale);
    }

    private void setSize(int width, int height, float scale) {
        float density = getResources().getDisplayMetrics().density;
        int w = Math.round(width * scale * density);
        int h = Math.round(height * scale * density);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = w;
            lp.height = h;
            setLayoutParams(lp);
        } else {
            setMinimumWidth(w);
            setMinimumHeight(h);
        }
    }
}
