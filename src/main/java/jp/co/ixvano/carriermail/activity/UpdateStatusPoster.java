/*
 * Completion callback that, in onComplete, posts an UpdateStatusRunnable to the fragment's
 * handler. The runnable later passes the two stored status values to
 * MailEditAbstractFragment.updateAdapterStatus on that handler's thread. The fragment and both
 * values are fixed at construction, so each completion applies the same change.
 */
package jp.co.ixvano.carriermail.activity;

import jp.co.ixvano.carriermail.MailAddressException3;

/**
 * ステータス変更のためのRunnableをUIスレッドに投函する実装.
 */
public class UpdateStatusPoster extends MailEditAbstractFragment.CompletionListener {
    /**
     * メンバ:変更を行うアダプタの所属するMailEditAbstractFragmentの参照.
     */
    public final MailEditAbstractFragment fragment;
    /**
     * メンバ:1つ目のステータス値.
     */
    public final int first;

    /**
     * メンバ:2つ目のステータス値.
     */
    public final int second;

    /**
     * コンストラクタ.
     * 
     * @param frag
     *            状態を変更するMailAddressEditAdapterが属するMailEditAbstractFragment.
     * @param currentAction
     *            1つ目のステータス値
     * @param afterStatus
     *            2つ目のステータス値
     */
    public UpdateStatusPoster(final MailEditAbstractFragment frag, final int currentAction,
            final int afterStatus) {
        // CompletionListener is an inner class of MailEditAbstractFragment, so this qualified
        // super call binds frag as its enclosing instance.
        frag.super();
        fragment = frag;
        first = currentAction;
        second = afterStatus;
    }

    /**
     * MailAddressEditAdapter全体の状態を変更するためのRunnableをUIスレッドに投函する.
     */
    @Override
    public void onComplete() {
        try {
            // A MailAddressException3 raised while getting the handler or posting is swallowed,
            // and the status change is then not scheduled.
            MailEditAbstractFragment.getHandler(fragment).post(new UpdateStatusRunnable(this));
        } catch (MailAddressException3 e) {
        }
    }
}
