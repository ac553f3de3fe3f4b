/*
 * Hosts a mail list fragment beside a mail detail fragment, and in portrait hides the list so the
 * detail pages alone fill the screen. onCreate checks the launch intent, inflates two action bar
 * views (a title view with spinner and count, and a search bar), adds both fragments in one
 * transaction and starts loader 1; its result, held in loadResult, drives the folder spinner,
 * folder lookups and which options menu is built. onResume registers this activity with several
 * listener sources, restarts the loader and runs any activity result that onActivityResult stored
 * in pendingResult; onPause undoes the registrations and drops loadResult. Most other methods are
 * fragment callbacks that build intents for other screens, launched through startActivitySafely,
 * startActivitySafelyForResult or startActivityQuietly, which differ in how they report a failed
 * launch. Deleting mail is two steps: onMailsRemoved picks the mail to show next, then
 * onMailsDeleted switches to it.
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
import android.util.Pair;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixvano.carriermail.ThemeResources.ThemeKeys;
import jp.co.ixvano.carriermail.activity.AddressBookActivity;
import jp.co.ixvano.carriermail.activity.MailListFragment;
import jp.co.ixvano.carriermail.activity.NotifyDialogActivity;
import jp.co.ixvano.carriermail.activity.layout.SearchBar;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * メール一覧・詳細ページを含むアクティビティ.
 */
