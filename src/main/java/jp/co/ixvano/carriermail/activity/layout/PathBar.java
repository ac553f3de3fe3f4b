/*
 * A header bar that shows a path and a title with two buttons, climb and determine, themed
 * according to a level value. The constructors only store nulls, so setLevel must be called once
 * the children exist. It finds the child views by id, attaches debounced click listeners that
 * forward to the PathBarListener, and applies themed colors and drawables for the level. The text
 * setters skip the work while their views are still null. The button and visibility setters use
 * the fields directly, so they need setLevel first.
 */
package jp.co.ixvano.carriermail.activity.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.ixvano.carriermail.DebouncedClickListener;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.MailException25;
import jp.co.ixvano.carriermail.R;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.ThemeHelper;
import jp.co.ixvano.carriermail.ThemeResources;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class PathBar extends RelativeLayout {
    private final DcmPrettyLog log;
    private PathBarListener listener;
    private TextView pathText;
    private ImageButton climbButton;
    private ImageButton determineButton;
    private TextView titleText;
    /**
     * Passed to ThemeHelper to choose the colors and drawables. It stays 0 until setLevel is
     * called.
     */
    private int level;

    public interface PathBarListener {
        void onClimbClick(View view);

        void onDetermineClick(View view);
    }

    public PathBar(Context context) {
        super(context, (AttributeSet)null);
        this.log = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", 71));
        this.listener = null;
        this.pathText = null;
        this.climbButton = null;
        this.titleText = null;
        this.determineButton = null;
    }

    public int getLevel() {
        return this.level;
    }

    public PathBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.log = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", 145));
        this.listener = null;
        this.pathText = null;
        this.climbButton = null;
        this.titleText = null;
        this.determineButton = null;
    }

    public void setListener(PathBarListener listener) {
        try {
            // The click handlers read the listener at click time, so a listener set after setLevel
            // still receives clicks.
            this.listener = listener;
        } catch (MailException25 e) {
            ;
        }

    }

    public void setClimbEnabled(boolean enabled) {
        try {
            this.climbButton.setEnabled(enabled);
            if(enabled) {
                this.climbButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's space in the RelativeLayout, so the views placed
                // relative to it do not move.
                this.climbButton.setVisibility(View.INVISIBLE);
            }
        } catch (MailException25 e) {
            ;
        }

    }

    public void setDetermineEnabled(boolean enabled) {
        try {
            this.determineButton.setEnabled(enabled);
        } catch (MailException25 e) {
            ;
        }

    }

    /**
     * Every call looks up the views again, attaches new click listeners and reapplies the theme.
     * Calling it again with another level therefore re-themes the bar.
     */
    public void setLevel(int level) {
        try {
            String message = StringResolver.valueOf("", -82);
            this.log.printMethodEnter(message);
            this.level = level;
            this.pathText = (TextView)this.findViewById(R.id.path_text);
            this.climbButton = (ImageButton)this.findViewById(R.id.climb_button);
            this.climbButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    String message = StringResolver.valueOf("", 94);
                    PathBar.getLog(PathBar.this).printMethodEnter(message);
                    // The listener is optional. Without one, a click is only logged.
                    if(PathBar.getListener(PathBar.this) != null) {
                        PathBarListener current = PathBar.getListener(PathBar.this);
                        current.onClimbClick(view);
                    }

                    message = StringDecoder.lastIndexOf(16, "");
                    PathBar.getLog(PathBar.this).printMethodExit(message);
                }
            });
            this.titleText = (TextView)this.findViewById(R.id.explorer_title);
            this.determineButton = (ImageButton)this.findViewById(R.id.determine_button);
            this.determineButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    String message = StringResolver.valueOf("", 68);
                    PathBar.getLog(PathBar.this).printMethodEnter(message);
                    if(PathBar.getListener(PathBar.this) != null) {
                        PathBarListener current = PathBar.getListener(PathBar.this);
                        current.onDetermineClick(view);
                    }

                    message = StringResolver.valueOf("", -1);
                    PathBar.getLog(PathBar.this).printMethodExit(message);
                }
            });
            this.refreshIcons();
            message = StringResolver.valueOf("", 39);
            this.log.printMethodExit(message);
        } catch (MailException25 e) {
            ;
        }

    }

    public void setPathText(String text) {
        String message = StringDecoder.lastIndexOf(15, "");
        this.log.printMethodEnter(message);
        if(this.pathText != null) {
            this.pathText.setText(text);
        }

        message = StringResolver.valueOf("", 1591);
        this.log.printMethodExit(message);
    }

    public void setTitleText(String text) {
        String message = StringDecoder.lastIndexOf(5, "");
        this.log.printMethodEnter(message);
        if(this.titleText != null) {
            this.titleText.setText(text);
        }

        message = StringDecoder.lastIndexOf(3, "");
        this.log.printMethodExit(message);
    }

    public void setTitleText(int resId) {
        String message = StringDecoder.lastIndexOf(53, "");
        this.log.printMethodEnter(message);
        if(this.titleText != null) {
            this.titleText.setText(resId);
        }

        message = StringResolver.valueOf("", 175);
        this.log.printMethodExit(message);
    }

    public void setDetermineVisibility(int visibility) {
        try {
            this.determineButton.setVisibility(visibility);
        } catch (MailException25 e) {
            ;
        }

    }

    public void setTitleVisibility(int visibility) {
        try {
            this.titleText.setVisibility(visibility);
        } catch (MailException25 e) {
            ;
        }

    }

    /**
     * Uses the level stored by setLevel. A null drawable leaves the button's existing image in
     * place. Both buttons must already have been found by setLevel.
     */
    private final void refreshIcons() {
        String message = StringDecoder.lastIndexOf(371, "");
        this.log.printMethodEnter(message);
        this.styleText(this.titleText);
        this.styleText(this.pathText);
        Drawable drawable = ThemeHelper.loadDrawable(ThemeResources.Item.CLIMB_BUTTON_IMAGE, this.getLevel());
        if(drawable != null) {
            this.climbButton.setImageDrawable(drawable);
        }

        drawable = ThemeHelper.loadDrawable(ThemeResources.Item.DETERMINE_BUTTON_IMAGE, this.getLevel());
        if(drawable != null) {
            this.determineButton.setImageDrawable(drawable);
        }

        message = StringDecoder.lastIndexOf(161, "");
        this.log.printMethodExit(message);
    }

    private final void styleText(TextView view) {
        if(view != null) {
            view.setTextColor(ThemeHelper.loadColor(ThemeResources.Item.PATH_BAR_TEXT_COLOR, this.getLevel()));
            int shadowColor = ThemeHelper.loadColor(ThemeResources.Item.PATH_BAR_TEXT_SHADOW_COLOR, this.getLevel());
            // A shadow of radius 1 pixel, offset 2 pixels down and none sideways, in the themed
            // shadow color.
            view.setShadowLayer(1.0F, 0.0F, 2.0F, shadowColor);
        }

    }

    /**
     * A static accessor that the anonymous click listeners use to reach the private log.
     */
    public static DcmPrettyLog getLog(PathBar pathBar) {
        return pathBar.log;
    }

    public static PathBarListener getListener(PathBar pathBar) {
        return pathBar.listener;
    }

}
