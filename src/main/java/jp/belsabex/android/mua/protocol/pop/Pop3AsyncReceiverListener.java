package jp.belsabex.android.mua.protocol.pop;

/**
 * <p>
 * POP3独自の処理結果が発生したとき呼び出される
 * リスナーインタフェースです。
 * </p>
 */
public interface Pop3AsyncReceiverListener {

	/**
	 * <p>
	 * メッセージ数が確定したときに呼び出されます。
	 * </p>
	 * 
	 * @param requestId requestごとにユニークな値。
	 * @param messageCount メッセージ数。
	 */
	public void onMessageCounted(int requestId, int messageCount);

	/**
	 * uid指定でメッセージ削除を予約した場合に呼ばれるメソッドです。
	 * 
	 * @param requestId
	 * @param bookeds
	 */
	public void onDeletionBookedWithUid(int requestId, String[] bookeds);


	/**
	 * count指定でメッセージ削除を予約した場合に呼ばれるメソッドです。
	 * 
	 * @param requestId
	 * @param booked
	 */
	public void onDeletionBookedWithCount(int requestId, int booked);

}
