/*
 * Shows cursor items as a grid: each list position is one horizontal row (a LinearLayout), and
 * each row holds several item views. With setup, the rows list starts empty and getView builds
 * each row when it is first shown, summing item widths until the parent's width is reached. At
 * that point it raises rowCount and notifies the list. With setupRows, rows of equal size are
 * worked out up front, and getView only binds them. Rows, itemSizes and the single shared cursor
 * are state that all these paths use. Item taps send the cursor's string column to the listener.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.carriermail.activity.util.EmojiPkgUtil;

public class EmojiGridAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	/**
	 * Set as each item view's tag; position is a cursor item index, not a list row.
	 */
	class ItemTag {
		public int position = 0;
		public boolean selectable = false;
	}
	/**
	 * Inclusive first and last item indices of one list row.
	 */
	class RowRange {
		public int startIndex = 0;
		public int endIndex = 0;
	}
	private LayoutInflater inflater = null;
	/**
	 * Display density times 2, used to scale item sizes and margins into pixels.
	 */
	private float density;
	/**
	 * Margin on every side of an item; at density 2 it is 4 * 2 = 8 px.
	 */
	private int cellMargin = 0;
	/**
	 * Item size in base units before scaling; 0 means getView reads each size from the cursor.
	 */
	private int itemWidth = 0; // single item;
	private int itemCount = 0;
	/**
	 * Rows reported by getCount; in lazy mode it grows as getView finds rows overflowing.
	 */
	private int rowCount = 0;
	public DecoAdapter.DecoAdapterListener listener = null;
	private Cursor cursor = null;
	private Context context = null;
	/**
	 * Base size unit; the SIZE_ constants are multiples of it chosen by the cursor's index column.
	 */
	private static final int BASE_SIZE = 20;
	private static final int SIZE_ONE = BASE_SIZE;
	private static final int SIZE_TWO = (BASE_SIZE * 2);
	private static final int SIZE_THREE = (BASE_SIZE * 3);
	private static final int SIZE_FOUR = (BASE_SIZE * 4);
	private static final int GAP_FACTOR = 4;
	/** per row */
	public List<RowRange> rows = null;
	/** per item */
	public int itemSizes[] = null;

	public EmojiGridAdapter(Context context, Cursor cursor) {
		setup(context, cursor, 0);
	}

	public EmojiGridAdapter(Context context, Cursor cursor, int maxCount) {
		setup(context, cursor, maxCount);
	}

	public EmojiGridAdapter(Context context, Cursor cursor, int maxCount, int maxWidth) {
		setupRows(context, cursor, maxCount, 0, 0, maxWidth);
	}

	public EmojiGridAdapter(Context context, Cursor cursor, int itemSize, int itemSpace, int maxWidth) {
		setupRows(context, cursor, 0, itemSize, itemSpace, maxWidth);
	}

	public void setListener(DecoAdapter.DecoAdapterListener listener) {
		try {
			this.listener = listener;
		} catch (ViewBuildException e) {
		}
	}

	public void releaseCursor() {
		if (this.cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
	}

	/**
	 * Lazy mode: rows stay empty, and rowCount starts at 1 when there are items, so the list
	 * requests position 0 first.
	 */
	public void setup(Context context, Cursor cursor, int maxCount) {
		this.context = context;
		this.cursor = cursor;
		this.inflater = LayoutInflater.from(this.context);
		this.density = this.context.getResources().getDisplayMetrics().density * 2;
		this.cellMargin = (int) (GAP_FACTOR * this.density);
		this.itemCount = 0;
		this.rowCount = 1;
		if (this.cursor != null) {
			this.itemCount = this.cursor.getCount();
			// A maxCount of 0 means no cap.
			if (maxCount != 0 && this.itemCount > maxCount) {
				this.itemCount = maxCount;
			}
		}
		if (this.itemCount == 0) {
			this.rowCount = 0;
		}
		this.rows = new ArrayList<RowRange>();
		// Sized per item so getView can record each item's width by cursor index.
		this.itemSizes = new int[itemCount];
	}

	/**
	 * Splits the items into rows of equal size that fit into maxWidth.
	 */
	public void setupRows(Context context, Cursor cursor, int maxCount, int itemSize, int itemSpace, int maxWidth) {
		// Example: display density 1 gives density 2 and cellMargin 8, so itemSize 20 takes 40 +
		// 16 = 56 px. With maxWidth 300 that fits 5 per row, so 12 items give rows 0-4, 5-9 and
		// 10-11.
		this.context = context;
		this.cursor = cursor;
		this.itemWidth = itemSize;
		this.inflater = LayoutInflater.from(this.context);
		this.density = this.context.getResources().getDisplayMetrics().density * 2;
		this.cellMargin = (int) (GAP_FACTOR * this.density);
		this.itemCount = 0;
		this.rowCount = 1;
		if (this.cursor != null) {
			this.itemCount = this.cursor.getCount();
			if (maxCount != 0 && this.itemCount > maxCount) {
				this.itemCount = maxCount;
			}
		}
		if (this.itemCount == 0 || maxWidth <= 0) {
			this.rowCount = 0;
			this.rows = new ArrayList<RowRange>();
			this.itemSizes = new int[itemCount];
		} else {
			this.rows = new ArrayList<RowRange>();
			this.itemSizes = new int[itemCount];
			int itemFullWidth = (int) (itemWidth * density + (cellMargin << 1));
			// Integer division drops any leftover width.
			int maxItemsPerRow = (int) (maxWidth / itemFullWidth);
			for (int i = 0; i < itemCount; i += maxItemsPerRow) {
				RowRange range = new RowRange();
				range.startIndex = i;
				range.endIndex = i;
				// Leaves endIndex on the row's last item, clamped to the final item.
				for (int j = 0; j < maxItemsPerRow && i + j < itemCount; j++) {
					range.endIndex = i + j;
				}
				rows.add(range);
			}
			for (int i = 0; i < itemCount; i++) {
				this.itemSizes[i] = this.itemWidth;
			}
			this.rowCount = rows.size();
		}
	}

	/**
	 * Reuses the child at childIndex or appends a new one, so children must be bound in order from
	 * index 0.
	 */
	public void bindItem(int position, int childIndex, ViewGroup parent, String word, int width, int height,
			boolean editable) {
		try {
			ComboItemView itemView;
			if (childIndex < parent.getChildCount()) {
				itemView = (ComboItemView) parent.getChildAt(childIndex);
			} else {
				itemView = createItemView(parent);
				parent.addView(itemView);
			}
			ItemTag tag = new ItemTag();
			tag.position = position;
			tag.selectable = editable;
			itemView.setTag(tag);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
			final float DEFAULT_TEXT_SIZE = 2f;
			itemView.setContent(word, editable, width, height, DEFAULT_TEXT_SIZE);
		} catch (ViewBuildException e) {
		}
	}

	public ComboItemView createItemView(ViewGroup parent) {
		ComboItemView itemView = null;
		try {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = cellMargin;
			params.topMargin = cellMargin;
			params.rightMargin = cellMargin;
			params.bottomMargin = cellMargin;
			params.gravity = Gravity.CENTER;
			itemView = new ComboItemView(context);
			itemView.setLayoutParams(params);
		} catch (ViewBuildException e) {
		}
		return itemView;
	}

	/**
	 * Drops surplus children from the end, so a reused row view loses items left over from a
	 * longer row.
	 */
	public void trimViews(ViewGroup parent, int maxCount) {
		int extraCount = parent.getChildCount() - maxCount;
		if (extraCount > 0) {
			parent.removeViews(maxCount, extraCount);
		}
	}

	/**
	 * Counts rows, not items; it is 0 once releaseCursor has run.
	 */
	@Override
	public int getCount() {
		int result = 0;
		try {
			if (cursor != null) {
				result = rowCount;
			}
		} catch (ViewBuildException e) {
		}
		return result;
	}

	/**
	 * Returns the shared cursor moved to an item index; read it before the next getItem call.
	 */
	@Override
	public Object getItem(int position) {
		Cursor result = null;
		try {
			if (cursor != null) {
				cursor.moveToPosition(position);
				result = cursor;
			}
		} catch (ViewBuildException e) {
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** リストの項目を表示する */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			if (convertView == null) {
				view = this.inflater.inflate(R.layout.mail_edit_operate_deco_row, parent, false);
			} else {
				view = convertView;
			}
			int j = 0;
			LinearLayout row = null;
			row = (LinearLayout) view;
			// Unmeasured row: rows must be requested in order, because its start comes from the
			// previous row's endIndex.
			if (rows.size() <= position) {
				int listWidth = parent.getWidth();
				int rowFullWidth = listWidth;
				RowRange range = new RowRange();
				rows.add(range);
				j = 0;
				if (position > 0 && rows.size() > (position - 1)) {
					j = rows.get(position - 1).endIndex + 1;
				}
				range.startIndex = j;
				int w = 0;
				for (int i = j; true; i++) {
					Cursor c = (Cursor) this.getItem(i);
					String word = EmojiPkgUtil.readStringColumn(c);
					boolean editable = EmojiPkgUtil.readBooleanColumn(c);
					// Size in base units: a fixed itemWidth, or 1 to 4 times BASE_SIZE from the
					// index column (other values count as 1).
					if (itemWidth != 0) {
						itemSizes[i] = itemWidth;
					} else {
						switch (EmojiPkgUtil.readIndexColumn(c)) {
						case 1:
							itemSizes[i] = SIZE_ONE;
							break;
						case 2:
							itemSizes[i] = SIZE_TWO;
							break;
						case 3:
							itemSizes[i] = SIZE_THREE;
							break;
						case 4:
							itemSizes[i] = SIZE_FOUR;
							break;
						default:
							itemSizes[i] = SIZE_ONE;
							break;
						}
					}
					// At density 2 and margin 8, a SIZE_TWO item adds 40 * 2 + 16 = 96 px.
					w += itemSizes[i] * density + (cellMargin << 1);
					// The overflowing item, unless it is the row's first, is not bound here; it
					// starts the next row, which the notify makes the list request.
					if (w >= rowFullWidth && i > range.startIndex) {
						// row is full: the remaining items go into a new row
						range.endIndex = i - 1;
						this.trimViews(row, range.endIndex - range.startIndex + 1);
						// getCount now exposes one more position for the remaining items.
						rowCount++;
						super.notifyDataSetChanged();
						break;
					}
					bindItem(i, i - range.startIndex, row, word, itemSizes[i], 20, editable);
					// The last item closes the row without adding a count, so the list ends here.
					if (i == itemCount - 1) {
						range.endIndex = i;
						this.trimViews(row, range.endIndex - range.startIndex + 1);
						break;
					}
				}
			} else {
				// Row already measured: rebinds from its stored range and sizes.
				RowRange range = rows.get(position);
				this.trimViews(row, range.endIndex - range.startIndex + 1);
				for (int i = range.startIndex; i <= range.endIndex && i < itemCount; i++) {
					Cursor c = (Cursor) this.getItem(i);
					String word = EmojiPkgUtil.readStringColumn(c);
					boolean editable = EmojiPkgUtil.readBooleanColumn(c);
					bindItem(i, i - range.startIndex, row, word, itemSizes[i], 20, editable);
				}
			}
		} catch (ViewBuildException e) {
			// A failed build yields a null view.
			view = null;
		}
		return view;
	}

	/**
	 * Rows themselves are never clickable; only their item views react.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public void onClick(View v) {
		ItemTag tag = (ItemTag) v.getTag();
		String word = EmojiPkgUtil.readStringColumn((Cursor) this.getItem(tag.position));
		if (listener != null) {
			listener.onItemClick(word);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		boolean result = false;
		try {
			ItemTag tag = (ItemTag) v.getTag();
			String word = EmojiPkgUtil.readStringColumn((Cursor) this.getItem(tag.position));
			if (listener != null && tag.selectable) {
				listener.onItemLongClick(word);
			}
			result = true;
		} catch (ViewBuildException e) {
		}
		return result;
	}
}
