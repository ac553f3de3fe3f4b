/*
 * Applies a status change from an UpdateStatusPoster when run. It reads the fragment and both
 * status values from the poster at run time and passes them to
 * MailEditAbstractFragment.updateAdapterStatus.
 */
package jp.co.ixvano.carriermail.activity;

import jp.co.ixvano.carriermail.MailAccountException2;

/**
 * ステータス変更のためのRunnableの実装.
 */
public class UpdateStatusRunnable implements Runnable {
    /**
     * 変更を行うアダプタの参照を保持するオブジェクト.
     */
    public final UpdateStatusPoster poster;

    /**
     * コンストラクタは、状態を変更するアダプタが属するフラグメントを持つオブジェクトを
     * 受け取る。
     * 
     * @param post
     *            状態を変更するアダプタが属するフラグメントを持つオブジェクト.
     */
    public UpdateStatusRunnable(final UpdateStatusPoster post) {
        poster = post;
    }

    /**
     * MailAddressEditAdapter全体の状態を変更する.
     */
    @Override
    public void run() {
        try {
            // A MailAccountException2 from the update is caught and dropped, so run always returns
            // normally.
            MailEditAbstractFragment.updateAdapterStatus(poster.fragment, poster.first, poster.second);
        } catch (MailAccountException2 e) {
        }
    }
}
