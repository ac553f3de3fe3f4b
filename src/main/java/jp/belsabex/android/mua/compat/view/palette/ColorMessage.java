/*
 * Sets up a single-view message palette from one layout and one view name, keeping that name only
 * when its id resource exists. It gives access to the message view and decides which view names
 * belong to a prefix by regular expression.
 */
package jp.belsabex.android.mua.compat.view.palette;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorMessage extends LayoutState {
    public static final String LAYOUT_NAME = "jp_belsabex_android_mua_color_message";
    
    public static final String MESSAGE_VIEW_ID = "jp_belsabex_android_mua_color_message_message_view";
    
    private static final String[] viewIds = new String[] {
            MESSAGE_VIEW_ID,
        };
    
    private final String[] validIds;
    
    public ColorMessage(Context context) {
        // Only the layout name is passed, with no header name, unlike the other palettes here.
        super(context, LAYOUT_NAME);
        
        List<String> list = new ArrayList<String>();
        
        // XMLに定義されているのものだけをvalidIdsとして保持する
        Resources resources = context.getResources();
        // A missing id is dropped without logging, so validIds may be empty.
        for (String id : viewIds) {
            if (resources.getIdentifier(id, "id", context.getPackageName()) != 0) {
                list.add(id);
            }
        }
        
        validIds = list.toArray(new String[0]);
    }
    
    public View getMessageView() {
        return getPaletteView().findViewById(ColorMessage.class,
                getViewId(MESSAGE_VIEW_ID));
    }
    
    @Override
    protected CharSequence[] getViewNames() {
        CharSequence[] ret = new CharSequence[validIds.length];
        System.arraycopy(validIds, 0, ret, 0, validIds.length);
        return ret;
    }
    
    @Override
    protected boolean matchesViewName(CharSequence viewName, CharSequence prefix) {
        // The prefix is placed into the pattern unescaped. The whole name must be the prefix, an
        // underscore, and at least one non-blank character: MESSAGE_VIEW_ID matches LAYOUT_NAME,
        // but LAYOUT_NAME + "_" or a name with a space after the underscore does not.
        return String.valueOf(viewName).matches(prefix + "_\\S+");
    }
}
