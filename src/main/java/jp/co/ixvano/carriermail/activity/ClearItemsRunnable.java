/*
 * Clears the address adapter of a ClearItemsPoster's fragment when run. The fragment is reached
 * through the poster, so a runnable always acts on the fragment its poster was built with.
 */
package jp.co.ixvano.carriermail.activity;

import jp.co.ixvano.carriermail.MailProtocolException3;

/**
 * アイテムをクリアするためのRunnableの実装.
 */
public class ClearItemsRunnable implements Runnable {
    /**
     * クリアするアダプタの参照を保持するオブジェクト.
     */
    public final ClearItemsPoster poster;

    /**
     * コンストラクタは、アイテムをクリアするアダプタを持つオブジェクトを
     * 受け取る.
     * 
     * @param parent
     *            アイテムをクリアするアダプタの所属するオブジェクト.
     */
    public ClearItemsRunnable(final ClearItemsPoster parent) {
        poster = parent;
    }

    /**
     * アダプタ内のアイテムをクリアする.
     */
    @Override
    public void run() {
        try {
            // A MailProtocolException3 from clearItems is swallowed, so run returns normally.
            poster.fragment.addressAdapter.clearItems();
        } catch (MailProtocolException3 e) {
        }
    }
}
