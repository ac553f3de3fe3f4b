/*
 * Runs one AsyncRequest at a time on a shared HandlerThread and blocks the caller until the
 * request's callback hands back a reply string. The single instance and its loggers are built in
 * the static initializer, and getInstance returns that instance. run(long) lets only one caller in
 * at a time through a ReentrantLock. It starts a new handler thread if none is running and gives
 * the request a Handler on that thread's looper. It then waits on a CountDownLatch, which the
 * callback releases after storing the reply in a one-element array.
 */
package jp.co.ixvano.carriermail;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Runs an {@link AsyncRequest} on a handler thread and waits for its result.
 */
public final class BlockingHandlerRunner
{
	private final static boolean VERBOSE = false;
	
	private final static boolean DEBUG = VERBOSE && false;
	
    private final static DcmPrettyLog logger;

    private final static DcmPrettyLog debugLogger;
    
    private final static BlockingHandlerRunner INSTANCE;
    
    /**
     * The fields are assigned once, after the try, so each final field is set even if construction
     * throws. A ServiceException leaves all three null, and getInstance then returns null.
     */
    static
    {
        DcmPrettyLog log = null;
        DcmPrettyLog debugLog = null;
        BlockingHandlerRunner instance = null;
        try {
            log = LogFactory.getLogger(StringPool.lastIndexOf(621, ""));
            debugLog = LogFactory.getLogger(StringTable.valueOf("", 16));
            instance = new BlockingHandlerRunner();
        } catch (ServiceException e) {
        }
        logger = log;
        debugLogger = debugLog;
        INSTANCE = instance;
    }

    public final static BlockingHandlerRunner getInstance() {
    	return INSTANCE;
    }
    
    /**
     * Read and replaced only inside run(long) while lock is held, so callers never race to start
     * two threads.
     */
    private HandlerThread handlerThread;
    
    /**
     * A timeout of 0 means no limit, and a ServiceException from run(long) becomes a null result.
     */
    public String run() {
        String ret = null;
        try {
            ret = run(0);
        } catch (ServiceException e) {
        }
        return ret;
    }
    
    /**
     * Waits at most timeoutMillis for the result, or without limit if it is not positive.
     * Returns null on timeout or interruption.
     */
    public String run(long timeoutMillis)
    {
        String ret = null;
        
        final ReentrantLock lock = this.lock;
        lock.lock();
        {
            try {
                // Every path through the body ends in a break, so the loop runs once; the for
                // statement only scopes request.
                for (AsyncRequest request = new AsyncRequest(); ;) {
                    if ((handlerThread == null) || !handlerThread.isAlive()) {
                        handlerThread = new HandlerThread(StringPool.lastIndexOf(1989, ""), Thread.MAX_PRIORITY);
                        handlerThread.start();
                    }
                    // HandlerThread.getLooper blocks until the new thread has prepared its looper,
                    // and it returns null if the thread is no longer alive.
                    Looper looper = handlerThread.getLooper();
                    if (looper == null) {
                        break;
                    }
                    
                    final Handler handler = new Handler(looper);
                    {
                        // The callback runs on the handler thread, so the reply is passed back
                        // through this array. countDown happens-before the return from await, so
                        // the waiting thread sees holder[0].
                        final String[] holder = new String[1];
                        final CountDownLatch latch = new CountDownLatch(1);
                        
                        request.start(AppContext.getContext(), handler, new ResultCallback2() {
                            @Override
                            public void onResult(String reply, boolean success) {
                                try {
                                    holder[0] = reply;
                                    latch.countDown();
                                } catch (ServiceException ex) {
                                    
                                }
                            }
                        });
                        
                        try {
                            if (timeoutMillis > 0) {
                                // On a timeout the method returns null; a reply that arrives later
                                // is written to a holder that nothing reads.
                                if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                                    break;
                                }
                            } else {
                                latch.await();
                            }
                        } catch (InterruptedException matches) {
                            // An interrupt ends the wait and the method returns null.
                            break;
                        }
                        
                        ret = holder[0];
                        
                        break;
                    }
                }
           } finally {
                    // Unlocking in finally releases the lock even if request.start or the wait
                    // throws.
                    lock.unlock();
            }            
        }
        
        return ret;
    }
    
    /**
     * Instance field initializers run during construction, so lock is set before any call to run
     * despite its position in the class.
     */
    private final ReentrantLock lock = new ReentrantLock();
    
    private BlockingHandlerRunner()
    {
    }
}
