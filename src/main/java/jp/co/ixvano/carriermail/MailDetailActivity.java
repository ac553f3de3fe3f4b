/*
 * Shows one mail in detail. onCreate reads the mail id, account, mode, positions and attachment
 * ids from the launching Intent, opens the mail through a FolderLoader, and places a
 * MailDetailFragment2 in the fragment container; showMailFragment later swaps in a MailFragment on
 * the back stack. Loader 1 supplies the folder list that fills the action-bar spinner and answers
 * the folder queries; onResume restarts it, onPause destroys it, and folder-change callbacks
 * restart it. Most callback methods turn fragment requests into Intents for other activities,
 * catching launch failures and showing numbered dialogs. Results of started activities are stored
 * in onActivityResult and handed to fragments only from onResume.
 */
package jp.co.ixvano.carriermail;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixvano.carriermail.activity.AbstractWelcomeActivity;
import jp.co.ixvano.carriermail.activity.FolderListActivity;
import jp.co.ixvano.carriermail.activity.MailListActivity;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class MailDetailActivity extends Activity implements MailPageFragment.Callback,
	MailFragment.Callback, MailDetailFragment2.DetailHost, SpinnerMenuBuilder.OnItemActionListener,
	FolderObserver, FragmentHost, LifecycleListener, BaseDialogFragment3.DialogCallback, TaskFactory,
	ConnectionMonitor.ViewerTypeProvider {

	public static final String EMPTY_NAME = "";
	private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringPool.lastIndexOf(75, ""));
	private String mailId = StringPool.lastIndexOf(83, "");
	private String accountId = StringPool.lastIndexOf(3213, "");
	/**
	 * Only 1, 2 and 3 survive onCreate; any other value from the Intent is reset to 1 before it is
	 * passed to the fragment.
	 */
	private int mode = 1;
	private ArrayList<String> attachmentIds;
	/**
	 * Defaults to -1 and is forced back to -1 in onCreate whenever accountId is not blank, so a
	 * position is only forwarded when no account is given.
	 */
	private int mailPosition = -1;
	private int folderPosition = -1;
	/**
	 * Created once in onCreate with the final viewer type, then released and nulled in onDestroy;
	 * both getFolderLoader methods return this same instance.
	 */
	private FolderLoader mailboxManager;
	/**
	 * Built in a field initializer, so it is bound to the thread that constructs the activity; it
	 * goes to the FolderLoader and is handed out by getHandler.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Gets a result listener in onResume and is cleared in onPause, so status results reach
	 * openStatusActivity only while the activity is resumed.
	 */
	private ErrorCodes menuHolder = new ErrorCodes();
	/**
	 * Latest successful load of loader 1, or null after a failed load; getFoldersOfType,
	 * getPrimaryFolder and reloadFolderData all read it.
	 */
	private MessageListLoader.LoadResult folderListResult;
	/**
	 * Created lazily by the first successful load or by reloadFolderData, then reused for every
	 * rebind.
	 */
	private SpinnerMenuBuilder spinnerMenuBuilder = null;
	/**
	 * Drives the repeated refreshDisplay calls that showMailFragment starts; being a field
	 * initializer it runs on the constructing thread's looper.
	 */
	private Handler delayedHandler = new DelayedMessageHandler();
	/**
	 * Reset to 0 by showMailFragment and raised by one for each re-post in DelayedMessageHandler,
	 * which stops re-posting once it reaches MAX_RETRY_COUNT.
	 */
	private int retryCount = 0;
	private final String reservedKey = StringPool.lastIndexOf(4, "");
	/**
	 * Holds the last value returned by openStatusActivity; once true, the guards in onResume and
	 * the listener stop further calls and onSaveInstanceState skips saving. Only setSuppressSave
	 * can set it back.
	 */
	private boolean suppressSave;
	/**
	 * Recomputed in onCreateOptionsMenu only on target models; when true and no MailFragment is
	 * present, no menu is inflated.
	 */
	private boolean finishing;
	/**
	 * True only between onResume and onPause, and only when lifecycleCallbacks exists; while
	 * false, onKeyUp consumes every key release.
	 */
	private boolean resumed;
	/**
	 * Holds the latest onActivityResult until dispatchPendingResult consumes it in onResume; a
	 * second result arriving before that replaces the first.
	 */
	private ActivityResultHolder pendingResult;
	/**
	 * Chosen once in onCreate and read through getContainViewerType by the FolderLoader, the
	 * folder loader, every theme lookup and several outgoing Intents.
	 */
	private int viewerType;
	/**
	 * Stays null when the factory throws MailRecvException; then the lifecycle notifications are
	 * skipped and resumed never becomes true.
	 */
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

	public static final String EMPTY_KEY = "";
	public static final String EMPTY_VALUE = "";
	public static final String EMPTY_TITLE = "";
	public static final String EMPTY_TEXT = "";
	public static final String EMPTY_TOKEN = "";
	public static final String EMPTY_TAG = "";
	public static final String EMPTY_PATH = "";
	public static final String EMPTY_LABEL = "";
	public static final String EMPTY_ID = "";
	public static final String EMPTY_SUBJECT = "";

	/**
	 * The three request codes are matched in dispatchPendingResult; the first two are passed to
	 * startActivityForResult by the explorer export methods.
	 */
	public static final int REQUEST_CODE_EXPORT_FILE = 4097;
	public static final int REQUEST_CODE_SAVE_FILE = 4098;
	public static final int REQUEST_CODE_CONFIRM = 4099;

	@Override
	public int getContainViewerType() {
		return viewerType;
	}

	public void initLifecycleCallbacks() {
		try {
			// A MailRecvException is swallowed, leaving lifecycleCallbacks null with the
			// consequences noted on that field.
			lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Setup order matters: the viewer type must be settled before the FolderLoader and the
		// theme calls read it, and the custom action-bar view must exist before
		// applyActionBarStyle and the spinner binding look up views inside it.
		log.printMethodLifeCycle(StringPool.lastIndexOf(-11, ""));
		super.onCreate(savedInstanceState);
		final Intent intent = getIntent();
		// This first read only feeds the viewer-type lookup below; mailId is overwritten further
		// down from a different extra.
		mailId = intent.getStringExtra(StringTable.valueOf("", 101));

		final boolean fromWelcome = intent.getBooleanExtra(
			AbstractWelcomeActivity.EXTRA_FROM_WELCOME, false);
		// From the welcome screen, the viewer type starts at 0 and is taken from the mail's
		// provider. A CarrierMailException keeps 0 with a warning, while any other
		// RuntimeException finishes the activity before anything else is set up.
		if (fromWelcome) {
			viewerType = 0;
			if (mailId != null) {
				try {
					viewerType =
						CarrierMailHelper.getProvider(mailId);

				} catch (final CarrierMailException e) {
					log.warn(StringTable.valueOf("", 4));
				} catch (final RuntimeException e) {
					log.error(StringTable.valueOf("", 3245), e);
					finish();
					return;
				}
			}
		} else {
			// Otherwise the viewer type comes straight from an int extra, defaulting to 0.
			viewerType = getIntent().getIntExtra(StringPool.lastIndexOf(93, ""), 0);
		}
		if (mailboxManager == null) {
			mailboxManager = new FolderLoader(false, uiHandler, getContainViewerType());
		}
		initLifecycleCallbacks();
		// An Intent whose action is null or differs from the expected key finishes the activity
		// before any layout is set, so none of the later fields are filled.
		if (intent.getAction() == null || !StringPool.lastIndexOf(5, "").equals(intent.getAction())) {
			log.warn(StringPool.lastIndexOf(210, ""));
			finish();
			return;
		} else {
			mailId = intent.getStringExtra(StringPool.lastIndexOf(595, ""));
			accountId = intent.getStringExtra(StringPool.lastIndexOf(6, ""));
			mode = intent.getIntExtra(StringPool.lastIndexOf(4, ""), 1);
			mailPosition = intent.getIntExtra(StringPool.lastIndexOf(399, ""), -1);
			folderPosition = intent.getIntExtra(StringTable.valueOf("", 3), -1);
			attachmentIds = intent.getStringArrayListExtra(StringTable.valueOf("", 4));
		}
		// Looks up the dialog tagged 10402, which is shown when the mail cannot be opened, to find
		// out whether it already exists, for instance after recreation.
		final BaseDialogFragment3 df =
			(BaseDialogFragment3) getFragmentManager().findFragmentByTag(String.valueOf(10402));

		// Setup continues only when restoring state with no 10402 dialog present, or when mailId
		// is not blank and openMail succeeds. Otherwise the dialog is shown at most once and the
		// method returns without a layout; that dialog's positive click or dismissal finishes the
		// activity.
		if (!((savedInstanceState != null && df == null)
			|| (MailUtils.isNotBlank(mailId) && mailboxManager.openMail(mailId, null)))) {
			log.warn(StringPool.lastIndexOf(-4, ""));
			if (df == null) {
				DialogLauncher.show(this, 10402);
			}
			return;
		}
		if (MailUtils.isNotBlank(accountId)) {
			mailPosition = -1;
		}
		if (mode != 1 && mode != 3 && mode != 2) {

			mode = 1;
		}

		setContentView(R.layout.activity_mail_detail);
		final ActionBar actionBar = getActionBar();
		actionBar
			.setCustomView(getLayoutInflater().inflate(
				R.layout.actionbar_layout_subtitle_spinner, null));
		actionBar.setDisplayShowCustomEnabled(true);

		final FragmentManager fragmentManager = getFragmentManager();
		// After recreation the fragment manager already holds the fragment under its class-name
		// tag, so it is reused and only has paging re-enabled; a new fragment receives all Intent
		// values as arguments instead.
		MailDetailFragment2 fragment =
			(MailDetailFragment2) fragmentManager.findFragmentByTag(MailDetailFragment2.class
				.getName());
		if (fragment == null) {
			fragment = new MailDetailFragment2();
			Bundle args = new Bundle();
			args.putString(StringTable.valueOf("", 649), mailId);
			args.putString(StringPool.lastIndexOf(1083, ""), accountId);
			args.putInt(StringTable.valueOf("", 60), mode);
			args.putInt(StringPool.lastIndexOf(82, ""), mailPosition);
			args.putInt(StringTable.valueOf("", 162), folderPosition);
			args.putStringArrayList(StringTable.valueOf("", 1881), attachmentIds);
			fragment.setArguments(args);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.fragment_container, fragment, MailDetailFragment2.class.getName());
			ft.commit();
		} else {
			fragment.setPagingEnabled(true);
		}
		startPageLoadFlow();
		applyActionBarStyle();
		applyWindowStyle();

		setTheme(RecordEntry.ThemeColors.getThemeStyle());
		invalidateOptionsMenu();

		// The results of loader 1 arrive in folderLoaderCallbacks.onLoadFinished, which fills
		// folderListResult and the spinner.
		getLoaderManager().initLoader(1, null, folderLoaderCallbacks);
	}

	@Override
	public void onStart() {
		try {
			log.printMethodLifeCycle(StringPool.lastIndexOf(-23, ""));
			super.onStart();
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void onResume() {
		log.printMethodLifeCycle(StringTable.valueOf("", 111));
		// resumed is set only here, so it stays false for the whole lifetime if the lifecycle
		// callbacks could not be created.
		if (lifecycleCallbacks != null) {
			lifecycleCallbacks.onActivityResumed(this);
			resumed = true;
		}
		super.onResume();
		// Checks the carrier status once at resume, then registers a listener so later results can
		// also open the status screen, until a call returns true.
		if (!suppressSave) {
			suppressSave = CarrierStatus.openStatusActivity(this, CarrierStatus.queryStatus(this));
		}
		menuHolder.register(new ErrorCodes.ResultListener() {

			@Override
			public void onResultReceived(final ErrorCodes.ResultListener.ResultType result) {
				if (!suppressSave) {
					suppressSave = CarrierStatus.openStatusActivity(MailDetailActivity.this, result);
				}
			}
		});
		ListenerRegistry.getInstance().register(this);
		// onPause destroys loader 1, so on a normal resume getLoader returns null and the loader
		// is restarted; the restart also covers a loader that exists but is not started.
		Loader<MessageListLoader.LoadResult> loader = getLoaderManager().getLoader(1);
		if (loader == null || (loader != null && !loader.isStarted())) {
			getLoaderManager().restartLoader(1, null, folderLoaderCallbacks);
		}
		// Runs last, so a result stored while the activity was paused is handled only after
		// listeners and the loader are back in place.
		dispatchPendingResult();
	}

	@Override
	public void onPause() {
		log.printMethodLifeCycle(StringPool.lastIndexOf(2601, ""));
		if (lifecycleCallbacks != null) {
			lifecycleCallbacks.onActivityPaused(this);
			resumed = false;
		}
		super.onPause();
		ListenerRegistry.getInstance().unregister(this);
		// Destroying loader 1 stops updates while paused, but folderListResult keeps its last
		// value until the next load.
		getLoaderManager().destroyLoader(1);
		menuHolder.clear();
		// Closing the options menu here stops it from staying open across pause.
		closeOptionsMenu();
	}

	@Override
	public void onRestart() {
		try {
			log.printMethodLifeCycle(StringTable.valueOf("", 140));
			super.onRestart();
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void onStop() {
		try {
			log.printMethodLifeCycle(StringPool.lastIndexOf(4, ""));
			super.onStop();
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void onDestroy() {
		log.printMethodLifeCycle(StringPool.lastIndexOf(-42, ""));
		super.onDestroy();
		if (mailboxManager != null) {
			// Releasing here pairs with the creation in onCreate; the null keeps later calls from
			// reusing the released instance.
			mailboxManager.release();
			mailboxManager = null;
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		log.printMethodLifeCycle(StringPool.lastIndexOf(4, ""));
		// When status handling has taken over, super is skipped, so nothing, fragment state
		// included, is written to outState.
		if (!suppressSave) {
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		try {
			log.printMethodLifeCycle(StringPool.lastIndexOf(231, ""));
			super.onRestoreInstanceState(savedInstanceState);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// On target models, finishing mirrors whether the detail fragment is in its
		// ATTACHMENT_LIST display state.
		if (DeviceModelChecker.isTargetModel()) {
			MailDetailFragment2 fragment =
				(MailDetailFragment2) getFragmentManager().findFragmentByTag(
					MailDetailFragment2.class.getName());
			if (fragment != null
				&&
				fragment.getDisplayState() == MailPageFragment.DisplayState.ATTACHMENT_LIST) {
				finishing = true;
			} else {
				finishing = false;
			}
		}
		// With a MailFragment present, the attachment-list menu is inflated only for mail types
		// other than 4 and 5. The method still returns true when the mail is not found or the type
		// is excluded, which shows an empty menu.
		if (isAttachmentListShown()) {
			final DownloadRequest request = mailboxManager.findMail(mailId);
			if (request != null) {
				if (request.getMailType() != 4
					&& request.getMailType() != 5) {
					getMenuInflater().inflate(R.menu.menu_mail_detail_attachlist, menu);
				}
			}
			return true;
		} else if (!finishing) {
			getMenuInflater().inflate(R.menu.menu_mail_detail, menu);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Operator precedence makes this `!tryAcquire() || (not create && not help &&
		// isDetailFinishing())`. A click refused by the throttle is swallowed, and while the
		// visible fragment is locked or updating, only create-new-mail and help get through.
		if (!ClickThrottle.tryAcquire() || item.getItemId() != R.id.menu_create_new_mail
			&& item.getItemId() != R.id.menu_help && isDetailFinishing()) {
			return true;
		}
		switch (item.getItemId()) {
			case R.id.menu_create_new_mail:
				MailEditActivity.startMailEditWithUri(this, null);
				return true;

			case R.id.menu_mail_settings:
				PropertyTopActivity.launchFrom(this);
				return true;

			case R.id.menu_help:
				HelpActivity.launch(this);
				return true;

			// On target models the home button stops the detail fragment's page load; elsewhere it
			// is consumed without any action.
			case android.R.id.home:
				if (DeviceModelChecker.isTargetModel()) {
					MailDetailFragment2 fragment =
						(MailDetailFragment2) getFragmentManager().findFragmentByTag(
							MailDetailFragment2.class.getName());
					if (fragment != null) {
						fragment.stopPageLoad();
					}
				}
				return true;

			default:
				// Unhandled items release the throttle before falling through to the default
				// handling.
				ClickThrottle.cancelRelease();
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onUserInteraction() {
		try {
			super.onUserInteraction();
			// Every user interaction schedules a throttle check, which together with tryAcquire
			// limits how quickly menu clicks are accepted.
			ClickThrottle.scheduleCheck();
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void openMailUri(final String msgId) {
		try {
			MailEditActivity.startMailEditWithUri(this, msgId);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void showMailFragment(final String entity) {
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The MailFragment gets the entity, attachment ids and account, plus the detail fragment's
		// current folder id when MailFilter reports the account and ids as excluded.
		if (ft != null) {
			MailFragment fragment = new MailFragment();
			fragment.setCallback(this);
			Bundle args = new Bundle();
			args.putString(StringPool.lastIndexOf(2397, ""), entity);
			args.putStringArrayList(StringTable.valueOf("", 1155), attachmentIds);
			args.putString(StringTable.valueOf("", 30), accountId);

			if (MailFilter.isExcluded(accountId, attachmentIds)) {
				MailDetailFragment2 detailFragment =
					(MailDetailFragment2) getFragmentManager().findFragmentByTag(
						MailDetailFragment2.class.getName());
				if (detailFragment != null) {
					args.putString(StringTable.valueOf("", 14), detailFragment.getCurrentFolderId());
				}
			}

			fragment.setArguments(args);
			MailDetailFragment2 detailFragment =
				(MailDetailFragment2) getFragmentManager().findFragmentByTag(
					MailDetailFragment2.class.getName());
			// The current page is captured before the replace so that the delayed handler can
			// refresh it afterwards.
			MailPageFragment currentPage = null;
			if (detailFragment != null) {
				detailFragment.clearAndDismiss();
				currentPage = detailFragment.getCurrentPage();
			}
			// MailFragment is added under its class-name tag, and isAttachmentListShown detects
			// this screen by that tag.
			ft.replace(R.id.fragment_container, fragment, MailFragment.class.getName());
			ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
			MailPagerAdapter adapter = (MailPagerAdapter) pager.getAdapter();
			// The window of pager pages kept alive is clamped to the adapter range. For example,
			// index 5 with offscreen limit 1 and 10 pages gives 4 to 6; index 0 gives 0 to 1;
			// index 9 gives 8 to 9.
			int index = pager.getCurrentItem();
			int startIndex =
				index - pager.getOffscreenPageLimit() < 0 ? 0 : index - pager.getOffscreenPageLimit();
			int endIndex =
				index + pager.getOffscreenPageLimit() >= adapter.getCount() ? adapter.getCount() - 1
					: index + pager.getOffscreenPageLimit();

			// Each fragment the adapter returns for those positions that is already added is
			// removed in the same transaction, so none of them stays attached under the
			// MailFragment.
			for (int loopIndex = startIndex; loopIndex <= endIndex; loopIndex++) {
				Fragment frg = (Fragment) adapter.instantiateItem(pager, loopIndex);
				if (frg != null && frg.isAdded()) {
					ft.remove(frg);
				}
			}

			// The back stack entry lets onDone's popBackStack, or the back key, restore the detail
			// fragment and its pages.
			ft.addToBackStack(null);
			ft.commit();
			invalidateOptionsMenu();
			// Starts the refresh cycle. The first message fires after 250 ms, and the handler
			// re-posts while retryCount is below 4, giving five refreshDisplay calls, roughly 250,
			// 500, 750, 1000 and 1250 ms after the swap.
			retryCount = 0;
			Message msg = delayedHandler.obtainMessage();
			msg.obj = currentPage;
			delayedHandler.sendMessageDelayed(msg, HANDLER_DELAY_MS);
		}
	}

	private static final int MAX_RETRY_COUNT = 4;
	private static final int HANDLER_DELAY_MS = 250;

	@Override
	public void openExplorerExport() {
		final Intent exportIntent = new Intent(this, ExplorerActivity.class);
		exportIntent.setAction(StringTable.valueOf("", 119));
		// The result comes back with REQUEST_CODE_SAVE_FILE and goes to MailFragment.handleResult
		// when it exists, otherwise to MailDetailFragment2.handleSaveResult.
		exportIntent.putExtra(StringPool.lastIndexOf(351, ""), 1);
		exportIntent.putExtra(StringTable.valueOf("", 66), R.string.explorer_attach_export_title);
		exportIntent.putExtra(StringTable.valueOf("", 64), CarrierMailApplication.getAppInstance().getPathCache());

		final ArrayList<String> filters = new ArrayList<String>();
		filters.add(EMPTY_NAME);
		exportIntent.putExtra(StringPool.lastIndexOf(34, ""), filters);
		exportIntent.putExtra(StringTable.valueOf("", 13), getContainViewerType());
		try {
			// A missing target activity is only logged, and no dialog is shown.
			startActivityForResult(exportIntent, REQUEST_CODE_SAVE_FILE);
		} catch (final ActivityNotFoundException e) {
			log.warn(e);
		}
	}

	@Override
	public void openExplorerExportMail() {
		final Intent exportIntent = new Intent(this, ExplorerActivity.class);
		exportIntent.setAction(StringPool.lastIndexOf(107, ""));
		exportIntent.putExtra(StringTable.valueOf("", 1595), 3);
		exportIntent.putExtra(StringPool.lastIndexOf(-4, ""), R.string.explorer_mail_export_title);
		final ArrayList<String> filters = new ArrayList<String>();
		// The only file filter is the extension string resource, and the result returns under
		// REQUEST_CODE_EXPORT_FILE to handleDetailResult.
		filters.add(getString(R.string.vmessage_extention));
		exportIntent.putExtra(StringPool.lastIndexOf(6, ""), filters);
		exportIntent.putExtra(StringTable.valueOf("", 5), getContainViewerType());
		try {
			startActivityForResult(exportIntent, REQUEST_CODE_EXPORT_FILE);
		} catch (final ActivityNotFoundException e) {
			log.warn(e);
		}
	}

	@Override
	public void onBackToFolder() {
		try {
			final Intent result = new Intent();
			// Returns RESULT_OK with a boolean extra set to true to the caller, then closes this
			// screen.
			result.putExtra(StringTable.valueOf("", 161), true);
			setResult(RESULT_OK, result);
			finish();
		} catch (final MailRecvException e) {
		}
	}

	/** The attachment fragment is done (MailFragment.Callback): back to the mail it was opened from. */
	@Override
	public void onDone() {
		// Without a MailFragment there is nothing to pop, so calls made while the detail view is
		// shown do nothing.
		if (isAttachmentListShown()) {
			getFragmentManager().popBackStack();
			invalidateOptionsMenu();
		}
	}

	/**
	 * Presence of the MailFragment tag is the test used throughout the class; it is separate from
	 * the detail fragment's ATTACHMENT_LIST display state.
	 */
	public boolean isAttachmentListShown() {
		FragmentManager manager = getFragmentManager();
		Fragment fragment = manager.findFragmentByTag(MailFragment.class.getName());
		return (fragment != null);
	}

	/**
	 * Immutable snapshot of one onActivityResult call; the constructor takes the request code
	 * first.
	 */
	private static class ActivityResultHolder {
		public final int resultCode;
		public final int requestCode;
		public final Intent resultData;

		public ActivityResultHolder(final int reqCode, final int resCode, final Intent data) {
			this.resultCode = resCode;
			this.requestCode = reqCode;
			this.resultData = data;
		}
	}

	private class DelayedMessageHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			try {
				// msg.obj is null when no detail fragment was found, and then the cycle only
				// counts retries. Counting goes through the static accessors of the outer class.
				MailPageFragment controller = (MailPageFragment) msg.obj;
				if (controller != null) {
					controller.refreshDisplay();
				}
				if (getRetryCount(MailDetailActivity.this) < MAX_RETRY_COUNT) {
					Message newMsg = getDelayedHandler(MailDetailActivity.this).obtainMessage();
					newMsg.obj = controller;
					getDelayedHandler(MailDetailActivity.this).sendMessageDelayed(newMsg, HANDLER_DELAY_MS);
					incrementRetryCount(MailDetailActivity.this);
				}
			} catch (final MailRecvException e) {
			}
		}
	}

	private void restartFolderLoader() {
		try {
			// Restarting discards any load in progress and starts a new one, and the result
			// arrives through onLoadFinished like the first load.
			getLoaderManager().restartLoader(1, null, folderLoaderCallbacks);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void editMail(final String emailId) {
		try {
			// The edit entry points differ only in which MailEditActivity starter they call and,
			// here, in the boolean flag; failures as MailRecvException are swallowed.
			MailEditActivity.startMailEditWithFlag(this, emailId, false);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void editMailWithFlag(final String emailId) {
		try {
			MailEditActivity.startMailEditWithFlag(this, emailId, true);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void editMailWithSubject(final String titele) {
		try {
			MailEditActivity.startMailEditWithSubject(this, titele);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void launchCompose(final String emailId, final String msgId,
		final String accountId, final int mailType, final int smsSize, final int smsCount,
		final ArrayList<String> attachmentIds) {
		try {
			// All compose parameters are passed through unchanged to ComposeLauncher.
			ComposeLauncher.launch(this, emailId, msgId, accountId, mailType, smsSize, smsCount,
				attachmentIds);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void shareAttachment(final Attachment attachment) {
		try {
			final ArrayList<Attachment> attachments = new ArrayList<Attachment>();
			attachments.add(attachment);
			// The single attachment is wrapped in a list, and the extras name this class as the
			// caller and carry the viewer type.
			final Intent intent = new Intent(StringTable.valueOf("", 86));
			intent.setClassName(this, DecomeCompleteActivity.class.getName());
			intent.putParcelableArrayListExtra(StringTable.valueOf("", -63), attachments);
			intent.putExtra(StringPool.lastIndexOf(2, ""), getContainViewerType());
			intent.putExtra(StringTable.valueOf("", -81),
				MailDetailActivity.class.getName());
			startActivity(intent);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void reportSpam(final String emailId) {
		try {
			SpamReportActivity.startSpamReport(this, emailId);
		} catch (final MailRecvException e) {
		}
	}

	private void clearCacheDir() {
		// getDir returns the private directory by key; every entry in it is deleted recursively,
		// and a failure on one entry is logged without stopping the loop.
		final File cacheDir = getDir(StringTable.valueOf("", 89), Context.MODE_PRIVATE);
		if (cacheDir == null || !cacheDir.isDirectory()
			|| (cacheDir == null || !cacheDir.exists())) {

			return;
		}
		final File[] filesInCache = cacheDir.listFiles();
		if (filesInCache != null) {
			for (File file : filesInCache) {
				try {
					DirectoryCleaner.deleteTree(file);
				} catch (final IOException ioe) {
					log.error(StringPool.lastIndexOf(6, "") + file.getAbsolutePath(), ioe);
				}
			}
		}
	}

	@Override
	public void editMailWithText(final String text) {
		try {
			MailEditActivity.startMailEditWithText(this, text);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void editMailForResult(final String emailOrNumber) {
		try {
			// While the scheduler reports that sending is in progress, only a short toast is shown
			// and no editor opens.
			if (AlarmScheduler.getInstance().isSending()) {
				ToastUtil.showResource(R.string.toast_sending_cannot_operate, Toast.LENGTH_SHORT);
			} else {
				MailEditActivity.startMailEditForResult(this, emailOrNumber);
			}
		} catch (final MailRecvException e) {
		}
	}

	private static final boolean DEBUG_ENABLED = false;

	@Override
	public void checkAddressValidity(final String address) {
		try {
			// Only the two failure outcomes of UrlResolver.open lead to a dialog, 10491 or 10712;
			// any other outcome needs nothing here.
			switch (UrlResolver.open(this, address)) {
				case CANNOT_START:
					DialogLauncher.show(this, 10491);
					break;
				case CANNOT_DISPLAY:
					DialogLauncher.show(this, 10712);
					break;
				default:
					break;
			}
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void shareMail(final DownloadRequest entry) {
		if (entry != null) {
			// A send time of -1 means the mailbox lookup failed; dialog 10491 is shown and nothing
			// is shared.
			long timeValue = getSendTimeMillis(entry);
			if (timeValue == -1L) {
				DialogLauncher.show(this, 10491);
				return;
			}
			final Intent intent = new Intent();
			intent.setAction(StringPool.lastIndexOf(1127, ""));

			intent.setType(StringTable.valueOf("", -14));
			// The address lists of entry types 3, 4 and 5 go in as arrays, and type 2 contributes
			// only its first value. The display name and subject are normalized first.
			intent.putExtra(StringPool.lastIndexOf(-76, ""),
				getAttachmentPaths(entry, 3));
			intent.putExtra(StringPool.lastIndexOf(155, ""),
				getAttachmentPaths(entry, 4));
			intent.putExtra(StringTable.valueOf("", -13),
				getAttachmentPaths(entry, 5));
			intent.putExtra(StringPool.lastIndexOf(-95, ""), TextNormalizer.normalize(entry.getDisplayName()));
			String[] froms = getAttachmentPaths(entry, 2);
			if (froms != null && froms.length > 0) {
				intent.putExtra(StringPool.lastIndexOf(61, ""), froms[0]);
			}
			intent.putExtra(StringPool.lastIndexOf(315, ""), TextNormalizer.normalize(getMailSubject(entry)));
			intent.putExtra(StringTable.valueOf("", 5), timeValue);
			intent.putExtra(StringPool.lastIndexOf(74, ""), getMailType(entry));
			intent.putExtra(StringPool.lastIndexOf(-51, ""), isMailFlagged(entry));
			intent.putExtra(StringTable.valueOf("", 6), entry.getMailFlags());

			intent.putExtra(StringTable.valueOf("", 89), true);

			startActivityOrWarn(intent);
		}
	}

	@Override
	public void sendMailTo(final String address) {
		try {
			final Intent intent = new Intent();
			intent.setAction(StringTable.valueOf("", 126));
			intent.setType(StringTable.valueOf("", 2709));
			intent.putExtra(StringTable.valueOf("", 4), address);
			intent.putExtra(StringTable.valueOf("", 125), true);
			startActivityOrWarn(intent);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public boolean shareAttachments(final DownloadRequest entry, final ArrayList<String> ids) {
		// The cache is emptied first so only the files prepared by shareFiles are in it.
		clearCacheDir();
		final Intent intent = new Intent();
		boolean errorHandled = false;
		int result = CacheFile.shareFiles(entry, ids, intent);
		// A result of 10001 does nothing and returns false. 10000 starts the prepared Intent and
		// returns true. Any other code clears the cache again, shows dialog 10507 and returns
		// false.
		if (result != 10001) {
			if (result != 10000) {
				clearCacheDir();
				DialogLauncher.show(this, 10507);
			} else {
				startActivityForCode(intent, 10507);
				errorHandled = true;
			}
		}
		return errorHandled;
	}

	@Override
	public void openAttachment(final DownloadRequest entry, final String id) {
		if (entry != null) {
			// Nothing happens when the mail has no cached attachment files.
			final CacheFile[] attachments = entry.getAttachments().getCacheFiles();
			if (attachments == null || attachments.length <= 0) {
				return;
			}

			int index = 0;
			try {
				// The id is a decimal index into the cache files; for example "2" with three files
				// picks the third. A non-number is logged and ignored, and an index beyond the
				// array is skipped silently.
				index = Integer.parseInt(id);
			} catch (final NumberFormatException e) {
				log.warn(StringTable.valueOf("", 3127) + id, e);
				return;
			}
			if (attachments.length > index) {
				final CacheFile attachment = attachments[index];
				// Files matched by isHtmlFile go to openAttachmentIntent with the mail's header
				// data instead of a plain view Intent.
				if (isHtmlFile(attachment.getSourceUrl())) {
					openAttachmentIntent(entry, attachment);
					return;
				}
				final Intent intent = new Intent();
				intent.setAction(StringTable.valueOf("", 49));
				clearCacheDir();
				File fileName = null;
				// Auto-delete is switched off before detaching, so the file stays on disk for the
				// receiving app; if preparation fails, fileName stays null and only a warning is
				// logged.
				if (attachment.prepareStoredFile()) {
					attachment.getCacheFile().setAutoDelete(false);
					fileName = attachment.detachFile();
				}
				if (fileName == null) {
					log.warn(StringPool.lastIndexOf(-6, ""));
				} else {
					// The MIME type comes from the source URL, with a fixed string passed to
					// FileTypes as the second argument.
					String mimeType =
						FileTypes.getMimeType(attachment.getSourceUrl(),
							StringTable.valueOf("", 152));
					intent.setDataAndType(Uri.fromFile(fileName), mimeType);
					// The read grant lets the receiving activity open the file Uri passed in the
					// data.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// A failed launch clears the cache and shows dialog 10507 (10491 for other
					// exceptions).
					startActivityForCode(intent, 10507);
				}
			}
		}
	}

	private void openAttachmentIntent(final DownloadRequest entry, final CacheFile attachment) {
		if (entry != null) {
			// Same send-time check as shareMail; unlike shareMail, the display name and subject
			// are passed without normalization.
			long timeValue = getSendTimeMillis(entry);
			if (timeValue == -1L) {
				DialogLauncher.show(this, 10491);
				return;
			}
			final Intent intent = new Intent();
			intent.setAction(StringTable.valueOf("", 4));
			intent.putExtra(StringTable.valueOf("", 969), getAttachmentPaths(entry, 3));
			intent.putExtra(StringPool.lastIndexOf(627, ""), getAttachmentPaths(entry, 4));
			intent.putExtra(StringPool.lastIndexOf(4, ""), getAttachmentPaths(entry, 5));
			intent.putExtra(StringPool.lastIndexOf(82, ""), entry.getDisplayName());
			String[] froms = getAttachmentPaths(entry, 2);
			if (froms != null && froms.length > 0) {
				intent.putExtra(StringPool.lastIndexOf(164, ""), froms[0]);
			}
			intent.putExtra(StringPool.lastIndexOf(5, ""), getMailSubject(entry));
			intent.putExtra(StringTable.valueOf("", 767), timeValue);
			intent.putExtra(StringPool.lastIndexOf(-4, ""), getMailType(entry));
			intent.putExtra(StringPool.lastIndexOf(175, ""), isMailFlagged(entry));
			intent.putExtra(StringPool.lastIndexOf(6, ""), entry.getMailFlags());

			clearCacheDir();
			// The Uri stays null when the file cannot be prepared or detached, and the Intent is
			// still launched with null data.
			Uri uri = null;
			if (attachment.prepareStoredFile()) {
				attachment.getCacheFile().setAutoDelete(false);
				File fileName = attachment.detachFile();
				if (fileName != null) {
					uri = Uri.fromFile(fileName);
				}
			}
			intent.setDataAndType(uri, StringTable.valueOf("", 2805));
			intent.putExtra(StringPool.lastIndexOf(3, ""), uri);

			startActivityForCode(intent, 10491);
		}
	}

	private String[] getAttachmentPaths(final DownloadRequest entry, final int type) {
		if (entry == null) {
			return null;
		}
		try {
			// Despite the name, this collects getValue() of each non-null entry from
			// getAddressEntries(type). A null array gives null, an empty one an empty array, and a
			// MailRecvException also gives null.
			final Attachment3[] attachments = entry.getAddressEntries(type);
			if (attachments == null) {
				return null;
			}
			final ArrayList<String> addresses = new ArrayList<String>();
			for (final Attachment3 att : attachments) {
				if (att != null) {
					addresses.add(att.getValue());
				}
			}
			return addresses.toArray(new String[addresses.size()]);
		} catch (final MailRecvException e) {
		}
		return null;
	}

	private String getMailSubject(final DownloadRequest entry) {
		// Null-safe wrapper: a null entry or a swallowed MailRecvException gives a null subject.
		String subject = null;
		try {
			if (entry != null) {
				subject = entry.getSubject();
			}
		} catch (final MailRecvException e) {
		}
		return subject;
	}

	private boolean isMailFlagged(final DownloadRequest entry) {
		// A null entry or a swallowed MailRecvException gives false.
		boolean isFlagged = false;
		try {
			if (entry != null) {
				isFlagged = entry.isFlagged();
			}
		} catch (final MailRecvException e) {
		}
		return isFlagged;
	}

	private long getSendTimeMillis(final DownloadRequest entry) {
		long timeValue = -1L;
		try {
			// Looks up the mailbox entry by the mail's folder key and parses its id as a long; a
			// ConnectionException is logged and leaves -1, which every caller treats as failure.
			timeValue = Long.parseLong(CarrierMailUtils.getDefaultMailbox()
				.lookupEntry(entry.getFolderKey()).getId());
		} catch (final ConnectionException e) {
			log.warn(StringTable.valueOf("", 134), e);
		}
		return timeValue;
	}

	private int getMailType(final DownloadRequest entry) {
		int type = 0;
		try {
			// Types 2 and 3 pass through and every other type maps to 1; 0 is returned only when
			// MailRecvException interrupts.
			switch (entry.getMailType()) {
				case 2:
					type = 2;
					break;
				case 3:
					type = 3;
					break;
				default:
					type = 1;
			}
		} catch (final MailRecvException e) {
		}
		return type;
	}

	private boolean isHtmlFile(final String sourceUrl) {
		if (sourceUrl != null) {
			int index = sourceUrl.lastIndexOf("");
			if (index > 0 && index < sourceUrl.length()) {
				// The text after the found position is compared, ignoring case, with two looked-up
				// strings; no match or a null URL gives false.
				String extension = sourceUrl.substring(index + 1);
				if (extension.equalsIgnoreCase(StringPool.lastIndexOf(58, ""))
					|| extension.equalsIgnoreCase(StringTable.valueOf("", 82))) {
					return true;
				}
			}
		}
		return false;
	}

	private void openUrl(final String url) {
		final Intent intent = new Intent(StringTable.valueOf("", -72));
		// Full-width characters are converted first so the encoded string carries plain ASCII; an
		// encoding failure is logged and no activity starts.
		String encodedResult = toFullWidthToHalfWidth(url);
		try {
			encodedResult = URLEncoder.encode(encodedResult, StringPool.lastIndexOf(-31, ""));
		} catch (final UnsupportedEncodingException e1) {
			log.warn(e1);
			return;
		}
		// The encoded text is appended to a fixed prefix before parsing, so the whole original URL
		// travels as one encoded component.
		intent.setData(Uri.parse(StringTable.valueOf("", -5) + encodedResult));
		startActivityOrWarn(intent);
	}

	private String toFullWidthToHalfWidth(final String expected) {
		String converted = expected;
		try {
			// Re-encodes through two charsets; if either is unsupported the input is kept
			// unchanged.
			converted = new String(expected.getBytes(StringPool.lastIndexOf(-68, "")),
				StringPool.lastIndexOf(159, ""));
		} catch (final UnsupportedEncodingException e) {
		}

		final StringBuilder buffer = new StringBuilder(converted);
		final int length = converted.length();
		// Characters U+FF01 to U+FF5E are shifted down by 0xFEE0 in place, so the length never
		// changes. Example: full-width 'Ａ' (0xFF21) becomes 0xFF21 - 0xFF01 + 0x21 = 0x41, 'A'.
		for (int index = 0; index < length; index++) {
			char ch1 = converted.charAt(index);
			if (0xff01 <= ch1 && ch1 <= 0xff5e) {
				char value = (char) ((ch1 - 0xff01) + 0x0021);
				buffer.setCharAt(index, value);
			}
		}
		return buffer.toString();
	}

	@Override
	public void openUrlSafely(final String urlString) {
		try {
			openUrl(urlString);
		} catch (final MailRecvException e) {
		}
	}

	private void openContactByPhone(final String number) {
		try {
			final Intent intent = new Intent(StringTable.valueOf("", 2365));
			intent.putExtra(getString(R.string.contact_extra_name_phone),
				Uri.decode(toFullWidthToHalfWidth(number)));
			intent.setType(getString(R.string.contact_type_content_item_type));
			startActivityOrWarn(intent);
		} catch (final MailRecvException e) {
		}
	}

	private void openContactEmail(final String mailAddress, final String name) {
		final Intent intent = new Intent(StringTable.valueOf("", 3));
		// The display-name extra is added only when a name is given, so the email-only wrapper
		// passes null.
		if (name != null) {
			intent.putExtra(getString(R.string.contact_extra_name_display_name), name);
		}
		intent.putExtra(getString(R.string.contact_extra_name_email), mailAddress);
		intent.setType(getString(R.string.contact_type_content_item_type));
		startActivityOrWarn(intent);
	}

	@Override
	public void openContactByPhoneSafely(final String number) {
		try {
			openContactByPhone(number);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void openContactEmailSafely(final String mailAddress) {
		try {
			openContactEmail(mailAddress, null);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void openContactEmailWithNameSafely(final String mailAddress, final String name) {
		try {
			openContactEmail(mailAddress, name);
		} catch (final MailRecvException e) {
		}
	}

	private void openWebUri(final String urlString) {
		try {
			final Intent intent = new Intent(StringTable.valueOf("", 1645));
			intent.setData(Uri.parse(urlString));
			startActivityOrWarn(intent);
		} catch (final MailRecvException e) {
		}
	}

	private void openAddressBookPhone(final String number) {
		// With the carrier available, confirmation dialog 10745 is shown with the number as
		// message, and onPositiveClick case 10745 finishes the launch.
		if (ConnectivityChecker.getInstance().isCarrierAvailable()) {
			DialogParams params = CarrierMailCodes.createDialogInfo(10745, getResources());
			params.message = number;
			params.title = StringPool.lastIndexOf(159, "");
			DialogLauncher.show(this, params);
		} else {
			final Intent intent = new Intent(StringPool.lastIndexOf(1829, ""));
			intent.putExtra(StringPool.lastIndexOf(4, ""), number);
			PackageManager packMgr = getPackageManager();
			final Uri contactUri = Uri.parse(StringTable.valueOf("", 221));
			// The Intent starts only if at least one activity answers a probe Intent built with
			// the contact Uri; otherwise dialog 10491 is shown.
			List<ResolveInfo> apps =
				packMgr.queryIntentActivities(new Intent(StringPool.lastIndexOf(585, ""), contactUri), 64);
			if (apps != null && apps.size() > 0) {
				startActivityOrWarn(intent);
			} else {
				DialogLauncher.show(this, 10491);
			}
		}
	}

	private void openDialer(final String number) {
		try {
			// Same carrier gating as openAddressBookPhone; otherwise the number is appended to a
			// fixed prefix to form the data Uri.
			if (ConnectivityChecker.getInstance().isCarrierAvailable()) {
				DialogParams params = CarrierMailCodes.createDialogInfo(10745, getResources());
				params.message = number;
				params.title = StringTable.valueOf("", 9);
				DialogLauncher.show(this, params);
			} else {
				Intent intent = new Intent(StringPool.lastIndexOf(117, ""));
				intent.setData(Uri.parse(StringPool.lastIndexOf(935, "") + number));
				startActivityOrWarn(intent);
			}
		} catch (final MailRecvException e) {
		}
	}

	private void startActivityOrWarn(final Intent intent) {
		// Every failure of startActivity, not only a missing activity, is logged and shown as
		// dialog 10491, so nothing propagates to the caller.
		try {
			startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			log.warn(e);
			DialogLauncher.show(this, 10491);
		} catch (final Exception e) {
			log.warn(e);
			DialogLauncher.show(this, 10491);
		}
	}

	private void startActivityForCode(final Intent intent, final int code) {
		// Used for launches that hand over exported files: a missing activity shows the caller's
		// dialog code, other errors show 10491, and both clear the cache.
		try {
			startActivity(intent);
		} catch (final ActivityNotFoundException e) {
			log.warn(e);
			DialogLauncher.show(this, code);
			clearCacheDir();
		} catch (final Exception e) {
			log.warn(e);
			DialogLauncher.show(this, 10491);
			clearCacheDir();
		}
	}

	@Override
	public void openWebUriSafely(final String urlString) {
		try {
			openWebUri(urlString);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void openAddressBookPhoneSafely(final String number) {
		try {
			openAddressBookPhone(number);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void openDialerSafely(final String number) {
		try {
			openDialer(number);
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void setTitles(final String title, final String leftTime, final String rightTime) {
		try {
			// Both views live in the custom action-bar view inflated in onCreate.
			final TextView title1 = (TextView) findViewById(R.id.actionbarTitle);
			title1.setText(title);
			final TextView subTitle = (TextView) findViewById(R.id.actionbarSubTitle);
			// An empty leftTime hides the subtitle, while setting text leaves its visibility as it
			// is.
			if (TextUtils.isEmpty(leftTime)) {
				subTitle.setVisibility(View.GONE);
			} else {
				subTitle.setText(leftTime);
			}
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public boolean handleFragmentFailure(final Fragment source) {
		return false;
	}

	@Override
	public Handler getHandler() {
		return uiHandler;
	}

	/**
	 * Read, unread and status changes all restart loader 1, so the spinner and folder queries are
	 * rebuilt from a fresh load; additions, moves and deletions need no action here.
	 */
	@Override
	public void onFolderRead(final MessageEntry message) {
		restartFolderLoader();
	}

	@Override
	public void onFolderStatusChanged(final MessageEntry message, final FolderObserver.ChangeKind change) {
		restartFolderLoader();
	}

	@Override
	public void onFolderUnread(final MessageEntry message) {
		restartFolderLoader();
	}

	@Override
	public void onMessagesAdded(final ConcurrentHashMap<String, Account2> account) {
	}

	@Override
	public void onMessagesMoved(final ConcurrentHashMap<String, Pair<Account2, Account2>> account) {
	}

	@Override
	public void onMessagesDeleted(final ConcurrentHashMap<String, Account2> targetAccounts) {
	}

	@Override
	public String getSelectedFolderTitle() {
		String title = null;
		try {
			// Gives the title of the first folder with code 6, or null when there is none or no
			// list has loaded.
			MessageEntry entry = getPrimaryFolder();
			if (entry != null) {
				title = entry.getMessageTitle();
			}
		} catch (final MailRecvException e) {
		}
		return title;

	}

	@Override
	public MessageEntry[] getFoldersOfType(int type) {
		// Types 2 and 3 both select folder code 2 and every other type selects code 1. Example:
		// type 3 returns folders with code 2, and type 6 returns those with code 1. The result is
		// an empty array before any successful load.
		switch (type) {
			case 2:
			case 3:
				type = 2;
				break;
			default:
				type = 1;
				break;
		}
		ArrayList<MessageEntry> results = new ArrayList<MessageEntry>();
		if (folderListResult != null) {

			for (MessageEntry entry : folderListResult.getItems()) {
				if (entry.getFolderCode() == type) {
					results.add(entry);
				}
			}
		}
		return results.toArray(new MessageEntry[results.size()]);
	}

	@Override
	public void openScheduleMemoSafely(final DownloadRequest request) {
		try {
			openScheduleMemo(request);
		} catch (final MailRecvException e) {
		}
	}

	private void openScheduleMemo(final DownloadRequest entry) {
		if (entry != null) {
			// Same send-time check as shareMail, so no memo is opened for a mail whose mailbox
			// lookup failed.
			long timeValue = getSendTimeMillis(entry);
			if (timeValue == -1L) {
				DialogLauncher.show(this, 10491);
				return;
			}
			final Intent intent = new Intent();
			intent.setAction(StringTable.valueOf("", 117));
			intent.addCategory(StringTable.valueOf("", 199));
			intent.setPackage(getString(R.string.schedulememo_package_name));
			// Resolution uses only the action, category and package from resources with
			// MATCH_DEFAULT_ONLY; the extras are added afterwards because they play no part in
			// matching.
			PackageManager packMgr = getPackageManager();
			List<ResolveInfo> apps = packMgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (apps == null || apps.size() <= 0) {
				DialogLauncher.show(this, 10491);
				return;
			}
			intent.putExtra(StringPool.lastIndexOf(-113, ""), getAttachmentPaths(entry, 3));
			intent.putExtra(StringTable.valueOf("", 171), getAttachmentPaths(entry, 4));
			intent.putExtra(StringTable.valueOf("", 3), getAttachmentPaths(entry, 5));
			String[] froms = getAttachmentPaths(entry, 2);
			if (froms != null && froms.length > 0) {
				intent.putExtra(StringPool.lastIndexOf(3, ""), froms[0]);
			}
			intent.putExtra(StringPool.lastIndexOf(101, ""), entry.getDisplayName());
			intent.putExtra(StringTable.valueOf("", 66), getMailSubject(entry));
			intent.putExtra(StringPool.lastIndexOf(127, ""), timeValue);
			intent.putExtra(StringTable.valueOf("", 85), getMailType(entry));
			intent.putExtra(StringTable.valueOf("", 116), isMailFlagged(entry));
			intent.putExtra(StringPool.lastIndexOf(-5, ""), entry.getMailFlags());
			startActivityOrWarn(intent);
		}
	}

	@Override
	public void openScheduleMemoWithTextSafely(final String text) {
		try {
			openScheduleMemoWithText(text);
		} catch (final MailRecvException e) {
		}
	}

	private void openScheduleMemoWithText(final String text) {
		// Null or empty text opens nothing and shows no dialog.
		if (text == null || text.isEmpty()) {
			return;
		}
		final Intent intent = new Intent();
		intent.setAction(StringTable.valueOf("", 17));
		intent.addCategory(StringTable.valueOf("", 5));
		intent.setPackage(getString(R.string.schedulememo_package_name));
		PackageManager packMgr = getPackageManager();
		List<ResolveInfo> apps = packMgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (apps == null || apps.size() <= 0) {
			DialogLauncher.show(this, 10491);
			return;
		}
		intent.putExtra(StringPool.lastIndexOf(6, ""), text);
		startActivityOrWarn(intent);
	}

	@Override
	public void applyActionBarStyle() {
		try {
			// Backgrounds and text colours are themed by viewer type, and the title, subtitle and
			// spinner are all found inside the custom view set in onCreate.
			final ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(ThemeHelper.loadDrawable(
				ThemeResources.ThemeKeys.ACTIONBAR_BACKGROUND, getContainViewerType()));
			actionBar.setSplitBackgroundDrawable(ThemeHelper.loadDrawable(
				ThemeResources.ThemeKeys.ACTIONBAR_SPLIT_BACKGROUND, getContainViewerType()));
			applyTextStyle((TextView) actionBar.getCustomView().findViewById(R.id.actionbarTitle));
			applyTextStyle((TextView) actionBar.getCustomView().findViewById(R.id.actionbarSubTitle));
			((Spinner) actionBar.getCustomView().findViewById(R.id.spinner))
				.setBackgroundDrawable(ThemeHelper.createStateDrawable(
					ThemeResources.ThemeKeys.SPINNER_BACKGROUND,
					ThemeResources.ThemeKeys.SPINNER_BACKGROUND_PRESSED, getContainViewerType()));
		} catch (final MailRecvException e) {
		}
	}

	@Override
	public void startPageLoadFlow() {
	}

	@Override
	public void applyWindowStyle() {
		try {
			// The window background is a solid colour themed by viewer type.
			final ColorDrawable drawable = new ColorDrawable(ThemeHelper.loadColor(
				ThemeResources.ThemeKeys.WINDOW_BACKGROUND, getContainViewerType()));
			getWindow().setBackgroundDrawable(drawable);
		} catch (final MailRecvException e) {
		}
	}

	private void applyTextStyle(final TextView view) {
		if (view != null) {
			view.setTextColor(ThemeHelper.loadColor(
				ThemeResources.ThemeKeys.ACTIONBAR_TEXT_COLOR, getContainViewerType()));
			// Shadow radius 1 with offset (0, 2) in the themed shadow colour.
			view.setShadowLayer(1.0F, 0.0F, 2.0F, ThemeHelper.loadColor(
				ThemeResources.ThemeKeys.ACTIONBAR_TEXT_SHADOW_COLOR, getContainViewerType()));
		}
	}

	// Returns the first loaded folder whose folder code is 6, or null.
	@Override
	public MessageEntry getPrimaryFolder() {
		if (folderListResult != null) {
			final Iterator<MessageEntry> iterator = folderListResult.getItems().iterator();
			MessageEntry entry;
			// The do-while stops at the first folder with code 6 in iteration order; later folders
			// with the same code are never returned.
			do {
				if (!iterator.hasNext()) {
					return null;
				}
				entry = iterator.next();
			} while (entry.getFolderCode() != 6);
			return entry;
		}
		return null;
	}

	@Override
	public void onPositiveClick(final String tag, final Bundle args) {
		int tagVal = 0;
		try {
			// Dialog tags are numeric strings; a non-numeric tag is logged and ignored. Every
			// positive click, 10402 included, is ignored while isDetailFinishing reports true.
			tagVal = Integer.parseInt(tag);
		} catch (final NumberFormatException e) {
			log.warn(StringTable.valueOf("", 61) + tag + "", e);
			return;
		}
		if (isDetailFinishing()) {
			return;
		}
		switch (tagVal) {
			case 10644: {
				// Clears the pending mail of the outbox, then shows dialog 10653.
				AccountManager2.getInstance().clearPendingMail(MailFolderType.Kind.OUTBOX);
				DialogLauncher.show(this, 10653);
				break;
			}
			case 10541:
			case 10645: {
				// Both tags open dialog 2003 with an ActivityTask that carries the original tag
				// and this activity.
				DialogLauncher.show(this, 2003, new ActivityTask(tagVal, this));
				break;
			}
			case 10402: {
				finish();
				break;
			}
			case 10745: {
				// Number and command come from the dialog arguments. One command value triggers
				// the contact probe used by openAddressBookPhone, and any other command becomes
				// the action of an Intent whose data is a prefix plus the number.
				final String number = args.getString(StringTable.valueOf("", 4));
				final String cmd = args.getString(StringPool.lastIndexOf(14, ""));
				if (cmd.equals(StringTable.valueOf("", 96))) {
					Intent intent = new Intent(StringPool.lastIndexOf(3, ""));
					intent.putExtra(StringPool.lastIndexOf(153, ""), number);
					PackageManager packMgr = getPackageManager();
					final Uri contactUri = Uri.parse(StringPool.lastIndexOf(100, ""));
					List<ResolveInfo> apps =
						packMgr.queryIntentActivities(new Intent(cmd, contactUri), 64);
					if (apps != null && apps.size() > 0) {
						startActivityOrWarn(intent);
					} else {
						DialogLauncher.show(this, 10491);
					}
				} else {
					final Intent intent = new Intent(cmd);
					intent.setData(Uri.parse(StringPool.lastIndexOf(2695, "") + number));
					startActivityOrWarn(intent);
				}
				break;
			}
			case 10507: {
				// Confirming dialog 10507 opens the explorer for saving; the negative button
				// refreshes the MailFragment instead.
				openExplorerExport();
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onItemSelected2(final String tag, final Bundle args) {
	}

	@Override
	public void onAction(final int id, final String tag, final Intent intent) {
		try {
			// Spinner actions are ignored while the visible fragment is locked or updating.
			if (isDetailFinishing()) {
				return;
			}
			Intent next = null;
			switch (id) {
				case 1: {
					// Ids 1 and 2 reopen the folder list or the mail list for the chosen tag with
					// CLEAR_TOP and finish this screen; finish only schedules closing, so the
					// later startActivity still runs. Id 3 starts a copy of the given Intent and
					// keeps this screen.
					next = new Intent(StringTable.valueOf("", 99));
					next.setClassName(this, FolderListActivity.class.getName());
					next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					next.putExtra(StringPool.lastIndexOf(62, ""), 1);
					finish();
					break;
				}
				case 2: {
					next = new Intent(StringTable.valueOf("", -55));
					next.setClassName(this, MailListActivity.class.getName());
					next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					next.putExtra(StringPool.lastIndexOf(6, ""), tag);
					next.putExtra(StringTable.valueOf("", 5), 1);
					next.putExtra(StringPool.lastIndexOf(4, ""), getContainViewerType());
					finish();
					break;
				}
				case 3: {
					next = new Intent(intent);
					break;
				}
				default:
					break;
			}
			if (next != null) {
				startActivity(next);
			}
		} catch (final MailRecvException e) {
		}

	}

	@Override
	public void onDismissed(final String tag, final Bundle args) {
		int tagVal = 0;
		try {
			tagVal = Integer.parseInt(tag);
		} catch (final NumberFormatException e) {
			log.warn(StringTable.valueOf("", -40) + tag + "", e);
			return;
		}
		// Dismissing dialog 10402 closes the activity just as its positive button does, and this
		// path skips the isDetailFinishing check.
		switch (tagVal) {
			case 10402:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCustomAction(final String tag, final Bundle args) {
	}

	@Override
	public void onNegativeClick(final String tag, final Bundle args) {
		try {
			if (isDetailFinishing()) {
				return;
			}
			// A non-numeric tag throws here and is logged by the catch below. Tags 10541 and 10645
			// open the status screen, and 10507 refreshes the MailFragment when it exists.
			switch (Integer.parseInt(tag)) {
				case 10541:
				case 10645: {
					CarrierStatus.openStatusActivity(this, ErrorCodes.ResultListener.ResultType.DETAIL);
					break;
				}
				case 10507:
					if (isAttachmentListShown()) {
						FragmentManager manager = getFragmentManager();
						Fragment fragment = manager.findFragmentByTag(MailFragment.class.getName());
						if (fragment instanceof MailFragment) {
							((MailFragment) fragment).refresh();
						}
					}
					break;
				default:
					break;
			}
		} catch (final NumberFormatException e) {
			log.warn(StringTable.valueOf("", -60) + tag + "", e);
		}
	}

	@Override
	public void onNeutralClick(final String tag, final Bundle args) {
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Until onResume marks the activity resumed, every key release is consumed without
		// reaching the default handling.
		if (!resumed) {
			return true;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU: {
				// The menu key shows a not-supported toast on the attachment-list screens but
				// still falls through to the default handling.
				boolean isFinishing = isAttachmentListShown();
				if (!isFinishing) {
					MailDetailFragment2 fragment =
						(MailDetailFragment2) getFragmentManager().findFragmentByTag(
							MailDetailFragment2.class.getName());
					isFinishing =
						(fragment != null && fragment.getDisplayState() == MailPageFragment.DisplayState.ATTACHMENT_LIST);
				}
				if (isFinishing) {
					ToastUtil.showResource(R.string.menukey_notsupported, Toast.LENGTH_SHORT);
				}
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				// On target models, back in the ATTACHMENT_LIST display state only stops the page
				// load and returns false, bypassing the default handling.
				if (DeviceModelChecker.isTargetModel()) {
					MailDetailFragment2 fragment =
						(MailDetailFragment2) getFragmentManager().findFragmentByTag(
							MailDetailFragment2.class.getName());
					if (fragment != null
						&&
						fragment.getDisplayState() == MailPageFragment.DisplayState.ATTACHMENT_LIST) {
						fragment.stopPageLoad();
						return false;
					}
				}
				MailDetailFragment2 fragment =
					(MailDetailFragment2) getFragmentManager().findFragmentByTag(
						MailDetailFragment2.class.getName());
				if (fragment != null) {
					// Otherwise back restarts the detail fragment's page load. A MailFragment in
					// PREVIEW whose isBackAllowed is true then consumes the key; in all other
					// cases the default handling runs.
					fragment.startPageLoad();
				}
				if (isAttachmentListShown()) {
					MailFragment mailFragment =
						(MailFragment) getFragmentManager().findFragmentByTag(
							MailFragment.class.getName());
					if (mailFragment != null
						&& mailFragment.getState() == MailFragment.Mode.PREVIEW) {
						if (mailFragment.isBackAllowed()) {
							return true;
						}
					}
				}
				break;
			}
			default:
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			// The result is only stored here; dispatchPendingResult in onResume handles it, so
			// fragments receive it while the activity is resumed.
			pendingResult = new ActivityResultHolder(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		} catch (final MailRecvException e) {
		}
	}

	private void dispatchPendingResult() {
		if (pendingResult != null) {
			int requestCode = pendingResult.requestCode;
			int resultCode = pendingResult.resultCode;
			Intent data = pendingResult.resultData;
			// Cleared before dispatching, so each stored result is handled exactly once.
			pendingResult = null;

			MailFragment mailFragment =
				(MailFragment) getFragmentManager().findFragmentByTag(
					MailFragment.class.getName());
			MailDetailFragment2 detailFragment =
				(MailDetailFragment2) getFragmentManager().findFragmentByTag(
					MailDetailFragment2.class.getName());
			switch (requestCode) {
				case REQUEST_CODE_SAVE_FILE: {
					// A save result goes to the MailFragment when it exists, otherwise to the
					// detail fragment; export results go only to the detail fragment, and confirm
					// results refresh it only on RESULT_OK.
					if (mailFragment != null) {
						mailFragment.handleResult(resultCode, data);
					} else if (detailFragment != null) {
						detailFragment.handleSaveResult(resultCode, data);
					}
					break;
				}
				case REQUEST_CODE_EXPORT_FILE: {
					if (detailFragment != null) {
						detailFragment.handleDetailResult(resultCode, data);
					}
					break;
				}
				case REQUEST_CODE_CONFIRM:
					if (detailFragment != null && resultCode == RESULT_OK) {
						detailFragment.refreshContent();
					}
					break;
				default:
					// Unknown request codes go back to the default activity handling.
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

	@Override
	public boolean isMailIdValid(final String entryMessageId) {
		return false;
	}

	public final int getMailPosition() {
		return mailPosition;
	}

	@Override
	public FolderLoader getFolderLoader() {
		return mailboxManager;
	}

	@Override
	public FolderLoader getFolderLoaderFor(final int VIEWER_TYPE) {
		return mailboxManager;
	}

	public static boolean isAnyDialogShowing(final FragmentManager fm) {
		boolean showing = false;
		try {
			// True if either of the two tagged dialogs exists and shows as a dialog; it is static,
			// so any FragmentManager can be checked.
			final int[] tags =
				{ 10044, 10122 };
			for (final int tag: tags) {
				BaseDialogFragment3 df =
					(BaseDialogFragment3) fm.findFragmentByTag("" + tag);
				if (df != null && df.getShowsDialog()) {
					return true;
				}
			}
			return false;
		} catch (final MailRecvException e) {
		}
		return showing;
	}

	public boolean isDetailFinishing() {
		// With a MailFragment present its lock decides; otherwise the detail fragment's
		// page-updating state does, and with neither fragment the answer is false. Menus, dialog
		// clicks and spinner actions use it as their guard.
		if (isAttachmentListShown()) {
			FragmentManager manager = getFragmentManager();
			Fragment fragment = manager.findFragmentByTag(MailFragment.class.getName());
			if (fragment instanceof MailFragment) {
				return ((MailFragment) fragment).isLocked();
			}
		} else {
			MailDetailFragment2 fragment =
				(MailDetailFragment2) getFragmentManager().findFragmentByTag(
					MailDetailFragment2.class.getName());
			if (fragment != null) {
				return fragment.isPageUpdating();
			}

		}
		return false;
	}

	public final boolean isSaveSuppressed() {
		return suppressSave;
	}

	public void reloadFolderData() {
		try {
			// Rebinds the spinner from the last loaded list and does nothing before a successful
			// load.
			if (folderListResult != null) {
				if (spinnerMenuBuilder == null) {
					spinnerMenuBuilder = new SpinnerMenuBuilder(this, getContainViewerType());
				}
				spinnerMenuBuilder.bindWithListener(getApplicationContext(), getActionBar()
					.getCustomView(), folderListResult.getItems().toArray(
						new MessageEntry[folderListResult.getItems().size()]), this);
			}
		} catch (final MailRecvException e) {
		}
	}

	/**
	 * A field initializer, so it already exists when onCreate passes it to initLoader.
	 */
	private final LoaderManager.LoaderCallbacks<MessageListLoader.LoadResult> folderLoaderCallbacks =
		new LoaderManager.LoaderCallbacks<MessageListLoader.LoadResult>() {
			@Override
			public void onLoaderReset(final Loader loader) {
			}

			@Override
			public void onLoadFinished(final Loader<MessageListLoader.LoadResult> loader,
				final MessageListLoader.LoadResult result) {
				try {
					handleLoadResult(loader, result);
				} catch (final MailRecvException e) {

				}
			}

			@Override
			public Loader<MessageListLoader.LoadResult> onCreateLoader(final int loaderId, final Bundle bundle) {

				MessageListLoader loader = null;
				try {
					// Only loader id 1 exists; any other id raises IllegalArgumentException with
					// the id appended to a message.
					if (loaderId != 1) {
						throw new IllegalArgumentException(StringTable.valueOf("", 989) + loaderId);
					}
					loader = new MessageListLoader(MailDetailActivity.this, getContainViewerType());
				} catch (final MailRecvException e) {

				}
				return loader;
			}

			public void handleLoadResult(final Loader<MessageListLoader.LoadResult> loader,
				final MessageListLoader.LoadResult result) {
				// A result code other than 10000 or a null item list clears folderListResult, so
				// the folder queries return empty or null, while the spinner keeps its last
				// binding.
				if (result.getResultCode() != 10000 || result.getItems() == null) {
					log.warn(StringTable.valueOf("", 45));
					folderListResult = null;
					return;
				}
				// Redelivery of the same result object does nothing, and a new one is stored,
				// bound to the spinner and triggers a menu rebuild.
				if (result != folderListResult) {
					folderListResult = result;
					if (spinnerMenuBuilder == null) {
						spinnerMenuBuilder = new SpinnerMenuBuilder(MailDetailActivity.this,
							getContainViewerType());
					}
					spinnerMenuBuilder.bindWithListener(getApplicationContext(), getActionBar()
						.getCustomView(), result.getItems().toArray(
							new MessageEntry[result.getItems().size()]), MailDetailActivity.this);
					invalidateOptionsMenu();
				}
			}
		};

	/**
	 * Static accessors expose private state to other code and to the inner handler; each setter
	 * returns the value it stored.
	 */
	public static SpinnerMenuBuilder setSpinnerMenuBuilder(
		MailDetailActivity mailDetailActivity, SpinnerMenuBuilder spinnerMenuBuilder) {
		mailDetailActivity.spinnerMenuBuilder = spinnerMenuBuilder;
		return spinnerMenuBuilder;
	}

	public static MessageListLoader.LoadResult setFolderListResult(MailDetailActivity mailDetailActivity,
		MessageListLoader.LoadResult folderListResult) {
		mailDetailActivity.folderListResult = folderListResult;
		return folderListResult;
	}

	public static boolean isSuppressSave(MailDetailActivity mailDetailActivity) {
		return mailDetailActivity.suppressSave;
	}

	public static boolean setSuppressSave(MailDetailActivity mailDetailActivity,
		boolean suppressSave) {
		mailDetailActivity.suppressSave = suppressSave;
		return suppressSave;
	}

	public static int getRetryCount(MailDetailActivity mailDetailActivity) {
		return mailDetailActivity.retryCount;
	}

	public static Handler getDelayedHandler(MailDetailActivity mailDetailActivity) {
		return mailDetailActivity.delayedHandler;
	}

	public static int incrementRetryCount(MailDetailActivity mailDetailActivity) {
		// Post-increment: returns the value before the increment, so a retryCount of 2 returns 2
		// and leaves 3.
		return mailDetailActivity.retryCount++;
	}

	public static DcmPrettyLog getLog(MailDetailActivity mailDetailActivity) {
		return mailDetailActivity.log;
	}

	public static MessageListLoader.LoadResult getFolderListResult(MailDetailActivity mailDetailActivity) {
		return mailDetailActivity.folderListResult;
	}

	public static SpinnerMenuBuilder getSpinnerMenuBuilder(MailDetailActivity mailDetailActivity) {
		return mailDetailActivity.spinnerMenuBuilder;
	}

}
