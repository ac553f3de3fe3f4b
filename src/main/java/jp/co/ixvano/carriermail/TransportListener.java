/*
 * Listener contract for transport state changes, progress, results and errors. The EVENT_
 * constants are int codes of the same type as the event parameter of onResult and onError; their
 * values are not contiguous (0 to 3, 11, 12, 14 to 17 and 21), so compare against the constants
 * rather than by range.
 */
package jp.co.ixvano.carriermail;

import java.io.IOException;

public interface TransportListener {

	  static final int EVENT_START = 0;
	  static final int EVENT_PROGRESS = 1;
	  static final int EVENT_DONE = 2;
	  static final int EVENT_RETRY = 3;
	  static final int EVENT_ABORT = 11;
	  static final int EVENT_TIMEOUT = 12;
	  static final int EVENT_RESULT = 14;
	  static final int EVENT_FAILED = 15;
	  static final int EVENT_WAIT = 16;
	  static final int EVENT_CLOSE = 17;
	  static final int EVENT_UNKNOWN = 21;
	  

	  void onStateChanged(int state);
	  void onResult(int event, int code, IOException exception, String message, String detail, String[] lines);
	  void onProgress(int progress);
	  void onError(int event, IOException exception, String message);
}
