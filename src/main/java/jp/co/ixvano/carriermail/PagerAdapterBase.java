/*
 * Base pager adapter that routes each ViewGroup callback to a matching View-based hook and keeps
 * its own observer list for data changes. Subclasses implement getCount and isViewFromObject. They
 * must also override instantiateItemView and destroyItemView, which throw by default, or override
 * the ViewGroup methods directly. By default, items keep their positions and each page fills the
 * pager's width.
 */
package jp.co.ixvano.carriermail;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapterBase extends android.support.v4.view.PagerAdapter {

    public void startUpdate(ViewGroup container) {
        try {
            startUpdateView((View) container);
        } catch (PagerAdapterException e) {
            return;
        }
    }

    public Object instantiateItem(ViewGroup container, int position) {
        Object result = null;
        try {
            result = instantiateItemView((View) container, position);
        } catch (PagerAdapterException e) {
            return null;
        }
        return result;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            destroyItemView((View) container, position, object);
        } catch (PagerAdapterException e) {
            return;
        }
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        try {
            setPrimaryItemView((View) container, position, object);
        } catch (PagerAdapterException e) {
            return;
        }
    }

    public void finishUpdate(ViewGroup container) {
        try {
            finishUpdateView((View) container);
        } catch (PagerAdapterException e) {
        }
    }

    public void startUpdateView(View container) {
    }

    public Object instantiateItemView(View container, int position) {
        try {
            // The handler below catches only PagerAdapterException, so this
            // UnsupportedOperationException reaches any caller that did not override the method.
            throw new UnsupportedOperationException(ip.lastIndexOf(4, ""));
        } catch (PagerAdapterException e) {
            return null;
        }
    }

    public void destroyItemView(View container, int position, Object object) {
        try {
            throw new UnsupportedOperationException(ip.lastIndexOf(96, ""));
        } catch (PagerAdapterException e) {
            return;
        }
    }

    public void setPrimaryItemView(View container, int position, Object object) {
    }

    public void finishUpdateView(View container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * POSITION_UNCHANGED tells the pager each existing item keeps its place; POSITION_NONE would
     * mark it for removal.
     */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /**
     * Notifies the superclass's observers first, then those registered through this class.
     */
    public void notifyDataSetChanged() {
        try {
            super.notifyDataSetChanged();
            observable.notifyChanged();
        } catch (PagerAdapterException e) {
        }
    }

    /**
     * Observers go only into this class's own list, which notifyDataSetChanged notifies after the
     * superclass.
     */
    public final void registerDataSetObserver(DataSetObserver observer) {
        try {
            observable.registerObserver(observer);
        } catch (PagerAdapterException e) {
        }
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            observable.unregisterObserver(observer);
        } catch (PagerAdapterException e) {
        }
    }

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * 1.0 makes each page take the pager's full width.
     */
    public float getPageWidth(int position) {
        return 1.0f;
    }

    private DataSetObservable observable = new DataSetObservable();

    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;
}
