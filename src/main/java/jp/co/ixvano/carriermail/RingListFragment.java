/*
 * Shows the stored entries of one list type, loaded from a DeviceInfo2 store, as checkable rows
 * whose labels are ringtone titles for type 4 and resolved group names otherwise. A modal
 * multi-choice action mode drives selection, delete (after a confirmation dialog), edit (forwarded
 * to the host) and a sort mode in which one checked row is moved up or down and then saved with
 * saveAll. The items list and the labels list are kept index-aligned, and the adapter shows the
 * labels list directly. The host activity must provide a viewer type and may receive
 * RingListListener callbacks. Scroll position, checked rows and a pending move are written to the
 * saved-state Bundle and reapplied in onStart.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.ixvano.carriermail.activity.CheckableFrameLayout;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

/**
 * Dialog results arrive through DialogCallback, store change notices through PreferenceListener,
 * and LifecycleListener supplies the onStart2, onPause2 and onStop2 hooks.
 */
public class RingListFragment extends ListFragment
		implements BaseDialogFragment3.DialogCallback, DeviceInfo2.PreferenceListener, LifecycleListener {
	private static final boolean DEBUG = false;
	public static final String EMPTY_TAG = "";
	private static final String EMPTY_A = "";
	private static final String EMPTY_B = "";
	private static final String EMPTY_C = "";
	private static final String EMPTY_D = "";
	private static final String EMPTY_E = "";
	private static final String EMPTY_F = "";
	private static final String EMPTY_G = "";

	/** Prettylog. */
	private final DcmPrettyLog log = (DcmPrettyLog) LogFactory.getLogger(StringCache.listOf("", 6));
	/** 最大設定件数. */
	private final int initialLimit = 10;
	private final int maxLimit = 10;
	/** イベント通知用リスナー. */
	private RingListListener listener = null;
	/** 移動させるアイテムの起点. */
	private int fromPosition = 0;
	/** 移動させるアイテムの移動先. */
	private int toPosition = 0;
	/** リストの位置復帰. */
	private volatile int firstVisiblePosition = 0;
	/** リストの位置復帰. */
	private volatile int firstVisibleTop = 0;
	/** チェックされているポジションの一覧. */
	private int[] checkedPositions = null;
	/** 並べ替えモード中かどうか. */
	private boolean sortMode = false;

	/** ActionBarのレイアウトに配置してあるAllSelect. */
	public ImageButton allSelectButton = null;
	/** ActionBarのレイアウトに配置してあるAllRelease. */
	public ImageButton allReleaseButton = null;
	/** 設定一覧. */
	private ArrayList<CacheItem> items = null;
	/** リストに表示される見出し. */
	private ArrayList<String> labels = null;
	/** DB取得用. */
	private CacheItem[] itemArray = null;
	/** 全解除中かどうか. */
	private boolean allReleased = false;
	/** リストの種別. */
	private int listType = -1;

	/** リスト. */
	private ListView listView = null;

	/** リングテーブルストア. */
	private DeviceInfo2 ringStore = new DeviceInfo2();

	/**
	 * Handles both standard menu-item clicks and clicks on the themed ImageButtons built for the
	 * same menu ids; both paths lead to the same actions.
	 */
	private class RingActionModeCallback
			implements AbsListView.MultiChoiceModeListener, View.OnClickListener {
		/**
		 * Kept so that onClick, which only receives a View, can update or finish the current mode.
		 */
		private ActionMode actionMode = null;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			// In sort mode the from and to positions are left alone here, so moving rows does not
			// reset the move origin; only the menu is refreshed.
			if (!isSortMode()) {
				int count = listViewOf().getCheckedItemCount();
				// Returning early skips updateActionMode, so the many callbacks fired by
				// select-all release do not redraw the menu one by one.
				if (count == 0 || isAllReleased()) {
					// 未選択または全解除中はメニューを更新しない
					return;
				}
				// With exactly one row checked, its position becomes both the origin and the
				// current target of a sort. For example, if only row 3 is checked, from and to
				// both become 3.
				if (count == 1) {
					SparseBooleanArray itemPositions = getListView().getCheckedItemPositions();
					// The sparse array can also hold positions whose value is false, so only true
					// entries are taken.
					for (int i = 0; i < itemPositions.size(); i++) {
						if (itemPositions.valueAt(i)) {
							setFromPosition(itemPositions.keyAt(i));
						}
					}
					setToPosition(getFromPosition());
				}
			}
			updateActionMode(mode);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			actionMode = mode;
			// Each new mode starts with the release flag cleared.
			setAllReleased(false);
			getActivity().getMenuInflater().inflate(R.menu.menu_setting_sound_list_action_mode, menu);

			final LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();
			final View customView = inflater.inflate(R.layout.actionbar_layout_actionmode_list, null);
			allSelectButton = customView.findViewById(R.id.ic_bar_allselect);
			// Checks every row up to the items count; each setItemChecked call comes back through
			// onItemCheckedStateChanged.
			allSelectButton.setOnClickListener(new DebouncedClickListener(0L) {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onDebouncedClick(View v) {
					for (int i = 0; i < getItems().size(); i++) {
						listViewOf().setItemChecked(i, true);
					}
				}
			});

			allReleaseButton = (ImageButton) customView.findViewById(R.id.ic_bar_allrelease);

			allReleaseButton.setOnClickListener(new DebouncedClickListener(0L) {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onDebouncedClick(View v) {
					// The flag is set before unchecking so the per-row callbacks return early;
					// when the last row is unchecked, the modal action mode normally finishes.
					setAllReleased(true);
					for (int i = 0; i < getItems().size(); i++) {
						listViewOf().setItemChecked(i, false);
					}
				}
			});

			// createMenuItemImage can return null, so each button gets this callback as its click
			// listener only if it was created; onClick reads the menu id from the view's tag.
			ImageButton sort = ThemeHelper.createMenuItemImage(menu, R.id.ring_list_menu_sort,
					ThemeResources.ThemeColors.sortIcon, getViewerType());
			if (sort != null) {
				sort.setOnClickListener(this);
			}

			ImageButton edit = ThemeHelper.createMenuItemImage(menu, R.id.ring_list_menu_edit,
					ThemeResources.ThemeColors.editIcon, getViewerType());
			if (edit != null) {
				edit.setOnClickListener(this);
			}

			ImageButton delete = ThemeHelper.createMenuItemImage(menu, R.id.ring_list_menu_delete,
					ThemeResources.ThemeColors.deleteIcon, getViewerType());
			if (delete != null) {
				delete.setOnClickListener(this);
			}

			ImageButton decide = ThemeHelper.createMenuItemImage(menu, R.id.ring_list_menu_determine,
					ThemeResources.ThemeColors.determineIcon, getViewerType());
			if (decide != null) {
				decide.setOnClickListener(this);
			}

			ImageButton up = ThemeHelper.createMenuItemImage(menu, R.id.ring_list_menu_up,
					ThemeResources.ThemeColors.upIcon, getViewerType());
			if (up != null) {
				up.setOnClickListener(this);
			}

			ImageButton down = ThemeHelper.createMenuItemImage(menu, R.id.ring_list_menu_down,
					ThemeResources.ThemeColors.downIcon, getViewerType());
			if (down != null) {
				down.setOnClickListener(this);
			}

			// The custom view carries the title and the select-all and release buttons that
			// updateActionMode shows and hides.
			ThemeHelper.applyToolbarIcons(customView, getViewerType());
			mode.setCustomView(customView);
			updateActionMode(mode);
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onClick(View view) {
			ActionMode mode = actionMode;
			int itemId = view.getId();
			// Only views with the action_menu_item id are handled, and their tag holds the menu id
			// to dispatch on.
			if (itemId == R.id.action_menu_item) {
				Integer menuId = (Integer) view.getTag();
				if (menuId != null) {
					switch (menuId) {
					case R.id.ring_list_menu_sort:
						setSortMode(true);
						updateActionMode(mode);
						refreshAdapter();
						break;
					case R.id.ring_list_menu_determine:
						commitChanges();
						mode.finish();
						break;
					case R.id.ring_list_menu_up:
						// Moves the row at toPosition one place earlier, then lets toPosition
						// follow it and scrolls by one row while keeping the top offset. For
						// example, with toPosition 3 the row goes to 2 and toPosition becomes 2.
						moveItem(getToPosition(), getToPosition() - 1);
						decrementToPosition();
						listViewOf().setSelectionFromTop(listViewOf().getFirstVisiblePosition() - 1,
								listViewOf().getChildAt(0).getTop());
						updateActionMode(mode);
						break;
					case R.id.ring_list_menu_down:
						moveItem(getToPosition(), getToPosition() + 1);
						incrementToPosition();
						listViewOf().setSelectionFromTop(listViewOf().getFirstVisiblePosition() + 1,
								listViewOf().getChildAt(0).getTop());
						updateActionMode(mode);
						break;
					// Deletion waits for the dialog; the actual removal happens in
					// onPositiveClick.
					case R.id.ring_list_menu_delete:
						DialogManager.show(RingListFragment.this,
								DIALOG_ID_DELETE);
						break;
					case R.id.ring_list_menu_edit:
						if (getListener() != null) {
							getListener().onItemAction(EDIT);
						}
						break;
					default:
						break;
					}
				}
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Mirrors onClick for items the system shows as normal menu entries; always returns
			// true so the click counts as handled.
			switch (item.getItemId()) {
			case R.id.ring_list_menu_determine:
				commitChanges();
				mode.finish();
				break;
			case R.id.ring_list_menu_up:
				moveItem(getToPosition(), getToPosition() - 1);
				decrementToPosition();
				listViewOf().setSelectionFromTop(listViewOf().getFirstVisiblePosition() - 1,
						listViewOf().getChildAt(0).getTop());

				updateActionMode(mode);
				break;
			case R.id.ring_list_menu_down:
				moveItem(getToPosition(), getToPosition() + 1);
				incrementToPosition();
				listViewOf().setSelectionFromTop(listViewOf().getFirstVisiblePosition() + 1,
						listViewOf().getChildAt(0).getTop());
				updateActionMode(mode);
				break;
			case R.id.ring_list_menu_sort:
				setSortMode(true);
				updateActionMode(mode);
				refreshAdapter();
				break;
			case R.id.ring_list_menu_edit:
				if (getListener() != null) {
					getListener().onItemAction(EDIT);
				}
				break;
			case R.id.ring_list_menu_delete:
				DialogManager.show(RingListFragment.this, DIALOG_ID_DELETE);
				break;

			default:
				break;
			}
			return true;
		}

		/** 並べ替え結果を確定して保存する. */
		final private void commitChanges() {
			// Clears sort state first, so onDestroyActionMode, triggered by mode.finish(), does
			// not roll the new order back.
			setSortMode(false);
			setFromPosition(0);
			setToPosition(0);
			setItemArray(getItems().toArray(new CacheItem[0]));
			// The listener is removed only for the duration of saveAll and added back right after.
			DeviceInfo2.removeListener(RingListFragment.this);
			getRingStore().saveAll(getItemArray());
			DeviceInfo2.addListener(RingListFragment.this);
			// The saved order is now in itemArray; reloadFromStore rebuilds the list only if the
			// stored count differs.
			reloadFromStore();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Still in sort mode here means the mode ended without determine, so the unsaved order
			// is discarded: items are rebuilt from itemArray, the last loaded or saved snapshot,
			// and labels are rewritten in place.
			if (isSortMode()) {

				setItems(new ArrayList<>(Arrays.asList(getItemArray())));

				ContactGroupHelper.GroupNameCache cache = new ContactGroupHelper.GroupNameCache(getActivity());
				for (int i = 0; i < getItems().size(); i++) {
					// Type 4 rows are labelled with ringtone titles; other types use the group
					// name for the pattern, or a fixed message when no name is found.
					if (getListType() == 4) {
						getLabels().set(i, getItems().get(i).getRingtoneTitle());
					} else {
						String name = cache.getGroupName(getItems().get(i).getIlluminationPattern());
						if (name != null) {
							getLabels().set(i, name);
						} else {
							getLabels().set(i, getString(R.string.alert_edit_invalid_group_condition_message));
						}
					}

				}
				setFromPosition(0);
				setToPosition(0);
				setSortMode(false);
			}
			// The action bar background is reapplied for the viewer type when the mode closes.
			ThemeHelper.applyActionBarBackground(getActivity().getActionBar(), getViewerType());
		}

		/**
		 * メニュー表示を更新する.
		 *
		 * @param mode アクションモード
		 */
		private void updateActionMode(ActionMode mode) {
			// 選択された件数
			int selectedCount = listViewOf().getCheckedItemCount();

			// Sort mode shows only up, down and determine. Up is hidden at position 0 and down at
			// the last row; for example, with 5 items and toPosition 4, 4 + 1 >= 5 hides down.
			if (isSortMode()) {
				if (getToPosition() > 0) {
					mode.getMenu().findItem(R.id.ring_list_menu_up).setVisible(true);
				} else {
					mode.getMenu().findItem(R.id.ring_list_menu_up).setVisible(false);
				}
				if (getToPosition() + 1 >= getItems().size()) {
					mode.getMenu().findItem(R.id.ring_list_menu_down).setVisible(false);
				} else {
					mode.getMenu().findItem(R.id.ring_list_menu_down).setVisible(true);
				}
				mode.getMenu().findItem(R.id.ring_list_menu_determine).setVisible(true);
				mode.getMenu().findItem(R.id.ring_list_menu_sort).setVisible(false);
				mode.getMenu().findItem(R.id.ring_list_menu_delete).setVisible(false);
				mode.getMenu().findItem(R.id.ring_list_menu_edit).setVisible(false);
				allSelectButton.setVisibility(View.GONE);
				allReleaseButton.setVisibility(View.GONE);
			} else {
				mode.getMenu().findItem(R.id.ring_list_menu_up).setVisible(false);
				mode.getMenu().findItem(R.id.ring_list_menu_down).setVisible(false);
				mode.getMenu().findItem(R.id.ring_list_menu_determine).setVisible(false);
				// Sort and edit act on one row, so they appear only when exactly one row is
				// checked.
				if (selectedCount == 1) {
					mode.getMenu().findItem(R.id.ring_list_menu_sort).setVisible(true);
					mode.getMenu().findItem(R.id.ring_list_menu_edit).setVisible(true);
				} else {
					mode.getMenu().findItem(R.id.ring_list_menu_sort).setVisible(false);
					mode.getMenu().findItem(R.id.ring_list_menu_edit).setVisible(false);
				}

				// ALL Checkののメニュー表示切り替え
				if (getItems().size() > selectedCount) {
					// While some rows are unchecked, select-all is offered; once every row is
					// checked, release-all replaces it.
					allSelectButton.setVisibility(View.VISIBLE);
					allReleaseButton.setVisibility(View.GONE);
				} else {
					allSelectButton.setVisibility(View.GONE);
					allReleaseButton.setVisibility(View.VISIBLE);
				}
			}
			// The title reads as all-checked when the checked count equals the adapter's row
			// count, otherwise it shows the formatted count.
			int totalCount = ((RingListAdapter) listViewOf().getAdapter()).getCount();
			final TextView titleView = (TextView) mode.getCustomView().findViewById(R.id.actionbarTitle);
			if (totalCount == selectedCount) {
				titleView.setText(R.string.multi_choice_all_checked);
			} else {
				titleView.setText(String.format(getResources().getString(R.string.multi_choice_count), selectedCount));
			}
		}
	}

	/**
	 * Adapter over the fragment's labels list, so in-place label changes show on the next redraw
	 * or notify.
	 */
	private class RingListAdapter extends ArrayAdapter<String> {

		private LayoutInflater inflater = null;

		public RingListAdapter(Context context, List<String> objects) {
			super(context, R.layout.setting_sound_mail_list_item, objects);
			// The inflater comes from getSystemService with a key taken from StringCache.
			inflater = (LayoutInflater) context.getSystemService(StringCache.listOf("", 29));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView = null;
			ViewHolder holder;
			// New rows are inflated with a ViewHolder kept in the tag; recycled rows reuse their
			// holder.
			if (convertView == null) {
				itemView = inflater.inflate(R.layout.setting_sound_mail_list_item, parent, false);
				holder = new ViewHolder();
				holder.container = itemView.findViewById(R.id.setting_sound_list_layout);
				holder.checkBox = itemView.findViewById(R.id.setting_sound_list_checkbox);
				itemView.setTag(holder);
			} else {
				itemView = convertView;
				holder = (ViewHolder) itemView.getTag();
			}

			// The checkbox tag, read at click time, gives the row position, so a recycled view
			// reports the row it currently shows.
			View.OnClickListener checkBoxListener = new DebouncedClickListener(0L) {

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onDebouncedClick(View v) {
					if (v instanceof CheckBox) {
						CheckBox checkBox = (CheckBox) v;
						int position = (Integer) checkBox.getTag();
						// Clicks only change the list's checked state when the row is enabled,
						// that is, outside sort mode.
						if (RingListAdapter.this.isEnabled(position)) {
							listViewOf().setItemChecked(position, checkBox.isChecked());
						}
					}
				}
			};

			holder.checkBox.setOnClickListener(checkBoxListener);

			((CheckableFrameLayout) holder.container).setCheckBox(holder.checkBox);

			final String value = getItem(position);
			if (value != null) {
				TextView titleView = (TextView) itemView.findViewById(R.id.setting_sound_list_item_title);
				titleView.setText(value);
			}

			holder.checkBox.setTag(position);
			// Checkboxes are disabled while sorting, so only the action-mode buttons can move the
			// selection.
			holder.checkBox.setEnabled(isEnabled(position));
			return itemView;
		}

		@Override
		public boolean isEnabled(int position) {
			boolean res = false;
			if (!isSortMode()) {
				res = super.isEnabled(position);
			}
			return res;
		}

		private class ViewHolder {
			/** 列全体のフレーム. */
			public FrameLayout container = null;
			/** チェックボックス. */
			public CheckBox checkBox = null;
		}
	}

	/**
	 * Viewer type read from the host in onAttach and passed to ThemeHelper for icons and
	 * backgrounds.
	 */
	private int containerViewerType;

	/**
	 * Host callbacks: onItemAction receives action ids such as EDIT, onItemChosen gets a position
	 * and a label, and setAddEnabled follows the add limit.
	 */
	public interface RingListListener {
		void onItemAction(int actionId);

		void onItemChosen(int position, String label);

		void setAddEnabled(boolean enabled);
	}

	@Override
	public void onAttach(Activity activity) {
		log.printMethodLifeCycle(StringCache.listOf("", 116));
		super.onAttach(activity);
		try {
			listener = (RingListListener) activity;
		} catch (ClassCastException e) {
			log.error(activity.getClass().getSimpleName() + StringCache.listOf("", 2065));
		}

		if (!(activity instanceof ConnectionMonitor.ViewerTypeProvider)) {
			log.error(StringTable.lookup(-90, ""));
			throw new IllegalArgumentException(StringTable.lookup(5, ""));
		}

		containerViewerType = ((ConnectionMonitor.ViewerTypeProvider) activity).getContainViewerType();
	}

	private final int getViewerType() {
		return containerViewerType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		log.printMethodLifeCycle(StringTable.lookup(3, ""));
		super.onCreate(savedInstanceState);
		// The fragment instance and its fields survive configuration changes, while its view is
		// created again.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log.printMethodLifeCycle(StringCache.listOf("", 125));

		View layoutView = inflater.inflate(R.layout.fragment_ring_list, container, false);
		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		log.printMethodLifeCycle(StringTable.lookup(97, ""));
		super.onActivityCreated(savedInstanceState);

		// Restores state written by onSaveInstanceState; a listType of -1 means onStart will take
		// the type from the arguments.
		if (savedInstanceState != null) {
			firstVisiblePosition = savedInstanceState.getInt(StringCache.listOf("", 1131), 0);
			firstVisibleTop = savedInstanceState.getInt(StringTable.lookup(1035, ""), 0);
			sortMode = savedInstanceState.getBoolean(StringCache.listOf("", 217), false);
			fromPosition = savedInstanceState.getInt(StringCache.listOf("", 1209), 0);
			toPosition = savedInstanceState.getInt(StringTable.lookup(12, ""), 0);
			checkedPositions = savedInstanceState.getIntArray(StringCache.listOf("", 6));
			listType = savedInstanceState.getInt(StringCache.listOf("", 21), -1);
		}
		onStart2();
		onPause2();
		onStop2();
	}

	/**
	 * One callback instance is shared by applyListState and reloadFromStore, so its state carries
	 * over when the list is set up again.
	 */
	private RingActionModeCallback actionModeCallback = new RingActionModeCallback();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		log.printMethodLifeCycle(StringTable.lookup(819, ""));
		super.onStart();
		// DB取得
		if (listType == -1) {
			// The arguments are read only while listType is unset; afterwards the restored or
			// retained value is used.
			listType = getArguments().getInt(StringCache.listOf("", 33));
		}
		// Reloaded on every start: itemArray keeps the loaded snapshot used to undo a cancelled
		// sort, and items is a mutable copy that moves change.
		itemArray = ringStore.load(listType);
		items = new ArrayList<>(Arrays.asList(itemArray));

		updateButtons();

		applyListState();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		log.printMethodLifeCycle(StringTable.lookup(3, ""));
		// Registering here and removing in onPause limits store notifications to the time the
		// fragment is resumed.
		super.onResume();
		// 変更通知の受信を開始
		DeviceInfo2.addListener(this);
	}

	/**
	 * Rebuilds labels and the adapter, restores the scroll offset, reapplies a pending move and
	 * re-checks saved rows.
	 */
	private final void applyListState() {
		listView = getListView();

		listView.setMultiChoiceModeListener(actionModeCallback);

		buildLabels();

		listView.setSelectionFromTop(firstVisiblePosition, firstVisibleTop);
		// An unsaved move kept in saved state is replayed on the freshly loaded lists. For
		// example, from 1 to 3 turns A, B, C, D, E into A, C, D, B, E.
		if (fromPosition != toPosition) {
			String s = labels.get(fromPosition);
			labels.remove(fromPosition);
			labels.add(toPosition, s);
			CacheItem set = items.get(fromPosition);
			items.remove(fromPosition);
			items.add(toPosition, set);
		}

		// Clearing first means only the saved positions end up checked.
		listView.clearChoices();

		if (checkedPositions != null) {
			for (int index = 0; index < checkedPositions.length; index++) {
				listView.setItemChecked(checkedPositions[index], true);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		log.printMethodLifeCycle(StringCache.listOf("", 144));

		super.onPause();
		// 変更通知の受信を停止
		DeviceInfo2.removeListener(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop() {
		log.printMethodLifeCycle(StringCache.listOf("", 15));
		super.onStop();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		log.printMethodLifeCycle(StringCache.listOf("", 4));
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (listView != null) {
			outState.putBoolean(StringTable.lookup(-21, ""), sortMode);
			outState.putInt(StringCache.listOf("", 15), fromPosition);
			outState.putInt(StringTable.lookup(2907, ""), toPosition);
			outState.putInt(StringTable.lookup(222, ""), listType);

			// Scroll state is captured only when a first child row exists; otherwise those keys
			// are not written.
			if (listView.getChildAt(0) != null) {
				firstVisiblePosition = listView.getFirstVisiblePosition();
				outState.putInt(StringTable.lookup(33, ""), firstVisiblePosition);

				firstVisibleTop = listView.getChildAt(0).getTop();
				outState.putInt(StringCache.listOf("", 83), firstVisibleTop);
			}

			// Rebuilt from the list: the array is sized by the checked count and filled with the
			// positions whose value is true, or left null when nothing is checked.
			checkedPositions = null;
			if (listView.getCheckedItemCount() > 0) {
				SparseBooleanArray items = listView.getCheckedItemPositions();
				checkedPositions = new int[listView.getCheckedItemCount()];
				int j = 0;
				for (int i = 0; i < items.size(); i++) {
					if (items.valueAt(i)) {
						checkedPositions[j++] = items.keyAt(i);
					}
				}
			}
			outState.putIntArray(StringCache.listOf("", -45), checkedPositions);
		}
	}

	/** 移動させる起点を格納するメソッド. */
	private final void setFromPosition(int position) {
		fromPosition = position;
	}

	/** 移動させる起点の位置を返すメソッド. */
	private final int getFromPosition() {
		return fromPosition;
	}

	/** 移動させる最終位置を格納するメソッド. */
	private final void setToPosition(int position) {
		toPosition = position;
	}

	/** 移動させインクリメントするメソッド. */
	private final void incrementToPosition() {
		// No bounds check here; updateActionMode hides up at 0 and down at the last row, which
		// keeps toPosition inside the list.
		toPosition++;
	}

	/** 移動させディクリメントするメソッド. */
	private final void decrementToPosition() {
		toPosition--;
	}

	/** 移動させる最終位置を返すメソッド. */
	private final int getToPosition() {
		return toPosition;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Forwards the clicked position with its label; this relies on labels staying aligned with
		// list positions.
		super.onListItemClick(l, v, position, id);
		if (listener != null) {
			listener.onItemChosen(position, labels.get(position));
		}
	}

	/** 並べ替えモードを設定する. */
	private final void setSortMode(boolean mode) {
		sortMode = mode;
	}

	/** 並べ替えモードかどうかを返す. */
	private final boolean isSortMode() {
		return sortMode;
	}

	/** データの格納. */
	private final void setItemArray(CacheItem[] array) {
		itemArray = array;
	}

	/** データの取得. */
	private final CacheItem[] getItemArray() {
		return itemArray;
	}

	/** データの格納. */
	private final void setAllReleased(boolean released) {
		allReleased = released;
	}

	/** データの取得. */
	private final boolean isAllReleased() {
		return allReleased;
	}

	/** データの取得. */
	private final int getListType() {
		return listType;
	}

	/** データの格納. */
	private final void setItems(ArrayList<CacheItem> list) {
		items = list;
	}

	/** データの取得. */
	private final ArrayList<CacheItem> getItems() {
		return items;
	}

	/** データの取得. */
	private final ArrayList<String> getLabels() {
		return labels;
	}

	/** データの取得. */
	private final RingListListener getListener() {
		return listener;
	}

	/**
	 * onPositiveClick matches the numeric dialog tag against this id.
	 */
	private static final int DIALOG_ID_DELETE = 10092;

	/**
	 * Action id sent to the host when edit is chosen.
	 */
	private static final int EDIT = 101;

	/** ListView取得. */
	private final ListView listViewOf() {
		return listView;
	}

	/** RingStore取得. */
	private final DeviceInfo2 getRingStore() {
		return ringStore;
	}

	/** Adapter更新. */
	private final void refreshAdapter() {
		notifyDataChanged();
	}

	/**
	 * ダイアログの肯定ボタン押下時の処理.
	 */
	@Override
	public void onPositiveClick(String tag, Bundle bundle) {
		try {
			// Dialog tags are parsed as integers; a non-numeric tag is logged and ignored.
			final int id = Integer.parseInt(tag);
			switch (id) {
			case DIALOG_ID_DELETE:
				deleteChecked();
				break;
			default:
				break;
			}
		} catch (NumberFormatException e) {
			log.error(StringCache.listOf("", -29));
		}
	}

	/**
	 * The other dialog buttons and events need no action in this fragment.
	 */
	@Override
	public void onNegativeClick(String tag, Bundle bundle) {
	}

	@Override
	public void onNeutralClick(String tag, Bundle bundle) {
	}

	@Override
	public void onItemSelected2(String tag, Bundle bundle) {
	}

	@Override
	public void onDismissed(String tag, Bundle bundle) {
	}

	@Override
	public void onCustomAction(String tag, Bundle bundle) {
	}

	/** 更新. */
	public void updateSelected(String value) {
		// Clearing the saved checks stops a later applyListState from checking rows again after
		// the edit.
		changeSelected(value);
		checkedPositions = null;
	}

	/** 値付き更新. */
	public void updateSelectedWithValue(String label, String value) {
		changeSelectedWithValue(label, value);
		checkedPositions = null;
	}

	/** 追加. */
	public void addItem(String value) {
		// The host gets the row count read before any reload, together with the new value.
		addRingItem(value);

		if (listener != null) {
			int count = listViewOf().getCount();
			listener.onItemChosen(count, value);
		}
	}

	/** 値付き追加. */
	public void addItemWithValue(String label, String value) {
		addRingItemWithValue(label, value);
		if (listener != null) {
			int count = listViewOf().getCount();
			listener.onItemChosen(count, value);
		}
	}

	/** 追加可否をリスナーへ通知する. */
	private final void updateButtons() {
		// Adding is allowed while fewer than initialLimit items exist; at 10 items the host is
		// told to disable it.
		if (listType == 4) {
		}
		if (listener != null) {
			if (items.size() < initialLimit) {
				listener.setAddEnabled(true);
			} else {
				listener.setAddEnabled(false);
			}
		}
	}

	/** ラベルを作成する. */
	private final void buildLabels() {
		labels = new ArrayList<>();
		// A new labels list and adapter are made on each call. The loop bound comes from
		// ringStore.getCount(listType), so items must hold at least that many entries.
		int limit = ringStore.getCount(listType);

		if (listType == 4) {
			for (int i = 0; i < limit; i++) {
				labels.add(items.get(i).getRingtoneTitle());
			}
		} else {
			ContactGroupHelper.GroupNameCache cache = new ContactGroupHelper.GroupNameCache(getActivity());
			for (int i = 0; i < limit; i++) {
				String name = cache.getGroupName(items.get(i).getIlluminationPattern());
				if (name != null) {
					labels.add(name);
				} else {
					labels.add(getString(R.string.alert_edit_invalid_group_condition_message));
				}
			}
		}
		setListAdapter(new RingListAdapter(getActivity(), labels));
	}

	/** 要素を追加する. */
	private final void addRingItem(String key) {
		CacheItem newItem = new CacheItem();
		// The list type goes into the item's time id; the key becomes the ringtone title for type
		// 4 and the color otherwise.
		newItem.setIlluminationTimeId(listType);
		if (listType == 4) {
			newItem.setRingtoneTitle(key);
		} else {
			newItem.setIlluminationColor(key);
		}
		ringStore.add(newItem);
	}

	/** 要素を値付きで追加する. */
	private final void addRingItemWithValue(String key, String value) {
		CacheItem newItem = new CacheItem();
		newItem.setIlluminationTimeId(listType);
		try {
			// The key must parse as an integer pattern; if it does not, the error is logged and
			// nothing is added.
			int label = Integer.parseInt(key);
			newItem.setIlluminationColor(value);
			newItem.setIlluminationPattern(label);
			ringStore.add(newItem);
		} catch (NumberFormatException e) {
			log.error(StringTable.lookup(6, "") + key);
		}
	}

	/** チェックされた要素を削除する. */
	private final void deleteChecked() {
		// Checked positions are collected first, in ascending key order, then deleted one by one,
		// and finishDelete runs once after all of them.
		SparseBooleanArray itemPositions = listView.getCheckedItemPositions();
		ArrayList<Integer> positions = new ArrayList<>();
		for (int i = 0; i < itemPositions.size(); i++) {
			if (itemPositions.valueAt(i)) {
				positions.add(itemPositions.keyAt(i));
			}
		}

		for (Integer position : positions) {
			ringStore.delete(listType, position);
		}
		ringStore.finishDelete(listType);
	}

	/** 選択状態のアイテムを変更する. */
	private final void changeSelected(String key) {
		// Every checked row is unchecked, and the last one found is updated. For example, with
		// rows 2 and 5 checked, both are unchecked and only row 5 gets the new title.
		SparseBooleanArray itemPositions = listView.getCheckedItemPositions();
		int position = -1;

		for (int i = 0; i < itemPositions.size(); i++) {
			if (itemPositions.valueAt(i)) {
				position = itemPositions.keyAt(i);
				listView.setItemChecked(position, false);
			}
		}

		// The row is updated in the store, then the whole list is saved and labels are rebuilt so
		// the new title shows.
		if (position != -1) {
			CacheItem newSet = items.get(position);
			newSet.setRingtoneTitle(key);
			ringStore.update(position, newSet);
			items.set(position, newSet);
			itemArray = items.toArray(new CacheItem[0]);
			ringStore.saveAll(itemArray);
			buildLabels();
		}
	}

	/** 選択状態のアイテムを変更する値付き. */
	private final void changeSelectedWithValue(String key, String value) {
		// Rows are unchecked before the key is parsed, so a bad key still clears the selection but
		// changes no data.
		SparseBooleanArray itemPositions = listView.getCheckedItemPositions();
		int position = -1;

		for (int i = 0; i < itemPositions.size(); i++) {
			if (itemPositions.valueAt(i)) {
				position = itemPositions.keyAt(i);
				listView.setItemChecked(position, false);
			}
		}

		if (position != -1) {
			try {
				int label = Integer.parseInt(key);
				CacheItem newSet = items.get(position);
				newSet.setIlluminationColor(value);
				newSet.setIlluminationPattern(label);
				ringStore.update(position, newSet);
				items.set(position, newSet);
				itemArray = items.toArray(new CacheItem[0]);
				ringStore.saveAll(itemArray);
				buildLabels();
			} catch (NumberFormatException e) {
				log.error(StringTable.lookup(3, "") + key);
			}
		}
	}

	/** データを取得し直す. */
	private final void reloadFromStore() {
		// itemArray is always refreshed, but items, choice mode and labels are rebuilt only when
		// the count changed. For example, deleting 2 of 5 rows gives 3 against 5 and triggers a
		// rebuild.
		itemArray = ringStore.load(listType);
		if (!sameLength(itemArray, items.toArray(new CacheItem[0]))) {
			items = new ArrayList<>(Arrays.asList(itemArray));
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			listView.setMultiChoiceModeListener(actionModeCallback);
			buildLabels();
		}
	}

	/** 要素数の比較. */
	private final boolean sameLength(CacheItem[] a, CacheItem[] b) {
		boolean ret = false;
		// Only the lengths are compared, never the contents.
		if (a.length == b.length) {
			ret = true;
		}
		return ret;
	}

	/** Adapterで表示内容が変わった旨を通知. */
	private final void notifyDataChanged() {
		// Only an adapter of this type is notified.
		RingListAdapter adapter = (RingListAdapter) listView.getAdapter();
		if (adapter instanceof RingListAdapter) {
			((RingListAdapter) adapter).notifyDataSetChanged();
		}
	}

	/** Adapterでアイテムを移動させる. */
	private final void moveItem(int from, int to) {
		// Moves outside 0 to count minus 1 are ignored. Label and item move together to keep their
		// indexes aligned.
		if (from >= 0 && to >= 0 && from < listView.getCount() && to < listView.getCount()) {
			String s = labels.get(from);
			labels.remove(from);
			labels.add(to, s);
			CacheItem items = this.items.get(from);
			this.items.remove(from);
			this.items.add(to, items);
			// The target is checked before the origin is unchecked, so the checked count never
			// falls to zero during the move.
			getListView().setItemChecked(to, true);
			getListView().setItemChecked(from, false);
		}
	}

	@Override
	public void onSharedPreferenceChanged(android.content.SharedPreferences prefs, String key) {
	}

	@Override
	public void onPreferenceTabChanged(int actionId) {
		// Action id 0 reloads from the store and refreshes the add limit; other ids are ignored.
		switch (actionId) {
		case 0:
			reloadFromStore();
			updateButtons();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart2() {
	}

	@Override
	public void onStop2() {
	}

	@Override
	public void onPause2() {
	}
}
