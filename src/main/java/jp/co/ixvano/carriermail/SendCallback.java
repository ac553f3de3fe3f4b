/*
 * Turns the lifecycle events of a mail send task into result reports, analytics records and cloud
 * saves, reading and writing almost all state through RecipientSource static methods keyed by the
 * source. onStart resets the three pending fields. onProgress records progress, stores PENDING
 * counts, sends message ids for classification and, on FINISHED, saves the success on the source's
 * executor. onSendResult or onCancel then closes the send. Cloud saves read the current task, so
 * they must run before handleResult or finishSending set it to null.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.activity.EulaViewer;
import jp.co.ixvano.carriermail.conn.task.MailSendTask;

/**
 * メール送信タスクのコールバック.
 */
public final class SendCallback implements BaseTask.TaskCallback {
    /**
     * メール送信.
     */
    public final RecipientSource source;

    /**
     * 進捗通知で分類対象のメッセージを受け取ったかどうか.
     */
    private boolean hasPendingUpdates;
    /**
     * 進捗通知で受け取った件数.
     */
    private int pendingCount;
    /**
     * 進捗通知で受け取った上限と比べる件数.
     */
    private int pendingLimit;

    /**
     * コンストラクタ.
     * @param source メール送信
     */
    public SendCallback(final RecipientSource source) {
        this.source = source;
    }

    /**
     * 送信を終了する.
     */
    private void finishSending() {
        // Clears the current task before reporting, so this must be called only after anything
        // that needs getCurrentTask, such as saveSendResult.
        RecipientSource.clearPending(source);
        RecipientSource.setCurrentTask(source, (MailSendTask) null);
        // A cancel result code is reported every time, whether or not the send was stopped; only
        // the analytics record depends on isStopped.
        RecipientSource.reportResult(source, ResultCodes.CODE_10001, null,
                RecipientSource.getError(source));
        if (!RecipientSource.isStopped(source)) {
            Analytics.getInstance().recordResult(Analytics.Outcome.CANCELLED);
        }
    }

    /**
     * 送信結果を処理する.
     * @param code 結果コード
     */
    private final void handleResult(int code) {
        // Runs for success, for a stopped send, and after a failed result has been saved; the
        // reset of the pending state comes first, so it happens even if no report follows.
        RecipientSource.clearPending(source);
        RecipientSource.setCurrentTask(source, (MailSendTask) null);
        // hasPendingUpdates stays true from the first progress event with a non-empty id list
        // until this point, so the receiver is registered at most once per send.
        if (hasPendingUpdates) {
            CarrierMailUtils.registerAppLinkReceiver();
            hasPendingUpdates = false;
        }
        // -1 means no PENDING event arrived since onStart. For example, a PENDING event with count
        // 12 and progress 10 gives 10 < 12, so OVER_LIMIT is recorded.
        if (pendingCount != -1 && pendingLimit < pendingCount) {
            Analytics.getInstance().record(Analytics.Category.PENDING, Analytics.Action.OVER_LIMIT);
        }
        // Success and stopped sends skip both the failure analytics and the report.
        if (code != ResultCodes.CODE_10000 && !RecipientSource.isStopped(source)) {
            synchronized (RecipientSource.getSyncLock(source)) {
                // A cancel code is recorded as CANCELLED; any other non-success code is recorded
                // as FAILURE, together with whether an error object exists.
                Analytics.getInstance().recordResultWithError(
                        code == ResultCodes.CODE_10001 ? Analytics.Outcome.CANCELLED : Analytics.Outcome.FAILURE,
                        RecipientSource.getError(source) != null);
                // The result is reported only when an error object exists, so a failure without
                // one produces analytics but no callback.
                if (RecipientSource.getError(source) != null) {
                    RecipientSource.reportResult(source, code, RecipientSource.getErrorMessage(
                                    source), RecipientSource.getError(source));
                }
            }
        }
    }

    /**
     * 規約画面を表示する.
     * @param content 送信メッセージ
     */
    private void startEulaViewer(final ContentStore content) {
        Context context = AppContext.get();
        Account2 account = content.getAccount();
        // Without an account, no carrier mail address is available and the EULA screen is not
        // opened.
        if (account != null) {
            String carrierMail = account.getCarrierMail();
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity;
            // FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from being called on the activity
            // in front.
            context.startActivity(
                    new Intent(context, EulaViewer.class).setAction(Utils.lastIndexOf(164,"")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION).putExtra(
                        AbstractWelcomeActivity.EXTRA_MODE,
                AbstractWelcomeActivity.MODE_EULA)
                        .putExtra(AbstractWelcomeActivity.EXTRA_CARRIER_MAIL, carrierMail)
                        .putExtra(AbstractWelcomeActivity.EXTRA_MESSAGE_ID, content.getMessageId()));
        }
    }

    /* (非 Javadoc)
     * <p>送信完了時の処理を行う。
     */
    @Override
    public void onResult(Object result) {
        try {
            // The result must be a MailSendTask.SendResult; any other type throws a
            // ClassCastException, which is not caught here.
            onSendResult((MailSendTask.SendResult) result);
        } catch (ListenerException3 e) {
            return;
        }
    }

