/*
 * Keeps its own static default drawable, separate from FlashSpan's, so it can be loaded from a
 * different resource id. Its setDefaultDrawable must run before the source-only constructor is
 * used.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

public class ResourceFlashSpan extends FlashSpan {
	private static BitmapDrawable defaultDrawable2;

	public static void setDefaultDrawable(final int flashIcon,final Context context) {
		try {
			defaultDrawable2 = loadDrawable(flashIcon,context);
		} catch (DrawableLoadException exception) {
		}
	}

	public ResourceFlashSpan(String source) {
		super(defaultDrawable2, source);
	}

}
