/*
 * Runs the spam-report screen. startSpamReport builds an explicit intent carrying a subject and a
 * viewer type and launches this activity. onCreate requires a non-empty action and subject, and
 * createContentFragment builds a SpamReportFragment from a subject extra. The spamReportReady flag
 * is shared state: onResume tries to set it from a CarrierStatus query and registers a listener
 * that retries while it is false, and onPause removes that listener, so the registration lasts
 * only from resume to pause. onStateChanged closes the screen, reveals the send menu item, or
 * hands other messages to the base class on the main thread.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import jp.co.ixvano.carriermail.activity.SpamReportFragment;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class SpamReportActivity extends BaseActivity {

	private static final DcmPrettyLog LOG = (DcmPrettyLog) LogFactory
			.getLogger(StringResolver.valueOf("", 45));

	private static final boolean DEBUG_ENABLED = false;

	public static final String EMPTY = "";

	/**
	 * Holds the listener registered in onResume; onPause unregisters it.
	 */
	private ErrorCodes callbackRegistry = new ErrorCodes();

	/**
	 * Becomes true once CarrierStatus.openStatusActivity reports success; while it is false, each
	 * resume and each listener result tries again.
	 */
	private boolean spamReportReady = false;

	/**
	 * Read by onCreateOptionsMenu; only state message 6 sets it to true.
	 */
	private boolean showSendItem = false;

	/**
	 * Bound to the main looper; onStateChanged uses it to test the current thread and to repost
	 * work.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
	
	public final boolean isReady(){ return spamReportReady;}

	/**
	 * Writes the flag and returns the value written, or false if GuardedRuntimeException2 is
	 * caught.
	 */
	public static boolean setSpamReportReady(SpamReportActivity sr, boolean stateReady) {
		try {
			sr.spamReportReady = stateReady;
		} catch (GuardedRuntimeException2 e) {
			stateReady = false;
		}
		return stateReady;
	}

	public static boolean isSpamReportReady(SpamReportActivity sr) { return sr.spamReportReady;}
	
	/**
	 * スパム報告画面起動
	 * 
	 * @param activity
	 *            アクティビティ
	 */
	public static void startSpamReport(Activity activity, String subject) {
		// Stays 0 when the caller does not implement ViewerTypeProvider.
		int viewTpye = 0;
		if (activity instanceof ConnectionMonitor.ViewerTypeProvider) {
			viewTpye = ((ConnectionMonitor.ViewerTypeProvider) activity).getContainViewerType();
		}
		Intent intent = new Intent(activity, SpamReportActivity.class);
		intent.setAction(StringResolver.valueOf("", 4));
		intent.putExtra(StringResolver.valueOf("", 2805), subject);
		intent.putExtra(StringDecoder.lastIndexOf(13, ""), viewTpye);
		// If no activity matches the intent, the exception is swallowed and nothing is launched.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	public void initLifecycleCallbacks(){
		try {
			// If creation throws, the field stays null, and onResume and onPause check for null
			// before using it.
			lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
		} catch (GuardedRuntimeException2 e) {
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			LOG.printMethodLifeCycle(StringDecoder.lastIndexOf(77, ""));

			initLifecycleCallbacks();

			// Runs before super.onCreate. Its IllegalArgumentException is not caught here, because
			// only GuardedRuntimeException2 is handled.
			validateIntent();

			super.onCreate(savedInstanceState);
		} catch (GuardedRuntimeException2 e) {
		}
	}

	@Override
	public void onResume() {
		LOG.printMethodLifeCycle(StringDecoder.lastIndexOf(6, ""));

		if (lifecycleCallbacks != null) lifecycleCallbacks.onActivityResumed(this);

		super.onResume();
		// The status is queried only while not yet ready, so a ready screen does not open the
		// status activity again.
		if (!spamReportReady) {
			spamReportReady = CarrierStatus.openStatusActivity(this, CarrierStatus.queryStatus(this));
		}
		// Registers a fresh listener on every resume; the matching unregister call is in onPause.
		callbackRegistry.register(new ErrorCodes.ResultListener() {
			@Override
			public void onResult(ErrorCodes.ResultListener.ResultType result) {
				// Once the flag is true, later results are ignored.
				if (!isSpamReportReady(SpamReportActivity.this)){
					setSpamReportReady(SpamReportActivity.this, CarrierStatus.openStatusActivity(SpamReportActivity.this, result));
				}
			}
		});
	}

	@Override
	public void onPause() {
		LOG.printMethodLifeCycle(StringResolver.valueOf("", 4));

		if (lifecycleCallbacks != null) lifecycleCallbacks.onActivityPaused(this);

		super.onPause();

		callbackRegistry.unregister();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
		} catch (GuardedRuntimeException2 e) {
		}
	}

	@Override
	public String getActionBarTitle() {
		String title = null;
		try {
			title = getString(R.string.spam_mail_title);
		} catch (GuardedRuntimeException2 e) {
		}
		// Returns null if the string lookup throws.
		return title;
	}

	@Override
	public MailDetailFragment createContentFragment() {
		SpamReportFragment fragment = null;
		try {
			Intent intent = getIntent();
			String subject = intent.getStringExtra(StringDecoder.lastIndexOf(63, ""));
			fragment = SpamReportFragment.newInstance(subject);
		} catch (GuardedRuntimeException2 e) {
		}
		// Returns null if building the fragment throws.
		return fragment;
	}

	/**
	 * インテントのデータを検証する。
	 */
	private final void validateIntent() {

		Intent intent = getIntent();

		String actoin = intent.getAction();

		// An intent with an action but an empty subject passes this check and then throws at the
		// subject check below.
		if (TextUtils.isEmpty(actoin)) {
			LOG.error(StringDecoder.lastIndexOf(2067, "") + actoin
					+ StringDecoder.lastIndexOf(197, ""));
			throw new IllegalArgumentException();
		}
		String subject = intent.getStringExtra(StringDecoder.lastIndexOf(20, ""));
		if (TextUtils.isEmpty(subject)) {
			LOG.error(StringDecoder.lastIndexOf(205, "") + subject
					+ StringResolver.valueOf("", 200));
			throw new IllegalArgumentException();
		}

	}

	@Override
	public void onStart2() {
		try {
			ActionBar actionBar = getActionBar();
			// The background, the title colour and the shadow colour are all chosen by the viewer
			// type from getContainViewerType.
			actionBar.setBackgroundDrawable(ThemeHelper.loadDrawable(
					ThemeResources.ThemeKeys.ACTION_BAR_BACKGROUND, getContainViewerType()));

			TextView tv = (TextView) actionBar.getCustomView().findViewById(
					R.id.actionbarTitle);
			tv.setTextColor(ThemeHelper.loadColor(
					ThemeResources.ThemeKeys.ACTION_BAR_TITLE_COLOR, getContainViewerType()));
			// Shadow radius 1, no horizontal offset, and 2 pixels down.
			tv.setShadowLayer(1.0F, 0.0F, 2.0F,
					ThemeHelper.loadColor(ThemeResources.ThemeKeys.ACTION_BAR_TITLE_SHADOW_COLOR,
							getContainViewerType()));
		} catch (GuardedRuntimeException2 e) {
		}
	}

	@Override
	public void onStateChanged(final int msg) {
		// Message -3 closes the screen, message 6 shows the send item, and any other message goes
		// to the base class.
		if (msg == -3) {
			finish();
		} else if (msg == 6) {
			showSendItem = true;
			// Makes Android rebuild the menu, so onCreateOptionsMenu applies the new showSendItem
			// value.
			invalidateOptionsMenu();
		} else {
			// Off the main thread, the runnable calls this method again on the main looper, where
			// the test passes and the message reaches super.
			if (Thread.currentThread() == mainHandler.getLooper().getThread()) {
				super.onStateChanged(msg);
			} else {
				BaseActivity.LOG.debug(StringDecoder.lastIndexOf(-84, ""));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							onStateChanged(msg);
						} catch (GuardedRuntimeException2 e) {
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem menuItem = menu.findItem(R.id.mail_edit_send);
		// The menu built by the superclass may lack this item, and then visibility is left alone.
		if (menuItem != null) {
			menuItem.setVisible(showSendItem);
		}
		return true;
	}

}
