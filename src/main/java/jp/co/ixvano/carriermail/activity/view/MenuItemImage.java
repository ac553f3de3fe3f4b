package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A menu item's action view: its icon, with the item's title as the view's description. */
public class MenuItemImage extends ImageButton {

    private CharSequence title;

    public MenuItemImage(Context context) {
        super(context);
    }

    public MenuItemImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuItemImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        setContentDescription(title);
    }

    public CharSequence getTitle() {
        return title;
    }
}