    /* (非 Javadoc)
     * <p>送信開始時の処理を行う。
     */
    @Override
    public void onStart() {
        try {
            final RecipientSource source = this.source;
            // The analytics session is tagged with the source's session tag, the same tag that
            // later progress records use.
            Analytics.getInstance().startSession(RecipientSource.getSessionTag(source));
            RecipientSource.setSendFinished(source, false);
            hasPendingUpdates = false;
            // -1 marks that no PENDING event has been seen, which handleResult checks before
            // comparing the two counts.
            pendingLimit = -1;
            pendingCount = -1;
        } catch (ListenerException3 e) {
            return;
        }
    }

    /**
     * 送信完了時の処理を行う。
     * @param result 送信完了通知
     */
    public void onSendResult(final MailSendTask.SendResult result) {
        // The response is stored before the code is worked out, so it is set even when the send
        // failed.
        RecipientSource.setLastResult(source, result.getResponse());
        // An error message that is already set overrides the task status and forces CODE_10004;
        // otherwise the status is mapped by CarrierMailHelper.
        int code = RecipientSource.getErrorMessage(source) == null ?
                CarrierMailHelper.toErrorCode(result.getStatus()) : ResultCodes.CODE_10004;
        // Success or a stopped send finishes at once on the calling thread with no cloud save; any
        // other code first saves the failure on the executor.
        if (code == ResultCodes.CODE_10000 || RecipientSource.isStopped(source)) {
            try {
                handleResult(code);
            } finally {
                RecipientSource.releaseContext(RecipientSource.getSendContext(source));
                RecipientSource.releaseTask(RecipientSource.getCurrentTask(source));
            }
        } else {
            // Asks for user confirmation only for a cancel code, when the EULA has not yet been
            // shown and the app is in the foreground; it is evaluated now, not when the task runs.
            final boolean confirmUserSetting = (code == ResultCodes.CODE_10001)
                    && !RecipientSource.isEulaShown(source)
                    && ActivityLifecycleCallbacksFactory.getInstance().isInForeground();
            RecipientSource.getExecutor(source).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        try {
                            // The save reads the current task, so it must run before handleResult
                            // sets the task to null.
                            CloudClient.getInstance().saveSendResult(
                                    RecipientSource.getCurrentTask(source).getAccountId(),
                                    RecipientSource.getCurrentTask(source).getMailId(),
                                    RecipientSource.getCurrentTask(source).getMessage().getId(),
                                    RecipientSource.getCurrentTask(source).getFolder(),
                                    RecipientSource.getCurrentTask(source).getSendType(),
                                    RecipientSource.getSendContext(source),
                                    false, confirmUserSetting);
                        } catch (IllegalStateException e) {
                            // If the save fails with IllegalStateException, CODE_13001 is reported
                            // and handleResult is skipped, but the outer finally still releases
                            // the context and task.
                            RecipientSource.reportResult(source, ResultCodes.CODE_13001,
                                    null, RecipientSource.getError(source));
                            return;
                        }
                        try {
                            // A ListenerException3 from result handling is swallowed here, so it
                            // does not become the CODE_10002 report below.
                            handleResult(code);
                        } catch (ListenerException3 e) {
                            // 無視する
                        }
                    } catch (RuntimeException e) {
                        // Any other runtime failure during the save or the result handling is
                        // logged and reported as CODE_10002.
                        RecipientSource.getLog().error(StringResolver.valueOf("", 1683), e);
                        RecipientSource.reportResult(source, ResultCodes.CODE_10002, null,
                                RecipientSource.getError(source));
                    } finally {
                        RecipientSource.releaseContext(RecipientSource.getSendContext(source));
                        RecipientSource.releaseTask(RecipientSource.getCurrentTask(source));
                    }
                    
                }
            });
        }
    }

    /* (非 Javadoc)
     * <p>処理の進捗通知時の処理を行う。
     */
    @Override
    public void onProgress(Object... objs) {
        try {
            // A null or empty argument array is only logged; no state changes.
            if (objs == null || objs.length < 1) {
                RecipientSource.getLog().error(StringResolver.valueOf("", 51) + objs);
            } else if (objs[0] == null || !(objs[0] instanceof CarrierEvent)) {
                RecipientSource.getLog().error(Utils.lastIndexOf(18, "") + objs[0]);
            } else {
                final CarrierEvent event = (CarrierEvent) objs[0];
                switch (event.getType()) {
                case STARTED:
                    Analytics.getInstance().recordProgress(Analytics.Progress.STARTED, RecipientSource.getSessionTag(source));
                    break;
                case PROGRESS:
                    Analytics.getInstance().recordProgressCount(event.getProgress(), event.getCount(), RecipientSource.getSessionTag(source));
                    break;
                case PENDING:
                    // The event's count becomes pendingCount and its progress becomes
                    // pendingLimit; a later PENDING event overwrites both.
                    pendingCount = event.getCount();
                    pendingLimit = event.getProgress();
                    break;
                case FINISHED:
                    // The success work runs on the source's executor, so the common handling below
                    // can run on this thread before it.
                    RecipientSource.getExecutor(source).execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The send is marked finished before the save, so the flag is set
                                // even if the save then aborts.
                                RecipientSource.setSendFinished(source, true);
                                CloudClient.getInstance().saveSendResult(
                                        RecipientSource.getCurrentTask(source).getAccountId(),
                                        RecipientSource.getCurrentTask(source).getMailId(),
                                        RecipientSource.getCurrentTask(source).getMessage().getId(),
                                        RecipientSource.getCurrentTask(source).getFolder(),
                                        RecipientSource.getCurrentTask(source).getSendType(),
                                        RecipientSource.getSendContext(source),
                                        true, false);
                                // The context and task are released only after a save that did not
                                // abort; a SendAbortException skips the release, the SUCCESS
                                // record and the report.
                                RecipientSource.releaseContext(RecipientSource.getSendContext(source));
                                RecipientSource.releaseTask(RecipientSource.getCurrentTask(source));
                                // 送信結果を記録する
                                Analytics.getInstance().recordResult(Analytics.Outcome.SUCCESS);
                                RecipientSource.reportResult(source, ResultCodes.CODE_10000, null,
                                        RecipientSource.getError(source));
                            } catch (SendAbortException ex) {
                                // ignore
                            }
                        }
                    });
                    break;
                default:
                    break;
                }
                // 共通イベントの処理
                if (event.getMessageIds() != null) {
                    final List<String> messageIds = event.getMessageIds();
                    MessageCategoryClassifier.ResultListener countListener =
                            new MessageCategoryClassifier.ResultListener() {
                                @Override
                                public void onResult(Analytics.Event signIn,
                                        ContentStore content, int code) {
                                    Analytics.getInstance().recordContent(signIn, Analytics.Action.CLASSIFIED,
                                            content, code, true);
                                    // The EULA screen opens only for a classified content item and
                                    // only when ConnectionMonitor reports a contacted contact.
                                    if (content != null
                                            && new ConnectionMonitor().isContactedContact()) {
                                        try {
                                            startEulaViewer(content);
                                        } catch (ListenerException3 e) {
                                            // 無視する
                                        }
                                    }
                                }
                            };
                    // Classification uses the current session from AccountManager3, which
                    // requireInstance must be able to supply.
                    MessageCategoryClassifier countTask
                            = MessageCategoryClassifier.create(AccountManager3.requireInstance()
                            .currentSession(), countListener);
                    countTask.reportCount(messageIds);
                    // Once true, the flag is never reset here, so a later event with an empty list
                    // cannot clear it.
                    if (!hasPendingUpdates) {
                        hasPendingUpdates = messageIds.size() > 0;
                    }
                }
                if (event.isPromptRequested()) {
                    RecipientSource.getLog().trace(StringResolver.valueOf("", 2867));
                    Bundle params = new Bundle();
                    // The analytics parameters hold a single integer value, 2, under a key
                    // obtained from Utils.lastIndexOf.
                    params.putInt(Utils.lastIndexOf(83, ""), 2);
                    Analytics.getInstance().logEvent(
                            Analytics.Event.PROMPT, params);
                }
            }
        } catch (ListenerException3 e) {
            return;
        }
    }

    /* (非 Javadoc)
     * <p>キャンセル時の処理を行う。
     */
    @Override
    public void onCancel() {
        // A send that is not stopped saves the cancellation on the executor first; a stopped send
        // only finishes locally.
        if (!RecipientSource.isStopped(source)) {
            // Confirmation is requested whenever the EULA has not been shown, without the
            // foreground check that onSendResult uses.
            final boolean confirmUserSetting = !RecipientSource.isEulaShown(source);
            RecipientSource.getExecutor(source).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The save reads the current task, so it has to come before finishSending
                        // sets the task to null.
                        CloudClient.getInstance().saveSendResult(
                                RecipientSource.getCurrentTask(source).getAccountId(),
                                RecipientSource.getCurrentTask(source).getMailId(),
                                RecipientSource.getCurrentTask(source).getMessage().getId(),
                                RecipientSource.getCurrentTask(source).getFolder(),
                                RecipientSource.getCurrentTask(source).getSendType(),
                                RecipientSource.getSendContext(source),
                                false, confirmUserSetting);
                        finishSending();
                    } catch (RuntimeException e) {
                        // If the save or the finish step throws, the failure is logged and
                        // CODE_10002 is reported in place of the cancel code.
                        RecipientSource.getLog().error(StringResolver.valueOf("", 513), e);
                        RecipientSource.reportResult(source, ResultCodes.CODE_10002, null,
                                RecipientSource.getError(source));
                    } finally {
                        RecipientSource.releaseContext(RecipientSource.getSendContext(source));
                        RecipientSource.releaseTask(RecipientSource.getCurrentTask(source));
                    }
                }
            });
        } else {
            // The finally block releases the context and task even if finishSending throws.
            try {
                finishSending();
            } finally {
                RecipientSource.releaseContext(RecipientSource.getSendContext(source));
                RecipientSource.releaseTask(RecipientSource.getCurrentTask(source));
            }
        }
    }
}
