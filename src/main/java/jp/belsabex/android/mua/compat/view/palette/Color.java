/*
 * Builds the 24 cell resource names of a colour palette from one prefix and keeps those that exist
 * as id resources, then reads the colour of a named cell from its ColorView. A subclass such as
 * BGColor passes the prefix, which also names the layout and, with HEADER_SUFFIX, the header
 * handed to LayoutState. The constructor does all of the name building and checking once, so
 * getViewNames can only report cells whose ids resolved at that point. getColor maps a name back
 * to a resource id on each call and asks the palette view for the matching view.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.belsabex.android.internal.mua.log.Log;

public abstract class Color extends LayoutState {
    /**
     * Appended to the prefix to name the header. For BGColor this gives
     * "jp_belsabex_android_mua_color_bg_header".
     */
    public static final String HEADER_SUFFIX = "_header";
    
    /**
     * Uses the full class name, so every log line from any subclass carries the tag of Color.
     */
    private static final String TAG = Color.class.getName();
    
    /**
     * The prefix as passed in; each cell name below is this value with a suffix added.
     */
    protected final String prefix;
    /**
     * Cell names take the form prefix + "_a_b", where a is 1 or 2 and b runs from 1 to 12. These
     * are resource entry names, not numeric ids; they are resolved with Resources.getIdentifier
     * wherever a view is needed.
     */
    protected final String cell1_1Id;
    protected final String cell1_2Id;
    protected final String cell1_3Id;
    protected final String cell1_4Id;
    protected final String cell1_5Id;
    protected final String cell1_6Id;
    protected final String cell1_7Id;
    protected final String cell1_8Id;
    protected final String cell1_9Id;
    protected final String cell1_10Id;
    protected final String cell1_11Id;
    protected final String cell1_12Id;
    protected final String cell2_1Id;
    protected final String cell2_2Id;
    protected final String cell2_3Id;
    protected final String cell2_4Id;
    protected final String cell2_5Id;
    protected final String cell2_6Id;
    protected final String cell2_7Id;
    protected final String cell2_8Id;
    protected final String cell2_9Id;
    protected final String cell2_10Id;
    protected final String cell2_11Id;
    protected final String cell2_12Id;
    /**
     * 上記カラーパレットのIDをすべて保持している
     */
    protected final String[] allIds;
    /**
     * 上記カラーパレットのIDのうち、XMLに存在するものをすべて保持
     */
    private final String[] validIds;
    
    /**
     * The prefix is used three ways: as the layout name, as the header name once "_header" is
     * added, and as the stem of all 24 cell names.
     */
    public Color(Context context, String prefix) {
        // The LayoutState constructor runs before any field here is assigned. Anything it calls
        // back into that reads cell names or validIds would therefore see null.
        super(context, prefix, prefix + HEADER_SUFFIX);
        
        // Every cell name below reads this field, so it must be set first.
        this.prefix = prefix;
        
        // Example for BGColor: cell1_1Id is "jp_belsabex_android_mua_color_bg_1_1".
        cell1_1Id = this.prefix + "_1_1";
        cell1_2Id = this.prefix + "_1_2";
        cell1_3Id = this.prefix + "_1_3";
        cell1_4Id = this.prefix + "_1_4";
        cell1_5Id = this.prefix + "_1_5";
        cell1_6Id = this.prefix + "_1_6";
        cell1_7Id = this.prefix + "_1_7";
        cell1_8Id = this.prefix + "_1_8";
        cell1_9Id = this.prefix + "_1_9";
        cell1_10Id = this.prefix + "_1_10";
        cell1_11Id = this.prefix + "_1_11";
        cell1_12Id = this.prefix + "_1_12";
        
        // The second group repeats the 12 suffixes with a leading "_2", giving the other 12 names.
        cell2_1Id = this.prefix + "_2_1";
        cell2_2Id = this.prefix + "_2_2";
        cell2_3Id = this.prefix + "_2_3";
        cell2_4Id = this.prefix + "_2_4";
        cell2_5Id = this.prefix + "_2_5";
        cell2_6Id = this.prefix + "_2_6";
        cell2_7Id = this.prefix + "_2_7";
        cell2_8Id = this.prefix + "_2_8";
        cell2_9Id = this.prefix + "_2_9";
        cell2_10Id = this.prefix + "_2_10";
        cell2_11Id = this.prefix + "_2_11";
        cell2_12Id = this.prefix + "_2_12";
        
        // Order matters: the first group comes first, each from _1 up to _12, then the second
        // group in the same order. validIds and getViewNames keep this order, so it fixes the
        // order in which cells are reported.
        allIds = new String[] {
            cell1_1Id,
            cell1_2Id,
            cell1_3Id,
            cell1_4Id,
            cell1_5Id,
            cell1_6Id,
            cell1_7Id,
            cell1_8Id,
            cell1_9Id,
            cell1_10Id,
            cell1_11Id,
            cell1_12Id,
            cell2_1Id,
            cell2_2Id,
            cell2_3Id,
            cell2_4Id,
            cell2_5Id,
            cell2_6Id,
            cell2_7Id,
            cell2_8Id,
            cell2_9Id,
            cell2_10Id,
            cell2_11Id,
            cell2_12Id,
        };
        
        // Collects the names that resolve. Its size ranges from 0, when no cell id exists, up to
        // 24.
        List<String> list = new ArrayList<String>();
        
        // XMLに定義されているのものだけをvalidIdsとして保持する
        Resources resources = context.getResources();
        // Each name is looked up as an "id" resource in the app's own package. getIdentifier
        // returns 0 when no such entry exists.
        for (String id : allIds) {
            // For example, if the resources define only bg_1_1 through bg_1_8, the other 16 names
            // fail this test. They are logged and dropped, and validIds has 8 entries.
            if (resources.getIdentifier(id, "id", context.getPackageName()) != 0) {
                list.add(id);
            } else {
                // A missing cell is only logged and the constructor goes on, so a palette whose
                // layout defines fewer cells still builds.
                Log.e(TAG, id + " not found.");
            }
        }
        
        // The array is sized from the list, so it is empty, not null, when no name resolved.
        validIds = list.toArray(new String[0]);
    }
    
    /**
     * Returns the colour of the cell named idName, or 0 when the found view is not a ColorView.
     * idName must be one of the 24 cell names of this instance.
     */
    public int getColor(CharSequence idName) {
        // A null name is rejected at once, before any resource lookup is done.
        if (idName == null) {
            throw new NullPointerException("idName is null");
        }
        
        // The context comes from LayoutState. Its package name scopes each getIdentifier lookup
        // below.
        Context context = getContext();
        Resources resources = context.getResources();
        View view;
        // Stays 0 unless a ColorView is found, so 0 is the result for a missing or wrong-typed
        // view. ColorView colours always carry alpha 0xFF, so a real cell colour is never 0.
        int color = 0;
        // String.equals only returns true for another String with the same characters. A
        // CharSequence of another type, such as a StringBuilder holding the same text, matches no
        // branch and ends in IllegalArgumentException.
        if (cell1_1Id.equals(idName)) {
            // getClass() passes the runtime subclass, for example BGColor.class, not Color.class,
            // together with the id resolved from the cell name.
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_1Id.toString(), "id", context.getPackageName()));
            // instanceof is false for null, so a lookup that finds no view also takes the logging
            // branch and leaves color at 0.
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                // For a cell declared with color "#FF8000", ColorView gives 0xFFFF8000, and that
                // value is returned.
                color = colorView.getColor();
            } else {
                // The mismatch is only logged and does not throw, so callers cannot tell it apart
                // from a real result except by the 0 it leaves.
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell1_2Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_2Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell1_3Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_3Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell1_4Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_4Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell1_5Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_5Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell1_6Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_6Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell1_7Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_7Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell1_8Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_8Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell1_9Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_9Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell1_10Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_10Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell1_11Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_11Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell1_12Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell1_12Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_1Id.equals(idName)) {
            // The second group of branches matches the "_2_b" names in the same way as the first
            // group.
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_1Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_2Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_2Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_3Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_3Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_4Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_4Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_5Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_5Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_6Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_6Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_7Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_7Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_8Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_8Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_9Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_9Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_10Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_10Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_11Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_11Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else if (cell2_12Id.equals(idName)) {
            view = getPaletteView().findViewById(getClass(),
                    resources.getIdentifier(cell2_12Id.toString(), "id", context.getPackageName()));
            if (view instanceof ColorView) {
                ColorView colorView = (ColorView) view;
                color = colorView.getColor();
            } else {
                Log.e(TAG, "Color Pallet must ColorView or SubClass of ColorView.");
            }
        } else {
            // Reached by any name that is not one of this instance's 24 cell names. That includes
            // a name built for another prefix, such as a different palette's "_1_1".
            throw new IllegalArgumentException();
        }
        
        // Only a ColorView lookup changes this value; every other path returns 0 or throws before
        // reaching here.
        return color;
    }
    
    @Override
    protected void onViewBound(View v, CharSequence idName) {
        if (v.getClass() != View.class) {
        }
    }
    
    /**
     * Returns a new array each call, so callers may change it without touching validIds. It holds
     * only the names that resolved in the constructor, in allIds order.
     */
    @Override
    protected CharSequence[] getViewNames() {
        CharSequence[] ret = new CharSequence[validIds.length];
        System.arraycopy(validIds, 0, ret, 0, validIds.length);
        return ret;
    }
}
