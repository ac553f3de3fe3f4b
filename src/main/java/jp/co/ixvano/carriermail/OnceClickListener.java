package jp.co.ixvano.carriermail;

import android.content.DialogInterface;

/** A dialog click listener that passes on only the first click until {@link #reset()}. */
public abstract class OnceClickListener implements DialogInterface.OnClickListener {

    private boolean clicked;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (clicked) {
            return;
        }
        clicked = true;
        onSingleClick(dialog, which);
    }

    public void reset() {
        clicked = false;
    }

    public abstract void onSingleClick(DialogInterface dialog, int which);
}
