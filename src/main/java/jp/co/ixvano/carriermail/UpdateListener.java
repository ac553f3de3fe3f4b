/*
 * Callback that UpdateQueue's worker calls for each drained entry, then once with MSG_TYPE_NONE
 * and nulls.
 */
package jp.co.ixvano.carriermail;

public interface UpdateListener {
	void onEntry(int type, Attachment2 attachment, String text);
}
