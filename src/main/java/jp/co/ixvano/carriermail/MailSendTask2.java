/*
 * Runs a mail send on the shared task executor and reports the outcome through the BaseTask result
 * call. The constructor captures the mail data, attachments, send type, account, retry count and
 * context. start() creates a SendWorker, whose background step reads those fields through the
 * static accessors, builds a MailSender and returns its send() code, or 10002 on a
 * RuntimeException. Back on the UI thread, the worker passes the code to notifyResult. stop() and
 * cancel() both request cancellation without interrupting the thread, and saveState keeps only the
 * status.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailSendTask2 extends BaseTask
{

  private ContentWriter mailData = null;
  private BackgroundJob attachmentInfo = null;
  private int sendType = 1;
  private String account = null;
  private SendWorker sendWorker = null;
  private int retryCount;
  private Context context;
  private static final boolean DEBUG = false;
  private static final DcmPrettyLog LOG;

  /**
   * These static accessors give the inner SendWorker read access to the enclosing task's fields.
   */
  public static ContentWriter getMailData(MailSendTask2 task)
  {
    return task.mailData;
  }

  public static BackgroundJob getAttachments(MailSendTask2 task)
  {
    return task.attachmentInfo;
  }

  public static int getSendType(MailSendTask2 task)
  {
    return task.sendType;
  }

  public static String getAccount(MailSendTask2 task)
  {
    return task.account;
  }

  public static int getRetryCount(MailSendTask2 task)
  {
    return task.retryCount;
  }

  public static Context getContext(MailSendTask2 task)
  {
    return task.context;
  }

  public static DcmPrettyLog getLogger()
  {
    return LOG;
  }

  public MailSendTask2(ContentWriter mailData, BackgroundJob attachments, int sendType, String account, int retryCount, Context context)
  {
    this.mailData = mailData;
    this.attachmentInfo = attachments;
    this.sendType = sendType;
    this.account = account;
    this.retryCount = retryCount;
    this.context = context;
  }

  @Override
  public boolean start()
  {
    try
    {
      this.sendWorker = new SendWorker();
      // No parameters are needed because the worker reads everything from the enclosing task.
      this.sendWorker.executeOnExecutor(BaseTask.TASK_EXECUTOR, new Void[0]);
      return true;
    }
    catch (SendTaskException e) {
    }
    
    return false;
  }

  @Override
  public void stop()
  {
    // The null check allows a call before start(). cancel(false) does not interrupt a send already
    // running, and under AsyncTask rules a worker cancelled before it finishes skips
    // onPostExecute, so notifyResult is not called.
    if (this.sendWorker != null)
      this.sendWorker.cancel(false);
  }

  @Override
  public void cancel()
  {
    // Behaves the same as stop().
    if (this.sendWorker != null)
      this.sendWorker.cancel(false);
  }

  @Override
  public Bundle saveState()
  {
    try
    {
      Bundle bundle = new Bundle();
      // Only the status goes into the Bundle; the mail data and attachments are not stored.
      bundle.putInt(TextDecoder.valueOf("", 3), getStatus());
      return bundle;
    }
    catch (SendTaskException e) {
    }
    
    return null;
  }

  static
  {
    DcmPrettyLog logger = null;
    try
    {
      logger = (DcmPrettyLog)LogFactory.getLogger(StringDecoder.lastIndexOf(3, ""));
    }
    catch (SendTaskException e)
    {
      logger = null;
    }
    finally {
      // Assigning in finally gives the static final field exactly one value whether or not the
      // logger lookup throws.
      LOG = logger;
    }
  }

  private class SendWorker extends AsyncTask
  {
    private SendWorker()
    {
    }

    @Override
    public Object doInBackground(Object[] params) {
      try {
        return sendMail((Void[])params);
      }
      catch (SendTaskException e) {
      }
      return null;
    }

    @Override
    public void onPostExecute(Object result) {
      try {
        onSendFinished((Integer)result);
      }
      catch (SendTaskException e) {
      }
    }

    public Integer sendMail(Void... params) {
      Integer status = Integer.valueOf(10002);
      try {
        MailSender sender = new MailSender(MailSendTask2.getMailData(MailSendTask2.this), MailSendTask2.getAttachments(MailSendTask2.this), MailSendTask2.getSendType(MailSendTask2.this), MailSendTask2.getAccount(MailSendTask2.this), MailSendTask2.getRetryCount(MailSendTask2.this), MailSendTask2.getContext(MailSendTask2.this));

        // The send() code is returned directly; the initial 10002 survives only on the exception
        // path.
        return Integer.valueOf(sender.send());
      } catch (RuntimeException e) {
        MailSendTask2.getLogger().warn(e);
      }

      return status;
    }

    public void onSendFinished(Integer status) {
      try {
        super.onPostExecute(status);

        MailSendTask2.this.notifyResult(status.intValue());
      } catch (SendTaskException e) {
      }
    }
  }
}
