/*
 * Shows a multi-select list of cached image items loaded for a key taken from the activity's
 * intent, and lets the user save either the checked items or all of them. onCreate starts
 * LoadDecomeTask on a thread pool. On the UI thread its result becomes a DecomeAdapter, saved
 * check flags and scroll position are reapplied, and the fragment registers with ListenerRegistry.
 * onPause unregisters it and takes the scroll and check state that onSaveInstanceState stores.
 * Checking a row opens a modal action mode whose save control asks for confirmation; with mobile
 * or Wi-Fi available, showDialog then reaches startSave, which locks orientation and runs
 * AttachmentSaveTask2 behind a progress dialog. The task's result returns through onNeutralClick
 * to handleDialogResult, which reports a SelectionEvent to the activity or shows a failure dialog.
 */
package jp.co.ixvano.carriermail;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.ixvano.carriermail.activity.CheckableFrameLayout;
import jp.co.ixvano.carriermail.activity.view.AnimatedGifView;
import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class DecomeListFragment
	extends ListFragment
	implements AbsListView.MultiChoiceModeListener, FolderObserver,
	View.OnClickListener, BaseDialogFragment3.DialogCallback,
	LifecycleListener {
	private static final boolean TRACE_ENABLED = false;
	private static final boolean DEBUG_ENABLED = true;
	private static final boolean STRICT_MODE = false;

	/**
	 * Assigned once in the static block below and shared by every instance of the fragment.
	 */
	private static DcmPrettyLog LOG;

	/**
	 * These values serve three roles: lifecycle markers held in state, dialog ids passed to
	 * showDialog, and plain zero for indices, divider height and scroll defaults.
	 */
	private static final int CHOICE_NONE = 0;
	private static final int CHOICE_ONE = 1;
	private static final int CHOICE_TWO = 2;
	private static final int CHOICE_THREE = 3;

	private static final String EMPTY_KEY_1 = "";
	private static final String EMPTY_KEY_2 = "";
	private static final String EMPTY_KEY_3 = "";
	private static final String EMPTY_KEY_4 = "";
	private static final String EMPTY_KEY_5 = "";

	/**
	 * CODE_4 to CODE_9 extend the dialog id range of showDialog past CHOICE_THREE.
	 */
	private static final int CODE_0 = 0;
	private static final int CODE_1 = 1;
	private static final int CODE_2 = 2;
	private static final int CODE_3 = 3;
	private static final int CODE_4 = 4;
	private static final int CODE_5 = 5;
	private static final int CODE_6 = 6;
	private static final int CODE_7 = 7;
	private static final int CODE_8 = 8;
	private static final int CODE_9 = 9;

	static {
		try {
			LOG = LogFactory.getLogger(TextDecoder.lastIndexOf(6, ""));
		} catch (SilentException e) {
		}
	}

	/**
	 * Callers get null only if construction throws SilentException.
	 */
	public static DecomeListFragment newInstance() {
		DecomeListFragment instance = null;
		try {
			instance = new DecomeListFragment();
		} catch (SilentException e) {
		}
		return instance;
	}

	/**
	 * Set only when the activity implements FragmentHost. It supplies the FolderLoader that both
	 * styleColor and LoadDecomeTask.loadItems read, and loadItems uses it without a null check.
	 */
	private FragmentHost host;
	/**
	 * Cancelled and cleared in onDestroy.
	 */
	private LoadDecomeTask loadTask;
	/**
	 * Lifecycle marker: CHOICE_ONE after a fresh onCreate, CHOICE_TWO in onResume and CHOICE_THREE
	 * in onPause; onPause logs a warning if it finds any value other than CHOICE_TWO.
	 */
	private int state = CHOICE_NONE;
	/**
	 * Stays null when the activity does not implement ActionListener; sendEvent and
	 * handleDialogResult then send no callbacks.
	 */
	private ActionListener listener;
	/**
	 * Read from the host's FolderLoader at attach time, so every themed drawable built later uses
	 * the same color.
	 */
	private int styleColor;

	private boolean selectionMode;
	/**
	 * These three views belong to the action mode's custom bar and exist only after
	 * onCreateActionMode has run; onItemCheckedStateChanged swaps them.
	 */
	private View selectAllButton;
	private View releaseAllButton;
	private TextView titleView;
	/**
	 * First visible adapter position and the pixel top of its row. onPause captures them, the
	 * instance bundle keeps them, and applyResults passes them to setSelectionFromTop.
	 */
	private int scrollPosition;
	private int scrollOffset;
	/**
	 * Intent extra naming what to load; onCreate throws InvalidParameterException when it is null
	 * or empty.
	 */
	private String targetKey;
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment;
	 * getHandler hands it to observer callers.
	 */
	private final Handler handler = new Handler();

	/**
	 * The adapter's own flag array as taken in onPause (getCheckedArray returns the field itself).
	 * It is written to the bundle and handed back to the new adapter in applyResults.
	 */
	private boolean[] checkedItems;

	public int getStyleColor() {
		return styleColor;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			LOG.printMethodLifeCycle(StringDecoder.valueOf("", -62));
			super.onActivityCreated(savedInstanceState);

			// Divider height zero, modal multi-choice and this fragment as listener: checking any
			// row through setItemChecked opens the action mode.
			ListView listView = getListView();
			listView.setDividerHeight(CHOICE_NONE);
			listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
			listView.setMultiChoiceModeListener(this);

			onStart2();

			// onPause2 paints the fragment's root view with the themed list color; onStart2 and
			// onStop2 have empty bodies here.
			onPause2();

			onStop2();

			getActivity().setTheme(RecordEntry.ThemeColors.getThemeStyle());
			getActivity().invalidateOptionsMenu();
		} catch (SilentException e) {
		}
	}

	@Override
	public void onAttach(Activity activity) {
		LOG.printMethodLifeCycle(StringDecoder.valueOf("", 4));
		super.onAttach(activity);

		try {
			listener = (ActionListener) activity;
		} catch (ClassCastException e) {
			LOG.error(activity.getClass().getSimpleName() + StringDecoder.valueOf("", 1053));
		}

		if (activity instanceof FragmentHost) {
			this.host = (FragmentHost) activity;
			this.styleColor = this.host.getFolderLoader().getStyleColor();
		} else {
			LOG.error(activity.getClass().getSimpleName() + TextDecoder.lastIndexOf(2915, ""));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			LOG.printMethodLifeCycle(StringDecoder.valueOf("", 26));

			super.onCreate(savedInstanceState);

			// A fresh start uses defaults; a restore reads the same five values that
			// onSaveInstanceState writes, with scroll defaulting to zero.
			if (savedInstanceState == null) {
				state = CHOICE_ONE;
				selectionMode = true;
				scrollPosition = CHOICE_NONE;
				scrollOffset = CHOICE_NONE;
				checkedItems = null;
			} else {
				state = savedInstanceState.getInt(StringDecoder.valueOf("", -11));
				selectionMode = savedInstanceState.getBoolean(TextDecoder.lastIndexOf(3843, ""));
				scrollPosition = savedInstanceState.getInt(TextDecoder.lastIndexOf(7, ""), CHOICE_NONE);
				scrollOffset = savedInstanceState.getInt(TextDecoder.lastIndexOf(385, ""), CHOICE_NONE);
				checkedItems = savedInstanceState.getBooleanArray(StringDecoder.valueOf("", -46));
			}

			targetKey = getActivity().getIntent().getStringExtra(TextDecoder.lastIndexOf(3363, ""));
			if (TextUtils.isEmpty(targetKey)) {
				LOG.error(StringDecoder.valueOf("", 16) + targetKey + "");
				throw new InvalidParameterException();
			}

			loadTask = new LoadDecomeTask();
			// THREAD_POOL_EXECUTOR lets the load run in parallel instead of queuing behind other
			// AsyncTasks on the default serial executor.
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, targetKey);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			LOG.printMethodLifeCycle(StringDecoder.valueOf("", 129));
			super.onSaveInstanceState(outState);

			// checkedItems holds whatever onPause last captured, and onPause runs before this
			// callback.
			outState.putInt(TextDecoder.lastIndexOf(375, ""), state);
			outState.putBoolean(TextDecoder.lastIndexOf(46, ""), selectionMode);

			outState.putInt(TextDecoder.lastIndexOf(4, ""), scrollPosition);
			outState.putInt(StringDecoder.valueOf("", -58), scrollOffset);

			outState.putBooleanArray(StringDecoder.valueOf("", 4), checkedItems);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onResume() {
		try {
			LOG.printMethodLifeCycle(TextDecoder.lastIndexOf(98, ""));
			super.onResume();
			state = CHOICE_TWO;
		} catch (SilentException e) {
		}
	}

	@Override
	public void onPause() {
		LOG.printMethodLifeCycle(TextDecoder.lastIndexOf(82, ""));
		super.onPause();

		// set scroll position
		ListView listView = getListView();
		// Scroll is captured only when a row is laid out; otherwise the previous values are kept.
		// Example: first visible position 12 with its top at -30 px restores as
		// setSelectionFromTop(12, -30), the same partial scroll.
		if (listView != null && listView.getChildAt(CHOICE_NONE) != null) {
			scrollPosition = listView.getFirstVisiblePosition();
			scrollOffset = listView.getChildAt(CHOICE_NONE).getTop();
		}

		// set check state
		ListAdapter which = getListAdapter();
		if (which != null && which instanceof DecomeAdapter) {
			checkedItems = DecomeAdapter.getCheckedArray((DecomeAdapter) which);
		}

		// Balances the register call in applyResults.
		ListenerRegistry.getInstance().unregister(this);

		if (state != CHOICE_TWO) {
			LOG.warn(StringDecoder.valueOf("", 72));
		}

		state = CHOICE_THREE;
	}

	@Override
	public void onDestroy() {
		// A cancelled AsyncTask delivers onCancelled instead of onPostExecute, so applyResults
		// cannot install a new adapter after this point.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		ListAdapter which = getListAdapter();
		// Releasing recycles the adapter's cached bitmaps and deletes every item's cache file.
		if (which != null && which instanceof DecomeAdapter) {
			((DecomeAdapter) which).release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// The custom bar starts with only select-all visible, and its title shows the ListView's
		// checked count at the moment the mode opens.
		selectionMode = false;

		View v = getActivity().getLayoutInflater().inflate(R.layout.actionbar_layout_actionmode_list, null);
		selectAllButton = v.findViewById(R.id.ic_bar_allselect);
		releaseAllButton = v.findViewById(R.id.ic_bar_allrelease);
		selectAllButton.setVisibility(View.VISIBLE);
		selectAllButton.setOnClickListener(this);
		releaseAllButton.setVisibility(View.GONE);
		releaseAllButton.setOnClickListener(this);
		titleView = (TextView) v.findViewById(R.id.actionbarTitle);
		titleView.setText(getString(R.string.multi_choice_count, getListView().getCheckedItemCount()));
		// create actionmode menu
		mode.getMenuInflater().inflate(R.menu.menu_deco_list_action_mode, menu);
		// The save menu item is drawn as a themed ImageButton, so its click reaches this
		// fragment's onClick instead of onActionItemClicked.
		ImageButton btn = ThemeHelper
			.createMenuItemImage(menu, R.id.menu_deco_list_action_mode_save,
				ThemeResources.ThemeKeys.MENU_SAVE_ICON, getStyleColor());
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		ThemeHelper.applyToolbarIcons(v, getStyleColor());
		mode.setCustomView(v);
		// Returning true lets the action mode start.
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		try {
			switch (item.getItemId()) {
				default :
					break;
				case R.id.menu_deco_list_action_mode_save :
					showDialog(CHOICE_ONE);// confirm save dialog
					break;
			}
		} catch (SilentException e) {
		}
		// Returns false in every case, including after the save item opens its dialog.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		selectionMode = false;
		DecomeAdapter which = (DecomeAdapter) getListAdapter();
		if (which != null) {
			// Clearing the adapter flags and redrawing resets every row's checkbox once the mode
			// ends.
			which.setAllChecked(false);
			which.notifyDataSetChanged();
		}

		ThemeHelper.applyActionBarBackground(getActivity().getActionBar(), getStyleColor());
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False tells the framework the menu was not changed.
		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		try {
			// Counts the adapter's flags rather than the ListView's. onCheckedChanged writes the
			// flag before calling setItemChecked, so the count is already current here. Example:
			// with 5 items and 5 flags set, release-all and the all-checked title are shown.
			int count = ((DecomeAdapter)getListAdapter()).getCheckedCount();
			if (getListAdapter().getCount() == count) {
				selectAllButton.setVisibility(View.GONE);
				releaseAllButton.setVisibility(View.VISIBLE);
				titleView.setText(getString(R.string.multi_choice_all_checked));
			} else {
				releaseAllButton.setVisibility(View.GONE);
				selectAllButton.setVisibility(View.VISIBLE);
				titleView.setText(getString(R.string.multi_choice_count, count));
			}
		} catch (SilentException e) {
		}
	}

	/**
	 * Public entry for saving every item; it asks for confirmation first with dialog id
	 * CHOICE_TWO.
	 */
	public void confirmSaveAll() {
		try{
    		showDialog(CHOICE_TWO);
		} catch (SilentException e) {
		}
	}

	/**
	 * Holds the items, a parallel checkedFlags array of the same length, and a RecyclableCache
	 * sized to the item count that keeps one decoded image per position.
	 */
	private class DecomeAdapter
		extends BaseAdapter
		implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

		private StreamCacheFile[] items;
		private boolean[] checkedFlags;

		private Context c;
		private RecyclableCache imageCache;
		private boolean released;

		public static StreamCacheFile[] getItems(DecomeAdapter decomeAdapter) {
			return decomeAdapter.items;
		}

		/**
		 * items must not be null, because its length is read here; applyResults passes only
		 * non-empty arrays.
		 */
		public DecomeAdapter(Context context, StreamCacheFile[] items) {
			this.c = context;
			this.items = items;
			this.checkedFlags = new boolean[this.items.length];
			imageCache = new RecyclableCache(this.items.length);
		}

		@Override
		public int getCount() {
			return items != null ? items.length : CHOICE_NONE;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so the click and check listeners and the position tags are reset on
		 * every bind. An image is decoded only on the first bind of its position and read from
		 * imageCache after that.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StreamCacheFile item = items[position];
			boolean checked = checkedFlags[position];

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) c.getSystemService(StringDecoder.valueOf("", 139));
				// If the inflater lookup returns null, nothing is inflated and the method returns
				// null.
				convertView = inflater != null ? inflater.inflate(R.layout.decome_list_item, null) : null;
			}
			if (convertView != null) {
				CheckableFrameLayout layout = (CheckableFrameLayout) convertView.findViewById(R.id.decome_layout);
				if (layout != null) {
					layout.setOnClickListener(this);
					layout.setTag(Integer.valueOf(position));
					// A new state-list background is built for each bind.
					layout.setBackgroundDrawable(createButtonBackground());
					int pad = getResources().getDimensionPixelSize(R.dimen.decome_list_padding);
					layout.setPadding(pad, pad, pad, pad);
				}
				CheckBox check = (CheckBox) convertView.findViewById(R.id.list_checkbox);
				if (check != null) {
					check.setOnCheckedChangeListener(this);
					// The tag is set before setChecked. When a recycled row's checkbox changes
					// state, the callback this fires then writes to the flag of this row's
					// position, not the previous one.
					check.setTag(Integer.valueOf(position));
					check.setChecked(checked);
				}

				if (item != null) {
					String type = item.getContentType();

					if (imageCache.get(position) == null) {
						Object image =  null;
						boolean pin = false;
						// Items whose content type equals this fixed string are decoded from their
						// cached bytes as a Movie; all others are decoded as bitmaps from the
						// cache file.
						if (TextDecoder.lastIndexOf(3, "").equalsIgnoreCase(type)) {
							byte[] bytes = item.readCachedBytes();
							if (bytes != null) {
								image = Movie.decodeByteArray(bytes, 0, bytes.length);
							}
						} else {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// The first pass reads only the dimensions, which sets the sample size
							// before any pixels are loaded.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(item.getCachePath(), options);

							// Calculate inSampleSize
							if (options.outHeight > 40) {
								// Integer division: a height of 200 gives 5, and the decoder may
								// round that to a power of two. A height of 79 gives 1, and
								// heights of 40 or less keep the default of 1.
								options.inSampleSize = options.outHeight / 40;
							}
							options.inJustDecodeBounds = false;
							image = BitmapFactory.decodeFile(item.getCachePath(), options);
						}
						// A failed decode falls back to the broken-image resource and is stored
						// pinned; the preview button stays hidden for pinned positions.
						if (image == null) {
							image = BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_emoji_broken);
							pin = true;
						}
						imageCache.put(position, image, pin);
					}

					Object image = imageCache.get(position);

					if (image instanceof Movie) {
						AnimatedGifView animatedGifView = (AnimatedGifView) convertView.findViewById(R.id.decome_img);
						animatedGifView.setTag(position);
						animatedGifView.setMovie(c, (Movie) image, item.getFileKind() == 1);
						animatedGifView.setVisibility(View.VISIBLE);

						View imgView = convertView.findViewById(R.id.other_decome_img);
						imgView.setVisibility(View.GONE);
					} else if (image instanceof Bitmap) {
						// Bitmaps whose type equals a second fixed string are also shown in
						// AnimatedGifView; any other bitmap goes to the plain ImageView.
						if (TextDecoder.lastIndexOf(-39, "").equalsIgnoreCase(type)) {
							AnimatedGifView animatedGifView = (AnimatedGifView) convertView.findViewById(R.id.decome_img);
							animatedGifView.setTag(position);
							animatedGifView.setBitmap(c, (Bitmap) image, item.getFileKind() == 1);
							animatedGifView.setVisibility(View.VISIBLE);

							View decome_img = convertView.findViewById(R.id.other_decome_img);
							decome_img.setVisibility(View.GONE);
						} else {
							ImageView imgView = (ImageView) convertView.findViewById(R.id.other_decome_img);
							// After release the bitmaps have been recycled, so the ImageView is
							// given null instead of a bitmap that can no longer be drawn.
							if (released) {
								imgView.setImageBitmap(null);
							} else {
								imgView.setImageBitmap((Bitmap) image);
							}
							imgView.setVisibility(View.VISIBLE);

							View decome_img = convertView.findViewById(R.id.decome_img);
							decome_img.setVisibility(View.GONE);
						}
					}
				}

				ImageButton button = (ImageButton) convertView.findViewById(R.id.decome_preview_btn);
				if (button != null) {
					// The preview button appears only for items of file kind 1 that decoded to a
					// real image. Its handler reads the position back from the button's tag and
					// does nothing if a PreviewDialog is already showing.
					if(!imageCache.isPinned(position) && item != null && item.getFileKind() == 1 ) {
						button.setVisibility(View.VISIBLE);
						button.setOnClickListener(new DebouncedClickListener() {
							@Override
							public void onDebouncedClick(View v) {
								if (!PreviewDialog.isShowing()) {
									int position = (Integer) v.getTag();
									StreamCacheFile item = items[position];
									if (item != null) {
										PreviewDialog emojiPreviewDialogFragment = PreviewDialog.newInstance(item.readCachedBytes());
										emojiPreviewDialogFragment.show(getFragmentManager(), PreviewDialog.class.getSimpleName());
									}
								}
							}
						});
						button.setTag(position);
					} else {
						button.setVisibility(View.INVISIBLE);
					}

					// The themed button background is set only when both theme keys are non-null.
					if (ThemeResources.ThemeKeys.PREVIEW_BUTTON_OVERLAY != null && ThemeResources.ThemeKeys.PREVIEW_BUTTON_IMAGE != null) {
						button.setBackgroundDrawable(ThemeHelper.createStateDrawable(ThemeResources.ThemeKeys.PREVIEW_BUTTON_IMAGE, ThemeResources.ThemeKeys.PREVIEW_BUTTON_OVERLAY, DecomeListFragment.this.getStyleColor()));
					}
				}

			}
			return convertView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			try {
				// Mirrors the new state into both stores. The flag comes first, because
				// setItemChecked calls onItemCheckedStateChanged, which counts the flags, and in
				// modal mode a first check also opens the action mode.
				int position = (Integer) buttonView.getTag();
				checkedFlags[position] = isChecked;
				getListView().setItemChecked(position, isChecked);

			} catch (SilentException e) {
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				default :
					break;
				// Tapping the row frame toggles its checkbox, which then runs onCheckedChanged and
				// updates both stores.
				case R.id.decome_layout : {
					CheckBox checkView = (CheckBox) v.findViewById(R.id.list_checkbox);
					if (checkView != null) {
						if (checkView.isChecked()) {
							checkView.setChecked(false);
						} else {
							checkView.setChecked(true);
						}
					}
					break;
				}
			}
		}

		/**
		 * Changes only the flags; callers also update the ListView or call notifyDataSetChanged.
		 */
		public void setAllChecked(boolean allChecked) {
			try {
				for (int i = CHOICE_NONE; i < checkedFlags.length; i++) {
					checkedFlags[i] = allChecked;
				}
			} catch (SilentException e) {
			}
		}

		public int getCheckedCount() {
			int which = CHOICE_NONE;
			for (int i = CHOICE_NONE; i < checkedFlags.length; i++) {
				if (checkedFlags[i]) {
					which++;
				}
			}
			return which;
		}

		public static boolean[] setCheckedItems(DecomeAdapter decomeAdapter,
		                                         boolean[] checkedItems) {
			try {
				// Installs the given array itself, so the fragment's checkedItems and this adapter
				// then share one array.
				decomeAdapter.checkedFlags = checkedItems;
			} catch (SilentException e) {
				checkedItems = null;
			}
			return checkedItems;
		}

		public static boolean[] getCheckedArray(DecomeAdapter decomeAdapter) {
			return decomeAdapter.checkedFlags;
		}

		/**
		 * released is set first, so the rebind triggered by notifyDataSetChanged clears the
		 * ImageViews before they draw recycled bitmaps.
		 */
		public void release() {
			try {
				released = true;
				imageCache.recycleBitmaps();
				if (items != null) {
					for (int i = 0; i < items.length; i++) {
						items[i].deleteCacheFile();
					}
				}
				notifyDataSetChanged();
			} catch (SilentException e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		LOG.printMethodLifeCycle(StringDecoder.valueOf("", 2397));
		switch (v.getId()) {
			default :
				break;

			case R.id.ic_bar_allselect: {
				// The adapter flags are set before the ListView checks, so each
				// onItemCheckedStateChanged that setAllChecked fires already counts the final
				// total and shows release-all.
				DecomeAdapter which = (DecomeAdapter) getListAdapter();
				if (which != null) {
					which.setAllChecked(true);
					setAllChecked(true);
				}
				break;
			}
			case R.id.ic_bar_allrelease: {
				DecomeAdapter which = (DecomeAdapter) getListAdapter();
				if (which != null) {
					which.setAllChecked(false);
					setAllChecked(false);
				}
				break;
			}

			case R.id.action_menu_item: {
				// The tag carries the menu id of the themed action-mode button.
				Integer menuId = (Integer) v.getTag();
				if (menuId != null) {
					switch (menuId) {
						case R.id.menu_deco_list_action_mode_save:
							showDialog(CHOICE_ONE);// confirm save dialog
							break;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onMessagesAdded(ConcurrentHashMap<String, Account2> addedList) {
	}

	@Override
	public void onMessagesMoved(ConcurrentHashMap<String, Pair<Account2, Account2>> changedList) {
	}

	@Override
	public void onMessagesDeleted(ConcurrentHashMap<String, Account2> initialList) {
		try {
			// Shows the target-deleted notice and sends the close event at once. Its positive
			// click and its dismissal each send KIND_SAVE_DONE as well.
			showDialog(CHOICE_NONE);
			sendEvent(ActionEvent.KIND_CLOSE);
		} catch (SilentException e) {
		}
	}

	@Override
	public void onFolderRead(MessageEntry folder) {
	}

	@Override
	public void onFolderStatusChanged(MessageEntry folder, FolderObserver.ChangeKind op) {
	}

	@Override
	public void onFolderUnread(MessageEntry folder) {
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Ids 0, 1, 2 and 5 to 9 open a message dialog whose dialogId is the id itself; ids 3 and 4
	 * start the save. The dialog callbacks compare their tag against these ids as decimal strings.
	 */
	private void showDialog(int dialogId) {
		switch (dialogId) {
			default :
				break;

			// target mail deleted
			case CHOICE_NONE : {
				try {
					DialogInfo info = new DialogInfo();
					info.title = getString(R.string.menu_decome_save);
					info.message = getString(R.string.alert_target_mail_deleted_err_message);
					info.positiveText = getString(android.R.string.ok);
					info.dialogType = 1;
					info.dialogId = dialogId;
					DialogLauncher.show(this, info);
				} catch (SilentException e) {
				}
				break;
			}

			// confirm save of checked items
			case CHOICE_ONE : {
				try {
					DialogInfo info = new DialogInfo();
					info.title = getString(R.string.string_id_deco_mail_save_confirm_title);
					info.message = getString(R.string.string_id_deco_mail_save_confirm_message);
					info.positiveText = getString(android.R.string.ok);
					info.negativeText = getString(android.R.string.cancel);
					info.dialogType = 1;
					info.dialogId = dialogId;
					DialogLauncher.show(this, info);
				} catch (SilentException e) {
				}
				break;
			}

			// confirm save of all items
			case CHOICE_TWO : {
				try {
					DialogInfo info = new DialogInfo();
					info.title = getString(R.string.string_id_deco_mail_all_save_confirm_title);
					info.message = getString(R.string.string_id_deco_mail_all_save_confirm_message);
					info.positiveText = getString(android.R.string.ok);
					info.negativeText = getString(android.R.string.cancel);
					info.dialogType = 1;
					info.dialogId = dialogId;
					DialogLauncher.show(this, info);
				} catch (SilentException e) {
				}
				break;
			}

			// save checked items
			case CHOICE_THREE: {
				try {
					startSave(dialogId);
				} catch (SilentException e) {
				}
				break;
			}

			// save all items
			case CODE_4 : {
				try {
					startSave(dialogId);
				} catch (SilentException e) {
				}
				break;
			}

			// save cancelled
			case CODE_5 : {
				try {
					DialogInfo info = new DialogInfo();
					info.message = getString(R.string.string_id_deco_mail_save_cancel_message);
					info.positiveText = getString(android.R.string.ok);
					info.dialogType = 1;
					info.dialogId = dialogId;
					DialogLauncher.show(this, info);
				} catch (SilentException e) {
				}
				break;
			}

			// storage full
			case CODE_6 : {
				try {
					DialogInfo info = new DialogInfo();
					info.title = getString(R.string.string_id_deco_mail_save_fail_title);
					info.message = getString(R.string.string_id_deco_mail_save_storage_fill_message);
					info.positiveText = getString(android.R.string.ok);
					// Failure dialogs mark their positive button with the error style.
					info.positiveStyle = DialogInfo.ButtonStyle.ERROR;
					info.dialogType = 1;
					info.dialogId = dialogId;
					DialogLauncher.show(this, info);
				} catch (SilentException e) {
				}
				break;
			}

			// limit over
			case CODE_7 : {
				try {
					DialogInfo info = new DialogInfo();
					info.title = getString(R.string.string_id_deco_mail_save_fail_title);
					info.message = getString(R.string.string_id_deco_mail_save_limit_over_message);
					info.positiveText = getString(android.R.string.ok);
					info.positiveStyle = DialogInfo.ButtonStyle.ERROR;
					info.dialogType = 1;
					info.dialogId = dialogId;
					DialogLauncher.show(this, info);
				} catch (SilentException e) {
				}
				break;
			}

			// unknown contents
			case CODE_8 : {
				try {
					DialogInfo info = new DialogInfo();
					info.title = getString(R.string.string_id_deco_mail_save_fail_title);
					info.message = getString(R.string.string_id_deco_mail_save_unknown_contents__message);
					info.positiveText = getString(android.R.string.ok);
					info.positiveStyle = DialogInfo.ButtonStyle.ERROR;
					info.dialogType = 1;
					info.dialogId = dialogId;
					DialogLauncher.show(this, info);
				} catch (SilentException e) {
				}
				break;
			}

			// encrypted
			case CODE_9 : {
				try {
					DialogInfo info = new DialogInfo();
					info.title = getString(R.string.string_id_deco_mail_save_fail_title);
					info.message = getString(R.string.string_id_deco_mail_save_encrypted_data_message);
					info.positiveText = getString(android.R.string.ok);
					info.positiveStyle = DialogInfo.ButtonStyle.ERROR;
					info.dialogType = 1;
					info.dialogId = dialogId;
					DialogLauncher.show(this, info);
				} catch (SilentException e) {
				}
				break;
			}
		}
	}

	/**
	 * Starts saving all items or the checked items.
	 *
	 * @param dialogId
	 *            dialog id
	 */
	private void startSave(int dialogId) {
		// Nothing happens when no adapter is installed yet.
		DecomeAdapter attachments = (DecomeAdapter) getListAdapter();
		if (attachments != null) {
			// disable screen rotate
			int screenOrientation = DisplayUtils.getRotationCode(getActivity());
			// Locks the current rotation so the activity is not recreated during the save;
			// handleDialogResult unlocks it.
			getActivity().setRequestedOrientation(screenOrientation);

			DialogInfo info = new DialogInfo();
			info.title = getString(R.string.string_id_deco_mail_save_message);
			info.negativeText = getString(R.string.progress_dialog_negative_break_text);
			info.dialogType = 4;
			info.dialogId = dialogId;

			// Saving all hands the task only the items; saving checked items also passes the
			// adapter's live flag array.
			if (dialogId == CODE_4) {
				DialogLauncher.show(this, info, new AttachmentSaveTask2(
					DecomeAdapter.getItems(attachments)));
			} else {
				DialogLauncher.show(this, info, new AttachmentSaveTask2(
					DecomeAdapter.getCheckedArray(attachments),
					DecomeAdapter.getItems(attachments)));
			}
		}
	}

	public void handleDialogResult(int resultId, ArrayList<Attachment> attachments) {
		try{
		// Orientation is unlocked first, whatever the result code.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// Success passes the returned attachments to the listener as a SelectionEvent; cancel and
		// the four failure codes open dialogs 5 to 9; 11007 and unknown codes open dialogs by
		// fixed id through DialogLauncher.
		switch (resultId) {
			default:
				LOG.warn(StringDecoder.valueOf("", -8));
				DialogLauncher.show(this, 10053);
				break;

			// saved
			case 10000:
				if (resultId == 10000) {
					if (listener != null) {
						listener.onAction(new SelectionEvent(attachments));
					}
					break;
				}
				LOG.error(TextDecoder.lastIndexOf(4, ""));
				break;

			// save cancelled
			case 10001:
				showDialog(CODE_5);
				break;

			case 11007:
				LOG.warn(StringDecoder.valueOf("", 86));
				DialogLauncher.show(this, 10485);
				break;

			// save fail (storage full)
			case 11026:
				LOG.warn(TextDecoder.lastIndexOf(3, ""));
				showDialog(CODE_6);
				break;

			// save fail (limit over)
			case 11111:
				LOG.warn(TextDecoder.lastIndexOf(-37, ""));
				showDialog(CODE_7);
				break;

			// save fail (unknown contents)
			case 11112:
				LOG.warn(TextDecoder.lastIndexOf(-59, ""));
				showDialog(CODE_8);
				break;

			// save fail (encrypted)
			case 11113:
				LOG.warn(StringDecoder.valueOf("", -17));
				showDialog(CODE_9);
				break;
		}
	} catch (SilentException e) {
	}
	}

	/**
	 * set all items checked status.
	 *
	 * @param isChecked
	 *            check status
	 */
	private void setAllChecked(boolean isChecked) {
		// Each setItemChecked call fires onItemCheckedStateChanged, and unchecking the last item
		// ends the modal action mode.
		ListView listView = getListView();
		if (listView != null) {
			int count = listView.getCount();
			for (int i = CHOICE_NONE; i < count; i++) {
				listView.setItemChecked(i, isChecked);
			}
		}
	}

	@Override
	public void onPositiveClick(String tag, Bundle data) {
		// Tag 0 is the target-deleted notice. Tags 1 and 2 start saving the checked items (3) or
		// all items (4) only when mobile or Wi-Fi is available; otherwise an error dialog opens by
		// fixed id.
		if (Integer.toString(0).equals(tag)) {
			sendEvent(ActionEvent.KIND_SAVE_DONE);
		} else if (Integer.toString(1).equals(tag)) {
			if(ConnectionState.isMobileAvailable() || ConnectionState.isWifiAvailable()) {
				showDialog(CHOICE_THREE);
			} else {
				DialogLauncher.show(this, 10485);
			}
		} else if (Integer.toString(2).equals(tag)) {
			if(ConnectionState.isMobileAvailable() || ConnectionState.isWifiAvailable()) {
				showDialog(CODE_4);
			} else {
				DialogLauncher.show(this, 10485);
			}
		}
	}

	@Override
	public void onStart2() {
	}

	@Override
	public void onStop2() {
	}

	@Override
	public void onDismissed(String tag, Bundle data)  {
		// Dismissing the target-deleted notice reports the same event as its positive button.
		if (Integer.toString(0).equals(tag)) {
			sendEvent(ActionEvent.KIND_SAVE_DONE);
		}
	}

	@Override
	public void onItemSelected2(String tag, Bundle args) {
	}

	@Override
	public void onNeutralClick(String tag, Bundle data) {
		try {
			// Only the progress dialogs 3 and 4 forward a result id and attachment list from their
			// bundle; a non-numeric tag is logged and ignored.
			int dialogId = Integer.parseInt(tag);
			int resultId = data.getInt(StringDecoder.valueOf("", 5));
			switch (dialogId) {
				case 3:
				case 4:
					handleDialogResult(resultId, data.getParcelableArrayList(StringDecoder.valueOf("", 35)));
					break;
				default:
					break;
			}
		} catch (NumberFormatException e) {
			LOG.warn(StringDecoder.valueOf("", 30) + tag + "", e);
		}
	}

	@Override
	public void onCustomAction(String tag, Bundle data) {
	}

	@Override
	public void onNegativeClick(String tag, Bundle data) {
	}

	private void sendEvent(int eventKind) {
		// Events are dropped when the activity does not implement ActionListener.
		if (listener != null) {
			listener.onAction(new ActionEvent(eventKind));
		}
	}

	/**
	 * Loads the item array off the UI thread; a SilentException during loading yields a null
	 * result.
	 */
	private class LoadDecomeTask
		extends AsyncTask<String, Void, StreamCacheFile[]> {

		@Override
		protected StreamCacheFile[] doInBackground(String... params) {
			StreamCacheFile[] info = null;
			try {
				info = loadItems(params);
			} catch (SilentException e) {
			}
			return info;
		}

		protected StreamCacheFile[] loadItems(String... params) {
			// The first parameter is the target key. The download request is released once its
			// items are taken, and a null session or request yields null.
			FolderLoader session = host.getFolderLoader();
			StreamCacheFile[] cacheFiles = null;
			if (session != null) {
				DownloadRequest request = session.loadFolder(params[CHOICE_NONE]);
				if (request != null) {
					DownloadContent dlcontent = request.getContent();
					cacheFiles = dlcontent.getItems();
					request.release();
				}
			}
			return cacheFiles;
		}

		@Override
		protected void onPostExecute(StreamCacheFile[] result) {
			try {
				super.onPostExecute(result);
				applyResults(result);
			} catch (SilentException e) {
			}
		}

		protected void applyResults(StreamCacheFile[] results) {
			// executed in UI Thread
			if (results != null && results.length != 0) {
				DecomeAdapter adapter = new DecomeAdapter(
						DecomeListFragment.this.getActivity(), results);
				// Clearing choices first keeps ListView checks left by an earlier adapter from
				// applying to the new rows.
				getListView().clearChoices();
				setListAdapter(adapter);
				ListView listView = getListView();

				if (listView != null) {
					if (checkedItems != null) {
						LOG.warn(StringDecoder.valueOf("", -5));
						// Each restored true flag is reapplied with setItemChecked, which in modal
						// mode reopens the action mode.
						DecomeAdapter.setCheckedItems(adapter, checkedItems);
						for (int i = 0; i < DecomeAdapter.getItems(adapter).length; i++) {
							if (DecomeAdapter.getCheckedArray(adapter)[i]) {
								listView.setItemChecked(i, true);
							}
						}
					}

					listView.setSelectionFromTop(scrollPosition, scrollOffset);
					// Registration happens only after an adapter exists, and onPause undoes it.
					ListenerRegistry.getInstance().register(DecomeListFragment.this);
				}
			}
		}
	}

	public static interface ActionListener {
		public void onAction(ActionEvent e);
	}

	/**
	 * KIND_CLOSE comes from onMessagesDeleted, KIND_SAVE_DONE from the target-deleted notice, and
	 * KIND_SELECTION only through SelectionEvent.
	 */
	public static class ActionEvent {
		public static final int KIND_CLOSE = 0;
		public static final int KIND_SAVE_DONE = 1;
		public static final int KIND_SELECTION = 2;

		public int kind;

		public ActionEvent(int kind) {
			this.kind = kind;
		}
	}

	public static class SelectionEvent
		extends ActionEvent {

		/**
		 * The attachments reported back by a successful save.
		 */
		public ArrayList<Attachment> selectedItems;

		public SelectionEvent(
				ArrayList<Attachment> selectedItems) {
			super(ActionEvent.KIND_SELECTION);
			this.selectedItems = selectedItems;
		}
	}

	/**
	 * A StateListDrawable uses the first state set that matches, so pressed wins over checked and
	 * selected, and the empty set must come last as the fallback. The method returns null if
	 * theming throws SilentException.
	 */
	private StateListDrawable createButtonBackground() {
		StateListDrawable d;
		try {
			d = new StateListDrawable();
			int[] TODP = new int[]{android.R.attr.state_pressed};

			d.addState(TODP,
					ThemeHelper.loadDrawable(
					ThemeResources.ThemeKeys.BUTTON_PRESSED, getStyleColor()));
			d.addState(new int[]{android.R.attr.state_checked},
					ThemeHelper.loadDrawable(
							ThemeResources.ThemeKeys.BUTTON_CHECKED, getStyleColor()));
			d.addState(new int[]{android.R.attr.state_selected},
					ThemeHelper.loadDrawable(
							ThemeResources.ThemeKeys.BUTTON_CHECKED, getStyleColor()));
			d.addState(new int[]{},
					ThemeHelper.loadDrawable(
							ThemeResources.ThemeKeys.BUTTON_NORMAL, getStyleColor()));
		} catch (SilentException e) {
			d = null;
		}
		return d;
	}

	@Override
	public void onPause2() {

		try {
			// Called from onActivityCreated; when the fragment has no view yet, it only logs a
			// warning.
			PaintDrawable drawable = new PaintDrawable(ThemeHelper.loadColor(
					ThemeResources.ThemeKeys.LIST_BACKGROUND, getStyleColor()));
			if (getView() != null) {
				getView().setBackgroundDrawable(drawable);
			} else {
				LOG.warn(StringDecoder.valueOf("", 4));
			}
		} catch (SilentException e) {
		}
	}
}
