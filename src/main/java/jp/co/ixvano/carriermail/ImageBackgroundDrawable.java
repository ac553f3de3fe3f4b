package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.util.DisplayMetrics;

public class ImageBackgroundDrawable extends Drawable {

  private static final String TAG = ImageBackgroundDrawable.class
      .getCanonicalName();

  private static final boolean DEBUG = false;

  public static final int MODE_COLOR = 0x1;

  public static final int MODE_PATH = 0x2;

  public static final int MODE_COLOR_AND_PATH = MODE_COLOR | MODE_PATH;

  public static final int MODE_NONE = 0x0;

  private int color = Color.TRANSPARENT;

  private int mode = MODE_NONE;

  private int alpha = -1;

  private Drawable drawable;

  private Bitmap bitmap;

  private String path;

  public ImageBackgroundDrawable() {
  }

  public ImageBackgroundDrawable(final Parcel parcel) {

    final int mode = parcel.readInt();

    switch (mode) {
      case MODE_PATH:
        path = parcel.readString();
        break;
      case MODE_NONE:
      case MODE_COLOR:
        color = parcel.readInt();
        break;
      case MODE_COLOR_AND_PATH:
        color = parcel.readInt();
        path = parcel.readString();
    }
    updateMode();
  }

  public synchronized int getMode() {
    return mode;
  }

  private final void updateMode() {
    try {
      if (color == Color.TRANSPARENT) {
        mode = path != null ? MODE_PATH : MODE_NONE;
      } else {
        mode = path != null ? MODE_COLOR_AND_PATH : MODE_COLOR;
      }
    } catch (final SafeRuntimeException e) {
    }
  }

  public synchronized void setColor(final int color) {
    this.color = color == 0 ? Color.TRANSPARENT : color;
    updateMode();
  }

  public synchronized int getColor() {
    return color;
  }

  public synchronized void loadImage(final Context context, final String path) {

    releaseBitmap();

    this.path = path;

    if (path == null) {
      updateMode();
      return;
    }

    try {
      {
        // read image width (without loading it)
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        final int width = options.outWidth;
        final int height = options.outHeight;
        if (width <= 0 || height <= 0) {
          AppLog.warn(TAG, StringCodec.valueOf("w`rWi}b#%7.kur}wq5sejvh", 4));
          this.path = null;
          return;
        }

        final Resources resources = context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final int maxWidth = Math.max(metrics.widthPixels, metrics.heightPixels);

        if (width > maxWidth) {
          try {
            // partial loading
            final BitmapRegionDecoder regionDecoder = BitmapRegionDecoder
                .newInstance(path, false);
            final Rect rect = new Rect(0, 0, maxWidth, height);
            options.inJustDecodeBounds = false;

            bitmap = regionDecoder.decodeRegion(rect, options);
            regionDecoder.recycle();
          } catch (final Throwable t) {
            AppLog.warn(TAG, StringCodec.valueOf("(9)\u000e>4)jj~e", -37) + t);
            bitmap = null;
          }
        }

        if (bitmap == null) {
          bitmap = BitmapFactory.decodeFile(path);
        }

        if (bitmap != null) {

          drawable = new BitmapDrawable(resources, bitmap);

          ((BitmapDrawable) drawable).setTargetDensity(resources
              .getDisplayMetrics());

          drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
              drawable.getIntrinsicHeight());

          ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT,
              Shader.TileMode.REPEAT);
        } else {
          this.path = null;
        }
      }
    } catch (final Throwable e) {
      AppLog.error(TAG, StringCodec.valueOf("{l~[myf'9+2", 40) + e);
      if (bitmap != null) {
        bitmap.recycle();
        bitmap = null;
      }
      this.path = null;
      drawable = null;
    } finally {
      updateMode();
    }
  }

  public synchronized String getPath() {
    return path;
  }

  public synchronized void releaseBitmap() {
    if (bitmap != null) {
      bitmap.recycle();
      bitmap = null;

      System.gc();
      System.gc();
    }
    drawable = null;
  }

  public void reloadImage(final Context context) {
    if (path != null) {
      loadImage(context, path);
    }
    updateMode();
  }

  public void writeToParcel(final Parcel parcel) {
    try {
      parcel.writeInt(mode);
      switch (mode) {
        case MODE_PATH:
          parcel.writeString(path);
          break;
        case MODE_NONE:
        case MODE_COLOR:
          parcel.writeInt(color);
          break;
        case MODE_COLOR_AND_PATH:
          parcel.writeInt(color);
          parcel.writeString(path);
      }
    } catch (final SafeRuntimeException e) {
    }
  }

  public int getModeFlags() {
    try {
      return computeModeFlags(mode, color);
    } catch (final SafeRuntimeException e) {
    }
    return 0;
  }

  public static int computeModeFlags(final int mode, final int color) {
    int modeFlags = 0;
    switch (mode) {
      case MODE_NONE:
        break;
      case MODE_COLOR:
        if (color != Color.TRANSPARENT)
          modeFlags |= 18;
        break;
      case MODE_PATH:
        modeFlags |= 58;
        break;
      case MODE_COLOR_AND_PATH:
        modeFlags |= color != Color.TRANSPARENT ? 76 : 58;
        break;
    }
    return modeFlags;
  }

  public synchronized void clear() {
    try {
      color = Color.TRANSPARENT;
      path = null;
      releaseBitmap();
      updateMode();
    } catch (final SafeRuntimeException e) {
    }
  }

  @Override
  public void draw(final Canvas canvas) {

    // no color set: paint white
    final int color = this.color == Color.TRANSPARENT ? Color.WHITE
        : this.color;

    if (alpha >= 0)
      canvas.drawARGB(alpha, Color.red(color), Color.green(color),
          Color.blue(color));
    else
      canvas.drawColor(color);

    if (drawable != null)
      drawable.draw(canvas);
  }

  @Override
  public int getOpacity() {
    if (drawable != null) drawable.getOpacity();
    return 0;
  }

  @Override
  public void setAlpha(final int alpha) {
    if (drawable != null) drawable.setAlpha(alpha);
    this.alpha = alpha;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void setColorFilter(final ColorFilter cf) {
    if (drawable != null) drawable.setColorFilter(cf);
  }

  @Override
  public void setBounds(final int left, final int top, final int right,
      final int bottom) {
    try {
      if (drawable != null) {
        drawable.setBounds(left, top, right, bottom);
      } else {
        super.setBounds(left, top, right, bottom);
      }
    } catch (final SafeRuntimeException e) {
    }
  }

  @Override
  public void setBounds(final Rect bounds) {
    try {
      if (drawable != null) {
        drawable.setBounds(bounds);
      } else {
        super.setBounds(bounds);
      }
    } catch (final SafeRuntimeException e) {
    }
  }
}
