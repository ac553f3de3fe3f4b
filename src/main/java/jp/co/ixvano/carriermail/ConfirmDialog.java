package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.DialogInterface;

/** A yes/no question: build() adds the two buttons, which call onPositive and onNegative and close the dialog. */
public class ConfirmDialog extends BaseAlertDialog {
    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog build() {
        setButton(BUTTON_POSITIVE, getContext().getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositive();
            }
        });
        setButton(BUTTON_NEGATIVE, getContext().getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegative();
            }
        });
        return this;
    }

    public void onPositive() {
    }

    public void onNegative() {
    }
}