public class TrustedActivityTwo extends Activity implements MailPageFragment.Callback,
		MailDetailFragment2.DetailHost, MailListFragment.Callback,
		FolderObserver, FolderLoader.UpdateListener, BaseDialogFragment3.DialogCallback, HandlerProvider,
		FragmentHost, ViewerTypeSupport.ViewerTypeProvider, ConnectionMonitor.ViewerTypeProvider {

	// リクエスト
	private static final int			REQUEST_ADDRESS			= 100;
	/**
	 * Request codes passed to startActivityForResult and matched again in handlePendingResult;
	 * REQUEST_TEMPLATE is set by openTemplate and its result opens the editor with the returned
	 * id.
	 */
	private static final int			REQUEST_TEMPLATE		= 101;
	/**
	 * Request code used by onExportMailList; handlePendingResult forwards a successful file path
	 * to the list fragment.
	 */
	private static final int			REQUEST_EXPORT			= 102;
	/**
	 * Request code used by startEditForResult; on RESULT_OK the detail fragment found by its
	 * class-name tag reloads its content.
	 */
	public static final int				REQUEST_EDIT			= 106;

	private static final boolean		DEBUG					= false;
	private static final String			EMPTY_STRING_1			= "";
	private static final String			EMPTY_STRING_2			= "";
	private static final String			EMPTY_STRING_3			= "";
	public static final String			EMPTY_STRING_4			= "";
	private static final String			EMPTY_STRING_5			= "";
	private static final String			EMPTY_STRING_6			= "";

	// 結果
	private static final int			RESULT_ADDRESS			= 100;
	private static final int			RESULT_TEMPLATE			= 101;
	private static final int			RESULT_EXPORT			= 102;
	/**
	 * Request code for the search screen started from the search bar; when any result comes back
	 * the normal action bar view and the list are restored.
	 */
	private static final int			RESULT_SEARCH			= 103;
	/**
	 * Request code for openExplorerExportMail; the result goes to the detail fragment's
	 * handleDetailResult.
	 */
	public static final int				RESULT_EXPORT_MAIL		= 104;
	/**
	 * Request code for openExplorerExport; the result goes to the MailFragment if one is shown,
	 * otherwise to the detail fragment's handleSaveResult.
	 */
	public static final int				RESULT_EXPORT_EXPLORER	= 105;

	/**
	 * True while the transparent overlay from setDetailOverlay covers the detail pane; it is saved
	 * in onSaveInstanceState and handed back to setDetailOverlay on restore.
	 */
	private boolean						detailHidden;
	/** モーダルレイヤー */
	public FrameLayout					modalLayer;
	/**
	 * Records which container holds the modal layer: 100 for detail, 101 for list, 102 for none,
	 * so updateActionModeLayer removes it from the right parent.
	 */
	private int							actionMode;
	/**
	 * Holds the value DialogLauncher.showWithTask returns when a mail refresh is started from the
	 * menu.
	 */
	public BaseDialogFragment3			dialogRequest;
	/**
	 * Last orientation this activity has handled, first read in onCreate; onConfigurationChanged
	 * compares it with the new one so that it acts only on a real change, and the menu and pane
	 * layout depend on it.
	 */
	private int							orientation;
	/**
	 * Last successful loader result; it is null after a failed load and after onPause, and while
	 * it is null every folder lookup returns null or an empty array.
	 */
	private MessageListLoader.LoadResult	loadResult;
	// サブタイトルを設定したActionBarのビュー
	private View						actionBarView;
	/**
	 * searchBar and actionBarView take turns as the action bar custom view; other methods find out
	 * which one is showing by comparing getCustomView() with each of them by identity.
	 */
	private SearchBar					searchBar;
	/**
	 * Created in onResume if absent and released and cleared in onDestroy, so it is null before
	 * the first resume and after destruction.
	 */
	private FolderLoader				folderLoader;
	/**
	 * Both fragments are either found again after recreation or created in onCreate;
	 * detailFragment can also be replaced by onMailClick and replaceDetailFragment.
	 */
	private MailListFragment			listFragment;
	private MailDetailFragment2			detailFragment;
	/**
	 * True while the progress view replaces the unread count; it makes the menu show the stop item
	 * instead of refresh, and it is saved with progressText across recreation.
	 */
	private boolean						autoUpdating;
	/**
	 * Becomes true once CarrierStatus.openStatusActivity returns true; after that the resume-time
	 * and listener checks are skipped and onSaveInstanceState saves nothing.
	 */
	private boolean						carrierChecked;
	/**
	 * Receives only the resumed and paused events, forwarded from onResume and onPause.
	 */
	private Application.ActivityLifecycleCallbacks	lifecycleCallbacks;
	public FrameLayout					detailOverlay;
	/**
	 * The latest result from onActivityResult waiting for handlePendingResult in onResume; a
	 * second result that arrives before the resume replaces the first.
	 */
	private ActivityResult				pendingResult;
	/** 削除対象として通知されたメールキー */
	public ArrayList<String>			pendingMailIds;

	// 削除後の遷移先メール情報
	private String						nextMailKey;
	/**
	 * Paired with nextMailKey; it is only updated when nextMailKey is set to a real key.
	 */
	private int							nextMailIndex;

	/**
	 * Logger for this activity, fetched from LogFactory by a decoded name and cast to
	 * DcmPrettyLog.
	 */
	private final DcmPrettyLog			log					= (DcmPrettyLog) LogFactory
																	.getLogger(StringDecoder.lastIndexOf(148, ""));

	// アクティビティ起動時のインテントの保存情報
	private String						inputMailKey		= StringDecoder.lastIndexOf(2025, "");
	/**
	 * Launch values read from the intent in onCreate and copied into the detail fragment's
	 * arguments; they are not changed after onCreate.
	 */
	private String						inputAccount		= TextDecoder.valueOf("", -12);
	/**
	 * Mode of the launch; onCreate forces any value other than 1, 2 or 3 back to 1.
	 */
	private int							inputMode			= 1;
	/**
	 * Stays -1 when the intent also carries an account, because onCreate clears it in that case.
	 */
	private int							inputMailId			= -1;
	/**
	 * Index of the shown mail in the list, where -1 means not yet known; onMailClick,
	 * showMailDetail, syncCurrentPage and onMailsDeleted update it.
	 */
	private int							currentIndex		= -1;

	// 表示中のメール
	private String						currentMailKey		= StringDecoder.lastIndexOf(51, "");
	/**
	 * Last formatted progress text from onProgress; setAutoUpdateView shows it again when the
	 * progress view comes back and clears it when progress is hidden.
	 */
	private String						progressText		= null;

	/**
	 * Created when the activity is constructed; it is handed to FolderLoader and returned by
	 * getHandler.
	 */
	private final Handler				handler				= new Handler();

	/**
	 * Guards only the check in onFolderUnread.
	 */
	private Object						lock				= new Object();
	/**
	 * Gets a result listener registered in every onResume and unregistered in onPause.
	 */
	private ErrorCodes					resultListeners		= new ErrorCodes();

	/** スピナーメニュービルダー */
	private SpinnerMenuBuilder			spinnerMenu			= null;

	/**
	 * Read from the launch intent with a default of 0; it is passed to nearly every launched
	 * screen, to the loader and to every theme lookup.
	 */
	private int							viewerType			= 0;

	private final String				detailTag			= StringDecoder.lastIndexOf(1833, "");

	/**
	 * Loader callbacks for loader id 1, written with raw types, so onLoadFinished casts its data
	 * to LoadResult.
	 */
	private final LoaderManager.LoaderCallbacks<MessageListLoader.LoadResult> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

		// ロード完了時に呼ばれるメソッド
		@Override
		public void onLoadFinished(final Loader loader, final Object data) {
			// Any ActivityActionException from the handler is swallowed, so a failed bind leaves
			// the previous state in place.
			try {
				handleLoadResult(loader, (MessageListLoader.LoadResult) data);
			} catch (ActivityActionException e) {
			}
		}

		// ローダインスタンスを生成して返す
		@Override
		public Loader<MessageListLoader.LoadResult> onCreateLoader(final int id, final Bundle args) {
			MessageListLoader loader = null;
			try {
				// Only loader id 1 is supported; any other id throws IllegalArgumentException with
				// the id appended to a message.
				if (id != 1) {
					throw new IllegalArgumentException(TextDecoder.valueOf("", 945) + id);
				}
				// The loader is built for the current viewer type and belongs to this activity.
				loader = new MessageListLoader(TrustedActivityTwo.this, getContainViewerType());
			} catch (ActivityActionException e) {
			}
			return loader;
		}

		public void handleLoadResult(Loader<MessageListLoader.LoadResult> loader, MessageListLoader.LoadResult result) {
			// Only result code 10000 with a non-null item list counts as success; any other result
			// clears loadResult and logs a warning.
			if (result.getResultCode() == 10000 && result.getItems() != null) {
				// The identity check skips rebinding when the same result object is delivered
				// again.
				if (loadResult != result) {
					loadResult = result;
					// The spinner builder is created once and reused by later results.
					if (spinnerMenu == null) {
						spinnerMenu = new SpinnerMenuBuilder(TrustedActivityTwo.this, getContainViewerType());
					}
					// The spinner is rebuilt from the folder entries inside actionBarView.
					spinnerMenu.bind(TrustedActivityTwo.this.getApplicationContext(), actionBarView, result.getItems().toArray(new MessageEntry[0]));
					// The menu depends on findSelectedFolder, which reads loadResult, so it is
					// rebuilt after each new result.
					invalidateOptionsMenu();
				}
			} else {
				log.warn(StringDecoder.lastIndexOf(9, ""));
				loadResult = null;
			}
		}

		@Override
		public void onLoaderReset(final Loader loader) {
		}
	};

	/**
	 * Returns the viewer type read from the launch intent, 0 if the intent had none.
	 */
	@Override
	public int getContainViewerType() {
		return viewerType;
	}

	/**
	 * Returns the single loader for any requested type; it may be null before onResume or after
	 * onDestroy.
	 */
	@Override
	public FolderLoader getFolderLoaderFor(final int viewerType) {
		return folderLoader;
	}

	/**
	 * Any ActivityActionException from the factory leaves lifecycleCallbacks null, and onResume
	 * and onPause then skip forwarding.
	 */
	public void initLifecycleCallbacks() {
		try {
			lifecycleCallbacks = ActivityLifecycleCallbacksFactory.create();
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.printMethodLifeCycle(TextDecoder.valueOf("", 56));
		// The callbacks are created before super.onCreate, so they exist by the time onResume
		// forwards to them.
		initLifecycleCallbacks();
		super.onCreate(savedInstanceState);

		// intentがnullであることは想定しない
		final Intent intent = getIntent();
		// Only one specific intent action is accepted; any other action, or none, logs a warning
		// and finishes the activity.
		if (intent.getAction() != null && intent.getAction().equals(StringDecoder.lastIndexOf(122, ""))) {

			// インテントからデータを取得
			inputMailKey = intent.getStringExtra(StringDecoder.lastIndexOf(4, ""));
			// The extras below fill the launch fields; a missing int extra falls back to the
			// default given, for example -1 for the mail id.
			inputAccount = intent.getStringExtra(StringDecoder.lastIndexOf(-23, ""));
			inputMode = intent.getIntExtra(TextDecoder.valueOf("", 3), 1);
			inputMailId = intent.getIntExtra(StringDecoder.lastIndexOf(168, ""), -1);
			currentIndex = intent.getIntExtra(TextDecoder.valueOf("", 775), -1);
			viewerType = intent.getIntExtra(StringDecoder.lastIndexOf(-49, ""), 0);
			// 対象は必須
			if (!MailUtils.isNotBlank(inputMailKey)) {
				// A blank mail key cannot be shown, so the activity finishes before any view is
				// built.
				log.warn(StringDecoder.lastIndexOf(3, ""));
				finish();
				return;
			}
			// When an account is given the mail id is dropped, so the detail fragment gets -1 for
			// it.
			if (MailUtils.isNotBlank(inputAccount)) {
				inputMailId = -1;
			}
			// A mode such as 5 is reset to 1, so the fragments only ever see 1, 2 or 3.
			if (inputMode != 1 && inputMode != 3 && inputMode != 2) {
				inputMode = 1;
			}
			// The normalized mode is written back into the launch intent, so later readers of
			// getIntent see the corrected value.
			intent.putExtra(StringDecoder.lastIndexOf(-4, ""), inputMode);

			// The launch key is shown unless a saved state names another mail.
			currentMailKey = inputMailKey;

			// アクティビティ再開の場合
			if (savedInstanceState != null) {
				// On recreation the saved key wins, with the launch key as the fallback when none
				// was saved.
				currentMailKey = savedInstanceState.getString(TextDecoder.valueOf("", 3477), inputMailKey);
				autoUpdating = savedInstanceState.getBoolean(StringDecoder.lastIndexOf(3, ""), false);
				// Progress text is restored only if an update was running, so stale text does not
				// reappear.
				if (autoUpdating) {
					progressText = savedInstanceState.getString(StringDecoder.lastIndexOf(817, ""));
				}
			}

			// View設定
			setContentView(R.layout.activity_mail_detail_mp);

			// カスタムビュー設定
			actionBarView = getLayoutInflater().inflate(R.layout.actionbar_layout_subtitle_spinner_count, null);
			// The search bar is built and wired once here, even if a plain title is shown first.
			searchBar = (SearchBar) getLayoutInflater().inflate(R.layout.actionbar_layout_search, null);
			searchBar.init(getContainViewerType());
			searchBar.setListener(new SearchBar.SearchBarListener() {

				@Override
				public void onSearchClick(View v) {
					try {
						// An empty query shows dialog 10144 instead of opening the search screen.
						if (searchBar.getTextLength() > 0) {
							final Intent intent = new Intent(StringDecoder.lastIndexOf(-40, ""));
							intent.setClassName(TrustedActivityTwo.this, SearchListActivity.class.getName());
							intent.putExtra(TextDecoder.valueOf("", 112), searchBar.getText2());
							final ArrayList<String> folderId = new ArrayList<>();
							// The search is limited to one folder id taken from the original
							// launch intent.
							folderId.add(getIntent().getStringExtra(StringDecoder.lastIndexOf(5, "")));
							intent.putStringArrayListExtra(StringDecoder.lastIndexOf(3339, ""), folderId);
							intent.putExtra(TextDecoder.valueOf("", 3), getContainViewerType());
							// RESULT_SEARCH is the request code here; handlePendingResult uses it
							// to put back the title view and the list.
							startActivityForResult(intent, RESULT_SEARCH);
						} else {
							DialogLauncher.show(TrustedActivityTwo.this, 10144);
						}
					} catch (ActivityActionException e) {
					}
				}

				@Override
				public void onAddressClick(View v) {
					try {
						// アドレス帳を起動し結果を受け取る
						final Intent intent = new Intent(StringDecoder.lastIndexOf(297, ""));
						// Opens the address book with fixed options; its first returned address is
						// later written into the search field.
						intent.setClassName(TrustedActivityTwo.this, AddressBookActivity.class.getName());
						intent.putExtra(StringDecoder.lastIndexOf(25, ""), 0);
						intent.putExtra(TextDecoder.valueOf("", 49), 0);
						intent.putExtra(TextDecoder.valueOf("", 833), 1);
						intent.putExtra(StringDecoder.lastIndexOf(513, ""), 0);
						intent.putExtra(StringDecoder.lastIndexOf(4, ""), getContainViewerType());
						startActivityForResult(intent, REQUEST_ADDRESS);
					} catch (ActivityActionException e) {
					}
				}
			});

			// カスタムビューを設定
			final ActionBar actionBar = getActionBar();
			// Custom view display must be turned on before either custom view can appear.
			actionBar.setDisplayShowCustomEnabled(true);
			if (savedInstanceState != null) {
				// After recreation the search bar comes back with its query if it was showing when
				// the state was saved.
				final boolean searchBarShown = savedInstanceState.getBoolean(StringDecoder.lastIndexOf(3, ""), false);
				if (searchBarShown) {
					final String queryWord = savedInstanceState.getString(TextDecoder.valueOf("", 693));
					searchBar.setText2(queryWord);
					actionBar.setCustomView(searchBar);
				} else {
					actionBar.setCustomView(actionBarView);
				}
			} else {
				actionBar.setCustomView(actionBarView);
			}

			// 一覧のフラグメントを生成、追加
			final FragmentManager fragmentManager = getFragmentManager();
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			// After recreation the framework has already restored the list fragment, so a new one
			// is made only when none is found, which avoids adding two.
			listFragment = (MailListFragment) fragmentManager.findFragmentById(R.id.mail_list_fragment);
			if (listFragment == null) {
				listFragment = new MailListFragment();
				final Bundle listBundle = new Bundle();
				listBundle.putBoolean(TextDecoder.valueOf("", 145), true);
				listFragment.setArguments(listBundle);
				transaction.add(R.id.mail_list_fragment, listFragment);
			}

			// 詳細フラグメントを生成、追加
			orientation = getResources().getConfiguration().orientation;
			// Single pane means portrait with the list not in selection mode; in landscape, or
			// while selecting, both panes stay visible.
			final boolean singlePane = orientation == Configuration.ORIENTATION_PORTRAIT
					&& listFragment.getDisplayMode() != MailListFragment.DisplayMode.SELECT;

			// The detail fragment is likewise reused if it exists; a new one gets the launch
			// values as arguments.
			detailFragment = (MailDetailFragment2) fragmentManager.findFragmentById(R.id.mail_detail_fragment_container);
			if (detailFragment == null) {
				detailFragment = new MailDetailFragment2();
				final Bundle bundle = new Bundle();
				bundle.putString(TextDecoder.valueOf("", 19), currentMailKey);
				bundle.putString(StringDecoder.lastIndexOf(915, ""), inputAccount);
				bundle.putInt(StringDecoder.lastIndexOf(24, ""), inputMode);
				bundle.putInt(TextDecoder.valueOf("", 78), inputMailId);
				bundle.putInt(StringDecoder.lastIndexOf(1221, ""), currentIndex);
				// The boolean argument tells the new fragment whether page swiping is on, true
				// only in single pane.
				if (singlePane) {
					bundle.putBoolean(TextDecoder.valueOf("", 59), true);
				} else {
					bundle.putBoolean(TextDecoder.valueOf("", 6), false);
				}
				detailFragment.setArguments(bundle);
				transaction.add(R.id.mail_detail_fragment_container, detailFragment, MailDetailFragment2.class.getName());
			} else {
				// A restored fragment keeps its old arguments, so paging is updated directly for
				// the current layout.
				if (singlePane) {
					detailFragment.setPagingEnabled(true);
				} else {
					detailFragment.setPagingEnabled(false);
				}
			}

			// One commit adds whichever fragments were newly created.
			transaction.commit();

			// In single pane the list container is hidden, so only the detail pane shows.
			if (singlePane) {
				findViewById(R.id.mail_list_fragment_container).setVisibility(View.GONE);
			}

			// Clears detailHidden; no overlay exists yet, so nothing is removed from the layout.
			setDetailOverlay(false);
			// onStart2 applies the theme to the action bar views inflated above; onPause2 and
			// onStop2 do nothing.
			onStart2();
			onPause2();
			onStop2();
			// Starts loader 1, whose result fills the folder spinner and makes the menu be
			// rebuilt.
			getLoaderManager().initLoader(1, null, loaderCallbacks);

		} else {
			// Reached only when the intent action does not match.
			log.warn(StringDecoder.lastIndexOf(58, ""));
			finish();
			return;
		}
	}

	@Override
	public void onResume() {
		log.printMethodLifeCycle(TextDecoder.valueOf("", 114));
		if (lifecycleCallbacks != null) {
			// Forwarding happens before super.onResume.
			lifecycleCallbacks.onActivityResumed(this);
		}
		super.onResume();

		// 起動確認
		if (!carrierChecked) {
			// The carrier status screen is checked only until a call returns true.
			carrierChecked = CarrierStatus.openStatusActivity(this, CarrierStatus.queryStatus(this));
		}
		// 戻り値確認
		resultListeners.register(new ErrorCodes.ResultListener() {
			@Override
			public void onResult(final ErrorCodes.ResultListener.ResultType type) {
				// A later result type can still open the status screen if the earlier check did
				// not.
				if (!carrierChecked) {
					carrierChecked = CarrierStatus.openStatusActivity(TrustedActivityTwo.this, type);
				}
			}
		});

		// Registrations made here are undone in onPause.
		ListenerRegistry.getInstance().register(this);

		if (folderLoader == null) {
			folderLoader = new FolderLoader(false, handler, getContainViewerType());
		}
		// The listener is registered with FolderLoader's static list, not with this activity's
		// loader instance.
		FolderLoader.addListener(this);

		// リストの更新
		Loader loader = getLoaderManager().getLoader(1);
		// onPause destroys loader 1, so in practice it is restarted on every resume; afterwards
		// any stored activity result is handled.
		if ((loader == null) || loader != null && !loader.isStarted()) {
			getLoaderManager().restartLoader(1, null, loaderCallbacks);
		}
		// 他のアクティビティからの結果を受け取る
		handlePendingResult();
	}

	@Override
	public void onPause() {
		log.printMethodLifeCycle(TextDecoder.valueOf("", 121));
		if (lifecycleCallbacks != null) {
			lifecycleCallbacks.onActivityPaused(this);
		}
		// Dropping the result makes folder lookups return null until the loader delivers again.
		super.onPause();
		// メール一覧の解放
		loadResult = null;

		// Unregisters in the same sources that onResume registered with, and the listener from
		// resultListeners as well.
		FolderLoader.removeListener(this);
		ListenerRegistry.getInstance().unregister(this);

		// リスナー解除
		getLoaderManager().destroyLoader(1);
		resultListeners.unregister();
	}

	@Override
	public void onDestroy() {
		// The loader is released after super.onDestroy and cleared, so getFolderLoader returns
		// null afterwards.
		super.onDestroy();
		if (folderLoader != null) {
			folderLoader.release();
			folderLoader = null;
		}
	}

	/**
	 * Picks one of four menus: the attachment list menu while a MailFragment is shown, an empty
	 * menu in search mode, and otherwise one based on the selected folder and the orientation.
	 */
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// 現在のページがメール本文ページかどうかを確認する.
		final boolean detailFlag = isDetailShown();
		// isDetailShown is true only when a MailFragment sits on top of the detail container.
		if (detailFlag) {
			getMenuInflater().inflate(R.menu.menu_mail_detail_attachlist, menu);
			ThemeHelper.setMenuIcon(menu, R.id.menu_package_export, ThemeKeys.PACKAGE_EXPORT, getContainViewerType());
			ThemeHelper.setMenuIcon(menu, R.id.menu_package_share, ThemeKeys.PACKAGE_SHARE, getContainViewerType());
		} else {

			// 検索モードの場合はメニューなし
			if (getActionBar().getCustomView() == searchBar) {
				// Search mode shows no menu items at all.
				menu.clear();
				return super.onCreateOptionsMenu(menu);
			}
			// Without a selected folder, for example before the loader finishes, no items are
			// inflated.
			final MessageEntry spinnerItem = findSelectedFolder();
			if (spinnerItem != null) {
				final int folderCode = spinnerItem.getFolderCode();
				// Folder code 6 gets the trash menu in any orientation.
				if (folderCode == 6) {

					// ゴミ箱
					getMenuInflater().inflate(R.menu.menu_tb_mail_detail_garbage_normal, menu);
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_search, ThemeKeys.MAIL_SEARCH, getContainViewerType());
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_salvage, ThemeKeys.MAIL_SALVAGE, getContainViewerType());
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_delete_complete, ThemeKeys.MAIL_DELETE_COMPLETE, getContainViewerType());

				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

					// 縦画面
					getMenuInflater().inflate(R.menu.menu_tb_mail_detail_single_pane, menu);
					// Portrait gets the single-pane menu with reply, reply all, re-edit, forward
					// and delete.
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_reply, ThemeKeys.MAIL_REPLY, getContainViewerType());
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_allreply, ThemeKeys.MAIL_ALLREPLY, getContainViewerType());
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_reedit, ThemeKeys.MAIL_REEDIT, getContainViewerType());
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_forward, ThemeKeys.MAIL_FORWARD, getContainViewerType());
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_delete, ThemeKeys.MAIL_DELETE, getContainViewerType());

				} else {

					// 横画面
					getMenuInflater().inflate(R.menu.menu_tb_mail_detail_normal, menu);
					// Landscape gets the two-pane menu, which also offers new mail, search and
					// refresh.
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_newmail, ThemeKeys.MAIL_NEWMAIL, getContainViewerType());
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_search, ThemeKeys.MAIL_SEARCH, getContainViewerType());
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_refresh, ThemeKeys.MAIL_REFRESH, getContainViewerType());
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_refresh_stop, ThemeKeys.MAIL_REFRESH_STOP, getContainViewerType());
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_reply, ThemeKeys.MAIL_REPLY, getContainViewerType());
					ThemeHelper.setMenuIcon(menu, R.id.menu_mail_reedit, ThemeKeys.MAIL_REEDIT, getContainViewerType());

				}

				// 検索ボタンの表示設定
				final MenuItem searchItem = menu.findItem(R.id.menu_mail_search);
				// Search is hidden in portrait and in search mode, and shown in landscape when the
				// title view is showing.
				if (searchItem != null) {
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						searchItem.setVisible(false);
					} else if (getActionBar().getCustomView() == actionBarView) {
						searchItem.setVisible(true);
					} else if (getActionBar().getCustomView() == searchBar) {
						searchItem.setVisible(false);
					}
				}

				// 自動更新中は更新ボタンの代わりに更新停止ボタンを表示する
				final boolean sending = AlarmScheduler.getInstance().isSending();
				// Refresh shows unless an automatic update runs while nothing is being sent; for
				// example, sending false and autoUpdating true shows only the stop item.
				final boolean updateFlag;
				if (sending) {
					updateFlag = true;
				} else if (autoUpdating) {
					updateFlag = false;
				} else {
					updateFlag = true;
				}

				final MenuItem updateItem = menu.findItem(R.id.menu_mail_refresh);
				if (updateItem != null) {
					updateItem.setVisible(updateFlag);
				}

				final MenuItem updateStopItem = menu.findItem(R.id.menu_mail_refresh_stop);
				if (updateStopItem != null) {
					updateStopItem.setVisible(!updateFlag);
				}

				final MenuItem updateListItem = menu.findItem(R.id.menu_distribute_list);
				if (updateListItem != null) {
					final int code = spinnerItem.getFolderCode();
					// The distribution list item is hidden for folder codes 3, 4 and 5.
					if (code == 4 || code == 5 || code == 3) {
						updateListItem.setVisible(false);
					}
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// When the throttle is not acquired, the method still returns true, so a rapid second tap
		// is consumed and does nothing.
		boolean result = true;

		try {
			if (ClickThrottle.tryAcquire()) {
				final MailListFragment fragment = listFragment;

				// メール一覧取得状態の確認
				final CommBusyState.State settingResult = CommBusyState.getInstance().getState(item.getItemId());

				// The busy state is read for the tapped item before the switch, because several
				// cases turn it into an error code.
				switch (item.getItemId()) {

					case R.id.menu_create_new_mail:
					case R.id.menu_mail_newmail:
						// 新規メール作成
						fragment.cancelSelection();
						openNewMail();
						break;

					case R.id.menu_mail_settings:
						// 設定画面へ遷移
						fragment.cancelSelection();
						openPropertySettings();
						break;

					case R.id.menu_help:
						fragment.cancelSelection();
						openHelp();
						break;

					case R.id.menu_mail_search:
						// 検索ボックスを表示する
						searchBar.clearText();
						// Swaps in the search bar with the keyboard, hides the list and rebuilds
						// the menu, which is then empty.
						getActionBar().setCustomView(searchBar);
						searchBar.setKeyboardVisible(true);
						item.setVisible(false);
						fragment.setListVisible(false);
						invalidateOptionsMenu();
						break;

					case R.id.menu_distribute_list: {
						// An error code of -1 means the action may proceed; any other value is
						// shown as a dialog.
						final int errorCode = CarrierMailCodes.codeForFolder(settingResult);
						if (errorCode == -1) {
							fragment.cancelSelection();
							openDistributeList();
						} else {
							DialogLauncher.show(this, errorCode);
						}
						break;
					}
					case R.id.menu_mail_refresh: {
						// The license fetch runs asynchronously; the code after it still runs
						// right away in this call.
						if (settingResult == CommBusyState.State.LICENSE_CHECK_REQUIRED) {
							LicenseServerController.fetchLicenseState(new LicenseServerController.LicenseStateCallback() {

								@Override
								public void onConnecting() {
									try {
										// While connecting, the launcher screen is opened with
										// code 10228.
										final Intent intent = new Intent(TrustedActivityTwo.this, LauncherActivity.class);
										intent.putExtra(StringDecoder.lastIndexOf(1269, ""), 10228);
										TrustedActivityTwo.this.startActivity(intent);
									} catch (ActivityActionException e) {
									}
								}

								@Override
								public void onConnected() {
									try {
										final Intent intent = new Intent();
										intent.setClassName(TrustedActivityTwo.this, NotifyDialogActivity.class.getName());
										// The connected, failed, retrying and closed states each
										// open the notification dialog screen in a new task with
										// its own code: 19, 20, 21 and 16.
										intent.setAction(StringDecoder.lastIndexOf(176, ""));
										intent.putExtra(StringDecoder.lastIndexOf(81, ""), 19);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										TrustedActivityTwo.this.startActivity(intent);
									} catch (ActivityActionException e) {
									}
								}

								@Override
								public void onFailed() {
									try {
										final Intent intent = new Intent();
										intent.setClassName(TrustedActivityTwo.this, NotifyDialogActivity.class.getName());
										intent.setAction(StringDecoder.lastIndexOf(32, ""));
										intent.putExtra(StringDecoder.lastIndexOf(9, ""), 20);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										TrustedActivityTwo.this.startActivity(intent);
									} catch (ActivityActionException e) {
									}
								}

								@Override
								public void onRetrying() {
									try {
										final Intent intent = new Intent();
										intent.setClassName(TrustedActivityTwo.this, NotifyDialogActivity.class.getName());
										intent.setAction(TextDecoder.valueOf("", 5));
										intent.putExtra(StringDecoder.lastIndexOf(146, ""), 21);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										TrustedActivityTwo.this.startActivity(intent);
									} catch (ActivityActionException e) {
									}
								}

								@Override
								public void onClosed() {
									try {
										final Intent intent = new Intent();
										intent.setClassName(TrustedActivityTwo.this, NotifyDialogActivity.class.getName());
										intent.setAction(StringDecoder.lastIndexOf(-46, ""));
										intent.putExtra(TextDecoder.valueOf("", 301), 16);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										TrustedActivityTwo.this.startActivity(intent);
									} catch (ActivityActionException e) {
									}
								}
							});
						}

						// 送信中はメールの更新は不可
						if (AlarmScheduler.getInstance().isSending()) {
							// While mail is being sent, a refresh is refused with a toast and
							// break skips the sync.
							ToastUtil.showResource(R.string.toast_sending_cannot_refresh);
							break;
						}
						final int errorCode = CarrierMailCodes.codeForFolder(settingResult);
						if (errorCode == -1) {
							// Starts the sync under dialog id 10171; onNeutralClick handles the
							// same id when the task reports its error code.
							dialogRequest = DialogLauncher.showWithTask(this, 10171, new MailSyncTask(getContainViewerType()));
						} else {
							// Error 10225 opens the carrier status screen in retry mode instead of
							// a dialog.
							if (errorCode == 10225) {
								carrierChecked = CarrierStatus.openStatusActivity(this,
										ErrorCodes.ResultListener.ResultType.RETRY);
							} else {
								DialogLauncher.show(this, errorCode);
							}
						}

						break;

					}
					// Asks the loader to stop; requestStop reports whether the stop was accepted.
					case R.id.menu_mail_refresh_stop:
						// メール一覧の更新を停止する
						requestStop();
						break;

					case R.id.menu_mail_template:
						// テンプレートを開く
						openTemplate();
						break;

					// 連携アプリ起動
					case R.id.menu_mail_newmail_cooperation_app: {
						fragment.cancelSelection();
						openCooperationApp();
						break;
					}
					// Items this switch does not know fall through to the superclass.
					default:
						result = false;
						break;
				}

				if (!result) {
					// The throttle is released for unhandled items so they do not block the next
					// tap.
					ClickThrottle.cancelRelease();
					result = super.onOptionsItemSelected(item);
				}
			}
		} catch (ActivityActionException e) {
			// An ActivityActionException makes the method report the item as not handled.
			result = false;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back is consumed only when the portrait list is hidden and no MailFragment is shown;
		// then the list returns and the detail is covered by the tap overlay.
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 一覧が隠れている場合は一覧を表示する
				if (isListHidden() && !isDetailShown()) {
					findViewById(R.id.mail_list_fragment_container).setVisibility(View.VISIBLE);
					// The current pager page is copied into currentIndex and currentMailKey before
					// the list is shown, so the list scrolls to the mail that was being read.
					syncCurrentPage();
					setDetailOverlay(true);
					detailFragment.setPagingEnabled(false);
					result = true;
				}

				// The menu is rebuilt on every back press, consumed or not.
				invalidateOptionsMenu();

				break;
			default:
				break;
		}

		return result ? result : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onUserInteraction() {
		try {
			super.onUserInteraction();
			// Each user interaction schedules a throttle check.
			ClickThrottle.scheduleCheck();
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		try {
			// Once the carrier check has opened its screen nothing is saved, not even the
			// superclass state.
			if (carrierChecked) {
				return;
			}

			super.onSaveInstanceState(outState);

			// The overlay flag is saved so that onRestoreInstanceState can rebuild the overlay.
			outState.putBoolean(StringDecoder.lastIndexOf(4, ""), detailHidden);

			final ActionBar actionBar = getActionBar();
			// The search query is saved only while the search bar is the custom view.
			if (actionBar.getCustomView() == searchBar) {
				outState.putBoolean(StringDecoder.lastIndexOf(57, ""), true);
				outState.putString(TextDecoder.valueOf("", 6), searchBar.getText2());
			}

			// A blank key is not saved, so onCreate falls back to the launch key.
			if (MailUtils.isNotBlank(currentMailKey)) {
				outState.putString(TextDecoder.valueOf("", 3), currentMailKey);
			}

			// Progress state is saved together with its text; onCreate restores the text only when
			// the flag is true.
			outState.putBoolean(StringDecoder.lastIndexOf(-47, ""), autoUpdating);
			outState.putString(StringDecoder.lastIndexOf(2679, ""), progressText);
		} catch (ActivityActionException e) {
		}

	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		// Restoring the overlay here runs after onCreate has built the views it attaches to.
		if (null != savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			setDetailOverlay(savedInstanceState.getBoolean(StringDecoder.lastIndexOf(6, "")));
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			// The list and paging are changed only when the orientation really changes, judged
			// against the stored orientation field.
			switch (newConfig.orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						break;
					}

					// Going to portrait hides the list unless the detail is covered by the overlay
					// or the list is selecting.
					if (!detailHidden && listFragment.getDisplayMode() != MailListFragment.DisplayMode.SELECT) {
						findViewById(R.id.mail_list_fragment_container).setVisibility(View.GONE);
						detailFragment.setPagingEnabled(true);
					}

					orientation = newConfig.orientation;
					invalidateOptionsMenu();
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						// Going from portrait to landscape always shows the list and turns paging
						// off.
						findViewById(R.id.mail_list_fragment_container).setVisibility(View.VISIBLE);
						detailFragment.setPagingEnabled(false);
						orientation = newConfig.orientation;
						invalidateOptionsMenu();
					}
					break;
				default:
					break;
			}
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			// The result is only stored here and handled in onResume by handlePendingResult.
			pendingResult = new ActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		} catch (ActivityActionException e) {
		}
	}

	/**
	 * onResumeで実行する. 保留していたアクティビティの結果を処理する.
	 */
	private final void handlePendingResult() {
		try {
			// Nothing to do when no result came in since the last resume.
			if (pendingResult == null) {
				return;
			}
			final int requestCode = pendingResult.requestCode;
			final int resultCode = pendingResult.resultCode;
			final Intent data = pendingResult.data;
			// The field is cleared before the dispatch, so each result is handled once even if a
			// branch throws.
			pendingResult = null;

			if (requestCode == REQUEST_ADDRESS) {
				if (resultCode == Activity.RESULT_OK) {

					// Only the first address returned by the address book goes into the search
					// field.
					final ArrayList<String> addressList = data.getStringArrayListExtra(StringDecoder.lastIndexOf(-39, ""));
					if (addressList != null && addressList.size() > 0) {
						searchBar.setText2(addressList.get(0));
					}
				}
			} else if (requestCode == REQUEST_TEMPLATE) {
				if (resultCode == Activity.RESULT_OK) {
					final String templateId = data.getStringExtra(TextDecoder.valueOf("", 6));
					// A null or empty template id opens nothing.
					if (templateId != null && templateId.length() > 0) {
						MailEditActivity.startMailEditWithUri(this, templateId);
					}
				}

			} else if (requestCode == REQUEST_EXPORT) {
				switch (resultCode) {
					case Activity.RESULT_OK:
						if (data != null) {
							// A missing result key counts as success (10000); 11008 shows dialog
							// 10485, and any other key is ignored.
							final int resultKey = data.getIntExtra(TextDecoder.valueOf("", 5), 10000);
							if (resultKey == 10000) {
								final String filePath = data.getStringExtra(TextDecoder.valueOf("", 231));
								listFragment.onExportResult(resultCode, filePath);
							} else if (resultKey == 11008) {
								DialogLauncher.show(this, 10485);
							}
						}
						break;
					default:
						break;
				}

			} else if (requestCode == RESULT_SEARCH) {
				// 検索ボックスを非表示にする
				searchBar.setKeyboardVisible(false);
				// Any return from search, whatever its result code, restores the title view, shows
				// the list and rebuilds the menu.
				getActionBar().setCustomView(actionBarView);

				listFragment.setListVisible(true);

				invalidateOptionsMenu();
			} else if (requestCode == RESULT_EXPORT_MAIL) {

				final FragmentManager fragmentManager = getFragmentManager();
				// The detail fragment is looked up by container id, and the result is dropped if
				// none is found.
				final MailDetailFragment2 bodyFragment = (MailDetailFragment2) fragmentManager
						.findFragmentById(R.id.mail_detail_fragment_container);
				if (null != bodyFragment) {
					bodyFragment.handleDetailResult(resultCode, data);
				}
			} else if (requestCode == RESULT_EXPORT_EXPLORER) {

				final FragmentManager fragmentManager = getFragmentManager();
				// A MailFragment found by its class-name tag takes the result first; otherwise the
				// detail fragment saves it.
				final MailFragment bodyFragment = (MailFragment) fragmentManager
						.findFragmentByTag(MailFragment.class.getName());
				if (null != bodyFragment) {
					bodyFragment.handleResult(resultCode, data);
				} else {
					final MailDetailFragment2 detailFragment = (MailDetailFragment2) fragmentManager
							.findFragmentById(R.id.mail_detail_fragment_container);
					if (null != detailFragment) {
						detailFragment.handleSaveResult(resultCode, data);
					}
				}

			} else if (requestCode == REQUEST_EDIT) {

				final FragmentManager fragmentManager = getFragmentManager();
				// This lookup uses the class-name tag that both places adding the detail fragment
				// set.
				final MailDetailFragment2 detailFragment = (MailDetailFragment2) fragmentManager
						.findFragmentByTag(MailDetailFragment2.class.getName());
				if (null != detailFragment && resultCode == Activity.RESULT_OK) {
					detailFragment.refreshContent();
				}

			}

		} catch (ActivityActionException e) {
		}

	}

	/**
	 * 未読件数をActionBarに表示する
	 */
	private final void showActionBarCount(int unreadCount) {
		try {
			// The count view lives in actionBarView, so the badge updates even while the search
			// bar is showing.
			final TextView countView = (TextView) actionBarView.findViewById(R.id.actionbarCount);
			BadgeTextHelper.setBadgeCount(countView, unreadCount);
		} catch (ActivityActionException e) {
		}

	}

	/**
	 * 新規作成
	 */
	private final void openNewMail() {
		try {
			// Unlike the other editor launchers, this one calls startActivity directly, so a
			// missing target is not caught here.
			final Intent intent = new Intent(this, MailEditActivity.class);
			intent.setAction(StringDecoder.lastIndexOf(533, ""));
			intent.putExtra(TextDecoder.valueOf("", 184), StringDecoder.lastIndexOf(-7, ""));
			intent.putExtra(StringDecoder.lastIndexOf(82, ""), getContainViewerType());

			startActivity(intent);
		} catch (ActivityActionException e) {
		}

	}

	/**
	 * Opens the editor with a preset subject; a missing target is only logged.
	 */
	private final void openEditorWithSubject(final String subject) {
		try {
			final Intent intent = new Intent(this, MailEditActivity.class);

			intent.setAction(StringDecoder.lastIndexOf(-3, ""));
			intent.putExtra(StringDecoder.lastIndexOf(3, ""), TextDecoder.valueOf("", 73));
			intent.putExtra(StringDecoder.lastIndexOf(28, ""), subject);
			intent.putExtra(TextDecoder.valueOf("", 4), getContainViewerType());

			startActivityQuietly(intent);

		} catch (ActivityActionException e) {
		}

	}

	/**
	 * Opens the editor with the given attachment URI string as an extra.
	 */
	private final void openEditorWithText(final String attachFileUri) {
		try {
			final Intent intent = new Intent(this, MailEditActivity.class);

			intent.setAction(TextDecoder.valueOf("", 387));
			intent.putExtra(StringDecoder.lastIndexOf(8, ""), TextDecoder.valueOf("", 2257));
			intent.putExtra(StringDecoder.lastIndexOf(1701, ""), attachFileUri);
			intent.putExtra(StringDecoder.lastIndexOf(88, ""), getContainViewerType());

			startActivityQuietly(intent);

		} catch (ActivityActionException e) {
		}

	}

	/**
	 * 作成アクテビティを起動.
	 */
	private final void openMailCreate(final String subject, final String body, final String exCode, final int importance, final int status, final int distId, final ArrayList<String> uriList) {
		// Passes every draft field to the editor unchanged; the list of URIs may be null.
		try {
			final Intent intent = new Intent(this, MailEditActivity.class);
			intent.setAction(StringDecoder.lastIndexOf(5, ""));
			intent.putExtra(StringDecoder.lastIndexOf(184, ""), subject);
			intent.putExtra(TextDecoder.valueOf("", 115), body);
			intent.putExtra(StringDecoder.lastIndexOf(55, ""), exCode);
			intent.putExtra(StringDecoder.lastIndexOf(152, ""), importance);
			intent.putExtra(StringDecoder.lastIndexOf(1007, ""), status);
			intent.putExtra(StringDecoder.lastIndexOf(96, ""), distId);
			intent.putStringArrayListExtra(StringDecoder.lastIndexOf(16, ""), uriList);
			intent.putExtra(StringDecoder.lastIndexOf(371, ""), getContainViewerType());

			startActivityQuietly(intent);
		} catch (ActivityActionException e) {
		}

	}

	/**
	 * 迷惑メール報告の起動
	 */
	private final void openSpamReport(final String targetId) {
		// Opens the spam report screen for one target id; a missing target is only logged.
		try {
			final Intent intent = new Intent(this, SpamReportActivity.class);
			intent.setAction(TextDecoder.valueOf("", 143));
			intent.putExtra(TextDecoder.valueOf("", 3), targetId);
			intent.putExtra(StringDecoder.lastIndexOf(1645, ""), getContainViewerType());

			startActivityQuietly(intent);
		} catch (ActivityActionException e) {
		}

	}

	/**
	 * アドレス指定エディター
	 */
	private final void openEditorWithAddress(final String address) {
		// Opens the editor with a preset address, launched quietly.
		try {
			final Intent intent = new Intent(this, MailEditActivity.class);

			intent.setAction(StringDecoder.lastIndexOf(-58, ""));
			intent.putExtra(TextDecoder.valueOf("", 3), TextDecoder.valueOf("", -44));
			intent.putExtra(StringDecoder.lastIndexOf(45, ""), address);
			intent.putExtra(TextDecoder.valueOf("", 567), getContainViewerType());

			startActivityQuietly(intent);

		} catch (ActivityActionException e) {
		}

	}

	/**
	 * 編集画面を結果待ちで起動する.
	 */
	private final void startEditForResult(final String messageKey) {
		// The only editor launch that waits for a result, under REQUEST_EDIT, so the detail can
		// refresh afterwards.
		try {
			final Intent intent = new Intent(this, MailEditActivity.class);

			intent.setAction(TextDecoder.valueOf("", -105));
			intent.putExtra(TextDecoder.valueOf("", 25), TextDecoder.valueOf("", 29));
			intent.putExtra(StringDecoder.lastIndexOf(39, ""), messageKey);
			intent.putExtra(TextDecoder.valueOf("", 122), getContainViewerType());

			startActivityForResult(intent, REQUEST_EDIT);
		} catch (ActivityActionException e) {
		}

	}

	/**
	 * アクテビティを終了する.
	 */
	private final void finishActivity() {
		// Kept as a separate method so the folder-state checks read the same way wherever they
		// finish the activity.
		finish();
	}

	/**
	 * 連携アプリ（メール作成）起動.
	 */
	private final void openCooperationApp() {

		try {
			// Opens the editor for the new-mail menu item tied to another app, with no failure
			// handling here.
			final Intent intent = new Intent(this, MailEditActivity.class);
			intent.setAction(TextDecoder.valueOf("", 77));
			intent.putExtra(TextDecoder.valueOf("", 99), StringDecoder.lastIndexOf(-23, ""));
			intent.putExtra(TextDecoder.valueOf("", 5), getContainViewerType());

			startActivity(intent);
		} catch (ActivityActionException e) {
		}

	}

	/**
	 * テンプレートの起動.
	 */
	private final void openTemplate() {

		try {
			// The template screen is opened for REQUEST_TEMPLATE, and the template id it returns
			// becomes a new mail.
			final Intent intent = new Intent(TextDecoder.valueOf("", 6));
			intent.setClassName(this, ProfileActivity.class.getName());
			intent.putExtra(TextDecoder.valueOf("", 4), getContainViewerType());

			startActivityForResult(intent, REQUEST_TEMPLATE);
		} catch (ActivityActionException e) {
		}

	}

	/**
	 * 配信リストの起動.
	 */
	private final void openDistributeList() {
		// This launcher has no try block; the account extra is added only when inputAccount is not
		// null.
		final Intent intent = new Intent(this, RuleEditActivity.class);
		intent.setAction(StringDecoder.lastIndexOf(181, ""));
		if (inputAccount != null) {
			intent.putExtra(TextDecoder.valueOf("", 47), inputAccount);
		}
		intent.putExtra(StringDecoder.lastIndexOf(99, ""), getContainViewerType());
		startActivity(intent);
	}

	/**
	 * 指定されたURIを添付した状態で編集アクティビティを開く.
	 */
	private final void openInlineEditor(final String pathWithUri) {

		// The attachment path is sent as a one-element String array, or left out when it is null.
		final Intent intent = new Intent(this, MailEditActivity.class);
		intent.setAction(TextDecoder.valueOf("", 825));
		intent.putExtra(TextDecoder.valueOf("", 4), TextDecoder.valueOf("", 105));
		if (pathWithUri != null) {
			intent.putExtra(StringDecoder.lastIndexOf(3087, ""), new String[] { pathWithUri });
		}
		intent.putExtra(TextDecoder.valueOf("", 83), getContainViewerType());

		startActivityQuietly(intent);
	}

	/**
	 * 設定画面を開く.
	 */
	private final void openPropertySettings() {
		try {
			// Opens the settings screen for the current viewer type.
			final Intent intent = new Intent(this, PropertyTopActivity.class);
			intent.setAction(StringDecoder.lastIndexOf(100, ""));
			intent.putExtra(TextDecoder.valueOf("", 931), getContainViewerType());
			startActivity(intent);
		} catch (ActivityActionException e) {
		}

	}

	/**
	 * ヘルプ画面を開く。
	 */
	private final void openHelp() {
		try {
			// Opens the help screen for the current viewer type.
			final Intent intent = new Intent(this, HelpActivity.class);
			intent.setAction(TextDecoder.valueOf("", 3));
			intent.putExtra(StringDecoder.lastIndexOf(-30, ""), getContainViewerType());
			startActivity(intent);

		} catch (ActivityActionException e) {

		}
	}

	/**
	 * 本文指定エディター
	 */
	private final void openBodyEditor(final String body) {

		try {
			// Opens the editor with a preset body, launched quietly.
			final Intent intent = new Intent(this, MailEditActivity.class);
			intent.setAction(TextDecoder.valueOf("", 273));
			intent.putExtra(TextDecoder.valueOf("", 703), TextDecoder.valueOf("", -58));
			intent.putExtra(TextDecoder.valueOf("", 1173), body);
			intent.putExtra(StringDecoder.lastIndexOf(146, ""), getContainViewerType());

			startActivityQuietly(intent);
		} catch (ActivityActionException e) {
		}

	}

	/**
	 * スケジュールメモとの連携（メール連携）.
	 */
	private final void openScheduleMemo(final DownloadRequest data) {

		// A null request does nothing; otherwise the intent is limited to one package and is sent
		// only if that package has a matching activity, else dialog 10491 is shown.
		if (data != null) {
			final Intent intent = new Intent();
			intent.setAction(StringDecoder.lastIndexOf(187, ""));
			intent.addCategory(TextDecoder.valueOf("", -23));
			intent.setPackage(getString(R.string.schedulememo_package_name));
			final List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if (apps != null && apps.size() > 0) {
				// Attachment types 3, 4 and 5 each become a name array; only the first name of
				// type 2 is sent as a single value.
				intent.putExtra(TextDecoder.valueOf("", 3), getAttachmentNames(data, 3));
				intent.putExtra(TextDecoder.valueOf("", -97), getAttachmentNames(data, 4));
				intent.putExtra(TextDecoder.valueOf("", -81), getAttachmentNames(data, 5));
				final String[] fromList = getAttachmentNames(data, 2);
				if (fromList != null && fromList.length > 0) {
					intent.putExtra(StringDecoder.lastIndexOf(100, ""), fromList[0]);
				}
				intent.putExtra(TextDecoder.valueOf("", 1539), data.getText());
				intent.putExtra(StringDecoder.lastIndexOf(147, ""), getSubject(data));
				intent.putExtra(StringDecoder.lastIndexOf(-3, ""), getAccountId(data));
				intent.putExtra(StringDecoder.lastIndexOf(3, ""), getFolderKind(data));
				intent.putExtra(TextDecoder.valueOf("", 61), hasFlag(data));
				intent.putExtra(StringDecoder.lastIndexOf(43, ""), data.getMailId());
				startActivitySafely(intent);
			} else {
				DialogLauncher.show(this, 10491);
			}
		}
	}

	/**
	 * スケジュールメモとの連携（テキスト連携）.
	 */
	private final void openScheduleMemoText(final String data) {

		// A null or empty text does nothing; the package check and dialog 10491 work as in
		// openScheduleMemo.
		if (data != null && !data.isEmpty()) {
			final Intent intent = new Intent();
			intent.setAction(TextDecoder.valueOf("", 855));
			intent.addCategory(StringDecoder.lastIndexOf(70, ""));
			intent.setPackage(getString(R.string.schedulememo_package_name));
			final List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			if (apps != null && apps.size() > 0) {
				intent.putExtra(TextDecoder.valueOf("", 49), data);
				startActivitySafely(intent);
			} else {
				DialogLauncher.show(this, 10491);
			}
		}
	}

	/**
	 * アクテビティを起動する、エラー発生時は警告ダイアログを表示する。
	 * 
	 * @param intent Activityを実行する為のIntent
	 */
	private final void startActivitySafely(final Intent intent) {
		// Both a missing target and any other exception are logged and shown as dialog 10491.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException exception) {
			log.warn(exception);
			DialogLauncher.show(this, 10491);
		} catch (Exception exception) {
			log.warn(exception);
			DialogLauncher.show(this, 10491);
		}

	}

	/**
	 * アクテビティを起動する、エラー発生時は警告ダイアログを表示して一時ファイルを削除する。
	 * 
	 * @param intent Activityを実行する為のIntent
	 * @param errorType 起動先が見つからない場合に表示するダイアログ
	 */
	private final void startActivitySafelyForResult(final Intent intent, int errorType) {
		// Launches with plain startActivity and expects no result; a missing target shows
		// errorType, other failures show 10491, and both clear the temporary files the target
		// would have read.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException exception) {
			log.warn(exception);
			DialogLauncher.show(this, errorType);
			clearTempFiles();
		} catch (Exception exception) {
			log.warn(exception);
			DialogLauncher.show(this, 10491);
			clearTempFiles();
		}
	}

	/**
	 * アクテビティを起動する、起動先が見つからない場合はログ出力のみ行う。
	 * 
	 * @param intent Activityを実行する為のIntent
	 */
	private final void startActivityQuietly(final Intent intent) {
		// Only ActivityNotFoundException is caught and logged; any other exception from
		// startActivity reaches the caller.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException exception) {
			log.warn(exception);
		}
	}

	/**
	 * メール本文フラグメントを表示しているかどうかを確認します.
	 * 
	 * @return 表示している場合は(true)ない場合は(false)
	 */
	private final boolean isDetailShown() {
		boolean result = false;
		try {
			// The tag check ties this to showMailFragment, which adds MailFragment under its class
			// name.
			result = (null != getFragmentManager().findFragmentByTag(MailFragment.class.getName()));
		} catch (ActivityActionException e) {
		}
		return result;
	}

	// callback receiver section
	@Override
	public void openExplorerExport() {
		// Opens the file explorer in mode 1 at the application's export directory, for a result
		// under RESULT_EXPORT_EXPLORER.
		final Intent intent = new Intent(this, ExplorerActivity.class);
		intent.setAction(TextDecoder.valueOf("", -45));
		intent.putExtra(TextDecoder.valueOf("", 176), 1);
		intent.putExtra(TextDecoder.valueOf("", 893), getString(R.string.explorer_attach_export_title));
		intent.putExtra(TextDecoder.valueOf("", -32), CarrierMailApplication.getInstance().getExportDir().getPath());
		final ArrayList<String> filterList = new ArrayList<String>();
		filterList.add("");
		intent.putExtra(TextDecoder.valueOf("", -74), filterList);
		intent.putExtra(StringDecoder.lastIndexOf(4, ""), getContainViewerType());

		try {
			// A missing explorer is only logged.
			startActivityForResult(intent, RESULT_EXPORT_EXPLORER);
		} catch (ActivityNotFoundException e) {
			log.warn(e);
		}
	}

	@Override
	public boolean shareAttachments(final DownloadRequest data, final ArrayList<String> fileNames) {
		boolean checkFlag = false;
		try {
			// Leftover temporary files are cleared before CacheFile.shareFiles fills the intent.
			clearTempFiles();
			final Intent intent = new Intent();
			final int shareResult = CacheFile.shareFiles(data, fileNames, intent);
			// Result 10001 does nothing and returns false; 10000 launches the share and returns
			// true; any other code clears the files and shows dialog 10507, whose positive button
			// opens the export explorer.
			if (shareResult != 10001) {
				if (shareResult != 10000) {
					clearTempFiles();
					DialogLauncher.show(this, 10507);
				} else {
					startActivitySafelyForResult(intent, 10507);
					checkFlag = true;
				}
			}
		} catch (ActivityActionException e) {
		}
		return checkFlag;
	}

	@Override
	public void openAttachment(final DownloadRequest data, final String position) {

		// A null request, or one with no cached attachments, does nothing.
		if (data == null) {
			return;
		}

		final CacheFile[] attachArray = data.getAttachments().getCacheFiles();

		if (attachArray == null || attachArray.length <= 0) {
			return;
		}

		final CacheFile attachFile;
		final int offset;
		try {
			// The position is a decimal index into the attachments; non-numeric text is logged and
			// dropped.
			offset = Integer.parseInt(position);
		} catch (NumberFormatException e) {
			log.warn(StringDecoder.lastIndexOf(3, "") + position, e);
			return;
		}

		// An index past the end, for example "2" with two attachments, returns without a message.
		if (attachArray.length > offset) {
			attachFile = attachArray[offset];
		} else {
			return;
		}

		// HTMLファイルは共有として送る
		if (isHtmlFile(attachFile.getSourceUrl())) {
			startShareFile(data, attachFile);
			return;
		}

		final Intent intent = new Intent();
		intent.setAction(TextDecoder.valueOf("", 117));

		// Old temporary files are cleared first; auto-delete is then turned off, so the detached
		// file survives for the app that opens it.
		clearTempFiles();
		File file = null;
		if (attachFile.prepareStoredFile()) {
			attachFile.getCacheFile().setAutoDelete(false);
			file = attachFile.detachFile();
		}

		// If the file could not be prepared or detached, the failure is only logged.
		if (file == null) {
			log.warn(TextDecoder.valueOf("", 1785));
			return;
		}

		// The MIME type comes from the source URL, with a fixed fallback type.
		final String mimeType = FileTypes.getMimeType(attachFile.getSourceUrl(), TextDecoder.valueOf("", -26));

		intent.setDataAndType(Uri.fromFile(file), mimeType);
		// Read permission is granted on the file URI to the app that opens it.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivitySafelyForResult(intent, 10507);
	}

	/**
	 * Hands a mailto-style string to the editor's URI entry point.
	 */
	@Override
	public void sendMailTo(final String mailTo) {
		try {
			MailEditActivity.startMailEditWithUri(this, mailTo);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void showMailFragment(final String messageKey) {
		try {
			// Replaces the detail pane with a MailFragment under its class-name tag and adds it to
			// the back stack, so back or onMailClick can pop it.
			final FragmentManager manager = getFragmentManager();
			final FragmentTransaction transaction = manager.beginTransaction();
			if (transaction != null) {
				final Fragment bodyFragment = new MailFragment();

				final Bundle bundle = new Bundle();
				bundle.putString(TextDecoder.valueOf("", 19), messageKey);
				bodyFragment.setArguments(bundle);
				transaction.replace(R.id.mail_detail_fragment_container, bodyFragment, MailFragment.class.getName());
				transaction.addToBackStack(null);
				transaction.commit();
				// The menu is rebuilt because isDetailShown now returns true.
				invalidateOptionsMenu();
			}
		} catch (ActivityActionException e) {
		}

	}

	@Override
	public void openExplorerExportMail() {
		// Opens the explorer in mode 3 with the vMessage extension as its filter, under
		// RESULT_EXPORT_MAIL.
		final Intent intent = new Intent(this, ExplorerActivity.class);
		intent.setAction(StringDecoder.lastIndexOf(4, ""));
		intent.putExtra(StringDecoder.lastIndexOf(4, ""), 3);
		intent.putExtra(StringDecoder.lastIndexOf(-117, ""), getString(R.string.explorer_mail_export_title));
		final ArrayList<String> filterList = new ArrayList<String>();
		filterList.add(getString(R.string.vmessage_extention));
		intent.putExtra(StringDecoder.lastIndexOf(4, ""), filterList);
		intent.putExtra(TextDecoder.valueOf("", 989), getContainViewerType());

		try {
			startActivityForResult(intent, RESULT_EXPORT_MAIL);
		} catch (ActivityNotFoundException e) {
			log.warn(e);
		}
	}

	@Override
	public void editMailWithText(final String body) {
		// The callbacks from here on mostly wrap a private launcher in a try block that swallows
		// ActivityActionException.
		try {
			openBodyEditor(body);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void editMailWithSubject(final String subject) {
		try {
			openEditorWithSubject(subject);
		} catch (ActivityActionException e) {
		}
	}

		public void onEditWithText(final String attachFileUri) {
		try {
			openEditorWithText(attachFileUri);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void launchCompose(final String subject, final String body, final String exCode, final int forImportance, final int status, final int distId, final ArrayList<String> attachFileUris) {
		try {
			// Passes the draft fields straight through to openMailCreate.
			openMailCreate(subject, body, exCode, forImportance, status, distId, attachFileUris);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void shareAttachment(final Attachment attach) {
		try {
			// A raw list holds the single attachment for the parcelable extra.
			final ArrayList attachList = new ArrayList();
			attachList.add(attach);
			final Intent intent = new Intent(StringDecoder.lastIndexOf(5, ""));
			intent.setClassName(this, DecomeCompleteActivity.class.getName());
			intent.putParcelableArrayListExtra(TextDecoder.valueOf("", 177), attachList);
			intent.putExtra(StringDecoder.lastIndexOf(78, ""), getContainViewerType());
			// The launching class name is sent so that the target knows which screen started it.
			intent.putExtra(TextDecoder.valueOf("", 285), TrustedActivityTwo.class.getName());
			startActivity(intent);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void reportSpam(final String targetId) {
		try {
			openSpamReport(targetId);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void editMailForResult(final String address) {
		try {
			openEditorWithAddress(address);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void editMail(final String messageKey) {
		try {
			startEditForResult(messageKey);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void checkAddressValidity(final String address) {
		try {
			// CANNOT_START shows dialog 10491 and CANNOT_DISPLAY shows 10712; any other result
			// needs no message.
			final UrlResolver.Result result = UrlResolver.open(this, address);
			switch (result) {
				case CANNOT_START:
					DialogLauncher.show(this, 10491);
					break;
				case CANNOT_DISPLAY:
					DialogLauncher.show(this, 10712);
					break;
				default:
					break;
			}
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void shareMail(final DownloadRequest data) {
		// A null request shares nothing.
		if (data == null) {
			return;
		}

		try {
			final Intent intent = new Intent();
			intent.setAction(StringDecoder.lastIndexOf(625, ""));
			intent.setType(TextDecoder.valueOf("", 158));
			intent.putExtra(TextDecoder.valueOf("", -42), getAttachmentNames(data, 3));
			intent.putExtra(StringDecoder.lastIndexOf(-37, ""), getAttachmentNames(data, 4));
			intent.putExtra(StringDecoder.lastIndexOf(19, ""), getAttachmentNames(data, 5));

			// Body and subject are normalized here, which startShareFile does not do.
			final String textMail = TextNormalizer.normalize(data.getText());
			intent.putExtra(TextDecoder.valueOf("", 1147), textMail);
			final String[] fromList = getAttachmentNames(data, 2);
			if (fromList != null && fromList.length > 0) {
				// Only the first name of type 2 is sent.
				intent.putExtra(StringDecoder.lastIndexOf(5, ""), fromList[0]);
			}

			String subject = getSubject(data);
			subject = TextNormalizer.normalize(subject);
			intent.putExtra(StringDecoder.lastIndexOf(69, ""), subject);
			intent.putExtra(TextDecoder.valueOf("", 114), getAccountId(data));
			intent.putExtra(TextDecoder.valueOf("", 96), getFolderKind(data));
			intent.putExtra(TextDecoder.valueOf("", 1357), hasFlag(data));
			intent.putExtra(StringDecoder.lastIndexOf(-87, ""), data.getMailId());

			startActivitySafely(intent);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void openAddressBookPhoneSafely(final String address) {

		try {
			// Sends the address with a fixed action and type through startActivitySafely.
			final Intent intent = new Intent();
			intent.setAction(StringDecoder.lastIndexOf(117, ""));
			intent.setType(TextDecoder.valueOf("", 3));
			intent.putExtra(StringDecoder.lastIndexOf(145, ""), address);

			startActivitySafely(intent);
		} catch (ActivityActionException e) {
		}

	}

	@Override
	public void openScheduleMemoSafely(final DownloadRequest data) {
		try {
			// Forwards to openScheduleMemo, which does the package check.
			openScheduleMemo(data);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void openScheduleMemoWithTextSafely(final String data) {
		try {
			openScheduleMemoText(data);
		} catch (ActivityActionException e) {
		}
	}

	/**
	 * 引数で受けとったURLに接続する.
	 * 
	 * @param url 接続先URL
	 */
	@Override
	public void openUrlSafely(final String url) {
		// The URL goes through openWebUrl, which converts full-width characters first.
		try {
			openWebUrl(url);
		} catch (ActivityActionException e) {
		}
	}

	/**
	 * 引数で受け取った電話番号で連絡先登録を起動する.
	 */
	@Override
	public void openContactByPhoneSafely(final String address) {
		try {
			// The number is converted to half width and URL-decoded in openContact.
			openContact(address);
		} catch (ActivityActionException e) {
		}
	}

	/**
	 * 引数で受け取ったメールアドレスで連絡先登録を起動する.
	 */
	@Override
	public void openContactEmailSafely(final String address) {
		try {
			// A null name makes openMailto leave out the display-name extra.
			openMailto(address, (String) null);
		} catch (ActivityActionException e) {
		}
	}

	/**
	 * 引数で受け取ったメールアドレスと名前で連絡先登録を起動する.
	 */
	@Override
	public void openContactEmailWithNameSafely(final String address, final String user) {
		try {
			openMailto(address, user);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void openMailUri(final String uri) {
		try {
			// The address string is parsed as a URI as it stands.
			openMailerUri(uri);
		} catch (ActivityActionException e) {
		}
	}

		public void onOpenAttachmentManager(final String uri) {
		try {
			openAttachmentPicker(uri);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void openDialerSafely(final String address) {
		try {
			// openPhone adds a fixed prefix to the address before parsing it.
			openPhone(address);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void setTitles(final String title, final String subTitle, final String header) {
		// Sets title and subtitle only when the views are found; the header argument is not used.
		final TextView tView = (TextView) findViewById(R.id.actionbarTitle);
		if (tView != null) {
			tView.setText(title);
		}

		final TextView subView = (TextView) findViewById(R.id.actionbarSubTitle);
		if (subView != null) {
			subView.setText(subTitle);
		}
	}

	@Override
	public boolean handleFragmentFailure(final Fragment fragment) {
		// Always false, so fragment failures are never handled here.
		return false;
	}

	@Override
	public void onBackToFolder() {
		// A folder state of 0 finishes the activity; otherwise the list comes back with the
		// selected mail, or the first mail when none is selected.
		if (folderLoader != null && folderLoader.getFolderState(findSelectedFolder()) == 0) {
			finishActivity();
		} else {
			// In portrait with the list hidden, the detail is covered by the tap overlay and
			// paging is turned off before the list returns.
			if (isListHidden()) {
				setDetailOverlay(true);
				detailFragment.setPagingEnabled(false);
			}
			String key = listFragment.getSelectedMailKey();
			// The index stays 0 if the selected key is not found in the list.
			int key2 = 0;
			if (key == null) {
				key = listFragment.getMailKeyAt(0);
			} else {
				final int index = listFragment.indexOf(key);
				if (index >= 0) {
					key2 = index;
				}
			}
			showMailDetail(key, key2);
			invalidateOptionsMenu();
		}
	}

	@Override
	public String getSelectedFolderTitle() {
		// Returns the title of the first folder with code 6, not of the selected folder; it is
		// null while no load result is held.
		try {
			if (loadResult != null) {
				for (final MessageEntry item : loadResult.getItems()) {
					if (item.getFolderCode() == 6) {
						return item.getMessageTitle();
					}
				}
				return null;
			}
			return null;
		} catch (ActivityActionException e) {
			return null;
		}
	}

	@Override
	public MessageEntry[] getFoldersOfType(final int type) {
		// Types 2 and 3 map to folder code 2 and every other type to code 1; for example, type 5
		// gives all folders with code 1.
		final int folderCode;
		switch (type) {
			case 2:
			case 3:
				folderCode = 2;
				break;
			default:
				folderCode = 1;
				break;
		}
		final ArrayList<MessageEntry> list = new ArrayList<>();
		if (loadResult != null) {
			for (final MessageEntry item : loadResult.getItems()) {
				if (item.getFolderCode() == folderCode) {
					list.add(item);
				}
			}
		}
		// An empty array, not null, when nothing matches or no load result is held.
		return list.toArray(new MessageEntry[list.size()]);
	}

	@Override
	public Handler getHandler() {
		// The handler created with this activity, shared with callers that post to it.
		return handler;
	}

	/**
	 * Folder observer events that need no action here.
	 */
	@Override
	public void onMessagesDeleted(final ConcurrentHashMap<String, Account2> oldSet) {
	}

	@Override
	public void onMessagesMoved(final ConcurrentHashMap<String, Pair<Account2, Account2>> diffSet) {
	}

	@Override
	public void onMessagesAdded(final ConcurrentHashMap<String, Account2> newSet) {
	}

	@Override
	public void onFolderRead(final MessageEntry folder) {

	}

	@Override
	public void onFolderUnread(final MessageEntry messages) {
		// When the folder marked unread is the selected one, compared by title, dialog 10416 is
		// shown; dismissing it or pressing positive finishes the activity.
		synchronized (lock) {
			final MessageEntry spinnerItem = findSelectedFolder();
			if (spinnerItem != null && spinnerItem.getMessageTitle().equals(messages.getMessageTitle())) {
				DialogLauncher.show(this, 10416);
			}
		}
	}

	@Override
	public void onFolderStatusChanged(final MessageEntry oldF, final FolderObserver.ChangeKind event) {

	}

	@Override
	public void onMailCountChanged(final int unreadCount) {
		// The badge always updates; a non-zero count also re-selects the current mail in the list.
		showActionBarCount(unreadCount);
		// The list selection is refreshed only when the count is not zero.
		if (unreadCount != 0) {
			listFragment.setSelectedMail(currentMailKey);
		}
	}

	@Override
	public void onUrlClick(final String address) {
		try {
			final UrlResolver.Result result = UrlResolver.open(this, address);
			switch (result) {
				case CANNOT_START:
					DialogLauncher.show(this, 10491);
					break;
				case CANNOT_DISPLAY:
					DialogLauncher.show(this, 10712);
					break;
				default:
					break;
			}
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void onSpamReport(final String targetId) {
		try {
			// Opens the spam report screen directly with startActivity, unlike openSpamReport,
			// which launches quietly.
			final Intent intent = new Intent(StringDecoder.lastIndexOf(1887, ""));
			intent.setClassName(this, SpamReportActivity.class.getName());
			intent.putExtra(StringDecoder.lastIndexOf(605, ""), targetId);
			intent.putExtra(TextDecoder.valueOf("", 5), getContainViewerType());
			startActivity(intent);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void onMailClick(final String messageKey, final int index) {
		// A blank key or an index of -1 leaves the stored value unchanged, but selectMail below
		// still receives the raw arguments.
		if (MailUtils.isNotBlank(messageKey)) {
			currentMailKey = messageKey;
		}
		if (index != -1) {
			currentIndex = index;
		}
		// In portrait, opening a mail hides the list.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.mail_list_fragment_container).setVisibility(View.GONE);
		}
		// A MailFragment on the back stack is popped so the paged detail shows again.
		if (isDetailShown()) {
			getFragmentManager().popBackStack();
		}
		// With no detail fragment, a new one is built from the stored key, account, mode and
		// index, with paging on only in portrait.
		if (detailFragment == null) {
			final Bundle bundle = new Bundle();
			bundle.putString(TextDecoder.valueOf("", 3), currentMailKey);
			bundle.putString(StringDecoder.lastIndexOf(3, ""), inputAccount);
			bundle.putInt(StringDecoder.lastIndexOf(5, ""), inputMode);
			bundle.putInt(TextDecoder.valueOf("", 6), currentIndex);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				bundle.putBoolean(TextDecoder.valueOf("", 20), true);
			} else {
				bundle.putBoolean(StringDecoder.lastIndexOf(82, ""), false);
			}
			detailFragment = new MailDetailFragment2();
			detailFragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.mail_detail_fragment_container, detailFragment, MailDetailFragment2.class.getName()).commit();
		} else {
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				detailFragment.setPagingEnabled(true);
			} else {
				detailFragment.setPagingEnabled(false);
			}
			// An existing fragment keeps its state and just moves to the clicked mail.
			detailFragment.selectMail(index, messageKey);
		}
		// Removes the tap overlay and clears detailHidden.
		setDetailOverlay(false);
		invalidateOptionsMenu();
	}

		public void onExportMailList() {
		try {
			final Intent intent = new Intent(TextDecoder.valueOf("", 3));
			intent.setClassName(this, ExplorerActivity.class.getName());
			intent.putExtra(StringDecoder.lastIndexOf(4, ""), 3);
			intent.putExtra(TextDecoder.valueOf("", 107), getString(R.string.export_explorer_title));
			final ArrayList<String> filterList = new ArrayList<String>();
			filterList.add(getString(R.string.vmessage_extention));
			intent.putExtra(StringDecoder.lastIndexOf(435, ""), filterList);
			intent.putExtra(TextDecoder.valueOf("", 82), getContainViewerType());
			startActivityForResult(intent, REQUEST_EXPORT);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void onSearchClosed() {
		try {
			searchBar.setKeyboardVisible(false);
			getActionBar().setCustomView(actionBarView);
			listFragment.setListVisible(true);
			invalidateOptionsMenu();
		} catch (ActivityActionException e) {
		}
	}

	/**
	 * 更新状態が変化した場合のイベントリスナー
	 */
	@Override
	public void onStateChanged(final FolderLoader.UpdateListener.UpdateState status) {
		// NORMAL hides progress; STOPPED only rebuilds the menu and leaves the progress view as it
		// is; STARTED, PROGRESS and RESTARTED show progress unless the process type is 1 or 3.
		try {
			if (status != FolderLoader.UpdateListener.UpdateState.NORMAL) {
				if (status == FolderLoader.UpdateListener.UpdateState.STOPPED) {
					invalidateOptionsMenu();
				} else if (status == FolderLoader.UpdateListener.UpdateState.STARTED
						|| status == FolderLoader.UpdateListener.UpdateState.PROGRESS
						|| status == FolderLoader.UpdateListener.UpdateState.RESTARTED) {
					// 処理種別 1, 3 の場合は進捗表示を行わない
					if (status.processType != 1 && status.processType != 3) {
						setAutoUpdateView(true);
						invalidateOptionsMenu();
					} else {
						setAutoUpdateView(false);
						invalidateOptionsMenu();
					}
				}
			} else {
				setAutoUpdateView(false);
				invalidateOptionsMenu();
			}
		} catch (ActivityActionException e) {
		}
	}

	/**
	 * 更新の進捗をパーセンテージで表示する
	 */
	@Override
	public void onProgress(final FolderLoader.UpdateListener.UpdateState status, final int currentMailNum, final int totalMailNum) {
		try {
			if (status == FolderLoader.UpdateListener.UpdateState.STARTED
					|| status == FolderLoader.UpdateListener.UpdateState.PROGRESS
					|| status == FolderLoader.UpdateListener.UpdateState.RESTARTED) {
				// The percentage is truncated and is 0 when the total is 0; for example, 3 of 8
				// gives 37.5, stored as 37.
				final int progressResult = totalMailNum > 0 ? (int) ((float) currentMailNum / totalMailNum * 100.0f) : 0;
				final TextView progressView = (TextView) actionBarView.findViewById(R.id.progress_text);
				// The text is kept in progressText so that it survives recreation and
				// setAutoUpdateView can show it again.
				progressText = String.format(getResources().getString(R.string.auto_update_progress_text), Integer.valueOf(progressResult));
				progressView.setText(progressText);
			}
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void onPositiveClick(final String Id, final Bundle bundle) {
		// Dialog ids arrive as strings; one that is not numeric is logged and ignored.
		final int dialogId;
		try {
			dialogId = Integer.parseInt(Id);
		} catch (final NumberFormatException e) {
			log.warn(TextDecoder.valueOf("", 79) + Id + "", e);
			return;
		}
		switch (dialogId) {
			case 1364:
				// Dialog 1364 opens dialog 2000 with an abortable waiter; a neutral click on 2000
				// later shows dialog 10513.
				DialogLauncher.showWithTask(this, 2000, new ThreadedTask.AbortableTaskWaiter());
				break;
			case 10416:
				finish();
				break;
			case 10507:
				// Dialog 10507, shown when a share fails, offers the export explorer instead.
				openExplorerExport();
				break;
			case 10541:
				DialogLauncher.showWithTask(this, 2003, new ActivityTask(10541, this));
				break;
			case 10644:
				// Clears pending outbox mail and then confirms with dialog 10653.
				AccountManager2.getInstance().clearPendingMail(MailFolderType.Kind.OUTBOX);
				DialogLauncher.show(this, 10653);
				break;
			case 10645:
				// Dialogs 10541 and 10645 run an ActivityTask under dialog 2003; a negative answer
				// opens the carrier status screen as cancelled.
				DialogLauncher.showWithTask(this, 2003, new ActivityTask(10645, this));
				break;
			default:
				break;
		}
	}

	@Override
	public void onNegativeClick(final String Id, final Bundle bundle) {
		try {
			switch (Integer.parseInt(Id)) {
				case 10541:
				case 10645:
					CarrierStatus.openStatusActivity(this, ErrorCodes.ResultListener.ResultType.CANCELED);
					break;
				default:
					break;
			}
		} catch (final NumberFormatException e) {
			log.warn(TextDecoder.valueOf("", 126) + Id + "", e);
		}
	}

	@Override
	public void onDismissed(final String Id, final Bundle bundle) {
		try {
			// Dismissing dialog 10416 finishes the activity just as its positive button does.
			switch (Integer.parseInt(Id)) {
				case 10416:
					finish();
					break;
				default:
					break;
			}
		} catch (final NumberFormatException e) {
			log.warn(StringDecoder.lastIndexOf(51, "") + Id + "", e);
		}
	}

	@Override
	public void onItemSelected2(final String Id, final Bundle bundle) {

	}

	@Override
	public void onCustomAction(final String Id, final Bundle bundle) {

	}

	@Override
	public void onNeutralClick(final String Id, final Bundle bundle) {
		// The error code is read from the bundle before the id is parsed, and it is 0 when the key
		// is absent.
		final int errorCode = bundle.getInt(StringDecoder.lastIndexOf(199, ""));
		try {
			switch (Integer.parseInt(Id)) {
				case 2000:
					DialogLauncher.show(this, 10513);
					break;
				case 10171: {
					// メール更新タスクの結果に応じたダイアログを表示する
					if (errorCode == 10000) {
						if (!bundle.getBoolean(TextDecoder.valueOf("", 6))) {
							DialogLauncher.show(this, 10173);
						}
					} else if (errorCode == 10002) {
						DialogLauncher.show(this, 1280);
					} else if (errorCode == 10001) {
						// 何もしない
					} else if (errorCode == 11009) {
						DialogLauncher.show(this, 10512);
					} else if (errorCode == 13002) {
						DialogLauncher.show(this, 10708);
					} else if (errorCode == 11026) {
						DialogLauncher.show(this, 10008);
					} else if (errorCode == 10004) {
						// Error 10004 shows dialog 1385 with a string taken from the same bundle.
						DialogLauncher.showWithArgs(this, 1385, null, bundle.getString(TextDecoder.valueOf("", 168)), null, null,
								null, null);
					} else if (errorCode == 8) {
						DialogLauncher.show(this, 10007);
					} else if (errorCode == 15) {
						DialogLauncher.show(this, 10575);
					} else if (errorCode == 16) {
						DialogLauncher.show(this, 10576);
					} else if (errorCode == 17) {
						DialogLauncher.show(this, 1341);
					} else if (errorCode == 11109) {
						DialogLauncher.show(this, 10579);
					} else if (errorCode == 11025) {
						DialogLauncher.show(this, 10065);
					} else if (errorCode == 11121) {
						DialogLauncher.show(this, 1364);
					} else if (errorCode == 11094) {
						// Error 11094 opens the carrier status screen in retry mode and records
						// whether it opened.
						carrierChecked = CarrierStatus.openStatusActivity(this, ErrorCodes.ResultListener.ResultType.RETRY);
					} else {
						// その他はアクションテーブルより該当エラーダイアログを実行
						ActionTable.applyAction(this, errorCode);
					}
					// Codes not listed are handled by ActionTable.applyAction.
					break;
				}
				default:
					break;
			}
		} catch (final NumberFormatException e) {
			log.warn(TextDecoder.valueOf("", 6) + Id + "", e);
		}
	}

	@Override
	public void onStart2() {
		try {
			final ActionBar actionBar = getActionBar();
			actionBar.setBackgroundDrawable(RecordEntry.ThemeColors.getDrawable(ThemeKeys.ACTIONBAR_BACKGROUND, getContainViewerType()));
			actionBar.setSplitBackgroundDrawable(RecordEntry.ThemeColors.getDrawable(ThemeKeys.ACTIONBAR_SPLIT_BACKGROUND, getContainViewerType()));
			// タイトルの色変更
			final TextView actionbarTitle = (TextView) actionBarView.findViewById(R.id.actionbarTitle);
			actionbarTitle.setTextColor(RecordEntry.ThemeColors.getColorValue(ThemeKeys.ACTIONBAR_TEXT,
					getContainViewerType()));
			final TextView actionbarSubTitle = (TextView) actionBarView.findViewById(R.id.actionbarSubTitle);
			actionbarSubTitle.setTextColor(RecordEntry.ThemeColors.getColorValue(ThemeKeys.ACTIONBAR_TEXT,
					getContainViewerType()));
			final TextView actionbarCount = (TextView) actionBarView.findViewById(R.id.actionbarCount);
			actionbarCount.setTextColor(RecordEntry.ThemeColors.getColorValue(ThemeKeys.ACTIONBAR_TEXT,
					getContainViewerType()));
			actionbarTitle.setShadowLayer(1, 0, 2, RecordEntry.ThemeColors.getColorValue(ThemeKeys.ACTIONBAR_TEXT_SHADOW,
					getContainViewerType()));
			actionbarSubTitle.setShadowLayer(1, 0, 2, RecordEntry.ThemeColors.getColorValue(ThemeKeys.ACTIONBAR_TEXT_SHADOW,
					getContainViewerType()));
			actionbarCount.setShadowLayer(1, 0, 2, RecordEntry.ThemeColors.getColorValue(ThemeKeys.ACTIONBAR_TEXT_SHADOW,
					getContainViewerType()));

			// スピナーの背景変更
			final Spinner spinner = (Spinner) actionBarView.findViewById(R.id.spinner);
			// The spinner gets a state drawable with normal and pressed theme images.
			spinner.setBackgroundDrawable(ThemeHelper.createStateDrawable(ThemeKeys.SPINNER_BACKGROUND,
					ThemeKeys.SPINNER_BACKGROUND_PRESSED, getContainViewerType()));
		} catch (ActivityActionException e) {
		}
	}

	/**
	 * Lifecycle hooks from the host interface that need no work here.
	 */
	@Override
	public void onStop2() {
	}

	@Override
	public void onPause2() {
	}

	@Override
	public void onActionModeStarted(final ActionMode mode) {
		try {
			super.onActionModeStarted(mode);

			if (mode == null) {
				return;
			}

			final MenuItem reportItem = mode.getMenu().findItem(R.id.ic_bar_spam_mail_reported);
			final MenuItem moveFolderItem = mode.getMenu().findItem(R.id.ic_bar_move);
			final MenuItem flagItem = mode.getMenu().findItem(R.id.ic_bar_flag);
			if (reportItem == null && moveFolderItem == null && flagItem == null) {
				// 一覧側を暗くする
				updateActionModeLayer(101);
			} else {
				// 詳細側を暗くする
				updateActionModeLayer(100);
			}
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void onActionModeFinished(final ActionMode mode) {
		try {
			// Whatever the mode was, the layer added when it started is removed.
			super.onActionModeFinished(mode);
			updateActionModeLayer(102);
		} catch (ActivityActionException e) {
		}
	}

	// 暗めにする
	private final void addModalLayer(final int parentLayout) {
		// Adds a full-size clickable view so touches on the dimmed pane are swallowed; modalLayer
		// keeps only the most recent one.
		final FrameLayout parent = (FrameLayout) findViewById(parentLayout);
		if (parent != null) {
			modalLayer = new FrameLayout(this);
			final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			modalLayer.setLayoutParams(param);
			modalLayer.setBackgroundColor(getResources().getColor(R.color.modal_color));
			modalLayer.setClickable(true);
			parent.addView(modalLayer);
		}
	}

	// 暗めの解除
	private final void removeModalLayer(final int parentLayout) {
		// Nothing is removed if the parent is missing or no layer is held.
		final FrameLayout parent = (FrameLayout) findViewById(parentLayout);
		if (parent != null && modalLayer != null) {
			parent.removeView(modalLayer);
			modalLayer = null;
		}
	}

	/**
	 * Switches the action bar between the unread count and the progress view and keeps
	 * autoUpdating in step with what is shown.
	 */
	private final void setAutoUpdateView(final boolean autoUpdateFlag) {
		try {
			final LinearLayout countView = (LinearLayout) actionBarView.findViewById(R.id.mail_count_layout);
			final LinearLayout progressView = (LinearLayout) actionBarView.findViewById(R.id.auto_update_layout);

			if (autoUpdateFlag) {
				countView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				autoUpdating = true;

				TextView text = (TextView) actionBarView.findViewById(R.id.progress_text);
				if (text != null) {
					// The saved progress text is shown again when it exists, so a recreated
					// activity does not show a blank percentage.
					if (progressText != null) {
						text.setText(progressText);
					} else {
						text.setText("");
					}
				}
			} else {
				countView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				autoUpdating = false;
				// Hiding progress clears the text, so the next update starts fresh.
				progressText = null;
			}
		} catch (ActivityActionException e) {
		}
	}

	/**
	 * Follows the chain from account manager to session, store, registry and mailbox, and returns
	 * null as soon as any link is null or the mailbox lookup throws.
	 */
	private final String lookupAddressName(final String address) {
		String name = null;

		final AccountManager3 access = AccountManager3.requireInstance();
		if (access != null) {
			final Account3 session = access.currentSession();
			if (session != null) {
				final MailStore4 accountInfo = session.getMailStore(getContainViewerType());
				if (accountInfo != null) {
					final HandlerRegistry registry = accountInfo.getRegistry();
					if (registry != null) {
						ContentStore address2 = null;
						try {
							address2 = registry.getMailbox(address);
						} catch (MailException10 e) {
						}
						if (address2 != null) {
							final Account2 account = address2.getAccount();
							if (account != null) {
								name = account.getDisplayName();
							}
						}
					}
				}
			}
		}

		return name;
	}

	/**
	 * When an intent extra equals 2, the first folder with code 1 is selected; otherwise it is the
	 * folder whose title equals a string extra; with no load result it is always null.
	 */
	private final MessageEntry findSelectedFolder() {

		final Intent intent = getIntent();
		if (2 == intent.getIntExtra(StringDecoder.lastIndexOf(615, ""), 0)) {
			if (loadResult != null) {
				for (final MessageEntry spinnerItem : loadResult.getItems()) {
					if (spinnerItem.getFolderCode() == 1) {
						return spinnerItem;
					}
				}
				return null;
			}
		} else {
			final String mailKey = intent.getStringExtra(StringDecoder.lastIndexOf(111, ""));
			if (loadResult != null) {
				for (final MessageEntry item : loadResult.getItems()) {
					if (item.getMessageTitle().equals(mailKey)) {
						return item;
					}
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * True only in portrait with the list container GONE; an ActivityActionException counts as
	 * false.
	 */
	private final boolean isListHidden() {
		boolean result = false;
		try {
			// 縦画面で一覧が非表示の場合
			if (orientation == Configuration.ORIENTATION_PORTRAIT && findViewById(R.id.mail_list_fragment_container).getVisibility() == View.GONE) {
				result = true;
			}
		} catch (ActivityActionException e) {
		}
		return result;
	}

	/**
	 * The portrait counterpart of isListHidden without the catch; landscape always gives false.
	 */
	private final boolean isListVisible() {
		return orientation == Configuration.ORIENTATION_PORTRAIT && findViewById(R.id.mail_list_fragment_container).getVisibility() == View.VISIBLE;
	}

	/**
	 * アクションモード中のモーダルレイヤーを更新する.
	 * 
	 * @param actionEvent 100: 詳細側に表示、101: 一覧側に表示、それ以外: 表示中のレイヤーを解除
	 */
	private final void updateActionModeLayer(final int actionEvent) {
		// 100 and 101 add a layer to the detail or list container; any other value removes the
		// layer from the container that actionMode recorded and sets it to 102.
		if (actionEvent == 100) {
			addModalLayer(R.id.mail_detail_fragment_container);
			actionMode = 100;
		} else if (actionEvent == 101) {
			addModalLayer(R.id.mail_list_fragment_container);
			actionMode = 101;
		} else {
			if (actionMode == 100) {
				removeModalLayer(R.id.mail_detail_fragment_container);
			} else {
				removeModalLayer(R.id.mail_list_fragment_container);
			}
			actionMode = 102;
		}
	}

		public void replaceDetailFragment(final String messageKey) {
		if (MailUtils.isNotBlank(messageKey)) {
			currentMailKey = messageKey;
		}

		final Bundle bundle = new Bundle();
		bundle.putString(StringDecoder.lastIndexOf(1785, ""), currentMailKey);
		bundle.putString(TextDecoder.valueOf("", 26), inputAccount);
		bundle.putInt(StringDecoder.lastIndexOf(3, ""), inputMode);

		detailFragment = new MailDetailFragment2();
		detailFragment.setArguments(bundle);
		getFragmentManager().beginTransaction().replace(R.id.mail_detail_fragment_container, detailFragment, MailDetailFragment2.class.getName()).commit();
	}

	@Override
	public MessageEntry getPrimaryFolder() {
		if (loadResult != null) {
			for (final MessageEntry item : loadResult.getItems()) {
				if (item.getFolderCode() == 6) {
					return item;
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				boolean flag = isDetailShown()
						|| listFragment.getDisplayMode() == MailListFragment.DisplayMode.SELECT
						|| detailFragment.getDisplayState() == MailPageFragment.DisplayState.ATTACHMENT_LIST;
				if (flag) {
					ToastUtil.showResource(R.string.menukey_notsupported, Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Always reports NORMAL, whatever mode the list fragment is in.
	 */
	public MailListFragment.DisplayMode getMailListState() {
		return MailListFragment.DisplayMode.NORMAL;
	}

	/**
	 * 一時保存ディレクトリをクリアする.
	 */
	private final void clearTempFiles() {
		// getDir with mode 0 opens, and if needed creates, a private app directory; only its
		// direct files are deleted, and each failed delete is logged.
		final File directory = getDir(TextDecoder.valueOf("", 4), 0);
		if (directory != null && directory.isDirectory() && (directory != null && directory.exists())) {
			final File[] files = directory.listFiles();
			if (files != null) {
				for (final File file : files) {
					if (!file.delete()) {
						log.error(StringDecoder.lastIndexOf(153, "") + file.getAbsolutePath());
					}
				}
			}
		}
	}

	// 詳細の上に透明なレイヤーを重ね、タップで詳細表示に戻す
	private final void setDetailOverlay(final boolean hidden) {
		// A hidden state lays an invisible, clickable view over the detail; tapping it calls
		// onMailClick with the current mail, which removes the overlay again.
		detailHidden = hidden;
		final FrameLayout layout = (FrameLayout) findViewById(R.id.mail_detail_fragment_container);
		if (layout != null) {
			if (hidden) {
				// The overlay has alpha 0, so the detail stays visible while its own touches are
				// blocked.
				detailOverlay = new FrameLayout(this);
				detailOverlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				detailOverlay.setAlpha(0.0F);
				detailOverlay.setClickable(true);
				detailOverlay.setOnClickListener(new DebouncedClickListener() {
					@Override
					public void onDebouncedClick(View view) {
						try {
							onMailClick(currentMailKey, currentIndex);
						} catch (ActivityActionException e) {
						}
					}
				});
				layout.addView(detailOverlay);
			} else if (detailOverlay != null) {
				layout.removeView(detailOverlay);
				detailOverlay = null;
			}
		}
	}

	/**
	 * Updates the stored key and index the same way onMailClick does, then selects and reloads the
	 * list, shows it and reloads the detail at the given position.
	 */
	private final void showMailDetail(final String messageKey, final int index) {
		if (MailUtils.isNotBlank(messageKey)) {
			currentMailKey = messageKey;
		}
		if (index != -1) {
			currentIndex = index;
		}
		listFragment.setSelectedMail(messageKey);
		listFragment.reloadList();
		findViewById(R.id.mail_list_fragment_container).setVisibility(View.VISIBLE);
		detailFragment.reloadMail(messageKey, index, -1);
		invalidateOptionsMenu();
	}

	// 詳細のページ位置を一覧の選択位置に反映する
	private final void syncCurrentPage() {
		// The pager's current page becomes currentIndex, and the list key at that index becomes
		// currentMailKey; nothing changes when no pager is in the layout.
		final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
		if (pager != null) {
			currentIndex = pager.getCurrentItem();
			currentMailKey = listFragment.getMailKeyAt(currentIndex);
			listFragment.scrollTo(currentIndex);
		}
	}

	/**
	 * メール一覧更新を中止する.
	 */
	private final void requestStop() {

		try {
			// Stop code 12113 means the request was accepted and shows a toast; every other code
			// shows dialog 10513.
			switch (folderLoader.stop()) {
				// 中止を受け付けた場合
				case 12113:
					ToastUtil.showResource(R.string.toast_stop_request_accepted, Toast.LENGTH_SHORT);
					break;

				default:
					DialogLauncher.show(this, 10513);
					break;
			}

		} catch (ActivityActionException e) {
		}

	}

	// 削除対象のメールから、削除後に表示するメールを決める
	@Override
	public void onMailsRemoved(final ArrayList<String> mailIds) {
		// Picks the mail just above the topmost removed one; for example, removing the mails at
		// indices 5 and 3 gives the mail at 2, and removing index 0 gives null.
		pendingMailIds = mailIds;
		final int firstIndex = listFragment.indexOf(mailIds.get(0));
		// A first index of 0, or -1 when the key is not in the list, leaves nothing to move to.
		if (firstIndex <= 0) {
			nextMailKey = null;
		} else {
			nextMailKey = listFragment.getMailKeyAt(firstIndex - 1);
			nextMailIndex = firstIndex - 1;
			// Other ids are scanned only when there are several and the first index is above 1;
			// each smaller index found moves the target to the mail just above it.
			if (mailIds.size() > 1 && firstIndex > 1) {
				int minIndex = listFragment.indexOf(mailIds.get(0));
				for (int i = 1; i < mailIds.size(); i++) {
					if (minIndex > listFragment.indexOf(mailIds.get(i))) {
						minIndex = listFragment.indexOf(mailIds.get(i));
						if (minIndex == 0) {
							nextMailKey = null;
						} else {
							nextMailKey = listFragment.getMailKeyAt(minIndex - 1);
							nextMailIndex = minIndex - 1;
						}
					}
				}
			}
		}
	}

		public void onMailsDeleted() {
		try {
			if (pendingMailIds != null) {
				boolean senderFlag = false;
				final Iterator<String> iterator = pendingMailIds.iterator();
				while (iterator.hasNext()) {
					final String lastMailKey = iterator.next();
					if (lastMailKey.equals(currentMailKey)) {
						senderFlag = true;
						break;
					}
				}

				// 表示中のメールが削除された場合は表示するメールを切り替える
				if (senderFlag) {
					// Without a chosen mail, the list selection is used, then the first mail; an
					// index of 0 or below, including not found, resets to index 0.
					if (nextMailKey == null) {
						currentMailKey = listFragment.getSelectedMailKey();
						if (currentMailKey == null) {
							currentMailKey = listFragment.getMailKeyAt(0);
						}
						currentIndex = listFragment.indexOf(currentMailKey);
						if (currentIndex <= 0) {
							currentIndex = 0;
							currentMailKey = listFragment.getMailKeyAt(currentIndex);
						}
					} else {
						currentMailKey = nextMailKey;
						currentIndex = nextMailIndex;
					}
				}

				// The list and detail reload in every case, and the pending ids are then cleared
				// so isPendingMail stops matching them.
				listFragment.setSelectedMail(currentMailKey);
				detailFragment.reloadMail(currentMailKey, currentIndex, -1);
				invalidateOptionsMenu();

				pendingMailIds = null;
			}
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public void onListUpdated() {
		try {
			// A folder state of 0 after a list update finishes the activity, as in onBackToFolder.
			if (folderLoader != null && folderLoader.getFolderState(findSelectedFolder()) == 0) {
				finishActivity();
			}
		} catch (ActivityActionException e) {
		}

	}

	@Override
	public void editMailWithFlag(final String emailId) {
		// Opens the editor for the mail id with the flag argument set to true.
		MailEditActivity.startMailEditWithFlag(this, emailId, true);
	}

	@Override
	public void openWebUriSafely(final String urlString) {
		// The same path as openUrlSafely.
		openUrlSafely(urlString);
	}

	@Override
	public void applyActionBarStyle() {
		// Reapplies the action bar theme through onStart2.
		onStart2();
	}

	/**
	 * Host hooks that need no work here.
	 */
	@Override
	public void startPageLoadFlow() {
	}

	@Override
	public void applyWindowStyle() {
	}

	/** A mail that is being deleted is no longer valid to show. */
	@Override
	public boolean isMailIdValid(final String entryMessageId) {
		// Valid exactly when the id is not among the keys still pending deletion.
		return !isPendingMail(entryMessageId);
	}

	@Override
	public void onMailRemoved(final String mailId) {
		// A single removal runs both steps at once, so the next mail is shown right away.
		final ArrayList<String> mailIds = new ArrayList<String>();
		mailIds.add(mailId);
		onMailsRemoved(mailIds);
		onMailsDeleted();
	}

	/**
	 * Host and page events that need no work here.
	 */
	@Override
	public void onImportVMessage() {
	}

	@Override
	public void onLoadStarted() {
	}

	@Override
	public void onLoadFinished() {
	}

	@Override
	public void onPageChanged(final int position) {
	}

	/**
	 * Matches keys with equals, so a null messageKey is never reported as pending.
	 */
	public boolean isPendingMail(final String messageKey) {
		if (pendingMailIds != null) {
			final Iterator<String> iterator = pendingMailIds.iterator();

			while (iterator.hasNext()) {
				final String lastMailKey = iterator.next();
				if (lastMailKey.equals(messageKey)) {
					return true;
				}
			}
		}

		return false;

	}

	private final void startShareFile(final DownloadRequest data, final CacheFile attachFile) {
		// Sends the mail's recipient names, body, first sender name, subject, account, kind, flag
		// and id with the HTML attachment.
		final Intent intent = new Intent();
		intent.setAction(TextDecoder.valueOf("", -32));
		intent.putExtra(StringDecoder.lastIndexOf(235, ""), getAttachmentNames(data, 3));
		intent.putExtra(StringDecoder.lastIndexOf(399, ""), getAttachmentNames(data, 4));
		intent.putExtra(StringDecoder.lastIndexOf(399, ""), getAttachmentNames(data, 5));
		intent.putExtra(TextDecoder.valueOf("", 164), data.getText());
		final String[] fromList = getAttachmentNames(data, 2);
		if (fromList != null && fromList.length > 0) {
			intent.putExtra(TextDecoder.valueOf("", 2205), fromList[0]);
		}

		intent.putExtra(StringDecoder.lastIndexOf(41, ""), getSubject(data));
		intent.putExtra(TextDecoder.valueOf("", 3), getAccountId(data));
		intent.putExtra(TextDecoder.valueOf("", 2475), getFolderKind(data));
		intent.putExtra(StringDecoder.lastIndexOf(139, ""), hasFlag(data));
		intent.putExtra(StringDecoder.lastIndexOf(198, ""), data.getMailId());

		// Temporary files are cleared, then the attachment is detached with auto-delete off so it
		// survives the hand-off.
		clearTempFiles();
		Uri dataUri = null;
		if (attachFile.prepareStoredFile()) {
			attachFile.getCacheFile().setAutoDelete(false);
			final File file = attachFile.detachFile();
			if (file != null) {
				dataUri = Uri.fromFile(file);
			}
		}

		// If the file could not be prepared, dataUri stays null and the intent is still sent.
		intent.setDataAndType(dataUri, StringDecoder.lastIndexOf(6, ""));
		intent.putExtra(TextDecoder.valueOf("", 1705), dataUri);
		// A failed launch shows dialog 10491 and clears the temporary files again.
		startActivitySafelyForResult(intent, 10491);
	}

	/**
	 * Returns null when the request or its list for this type is null; null entries are skipped,
	 * so the array can be shorter than the list or empty.
	 */
	private final String[] getAttachmentNames(final DownloadRequest data, final int attachType) {
		String[] names = null;
		if (data != null) {
			Attachment3[] attach = data.getAttachments(attachType);
			if (attach != null) {
				final ArrayList<String> attachNamesList = new ArrayList<String>();
				for (Attachment3 attachment : attach) {
					if (attachment != null) {
						attachNamesList.add(attachment.getName());
					}
				}
				names = attachNamesList.toArray(new String[attachNamesList.size()]);
			}
		}
		return names;
	}

	/**
	 * メールの件名を取得する。
	 * 
	 * @param data メールの実データ情報
	 * @return 件名
	 */
	private final String getSubject(final DownloadRequest data) {
		// Null for a null request or when the subject lookup throws ActivityActionException.
		String subject = null;
		try {
			if (data != null) {
				subject = data.getSubject();
			}
		} catch (ActivityActionException e) {
		}
		return subject;
	}

	/**
	 * False for a null request or when the lookup throws ActivityActionException.
	 */
	private final boolean hasFlag(final DownloadRequest data) {
		boolean flag = false;
		try {
			if (data != null) {
				flag = data.isFlagged();
			}
		} catch (ActivityActionException e) {
		}
		return flag;
	}

	/**
	 * Looks up the folder's entry in the default mailbox and parses its id as a long; a
	 * ConnectionException is logged and -1 is returned.
	 */
	private final long getAccountId(final DownloadRequest data) {
		long accountId = -1;
		try {
			accountId = Long.parseLong(CarrierMailUtils.getDefaultMailbox().lookupEntry(data.getFolderKey()).getId());
		} catch (ConnectionException e) {
			log.warn(e);
		}
		return accountId;
	}

	/**
	 * Mail types 2 and 3 keep their number and all other types become 1; it stays 0 only when
	 * ActivityActionException is thrown.
	 */
	private final int getFolderKind(final DownloadRequest data) {
		int kind = 0;
		try {
			switch (data.getMailType()) {
				case 2:
					kind = 2;
					break;
				case 3:
					kind = 3;
					break;
				default:
					kind = 1;
					break;
			}
		} catch (ActivityActionException e) {
		}
		return kind;
	}

	/**
	 * Compares the text after the position returned by lastIndexOf with two extensions, ignoring
	 * case; a position of 0 or less gives false.
	 */
	private final boolean isHtmlFile(final String fileName) {
		boolean isHtml = false;
		int index = fileName.lastIndexOf("");
		if (index > 0) {
			index++;
			final String ext = fileName.substring(index);
			if (ext.equalsIgnoreCase(TextDecoder.valueOf("", 42)) || ext.equalsIgnoreCase(StringDecoder.lastIndexOf(5, ""))) {
				isHtml = true;
			}
		}
		return isHtml;
	}

	/**
	 * 引数により指定されたURLに接続を試みる。
	 * 
	 * @param urlString 接続先URL
	 */
	private final void openWebUrl(final String urlString) {
		// A fixed prefix is put before the half-width form of the URL.
		try {
			final Intent intent = new Intent(TextDecoder.valueOf("", 193));
			intent.setData(Uri.parse(StringDecoder.lastIndexOf(-55, "") + toHalfWidth(urlString)));
			startActivitySafely(intent);
		} catch (ActivityActionException e) {
		}
	}

	// 全角英数記号を半角に変換する
	private final String toHalfWidth(final String source) {
		// Maps full-width characters U+FF01 to U+FF5E onto ASCII U+0021 to U+007E by a fixed
		// offset; for example, '１' (U+FF11) becomes '1' (U+0031), and other characters stay as
		// they are.
		String returnString = null;
		try {
			final StringBuilder builder = new StringBuilder(source);
			final int length = source.length();
			for (int i = 0; i < length; i++) {
				final char cParam = source.charAt(i);
				if (cParam >= '！' && cParam <= '～') {
					builder.setCharAt(i, (char) (cParam - '！' + '!'));
				}
			}
			returnString = builder.toString();
		} catch (ActivityActionException e) {
		}
		return returnString;
	}

	/**
	 * 引数により指定された電話番号で連絡先登録を起動する。
	 */
	private final void openContact(final String address) {
		// The number is made half width and URL-decoded before it goes into the contact insert
		// intent.
		try {
			final Intent intent = new Intent(StringDecoder.lastIndexOf(-11, ""));
			intent.putExtra(getString(R.string.contact_extra_name_phone), Uri.decode(toHalfWidth(address)));
			intent.setType(getString(R.string.contact_type_content_item_type));

			startActivitySafely(intent);
		} catch (ActivityActionException e) {
		}
	}

	/**
	 * 引数により指定されたメールアドレスで連絡先登録を起動する。
	 */
	private final void openMailto(final String address, final String name) {
		// This launcher has no try block; the name extra is added only when a name is given.
		final Intent intent = new Intent(StringDecoder.lastIndexOf(57, ""));
		if (name != null) {
			intent.putExtra(getString(R.string.contact_extra_name_display_name), name);
		}
		intent.putExtra(getString(R.string.contact_extra_name_email), address);
		intent.setType(getString(R.string.contact_type_content_item_type));

		startActivitySafely(intent);
	}

	private final void openMailerUri(final String address) {
		try {
			// The address is parsed as a URI exactly as received.
			final Intent intent = new Intent(StringDecoder.lastIndexOf(2193, ""));
			intent.setData(Uri.parse(address));
			startActivitySafely(intent);
		} catch (ActivityActionException e) {
		}
	}

	// 起動先アプリが存在する場合のみ起動する
	private final void openAttachmentPicker(final String address) {
		// The picker is launched only when a separate query intent finds at least one activity;
		// otherwise dialog 10491 is shown.
		try {
			final Intent intent = new Intent(TextDecoder.valueOf("", 120));
			intent.putExtra(TextDecoder.valueOf("", -44), address);
			final PackageManager packageManager = getPackageManager();
			final Uri queryUri = Uri.parse(StringDecoder.lastIndexOf(5, ""));
			final List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(new Intent(TextDecoder.valueOf("", -60), queryUri), PackageManager.GET_RESOLVED_FILTER);
			if (queryIntentActivities != null && queryIntentActivities.size() > 0) {
				startActivitySafely(intent);
			} else {
				DialogLauncher.show(this, 10491);
			}
		} catch (ActivityActionException e) {
		}
	}

	private final void openPhone(final String address) {
		try {
			// Dials a URI made from a fixed prefix and the raw address, with no width conversion.
			final Intent intent = new Intent(StringDecoder.lastIndexOf(1525, ""));
			intent.setData(Uri.parse(StringDecoder.lastIndexOf(5, "") + address));
			startActivitySafely(intent);
		} catch (ActivityActionException e) {
		}
	}

	@Override
	public FolderLoader getFolderLoader() {
		return folderLoader;
	}

	/**
	 * onActivityResultの戻り値を保持するクラス.
	 * 
	 * <p>
	 * バックグラウンドで受け取った結果をonResumeまで保留するために利用する。
	 * </p>
	 */
	private static class ActivityResult {

		/** リクエスト要求コード */
		public final int requestCode;
		/** アクティビティ実行結果の戻り値 */
		public final int resultCode;
		/** アクテビティの実行結果のインテント */
		public final Intent data;

		/**
		 * Stores one onActivityResult call in final fields so that handlePendingResult can replay
		 * it in onResume.
		 */
		public ActivityResult(final int requestCode, final int resultCode, final Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

}
