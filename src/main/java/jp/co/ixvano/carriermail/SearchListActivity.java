/*
 * Shows mail search results as a list pane (SearchListFragment) next to a detail pane
 * (MailDetailFragment2, or a MailViewFragment pushed over it), and launches other screens for
 * compose, export, attachments, links and settings. In portrait the list is hidden while a mail is
 * open; in landscape both panes stay visible and a transparent overlay on the detail pane turns a
 * tap into reopening the current mail. Loader 1 fetches folder entries into an action-bar spinner
 * and into loadResult, which the detail side reads back through getFolderEntries and
 * getFolderLoaderEntry. The list and detail callbacks share currentKeyword, currentIndex,
 * showingList, viewState and the selection fields. Results from launched activities are stored in
 * onActivityResult and only dispatched at the end of onResume.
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
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.ThemeResources.ThemeKeys;
import jp.co.ixvano.carriermail.activity.SearchListFragment;
import jp.co.ixvano.carriermail.activity.MailListActivity;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Implements the list, detail, dialog and host callbacks, so both fragments and dialogs call back
 * into this activity rather than into each other.
 */
public class SearchListActivity extends Activity implements MailActions.ListCallback,
		MailDetailFragment2.DetailHost, SearchListFragment.Callback, MailViewFragment.Callback,
		HandlerProvider, AlertDialogFragment.DialogCallback, FragmentHost,
		ConnectionMonitor.ViewerTypeProvider {

	/**
	 * Logger used for lifecycle tracing, loader errors and warnings about failed launches.
	 */
	private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringDecoder.lastIndexOf(65, ""));

	private static final boolean DEBUG = false;

	public static final String EXTRA_KEYWORD = "";
	public static final String EXTRA_POSITION = "";
	public static final String EXTRA_INDEX = "";

	/** 表示中モードのステート */
	private static final int STATE_VIEWING = 0;

	/**
	 * Request codes passed to startActivityForResult; handlePendingResult switches on them, and
	 * any other code goes to the superclass.
	 */
	public static final int REQUEST_EXPORT_EXPLORER = 4;
	public static final int REQUEST_SEARCH_DETAIL = 5;
	public static final int REQUEST_EXPORT_MAIL = 6;
	public static final int REQUEST_EXPORT_ATTACH = 7;
	public static final int REQUEST_MAIL_EDIT = 8;

	public static final String KEY_SHOWING_LIST = "";
	public static final String KEY_ORIENTATION = "";

	/**
	 * Orientation recorded in onCreate and on each configuration change; onConfigurationChanged
	 * compares against it so that only a real rotation rearranges the panes.
	 */
	private int orientation;

	/**
	 * Only the most recently added dimming layer is referenced here, and removeModalLayer removes
	 * that one and then nulls the field.
	 */
	public FrameLayout modalLayer = null;

	/**
	 * Stays null if the factory throws a SilentException, so onResume and onPause check it before
	 * forwarding events.
	 */
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

	/**
	 * Holds one activity result until onResume can handle it.
	 */
	private static class IntentResult {

		public final int requestCode;
		public final int resultCode;
		public final Intent data;

		public IntentResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

	/**
	 * Activity復帰時のインテント情報
	 */
	private IntentResult pendingResult;

	/**
	 * タイトルバーに使用するView。
	 */
	private View actionBarView = null;
	/**
	 * Found or created in onCreate; every later callback dereferences it without a null check.
	 */
	private SearchListFragment searchListFragment = null;
	/**
	 * True while the list is in focus and false while a mail fills the detail pane.
	 * setDetailOverlay, setShowingList and onBackToFolder write it, and it goes into the saved
	 * instance state.
	 */
	private boolean showingList = true;
	/**
	 * Last state passed to onViewerStateChanged. State 1 shows the progress view; while it holds,
	 * rotation handling and applySearchState do nothing, and onMailSelected reloads the detail
	 * instead of selecting.
	 */
	private int viewState = STATE_VIEWING;

	// 複数選択時に使う見える場所にあるキーワードを入れておく
	private String previousMailId;
	/**
	 * Paired with previousMailId; it is only meaningful while previousMailId is non-null.
	 */
	private int previousIndex;
	// 一覧表示中に詳細ペインを覆う透明レイヤー
	private FrameLayout overlayLayout;
	// 選択中のメールを管理するcurrentKeywordの補足のために選択しているメールのIDを保存する
	private ArrayList<String> selectedMailIds;

	/**
	 * Identifier of the mail currently selected. It is compared with the selection IDs and passed
	 * to the detail fragment together with currentIndex.
	 */
	private String currentKeyword;

	/**
	 * Read from the launch intent before super.onCreate, default 0. It is passed on to loaders,
	 * theme lookups and every launched screen that takes it.
	 */
	private int viewerType;

	/**
	 * Latest successful loader result. It is only kept when its item list was non-null and is
	 * cleared on any failure, so the folder lookups return nothing after a failed load.
	 */
	private MessageListLoader.LoadResult loadResult = null;

	/**
	 * onResume registers a status listener on it and onPause calls reset on it.
	 */
	private ErrorCodes fileCleaner = new ErrorCodes();

	/**
	 * Becomes true once CarrierStatus.openStatusActivity returns true; after that neither onResume
	 * nor the listener checks the status again.
	 */
	private boolean initialized = false;
	/**
	 * Result count from the last viewing-state update; onKeyUp treats 0 as "nothing to act on".
	 */
	private int searchCount = 0;
	/**
	 * Created lazily in onResume and released and nulled in onDestroy, so the folder-loader
	 * getters return null before the first resume and after destruction.
	 */
	private FolderLoader viewerController = null;


	/**
	 * Spinner adapter created on the first successful load and rebound each time a different
	 * result arrives.
	 */
	private SpinnerMenuBuilder pagerAdapter = null;

	/**
	 * Position of the current mail in the result list; it is kept in step with currentKeyword by
	 * onViewerStateChanged and syncCurrentPage.
	 */
	private int currentIndex = 0;

	/**
	 * Set when the salvage menu item is chosen, so onMailSelected skips its reload while viewState
	 * is 1; applySearchState clears it.
	 */
	private boolean salvaging = false;
	/**
	 * Set by state 2 so that the next viewing update only refreshes the count and skips
	 * reconciling the detail pane.
	 */
	private boolean ignoreNextChange = false;

	/**
	 * Ignores the requested viewer type and returns the single controller, which may be null.
	 */
	@Override
	public FolderLoader getFolderLoaderFor(int viewerType) {
		return viewerController;
	}

	/**
	 * Created with the activity, so it is tied to the thread that builds the activity;
	 * FolderLoader receives it in onResume.
	 */
	private final Handler handler = new Handler();

	private final String logTag = StringDecoder.lastIndexOf(4, "");

	@Override
	public int getContainViewerType() {
		return viewerType;
	}

	/**
	 * Callbacks for loader id 1, the only id this activity uses; it is started in onCreate and
	 * onResume and destroyed in onPause.
	 */
	private final LoaderManager.LoaderCallbacks<MessageListLoader.LoadResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<MessageListLoader.LoadResult>() {

		@Override
		public Loader<MessageListLoader.LoadResult> onCreateLoader(int id,
				Bundle bundle) {

			MessageListLoader loader = null;
			try {
				// Any id other than 1 throws IllegalArgumentException. If constructing the loader
				// throws a SilentException, null is returned.
				switch (id) {
					case 1:
						loader = new MessageListLoader(SearchListActivity.this,
								getContainViewerType());
						break;
					default:
						throw new IllegalArgumentException(StringDecoder.lastIndexOf(205, "") + id);
				}
			} catch (SilentException e) {
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<MessageListLoader.LoadResult> loader,
				MessageListLoader.LoadResult result) {
			try {
				// Result code 10000 marks success; any other code, or a success with a null item
				// list, clears loadResult and logs an error.
				if (result.getResultCode() == 10000) {
					List<MessageEntry> lists = result.getItems();
					if (lists != null) {
						// The identity check keeps the spinner from being rebound when the same
						// result object is delivered again.
						if (loadResult != result) {

							loadResult = result;
							if(pagerAdapter == null) {
								pagerAdapter = new SpinnerMenuBuilder(SearchListActivity.this,getContainViewerType());
							}
							pagerAdapter.bind(getApplicationContext(), actionBarView,
									lists.toArray(new MessageEntry[0]));
						}
					} else {
						loadResult = null;
						log.error(StringResolver.valueOf("", 315));
					}
				} else {
					loadResult = null;
					log.error(StringDecoder.lastIndexOf(62, ""));
				}
				// The menu is rebuilt after every delivery, successful or not, so its items track
				// the current loadResult.
				invalidateOptionsMenu();
			} catch (SilentException e) {
			}
		}

		// Nothing is released on reset, so loadResult keeps the last result until a new delivery
		// replaces or clears it.
		@Override
		public void onLoaderReset(Loader<MessageListLoader.LoadResult> arg0) {

		}
	};

	/**
	 * Called from onCreate before super.onCreate; a SilentException leaves the callbacks null and
	 * the rest of the lifecycle skips them.
	 */
	public void initLifecycleCallbacks() {
		try {
			lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
		} catch (SilentException e) {
		}
	}

	/**
	 * The launch intent must carry one specific action or the activity throws
	 * IllegalArgumentException. The setup order matters: viewer type first (theme and loaders need
	 * it), then the custom action bar view, then the content view, the list fragment, theming, and
	 * finally loader 1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.printMethodLifeCycle(StringResolver.valueOf("", 6));

		viewerType = getIntent().getIntExtra(StringResolver.valueOf("", -44), 0);
		initLifecycleCallbacks();
		super.onCreate(savedInstanceState);

		String action = getIntent().getAction();
		if (action == null) {
			log.error(StringResolver.valueOf("", -8));
			throw new IllegalArgumentException();
		}

		if (!StringResolver.valueOf("", 5).equals(action)) {
			log.error(StringResolver.valueOf("", -4));
			throw new IllegalArgumentException();
		}

		// Reset on every creation; onRestoreInstanceState runs after onStart and may overwrite it
		// from the saved state.
		showingList = true;

		orientation = getResources().getConfiguration().orientation;
		searchCount = 0;
		// Inflated without a parent so it can become the action bar's custom view; onStart2 and
		// the state callbacks look up its children later.
		actionBarView = getLayoutInflater().inflate(
				R.layout.actionbar_layout_subtitle_spinner_count, null);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarView);
		setContentView(R.layout.search_list_mp_activity);

		FragmentManager fm = getFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		// Reuses a fragment already attached to the container, for example after recreation, so a
		// second list fragment is never added on top of it.
		searchListFragment = (SearchListFragment) fm
				.findFragmentById(R.id.search_list_fragment);

		if (searchListFragment == null) {
			searchListFragment = new SearchListFragment();
			Bundle arguments = new Bundle();
			arguments.putBoolean(StringDecoder.lastIndexOf(3, ""), true);
			searchListFragment.setArguments(arguments);
			trans.add(R.id.search_list_fragment, searchListFragment);
		}

		// Committed even when nothing was added, which then commits an empty transaction.
		trans.commit();
		// The listener is set on whichever fragment was found or created, so list callbacks reach
		// this activity in both cases.
		searchListFragment.setListener(this);
		// onStart2 applies the theme to the action bar and needs actionBarView already inflated;
		// onPause2 and onStop2 have empty bodies.
		onStart2();
		onPause2();
		onStop2();

		LoaderManager loaderManager = getLoaderManager();

		// onPause destroys this loader and onResume restarts it, so each return to the screen gets
		// a fresh load.
		loaderManager.initLoader(1, null, loaderCallbacks);
	}

	@Override
	public void onStart() {
		try {
			log.printMethodLifeCycle(StringDecoder.lastIndexOf(5, ""));
			super.onStart();
		} catch (SilentException e) {
		}
	}

	/**
	 * Lifecycle callbacks are notified before super.onResume, mirroring onPause, which notifies
	 * them before super.onPause.
	 */
	@Override
	public void onResume() {

		log.printMethodLifeCycle(StringDecoder.lastIndexOf(5, ""));
		if (lifecycleCallbacks != null) {
			lifecycleCallbacks.onActivityResumed(this);
		}
		super.onResume();

		// The carrier status is checked on each resume until it succeeds once; the listener below
		// retries the same check when a later result arrives.
		if (!initialized) {
			initialized = CarrierStatus.openStatusActivity(this, CarrierStatus.queryStatus(this));
		}

		// A new listener is added on each resume; onPause calls reset on the same object.
		fileCleaner.addResultListener(new ErrorCodes.ResultListener() {

			@Override
			public void onResult(ResultType type) {
				if (!initialized) {
					initialized = CarrierStatus.openStatusActivity(
							SearchListActivity.this, type);
				}
			}
		});

		if (viewerController == null) {
			viewerController = new FolderLoader(false, handler,
					getContainViewerType());
		}
		LoaderManager loaderManager = getLoaderManager();
		Loader loader = loaderManager.getLoader(1);
		// Restarts loader 1 when it is missing (onPause destroyed it) or exists but has not
		// started; the second half of the condition reduces to "not started".
		if(loader == null || (loader != null && !loader.isStarted())) {
			loaderManager.restartLoader(1, null, loaderCallbacks);
		}

		// Stored activity results are dispatched last, once the controller and the loader are in
		// place.
		handlePendingResult();
	}

	@Override
	public void onPause() {
		log.printMethodLifeCycle(StringResolver.valueOf("", 1827));
		if (lifecycleCallbacks != null) {
			lifecycleCallbacks.onActivityPaused(this);
		}

		super.onPause();
		LoaderManager loaderManager = getLoaderManager();
		// Destroying the loader here means no load result is delivered while the activity is
		// paused.
		loaderManager.destroyLoader(1);

		fileCleaner.reset();
	}

	@Override
	public void onRestart() {
		try {
			log.printMethodLifeCycle(StringDecoder.lastIndexOf(96, ""));
			super.onRestart();
		} catch (SilentException e) {
		}
	}

	@Override
	public void onStop() {
		try {
			log.printMethodLifeCycle(StringResolver.valueOf("", -79));
			super.onStop();
		} catch (SilentException e) {
		}
	}

	@Override
	public void onDestroy() {
		log.printMethodLifeCycle(StringResolver.valueOf("", 6));
		super.onDestroy();
		if (viewerController != null) {
			// Release happens after super.onDestroy; the field is then nulled so later getter
			// calls return null.
			viewerController.release();
			viewerController = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			// Saves showingList so the list-or-detail focus can come back after recreation.
			outState.putBoolean(StringResolver.valueOf("", 73), showingList);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
			// Reads showingList back after super restores the fragments and views.
			showingList = savedInstanceState.getBoolean(StringDecoder
					.lastIndexOf(-22, ""));
		} catch (SilentException e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean created = false;
		try {
			MenuInflater menuInflater = getMenuInflater();
			if (hasMailDetailFragment()) {
				menuInflater.inflate(R.menu.menu_mail_detail_attachlist, menu);
				ThemeHelper.setMenuIcon(menu, R.id.menu_package_export,
						ThemeKeys.EXPORT_PACKAGE,getContainViewerType());
				ThemeHelper.setMenuIcon(menu, R.id.menu_package_share,
						ThemeKeys.SHARE_PACKAGE,getContainViewerType());
			} else {
				menuInflater.inflate(R.menu.menu_tb_search_list_normal, menu);

				ThemeHelper.setMenuIcon(menu, R.id.menu_search_detail,
						ThemeKeys.SEARCH_DETAIL,getContainViewerType());
				ThemeHelper.setMenuIcon(menu, R.id.menu_mail_reply,
						ThemeKeys.REPLY,getContainViewerType());
				ThemeHelper.setMenuIcon(menu, R.id.menu_mail_allreply,
						ThemeKeys.REPLY_ALL,getContainViewerType());
				ThemeHelper.setMenuIcon(menu, R.id.menu_mail_reedit,
						ThemeKeys.REEDIT,getContainViewerType());
				ThemeHelper.setMenuIcon(menu, R.id.menu_mail_forward,
						ThemeKeys.FORWARD,getContainViewerType());
				ThemeHelper.setMenuIcon(menu, R.id.menu_mail_delete,
						ThemeKeys.DELETE,getContainViewerType());
				ThemeHelper.setMenuIcon(menu, R.id.menu_mail_salvage,
						ThemeKeys.SALVAGE,getContainViewerType());
				ThemeHelper.setMenuIcon(menu, R.id.menu_mail_delete_complete,
						ThemeKeys.DELETE_COMPLETE,getContainViewerType());
			}

			created = super.onCreateOptionsMenu(menu);
		} catch (SilentException e) {
		}
		return created;
	}

	@Override
	public void onActionModeStarted(android.view.ActionMode actionMode) {
		// An action-mode menu containing the delete item is taken to belong to the detail pane, so
		// the dimming layer goes over the detail container; otherwise it goes over the list
		// container.
		try {
			super.onActionModeStarted(actionMode);

			if (actionMode != null) {
				Menu menu = actionMode.getMenu();
				MenuItem item = menu.findItem(R.id.ic_bar_delete);
				if (item != null) {
					addModalLayer(R.id.mail_detail_fragment);
				} else {
					addModalLayer(R.id.search_list_container);
				}
			}
		} catch (SilentException e) {
		}
	}

	@Override
	public void onActionModeFinished(android.view.ActionMode actionMode) {
		// Runs the same delete-item test as onActionModeStarted, so the layer is removed from the
		// container it was added to.
		super.onActionModeFinished(actionMode);
		if (actionMode != null) {
			Menu menu = actionMode.getMenu();
			MenuItem item = menu.findItem(R.id.ic_bar_delete);
			if (item != null) {
				removeModalLayer(R.id.mail_detail_fragment);
			} else {
				removeModalLayer(R.id.search_list_container);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		final int oldOrientation = orientation;
		orientation = newConfig.orientation;
		if (oldOrientation != orientation && viewState != 1
				&& !showingList) {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (searchListFragment.getMode() != SearchListFragment.Mode.MULTI_SELECT) {
					findViewById(R.id.search_list_container)
							.setVisibility(View.GONE);
				}
				Fragment f = getFragmentManager().findFragmentByTag(
						MailDetailFragment2.class.getName());
				if (f instanceof MailDetailFragment2) {
					((MailDetailFragment2) f).setPagingEnabled(true);
				}
			} else {
				findViewById(R.id.search_list_container).setVisibility(
						View.VISIBLE);
				Fragment f = getFragmentManager().findFragmentByTag(
						MailDetailFragment2.class.getName());
				if (f instanceof MailDetailFragment2) {
					((MailDetailFragment2) f).setPagingEnabled(false);
				}
			}
		}
	}

	@Override
	public void onAccountError(String errorCode) {
		try {
			// Error codes go to UrlResolver.open; CANNOT_START shows dialog 10491, CANNOT_DISPLAY
			// shows dialog 10712, and any other outcome shows nothing.
			switch (UrlResolver.open(this, errorCode)) {
				case CANNOT_START:
					DialogManager.show(this, 10491);
					break;
				case CANNOT_DISPLAY:
					DialogManager.show(this, 10712);
					break;
				default:
					break;
			}
		} catch (SilentException e) {
		}
	}

	@Override
	public void openSpamReport(String id) {
		try {
			Intent intent = new Intent(StringDecoder.lastIndexOf(139, ""));
			intent.setClassName(this, SpamReportActivity.class.getName());
			intent.putExtra(StringDecoder.lastIndexOf(88, ""), id);
			intent.putExtra(StringDecoder.lastIndexOf(315, ""), getContainViewerType());
			startActivity(intent);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onMailSelected(String keyword, int position, int index) {
		if (MailUtils.isValidId(index)) {
			currentIndex = index;
		} else {
			index = 0;
		}

		String firstId = searchListFragment.keywordAt(0);
		if (MailUtils.isNotBlank(keyword)) {
			currentKeyword = keyword;
		} else {
			keyword = firstId;
		}

		// Any MailViewFragment is removed first so that the detail pane shows the
		// MailDetailFragment2 again.
		Fragment f = getFragmentManager().findFragmentByTag(
				MailViewFragment.class.getName());
		if (f != null) {
			getFragmentManager().beginTransaction().remove(f).commit();
		}

		boolean multiPane = false;

		// In portrait the list is hidden and the detail is told it owns the screen; in landscape
		// multiPane stays false and the list stays visible.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.search_list_container)
					.setVisibility(View.GONE);
			multiPane = true;
		}

		MailDetailFragment2 detailFragment = (MailDetailFragment2) getFragmentManager()
				.findFragmentByTag(MailDetailFragment2.class.getName());

		// The first selection creates the detail fragment with its starting mail, position, index,
		// pane flag and the list's selected IDs. Later selections reuse the existing fragment and
		// only reset paging and change the mail.
		if (detailFragment == null) {
			Bundle arguments = new Bundle();
			arguments.putString(StringDecoder.lastIndexOf(94, ""), keyword);
			arguments.putInt(StringResolver.valueOf("", -21), position);
			arguments.putInt(StringDecoder.lastIndexOf(3, ""), index);
			arguments.putBoolean(StringDecoder.lastIndexOf(4, ""), multiPane);
			arguments.putStringArrayList(StringResolver.valueOf("", -12),
					searchListFragment.getSelection().getIds());
			detailFragment = new MailDetailFragment2();
			detailFragment.setArguments(arguments);
			getFragmentManager().beginTransaction()
					.add(R.id.mail_detail_fragment, detailFragment,
							MailDetailFragment2.class.getName()).commit();

		} else {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				detailFragment.setPagingEnabled(true);
			} else {
				detailFragment.setPagingEnabled(false);
			}
			// While in state 1 the mail is reloaded with the list's current position (skipped
			// during a salvage); in other states the detail just moves to the selected mail.
			if (viewState == 1) {
				if (!salvaging) {
					detailFragment.reloadMail(keyword, index,searchListFragment.getCurrentPosition());
				}
			} else {
				detailFragment.selectMail(index, keyword);
			}
		}
		// Removes the tap overlay and sets showingList to false, since a mail is now the focus.
		setDetailOverlay(false);
	}

	@Override
	public void onViewerStateChanged(int state, int count) {
		try {
			View view = null;
			view = actionBarView.findViewById(R.id.auto_update_layout);
			viewState = state;

			switch (state) {
				case STATE_VIEWING:

					TextView countTitle = (TextView) actionBarView
							.findViewById(R.id.actionbarCount);
					BadgeTextHelper.setBadgeCount(countTitle, count);
					countTitle.setVisibility(View.VISIBLE);
					view.setVisibility(View.GONE);
					searchCount = count;

					// Consumes the flag set by state 2; the selection fields stay set because the
					// reconciliation below is skipped.
					if (ignoreNextChange) {
						ignoreNextChange = false;
						break;
					}

					Fragment f = getFragmentManager().findFragmentByTag(
							MailDetailFragment2.class.getName());
					if (f != null) {
						// When the search now has no results, the detail fragment is removed and
						// the screen returns to list mode.
						if (count == 0) {
							showingList = true;
							getFragmentManager().beginTransaction().remove(f)
									.commit();
							invalidateOptionsMenu();
							break;
						}
						// If the mail being shown was part of the selection just acted on, the
						// detail moves to the mail recorded before the earliest selected one, or
						// to the first list entry. Example: selection {B, C}, current C, previous
						// A at 0, so currentKeyword becomes A and currentIndex 0.
						if (selectedMailIds != null) {
							boolean isContain = false;
							for (String mailId : selectedMailIds) {
								if (mailId.equals(currentKeyword)) {
									isContain = true;
									break;
								}
							}
							if (isContain) {
								if (previousMailId == null) {
									if (MailUtils.isNotBlank(searchListFragment
											.keywordAt(0))) {
										currentKeyword = searchListFragment
												.keywordAt(0);
										currentIndex = 0;
									} else {
										currentIndex = -1;
									}
								} else {
									currentKeyword = previousMailId;
									currentIndex = previousIndex;
								}
							}
						}

						// When the index is valid, a known keyword wins and its index is looked up
						// again (a missing keyword gives 0); without a keyword, the keyword at the
						// stored index is used.
						if (MailUtils.isValidId(currentIndex)) {

							if (MailUtils.isNotBlank(currentKeyword)) {
								currentIndex = searchListFragment
										.indexOfKeyword(currentKeyword);
								if (currentIndex < 0) {
									currentIndex = 0;
								}
							} else {
								currentKeyword = searchListFragment
										.keywordAt(currentIndex);
							}
							searchListFragment
									.selectKeyword(currentKeyword);
							((MailDetailFragment2) f).reloadMail(currentKeyword,currentIndex,searchListFragment.getCurrentPosition());

							invalidateOptionsMenu();
						}
						// Clearing the selection fields here keeps a later update from acting on
						// the same selection twice.
						selectedMailIds = null;
						previousMailId = null;
					}
					break;
				case 1:
					// Shows the progress view without its text and hides the count while the
					// update runs.
					view.setVisibility(View.VISIBLE);
					TextView textView = (TextView) view
							.findViewById(R.id.progress_text);
					textView.setVisibility(View.GONE);
					countTitle = (TextView) actionBarView
							.findViewById(R.id.actionbarCount);
					countTitle.setVisibility(View.GONE);
					break;
				case 2:
					ignoreNextChange = true;
					break;
				default:
					break;
			}
		} catch (SilentException e) {
		}
	}

	@Override
	public void setActionBarSubtitle(String subtitle) {
		try {
			TextView title = (TextView) actionBarView
					.findViewById(R.id.actionbarTitle);
			TextView subTitle = (TextView) actionBarView
					.findViewById(R.id.actionbarSubTitle);

			title.setText(getText(R.string.search_list_title));
			subTitle.setText(subtitle);
		} catch (SilentException e) {
		}
	}

	@Override
	public void openExportExplorer() {
		try {
			Intent intent = new Intent();
			intent.setAction(StringResolver.valueOf("", 67));
			intent.setClassName(this, ExplorerActivity.class.getName());
			intent.putExtra(StringResolver.valueOf("", -96), 3);
			intent.putExtra(StringDecoder.lastIndexOf(1121, ""),
					getString(R.string.export_explorer_title));
			ArrayList<String> extensions = new ArrayList<String>();
			extensions.add(getString(R.string.vmessage_extention));
			intent.putExtra(StringResolver.valueOf("", 85), extensions);
			intent.putExtra(StringResolver.valueOf("", 123), getContainViewerType());
			startActivityForResult(intent, REQUEST_EXPORT_EXPLORER);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		try {
			pendingResult = new IntentResult(requestCode, resultCode, resultIntent);
			super.onActivityResult(requestCode, resultCode, resultIntent);
		} catch (SilentException e) {
		}
	}

	/**
	 * pendingResult is cleared before the switch, so each stored result is handled once even if a
	 * handler throws.
	 */
	private final void handlePendingResult() {

		if (pendingResult != null) {
			final int requestCode = pendingResult.requestCode;
			final int resultCode = pendingResult.resultCode;
			final Intent data = pendingResult.data;

			pendingResult = null;
			switch (requestCode) {
				// An attachment export result goes to the MailViewFragment when one is shown,
				// otherwise to the detail fragment's save handler; with neither attached it is
				// dropped.
				case REQUEST_EXPORT_ATTACH:

					MailViewFragment mailFragment = (MailViewFragment) getFragmentManager()
							.findFragmentByTag(MailViewFragment.class.getName());

					if (mailFragment != null) {
						mailFragment.handleResult(resultCode, data);
					} else {

						MailDetailFragment2 detailFragment = (MailDetailFragment2) getFragmentManager()
								.findFragmentByTag(
										MailDetailFragment2.class.getName());

						if (detailFragment != null) {
							detailFragment.handleSaveResult(resultCode, data);
						}
					}

					break;
				case REQUEST_EXPORT_EXPLORER:
					switch (resultCode) {
						case RESULT_OK:
							// The state extra defaults to 10000 (success), which passes the
							// returned string to the list. State 11008 resets the list with (0,
							// null) and shows dialog 10485; any other state does nothing.
							int state = data.getIntExtra(
									StringResolver.valueOf("", 76),
									10000);
							if (state == 10000) {
								log.trace(StringResolver.valueOf("", 2079));
								String result = data
										.getStringExtra(StringResolver.valueOf(
												"", 5));
								searchListFragment.applyResult(resultCode,
										result);

							} else if (state == 11008) {

								searchListFragment.applyResult(0, null);

								DialogManager.show(
										SearchListActivity.this,
										10485);
							}
							break;
						default:
							// A cancelled or failed explorer result also resets the list with (0,
							// null).
							searchListFragment.applyResult(0, null);
							break;
					}
					break;
				case REQUEST_SEARCH_DETAIL:
					// Accepted search criteria reset the current mail to a fixed keyword and index
					// 0 before the list applies the new criteria.
					if (resultCode == RESULT_OK) {

						currentKeyword = StringResolver
								.valueOf("", 507);
						currentIndex = 0;
						final MailSearchCriteria parameters = (MailSearchCriteria) data
								.getSerializableExtra(StringDecoder.lastIndexOf(
										4, ""));
						searchListFragment.setCriteria(parameters);
					}
					break;
				case REQUEST_EXPORT_MAIL:
					MailDetailFragment2 fragment = (MailDetailFragment2) getFragmentManager()
							.findFragmentByTag(
									MailDetailFragment2.class.getName());
					if (fragment != null) {
						fragment.handleDetailResult(resultCode, data);
					}
					break;
				case REQUEST_MAIL_EDIT:
					final MailDetailFragment2 mailDetailFragment = (MailDetailFragment2) getFragmentManager()
							.findFragmentByTag(
									MailDetailFragment2.class.getName());
					if (mailDetailFragment != null) {

						// Only a successful edit refreshes the detail; a cancelled edit leaves it
						// as it is.
						if (resultCode == Activity.RESULT_OK) {
							mailDetailFragment.refreshContent();
						}
					}
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = true;

		try {
			if (ClickThrottle.tryAcquire()) {

				switch (item.getItemId()) {
					case R.id.menu_create_new_mail:
						openCompose(null);
						consumed = true;
						break;
					case R.id.menu_search_detail:
					case R.id.ic_bar_search_detail:
						Intent intent = new Intent(
								StringDecoder.lastIndexOf(40, ""));
						intent.setClassName(this,
								SearchSettingActivity.class.getName());
						intent.putExtra(StringDecoder.lastIndexOf(3,""), searchListFragment.getSelection());
						intent.putExtra(StringResolver.valueOf("", 118), getContainViewerType());
						startActivityForResult(intent, REQUEST_SEARCH_DETAIL);
						consumed = true;
						break;
					case R.id.menu_mail_salvage:
						salvaging = true;
						consumed = false;
						break;
					case R.id.menu_help:
						openHelp();
						consumed = true;
						break;
					case R.id.menu_mail_settings:
						openSettings();
						consumed = true;
						break;
					default:
						consumed = false;
						break;
				}

				if (!consumed) {
					ClickThrottle.cancelRelease();
					consumed = super.onOptionsItemSelected(item);
				}
			}
		} catch (SilentException e) {
			consumed = false;
		}
		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The menu key shows a "not supported" toast and is consumed in multi-select mode or
			// when the search has no results; otherwise it gets the default handling.
			case KeyEvent.KEYCODE_MENU:
				if (searchListFragment.getMode() != SearchListFragment.Mode.MULTI_SELECT
						&& searchCount != 0) {
					break;
				}

				ToastUtil.showResource(R.string.menukey_notsupported,
						Toast.LENGTH_SHORT);
				return true;
			default:
				break;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back while the list is hidden returns to list mode: the list becomes visible,
				// the pager's page becomes the current mail, and the tap overlay returns. The key
				// is consumed, so the activity is not finished.
				if (isListHidden()) {
					findViewById(R.id.search_list_container).setVisibility(View.VISIBLE);
					syncCurrentPage();
					setDetailOverlay(true);
					Fragment f = getFragmentManager().findFragmentByTag(
							MailDetailFragment2.class.getName());
					if (f instanceof MailDetailFragment2) {
						((MailDetailFragment2) f).setPagingEnabled(false);
					}
					// setDetailOverlay has already set showingList, so this call sees no change;
					// the menu is refreshed by the unconditional call below.
					setShowingList(true);
					consumed = true;
				}
				invalidateOptionsMenu();
				break;
		}

		if (!consumed) {

			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public void onBackToFolder() {
		// The same list-mode switch as the back key, but without syncing from the pager, and it
		// runs only if a mail was open.
		if (!showingList) {
			findViewById(R.id.search_list_container).setVisibility(View.VISIBLE);
			showingList = true;
			setDetailOverlay(true);
			Fragment f = getFragmentManager().findFragmentByTag(
					MailDetailFragment2.class.getName());
			if (f instanceof MailDetailFragment2) {
				((MailDetailFragment2) f).setPagingEnabled(false);
			}
		}
		// Uses the list's current keyword with its looked-up index (a missing keyword gives 0), or
		// the first keyword at index 0 when none is current.
		String keyword = searchListFragment.getCurrentKeyword();
		int index = 0;
		if (keyword == null) {
			keyword = searchListFragment.keywordAt(0);
		} else {
			index = searchListFragment.indexOfKeyword(keyword);
			if (index < 0) {
				index = 0;
			}
		}
		applySearchState(keyword, index);
		invalidateOptionsMenu();
	}

	/**
	 * Reports whether a MailViewFragment is attached under its class-name tag; onCreateOptionsMenu
	 * uses it to pick the menu.
	 */
	private final boolean hasMailDetailFragment() {
		boolean found = false;
		try {
			FragmentManager fm = getFragmentManager();
			Fragment fragment = fm.findFragmentByTag(MailViewFragment.class
					.getName());
			found = fragment != null;
		} catch (SilentException e) {
		}
		return found;
	}

	/**
	 * Only GONE counts as hidden; an error while looking up the view reports the list as visible.
	 */
	private final boolean isListHidden() {
		boolean hidden = false;
		try {
			View view = findViewById(R.id.search_list_container);
			hidden = view.getVisibility() == View.GONE;
		} catch (SilentException e) {
		}
		return hidden;
	}

	@Override
	public void onComposeRequested(String address) {
		try {
			openCompose(address);
		} catch (SilentException e) {
		}
	}

	@Override
	public void openMailDetail(String mailId) {
		try {
			Fragment f = new MailViewFragment();
			Bundle arguments = new Bundle();
			arguments.putString(StringResolver.valueOf("", 69), mailId);
			f.setArguments(arguments);

			FragmentTransaction trans = getFragmentManager().beginTransaction();
			trans.replace(R.id.mail_detail_fragment, f,
					MailViewFragment.class.getName());
			trans.addToBackStack(null);
			trans.commit();

			invalidateOptionsMenu();
		} catch (SilentException e) {
		}
	}

	@Override
	public void exportAttachments() {
		Intent intent = new Intent(this, ExplorerActivity.class);
		intent.setAction(StringResolver.valueOf("", 6));
		intent.putExtra(StringResolver.valueOf("", 567), 1);
		intent.putExtra(StringResolver.valueOf("", 124),
				getString(R.string.explorer_attach_export_title));
		intent.putExtra(StringResolver.valueOf("", 6),
				CarrierMailApplication.getAppInstance().getPathAlt());
		ArrayList<String> extensions = new ArrayList<String>();
		extensions.add("");
		intent.putExtra(StringResolver.valueOf("", 81), extensions);
		intent.putExtra(StringResolver.valueOf("", -19), getContainViewerType());
		try {
			startActivityForResult(intent, REQUEST_EXPORT_ATTACH);
		} catch (ActivityNotFoundException e) {
			log.warn(e);
		}
	}

	@Override
	public void exportMailToExplorer() {
		Intent intent = new Intent(this, ExplorerActivity.class);
		intent.setAction(StringDecoder.lastIndexOf(11, ""));
		intent.putExtra(StringResolver.valueOf("", 48), 3);
		intent.putExtra(StringDecoder.lastIndexOf(-14, ""),
				getString(R.string.explorer_mail_export_title));
		ArrayList<String> extensions = new ArrayList<String>();
		extensions.add(getString(R.string.vmessage_extention));
		intent.putExtra(StringDecoder.lastIndexOf(273, ""), extensions);
		intent.putExtra(StringDecoder.lastIndexOf(91, ""), getContainViewerType());
		try {
			startActivityForResult(intent, REQUEST_EXPORT_MAIL);
		} catch (ActivityNotFoundException e) {
			log.warn(e);
		}
	}

	@Override
	public void onEditorRequested(String message) {
		try {
			openEditor(message);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onMemoRequested(String message) {
		try {
			openMemoEditor(message);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onTaskRequested(String message) {
		try {
			openTaskEditor(message);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onOptionsSelected(String message, String scale, String hours,
								  int duration, int status, int priority,
								  ArrayList<String> attachments) {
		try {
			openMailEditWithOptions(message, scale, hours, duration, status,
					priority, attachments);
		} catch (SilentException e) {
		}
	}

	@Override
	public void openAttachmentViewer(Attachment attachment) {
		try {
			ArrayList<Attachment> attachments = new ArrayList<Attachment>();
			attachments.add(attachment);

			Intent intent = new Intent(StringResolver.valueOf("", 1995));
			intent.setClassName(this, DecomeCompleteActivity.class.getName());
			intent.putParcelableArrayListExtra(StringDecoder.lastIndexOf(196, ""),
					attachments);
			intent.putExtra(StringDecoder.lastIndexOf(4, ""), getContainViewerType());
			intent.putExtra(StringDecoder.lastIndexOf(4, ""),
					SearchListActivity.class.getName());
			startActivity(intent);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onDetailSelected(String address) {
		try {
			openDetailView(address);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onMailerRequested(String address) {
		try {
			openMailer(address);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onAttachmentPickRequested(String fileName) {
		try {
			openAttachmentPicker(fileName);
		} catch (SilentException e) {
		}
	}

	private final void openAttachmentPicker(String fileName) {
		// Started for REQUEST_MAIL_EDIT, so a successful return refreshes the detail content.
		try {
			Intent intent = new Intent(this, MailEditActivity.class);
			intent.setAction(StringResolver.valueOf("", 24));
			intent.putExtra(StringDecoder.lastIndexOf(-15, ""), StringResolver.valueOf("", 1425));
			intent.putExtra(StringResolver.valueOf("", 5), fileName);
			startActivityForResult(intent, REQUEST_MAIL_EDIT);
		} catch (SilentException e) {
		}
	}

	private final void openMailer(String address) {
		// Uses startActivitySafely2, so a missing target is only logged and no dialog is shown.
		try {
			Intent intent = new Intent(this, MailEditActivity.class);
			intent.setAction(StringDecoder.lastIndexOf(6, ""));
			intent.putExtra(StringDecoder.lastIndexOf(-71, ""), StringDecoder.lastIndexOf(989, ""));
			intent.putExtra(StringDecoder.lastIndexOf(1, ""), address);
			startActivitySafely2(intent);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onAddressAdded(String address) {

	}

	@Override
	public void onAddressPicked(String address, String displayName) {

	}

	@Override
	public void onResultError(String errorCode) {
		try {
			switch (UrlResolver.open(this, errorCode)) {
				case CANNOT_START:
					DialogManager.show(this, 10491);
					break;
				case CANNOT_DISPLAY:
					DialogManager.show(this, 10712);
					break;
				default:
					break;
			}
		} catch (SilentException e) {
		}
	}

	@Override
	public void shareMail(DownloadRequest mail) {

		if (mail == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction(StringResolver.valueOf("", 5));
		intent.setType(StringResolver.valueOf("", -67));
		intent.putExtra(StringResolver.valueOf("", 101),
				getAttachmentNames(mail, 3));
		intent.putExtra(StringResolver.valueOf("", 58),
				getAttachmentNames(mail, 4));
		intent.putExtra(StringDecoder.lastIndexOf(126, ""),
				getAttachmentNames(mail, 5));
		intent.putExtra(StringDecoder.lastIndexOf(40, ""), mail.getSubject());
		final String[] fileNames = getAttachmentNames(mail, 2);

		if (fileNames != null && fileNames.length > 0) {
			intent.putExtra(StringDecoder.lastIndexOf(205, ""), fileNames[0]);
		}
		String body = getMailBody(mail);
		intent.putExtra(StringDecoder.lastIndexOf(127, ""), body);
		intent.putExtra(StringDecoder.lastIndexOf(-48, ""), getMailSize(mail));
		intent.putExtra(StringDecoder.lastIndexOf(3, ""), getMailType(mail));
		intent.putExtra(StringDecoder.lastIndexOf(225, ""), isMailFlagged(mail));
		intent.putExtra(StringDecoder.lastIndexOf(134,""), mail.getMailId());
		startActivitySafely(intent);
	}

	@Override
	public void openMailto(String address) {
		try {
			Intent intent = new Intent();
			intent.setAction(StringResolver.valueOf("", -30));
			intent.setType(StringDecoder.lastIndexOf(23, ""));
			intent.putExtra(StringDecoder.lastIndexOf(202, ""), address);
			startActivitySafely(intent);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onMailUpdated(DownloadRequest mailId) {
	}

	@Override
	public void onScheduleRequested(String message) {
		try {
			openScheduleMemoInternal(message);
		} catch (SilentException e) {
		}
	}

	private final void openScheduleMemoInternal(String message) {
		// A null or empty message does nothing. The intent is restricted to the package named in
		// resources and launched only if the package manager resolves at least one default
		// activity; otherwise dialog 10491 is shown.
		try {
			if (message != null && !message.isEmpty()) {
				Intent intent = new Intent();
				intent.setAction(StringResolver.valueOf("", -46));
				intent.addCategory(StringResolver.valueOf("", 43));
				intent.setPackage(getString(R.string.schedulememo_package_name));
				PackageManager pm = getPackageManager();
				List<ResolveInfo> list = pm.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
				int size = -1;
				if (list != null) {
					size = list.size();
				}
				if (size > 0) {
					intent.putExtra(StringResolver.valueOf("", 127), message);
					startActivitySafely(intent);
				} else {
					DialogManager.show(this, 10491);
				}
			}
		} catch (SilentException e) {
		}
	}

	@Override
	public boolean saveAttachments(DownloadRequest mail,
								   ArrayList<String> fileNames) {

		boolean consumed = false;

		clearTempFiles();

		Intent intent = new Intent();
		int error = CacheFile.shareFiles(mail, fileNames, intent);

		if (error != 10001) {
			if (error != 10000) {
				clearTempFiles();
				DialogManager.show(this, 10507);
			} else {
				startActivityForResultSafely(intent, 10507);
				consumed = true;
			}

		}
		return consumed;
	}

	@Override
	public void openAttachment(DownloadRequest mail, String downloadId) {

		// A null mail or an empty cache-file array opens nothing.
		if (mail == null) {
			return;
		}

		CacheFile[] files = mail.getAttachments().getCacheFiles();
		if (files == null || files.length <= 0) {
			return;
		}

		int index;
		try {
			// downloadId is read as an array index, for example "2" with three cache files selects
			// files[2] and "3" returns early. A non-numeric ID is logged and ignored.
			index = Integer.parseInt(downloadId);
		} catch (NumberFormatException ex) {
			log.warn(StringResolver.valueOf("", 2) + downloadId, ex);
			return;
		}

		// インデックスの範囲チェック
		if (files.length <= index) {
			return;
		}
		CacheFile chosen = files[index];

		// Files detected as HTML open through the cached-attachment path; anything else is
		// detached from the cache and opened directly.
		if (isHtmlFile(chosen.getSourceUrl())) {
			openCachedAttachment(mail, chosen);
		} else {

			final String mimeType;

			Intent intent = new Intent();
			intent.setAction(StringResolver.valueOf("",4));

			clearTempFiles();
			File targetFile = null;

			// Auto-delete is turned off before detaching, so the file outlives the cache entry for
			// the receiving app; if it cannot be prepared or detached, nothing is launched.
			if (chosen.prepareStoredFile()) {
				chosen.getCacheFile().setAutoDelete(false);
				targetFile = chosen.detachFile();
			}

			if (targetFile == null) {
				log.warn(StringResolver.valueOf("", 11));
				return;
			}

			String fileName = chosen.getSourceUrl();

			// The MIME type comes from the file name, with a fixed fallback value.
			mimeType = FileTypes.getMimeType(fileName, StringDecoder.lastIndexOf(549, ""));

			intent.setDataAndType(Uri.fromFile(targetFile), mimeType);
			// Grants the receiving app read access to the file URI; launch failures show dialog
			// 10507 and clear the temp files.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResultSafely(intent, 10507);
		}
	}

	private final void openCachedAttachment(DownloadRequest mail,
			CacheFile chosen) {

		Intent intent = new Intent();
		intent.setAction(StringDecoder.lastIndexOf(2365, ""));
		intent.putExtra(StringDecoder.lastIndexOf(4, ""), getAttachmentNames(mail,
				3));
		intent.putExtra(StringResolver.valueOf("", 2107),
				getAttachmentNames(mail, 4));
		intent.putExtra(StringDecoder.lastIndexOf(741, ""),
				getAttachmentNames(mail, 5));
		intent.putExtra(StringResolver.valueOf("", 5), mail.getSubject());

		final String[] fileNames = getAttachmentNames(mail, 2);

		if (fileNames != null && fileNames.length > 0) {
			intent.putExtra(StringDecoder.lastIndexOf(123, ""), fileNames[0]);
		}
		String body = getMailBody(mail);
		intent.putExtra(StringResolver.valueOf("", 184), body);
		intent.putExtra(StringDecoder.lastIndexOf(-21, ""),
				getMailSize(mail));
		intent.putExtra(StringDecoder.lastIndexOf(2, ""), getMailType(mail));
		intent.putExtra(StringResolver.valueOf("", 2457),
				isMailFlagged(mail));
		intent.putExtra(StringResolver.valueOf("", 4),
				mail.getMailId());

		clearTempFiles();
		Uri targetUri = null;

		if (chosen.prepareStoredFile()) {
			chosen.getCacheFile().setAutoDelete(false);
			File savedFile = chosen.detachFile();
			if (savedFile != null) {
				targetUri = Uri.fromFile(savedFile);
			}
		}
		intent.setDataAndType(targetUri, StringResolver.valueOf("", -47));
		intent.putExtra(StringDecoder.lastIndexOf(-3, ""), targetUri);
		startActivityForResultSafely(intent, 10491);
	}

	private final void startActivityForResultSafely(Intent intent,
			int dialogCode) {

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			log.warn(e);
			DialogManager.show(this, dialogCode);
			clearTempFiles();
		} catch (Exception e) {
			log.warn(e);
			DialogManager.show(this, 10491);
			clearTempFiles();
		}
	}

	private final void startActivitySafely(Intent intent) {
		// Shows dialog 10491 for a missing activity or any other exception, so the caller never
		// sees a launch failure.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			log.warn(e);
			DialogManager.show(this, 10491);
		} catch (Exception e) {
			log.warn(e);
			DialogManager.show(this, 10491);
		}
	}

	private final void startActivitySafely2(Intent intent) {
		// Logs only ActivityNotFoundException; other exceptions from startActivity reach the
		// caller.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			log.warn(e);
		}
	}

	@Override
	public void onUrlRequested(String address) {
		try {
			openUrl(address);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onContactRequested(String address) {
		try {
			openContact(address);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onWebUrlRequested(String address) {
		try {
			openWebUrl(address);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onMapRequested(String address) {
		try {
			Intent intent = new Intent(StringDecoder.lastIndexOf(3477, ""));
			intent.putExtra(StringResolver.valueOf("", 88), address);
			PackageManager pm = getPackageManager();

			Uri uri = Uri.parse(StringDecoder.lastIndexOf(4, ""));
			List<ResolveInfo> list = pm.queryIntentActivities(new Intent(
					StringDecoder.lastIndexOf(4,""), uri), PackageManager.GET_SIGNATURES);
			int size = -1;
			if (list != null) {
				size = list.size();
			}

			if (size > 0) {
				startActivitySafely(intent);
			} else {

				DialogManager.show(this, 10491);
			}
		} catch (SilentException e) {
		}
	}

	@Override
	public void onBrowserRequested(String address) {
		try {
			openBrowser(address);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onTitleChanged(String from, String subject, String id) {
	}

	@Override
	public boolean canReplaceFragment(Fragment detailFragment) {
		return true;
	}

	@Override
	public String getDisplayTitle() {
		return "";
	}

	@Override
	public MessageEntry[] getFolderEntries(int category) {
		// 種別 2, 3 はフォルダ種別 2、それ以外は 1 として絞り込む
		int folderType;
		switch (category) {
			case 2:
			case 3:
				folderType = 2;
				break;
			default:
				folderType = 1;
				break;
		}
		ArrayList<MessageEntry> entries = new ArrayList<MessageEntry>();
		if (loadResult != null) {
			for (MessageEntry entry : loadResult.getItems()) {
				if (entry.getFolderType() == folderType) {
					entries.add(entry);
				}
			}
		}
		return entries.toArray(new MessageEntry[entries.size()]);
	}

	@Override
	public void onStart2() {
		try {
			final ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(RecordEntry.ThemeColors.getDrawable(
					ThemeKeys.ACTION_BAR_BACKGROUND,getContainViewerType()));
			actionBar.setSplitBackgroundDrawable(RecordEntry.ThemeColors.getDrawable(
					ThemeKeys.SPLIT_BAR_BACKGROUND,getContainViewerType()));
			final TextView titleView = (TextView) actionBarView
					.findViewById(R.id.actionbarTitle);
			titleView.setTextColor(RecordEntry.ThemeColors.getColorValue(
					ThemeKeys.TITLE_TEXT_COLOR, getContainViewerType()));
			final TextView subtitleView = (TextView) actionBarView
					.findViewById(R.id.actionbarSubTitle);
			subtitleView.setTextColor(RecordEntry.ThemeColors.getColorValue(
					ThemeKeys.TITLE_TEXT_COLOR, getContainViewerType()));
			final TextView countView = (TextView) actionBarView
					.findViewById(R.id.actionbarCount);
			countView.setTextColor(RecordEntry.ThemeColors.getColorValue(
					ThemeKeys.TITLE_TEXT_COLOR, getContainViewerType()));
			titleView.setShadowLayer(1, 0, 2,
					RecordEntry.ThemeColors.getColorValue(ThemeKeys.SHADOW_COLOR,getContainViewerType()));
			subtitleView.setShadowLayer(1, 0, 2,
					RecordEntry.ThemeColors.getColorValue(ThemeKeys.SHADOW_COLOR, getContainViewerType()));
			countView.setShadowLayer(1, 0, 2,
					RecordEntry.ThemeColors.getColorValue(ThemeKeys.SHADOW_COLOR, getContainViewerType()));

			Spinner spinner = (Spinner) actionBarView.findViewById(R.id.spinner);
			spinner.setBackgroundDrawable(ThemeHelper.createStateDrawable(
					ThemeKeys.SPINNER_BACKGROUND, ThemeKeys.SPINNER_BACKGROUND_TINT, getContainViewerType()));
		} catch (SilentException e) {
		}
	}

	@Override
	public void onStop2() {

	}

	@Override
	public void onPause2() {

	}

	private final void openSettings() {
		// Opens the settings screen with the viewer type; a missing activity is only logged.
		try {
			Intent intent = new Intent(this, PropertyTopActivity.class);
			intent.setAction(StringResolver.valueOf("", -32));
			intent.putExtra(StringResolver.valueOf("", 5),
					getContainViewerType());
			startActivitySafely2(intent);

		} catch (SilentException e) {
		}
	}

	private final void openHelp() {
		// Opens help with the viewer type; a missing activity is only logged.
		try {
			Intent intent = new Intent(this, HelpActivity.class);
			intent.setAction(StringResolver.valueOf("", 158));
			intent.putExtra(StringDecoder.lastIndexOf(177, ""), getContainViewerType());
			startActivitySafely2(intent);
		} catch (SilentException e) {
		}
	}

	private final Uri toUri(final String uri) {
		// Prepends a resolved prefix to the string and parses it; returns null when a
		// SilentException occurs.
		Uri result = null;
		try {
			StringResolver.valueOf("", 6);
			result = Uri.parse(StringResolver.valueOf("", 3) + uri);
		} catch (SilentException e) {
		}
		return result;
	}

	private final void openCachedAttachmentFallback() {
	}

	private final String getMailBody(final DownloadRequest mail) {
		String text;

		text = mail.getText();
		return text;
	}

	/**
	 * Always returns false; the mail is not inspected.
	 */
	private final boolean isMailFlagged(final DownloadRequest mail) {

		boolean star = false;
		return star;
	}

	/**
	 * Parses the mail's size string; 0 is returned when a SilentException occurs.
	 */
	private final long getMailSize(final DownloadRequest mail) {
		long result = 0L;

		try {
			String value = mail.getSize();
			result = Long.parseLong(value);
		} catch (SilentException e) {
		}
		return result;

	}

	/**
	 * Passes types 2 and 3 through and maps every other type to 1; 0 is returned only when a
	 * SilentException interrupts.
	 */
	private final int getMailType(final DownloadRequest mail) {
		int result = 0;

		try {
			int mailType = mail.getMailType();

			switch (mailType) {
				case 2:
					result = 2;
					break;
				case 3:
					result = 3;
					break;
				default:
					result = 1;
					break;
			}
		} catch (SilentException e) {
		}
		return result;
	}

	private final String[] getAttachmentNames(final DownloadRequest mail,
			final int filter) {
		String[] fileNames = null;

		do {
			if (mail == null) {
				break;
			}

			final Attachment3[] attachments = mail
					.getAttachments(filter);

			if (attachments == null) {
				break;
			}

			ArrayList<String> names = new ArrayList<String>();

			for (Attachment3 value : attachments) {
				if (value != null) {
					names.add(value.getFileName());
				}
			}

			fileNames = names.toArray(new String[names.size()]);

		} while (false);

		return fileNames;
	}

	private final boolean isHtmlFile(String filePath) {
		// True only when the suffix after the found position matches one of two resolved
		// extensions, ignoring case; a position of 0 or less gives false.
		boolean result = false;

		int index = filePath.lastIndexOf("");

		if (index > 0) {
			String extention = filePath.substring(index + 1);
			if (extention.equalsIgnoreCase(StringResolver.valueOf("", 3233))
					|| extention.equalsIgnoreCase(StringResolver.valueOf("", 48))) {
				result = true;
			}
		}
		return result;
	}

	private final void openCompose(String address) {

		Intent intent = new Intent(this, MailEditActivity.class);
		intent.setAction(StringDecoder.lastIndexOf(5, ""));
		intent.putExtra(StringDecoder.lastIndexOf(4, ""), StringDecoder.lastIndexOf(9, ""));
		if (address != null) {
			intent.putExtra(StringResolver.valueOf("", 47), new String[] { address });
		}
		startActivitySafely2(intent);
	}

	private final void openUrl(final String url) {

		try {
			Intent intent = new Intent(StringDecoder.lastIndexOf(143, ""));
			intent.setData(Uri.parse(StringDecoder.lastIndexOf(-23, "")
					+ toHalfWidth(url)));
			startActivitySafely(intent);
		} catch (SilentException e) {
		}
	}

	// 全角英数記号を半角に変換する
	private final String toHalfWidth(final String str) {
		// Each character from U+FF01 to U+FF5E moves down by 65248 into ASCII 0x21 to 0x7E; for
		// example U+FF21 (65313) becomes 65313 - 65281 + 33 = 65, 'A'. Other characters stay as
		// they are, so the length is unchanged.
		StringBuilder builder = new StringBuilder(str);
		final int len = str.length();
		char c;
		for (int i = 0; i < len; i++) {
			c = str.charAt(i);
			if ((c >= '\uff01') && (c <= '\uff5e')) {
				builder.setCharAt(i, (char) (c - 65281 + 33));
			}
		}
		return builder.toString();
	}

	private final void openContact(final String address) {
		try {
			Intent intent = new Intent(StringDecoder.lastIndexOf(46, ""));
			// The address is converted to half-width and then URL-decoded before it is passed as
			// the phone extra.
			intent.putExtra(getString(R.string.contact_extra_name_phone), Uri.decode(toHalfWidth(address)));
			intent.setType(getString(R.string.contact_type_content_item_type));
			startActivitySafely(intent);
		} catch (SilentException e) {
		}
	}

	private final void openWebUrl(final String url) {
		try {
			Intent intent = new Intent(StringDecoder.lastIndexOf(4, ""));
			// The URL is parsed as it is, without half-width conversion or a prefix.
			intent.setData(Uri.parse(url));
			startActivitySafely(intent);
		} catch (SilentException e) {
		}
	}

	private final void openEditor(final String id) {

		try {
			Intent intent = new Intent(this, MailEditActivity.class);
			intent.setAction(StringDecoder.lastIndexOf(-20, ""));
			intent.putExtra(StringDecoder.lastIndexOf(-9, ""), StringResolver.valueOf("", 11));
			intent.putExtra(StringResolver.valueOf("", -6), id);
			startActivitySafely2(intent);
		} catch (SilentException e) {
		}
	}

	private final void openMemoEditor(final String id) {
		try {
			Intent intent = new Intent(this, MailEditActivity.class);
			intent.setAction(StringDecoder.lastIndexOf(1595, ""));
			intent.putExtra(StringResolver.valueOf("", 174), StringDecoder.lastIndexOf(4, ""));
			intent.putExtra(StringResolver.valueOf("", 10), id);

			startActivitySafely2(intent);
		} catch (SilentException e) {
		}
	}

	private final void openTaskEditor(final String id) {
		try {
			Intent intent = new Intent(this, MailEditActivity.class);
			intent.setAction(StringResolver.valueOf("", 73));
			intent.putExtra(StringDecoder.lastIndexOf(1935, ""), StringDecoder.lastIndexOf(9,""));
			intent.putExtra(StringResolver.valueOf("", 50), id);

			startActivitySafely2(intent);
		} catch (SilentException e) {
		}
	}

	private final void openMailEditWithOptions(final String message,
											   final String scale, final String hours, final int duration,
											   final int status, final int priority,
											   ArrayList<String> extensionFile) {

		try {
			// Sends the message, options and extension list to MailListActivity with the viewer
			// type.
			Intent intent = new Intent(this, MailListActivity.class);
			intent.setAction(StringResolver.valueOf("", 407));
			intent.putExtra(StringDecoder.lastIndexOf(46, ""), message);
			intent.putExtra(StringResolver.valueOf("", 26), scale);
			intent.putExtra(StringResolver.valueOf("", -30), hours);
			intent.putExtra(StringResolver.valueOf("", 5), duration);
			intent.putExtra(StringResolver.valueOf("", 115), status);
			intent.putExtra(StringResolver.valueOf("", 551), priority);
			intent.putStringArrayListExtra(
					StringDecoder.lastIndexOf(1647, ""), extensionFile);
			intent.putExtra(StringDecoder.lastIndexOf(200, ""), getContainViewerType());
			startActivitySafely2(intent);
		} catch (SilentException e) {
		}
	}

	private final void openDetailView(final String id) {
		try {
			// Opens SpamReportActivity with the ID and viewer type; a missing activity is only
			// logged.
			Intent intent = new Intent(this, SpamReportActivity.class);
			intent.setAction(StringDecoder.lastIndexOf(25, ""));
			intent.putExtra(StringResolver.valueOf("", 3), id);
			intent.putExtra(StringResolver.valueOf("", 3), getContainViewerType());
			startActivitySafely2(intent);
		} catch (SilentException e) {
		}
	}

	private final void openBrowser(final String url) {
		try {
			Intent intent = new Intent(StringResolver.valueOf("", 585));
			// A resolved prefix is put in front of the URL before parsing.
			intent.setData(Uri.parse(StringResolver.valueOf("", 6) + url));
			startActivitySafely(intent);
		} catch (SilentException e) {
		}
	}

	private final void setShowingList(boolean showingList) {
		try {
			// The menu is rebuilt only when the value actually changes.
			if (this.showingList != showingList) {
				this.showingList = showingList;
				invalidateOptionsMenu();
			}
		} catch (SilentException e) {
		}
	}

	private final void addModalLayer(int container) {
		// The container must be a FrameLayout. The layer fills it, is tinted with the modal color,
		// and is clickable, so it absorbs touches to the covered pane during the action mode.
		FrameLayout layout = (FrameLayout) findViewById(container);
		if (layout != null) {
			modalLayer = new FrameLayout(this);
			modalLayer.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			modalLayer.setBackgroundColor(getResources().getColor(
					R.color.modal_color));
			modalLayer.setClickable(true);
			layout.addView(modalLayer);
		}
	}

	private final void removeModalLayer(int container) {
		FrameLayout layout = (FrameLayout) findViewById(container);
		// Does nothing when no layer is held, so a second finish is harmless.
		if (layout != null && modalLayer != null) {
			layout.removeView(modalLayer);
			modalLayer = null;
		}
	}

	@Override
	public void closeScreen() {
		finish();
	}

	@Override
	public void onMailSelectedWithCheck(String keyword, int position,
										boolean isCheck) {

		// Unchecked rows are ignored. When the current index is 0 the given keyword opens at index
		// 0; otherwise null and -1 are passed, so onMailSelected uses its fallbacks.
		if (!isCheck)
			return;

		if (currentIndex == 0) {
			onMailSelected(keyword, position, 0);
		} else {
			onMailSelected(null, position, -1);
		}
	}

	@Override
	public void onSelectionChanged(ArrayList<String> keywords) {
		try {
			// Remembers the mail just before the earliest selected one, so onViewerStateChanged
			// can move there if the open mail is in the selection. Example: list [A, B, C, D],
			// selection [C, B]: C at 2 first gives B at 1, then B's index 1 gives A at 0.
			selectedMailIds = keywords;
			// set the current index id for currentKeyword
			int firstIndex = searchListFragment.indexOfKeyword(keywords.get(0));

			// A first keyword at index 0 or not found leaves no previous mail, and
			// onViewerStateChanged then falls back to the first list entry.
			if (firstIndex <= 0) {
				// default set is null, that use in onViewerStateChanged
				previousMailId = null;
			} else {
				// get last id and index of first item
				previousMailId = searchListFragment.keywordAt(firstIndex - 1);
				previousIndex = firstIndex - 1;
				// compare index of selected item that smallest is necessary
				if (keywords.size() > 1 && firstIndex > 1) {
					// The scan over the remaining keywords runs only when there are at least two
					// and the first sits at index 2 or later.
					int minimumIndex = searchListFragment.indexOfKeyword(keywords
							.get(0));
					for (int i = 1; i < keywords.size(); i++) {

						if (minimumIndex > searchListFragment
								.indexOfKeyword(keywords.get(i))) {
							minimumIndex = searchListFragment
									.indexOfKeyword(keywords.get(i));
							if (minimumIndex <= 0) {
								// default set is null, that use in
								// onViewerStateChanged
								previousMailId = null;
							} else {
								// get last id and index of first item
								previousMailId = searchListFragment
										.keywordAt(minimumIndex - 1);
								previousIndex = minimumIndex - 1;
							}
						}
					}

				}

			}
		} catch (SilentException e) {
		}
	}

	@Override
	public void onDetailClosed() {
	}

	@Override
	public boolean isSelected(String keyword) {
		try {
			// judegement selected keyword
			if (selectedMailIds != null) {
				for (String mailId : selectedMailIds) {
					if (mailId.equals(keyword)) {
						return true;
					}
				}
			}
			return false;
		} catch (SilentException e) {
			return false;
		}
	}

	private final void applySearchState(String keyword, int position) {
		// A blank keyword or invalid position keeps the previous current values instead of
		// clearing them.
		if (MailUtils.isNotBlank(keyword)) {
			currentKeyword = keyword;
		}
		if (MailUtils.isValidId(position)) {
			currentIndex = position;
		}

		findViewById(R.id.search_list_fragment).setVisibility(View.VISIBLE);
		// In state 1 only the list is made visible; otherwise the list selection and the detail
		// are synced to the current mail and the salvage flag is cleared.
		if (viewState != 1) {
			searchListFragment.selectKeyword(currentKeyword);
			Fragment detailFragment = getFragmentManager().findFragmentByTag(MailDetailFragment2.class.getName());
			if (detailFragment instanceof MailDetailFragment2) {

				((MailDetailFragment2) detailFragment).reloadMail(currentKeyword,currentIndex,searchListFragment.getCurrentPosition());
			}
			invalidateOptionsMenu();
			salvaging = false;
		}
	}

	private final void setDetailOverlay(boolean added) {
		// showingList mirrors the overlay: added means list mode. The overlay is fully transparent
		// but clickable, so a tap on the detail pane reopens the current mail through
		// onMailSelected instead of reaching the detail.
		showingList = added;
		FrameLayout overlaypane = (FrameLayout) findViewById(R.id.mail_detail_fragment);
		if (overlaypane != null) {
			if (added) {
				overlayLayout = new FrameLayout(this);
				overlayLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				overlayLayout.setAlpha(0);
				overlayLayout.setClickable(true);
				overlayLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						try {
							onMailSelected(currentKeyword,
									searchListFragment.getCurrentPosition(), currentIndex);
						} catch (SilentException e) {
						}
					}
				});
				overlaypane.addView(overlayLayout);
			} else {
				// Only the overlay held in overlayLayout is removed.
				if (overlayLayout != null) {
					overlaypane.removeView(overlayLayout);
					overlayLayout = null;
				}
			}
		}
	}

	private final void syncCurrentPage() {
		// Takes the detail pager's current page as the current index and selects its keyword in
		// the list; without a pager nothing changes.
		ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		if (pager != null) {
			currentIndex = pager.getCurrentItem();
			currentKeyword = searchListFragment.keywordAt(currentIndex);
			searchListFragment.selectKeyword(currentKeyword);
		}
	}

	@Override
	public FolderLoader getFolderLoader() {
		return viewerController;
	}

	@Override
	public MessageEntry getFolderLoaderEntry() {

		if (loadResult != null) {
			for (MessageEntry entry : loadResult.getItems()) {
				if (entry.getFolderType() == 6) {
					return entry;
				}
			}
		}
		return null;
	}

	private final void clearTempFiles() {

		// getDir returns this app's private directory and creates it if needed. Each file in it is
		// deleted and failures are logged; a non-empty subdirectory cannot be deleted this way.
		File dir = getDir(StringDecoder.lastIndexOf(165, ""), MODE_PRIVATE);

		if (dir == null || dir.isDirectory() == false) {
			return;
		}

		if (dir != null && dir.exists() == false) {
			return;
		}

		File[] files = dir.listFiles();

		if (files != null) {
			for (File file : files) {
				if (!file.delete()) {
					log.error(StringResolver.valueOf("", 8)
							+ file.getAbsolutePath());
				}
			}
		}
	}

	@Override
	public void onPositiveClick(String tag, Bundle args) {

		int errorCode;
		try {
			errorCode = Integer.parseInt(tag);
		} catch (NumberFormatException e) {
			log.warn(StringResolver.valueOf("", 3) + tag + "", e);
			return;
		}
		switch (errorCode) {
			case 10507:
				exportAttachments();
				break;
			default:
				break;
		}
	}

	@Override
	public void onNeutralClick(String tag, Bundle args) {
	}

	@Override
	public void onCustomAction(String tag, Bundle args) {
	}

	@Override
	public void onItemSelected2(String tag, Bundle args) {
	}

	@Override
	public void onNegativeClick(String tag, Bundle args) {
	}

	@Override
	public void onDismissed(String tag, Bundle args) {
	}

}
