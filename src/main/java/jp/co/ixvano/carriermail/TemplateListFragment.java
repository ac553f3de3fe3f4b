/*
 * Shows photo templates in a grid: on resume it starts a MessagePreviewCache scan, and when the
 * listing differs from the held array in count or file paths it rebuilds the adapter rows.
 * Thumbnails are then requested one template at a time through loadIndex, and each completion
 * callback writes the image path into its row and asks for the next. getView starts ThumbnailTask
 * decodes through a serial executor and tags each ImageView with its path, so results for a reused
 * cell are dropped. Row updates are batched into one delayed redraw; pausing stops the request
 * chain and cancels the scan, and a tap passes the row's file path to the attached activity.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * 写真テンプレートを一覧で表示する画面を実装したフラグメント.
 *
 */
public class TemplateListFragment extends Fragment implements LifecycleListener {

   private static final String EMPTY_TAG = "";

   /** ログ出力クラス. */
   private final DcmPrettyLog logger = (DcmPrettyLog) LogFactory
		.getLogger(StringDecoder.lastIndexOf(
				147, EMPTY_TAG));

	/** 空の文字列. */
	private static final String EMPTY_NAME = "";

	/**
	 * 一覧画面の再描画を遅延させる時間（ミリ秒）.
	 */
   private static final int LOAD_TIMEOUT_MS = 100;

	/** 写真テンプレートのデータを表す配列. */
   private MessagePreviewCache[] templates = null;

	/** 選択を保留した「一番上に表示する項目」. */
	private int pendingSelection = GridView.INVALID_POSITION;

	/** 写真テンプレートの一覧表示に使うグリッドビュー. */
   private GridView gridView = null;

    /** サムネイル読込中に表示するダミーのビットマップ. */
    private Bitmap emptyBitmap = null;

	/**
	 * Shown instead of the grid when a scan reports a result code other than 10000, hidden again
	 * on success, and released in onDestroyView.
	 */
	private TextView emptyTextView = null;

	/** イベント通知先のリスナ. */
	private OnTemplateSelectedListener listener = null;

	/**
	 * タイトルのデフォルトの文字色.
	 */
	private int titleColor = Color.WHITE;

	/**
	 * 次に読み込むテンプレートの通し番号.
	 */
	public int loadIndex = 0;

	/**
	 * 再描画など遅延実行を行うためのオブジェクト.
	 */
	private Handler handler = new Handler();

	/**
	 * 一覧表示用のアダプタ.
	 */
	public TemplateAdapter adapter;

	/**
	 * 一時停止中の場合に true となる.
	 */
   public boolean paused;

   /** AsyncTask (サムネイル取得のタスク)のキュー. */
   private ArrayList<ThumbnailTask> thumbnailTasks = new ArrayList<ThumbnailTask>();

