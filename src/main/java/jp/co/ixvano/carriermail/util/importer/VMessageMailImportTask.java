/*
 * Runs a carrier-mail upload of a list of paths as a scheduled background task that a caller can
 * wait for and cancel. submit schedules the task with a CompletionListener, gives the listener the
 * task's one-count latch, and returns a TaskHandle. The task's runTask passes the request's paths
 * and listener to its uploader and stores the returned state in a volatile field. The first of
 * three places to count the latch down releases callers blocked in TaskHandle.getResult: runTask's
 * finally block, the listener's result callback, or its cancel callback. Those callers then read
 * the stored state.
 */
package jp.co.ixvano.carriermail.util.importer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.ixvano.carriermail.AccountManager3;
import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.CarrierMailUploader;
import jp.co.ixvano.carriermail.CarrierStateException;
import jp.co.ixvano.carriermail.ImportEvents;
import jp.co.ixvano.carriermail.LoggingAsyncTask;
import jp.co.ixvano.carriermail.LogFactory;
import jp.co.ixvano.carriermail.ScheduleRegistrar;
import jp.co.ixvano.carriermail.StringDecoder;
import jp.co.ixvano.carriermail.StringResolver;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public final class VMessageMailImportTask extends LoggingAsyncTask
{
    /**
     * Carries the arguments for one import: the file paths to upload and the listener passed to
     * the uploader with them. runImport accepts only an instance of this as the first task
     * argument.
     */
    public static final class ImportRequest
    {
        public final java.util.List<String> paths;
        public final ImportEvents.ImportListener options;
        
        public ImportRequest(final java.util.List<String> paths, final ImportEvents.ImportListener options)
        {
            this.paths = paths;
            this.options = options;
        }
    }
    
    /**
     * Caller-side view of a scheduled task, returned by submit, for waiting on and cancelling that
     * task.
     */
    public static final class TaskHandle
    {
        private static final DcmPrettyLog logger;
        private final VMessageMailImportTask task;
        /**
         * Volatile so that a flag set by cancel on one thread is seen by getResult on another.
         */
        private volatile boolean cancelled;
        
        /**
         * Blocks until the task's latch is released, then returns the stored state; a
         * CarrierStateException yields null.
         */
        public ImportEvents.ImportState getResult()
        {
            ImportEvents.ImportState result;
            try
            {
                result = resultOf(this.task);
                // Warn when the outcome does not match whether cancel() was requested
                if (this.cancelled != (result == ImportEvents.ImportState.CANCELLED))
                {
                    TaskHandle.logger.warn(StringDecoder.lastIndexOf(6, "") + result);
                }
            }
            catch (final CarrierStateException ex)
            {
                result = null;
            }
            return result;
        }
        
        public void cancel()
        {
            try
            {
                // The flag is set before the uploader is asked to cancel, so a getResult that then
                // sees CANCELLED also sees the flag.
                this.cancelled = true;
                getImporter(this.task).cancel();
            }
            catch (final CarrierStateException ex) {}
        }
        
        public TaskHandle(final VMessageMailImportTask task)
        {
            this.task = task;
        }
        
        static {
            DcmPrettyLog ako;
            try {
                ako = (DcmPrettyLog)LogFactory.getLogger(StringDecoder.lastIndexOf(-26, ""));
            }
            catch (final CarrierStateException ex) {
                ako=null;
            }
            logger=ako;
        }
    }
    
    /**
     * Wraps the final state as the object runTask returns, which CompletionListener.onResult casts
     * its argument to.
     */
    static final class ImportResult
    {
        private final ImportEvents.ImportState state;

        public ImportEvents.ImportState getState()
        {
            return state;
        }

        public ImportResult(final ImportEvents.ImportState state)
        {
            this.state = state;
        }
    }
    
    /**
     * Uploader built once per task; TaskHandle.cancel reaches it through getImporter.
     */
    private final CarrierMailUploader importer;
    /**
     * Count of one: the first countDown, from runTask or from the listener, releases every waiter,
     * and later ones have no effect.
     */
    private final CountDownLatch latch;
    /**
     * Volatile because it is written on the task thread and read by the thread blocked in
     * awaitResult.
     */
    private volatile ImportEvents.ImportState result;
    private static final boolean debug = false;
    private static final DcmPrettyLog logger;
    
    public VMessageMailImportTask() {
        // The uploader is bound to the application context and a store taken from the current
        // account session.
        this.importer = new CarrierMailUploader(AppContext.getContext(), AccountManager3.requireInstance().currentSession().getStore(1));
        this.latch = new CountDownLatch(1);
        // Starting at FAILED means a task whose upload throws, or that is released before
        // uploading, reports FAILED.
        this.result = ImportEvents.ImportState.FAILED;
    }
    
    public static TaskHandle submit(final ImportRequest importRequest) {
        TaskHandle handle;
        try {
            // The import request is passed as the single task argument, matching the array[0]
            // check in runImport.
            final TaskRequest<VMessageMailImportTask> request = new TaskRequest<VMessageMailImportTask>(VMessageMailImportTask.class, new Object[]{importRequest});
            final CompletionListener completionListener = new CompletionListener();
            final VMessageMailImportTask task = (VMessageMailImportTask)ScheduleRegistrar.getInstance().schedule(request, completionListener);
            // The latch is attached only after schedule returns, so a listener callback that runs
            // before this line finds it null and leaves the count alone. In that case runTask's
            // finally still releases it.
            completionListener.setLatch(task.latch);
            handle = new TaskHandle(task);
        }
        catch (final CarrierStateException ex) {
            // On CarrierStateException the caller gets null instead of a handle.
            handle = null;
        }
        return handle;
    }
    
    @Override
    public Object runTask(final Object[] array) {
        ImportResult runImport;
        try {
            runImport = this.runImport(array);
            VMessageMailImportTask.logger.info(StringResolver.valueOf("", -46) + runImport.getState());
        }
        catch (final RuntimeException cause) {
            VMessageMailImportTask.logger.error(StringDecoder.lastIndexOf(4, ""), (Throwable)cause);
            // An exception from the upload is logged and turned into a FAILED result. this.result
            // keeps its FAILED default because runImport stores a state only after upload returns.
            runImport = new ImportResult(ImportEvents.ImportState.FAILED);
        }
        finally {
            // Counted down in finally so waiters are released whether the import returned or
            // threw.
            this.latch.countDown();
        }
        return runImport;
    }
    
    private ImportResult runImport(final Object[] array) {
        // A missing, empty or wrongly typed argument array is logged and rejected with
        // IllegalArgumentException, which runTask turns into a FAILED result.
        if (array == null || array.length < 1 || array[0] == null || !(array[0] instanceof ImportRequest)) {
            VMessageMailImportTask.logger.error(StringDecoder.lastIndexOf(235, "") + Arrays.toString(array));
            throw new IllegalArgumentException(StringResolver.valueOf("", 53) + array);
        }
        final ImportRequest importRequest = (ImportRequest)array[0];
        final List<String> paths = importRequest.paths;
        // The path list is copied into an array of its own size, so two paths give a String[2].
        // upload returns the final state, which becomes this task's result.
        final ImportEvents.ImportState state = this.importer.upload((String[])paths.toArray(new String[paths.size()]), importRequest.options);
        // Stored before runTask's finally counts down the latch, so a waiter released by that
        // countDown reads this state.
        this.result = state;
        return new ImportResult(state);
    }
    
    /**
     * Static accessor that TaskHandle uses to reach the uploader.
     */
    public static CarrierMailUploader getImporter(final VMessageMailImportTask vMessageMailImportTask) {
        return vMessageMailImportTask.importer;
    }
    
    public static ImportEvents.ImportState resultOf(final VMessageMailImportTask vMessageMailImportTask) {
        return vMessageMailImportTask.awaitResult();
    }
    
    // Blocks until the task has finished (or its callback has been released)
    private ImportEvents.ImportState awaitResult() {
        try {
            this.latch.await();
        }
        catch (final InterruptedException cause) {
            // On interrupt the error is logged and the current value is returned without further
            // waiting. That value is the FAILED default if the task has not stored a state yet.
            VMessageMailImportTask.logger.error(StringDecoder.lastIndexOf(136, ""), (Throwable)cause);
        }
        return this.result;
    }
    
    static {
        DcmPrettyLog ako;
        try {
            ako = (DcmPrettyLog)LogFactory.getLogger(StringResolver.valueOf("", -25));
        }
        catch (final CarrierStateException ex) {
            ako=null;
        }
        logger=ako;
    }
    
    /**
     * Scheduler callback that logs start, result and cancel. On result or cancel it releases the
     * task's latch so a waiter is not left blocked.
     */
    private static final class CompletionListener implements TaskCallback
    {
        /**
         * Volatile because setLatch runs on the submitting thread while callbacks may run on
         * another.
         */
        private volatile CountDownLatch latch;
        private static final DcmPrettyLog logger;
        
        @Override
        public void onResult(final Object o) {
            try {
                this.logResult((ImportResult)o);
            }
            catch (final CarrierStateException ex) {}
        }
        
        @Override
        public void onStart() {
            try {
                CompletionListener.logger.info(StringDecoder.lastIndexOf(5, ""));
            }
            catch (final CarrierStateException ex) {}
        }
        
        public void logResult(final ImportResult importResult) {
            try {
                // A null result is logged as a null state rather than rejected.
                ImportEvents.ImportState state = null;
                if (importResult != null) {
                    state = importResult.getState();
                }
                CompletionListener.logger.info(StringDecoder.lastIndexOf(4, "") + state);
            }
            finally {
                // The latch is null until setLatch runs, in which case nothing is counted down
                // here.
                if (this.latch != null) {
                    this.latch.countDown();
                }
            }
        }
        
        @Override
        public void onProgress(final Object... array) {
        }
        
        @Override
        public void onCancel() {
            try {
                CompletionListener.logger.info(StringDecoder.lastIndexOf(-97, ""));
            }
            finally {
                if (this.latch != null) {
                    this.latch.countDown();
                }
            }
        }
        
        public final void setLatch(final CountDownLatch latch) {
            try {
                this.latch = latch;
            }
            catch (final CarrierStateException ex) {}
        }
        
        static {
            DcmPrettyLog ako;
            try {
                ako = (DcmPrettyLog)LogFactory.getLogger(StringDecoder.lastIndexOf(16, ""));
            }
            catch (final CarrierStateException ex) {
                ako=null;
            }
            logger=ako;
        }
    }
}
