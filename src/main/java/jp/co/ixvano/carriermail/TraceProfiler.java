/*
 * Records Android method traces in named sessions through a static three-state machine: idle,
 * ready and tracing. beginSession names a session and moves it from idle to ready. startTracing
 * opens a numbered trace, closing any open one first. finishTracing closes it and adds its time to
 * a running total, and endSession closes any open trace, returns to idle and logs the total. All
 * state is static, so the process has one session at a time.
 */
package jp.co.ixvano.carriermail;

import android.os.Debug;
import android.util.Log;

import java.util.Date;

public class TraceProfiler {
    public final static String EMPTY_TAG = "";
    private final static int STATE_IDLE = 0;
    private final static int STATE_READY = 1;
    private final static int STATE_TRACING = 2;
    private static int traceId;
    private static long startedAt;
    private static long totalMillis;
    private static String traceName;
    private static int state = STATE_IDLE;
    
    /**
     * Only this method is synchronized. It returns false and changes nothing unless the state is
     * idle. The date parts come from the deprecated Date getters, and getMonth counts from zero.
     */
    public synchronized static boolean beginSession(String label) {
        boolean result = false;
        String tag = label;
        try {
            if (state == STATE_IDLE) {
                Date now = new Date();
                tag += String.format(
                        StringDecoder.lastIndexOf(
                                -5,
                                EMPTY_TAG),
                        Integer.valueOf(now.getMonth()),
                        Integer.valueOf(now.getDate()),
                        Integer.valueOf(now.getHours()),
                        Integer.valueOf(now.getMinutes()),
                        Integer.valueOf(now.getSeconds()));
                traceName = tag;
                totalMillis = 0;
                result = true;
                state = STATE_READY;
            }
        } catch (TraceFailureException e) {
        }
        return result;
    }

    public static void startTracing(int id) {
        int tid = id;
        if (state == STATE_TRACING) {
            finishTracing();
        }
        state = STATE_TRACING;
        traceId = tid;
        // The trace name joins the session name, the id and a suffix, so each id in a session gets
        // its own trace.
        String tag = traceName + tid + StringResolver.valueOf(EMPTY_TAG, -38);
        Log.i(StringDecoder.lastIndexOf(
                        186,
                            EMPTY_TAG),
                EMPTY_TAG + tid + StringResolver.valueOf(EMPTY_TAG, 1961) + tag);
        startedAt = System.currentTimeMillis();
        Debug.startMethodTracing(tag);
    }

    /**
     * Can be called in any state; it always ends idle and logs the accumulated total.
     */
    public static void endSession() {
        try {
            finishTracing();
            state = STATE_IDLE;
            Log.i(StringDecoder.lastIndexOf(6, EMPTY_TAG),
                    StringDecoder.lastIndexOf(162, EMPTY_TAG) + totalMillis +
                    StringDecoder.lastIndexOf(163, EMPTY_TAG) + traceName);
        } catch (TraceFailureException e) {
        }
    }

    private static void finishTracing() {
        if (state == STATE_TRACING) {
            Debug.stopMethodTracing();
            long progress = System.currentTimeMillis();
            long elapsed = progress - startedAt;
            int tid = traceId;
            String tag = traceName + tid + StringResolver.valueOf(EMPTY_TAG, -87);
            Log.i(StringResolver.valueOf(EMPTY_TAG, 4),
                    EMPTY_TAG + tid +StringDecoder.lastIndexOf(65, EMPTY_TAG) + tag);
            Log.i(StringDecoder.lastIndexOf(-92, EMPTY_TAG),
                    EMPTY_TAG + tid + StringDecoder.lastIndexOf(989, EMPTY_TAG) + elapsed);
            state = STATE_READY;
            // Example: two traces of 120 ms and 80 ms leave totalMillis at 200, which endSession
            // logs; only the next beginSession resets it.
            totalMillis += elapsed;
        }
    }
}
