package jp.co.ixvano.carriermail.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The editor's panel of edit tools: which tools it offers (flags) and what it shows (text or keyboard). */
public class MailEditPanelView extends LinearLayout {

    public enum PanelState {
        TEXT, KEYBOARD
    }

    private int flags;

    public MailEditPanelView(Context context) {
        super(context);
    }

    public MailEditPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
