/*
 * Sends a composed mail in the background for an edit screen fragment and hands the resulting
 * status back to that fragment. doInBackground calls sendMail, which builds a MailSender from the
 * constructor's values and the fragment's application context. sendMail returns the send() code,
 * or 10002 if a RuntimeException is thrown. onPostExecute runs on the UI thread and passes that
 * code to onSendFinished, which calls the fragment's onSendResult. The fragment must be a
 * MailEditAbstractFragment and must be attached to an activity when the send starts.
 */
package jp.co.ixvano.carriermail;

import android.app.Fragment;
import android.os.AsyncTask;

import jp.co.ixvano.carriermail.activity.MailEditAbstractFragment;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * メール編集画面から{@link MailSender}でメール送信を行うタスク
 */
public class MailEditSendTask extends AsyncTask {


	private Fragment fragment = null;

	/**
     * バックグラウンドで実行する送信処理
     * 
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    public Object doInBackground(Object[] params) {
        try {
            return sendMail();
        } catch (MailEditTaskException e) {
        }
        return null;
    }

    /**
     * 送信処理終了後の処理
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    public void onPostExecute(Object result) {
        try {
            onSendFinished((Integer) result);
        } catch (MailEditTaskException e) {
        }
    }

    /**
     * ログ出力用
     */
    private static final boolean DEBUG = false;
    /**
     * Assigned in the static block's finally clause, so the final field gets a value even when the
     * logger lookup throws; in that case it is null.
     */
    private static final DcmPrettyLog LOG;

    static {
        DcmPrettyLog logtmp = null;
        try {
            logtmp = (DcmPrettyLog) LogFactory.getLogger(StringDecoder
                    .lastIndexOf(4, ""));
        } catch (MailEditTaskException e) {
        } finally {
            LOG = logtmp;
        }
    }

    /**
     * 送信データ
     */
    private ContentWriter mailData = null;

    /**
     * 添付ファイルの情報
     */
    private BackgroundJob attachmentInfo = null;

    /**
     * 送信タイプ
     */
    private int sendType = 1;

    /**
     * アカウント
     */
    private String account = null;

    /**
     * Passed to MailSender in the position of its retry count argument.
     */
    private int requestCode;

    /**
     * コンストラクタ。
     * 
     * @param fragment
     *            送信結果を通知するフラグメント
     * @param mailData
     *            送信データ
     * @param attachments
     *            添付ファイルの情報
     * @param sendType
     *            送信タイプ
     * @param account
     *            アカウント
     * @param requestCode
     *            {@link MailSender}に渡す値
     */
    public MailEditSendTask(Fragment fragment,
    		ContentWriter mailData, BackgroundJob attachments, int sendType,
            String account, int requestCode) {

        this.fragment = fragment;
    	this.mailData = mailData;
        this.attachmentInfo = attachments;
        this.sendType = sendType;
        this.account = account;
        this.requestCode = requestCode;
    }

    /**
     * バックグラウンドで実行する送信処理
     * 
     * @param params
     *            使用しない
     * @return 処理ステータスを返す
     */
    public Integer sendMail(Integer... params) {
        Integer status = Integer.valueOf(10002);
        try {
            // A fragment with no activity makes getActivity() return null; the resulting
            // NullPointerException is caught below and the status stays 10002.
            final MailSender sender = new MailSender(mailData, attachmentInfo,
                    sendType, account, requestCode, fragment.getActivity()
                            .getApplicationContext());
            status = Integer.valueOf(sender.send());
        } catch (final RuntimeException e) {
            LOG.warn(e);
        }
        return status;
    }

    /**
     * 送信処理終了後に呼び出す処理
     * 
     * @param status
     *            送信処理のステータス
     */
    public void onSendFinished(Integer status) {
        try {
            super.onPostExecute(status);
            ((MailEditAbstractFragment) fragment).onSendResult(status.intValue());
        } catch (MailEditTaskException e) {
        }
    }
}
