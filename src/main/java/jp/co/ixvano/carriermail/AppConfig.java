package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * The look of the app's plain screens (file selector, address book): the activity theme and the themed drawables of
 * one skin, each with a fallback when the skin has none.
 */
public final class AppConfig {

    /** The list selector used when the skin gives none. */
    public static final int DEFAULT_SELECTOR = android.R.drawable.list_selector_background;

    /** The resource type of the themed images that screens look up by name. */
    public static final String drawableType = "drawable";

    /** The default skin. */
    private static final int DEFAULT_SKIN = 0;

    private AppConfig() {
    }

    /** Drawables of one skin. */
    public static final class Theme {
        private final int skinResId;

        private Theme(int skinResId) {
            this.skinResId = skinResId;
        }

        /** The skin's drawable for {@code key}, else the framework drawable {@code defaultResId}. */
        public Drawable getDrawable(String key, int defaultResId) {
            Drawable drawable = ThemeHelper.loadDrawable(key, skinResId);
            return drawable != null ? drawable : Resources.getSystem().getDrawable(defaultResId, null);
        }
    }

    public static void applyTheme(Activity activity) {
        activity.setTheme(RecordEntry.ThemeColors.getThemeStyle());
    }

    /** The skin a screen shows: the default one (the plain screens have no viewer of their own). */
    public static int getThemeKey(Context context) {
        return DEFAULT_SKIN;
    }

    public static Theme getTheme(int skinResId) {
        return new Theme(skinResId);
    }
}
