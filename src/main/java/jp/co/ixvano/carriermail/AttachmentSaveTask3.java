/*
 * Saves one mail message, chosen by id and account, to a file in the app's external directory on
 * an AsyncTask, and reports an integer status to BaseTask. start launches a SaveWorker on the
 * shared executor. saveAttachment runs a chain of checks that each return their own status early,
 * then loads the message, rebuilds a multipart body when it has parts, and writes it out. On
 * success the file goes to the media scanner and progress 1 of 1 is published; on failure or
 * cancellation any written file is deleted. onPostExecute passes the status to onTaskFinished, and
 * saveState keeps only the result code.
 */
package jp.co.ixvano.carriermail;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.SyncFailedException;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class AttachmentSaveTask3 extends BaseTask
{
    private static final String EMPTY_TEXT_A = "";
    private static final String EMPTY_TEXT_B = "";
    
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Upper bound on files with the counted suffix already in the save directory; at 200 or more
     * the save stops with 11099.
     */
    private static final int MAX_FILE_COUNT = 200;
    
    /**
     * Set once by the constructor and read by the worker thread during the save.
     */
    private String messageId = null;
    private String fileBaseName = null;
    private int accountId = 0;
    /**
     * Lets abort and cancel reach the running worker; it stays null until start is called.
     */
    private SaveWorker saveTask = null;
    private final DcmPrettyLog log = LogFactory.getLogger(StringDecoder.lastIndexOf(112, EMPTY_TEXT_A));
    
    public AttachmentSaveTask3(String mailId, String fileName, int account)
    {
        messageId = mailId;
        fileBaseName = fileName;
        accountId = account;
    }
    
    public int getAccountId()
    {
        return accountId;
    }
    
    @Override
    public boolean start()
    {
        boolean started = false;
        try
        {
            saveTask = new SaveWorker();
            // Runs on BaseTask.TASK_EXECUTOR; a MailOperationException here makes start return
            // false.
            saveTask.executeOnExecutor(BaseTask.TASK_EXECUTOR, new Void[0]);
            started = true;
        }
        catch (MailOperationException opEx)
        {
            started = false;
        }
        return started;
    }
    
    @Override
    public void abort()
    {
        // cancel(false) only sets the cancelled flag without interrupting the thread;
        // saveAttachment checks that flag before and after writing.
        if (saveTask != null)
            saveTask.cancel(false);
        // abort reports 10001 at once, the same status the worker returns when it sees
        // cancellation, while cancel leaves reporting to the worker.
        onTaskFinished(10001);
    }
    
    @Override
    public void cancel()
    {
        if (saveTask != null)
            saveTask.cancel(false);
    }
    
    @Override
    public Bundle saveState()
    {
        Bundle bundle = null;
        try
        {
            bundle = new Bundle();
            // Only the result code goes into the bundle; message id, file name and account are not
            // stored.
            bundle.putInt(StringResolver.valueOf(EMPTY_TEXT_B, 4), getResultCode());
        }
        catch (MailOperationException opEx)
        {
            bundle = null;
        }
        return bundle;
    }
    
    /**
     * Each AsyncTask callback swallows MailOperationException and delegates to runInBackground,
     * notifyResult or notifyProgress.
     */
    private class SaveWorker extends AsyncTask<Void, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(Void... params)
        {
            Integer result = null;
            try
            {
                // A MailOperationException leaves the result null, and that null is what reaches
                // notifyResult.
                result = runInBackground(params);
            }
            catch (MailOperationException opEx)
            {
                result = null;
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(Integer result)
        {
            try
            {
                notifyResult(result);
            }
            catch (MailOperationException opEx) {}
        }
        
        @Override
        protected void onProgressUpdate(Integer... values)
        {
            try
            {
                notifyProgress(values);
            }
            catch (MailOperationException opEx) {}
        }
        
        public Integer runInBackground(Void... params)
        {
            // Any RuntimeException from the save is logged and replaced by the default status
            // 10002.
            Integer result = 10002;
            try
            {
                result = saveAttachment();
            }
            catch (RuntimeException pEx)
            {
                log.warn(pEx);
                result = 10002;
                return result;
            }
            return result;
        }
        
        private int saveAttachment()
        {
            // The checks run in order, and the first that fails decides the status: invalid
            // external path gives 11008, a base name matched by UniqueFileNames gives 11024, and
            // ConnectionState.getState(2) reporting OFFLINE gives 11026.
            int status = 10002;
            if (!CarrierMailHelper.isValidAddress(CarrierMailApplication.getAppInstance().getPathExternal()))
            {
                status = 11008;
                return status;
            }
            if (UniqueFileNames.containsMatch(fileBaseName))
            {
                status = 11024;
                return status;
            }
            if (ConnectionState.getState(2) == ConnectionState.NetworkStatus.OFFLINE)
            {
                status = 11026;
                return status;
            }
            File saveDir = new File(CarrierMailApplication.getAppInstance().getPathExternal());
            boolean isDirectory = saveDir.isDirectory();
            // Entered when the path is a directory or does not exist yet; a path that exists as a
            // regular file skips both creation and the count.
            if (isDirectory || !saveDir.exists())
            {
                isDirectory = saveDir.exists();
                if (!isDirectory)
                {
                    // mkdir creates only the last path element, so a missing parent makes this
                    // fail with 10002.
                    isDirectory = saveDir.mkdir();
                    if (!isDirectory)
                    {
                        status = 10002;
                        return status;
                    }
                }
                else
                {
                    // The filter only counts matching files; it accepts none of them.
                    final int[] fileCount = new int[1];
                    saveDir.list(new FilenameFilter()
                    {
                        @Override
                        public boolean accept(File dir, String filename)
                        {
                            // Names are lowercased before the suffix test, so the count ignores
                            // case in file names.
                            if (filename.toLowerCase().endsWith(StringDecoder.lastIndexOf(-19, EMPTY_TEXT_A)))
                                fileCount[0]++;
                            return false;
                        }
                    });
                    if (fileCount[0] >= MAX_FILE_COUNT)
                    {
                        status = 11099;
                        return status;
                    }
                }
            }
            // The target is the base name plus a fixed suffix from StringDecoder; an existing file
            // with that name is never overwritten and yields 11020.
            File saveFile = new File(saveDir.getPath(), fileBaseName + StringDecoder.lastIndexOf(-42, EMPTY_TEXT_A));
            isDirectory = saveFile.exists();
            if (isDirectory)
            {
                status = 11020;
                return status;
            }
            // Last cancellation check before any mail is loaded or written, so cancelling here
            // returns 10001 with nothing to clean up.
            boolean cancelled = isCancelled();
            if (cancelled)
            {
                status = 10001;
                return status;
            }
            // 10000 is the success status; every failure below replaces it, and only 10000 leads
            // to the media scan.
            int result = 10000;
            try
            {
                Account3 session = AccountManager3.requireInstance().currentSession();
                final IAccount account = session.getAccount(getAccountId());
                final IClient folderId = account.getClient();
                final IClient client = folderId;
                String mail = messageId;
                final MailItem source = client.getMessage(mail);
                try
                {
                    // The message is loaded before its parts are counted, and the outer finally
                    // releases it whether writing succeeds or fails.
                    source.load();
                    int numParts = source.getPartCount();
                    ContentWriter writer = new ContentWriter();
                    if (numParts > 0)
                    {
                        // findAll returns two arrays: pp[0], asserted to hold at least two slots,
                        // and pp[1], whose further parts are added after them.
                        MailPart[][] pp = XmlTreeSearcher.findAll(source);
                        MailPart[] p = pp[0];
                        MailPart[] parts = pp[1];
                        assert p != null;
                        assert p.length >= 2;
                        MultipartBody multi = new MultipartBody();
                        // When both p[0] and p[1] exist, they are wrapped, p[1] first, in a nested
                        // multipart with a StringDecoder subtype and added as one MimePart.
                        // Otherwise whichever exists is added directly, p[1] still before p[0].
                        if (p[0] != null && p[1] != null)
                        {
                            MultipartBody rel = new MultipartBody(StringDecoder.lastIndexOf(6, EMPTY_TEXT_A), null);
                            rel.addPart((ContentHolder) p[1]);
                            rel.addPart((ContentHolder) p[0]);
                            multi.addPart(new MimePart(rel));
                        }
                        else
                        {
                            if (p[1] != null)
                                multi.addPart((ContentHolder) p[1]);
                            if (p[0] != null)
                                multi.addPart((ContentHolder) p[0]);
                        }
                        // Null entries are skipped, and the array order is kept in the body.
                        if (parts != null)
                        {
                            int _len = parts.length;
                            for (int _i = 0; _i < _len; _i++)
                            {
                                MailPart mediaPart = parts[_i];
                                if (mediaPart != null)
                                    multi.addPart((ContentHolder) mediaPart);
                            }
                        }
                        writer.setBody(multi);
                    }
                    FileOutputStream fos = null;
                    BufferedOutputStream bos = null;
                    try
                    {
                        fos = new FileOutputStream(saveFile);
                        bos = new BufferedOutputStream(fos, 8192);
                        // A fixed header string is written first in the platform default charset,
                        // then either the rebuilt body or, for a message with no parts, the raw
                        // source.
                        bos.write(StringDecoder.lastIndexOf(6, EMPTY_TEXT_A).getBytes());
                        if (numParts > 0)
                            writer.writeTo(bos);
                        else
                            source.writeTo(bos);
                        // flush moves the buffered bytes into fos, and getFD().sync() forces them
                        // to the device; a failed sync surfaces as SyncFailedException.
                        bos.flush();
                        fos.getFD().sync();
                    }
                    catch (FileNotFoundException fEx)
                    {
                        log.warn(StringDecoder.lastIndexOf(6, EMPTY_TEXT_A), fEx);
                        // Every write failure maps the same way: 11023, or 11007 when the file's
                        // path fails CarrierMailHelper.isValidAddress.
                        result = 11023;
                        boolean valid = CarrierMailHelper.isValidAddress(saveFile.getPath());
                        if (!valid)
                            result = 11007;
                    }
                    catch (SyncFailedException sEx)
                    {
                        log.warn(StringDecoder.lastIndexOf(7, EMPTY_TEXT_A), sEx);
                        result = 11023;
                        boolean valid = CarrierMailHelper.isValidAddress(saveFile.getPath());
                        if (!valid)
                            result = 11007;
                    }
                    catch (IOException iEx)
                    {
                        log.warn(StringDecoder.lastIndexOf(6, EMPTY_TEXT_A), iEx);
                        result = 11023;
                        boolean valid = CarrierMailHelper.isValidAddress(saveFile.getPath());
                        if (!valid)
                            result = 11007;
                    }
                    catch (MailException10 mEx)
                    {
                        log.warn(StringDecoder.lastIndexOf(46, EMPTY_TEXT_A), mEx);
                        result = 11023;
                        boolean valid = CarrierMailHelper.isValidAddress(saveFile.getPath());
                        if (!valid)
                            result = 11007;
                    }
                    finally
                    {
                        // Errors while closing are only logged and never change the result.
                        if (fos != null)
                        {
                            try
                            {
                                fos.close();
                            }
                            catch (IOException ex)
                            {
                                log.warn(StringDecoder.lastIndexOf(3, EMPTY_TEXT_A), ex);
                            }
                        }
                        if (bos != null)
                        {
                            try
                            {
                                bos.close();
                            }
                            catch (IOException ex)
                            {
                                log.warn(StringResolver.valueOf(EMPTY_TEXT_B, 2915), ex);
                            }
                        }
                    }
                }
                finally
                {
                    source.release();
                }
            }
            catch (MailException10 mEx)
            {
                // Failures while resolving or loading the message map to the same 11023 or 11007
                // pair as write failures.
                result = 11023;
                boolean valid = CarrierMailHelper.isValidAddress(saveFile.getPath());
                if (!valid)
                    result = 11007;
            }
            // Checked again after writing, so a cancel that arrives during the write turns even a
            // complete file into 10001, and the file is removed below.
            cancelled = isCancelled();
            if (cancelled)
                result = 10001;
            if (result != 10000)
            {
                // Any non-success status deletes the partly or fully written file; a failed delete
                // is only logged.
                cancelled = saveFile.exists();
                if (cancelled)
                {
                    cancelled = saveFile.delete();
                    if (!cancelled)
                        log.debug(StringResolver.valueOf(EMPTY_TEXT_B, 1025));
                }
            }
            else
            {
                try
                {
                    String[] paths = new String[1];
                    paths[0] = saveFile.toString();
                    // Registers the new file with the media scanner, with no MIME type and no
                    // callback; an IllegalStateException is logged and success stands.
                    MediaScannerConnection.scanFile(AppContext.getContext(), paths, null, null);
                }
                catch (IllegalStateException iEx)
                {
                    log.warn(StringResolver.valueOf(EMPTY_TEXT_B, 90), iEx);
                }
                Integer[] values = new Integer[2];
                values[0] = 1;
                values[1] = 1;
                // Publishes progress 1 of 1, which onProgressUpdate forwards to setProgress on the
                // UI thread.
                publishProgress(values);
            }
            status = result;
            return status;
        }
        
        public void notifyResult(Integer result)
        {
            try
            {
                super.onPostExecute(result);
                // Called from onPostExecute, so the status reaches onTaskFinished on the UI
                // thread.
                onTaskFinished(result.intValue());
            }
            catch (MailOperationException opEx) {}
        }
        
        public void notifyProgress(Integer... values)
        {
            try
            {
                super.onProgressUpdate(values);
                // values[0] and values[1] become the two setProgress arguments; for a finished
                // save both are 1.
                setProgress(values[0].intValue(), values[1].intValue());
            }
            catch (MailOperationException opEx) {}
        }
    }
}
