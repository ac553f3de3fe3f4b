/*
 * Adds one address item to the fragment's addressAdapter when run, so the addition can be handed
 * to a thread or handler as a Runnable. The fragment and the item are fixed when it is built.
 */
package jp.co.ixvano.carriermail.activity;

import jp.co.ixvano.carriermail.MailAddressException3;

/**
 * アダプタにアイテムを追加するためのRunnableの実装.
 */
public class AddItemRunnable implements Runnable {
	/**
	 * アイテムを追加するアダプタの所属するフラグメント.
	 */
	public final MailEditAbstractFragment fragment;
    
	/**
	 * アイテム追加対象となるMailAddressEditItem. 
	 */
    public final MailEditAbstractFragment.MailAddressEditItem item;
	/**
	 * コンストラクタは、アイテムを追加するアダプタの所属する
	 * フラグメント参照を受け取る.
	 * @param frag アイテムを追加するアダプタの所属するフラグメント.
	 * @param itemAdded 追加対象のアイテム.
	 */
	public AddItemRunnable(final MailEditAbstractFragment frag,
			final MailEditAbstractFragment.MailAddressEditItem itemAdded) {
		fragment = frag;
        item = itemAdded;
	}
	
	/**
	 * アダプタ内にアイテムを追加する.
	 */
	@Override
	public void run() {
		try {
            // A MailAddressException3 thrown by addItem is caught and dropped here, so run returns
            // normally when it happens.
            fragment.addressAdapter.addItem(item);
		} catch (MailAddressException3 e) {
		}
	}
}
