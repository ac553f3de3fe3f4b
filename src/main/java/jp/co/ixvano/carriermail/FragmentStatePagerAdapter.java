/*
 * Pager adapter that keeps one Fragment per position. When a page is destroyed it removes the
 * fragment but keeps its saved instance state, so a later instantiate for that position restores
 * it. instantiateItem and destroyItem gather adds and removes into one FragmentTransaction that
 * finishUpdate commits, so the pager must call finishUpdate after each batch. Both lists are
 * indexed by position and padded with nulls as positions grow, and saveState and restoreState
 * carry them across the host's state saving.
 */
package jp.co.ixvano.carriermail;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public abstract class FragmentStatePagerAdapter extends PagerAdapterBase {
    private static final boolean DEBUG_ENABLED = false;
    private final DcmPrettyLog log = LogFactory.getLogger(ip.lastIndexOf(6, ""));
    /**
     * Open between the first add or remove of a batch and finishUpdate; null means nothing is
     * pending.
     */
    private FragmentTransaction currentTransaction = null;
    final private FragmentManager fragmentManager;
    /**
     * Saved state per position, filled when a page is destroyed; a null entry means nothing was
     * saved.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    /**
     * Live fragment per position; null once destroyed or not yet created.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * The fragment whose menu is currently shown.
     */
    private Fragment currentPrimary = null;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        try {
            // A fragment still alive at this position is reused, so no transaction is started for
            // it.
            if (fragments.size() > position) {
                Fragment f = fragments.get(position);
                if (f != null) {
                    return f;
                }
            }

            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction();
            }

            Fragment fragment = getItem(position);

            // State saved by destroyItem or restoreState is applied before the fragment is added,
            // so it starts from its earlier state.
            if (savedStates.size() > position) {
                Fragment.SavedState fss = savedStates.get(position);
                if (fss != null) {
                    fragment.setInitialSavedState(fss);
                }
            }
            // Example: position 3 with two entries appends nulls at 2 and 3, then set fills 3.
            while (fragments.size() <= position) {
                fragments.add(null);
            }
            // New pages start with their menu hidden; setPrimaryItem shows it for the current page
            // only.
            FragmentCompat.setMenuVisibility(fragment, false);
            fragments.set(position, fragment);
            currentTransaction.add(container.getId(), fragment);
            return fragment;
        } catch (PagerAbortException e) {
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        Fragment fragment = (Fragment) object;
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Pads the states list so the set below is in range for any position.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }

        // State is captured now, before the queued remove is committed.
        savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
        fragments.set(position, null);
        currentTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Menus are toggled only when the primary page changes: the old page's menu is hidden and
        // the new one's shown.
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                FragmentCompat.setMenuVisibility(currentPrimary, false);
            }
            if (fragment != null) {
                FragmentCompat.setMenuVisibility(fragment, true);
            }
            currentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Commits even after the host has saved its state. executePendingTransactions then
            // applies the adds and removes at once instead of later.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    public abstract Fragment getItem(int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {

        Bundle bundle = null;

        // Returns null when there is neither saved state nor a live fragment.
        if (savedStates.size() > 0) {
            bundle = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            fss = savedStates.toArray(fss);
            bundle.putParcelableArray(a1k.valueOf("", 4), fss);
        }

        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // Each live fragment is stored by reference under a key built from its index.
                String key = "" + i;
                fragmentManager.putFragment(bundle, key, f);
            }
        }

        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A null state leaves the lists untouched; otherwise both lists are rebuilt from the
        // bundle.
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // The loader is set before reading, so the SavedState parcelables can be unpacked.
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray(ip.lastIndexOf(-9, ""));
            savedStates.clear();
            fragments.clear();

            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }

            Iterable<String> keys = bundle.keySet();

            // For each matching key, the index is parsed from the key and the fragment looked up.
            // A found fragment is placed at that index with its menu hidden; a missing one is only
            // logged.
            for (String k : keys) {
                if (k.startsWith("")) {
                    int index = Integer.parseInt(k.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, k);

                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }

                        FragmentCompat.setMenuVisibility(f, false);
                        fragments.set(index, f);
                    } else {
                        log.warn(a1k.valueOf("", -2) + k);
                    }
                }
            }
        }
    }
}
