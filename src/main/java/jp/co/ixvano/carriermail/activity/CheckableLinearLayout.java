/*
 * Built the same way as the frame variant: setChecked changes the flag, pushes it to any attached
 * CheckBox and requests a drawable state refresh, and onCreateDrawableState then appends the
 * checked state while the flag is set.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;

import jp.co.ixvano.carriermail.ListSafeException;

/**
 * A LinearLayout that implements {@link Checkable} and mirrors its checked
 * state to an optional CheckBox.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    /**
     * Set once in the static block to an array holding just the platform state_checked attribute.
     */
    private static int[] CHECKED_STATE_SET;
    
    public CheckableLinearLayout(Context context) {
        this(context, null);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean checked;
    
    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Does nothing when the value is unchanged, e.g. calling setChecked(true) twice refreshes
        // the drawable state only once.
        if (this.checked != checked) {
            this.checked = checked;
            if(checkBox != null) checkBox.setChecked(checked);
            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The +1 leaves room for the one extra state merged in below; without it the merge would
        // have no free slot.
        final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    
    private CheckBox checkBox = null;
    
    /**
     * Storing the box does not copy the current checked state into it.
     */
    public void setCheckBox(CheckBox checkBox){
    try {
        this.checkBox = checkBox;
    } catch (ListSafeException e) {
    }
    }
    
    
    static {
    try {
        CHECKED_STATE_SET = new int[] {
            android.R.attr.state_checked
        };
        } catch (ListSafeException e) {
		}
    }
}
