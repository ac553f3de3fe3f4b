package jp.co.ixvano.carriermail;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * The deco list (DecoListFragment): the rows of several adapters (the sections of a deco package, or the package
 * list, or the picture thumbnails) one after another in one list.
 */
public class DecoAdapter extends BaseAdapter {

    /** What the section adapters report of a touched item (the deco's text or the picture's path). */
    public interface DecoAdapterListener {
        void onItemClick(String content);

        void onItemLongClick(String content);
    }

    private final ListAdapter[] sections;

    public DecoAdapter(Context context, ListAdapter[] sections) {
        this.sections = sections;
        // A section that grows (EmojiGridAdapter adds its rows as the list lays them out) tells the list through us.
        DataSetObserver forward = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };
        for (ListAdapter section : sections) {
            section.registerDataSetObserver(forward);
        }
    }

    /** The old list is done with: its sections let go of their cursors, and the list shows that. */
    public void notifyDataChanged() {
        for (ListAdapter section : sections) {
            if (section instanceof EmojiGridAdapter) {
                ((EmojiGridAdapter) section).releaseCursor();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter section : sections) count += section.getCount();
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (ListAdapter section : sections) {
            if (position < section.getCount()) return section.getItem(position);
            position -= section.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter section : sections) count += section.getViewTypeCount();
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeBase = 0;
        for (ListAdapter section : sections) {
            if (position < section.getCount()) {
                int type = section.getItemViewType(position);
                return type < 0 ? type : typeBase + type;
            }
            position -= section.getCount();
            typeBase += section.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter section : sections) {
            if (position < section.getCount()) return section.isEnabled(position);
            position -= section.getCount();
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter section : sections) {
            if (position < section.getCount()) return section.getView(position, convertView, parent);
            position -= section.getCount();
        }
        return null;
    }
}
