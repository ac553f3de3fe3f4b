package jp.co.ixvano.carriermail.conn.task;

import jp.co.ixvano.carriermail.AlarmScheduler;
import jp.co.ixvano.carriermail.AppContext;
import jp.co.ixvano.carriermail.BackgroundJob;
import jp.co.ixvano.carriermail.CarrierEvent;
import jp.co.ixvano.carriermail.ContentWriter;
import jp.co.ixvano.carriermail.LoggingAsyncTask;
import jp.co.ixvano.carriermail.MailAccount2;
import jp.co.ixvano.carriermail.MailSender;
import jp.co.ixvano.carriermail.SendKind;

/**
 * メール送信タスク。送信中は AlarmScheduler の状態を SENDING にし、メールを MailSender に渡す。
 * 送信できたときは FINISHED を進捗で通知する（SendCallback はそれで送信完了を伝える）。
 */
public class MailSendTask extends LoggingAsyncTask {

    /** 送信結果の状態 */
    public enum Result {
        SUCCESS, NOT_CONNECTED, CONNECTION_FAILED, READ_FAILED, WRITE_FAILED, UNAUTHORIZED, FORBIDDEN, NO_SDCARD,
        NO_NETWORK, CANCELLED, INTERRUPTED, ABORTED, NO_APN, LOGIN_REQUIRED, AUTH_FAILED, NO_PERMISSION,
        BAD_REQUEST, BAD_RESPONSE, INVALID_DATA, NOT_AUTHENTICATED, MEMORY_SHORTAGE, NO_LINE, NO_RECIPIENT,
        SID_LOGIN_REQUIRED, SEND_FAILED, INVALID_RECIPIENT, RECIPIENT_REJECTED, TOO_MANY_RECIPIENTS,
        ATTACHMENT_TOO_LARGE, MAIL_TOO_LARGE, SERVER_ERROR, SERVER_BUSY, SERVER_MAINTENANCE, SESSION_EXPIRED
    }

    /** 送信完了通知 */
    public static class SendResult {
        private final Result status;
        private final String response;

        public SendResult(Result status, String response) {
            this.status = status;
            this.response = response;
        }

        public Result getStatus() {
            return status;
        }

        /** サーバの応答（無ければ null） */
        public String getResponse() {
            return response;
        }
    }

    /** 送信の引数 */
    public static class SendParams {
        private final ContentWriter writer;
        private final SendKind kind;
        private final String mailId;
        private final String address;
        private final MailAccount2.Attachment[] attachments;

        public SendParams(ContentWriter writer, SendKind kind, String mailId, String address,
                MailAccount2.Attachment[] attachments) {
            this.writer = writer;
            this.kind = kind;
            this.mailId = mailId;
            this.address = address;
            this.attachments = attachments;
        }

        public ContentWriter getWriter() {
            return writer;
        }

        /** 送信後のメールの置き場所を決める送信の種類 */
        public SendKind getFolder() {
            return kind;
        }

        public int getKind() {
            return kind.getId();
        }

        public String getMailId() {
            return mailId;
        }

        public String getAddress() {
            return address;
        }

        /** 同じ送信を見分けるキー */
        public String getKey() {
            return kind.getId() + ":" + mailId;
        }

        public MailAccount2.Attachment[] getAttachments() {
            return attachments;
        }
    }

    /** The mail this task sends (set when it runs). */
    private SendParams params;

    /** The sending account's address. */
    public String getAccountId() {
        return params == null ? null : params.getAddress();
    }

    public String getMailId() {
        return params == null ? null : params.getMailId();
    }

    /** The mail that is sent. */
    public ContentWriter getMessage() {
        return params == null ? null : params.getWriter();
    }

    /** The kind of send, which decides where the sent mail is kept. */
    public SendKind getFolder() {
        return params == null ? null : params.getFolder();
    }

    public int getSendType() {
        return params == null ? 0 : params.getKind();
    }

    @Override
    public Object runTask(Object[] options) {
        params = (options != null && options.length > 0) ? (SendParams) options[0] : null;
        if (params == null || params.getWriter() == null) {
            return new SendResult(Result.INVALID_DATA, null);
        }
        AlarmScheduler.getInstance().setState(AlarmScheduler.State.SENDING);
        try {
            // as the editor's send hands its mail on (MailEditSendTask); the parts that RecipientSource has already
            // opened are no BackgroundJob, which MailSender reads: a mail with them is refused (10002), not sent bare
            int code = new MailSender(params.getWriter(), params.getAttachments() == null ? new BackgroundJob() : null,
                    params.getKind(), params.getAddress(), 0, AppContext.get()).send();
            if (code == 10000) {
                publishProgress(CarrierEvent.create(CarrierEvent.CarrierEventType.FINISHED, false));
            }
            // the result codes as CarrierMailHelper.toErrorCode gives them back
            return new SendResult(code == 10000 ? Result.NOT_CONNECTED
                    : code == 11026 ? Result.SID_LOGIN_REQUIRED : Result.SEND_FAILED, null);
        } catch (RuntimeException e) {
            return new SendResult(Result.SEND_FAILED, null);
        } finally {
            AlarmScheduler.getInstance().setState(AlarmScheduler.State.IDLE);
        }
    }
}
