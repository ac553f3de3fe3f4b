/*
 * Reads one string attribute from a view's XML attributes and later shows a string in the view's
 * summary TextView, hiding that TextView when the string is null or zero-length. After the summary
 * is handled, a disabled view also has each TextView among the direct children of its first child
 * drawn gray. parseValue and applyValue share no state apart from the logger, so the caller must
 * pass the parsed string into applyValue itself.
 */
package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.ixvano.carriermail.logging.DcmPrettyLog;

public class DisabledTextStyler implements AttributeHandler {
    private final DcmPrettyLog log = jp.co.ixvano.carriermail.LogFactory.getLogger(StringResolver.valueOf("", 77));

    @Override
    public String parseValue(Context context, AttributeSet attrSet) {
        try {
            this.log.printMethodEnter(StringDecoder.lastIndexOf(81, ""));

            // Index 0 of the returned array is the first attribute listed in
            // ResourceIds.Styleable.ATTRS; getString yields null when that attribute is not set.
            TypedArray attrs = context.obtainStyledAttributes(attrSet, ResourceIds.Styleable.ATTRS);
            String result = attrs.getString(0);
            // Recycling hands the TypedArray back to the framework, so it happens only after
            // getString and the array is not touched again.
            attrs.recycle();
            this.log.printMethodExit(StringDecoder.lastIndexOf(4, ""));

            return result;
        } catch (ViewException e) {
        }

        return null;
    }

    @Override
    public void applyValue(View view, String value) {
        try {
            int color;

            this.log.printMethodEnter(StringDecoder.lastIndexOf(3, ""));
            TextView tv = view.findViewById(android.R.id.summary);

            if (tv != null) {
                // Null and zero-length values both use GONE, so an unset attribute takes no layout
                // space rather than leaving a blank line.
                if (value != null && value.length() > 0) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(value);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }

            // 無効状態の場合は子のTextViewをグレー表示にする
            if (!view.isEnabled()) {
                // Precondition: a disabled view passed here must be a ViewGroup, or this cast
                // throws ClassCastException. Only the first child's own direct children are
                // examined, not deeper levels.
                View vg = ((ViewGroup) view).getChildAt(0);
                if (vg instanceof ViewGroup) {
                    int count = ((ViewGroup) vg).getChildCount();
                    for (int i = 0; i < count; i++) {
                        View v = ((ViewGroup) vg).getChildAt(i);
                        // Children that are not TextViews keep their colors.
                        if (v instanceof TextView) {
                            color = -7829368; // Color.GRAY
                            ((TextView) v).setTextColor(color);
                        }
                    }
                }
            }
            this.log.printMethodExit(StringDecoder.lastIndexOf(-49, ""));
        } catch (ViewException e) {
        }
    }
}