	/**
	 * 一覧画面の再描画を行う Runnable.
	 */
	private Runnable refreshRunnable = new Runnable() {
		/**
		 * 一覧画面の再描画を行う.
		 */
		@Override
		public void run() {
			// Guards the case where the adapter has not been built yet; updateAdapter calls this
			// directly and updateItem posts it with a delay.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private static final boolean DEBUG_ENABLED = false;

	/**
	 * スレッドプールに投入せず、処理を逐次実行する Executor.
	 */
	public static final Executor EXECUTOR;

	static {
		Executor instance = null;
		try {
			// Wraps each command so that when it ends, normally or by throwing, the next queued
			// one goes to the thread pool, so only one runs at a time. Example: execute(A) with
			// nothing running dispatches A at once, execute(B) only queues B, and A's finally
			// block then dispatches B.
			instance = new Executor() {
				private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
				private Runnable currentTask;

				@Override
				public synchronized void execute(final Runnable command) {
					pending.offer(new Runnable() {
						@Override
						public void run() {
							try {
								command.run();
							} finally {
								scheduleNext();
							}
						}
					});
					if (currentTask == null) {
						scheduleNext();
					}
				}
				public synchronized void scheduleNext() {
					// When the queue is empty poll returns null, which also clears currentTask, so
					// the next execute dispatches immediately.
					if ((currentTask = pending.poll()) != null) {
							AsyncTask.THREAD_POOL_EXECUTOR.execute(currentTask);
					}
				}
			};
		} catch (TemplateRuntimeException ee) {
		}
		// loadThumbnail runs every ThumbnailTask on this executor, so thumbnail files are decoded
		// one after another.
		EXECUTOR = instance;
	}

	/**
	 * イベント通知インタフェースを実装する.
	 */
	public interface OnTemplateSelectedListener {
		/**
		 * テンプレートが選ばれたことを通知する.
		 *
		 * @param file テンプレートのファイル名.
		 */
		void onTemplateSelected(String file);
	}

	/**
	 * フラグメントが関連付けられた際の処理を行う.
	 *
	 * @param activity このフラグメントに関連付けられているアクティビティ.
	 */
	@Override
	public void onAttach(Activity activity) {
		logger.printMethodLifeCycle(StringDecoder.lastIndexOf(68, EMPTY_TAG));
		super.onAttach(activity);
		try {
			// If the activity does not implement the listener, the ClassCastException is only
			// logged and listener stays null, so openTemplate later returns without doing
			// anything.
			listener = (OnTemplateSelectedListener) activity;
		} catch (ClassCastException e) {
			logger.error(activity.getClass().getSimpleName()
					+ StringResolver.valueOf(
							EMPTY_TAG, -56));
		}
		// アクティビティからビューワの種別を取得する

		if (!(activity instanceof ConnectionMonitor.ViewerTypeProvider)) {
			logger.error(StringDecoder.lastIndexOf(
					3, EMPTY_TAG));
			throw new IllegalArgumentException(
					StringDecoder.lastIndexOf(5,
							EMPTY_TAG));
		}
		// Stored for onPause2, which picks the theme colors for this viewer type.
		viewerType = ((ConnectionMonitor.ViewerTypeProvider) activity).getContainViewerType();
	}

	/**
	 * フラグメントが生成された直後の処理を行う.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.printMethodLifeCycle(StringResolver.valueOf(
				EMPTY_TAG, -99));
		super.onCreate(savedInstanceState);
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(
						StringDecoder.lastIndexOf(
								-23, EMPTY_TAG));
		// Built here so refreshRunnable and updateAdapter find an adapter before any scan result
		// arrives, and onCreateView can attach it to the grid.
		adapter = new TemplateAdapter(layoutInflater);

		// ダミーのBitmapを１つ生成しておき,サムネイル読込中はこれを表示する.
		emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);

		// Restores the first visible position written by onSaveInstanceState; updateAdapter
		// applies it when the first list is shown.
		if (savedInstanceState != null) {
			// 復帰時
			pendingSelection = savedInstanceState.getInt(StringResolver.valueOf(
					EMPTY_TAG, 4),
					GridView.INVALID_POSITION);
		}

	}

	/**
	 * フラグメントを構成するビュー階層を設定する.
	 *
	 * @param inflater このフラグメントを構成するレイアウトのインタフレータ.
	 * @param container このフラグメントが配置される親ビュー.
	 * @param savedInstanceState 停止中に保存された状態.
	 * @return このフラグメントを構成するビュー.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		logger.printMethodLifeCycle(StringResolver.valueOf(
				EMPTY_TAG, 945));
		View view = inflater.inflate(
				R.layout.fragment_template_list,
				container,
				false);
		GridView grid = (GridView) view
				.findViewById(R.id.gridview_template_list);
        // Kept for the visibility switch in onListed, setSelection in updateAdapter and
        // onSaveInstanceState; cleared in onDestroyView.
        gridView = grid;
		if (grid.getAdapter() == null) {
			// アダプタが未設定の場合のみ設定する
			grid.setAdapter(adapter);
		}
		grid.setClickable(true);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 写真テンプレートが選ばれた際の処理を行う.
			 *
			 * @param parent 親ビュー.
			 * @param view 選ばれた項目のビュー.
			 * @param position 選ばれた項目の位置.
			 * @param id ID.
			 */
		@Override
			public void onItemClick(AdapterView<?> parent,
					View view,
					int position,
					long id) {
				try {
					// The tapped position is also the index into templates, because updateAdapter
					// keeps rows in the array's order.
					openTemplate(position);
				} catch (TemplateRuntimeException ee) {
				}
			}
		});
		emptyTextView = (TextView) view
				.findViewById(R.id.textview_template_list_empty);
		return view;
	}

	/**
	 * このフラグメントが所属するアクティビティが初期化された際の処理を行う.
	 *
	 * @param savedInstanceState このアクティビティ再作成時、直前の状態が保存された状態.
	 *             最初の初期化時には null.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			logger.printMethodLifeCycle(StringDecoder.lastIndexOf(
					3, EMPTY_TAG));
			super.onActivityCreated(savedInstanceState);
			// onStart2 and onStop2 are empty; onPause2 loads the theme colors and needs the view
			// from onCreateView for the background.
			onStart2();
			onPause2();
			onStop2();
		} catch (TemplateRuntimeException e) {
		}
	}

	/**
	 * このアクティビティが見える状態になった際の処理を行う.
	 */
	@Override
	public void onStart() {
		try {
			logger.printMethodLifeCycle(StringResolver.valueOf(
					EMPTY_TAG, 1239));
			super.onStart();
		} catch (TemplateRuntimeException e) {
		}
	}

	/**
	 * このアクティビティが前面に来た際の処理を行う.
	 */
   @Override
   public void onResume() {
      try {
         logger.printMethodLifeCycle(StringResolver.valueOf(
               EMPTY_TAG, 5));
         super.onResume();
         // Cleared before the scan starts so loadPendingTemplates, called from onListed, may
         // request thumbnails.
         paused = false;

         final MessagePreviewCache.ResultListener listener
                 = new MessagePreviewCache.ResultListener() {
            /**
             * 写真テンプレートの一覧の再読み込みが完了した際の処理を行う.
             *
             * @param resultCode 処理結果のパラメータ。
             *      処理が正常に完了した場合 10000。
             * @param results 写真テンプレートのデータが入ったファイルの情報列。
             *
             */
            @Override
			public void onListed(int resultCode,
					MessagePreviewCache[] results) {
				// Results that arrive after the fragment left the resumed state are logged and
				// dropped.
				if (!TemplateListFragment.this.isResumed()) {
					logger.warn(StringResolver.valueOf(
							EMPTY_TAG,
							1085));
					return;
				}
				// Any code other than 10000 hides the grid and shows the empty-list text instead.
				if (resultCode != 10000) {
					gridView.setVisibility(GridView.GONE);
					emptyTextView.setVisibility(TextView.VISIBLE);
					return;
				}
				// Rows are rebuilt only when the listing changed; in either case
				// loadPendingTemplates then continues thumbnail requests from loadIndex.
				if (!sameTemplates(results, templates)) {
					templates = results;
					updateAdapter();
				}
				loadPendingTemplates();
				gridView.setVisibility(GridView.VISIBLE);
				emptyTextView.setVisibility(TextView.GONE);
			}

			/**
			 * 処理中の状態を通知する.
			 *
			 * @param state 処理の進捗状況.
             * @param totalWaitSeconds ポーリングの合計待ち時間.
			 */
            @Override
			public void onStatus(int state, int totalWaitSeconds) {
				// 用件は飲み込む
			}

			/**
			 * 同じ件数で同じファイルパスが並んでいれば同じ一覧、とする.
			 *
			 * @param results 読み取ったファイルの内容.
			 * @param recents 既に読み取った内容.
			 * @return 同じ一覧とみなされる場合は true.
			 */
			private final boolean sameTemplates(
					MessagePreviewCache[] results,
					MessagePreviewCache[] recents) {
				// A null array counts as zero entries, so null and an empty array compare as the
				// same list.
				int resLen = (results == null ? 0 : results.length);
				int recLen = (recents == null ? 0 : recents.length);
				if (resLen != recLen) {
					// 件数が異なれば別の一覧
					logger.debug(StringDecoder.lastIndexOf(
							3, EMPTY_TAG));
					return false;
				} else {
					// 先頭から順にファイルをチェック
					for (int i = 0; i < resLen; i++) {
						// Paths are compared position by position, so the same files in another
						// order count as a different list.
						String recRes = recents[i].getFilePath();
						String res = results[i].getFilePath();
						if (!res.equals(recRes)) {
							// 同じ件数でもファイル名が違うので異なる一覧
							logger.debug(StringDecoder.lastIndexOf(
									-9,
									EMPTY_TAG));
							return false;
						}
					}
					logger.debug(StringResolver.valueOf(
							EMPTY_TAG,
							-37));
					return true;
				}
			}
		}; // 非同期処理を開始
		// The scan runs asynchronously and reports to the listener above; onPause stops it with
		// cancelScan.
		MessagePreviewCache.startScan(listener);
      } catch (TemplateRuntimeException e) {
      }
   }

	/**
	 * アクティビティーがバックグラウンドになった時の処理を行う.
	 */
   @Override
   public void onPause() {
      try {
         logger.printMethodLifeCycle(StringResolver.valueOf(
               EMPTY_TAG, 35));
         super.onPause();
         // With paused set, loadPendingTemplates returns at once, so the chain of thumbnail
         // requests halts until the next onResume and scan result.
         paused = true;
         MessagePreviewCache.cancelScan();
      } catch (TemplateRuntimeException e) {
      }
   }

	/**
	 * フラグメントが見えなくなった際の処理を行う.
	 */
	@Override
	public void onStop() {
		try {
			logger.printMethodLifeCycle(StringResolver.valueOf(
					EMPTY_TAG, 136));
			super.onStop();

		} catch (TemplateRuntimeException e) {
		}
	}

	/**
	 * 関連付いているビュー階層が消滅した際の処理を行う.
	 */
	@Override
	public void onDestroyView() {
		try {
			logger.printMethodLifeCycle(StringDecoder.lastIndexOf(
					235, EMPTY_TAG));
			super.onDestroyView();
			// Views are released while adapter and templates remain; onSaveInstanceState checks
			// gridView for null because of this.
			emptyTextView = null;
            gridView = null;
		} catch (TemplateRuntimeException e) {
		}
	}

	/**
	 * このフラグメントが破棄された際の処理を行う.
	 */
	@Override
	public void onDestroy() {
		logger.printMethodLifeCycle(StringResolver.valueOf(
				EMPTY_TAG, 188));
		super.onDestroy();
        // Cancels each tracked ThumbnailTask, then empties the list.
        if (!thumbnailTasks.isEmpty()) {
            for (int i = 0; i < thumbnailTasks.size(); i++) {
                thumbnailTasks.get(i).cancel(true);
            }
            thumbnailTasks.clear();
        }
        // Also cancels preview work still held by each template, skipping null entries.
        if (templates != null) {
            for (MessagePreviewCache template : templates) {
                if (template != null) {
                    template.cancelPreview();
                }
			}
        }
        templates = null;

        // ダミービットマップを開放する.
        if ( (emptyBitmap != null) && (!emptyBitmap.isRecycled()) ) {
            emptyBitmap.recycle();
        }
        emptyBitmap = null;
	}

	/**
	 * フラグメントが親となるアクティビティから削除された際に処理を行う.
	 */
	@Override
	public void onDetach() {
		try {
			logger.printMethodLifeCycle(StringDecoder.lastIndexOf(
					130, EMPTY_TAG));
			// Once cleared, openTemplate ignores taps.
			listener = null;
			super.onDetach();
		} catch (TemplateRuntimeException e) {
		}
	}

	/**
	 * アクティビティーのインスタンス保存を行う.
	 *
	 * @param outState 状態の保存場所.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        if (gridView != null) {
            // Only the first visible position is saved; onCreate reads it back into
            // pendingSelection.
            int firstPos = gridView.getFirstVisiblePosition();
			outState.putInt(StringResolver.valueOf(
					EMPTY_TAG, 1003), firstPos);
		}
	}

	/**
	 * データセットを反映する.
	 */
	private final void updateAdapter() {
		// Does nothing before onCreate has built the adapter or before a successful scan has
		// filled templates.
		if (adapter == null || templates == null) {
			return;
		}
		int len = templates.length;
		for (int i = 0; i < len; i++) {
			// Rows start with a null URL, so getView keeps the placeholder until a thumbnail
			// callback supplies a path.
			final ListItem item = new ListItem(
					templates[i].getDisplayName(),
					null);
			// Existing rows are replaced in place and extra templates are appended.
			if (adapter.getCount() > i) {
				updateItem(i, item);
			} else {
				adapter.addItem(item);
			}
		}
		// Resetting loadIndex makes loadPendingTemplates request thumbnails again from the first
		// template of the new list.
		loadIndex = 0;
		// 減っている場合は減らす
		for (int i = adapter.getCount(); i > len; i--) {
			// Removes from the end; for example, 5 rows and 3 templates removes index 4, then
			// index 3.
			adapter.removeItem(i - 1);
		}

		// 画面の描画は一度だけ行う
		refreshRunnable.run();

		// The saved position is applied once, with the first rebuilt list, then cleared so later
		// rescans keep the user's scroll.
		if (pendingSelection != GridView.INVALID_POSITION) {
			// 選択の保留があれば設定
			gridView.setSelection(pendingSelection);
			pendingSelection = GridView.INVALID_POSITION;
		}
	} // updateAdapter

	/**
	 * サムネイル読み込みを行っていない写真テンプレートについて、 サムネイルの表示を試みる.
	 */
	private final void loadPendingTemplates() {
		try {
			// paused, a missing adapter or no templates end the chain; onListed and each thumbnail
			// callback restart it.
			if (paused) {
				return;
			}
			if (adapter == null) {
				return;
			}
			if (templates == null) {
				return;
			}
			// last stays at the array length; each pass requests the thumbnail at loadIndex and
			// advances it, and a true result stops the loop until that template's callback calls
			// this method again. Example: with 3 templates returning false, false, true, one call
			// requests all three and leaves loadIndex at 3.
			for (int last = templates.length; last > loadIndex;) {
				MessagePreviewCache cache = templates[loadIndex];
				// The cache receives the current activity before each request; getActivity returns
				// null once the fragment is detached.
				cache.activity = getActivity();
				boolean result = cache.createThumbnail(createLoadCallback(
						cache,
						loadIndex));
				loadIndex++;
				if (result) {
					// 結果が true の場合はループを終了する
					break;
				}
			}
		} catch (TemplateRuntimeException e) {
		}
	}

	/**
	 * サムネイルの取得完了時のコールバックインスタンスを生成する.
	 *
	 * @param template 写真テンプレート.
	 * @param index 一覧上の位置.
	 * @return コールバックインスタンス.
	 */
	private final PreviewResultListener createLoadCallback(
			final MessagePreviewCache template, final int index) {
		// index is captured per template, so each callback updates the row it was created for.
		PreviewResultListener listener = null;
		try {
			listener = new PreviewResultListener() {
				@Override
				public void onStatus(int state, int totalWaitSeconds) {
				}

				/**
				 * 取得完了時の処理.
				 *
				 * @param resultCode 処理結果.
				 * @param url サムネイル画像のパス.
				 */
				@Override
				public void onMessage(int resultCode, final String url) {
					try {
					// On 10000 the returned path becomes the row URL; otherwise the row keeps its
					// title and gets a fixed path from StringDecoder.
					if (resultCode == 10000) {
						ListItem item = new ListItem(
								template.getDisplayName(), url);
						updateItem(index, item);
					} else {
						ListItem item = new ListItem(
								template.getDisplayName(),
								StringDecoder.lastIndexOf(
										58, EMPTY_TAG));
						updateItem(index, item);
					}
					// Moves on to the next template whatever the result was.
					loadPendingTemplates();
					} catch (TemplateRuntimeException ee) {
					}
				}
			};
		} catch (TemplateRuntimeException e) {
		}
		return listener;
	}

	/**
	 * リストの指定位置のアイテム表示に用いるイメージの URL を更新する.
	 *
	 * @param index 位置.
	 * @param item リストの更新に用いる項目.
	 */
	private final void updateItem(final int index, final ListItem item) {
		if (adapter == null) {
			return;
		}
		// アイテムの更新
		if (index < adapter.getCount()) {
			adapter.setItem(index, item);
		}
		// 画面の描画は遅延させて一度だけ行う.
		if (handler != null && refreshRunnable != null) {
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, LOAD_TIMEOUT_MS);
		}
	}

	/**
	 * 指定された写真テンプレートを開く.
	 *
	 * @param index 写真テンプレートの位置.
	 */
	public void openTemplate(final int index) {
		try {
			if (listener == null) {
				return;
			}
			if (templates == null) {
				return;
			}
			// Positions at or beyond the array length are ignored.
			if (templates.length <= index) {
				return;
			}
			String file = templates[index].getFilePath();
			// Paths rejected by CarrierMailHelper.isValidAddress open dialog 10485 instead of
			// reaching the listener.
			if (!CarrierMailHelper.isValidAddress(file)) {
				DialogLauncher.showDialog(this, 10485);
			} else {
				listener.onTemplateSelected(file);
			}
		} catch (TemplateRuntimeException e) {
		}
	}

	/**
	 * サムネイル取得を行い、非同期で画面に反映する.
	 *
	 * @param view サムネイルが設定されるイメージビュー.
	 * @param item サムネイル画像のパスを持つ項目.
	 */
	private final void loadThumbnail(final ImageView view, final ListItem item) {
		if (view == null) {
			// サムネイルの設定先が指定されていない場合はなにもしない
			return;
		}
		// 同じビューに紐づく非同期処理を取り消し.
		cancelThumbnailLoad(item.url, view);
		// The tag records which path this view should now show; onBitmapLoaded compares against it
		// and discards results from older tasks aimed at a reused cell.
		view.setTag(item.url);
        // サムネイル画像をローカルから取得して表示する.
        ThumbnailTask task = new ThumbnailTask(view, item.url);
        // Tracked so cancelThumbnailLoad and onDestroy can cancel it; the task removes itself when
        // it finishes or is cancelled.
        thumbnailTasks.add(task);
		// The empty String array becomes the parameter array that doInBackground casts; the path
		// comes from the constructor.
		task.executeOnExecutor(EXECUTOR, new String[0]);

	}

	/**
	 * 指定したイメージビューにつながっているサムネイル取得を取り消す.
	 *
	 * @param url サムネイル画像のパス.
	 * @param view 取得中のイメージビュー.
	 */
	private final void cancelThumbnailLoad(String url, ImageView view) {
		if (view == null || url == null) {
			return;
		}
		// Matches on the target view rather than the path, so any earlier load aimed at this
		// recycled cell is cancelled; a null url skips cancelling altogether.
		for (ThumbnailTask task : thumbnailTasks) {
			if (task != null) {
				ImageView val = task.getImageView();
				if (view.equals(val)) {
					task.cancel(true);
				}
			}
		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.ixvano.carriermail.LifecycleListener#onStart2()
	 */
	@Override
	public void onStart2() {
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.ixvano.carriermail.LifecycleListener#onStop2()
	 */
	@Override
	public void onStop2() {
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * jp.co.ixvano.carriermail.LifecycleListener#onPause2()
	 */
	@Override
	public void onPause2() {
        // Reads title and background colors for the stored viewer type; getView applies titleColor
        // later, and the background is set here.
        try {
	        // 新テーマからテキストカラーの取得
	        titleColor = ThemeHelper.loadColor(
	                ThemeResources.ThemeKeys.TITLE_COLOR,
					this.getViewerType());

	        // 背景色の取得
	        int backGroundColor = ThemeHelper.loadColor(
	                ThemeResources.ThemeKeys.BACKGROUND_COLOR, this
						.getViewerType());
	        PaintDrawable backGroundDrawable = new PaintDrawable(backGroundColor);
	        // getView returns the root inflated in onCreateView, so this must run after it, as
	        // onActivityCreated does.
	        this.getView().setBackgroundDrawable(backGroundDrawable);
        } catch (TemplateRuntimeException e) {
        }
	}


	 /**
	  * Immutable row data; a new thumbnail path is applied by replacing the whole item through
	  * setItem.
	  */
	 class ListItem {
        /**
         * タイトル.
         */
        public final String title;
        /**
         * URL.
         */
        public final String url;
        /**
         * コンストラクタ.
         * @param title タイトル
         * @param url URL
         */
        public ListItem(final String title, final String url) {
            this.title = title;
            this.url = url;
        }
    }

	/**
	 * Backs the grid with the items list; updateAdapter and updateItem change it and then request
	 * a redraw.
	 */
	public class TemplateAdapter extends BaseAdapter {
		public LayoutInflater inflater;

		/**
		 * テンプレートの一覧.
		 */
		public ArrayList<ListItem> items = new ArrayList<ListItem>();

		public TemplateAdapter(LayoutInflater layoutInflater) {
			inflater = layoutInflater;
		}

		public void addItem(ListItem item) {
			try {
				items.add(item);
			} catch (TemplateRuntimeException e) {
			}
		}

		public void removeItem(int in) {
			try {
				items.remove(in);
			} catch (TemplateRuntimeException e) {
			}
		}

		public void setItem(final int indeX, final ListItem item) {
			try {
				items.set(indeX, item);
			} catch (TemplateRuntimeException e) {
			}
		}

		/**
		 * リスト中の項目を消去する.
		 */
		public void clearItems() {
			try {
				items.clear();
			} catch (TemplateRuntimeException ee) {
			}
		}

		@Override
		public int getCount() {
			int count = 0;
			try {
				count = items.size();
			} catch (TemplateRuntimeException ee) {
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object itemw = null;
			try {
				itemw = items.get(position);
			} catch (TemplateRuntimeException ee) {
			}
			return itemw;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since rows are replaced in place.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			try {

				// Inflates a new cell only when the grid has none to recycle.
				if (view == null) {
					view = inflater.inflate(R.layout.template_item, null);
				}

				final TextView title = (TextView) view
						.findViewById(R.id.template_title);
				// titleColor stays at its white default unless onPause2 loads another color, so a
				// white theme color leaves the layout's own text color.
				if (titleColor != Color.WHITE) {
					// テーマ読み込み失敗時を考慮.
					title.setTextColor(titleColor);
				}
				final ImageView image = (ImageView) view
						.findViewById(R.id.template_image);

				// サムネイル画像の取得.
				final ListItem item = items.get(position);
				Drawable currentDrawable = image.getDrawable();
				Bitmap bitmap = null;
				if (currentDrawable instanceof BitmapDrawable) {
					// ドローアブルからビットマップを取り出し.
					bitmap = ((BitmapDrawable) currentDrawable).getBitmap();
				}

				// The tag holds the path last requested for this ImageView, set in loadThumbnail.
				String oldUrl = (String) image.getTag();
				// Reloads when the cell was recycled from another item or still shows the
				// placeholder; a cell already showing the right decoded image is left alone.
				if ( (oldUrl == null || !oldUrl.equals(item.url))
						|| (bitmap == emptyBitmap)) {
					// 描画されている画像がダミーのビットマップである場合も設定し直す
                    if ( (emptyBitmap != null) && !emptyBitmap.isRecycled() ) {
                        image.setImageBitmap(emptyBitmap);
                    }
                    // The old decoded bitmap is recycled because each one was decoded for this
                    // cell alone; the shared placeholder is excluded.
                    if ( (bitmap != null) && (bitmap != emptyBitmap) && !bitmap.isRecycled() ) {
                        bitmap.recycle();
                    }

					// Rows with a null URL, as updateAdapter creates them, keep the placeholder.
					if (item.url != null) {
						loadThumbnailFor(image, item);
					}

					// タイトル
					if (item.title != null) {
						title.setText(item.title);
						ViewTreeObserver vto = title.getViewTreeObserver();
						ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// Removes itself first so the truncation runs once and the setText
								// below does not trigger it again.
								title.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
                            int lines = title.getLineCount();

                            // 2 行を超える場合タイトル文字列の丸め処理
                            if (2 < lines) {
                                // Example: first lines of 150 and 140 px give 290 px, and the text
                                // is cut with an ellipsis to what fits in that width, about two
                                // lines' worth.
                                float totalWidth = 0;
                                Layout layout = title.getLayout();
                                for (int i = 0; i < 2; i++) {
                                    totalWidth += layout.getLineMax(i);
                                }

                                // 2 行分の幅で末尾を省略する
                                CharSequence newText = TextUtils.ellipsize(title
                                        .getText(), title.getPaint(), totalWidth,
                                        TextUtils.TruncateAt.END
                                        );
                                title.setText(newText);
                            }
                        }
                        };
                        vto.addOnGlobalLayoutListener(listener);
                    } else {
					title.setText(EMPTY_NAME);
					}
				}
			} catch (TemplateRuntimeException ee) {
				view = null;
			}
			return view;
		}
	}

	/**
	 * Decodes one thumbnail file off the main thread and sets it on its ImageView, held weakly so
	 * the task does not keep a discarded cell alive.
	 */
	private class ThumbnailTask extends AsyncTask<Object, Object, Object> {

		private String imagePath;
		private final WeakReference<ImageView> imageViewRef;

	     /**
	      * コンストラクタ.
	      *
	      * @param view サムネイル設定先のビュー.
	      * @param path サムネイルの画像のパス.
	      */
	     public ThumbnailTask(ImageView view, String path) {
		imageViewRef = new WeakReference<ImageView>(view);
		imagePath = path;
	}

	     /**
	      * このTaskクラスに関連付けられたImageViewオブジェクトを取得する.
	      *
	      * @return ImageViewオブジェクト
	      */
	     public ImageView getImageView() {
		ImageView returnImageView = null;
		try {
			returnImageView = imageViewRef.get();
		} catch (TemplateRuntimeException ee) {
		}
		return returnImageView;
	}

	/**
	 * AsyncTask内で実行するサムネイル画像読み込み処理.
	 *
	 * @param params 未使用.
	 */
        @Override
        public Object doInBackground(Object... params) {
		Bitmap bitmap = null;
		try {
			// The cast works because loadThumbnail passes a String array; decodeBitmap ignores its
			// arguments and decodes imagePath.
			bitmap = decodeBitmap((String[]) params);
		} catch (TemplateRuntimeException ee) {
		}
		return bitmap;
	}

	/**
	 * AsyncTask内で実行されるデコード処理.
	 *
	 * @param params String.
	 * @return ビットマップ.
	 */
	public Bitmap decodeBitmap(String... params) {
		Bitmap bitmap = null;
		if (imagePath != null) {
			// decodeFile returns null for a missing or undecodable file, which onBitmapLoaded
			// turns into the error image.
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		return bitmap;
	}

	/**
	 * AsyncTask内の処理実行後、画面にビットマップを設定する.
	 *
	 * @param ret 読み込まれたビットマップ
	 */
        @Override
	public void onPostExecute(Object ret) {
		try {

			onBitmapLoaded((Bitmap) ret);
		} catch (TemplateRuntimeException ee) {
		}
	}

	/**
	 * AsyncTask内でデコードされたビットマップがクラス内に取り込まれる.
	 *
	 * @param bitmap デコードされたビットマップ.
	 */
	public void onBitmapLoaded(Bitmap bitmap) {
		// Removed from the tracking list first so it leaves whatever the outcome.
		thumbnailTasks.remove(this);

		if (isCancelled() || imageViewRef == null) {
			// 取り消された場合は何もしない
			return;
		}

		ImageView imageView = imageViewRef.get();
		if (imageView == null) {
			return;
		}
		// If the cell was rebound to another path after this task started, the result is
		// discarded.
		String unImageUrl = (String) imageView.getTag();
		if (unImageUrl == null || !unImageUrl.equals(this.imagePath)) {
			// 自分の物と違う
			return;
		}
		if (bitmap != null) {
			// 正しく取得＆デコードできたらセット
			imageView.setImageBitmap(bitmap);
		} else {
			Resources resourceZoom = CarrierMailApplication.getAppInstance()
					.getResources();
			if (resourceZoom != null) {
				// セルの再利用時に recycle されるため、リソースの共有ビットマップではなく個別に読み込む
				imageView.setImageBitmap(BitmapFactory.decodeResource(resourceZoom,
						R.drawable.thumb_templete_wrong));
			}
			return;
		}
	}

	/**
	 * onCancel時呼び出される.
	 *
	 * @see android.os.AsyncTask#onCancelled()
	 */
        @Override
	public void onCancelled(Object ret) {
		try {
			onCancelCleanup((Bitmap) ret);
		} catch (TemplateRuntimeException ee) {
		}
	}

	/**
	 * onCancel処理.
	 * AsyncTaskキューからキャンセルタスクを外す.
	 *
	 * @param bitmap Bitmap
	 */
	public void onCancelCleanup(Bitmap bitmap) {
		try {
			// Cancelled tasks leave the list too, so it holds only tasks still queued or running.
			thumbnailTasks.remove(this);
		} catch (TemplateRuntimeException ee) {
		}
	}
    }

	/**
	 * サムネイルの読み込みを開始する.
	 *
	 * @param view サムネイルを表示するイメージビュー.
	 * @param item サムネイル画像のパスを持つ項目.
	 */
	private final void loadThumbnailFor(ImageView view,
			ListItem item) {
		try {
			// 同じビューに紐づく以前のタスクは取り消される.
			loadThumbnail(view, item);
		} catch (TemplateRuntimeException ee) {
		}
	}


   /**
    * Viewerの種別.
    */
   private int viewerType;

   private final int getViewerType() {
       return viewerType;
   }
}
