/*
 * Callback that receives a task id and the UIDs a UID search matched.
 */
package jp.co.ixvano.carriermail;

public interface ListResultListener {
	public abstract void onListResult(int id, String uids[]);
}
