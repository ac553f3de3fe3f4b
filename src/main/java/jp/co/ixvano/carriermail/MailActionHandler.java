/*
 * Contract for requesting an action on a MailItem, reporting the resulting item, or a flag and
 * boolean on failure.
 */
package jp.co.ixvano.carriermail;

public interface MailActionHandler {
	
	public static interface ActionCallback {
		public void onSuccess(MailItem result);
		public void onFailure(MailFlag flag, boolean value);
	}
	
	public void request(MailItem subject, ActionCallback callback);
	public void onResult(MailItem subject, MailFlag flag, boolean value);
}
