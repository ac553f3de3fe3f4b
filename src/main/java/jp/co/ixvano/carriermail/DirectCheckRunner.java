/*
 * Runs one subscription refresh on a CarrierMailManager as a task and finishes with whatever
 * status the manager reports back.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;

public class DirectCheckRunner extends BaseTask {
	private CarrierMailManager source;
	public DirectCheckRunner(CarrierMailManager src) {
		source = src;
	}
	private final ResultCallback3 callback = new ResultCallback3() {
		@Override
		public void onStatus(int result) {
			try {
				finish(result);
			} catch (CheckTimeoutException e) {}
		}
		@Override
		public void onStatusDetail(int what, int arg) {
		}
	};
	
	@Override
	public boolean run() {
		// The manager reports through callback.onStatus, which finishes with that status; a false
		// return means no report is coming, so run finishes at once with 10002.
		boolean result = source.refreshSubscriptions(callback);
		if (result == false) {
			finish(10002);
		}
		return result;
	}
	
	@Override
	public void stop() {
		try {
			// Stopping finishes with 10001; a CheckTimeoutException thrown by finish is ignored.
			finish(10001);
		} catch (CheckTimeoutException e) {}
	}
	
	@Override
	public void release() {}
	
	@Override
	public Bundle saveState() {
		Bundle bundle;
		try {
			bundle = new Bundle();
			bundle.putInt(StringDecoder.lastIndexOf(3, ""), getResultCode());
		} catch (CheckTimeoutException e) {
			bundle = null;
		}
		return bundle;
	}
}
