/*
 * Task callback bound to one MailboxManager and one TransferListener2 for a cloud sync task.
 * Completion results are cast to SyncResult and passed to onResult, and cancellation also records
 * a CLOUD_SYNC reason with Analytics. A progress update carrying a RECEIVING_CARRIER CarrierEvent
 * moves the manager to state 13007 with the listener.
 */
package jp.co.ixvano.carriermail;

import java.util.Arrays;

import jp.co.ixvano.carriermail.conn.task.CloudSyncOrdinarilyTask;

public final class ReceiverCallback extends MailboxManager.TaskCallback {
	public final MailboxManager this$0$;
	public final TransferListener2 val$listener;
	
	public ReceiverCallback(MailboxManager mailboxmanager, TransferListener2 transferlistener2)
	{
		// TaskCallback is an inner class of MailboxManager, so its constructor needs the enclosing
		// instance through this qualified super call.
		mailboxmanager.super();
		this$0$ = mailboxmanager;
		val$listener = transferlistener2;
	}
	
	@Override
	public void onPostExecute(Object result) {
		try {
			onResult((CloudSyncOrdinarilyTask.SyncResult) result);
        } catch (ReceiverException2 re) {
        }
	}

	@Override
	public void onCancelled() {
        try {
        	super.onCancelled();
			Analytics.getInstance().setReason(Analytics.NotifyReason.CLOUD_SYNC, true);
		} catch (ReceiverException2 e) {
		}
	}

	@Override
	public void onResult(CloudSyncOrdinarilyTask.SyncResult result) {
        try {
			super.onResult(result);
		} catch (ReceiverException2 e) {
		}
	}

	@Override
	public void onProgressUpdate(Object... params) {
		super.onProgressUpdate(params);
		// Empty or malformed progress updates are logged and ignored rather than thrown.
		if (params == null || params.length < 1) {
			MailboxManager.getLog(this$0$).error(StringDecoder.lastIndexOf(5, "") + Arrays.toString(params));
			return;
		}		
		if (params[0] == null || !(params[0] instanceof CarrierEvent)) {
			MailboxManager.getLog(this$0$).error(StringDecoder.lastIndexOf(1953, "") + params[0]);
			return;
		}
		
		CarrierEvent e = (CarrierEvent) params[0];
		if (e.getType() == CarrierEvent.Type.RECEIVING_CARRIER) {
			MailboxManager.changeState(this$0$, 13007, true, val$listener);
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}
}
