/*
 * Static logging helpers for the library; each method writes to Android Log only when its own flag
 * is true. Every flag here is false, so all calls print nothing, though the string arguments
 * callers build are still evaluated.
 */
package jp.co.brinenia.android.hanclibrary;

import android.os.Debug;
import android.util.Log;

final class HancLibraryLog
{
    //----------------------------------------------------------------------------------------------------
    private static final String LOG_TAG = "HancLibrary";
    private static final String LOG_TAG_NATIVE_HEAP = "NativeHeap";
    private static final String LOG_TAG_APP_HEAP = "AppHeap";
    //----------------------------------------------------------------------------------------------------
    private static final boolean UseErrorLog = false;
    private static final boolean UseInfoLog = false;
    private static final boolean UseDebugLog = false;
    private static final boolean UseEXCEPTIONLog = false;
    //----------------------------------------------------------------------------------------------------
    private static final boolean UseNativeHeapLog = false;
    private static final boolean UseAppHeapLog = false;

    //----------------------------------------------------------------------------------------------------
    static void e(final String message)
    {
        if(UseErrorLog)
        {
            // Formatting with "%s" turns a null message into the text "null" instead of handing
            // null to Log.
            Log.e(LOG_TAG, String.format("%s", message));
        }
    }
    //----------------------------------------------------------------------------------------------------
    static void i(final String message)
    {
        if(UseInfoLog)
        {
            Log.i(LOG_TAG, String.format("%s", message));
        }
    }
    //----------------------------------------------------------------------------------------------------
    static void d(final String message)
    {
        if(UseDebugLog)
        {
            Log.d(LOG_TAG, String.format("%s", message));
        }
    }

    //----------------------------------------------------------------------------------------------------
    static void logException(final Exception exception)
    {
        if(UseEXCEPTIONLog)
        {
            // Passing the exception as the third argument makes Log append its stack trace.
            Log.e(LOG_TAG, exception.toString(), exception);
        }
    }
    //----------------------------------------------------------------------------------------------------
    static void NativeHeap()
    {
        if(UseNativeHeapLog)
        {
            // Sizes are in KiB, and use is size minus free: size 20480 and free 4096 log use
            // 16384.
            final long size = Debug.getNativeHeapSize()        / 1024L;
            final long free = Debug.getNativeHeapFreeSize()    / 1024L;
            final long allo = Debug.getNativeHeapAllocatedSize() / 1024L;
            Log.i(LOG_TAG_NATIVE_HEAP, String.format("size:%8d free:%8d allo:%8d use:%8d", size, free, allo, size-free));
        }
    }

    //----------------------------------------------------------------------------------------------------
    static void AppHeap()
    {
        if(UseAppHeapLog)
        {
            final Runtime runtime = Runtime.getRuntime();
            // Values are in KiB, cast to int. use = total - free and can = max - use, so max
            // 262144, total 65536 and free 16384 give use 49152 and can 212992.
            final int max = (int)(runtime.maxMemory()  / 1024L);
            final int tota = (int)(runtime.totalMemory() / 1024L);
            final int free = (int)(runtime.freeMemory()  / 1024L);
            final int use  = tota - free;
            final int can  = max  - use;
            Log.i(LOG_TAG_APP_HEAP, String.format("max:%8d use:%8d can:%8d", max, use, can));
        }
    }
}
