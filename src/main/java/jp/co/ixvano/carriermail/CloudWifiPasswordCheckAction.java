/*
 * Runs a cloud Wi-Fi password check as a background task and turns its outcome into a numeric
 * result code. run builds a request for CloudWifiPasswordCheckTask with no parameters and asks
 * VersionChecker to schedule a version check. It then hands the request and a
 * PasswordCheckCallback to ScheduleRegistrar. The callback later stores a code through
 * setResultCode and calls finish, and saveState copies the code into a Bundle; stop and release
 * only log.
 */
package jp.co.ixvano.carriermail;

import android.os.Bundle;

import jp.co.ixvano.carriermail.conn.task.CloudWifiPasswordCheckTask;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class CloudWifiPasswordCheckAction extends BaseTask {
	private final DcmPrettyLog logger = LogFactory
			.getLogger(StringDecoder.lastIndexOf(123, ""));

	/**
	 * Stays 10002 until the callback maps a result, so a check that never reports leaves this
	 * value in place.
	 */
	private int resultCode = 10002;

	// //////////////////////////////////////////////////////////////
	// BaseTask overrides.
	@Override
	public boolean run() {
		// Becomes true only once registration returns without a TaskRuntimeException; that
		// exception is swallowed and run then reports false.
		boolean started = false;
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(121, ""));

			// TaskRequest生成
			LoggingAsyncTask.TaskRequest request = new LoggingAsyncTask.TaskRequest<>(
					CloudWifiPasswordCheckTask.class, null);

			// callback生成
			PasswordCheckCallback callback = new PasswordCheckCallback();

			// The version check is scheduled on every run, before the request is registered.
			VersionChecker.getInstance().scheduleVersionCheck();

			ScheduleRegistrar.getInstance().register(request, callback);

			logger.printMethodExit(TextDecoder.valueOf("", 3));
			started = true;
		} catch (TaskRuntimeException e) {}
		return started;
	}

	@Override
	public void stop() {
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(6, ""));
			logger.printMethodExit(TextDecoder.valueOf("", 15));
		} catch (TaskRuntimeException e) {}
	}

	@Override
	public void release() {
		try {
			logger.printMethodEnter(StringDecoder.lastIndexOf(5, ""));
			logger.printMethodExit(TextDecoder.valueOf("", 2091));
		} catch (TaskRuntimeException e) {}
	}

	@Override
	public Bundle saveState() {
		Bundle state;
		try {
			state = new Bundle();
			state.putInt(StringDecoder.lastIndexOf(4, ""), getResultCode());
			state.putInt(StringDecoder.lastIndexOf(4, ""), resultCode);
		} catch (TaskRuntimeException e) {
			state = null;
		}
		return state;
	}

	final class PasswordCheckCallback implements LoggingAsyncTask.TaskCallback {
		public PasswordCheckCallback() {
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onResult(Object obj) {
			try {
				handleResult((CloudWifiPasswordCheckTask.Result) obj);
			} catch (TaskRuntimeException e) {}
		}

		@Override
		public void onProgress(Object... arg0) {
		}

		@Override
		public void onCancel() {
			try {
				// A cancelled check finishes with 10002 and leaves resultCode unchanged.
				finish(10002);
			} catch (TaskRuntimeException e) {}
		}

		public void handleResult(CloudWifiPasswordCheckTask.Result result) {
			// A null result finishes with 10002 and leaves resultCode as it was.
			if (result == null) {
				// パラメータが無いので、失敗
				finish(10002);
			} else {
				// Several outcomes share a code: FAILURE, TIME_OUT and ILLGALARG all give 1,
				// NETWORKERROR and ANDROIDERROR give 18, and any value not listed falls to 10002.
				switch (result.getCode()) {
				case SUCCESS:
					setResultCode(10000);
					break;
				case FAILURE:
				case TIME_OUT:
				case ILLGALARG:
					setResultCode(1);
					break;
				case NETWORKERROR:
				case ANDROIDERROR:
					setResultCode(18);
					break;
				case CERTIFICATIONERROR:
					setResultCode(20);
					break;
				case PASSWORDERROR:
					setResultCode(12114);
					break;
				case INTERNALERROR:
					setResultCode(12115);
					break;
				case SERVERERROR:
					setResultCode(12116);
					break;
				case SYSTEMERROR:
					setResultCode(13004);
					break;

				default:
					setResultCode(10002);
					break;
				}
				// Every non-null result finishes with 10000, failures included, so the detail
				// lives only in resultCode; for example PASSWORDERROR stores 12114 yet still
				// finishes with 10000.
				finish(10000);
			}
		}
	}

	@Override
	public void setResultCode(int result) {
		// Overridden to keep the code in this class's own field, which saveState writes out.
		resultCode = result;
	}

}
