/*
 * Caches images for display, keeping image holders in a map of soft references keyed by resource
 * id or path, and decoded bitmaps in a weak map keyed by path. load() returns a live cached
 * holder, or marks the given holder pending, loads it on a fixed thread pool and waits only a few
 * milliseconds before caching and returning it. init() builds the primary and secondary default
 * holders, and updatePrimary/updateSecondary replace them. loadDrawable() reads a file or URL
 * twice, first for bounds and then for subsampled pixels. The holder and default-image methods
 * synchronize on one lock object, but loadDrawable() does not.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CacheStorage
{
	private static final boolean DEBUG = false;
	private static final String TAG = CacheStorage.class.getCanonicalName();
	/**
	 * Sizes the load pool to one thread per available processor.
	 */
	private static final int THREAD_COUNT = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * These ids are static, so the setters and update methods change them for every instance.
	 */
	public static int primaryCacheId = StringResolver.DefaultImages.primary;
	public static int secondaryCacheId = StringResolver.DefaultImages.secondary;

	private int maxWidth;
	private int maxHeight;
	/**
	 * Scale factor kept for callers; it starts at 1.0 until setDensity() is called.
	 */
	private float density = 1.0f;
	public ImageHolder primaryHolder;
	public ImageHolder secondaryHolder;
	/**
	 * Soft references let the runtime drop holders under memory pressure, so every read must check
	 * ref.get() for null.
	 */
	private HashMap<String, SoftReference<ImageHolder>> cache = new HashMap<String, SoftReference<ImageHolder>>();
	/**
	 * Entries vanish once nothing else holds the path string used as the key.
	 */
	private WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<String, Bitmap>();
	private final ExecutorService executor = Executors
			.newFixedThreadPool(THREAD_COUNT);
	public String cachePath = null;
	/** Spans for images still loading and for images that can't be shown; none unless the caller sets them. */
	public MovieLoader movieLoader;
	public FallbackLoader fallbackLoader;
	private Object lock = new Object();

	/**
	 * After this the pool rejects new tasks, so load() must not be called again.
	 */
	public void shutdown()
	{
		try
		{
			executor.shutdown();
		}
		catch (CacheException e)
		{
		}
	}

	public void setPrimaryCacheId(int resourceId)
	{
		primaryCacheId = resourceId;
	}

	public void setSecondaryCacheId(int resourceId)
	{
		secondaryCacheId = resourceId;
	}

	/**
	 * Call before using the default holders; each holder is built and loaded only if it is still
	 * null, so repeated calls do nothing more.
	 */
	public void init(Context context)
	{
		synchronized (lock)
		{
			try
			{
				if (primaryHolder == null)
				{
					primaryHolder = new ImageHolder(this, primaryCacheId,
							StringDecoder.valueOf("", 24), null);
					primaryHolder.load(context);
				}
				if (secondaryHolder == null)
				{
					secondaryHolder = new ImageHolder(this, secondaryCacheId,
							StringResolver.lastIndexOf(-45, ""), null);
					secondaryHolder.load(context);
				}
			}
			catch (Exception e)
			{
				AppLog.error(TAG, StringDecoder.valueOf("", 759));
			}
		}
	}

	/**
	 * Releases each live holder and recycles each bitmap before emptying both maps; a recycled
	 * bitmap can no longer be drawn.
	 */
	public void clearCache()
	{
		synchronized (lock)
		{
			if (cache != null)
			{
				for (String key : cache.keySet())
				{
					SoftReference<ImageHolder> ref = cache.get(key);
					if (ref != null)
					{
						ImageHolder holder = ref.get();
						if (holder != null)
						{
							holder.release();
						}
					}
				}
				cache.clear();
			}
			if (bitmapCache != null)
			{
				for (String key : bitmapCache.keySet())
				{
					Bitmap bmp = bitmapCache.get(key);
					if (bmp != null && (!bmp.isRecycled()))
					{
						bmp.recycle();
					}
				}
				bitmapCache.clear();
			}
		}
	}

	public void setCachePath(String cachePath)
	{
		try
		{
			this.cachePath = cachePath;
		}
		catch (CacheException e)
		{
		}
	}

	public String getCachePath()
	{
		return cachePath;
	}

	/**
	 * An id of -1 or the current id leaves everything as it is; otherwise the old holder is
	 * released before its replacement is loaded.
	 */
	public void updateSecondary(Context context, int resourceId)
	{
		synchronized (lock)
		{
			if (resourceId != -1 && secondaryCacheId != resourceId)
			{
				secondaryCacheId = resourceId;
				if (secondaryHolder != null)
				{
					secondaryHolder.release();
				}
				secondaryHolder = new ImageHolder(this, secondaryCacheId,
						StringDecoder.valueOf("", 19), null);
				secondaryHolder.load(context);
			}
		}
	}

	public int getSecondaryCacheId()
	{
		return secondaryCacheId;
	}

	public void updatePrimary(Context context, int resourceId)
	{
		synchronized (lock)
		{
			if (resourceId != -1 && primaryCacheId != resourceId)
			{
				primaryCacheId = resourceId;
				if (primaryHolder != null)
				{
					primaryHolder.release();
				}
				primaryHolder = new ImageHolder(this, primaryCacheId,
						StringDecoder.valueOf("", 77), null);
				primaryHolder.load(context);
			}
		}
	}

	public int getPrimaryCacheId()
	{
		return primaryCacheId;
	}

	/**
	 * A live cached holder for the same key gets the listener and is returned, and the argument is
	 * ignored. The listener is added before submission so it is attached before the load finishes.
	 * On timeout or failure the holder passed in is still cached and returned, and it may still be
	 * pending.
	 */
	public ImageHolder load(Context context, ImageHolder holder,
			ImageListener listener)
	{
		synchronized (lock)
		{
			String key = keyOf(holder);
			if (cache.containsKey(key))
			{
				SoftReference<ImageHolder> ref = cache.get(key);
				if (ref != null)
				{
					ImageHolder h = ref.get();
					if (h != null)
					{
						h.addListener(listener);
						return h;
					}
				}
				// Drops a key whose holder has been collected, so the lookup starts fresh.
				cache.remove(key);
			}
			holder.setPending(true);
			holder.addListener(listener);
			LoadTask task = new LoadTask(context, holder);
			Future<ImageHolder> future = executor.submit(task);
			// Wait only briefly; on timeout the holder keeps loading in the background
			long timeout = 10;
			try
			{
				holder = future.get(timeout, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (ExecutionException e)
			{
				e.printStackTrace();
			}
			catch (TimeoutException e)
			{
			}
			cache.put(keyOf(holder), new SoftReference<ImageHolder>(holder));
			return holder;
		}
	}

	/**
	 * Returns the same holder whether or not loading throws CacheException, so the future
	 * completes normally in that case.
	 */
	private final static class LoadTask implements Callable<ImageHolder>
	{
		private Context context;
		private ImageHolder holder;

		public LoadTask(Context context, ImageHolder holder)
		{
			super();
			this.context = context;
			this.holder = holder;
		}

		@Override
		public ImageHolder call()
		{
			try
			{
				holder.load(context);
				return holder;
			}
			catch (CacheException e)
			{
				return holder;
			}
		}
	}

	public final void put(ImageHolder holder)
	{
		synchronized (lock)
		{
			cache.put(keyOf(holder), new SoftReference<ImageHolder>(holder));
		}
	}

	/**
	 * A resourceId of -1 means the holder is file- or URL-based, so the path itself is the key;
	 * otherwise a prefix plus the id is used.
	 */
	private final String keyOf(ImageHolder holder)
	{
		try
		{
			if (holder.resourceId != -1)
			{
				return new StringBuilder(
						StringDecoder.valueOf("", -1)).append(
						holder.resourceId).toString();
			}
			else
			{
				return holder.path;
			}
		}
		catch (CacheException e)
		{
			return null;
		}
	}

	/**
	 * True only while the soft reference still holds a holder, not merely when the key exists.
	 */
	public boolean contains(String path)
	{
		synchronized (lock)
		{
			return cache.containsKey(path)
					&& cache.get(path).get() != null;
		}
	}

	/**
	 * Checks only that the key is present, even if its holder has been collected.
	 */
	public boolean containsId(int resourceId)
	{
		synchronized (lock)
		{
			String key = new StringBuilder(StringDecoder.valueOf("", 45))
					.append(resourceId).toString();
			return cache.containsKey(key);
		}
	}

	public int getMaxWidth()
	{
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth)
	{
		try
		{
			this.maxWidth = maxWidth;
		}
		catch (CacheException e)
		{
		}
	}

	public int getMaxHeight()
	{
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight)
	{
		try
		{
			this.maxHeight = maxHeight;
		}
		catch (CacheException e)
		{
		}
	}

	public void setDensity(float d)
	{
		try
		{
			density = d;
		}
		catch (CacheException e)
		{
		}
	}

	public float getDensity()
	{
		return density;
	}

	public BitmapDrawable loadDrawable(Context context, String imagePath)
	{
		// Bare file names are resolved against the cache directory
		String filePath = imagePath;
		// A path with no separator, such as "a.png", becomes cachePath + "/a.png" once a cache
		// path is set.
		if (imagePath != null && imagePath.indexOf(File.separatorChar) < 0)
		{
			String cachePath = getCachePath();
			if (cachePath != null)
			{
				filePath = cachePath + File.separator + imagePath;
			}
		}

		Boolean fetch = false;
		Bitmap bmp = null;
		BufferedInputStream is = null;
		// A path that contains one marker anywhere, or another after its first character, is
		// opened as a URL instead of a file.
		if ((imagePath != null)
				&& (imagePath.indexOf(StringDecoder.valueOf("", 6)) >= 0 || imagePath
						.indexOf(StringDecoder.valueOf("", 5)) > 0))
		{
			fetch = true;
		}

		// Cached under imagePath rather than the resolved filePath.
		if (bitmapCache != null && bitmapCache.containsKey(imagePath))
		{
			bmp = bitmapCache.get(imagePath);
			if (bmp == null)
			{
				bitmapCache.remove(imagePath);
			}
			else
			{
				return new BitmapDrawable(bmp);
			}
		}

		try
		{
			if (fetch)
			{
				URL imageUrl = new URL(imagePath);
				is = new BufferedInputStream(imageUrl.openStream());
			}
			else
			{
				is = new BufferedInputStream(new FileInputStream(filePath));
			}

			BitmapFactory.Options o = new BitmapFactory.Options();
			// ARGB_4444 uses two bytes per pixel instead of four.
			o.inPreferredConfig = Bitmap.Config.ARGB_4444;
			// This first pass reads only the dimensions, so the stream is reopened below for the
			// real decode.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, o);
			is.close();

			// BitmapFactory sets both dimensions to -1 when it cannot read the header.
			if (o.outWidth < 0 && o.outHeight < 0)
			{
				AppLog.info(
						TAG,
						new StringBuilder(
								StringResolver.lastIndexOf(-74, ""))
								.append(imagePath)
								.append(StringResolver.lastIndexOf(5, ""))
								.toString());
				return null;
			}

			int screen_max_width = maxWidth;
			// A maxWidth of 0 means the display width is used as the target.
			if (screen_max_width == 0)
			{
				screen_max_width = context.getResources()
						.getDisplayMetrics().widthPixels;
			}

			// Subsample by a power of two when the image is wider than the target
			if (o.outWidth > screen_max_width)
			{
				// The integer division happens before the log: 2000 px at a 480 px target gives
				// 2000/480 = 4, log2 of 4 is 2, and the sample size is 1<<2 = 4. At 900 px the
				// quotient is 1, so the sample size stays 1.
				o.inSampleSize = 1 << (int) Math
						.floor(Math.log(o.outWidth / screen_max_width)
								/ Math.log(2));
			}

			o.inJustDecodeBounds = false;

			if (fetch)
			{
				URL imageUrl = new URL(imagePath);
				is = new BufferedInputStream(imageUrl.openStream());
			}
			else
			{
				is = new BufferedInputStream(new FileInputStream(filePath));
			}

			bmp = BitmapFactory.decodeStream(is, null, o);
			is.close();

			if (bmp == null)
			{
				AppLog.info(
						TAG,
						new StringBuilder(
								StringResolver.lastIndexOf(9, ""))
								.append(imagePath)
								.append(
										StringDecoder.valueOf("", -45))
								.toString());
				return null;
			}
			if (bitmapCache != null)
			{
				bitmapCache.put(imagePath, bmp);
			}
			return new BitmapDrawable(bmp);

		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			System.gc();
			return null;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * Callbacks registered on a holder through load().
	 */
	public static interface ImageListener
	{
		void onLoadStarted();

		void onLoaded(ImageHolder holder);

		void onLoadFailed(ImageHolder holder);
	}

	public static interface MovieLoader
	{
		android.text.style.DynamicDrawableSpan createSpanFor(ImageHolder holder);

		/**
		 * Gives the delay, in milliseconds per the long return, to use for an animated span.
		 */
		long delayOf(AnimatedMovieSpan span);
	}

	/**
	 * Supplies a span for a holder that can't be shown and an empty span when there is nothing to
	 * draw.
	 */
	public static interface FallbackLoader
	{
		android.text.style.DynamicDrawableSpan createFallbackSpan(ImageHolder holder);

		android.text.style.DynamicDrawableSpan createEmptySpan();
	}

}
