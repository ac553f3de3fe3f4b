/*
 * Stand-in for the old support library's v13 FragmentCompat (no served plain jar holds it):
 * the one call the app makes, which the platform Fragment does itself.
 */
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {
    public static void setMenuVisibility(Fragment f, boolean visible) {
        f.setMenuVisibility(visible);
    }
}
