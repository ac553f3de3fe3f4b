/*
 * Tracks the tracked activity now in front through lifecycle callbacks and, on process state
 * changes from StateMonitor, starts LauncherActivity from it. register() must run first, since it
 * hooks both the lifecycle callbacks and the StateMonitor listener. A START event in the state
 * that fits the current connection mode launches at once if a tracked activity is in front.
 * Otherwise it sets pendingLaunch, so the next tracked onActivityResumed launches instead; STOP
 * with nothing in front clears the flag. EulaViewer, WrapperActivity2 and the current home
 * activity are never tracked.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import jp.co.ixvano.carriermail.activity.EulaViewer;
import jp.co.ixvano.carriermail.activity.WrapperActivity2;

/**
 * The Class ActivityTracker.
 */
public class ActivityTracker implements StateMonitor.Listener,
		Application.ActivityLifecycleCallbacks {

	private static final boolean DEBUG_ENABLED = false;

	/**
	 * Instance.
	 */
	private static ActivityTracker INSTANCE = null;

	static {
		try {
			// The single instance is built when the class loads; getInstance only returns it.
			INSTANCE = new ActivityTracker();
		} catch (MailAddressException5 e) {
		}
	}

	public Logger logger = LoggerFactory.getLogger(StringLookup
			.lastIndexOf(-24, ""));
	/**
	 * Top activity.
	 */
	private Activity topActivity = null;
	private Activity homeActivity = null;
	/**
	 * Set by a START event that arrives while no tracked activity is in front; onActivityResumed
	 * uses it and then resets it.
	 */
	private boolean pendingLaunch = false;

	/**
	 * Instance.
	 */
	public static ActivityTracker getInstance() {
		return INSTANCE;
	}

	private ActivityTracker() {
		super();
	}

	/**
	 * アクティビティトラッキングを有効にする。
	 *
	 * @param application
	 */
	public void register(Application application) {
		try {
			application.registerActivityLifecycleCallbacks(this);
			StateMonitor.getInstance().addListener(this);
		} catch (MailAddressException5 e) {
		}
	}

	/**
	 * ホームアクティビティを設定する。
	 *
	 * @param activity ホームアクティビティ
	 */
	public void setHomeActivity(Activity activity) {
		try {
			logger.printMethodEnter(StringTable.valueOf("", 4));
			// isTrackable excludes the home activity only while this reference is set;
			// onActivityPaused clears it.
			homeActivity = activity;
			logger.printMethodExit(StringTable.valueOf("", 4));
		} catch (MailAddressException5 e) {
		}
	}

	/**
	 * ステータス変更通知。
	 * 前面のアクティビティがあれば起動し、なければ次の再開時まで起動を保留する。
	 */
	@Override
	public void onStateChanged(final StateMonitor.ProcessState state,
			final StateMonitor.ProcessEvent event) {
		try {
			logger.printMethodEnter(StringLookup.lastIndexOf(24, ""));
			// Only a state that isRelevantState accepts for the current connection mode can launch
			// or change pendingLaunch.
			if (isRelevantState(state) == true) {
				if (topActivity != null) {
					if (event == StateMonitor.ProcessEvent.START) {
						launchActivity();
					}
				} else {
					// With no tracked activity in front, START is remembered and STOP withdraws
					// it; any other event leaves the flag unchanged.
					if (event == StateMonitor.ProcessEvent.START) {
						pendingLaunch = true;
					} else if (event == StateMonitor.ProcessEvent.STOP) {
						pendingLaunch = false;
					}
				}
			}
			logger.printMethodExit(StringTable.valueOf("", 5));
		} catch (MailAddressException5 e) {
		}
	}

	/**
	 * 現在の通信状態にもとづき対応するプロセスの状態かを返す。
	 */
	private final boolean isRelevantState(final StateMonitor.ProcessState state) {
		// A new ConnectionMonitor is built on each call, so the mode is read fresh for every
		// event.
		final ConnectionMonitor connection = new ConnectionMonitor();
		final int networkState = connection.resolveMode();
		boolean result = false;
		// Mode 2 accepts only FOREGROUND and mode 3 only BACKGROUND; any other mode returns false,
		// so the state change is ignored.
		if (networkState == 2) {
			result = (state == StateMonitor.ProcessState.FOREGROUND);
		} else if (networkState == 3) {
			result = (state == StateMonitor.ProcessState.BACKGROUND);
		}
		return result;
	}

	/**
	 * アクティビティ起動処理。
	 */
	private final void launchActivity() {
		try {
			// The intent starts from topActivity, so it must be non-null here; both callers set or
			// check it just before calling.
			final Intent requestIntent = new Intent(topActivity,
					LauncherActivity.class);
			requestIntent.putExtra(StringLookup.lastIndexOf(3, ""), 1387);
			topActivity.startActivity(requestIntent);
		} catch (MailAddressException5 e) {
		}
	}

	/**
	 * アクティビティがトラッキング対象かを判別する。
	 *
	 * @return true, アクティビティのトラッキング対象
	 */
	private final boolean isTrackable(Activity activity) {
		boolean result = false;
		try {
			// homeActivity is compared by reference; while it is null, any activity other than the
			// two excluded types is trackable.
			result = !(activity instanceof EulaViewer)
					&& !(activity instanceof WrapperActivity2)
					&& activity != homeActivity;
		} catch (MailAddressException5 e) {
		}
		return result;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
		logger.printMethodEnter(StringLookup.lastIndexOf(32, ""));
		// Because homeActivity is cleared before the check, the paused home activity counts as
		// trackable, and topActivity is cleared too. On its next resume it becomes the top
		// activity unless setHomeActivity is called again.
		if (homeActivity == activity) {
			homeActivity = null;
		}
		if (isTrackable(activity) == true) {
			topActivity = null;
			logger.printMethodExit(StringLookup.lastIndexOf(44, ""));
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		try {
			logger.printMethodEnter(StringLookup.lastIndexOf(2331, ""));
			if (isTrackable(activity) == true) {
				topActivity = activity;
				if (pendingLaunch == true) {
					launchActivity();
					// The flag is reset even if the launch failed, because launchActivity swallows
					// its own MailAddressException5.
					pendingLaunch = false;
				}
				logger.printMethodExit(StringLookup.lastIndexOf(50, ""));
			}
		} catch (MailAddressException5 e) {
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}
}
