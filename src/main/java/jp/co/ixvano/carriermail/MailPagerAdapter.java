package jp.co.ixvano.carriermail;

import android.app.Fragment;
import android.app.FragmentManager;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The detail screen's pager: one {@link MailPageFragment} per mail of the folder's cursor (or of the mail ids the
 * screen was opened with), and the page changes that the detail fragment hands on.
 */
public class MailPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    /** The cursor's mail id and row id columns, as MailDetailFragment2.findPosition reads them. */
    private static final String COLUMN_MAIL_ID = StringDecoder.lastIndexOf(1643, "");
    private static final String COLUMN_ROW_ID = StringResolver.valueOf("", 93);

    private final SparseArray<MailPageFragment> pages = new SparseArray<MailPageFragment>();
    private Cursor cursor;
    private ArrayList<String> mailIds;
    private String folderKey;
    private String sortKey;
    private int currentPosition = -1;
    private MailPageFragment currentPage;

    /**
     * @param pageLimit how many pages the pager keeps on each side of the shown one
     */
    public MailPagerAdapter(final FragmentManager fragmentManager, final int pageLimit) {
        super(fragmentManager);
    }

    /** The mail id of the cursor's row at a position, or null. */
    public static String getMailId(final Cursor cursor, final int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor.getString(cursor.getColumnIndex(COLUMN_MAIL_ID));
    }

    /** The row id of the cursor's row at a position, or -1. */
    public static long getRowId(final Cursor cursor, final int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return -1L;
        }
        return cursor.getLong(cursor.getColumnIndex(COLUMN_ROW_ID));
    }

    public void setFolderKey(final String folderKey) {
        this.folderKey = folderKey;
    }

    /** The key of the sorted list (MailStore5) the folder's cursor was read from (the pages follow the cursor). */
    public void setSortKey(final String sortKey) {
        this.sortKey = sortKey;
    }

    /** Pages through these mails instead of the cursor's, when given. */
    public void setMailIds(final ArrayList<String> mailIds) {
        this.mailIds = mailIds;
    }

    /** Shows the pages of a new cursor and hands back the old one. */
    public Cursor swapCursor(final Cursor newCursor) {
        final Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    /**
     * Takes the cursor back after the screen was restored, without redrawing the pages; the caller then sets the
     * position of the row it showed.
     */
    public void restoreCursor(final Cursor restored, final long rowId) {
        cursor = restored;
    }

    public void setCurrentPosition(final int position) {
        currentPosition = position;
    }

    /** The mail id of the page at a position. */
    public String getMailIdAt(final int position) {
        if (mailIds != null) {
            return position >= 0 && position < mailIds.size() ? mailIds.get(position) : null;
        }
        return getMailId(cursor, position);
    }

    @Override
    public int getCount() {
        if (mailIds != null) {
            return mailIds.size();
        }
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    @Override
    public Fragment getItem(final int position) {
        return MailPageFragment.newInstance(getMailIdAt(position), folderKey);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Object item = super.instantiateItem(container, position);
        if (item instanceof MailPageFragment) {
            pages.put(position, (MailPageFragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        pages.remove(position);
        if (object == currentPage) {
            currentPage = null;
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);
        currentPage = object instanceof MailPageFragment ? (MailPageFragment) object : null;
    }

    /** A new cursor may move any mail: every page is built again. */
    @Override
    public int getItemPosition(final Object object) {
        return POSITION_NONE;
    }

    /** The page shown now, or null. */
    public MailPageFragment getCurrentPage() {
        return currentPage;
    }

    /** The kept page of a mail, or null. */
    public MailPageFragment findPage(final String mailId) {
        for (int i = 0; i < pages.size(); i++) {
            final MailPageFragment page = pages.valueAt(i);
            if (page != null && mailId != null && mailId.equals(page.getMailId())) {
                return page;
            }
        }
        return null;
    }

    @Override
    public void onPageSelected(final int position) {
        currentPosition = position;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
