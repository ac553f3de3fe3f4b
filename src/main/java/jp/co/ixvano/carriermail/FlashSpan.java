/*
 * Builds image spans for flash content that show one shared default icon. setDefaultDrawable loads
 * that icon once from a resource id through loadDrawable and keeps it in a static field.
 * loadDrawable gives the icon the bitmap's size when it has no bounds yet. The source-only
 * constructor uses the stored icon, so it passes a null drawable if setDefaultDrawable has not run
 * first.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class FlashSpan extends ImageSpan {
  private static final String FLASH_TAG = "FlashSpan";
  private static BitmapDrawable defaultDrawable;

  public static void setDefaultDrawable(int flashIcon,Context context) {
    try {
      defaultDrawable = loadDrawable(flashIcon,context);
    } catch (FlashSpanException exception) {
    }
  }

  /**
   * Returns null when the context is null, when the resource is not found (after a debug log), or
   * when getDrawable yields null. Otherwise it returns the drawable cast to BitmapDrawable.
   */
  public static BitmapDrawable loadDrawable(int flashIcon, Context context)
  {
    BitmapDrawable drawableFlash;
    if(context == null)
      return null;
      try
      {
         drawableFlash = (BitmapDrawable)context.getResources().getDrawable(flashIcon);
         if(drawableFlash == null)
           return drawableFlash;

      } catch (Resources.NotFoundException exception) {
          AppLog.debug(TextDecoder.valueOf("@kizbX|l`", 6), TextDecoder.valueOf("]p|mw`(!,*e((<i,$9#*",2491));
          return null;
      }
      Bitmap bitmap = drawableFlash.getBitmap();
      if (drawableFlash != null )
      {
          // give the drawable the bitmap's size when it has no bounds yet
          Rect rect = drawableFlash.getBounds();
          if(rect == null || rect.isEmpty())
            drawableFlash.setBounds(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
      }
      return drawableFlash;
   }

  public FlashSpan(Drawable drawable, String source) {
    super(drawable, source);
  }

  public FlashSpan(String source) {
    super(defaultDrawable, source);
  }

}
