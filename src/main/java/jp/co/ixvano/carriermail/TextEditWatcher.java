/*
 * Mirrors edits from an Android text field into a private StringBuilder and turns the editor's
 * rich-text chain into a markup string off the UI thread. Both kinds of work go to one
 * single-thread executor, so buffer edits and render jobs run strictly in submission order, and
 * the watcher changes the buffer only on that worker. A volatile pendingCount, guarded by lock,
 * counts jobs submitted but not finished; each job lowers it and notifies lock, which waitForIdle
 * waits on. cancel stops the executor, zeroes the count and releases queued render jobs, after
 * which onTextChanged, render, waitForIdle and cancel return at once.
 */
package jp.co.ixvano.carriermail;

import android.text.Editable;
import android.text.TextWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TextEditWatcher implements TextWatcher {
    private static final boolean DEBUG	        = false;
    
    /**
     * Filled by the static initializer with the class's canonical name; RenderTask.run passes it
     * to AppLog.trace.
     */
    private static String TAG				= null;
    
    public static String getTag() {
        return TAG;
    }
    
    /**
     * This and the other static accessors expose per-instance state to any code holding a watcher;
     * setPendingCount writes the field without taking lock.
     */
    public static ThreadPoolExecutor getExecutor(TextEditWatcher j) {
        return j.executor;
    }
    
    public static StringBuilder getBuffer(TextEditWatcher j) {
        return j.buffer;
    }
    
    static {
        try {
            TAG 			= TextEditWatcher.class.getCanonicalName();
        } catch (RenderException3 e) {
        } finally {
        }
    }
    
    /**
     * Length of one wait slice in waitForIdle; a timeout is converted to a number of these slices.
     */
    private static final long POLL_INTERVAL_MS = 200L;
    
    public interface Callback {
        /**
         * Receives the finished markup on the executor's worker thread, not on the thread that
         * called render.
         */
        public void onResult(String ml);
    }

    /**
     * Set by cancel and never cleared; volatile so the worker and the UI thread both see it
     * without locking.
     */
    private volatile boolean cancelled = false;
    
    /**
     * Raised before each execute, lowered when a job ends or its submission fails, and forced to
     * zero by cancel.
     */
    private volatile int pendingCount;

    /**
     * Monitor for pendingCount updates and for the notify that wakes waitForIdle.
     */
    private Object lock = new Object();

    private Callback listener;

    /**
     * One worker and an unbounded queue, so jobs run one at a time in submission order, and
     * execute never rejects while the pool is running.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private final StringBuilder buffer;

    public TextEditWatcher() {
        super();
        // After shutdownNow in cancel, later execute calls drop the job silently instead of
        // throwing RejectedExecutionException.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        buffer = new StringBuilder();
        pendingCount = 0;
    }

    public static boolean isCancelled(TextEditWatcher j) {
        return j.cancelled;
    }

    public static void setPendingCount(TextEditWatcher j, int pendingCount) {
        try {
            j.pendingCount = pendingCount;
        } catch (RenderException3 e) {
        } finally {
        }
    }

    public static int pendingCountOf(TextEditWatcher j) {
        return j.pendingCount;
    }

    public static Object lockOf(TextEditWatcher j) {
        return j.lock;
    }

    public static void setListener(TextEditWatcher j, Callback listener) {
        try {
            j.listener = listener;
        } catch (RenderException3 e) {
        } finally {
        }
    }

    public static Callback listenerOf(TextEditWatcher j) {
        return j.listener;
    }

    public void setListener(Callback listener) {
        try {
            this.listener = listener;
        } catch (RenderException3 e) {
        } finally {
        }
    }

    /**
     * Empty, because onTextChanged already receives start, before and count.
     */
    @Override
    public void afterTextChanged(final Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(final CharSequence sequence, final int start,
            final int before, final int count) {
        
        do {
            if (cancelled) {
                break;
            }
            
            // The inserted text spans start to start + count; for a pure deletion count is 0 and
            // the text is empty.
            int end = start + count;
            
            // Counted before execute, so waitForIdle cannot see zero between submission and the
            // job starting.
            synchronized (lock) {
                ++pendingCount;
            }
            
            try {
                // Copied now because sequence is the live editor content and may change before the
                // worker runs.
                final String text = sequence.subSequence(start, end).toString();
                
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            
                            if (! cancelled) {
                                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                                
                                // Examples: typing "ab" over one selected char at 3 gives
                                // before=1, count=2 and replace(3, 4, "ab"); typing "x" at 5 gives
                                // insert(5, "x"); deleting two chars at 0 gives before=2, count=0
                                // and delete(0, 2).
                                if (count > 0) {
                                    if (before > 0) {
                                        buffer.replace(start, start + before, text);
                                    } else {
                                        buffer.insert(start, text);
                                    }
                                } else {
                                    if (before > 0) {
                                        buffer.delete(start, start + before);
                                    } 
                                }
                            }
                        } finally {
                            // Runs even when the edit throws, so a failed edit cannot leave
                            // waitForIdle waiting on it.
                            synchronized (lock) {
                                --pendingCount;
                                lock.notify();
                            }
                        }
                    }
                });
            } catch (Throwable e) {
                // When execute itself throws, the job never runs, so its count is undone here
                // before rethrowing; after cancel the count is already zero and is left alone.
                if (! cancelled) {
                    synchronized (lock) {
                        --pendingCount;
                        lock.notify();
                    }
                }
                throw e;
            }
            
            break;
        } while (false);
    }

    /**
     * render
     * 
     * @param editText
     */
    public void render(RichEditText editText, MailSettings4 config) {

        // Snapshots the editor's chain and background, queues a RenderTask and returns; the result
        // arrives later through the Callback.
        do {
            if (cancelled) {
                break;
            }
            
            // Get the stream chain root.
            RichTextChain streamRoot = editText.getCurrentRoot();
            
            if (streamRoot == null) {
                break;
            }
            
            // Copy target of the stream chain
            RichTextChain clone  = SpanMarkerUtil.newRootMarker();
            
            // Copy of the settings
            MailSettings4	t_config;
            
            // Counted before the copy, so waitForIdle waits for this render from the moment it is
            // accepted.
            synchronized (lock) {
                ++pendingCount;
                t_config = null;
            }
            
            final RichTextChain streamRoot2    = streamRoot;
            final String		mTitle   	   = null;
            final String		mBgColor 	   = null;

            RenderTask streamTask = null;
            boolean pending = false ;
            
            // The copy is made on the calling thread, so the worker renders a snapshot rather than
            // the live chain.
            try {
                // Copy till end of line.
                streamRoot2.copyRangeInto(
                        editText.getContext(), clone, 0, editText.length(), true);

    		    String backgroundImage = mTitle;
    		    String backgroundColor = mBgColor;

                ImageBackgroundDrawable background = editText.getBackgroundDrawable();

                // Without a background drawable both values stay null, and RenderTask.run then
                // leaves them out of the result.
                if (background != null) {
                    int mode = background.getMode();

                    // Bit 2: background image
                    if ((mode & 2) != 0) {
                        // The cache path plus separator is cut from the front of the image path,
                        // e.g. cache "/c" and image "/c/img/a.png" give "img/a.png"; an image path
                        // shorter than that prefix makes substring throw.
                        StringBuilder path = new StringBuilder(
                                String.valueOf(editText.getStyleResolver().getCachePath()));
                        
                        path.append(File.separator);
                        
                        backgroundImage = background.getPath();
                        backgroundImage = backgroundImage.substring(path.length());
                    }

                    // Bit 1: background color
                    if ((mode & 1) != 0) {
                        // Only the last six characters are kept, e.g. color 0xFF336699 gives hex
                        // "ff336699" and then "336699", dropping the alpha byte.
                        StringBuilder color = new StringBuilder(StringResolver.valueOf(";<=>? ", 2475));
                        
                        color.append(Integer.toHexString(background.getColor()));
                        
                        backgroundColor = color.toString();
                        backgroundColor = backgroundColor.substring(backgroundColor.length() - 6);
                    }
                }

                // The task receives and later releases the result of config.duplicate(), never
                // config itself.
                t_config = config.duplicate();
                
                // A cancel during the copy exits here, and the finally block below frees clone and
                // the settings copy.
                if(cancelled){
                	break;
                }
                
                // create 
                streamTask = new RenderTask(clone, backgroundImage, backgroundColor,t_config);
                
                // run
                executor.execute(streamTask);
                
                // Exit
                pending = true; 
                
            } finally {
                
                // pending turns true only after execute returns, so any earlier exit or exception
                // lands here to undo the count and free the snapshot.
                if (! pending){
                    if (! cancelled) {
                        synchronized (lock) {
                            --pendingCount;
                            lock.notify();
                        }
                    }
                    
                    // Once a task exists it holds clone and the settings copy, so releasing the
                    // task frees both.
                    if (streamTask != null) {
                        streamTask.release();
                    } else {
                        // Without a task, clone and t_config are released here
                        if (clone != null) {
                            clone.clearSiblings();
                            clone.release();
                        }

                        if (t_config != null) {
                            t_config.release();
                        }
                    }
                }
            }
        } while (false);
    }
    
    /**
     * waitForIdle
     */
    public void waitForIdle(long timeoutValue) {

        do {
            if (cancelled) {
                break;
            }

            // Whether the queue reaches empty is confirmed during the specified time
            synchronized (lock) {
                // -1 means no limit: with timeoutValue <= 0 the loop runs until the count and
                // queue are both empty or cancel is called.
                int timeout = -1;
                
                if (timeoutValue > 0) {
                    
                    // Converted to 200 ms slices: 1000 ms gives 5, 450 ms gives 2, and 50 ms gives
                    // 0, which is raised to 1.
                    timeout = (int) (timeoutValue / POLL_INTERVAL_MS);
                    
                    if (timeout <= 0) {
                        timeout = 1;
                    }
                }

                // Keeps waiting while any job is counted as pending or still sits in the executor
                // queue.
                while (pendingCount > 0 || executor.getQueue().size() > 0) {
                    if (cancelled) {
                        break;
                    }
                    
                    try {
                        // wait releases lock so workers can decrement and notify; it returns on
                        // notify or after one slice.
                        lock.wait(POLL_INTERVAL_MS);
                    } catch (Exception e) {
                        // Nothing
                    }
                    
                    // Each wake-up uses a slice, early ones from notify included, so the total
                    // wait can end before timeoutValue.
                    if (timeout > 0) {
                        --timeout;
                        
                        if (timeout <= 0) {
                            break;
                        }
                    }
                }
            }
        } while (false);
    }

    public int getPendingCount() {
        return pendingCount;
    }
    
    /**
     * cancel
     * 
     * @param editText
     */
    public void cancel(RichEditText editText, MailSettings4 config){
        do{
            if(cancelled){
                break;
            }
            // Set before shutdown so running jobs see it and deliver no result.
            cancelled = true;

            List<Runnable> pendings = null;
            
            try {
                // shutdownNow interrupts the worker and returns the queued jobs that never
                // started.
                pendings = executor.shutdownNow();
            } catch (Exception e) {
                do {
                    // Fallback: drains the queue by hand so the unstarted jobs can still be
                    // released below.
                    LinkedBlockingQueue<Runnable> queue	= (LinkedBlockingQueue<Runnable>) executor.getQueue();
                    
                    int size	= queue.size();

                    if (size > 0) {
                        pendings = new ArrayList<Runnable>(size);
                        queue.drainTo(pendings);
                    }
                } while (false);
            } finally {
                // Zeroing the count and notifying lets a thread in waitForIdle leave its loop.
                synchronized (lock) {
                    pendingCount = 0;
                    lock.notify();
                }
            }

            // Clear the pending task.
            if (pendings != null) {
                for (int	i = pendings.size() - 1; i >= 0; -- i) {
                    Runnable item =	pendings.get(i);
                    
                    if (item	== null) {
                        continue;
                    }
                    
                    try {
                        executor.remove(item);
                        
                        // Edit jobs are not RenderTask, so the cast throws and the catch skips
                        // them; only queued renders release their snapshot and settings.
                        RenderTask renderTask = (RenderTask)item;
                        renderTask.release();
                    } catch (Exception e) {
                        // Nothing
                    }
                }
            }
            break;
        } while(false);
    }

    /**
     * RenderTask
     */
    private class RenderTask implements Runnable {

        // Stream chain.
        public RichTextChain document = null;

        /**
         * Holds the settings copy made by render; release frees it.
         */
        public MailSettings4 listener = null;

        public String title = null;

        public String sender = null;

        /**
         * Set only after a result string has been built, whether or not a callback took it; a
         * skipped task leaves it false.
         */
        public boolean done = false;

        /**
         * render passes the background image path as title and the background color as sender.
         */
        public RenderTask(RichTextChain document, String title, String sender,
                MailSettings4 listener) {
            super();
            this.document = document;
            this.title = title;
            this.sender = sender;
            this.listener = listener;
        }

        /**
         * release
         */
        public void release() {
            // Each field is nulled after release, so run's finally, cancel and finalize can all
            // call this without freeing anything twice.
            if (document != null) {
                try {
                    document.clearSiblings();
                    document.release();
                } catch (Exception e) {
                } finally {
                }
                
                document = null;
            }

            title = null;
            sender = null;
            
            if (listener != null) {
                try {
                    listener.release();
                } catch (Exception e) {
                    // Nothing
                } finally {
                }
                
                listener = null;
            }

            // After cancel the watcher's callback is cleared, so no later result can reach it.
            if (cancelled) {
                setListener(TextEditWatcher.this, null);
            }
        }

        /**
         * finalize
         */
        @Override
        public void finalize() throws Throwable {
            try {
                super.finalize();
                release();
            } catch(RenderException3 e) {
            } finally {
            }
        }

        /**
         * run
         */
        @Override
        public void run() {
            // Returns without decrementing, since cancel has already set pendingCount to zero.
            if (cancelled) {
                return;
            }

            try {
                // Lowest priority keeps rendering from competing with the UI thread.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
               
                // Skipped when newer work is already queued
                if (executor.getQueue().size() <= 0) {
                    // ML
                    StringBuilder ml = new StringBuilder();

                    // Clipboard filter
                    ClipboardFilter filter = listener.getConfig();

                    // ml is handed to mb1, and render also gets buffer, the mirrored editor text,
                    // along with the settings copy and its filter.
                    MailTextBuilder mb1 = new MailTextBuilder(
                            ml, buffer, listener, filter);

                    document.render(mb1, buffer, listener, filter);

                    // Building the body itself ends here

                    // Finalize
                    StringBuilder dst = new StringBuilder(StringResolver.valueOf("", 3));
                    String item = null;

                    // The background image and color are appended only when render found them,
                    // each wrapped in fixed text from the string tables.
                    item = title;
                    if (item != null) {
                        dst.append(StringResolver.valueOf("", 54)).append(item).append("");
                    }

                    item = sender;
                    if (item != null) {
                        dst.append(StringDecoder.lastIndexOf(16, "")).append(item).append("");
                    }

                    // ml
                    dst.append("").append(ml).append(StringDecoder.lastIndexOf(76, ""));

                    // Callback
                    if (!cancelled && listenerOf(TextEditWatcher.this) != null) {
                        // Read again through listenerOf because release after a cancel may have
                        // cleared it; onResult runs on this worker thread.
                        listenerOf(TextEditWatcher.this).onResult(dst.toString());
                    }

                    this.done = true;
                }
            } catch (Exception e) {
                // Any failure is logged and swallowed; the finally still releases the task, and
                // the count is still lowered.
                AppLog.trace(getTag(), StringDecoder.lastIndexOf(-68, ""), e);
            } finally {
                release();
            }
            // Lowered after release, so waitForIdle returns only once this task's resources are
            // freed.
            synchronized (lock) {
                --pendingCount;
                lock.notify();
            }
        }
    }
}
