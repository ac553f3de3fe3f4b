/*
 * Completion callback that, in onComplete, posts a ClearItemsRunnable to the fragment's handler,
 * so the address adapter is cleared on that handler's thread rather than on the thread that
 * reported completion.
 */
package jp.co.ixvano.carriermail.activity;

import jp.co.ixvano.carriermail.MailAddressException3;

/**
 * アイテムをクリアするためのRunnableをUIスレッドに投函する実装.
 */
public class ClearItemsPoster extends MailEditAbstractFragment.CompletionListener {
    /**
     * メンバ: MailEditAbstractFragmentの参照.
     */
    public final MailEditAbstractFragment fragment;

    /**
     * コンストラクタ.
     * 
     * @param frag
     *            クリアするアダプタの所属するフラグメント.
     */
    public ClearItemsPoster(final MailEditAbstractFragment frag) {
        // CompletionListener is an inner class of MailEditAbstractFragment, so this qualified
        // super call makes frag its enclosing instance.
        frag.super();
        fragment = frag;
    }

    /**
     * アイテムをクリアするためのRunnableをUIスレッドに投函する.
     */
    @Override
    public void onComplete() {
        try {
            MailEditAbstractFragment.getHandler(fragment).post(new ClearItemsRunnable(this));
        } catch (MailAddressException3 e) {
        }
    }
}
