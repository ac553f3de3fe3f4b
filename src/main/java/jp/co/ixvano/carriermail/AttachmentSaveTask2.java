/*
 * Copies cached attachment files in the background, reporting progress per file and storing a
 * final status. A constructor fixes the attachment array, either whole or filtered by a selection
 * mask. start() then creates a SaveWorker and runs it on the shared task executor, with that array
 * as its parameters. The worker turns each file's cache path into a request and runs the requests
 * one by one, stopping at the first result other than 10000 or on cancellation; it then hands the
 * saved paths to the media scanner and stores the outcome through setStatus. cancel() and stop()
 * act on the worker, so start() must run before them.
 */
package jp.co.ixvano.carriermail;

import android.media.MediaScannerConnection;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class AttachmentSaveTask2
  extends FileTaskState
{
  /**
   * Fixed at construction and passed whole to the worker as its parameter array.
   */
  private final StreamCacheFile[] attachments;
  /**
   * Assigned only in start(); cancel() and stop() use it without a null check.
   */
  private SaveWorker worker;
  public static final String EMPTY = "";
  private final DcmPrettyLog logger;
  
  public static DcmPrettyLog getLogger(AttachmentSaveTask2 task)
  {
    return task.logger;
  }
  
  /**
   * Uses the given array as is, so every attachment is saved.
   */
  public AttachmentSaveTask2(StreamCacheFile[] attachments)
  {
    this.logger = LogFactory.getLogger(StringDecoder.lastIndexOf(-4, ""));
    this.attachments = attachments;
  }
  
  /**
   * Keeps only the attachments whose matching entry in selected is true, in their original order.
   */
  public AttachmentSaveTask2(boolean[] selected, StreamCacheFile[] attachments)
  {
    this.logger = LogFactory.getLogger(TextDecoder.valueOf("", 725));
    this.attachments = selectAttachments(attachments, selected);
  }
  
  @Override
  public boolean start()
  {
    try
    {
      this.worker = new SaveWorker();
      // Passing the array itself as the varargs argument makes it the params array, which is why
      // doInBackground can cast params straight to StreamCacheFile[].
      this.worker.executeOnExecutor(BaseTask.TASK_EXECUTOR, this.attachments);
      return true;
    }
    catch (AttachmentSaveException e) {}
    // false is returned only when AttachmentSaveException escapes worker creation or submission.
    return false;
  }
  
  // 10001 (中断) はステータスとして保持しない
  @Override
  public synchronized void setStatus(int status)
  {
    // Values other than 10001 go to the base class, so after a 10001 the earlier stored status is
    // still what the base class holds.
    if (status != 10001) {
      super.setStatus(status);
    }
  }
  
  @Override
  public void cancel()
  {
    try
    {
      // cancel(true) may interrupt the worker thread; saveFiles also polls isCancelled() before
      // each file and then ends with 10001.
      this.worker.cancel(true);
      return;
    }
    catch (AttachmentSaveException e) {}
  }
  
  @Override
  public void stop()
  {
    try
    {
      // The worker's cancel request is made first, then 10001 is reported directly from this call.
      this.worker.cancelRequest();
      notifyResult(10001);
      return;
    }
    catch (AttachmentSaveException e) {}
  }
  
  @Override
  public Bundle saveState()
  {
    try
    {
      Bundle bundle = new Bundle();
      // Status and the current file list are stored under two fixed keys.
      bundle.putInt(StringDecoder.lastIndexOf(182, ""), getStatus());
      bundle.putParcelableArrayList(TextDecoder.valueOf("", 57), getFileList());
      return bundle;
    }
    catch (AttachmentSaveException e) {}
    return null;
  }
  
  private final StreamCacheFile[] selectAttachments(StreamCacheFile[] files, boolean[] selected)
  {
    // selected must be at least as long as files; for files {a, b, c} and selected {true, false,
    // true} the result is {a, c}, and an empty files array gives an empty result.
    ArrayList list = new ArrayList();
    for (int n = 0;; n++)
    {
      if (n < files.length)
      {
        if (selected[n]) {
          list.add(files[n]);
        }
      }
      else {
        return (StreamCacheFile[])list.toArray(new StreamCacheFile[0]);
      }
    }
  }
  
  private class SaveWorker
    extends FileTaskState.FileTask
  {
    private SaveWorker()
    {
      super();
    }
    
    @Override
    public void onPreExecute() {}
    
    /**
     * A RuntimeException from saveFiles becomes 10002, and a 10000 with an empty file list is also
     * turned into 10002 before the status is stored.
     */
    public Void runSave(StreamCacheFile... files)
    {
      int saveResult;
      try
      {
        saveResult = saveFiles(files);
      }
      catch (RuntimeException e)
      {
        AttachmentSaveTask2.getLogger(AttachmentSaveTask2.this).warn(TextDecoder.valueOf("", -6), e);
        saveResult = 10002;
      }
      int status = saveResult;
      if ((saveResult == 10000) && (AttachmentSaveTask2.this.getFileList().size() == 0)) {
        status = 10002;
      }
      AttachmentSaveTask2.this.setStatus(status);
      return null;
    }
    
    @Override
    public Object doInBackground(Object[] params)
    {
      try
      {
        Object result = runSave((StreamCacheFile[])params);
        return result;
      }
      catch (AttachmentSaveException e) {}
      return null;
    }
    
    private final int saveFiles(StreamCacheFile[] files)
    {
      int index = 0;
      AttachmentSaveTask2.getLogger(AttachmentSaveTask2.this).printMethodEnter(StringDecoder.lastIndexOf(4, ""));
      // Starts at 10002, so an empty files array, where the loop never runs, ends as 10002.
      int result = 10002;
      int saved = 0;
      for (StreamCacheFile file : files)
      {
        // Cancellation is checked only between files, so the file in progress completes before the
        // loop stops with 10001.
        if (isCancelled())
        {
          result = 10001;
          break;
        }
        // A null request, meaning no cache path, counts as 10002 without running anything.
        DownloadSource request = saveAttachment(file);
        if (request == null) {
          result = 10002;
        } else {
          result = runRequest(request);
        }
        // The first result other than 10000 ends the loop. Example: with three files where the
        // second fails, progress is reported once as (1, 3) and the failure code is returned.
        if (result != 10000) {
          break;
        }
        saved++;
        AttachmentSaveTask2.this.notifyProgress(saved, files.length);
      }
      if (result == 10000)
      {
        // Only a run where every file returned 10000 and the file list is non-empty reaches the
        // media scan; 10000 with an empty list is downgraded to 10002.
        if (!AttachmentSaveTask2.this.getFileList().isEmpty())
        {
          ArrayList<Attachment> fileList = AttachmentSaveTask2.this.getFileList();
          int size = fileList.size();
          String[] paths = new String[size];
          for (; index < size; index++) {
            paths[index] = fileList.get(index).getUri().getPath();
          }
          try
          {
            // An IllegalStateException from the scan is only logged and leaves the 10000 result
            // unchanged.
            MediaScannerConnection.scanFile(AppContext.getContext(), paths, null, null);
          }
          catch (IllegalStateException e)
          {
            AttachmentSaveTask2.getLogger(AttachmentSaveTask2.this).warn(TextDecoder.valueOf("", 1953), e);
          }
        }
        else
        {
          result = 10002;
        }
      }
      AttachmentSaveTask2.getLogger(AttachmentSaveTask2.this).printMethodExit(StringDecoder.lastIndexOf(88, "") + result);
      return result;
    }
    
    /**
     * Builds a request from the file's cache path, name and content type; returns null when there
     * is no cache path or when AttachmentSaveException is thrown.
     */
    private final DownloadSource saveAttachment(StreamCacheFile file)
    {
      try
      {
        String cachePath = file.getCachePath();
        if (cachePath != null)
        {
          DownloadSource request = createFileRequest(new File(cachePath), file.getFileName(), file.getContentType());
          return request;
        }
        return null;
      }
      catch (AttachmentSaveException e) {}
      return null;
    }
  }
}
