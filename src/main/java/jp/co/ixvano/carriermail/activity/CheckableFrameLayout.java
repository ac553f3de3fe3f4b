/*
 * setChecked is the one place that changes the flag, pushes it to any attached box and requests a
 * drawable state refresh, and onCreateDrawableState then adds the checked state while the flag is
 * set.
 */
package jp.co.ixvano.carriermail.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;

import jp.co.ixvano.carriermail.DialogSafeException;

/**
 * A FrameLayout that implements {@link Checkable} and mirrors its checked
 * state to an optional CheckBox.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {

    /**
     * Filled once by the static block below with the single platform state_checked attribute.
     */
    private static int[] CHECKED_STATE_SET;
    
    public CheckableFrameLayout(Context context) {
        this(context, null);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean checked;
    
    @Override
    public void toggle() {
		try {
	        setChecked(!checked);
		} catch (DialogSafeException e) {
		}
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Acting only on a change means repeated calls with the same value neither touch the box
        // nor redraw.
        if (this.checked != checked) {
            this.checked = checked;
            if(checkBox != null) checkBox.setChecked(checked);
            refreshDrawableState();
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One slot beyond the caller's request is reserved because mergeDrawableStates writes
        // state_checked into the first free slot of this array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace+1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
    
    private CheckBox checkBox = null;
    
    /**
     * The box is not synced here and only picks up this view's state at the next change in
     * setChecked; passing null detaches it.
     */
    public void setCheckBox(CheckBox checkBox){
    try {
        this.checkBox = checkBox;
    } catch (DialogSafeException e) {
    }
    }
    
    
    static {
    try {
        CHECKED_STATE_SET = new int[] {
            android.R.attr.state_checked
        };
        } catch (DialogSafeException e) {
		}
    }
}
